/*
 * Busy screen that reports work in progress when inflated and waits on the bus for a
 * LoadCompleteEvent. When the event arrives it clears the busy state, shows an optional toast and
 * navigates. It is subscribed to the bus only while attached to a window.
 */
package com.dratetia.pixelot.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dratetia.pixelot.App;
import com.dratetia.pixelot.Utils;
import com.dratetia.pixelot.events.LoadCompleteEvent;
import com.dratetia.pixelot.events.WorkStatusChangeEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import flow.Flow;

import javax.inject.Inject;

public class LoadingView extends RelativeLayout {
    private static final String TAG = "LoadingView";

    @Inject Bus mBus;
    @Inject Flow mFlow;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Injection is skipped in layout-editor preview, where the app's graph is not available.
        if (!isInEditMode()) {
            Utils.inject(context, this);
        }
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mBus.register(this);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mBus.unregister(this);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        // Posted at inflate time, before this view registers, so only other subscribers receive
        // it. The first flag is true here and false in onLoadCompleteEvent.
        mBus.post(new WorkStatusChangeEvent(true, false));
    }

    @Subscribe
    public void onLoadCompleteEvent(final LoadCompleteEvent event) {
        // The handler moves the response onto the view's UI thread whatever thread posted the
        // event.
        getHandler().post(new Runnable() {
            @Override public void run() {
                mBus.post(new WorkStatusChangeEvent(false, false));
                showResult(event.getStringId(), event.getString(), event.isSuccess());
            }
        });
    }

    private void showResult(int toastTextId, String toastString, boolean success) {
        // A positive resource id overrides the given string; a null or empty result shows no
        // toast.
        if (toastTextId > 0) {
            toastString = getResources().getString(toastTextId);
        }
        if (toastString != null && !"".equals(toastString)) {
            Toast.makeText(getContext(), toastString, Toast.LENGTH_SHORT)
                 .show();
        }
        // Failure goes up one screen; success replaces the current screen with the App.Blur
        // screen.
        if (!success) {
            mFlow.goUp();
        } else {
            mFlow.replaceTo(new App.Blur());
        }
    }
}
