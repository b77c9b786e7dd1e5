/*
 * Home screen container that shows the gallery in a two-column staggered grid, with a banner ad
 * under a divider. The constructor injects the bus, controller and activity; onFinishInflate then
 * binds the views and installs the controller's gallery adapter. While attached, the controller
 * holds this view and receives bus events, and a layout listener passes each new width to the
 * adapter as the column width. Pause, resume and destroy are forwarded to the ad view.
 */
package com.dratetia.pixelot.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dratetia.pixelot.App;
import com.dratetia.pixelot.Injector;
import com.dratetia.pixelot.MainActivity;
import com.dratetia.pixelot.R;
import com.dratetia.pixelot.Utils;
import com.dratetia.pixelot.controller.HomeController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class HomeView extends RelativeLayout implements App.NeedsLifecycle {

    @Inject
    Bus mBus;
    @Inject
    HomeController mController;
    @Inject
    MainActivity mMainActivity;

    @InjectView(R.id.list)
    RecyclerView mRecyclerView;

    @InjectView(R.id.adView)
    AdView mAdView;

    @InjectView(R.id.divider)
    View mAdViewDivider;
    private static final int COLUMNS = 2;

    private final View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override public void onLayoutChange(View v,
                                             final int left,
                                             int top,
                                             final int right,
                                             int bottom,
                                             int oldLeft,
                                             int oldTop,
                                             final int oldRight,
                                             int oldBottom) {
            // Acts only on a non-zero width that differs from the previous one; a 1080 px view
            // gives 540 px columns. Posting runs the adapter's full rebind after the current
            // layout pass.
            if (right - left > 0 && right - left != oldRight - oldLeft) {
                post(new Runnable() {
                    @Override public void run() {
                        mController.getGalleryAdapter().setMaximumColumnWidth((right - left) / COLUMNS);
                    }
                });
            }
        }
    };

    @OnClick(R.id.fabCamera)
    public void onFabCameraClicked() {
        mController.onCameraClicked();
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view's fields are injected first. The controller then gets its own members through
        // the context, which must implement Injector or the cast throws ClassCastException.
        Utils.inject(context, this);
        ((Injector) context).inject(mController);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The controller holds a view reference and bus subscription only while attached; both are
        // dropped in onDetachedFromWindow.
        mController.setHomeView(this);
        mBus.register(mController);
        addOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mController.setHomeView(null);
        mBus.unregister(mController);
        removeOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // Views must be bound before the grid manager and adapter are set; mController is already
        // available from the constructor.
        ButterKnife.inject(this);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(COLUMNS, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(mController.getGalleryAdapter());
    }

    public void showBannerView(boolean showBanner) {
        Log.i("HomeView", "ad banner: " + showBanner);

        MobileAds.initialize(getContext(),getResources().getString(R.string.bottom_home_unit_id));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("3EDC337E4F5BBA88857246D237CA574B")
                .addTestDevice("88A9B8B9C2082CDEFBCB4EB0D04564C7")
                .build();

        mAdView.loadAd(adRequest);

        // An ad is requested on every call; the banner and divider visibility changes only when it
        // doesn't already match the wanted state.
        if ((mAdView.getVisibility() == VISIBLE && showBanner) ||
                (mAdView.getVisibility() == GONE && !showBanner)) {
            // nothing to do here
        }
        else {
            mAdView.setVisibility(showBanner ? VISIBLE : GONE);
            mAdViewDivider.setVisibility(showBanner? VISIBLE : GONE);
        }

    }

    /**
     * The ad view is paused, resumed and destroyed with the screen's lifecycle.
     */
    @Override public void onPause() {
        mAdView.pause();
    }

    @Override public void onResume() {
        mAdView.resume();
    }

    @Override public void onDestroy() {
        mAdView.destroy();
    }
}
