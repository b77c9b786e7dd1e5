/*
 * Keeps a radio group of editing tools in step with the app's event bus in both directions. When
 * the user checks a tool button, the group posts a ToolSelectedEvent. When ToolSelectedEvent or
 * WorkStatusChangeEvent arrives from the bus, the group moves the check or enables and disables
 * the buttons. The bus field is filled by injection in the constructor. Attaching registers the
 * group on the bus and installs the check listener, and detaching unregisters it.
 */
package com.dratetia.pixelot.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RadioGroup;

import com.dratetia.pixelot.BlurApplication;
import com.dratetia.pixelot.R;
import com.dratetia.pixelot.Utils;
import com.dratetia.pixelot.controller.BlurController;
import com.dratetia.pixelot.events.ToolSelectedEvent;
import com.dratetia.pixelot.events.WorkStatusChangeEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class ModeGroup extends RadioGroup {
    private static final String TAG = BlurApplication.TAG+"/ModeGroup";

    @Inject
    Bus mBus;

    /**
     * Injection is skipped only in edit mode, so in that case mBus stays null; otherwise mBus is
     * set here, before any attach.
     */
    public ModeGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            Utils.inject(context, this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new listener is installed on every attach, so its last-mode memory starts again at -1
        // and the first check after reattaching posts an event.
        if (!isInEditMode() || mBus != null) {
            mBus.register(this);
            setOnCheckedChangeListener(new ModeGroupOnCheckedChangeListener());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode() || mBus != null) {
            mBus.unregister(this);
        }
    }

    /**
     * Buttons are disabled while work is running and enabled again once it stops.
     */
    @Subscribe
    public void onWorkStatusChangeEvent(WorkStatusChangeEvent event) {
        enableModeGroup(!event.isRunning());
    }

    /**
     * Applies a tool chosen elsewhere. check() fires the listener, which posts a ToolSelectedEvent
     * only if the mode differs from the last one it posted, so the round trip ends. Example:
     * MODE_ZOOM arrives while blur is checked, so zoom is checked and the listener posts MODE_ZOOM
     * once; the echoed event finds zoom already checked and only re-enables the buttons.
     */
    @Subscribe
    public void onToolSelectedEvent(ToolSelectedEvent event) {
        int tool = event.getTool();
        switch (tool) {
            case BlurController.MODE_NORMAL: { // blur
                if (getCheckedRadioButtonId() != R.id.modeBlur) {
                    check(R.id.modeBlur);
                }
                enableModeGroup(true);
                break;
            }
            case BlurController.MODE_ZOOM: { // zoom
                if (getCheckedRadioButtonId() != R.id.modeZoom) {
                    check(R.id.modeZoom);
                }
                enableModeGroup(true);
                break;
            }
            case BlurController.MODE_TEXT: { // text
                if (getCheckedRadioButtonId() != R.id.modeText) {
                    check(R.id.modeText);
                }
                enableModeGroup(true);
                break;
            }
            case BlurController.MODE_UNDO: { // undo
                if (getCheckedRadioButtonId() != R.id.modeUndo) {
                    check(R.id.modeUndo);
                }
                enableModeGroup(true);
                break;
            }
            // Sample has no button here. The group is disabled instead of changing the check.
            case BlurController.MODE_SAMPLE:
                enableModeGroup(false);
                break;
            // Any tool without its own case falls back to the blur button.
            default: {
                if (getCheckedRadioButtonId() != R.id.modeBlur) {
                    check(R.id.modeBlur);
                }
                enableModeGroup(true);
                break;
            }
        }
    }

    /**
     * Only direct children are toggled; the group's own enabled state is left as it is.
     */
    private void enableModeGroup(boolean enable) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enable);
        }
    }

    /**
     * Maps the checked button id to a tool mode and posts that mode on the bus.
     */
    private class ModeGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Last mode posted by this listener; it starts at -1.
         */
        private int mLastMode = -1;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final int mode;
            switch (checkedId) {
                case R.id.modeBlur: {
                    mode = BlurController.MODE_NORMAL;
                    break;
                }
                case R.id.modeZoom: {
                    mode = BlurController.MODE_ZOOM;
                    break;
                }
                case R.id.modeText: {
                    mode = BlurController.MODE_TEXT;
                    break;
                }
                case R.id.modeUndo: {
                    mode = BlurController.MODE_UNDO;
                    break;
                }
                // Any other id, including the -1 that RadioGroup reports when the check is
                // cleared, is logged and treated as blur.
                default:
                    Log.d(TAG, "Unexpected mode: "+checkedId);
                    mode = BlurController.MODE_NORMAL;
                    break;
            }
            // The post runs later on the UI thread, after this check-change callback returns.
            // mLastMode is read and written only inside these runnables, so each comparison uses
            // the mode left by the previous runnable.
            group.post(new Runnable() {
                @Override
                public void run() {
                    if (mLastMode != mode) {
                        mBus.post(new ToolSelectedEvent(mode));
                    }
                    mLastMode = mode;
                }
            });
        }
    }
}
