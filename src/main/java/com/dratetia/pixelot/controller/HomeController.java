/*
 * Drives the home screen. It feeds gallery cursors from a GalleryManager into a GalleryAdapter and
 * turns camera, external-gallery and retry-permission taps into Otto bus events. When a gallery
 * item is picked, it starts loading that image through BlurService. The injected fields are null
 * until Dagger fills them after construction, so the click and event handlers must not run before
 * that. Version and permission events update the view's banner and the adapter's no-permission
 * card.
 */
package com.dratetia.pixelot.controller;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dratetia.pixelot.App;
import com.dratetia.pixelot.BlurService;
import com.dratetia.pixelot.R;
import com.dratetia.pixelot.events.CameraButtonTouchedEvent;
import com.dratetia.pixelot.events.GalleryButtonTouchedEvent;
import com.dratetia.pixelot.events.GalleryPermissionChange;
import com.dratetia.pixelot.events.RetryPermissionTouchedEvent;
import com.dratetia.pixelot.events.VersionChangeEvent;
import com.dratetia.pixelot.managers.FileManager;
import com.dratetia.pixelot.managers.GalleryManager;
import com.dratetia.pixelot.managers.StateManager;
import com.dratetia.pixelot.managers.VersionManager;
import com.dratetia.pixelot.views.GalleryAdapter;
import com.dratetia.pixelot.views.HomeView;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import flow.Flow;

import javax.inject.Inject;

import org.acra.ACRA;

public class HomeController
        implements GalleryAdapter.OnGalleryItemClicked, GalleryAdapter.OnActionItemClicked {

    /**
     * Package-private so the inject adapter can assign it; the same holds for the other injected
     * fields.
     */
    @Inject
    Flow mFlow;
    @Inject
    Bus mBus;
    @Inject
    BlurService mBlurService;
    @Inject
    FileManager mFileManager;
    @Inject
    StateManager mStateManager;
    @Inject
    VersionManager mVersionManager;
    @Inject
    Tracker mTracker;

    private final Context mContext;
    private final GalleryAdapter mGalleryAdapter;
    private final GalleryManager mGalleryManager;
    private HomeView mHomeView;

    public HomeController(Context context, GalleryManager galleryManager) {

        mContext = context;
        mGalleryManager = galleryManager;
        mGalleryAdapter = new GalleryAdapter(this, this);

        // Every cursor the gallery manager reports is swapped into the adapter.
        galleryManager.setOnCursorChangedListener(new GalleryManager.OnCursorChangedListener() {
            @Override
            public void setCursor(Cursor cursor) {
                mGalleryAdapter.swapCursor(cursor);
            }
        });
    }

    public void setHomeView(HomeView view) {
        mHomeView = view;

        // Passing null detaches the cursor listener, so the adapter stops receiving cursors. A
        // later non-null view does not reattach it.
        if (mHomeView == null) {
            mGalleryManager.setOnCursorChangedListener(null);
        }
    }

    public GalleryAdapter getGalleryAdapter() {
        return mGalleryAdapter;
    }

    public void onCameraClicked() {
        mBus.post(new CameraButtonTouchedEvent());
    }

    @Override
    public void onExternalGalleryClicked() {
        mBus.post(new GalleryButtonTouchedEvent());
    }

    @Override
    public void onRetryPermissionClicked() {
        mBus.post(new RetryPermissionTouchedEvent());
    }

    @Override
    public void onGalleryItemClicked(final Uri uri, String originalFileName) {

        // File names are reset before the null check, so even a failed pick clears what the
        // previous image left.
        mFileManager.reset();
        if (uri == null) {
            Toast.makeText(mContext, R.string.could_not_load_image, Toast.LENGTH_LONG).show();

            // Reported silently, so the case is recorded without ending the app.
            ACRA.getErrorReporter().handleSilentException(new NullPointerException("uri was null in onGalleryItemClicked"));

        } else {
            mFileManager.setOriginalFileName(originalFileName);
            // A non-blank original name clears the save file name; a null or blank one leaves it
            // as reset() left it.
            if (!TextUtils.isEmpty(originalFileName) && !originalFileName.matches("^\\s*$")) {
                mFileManager.setSaveFileName(null);
            }
            // The loading screen is shown first. The bitmap is loaded only inside the callback
            // given to init, after the state bundle is cleared so values kept from the previous
            // image do not carry over.
            mFlow.goTo(new App.Loading());

            mBlurService.init(new Runnable() {
                @Override
                public void run() {
                    mStateManager.getBundle().clear();
                    mBlurService.loadBitmapFromUri(uri, BlurService.LOAD_FROM_INTERNAL_GALLERY);
                }
            });
        }
    }

    @Subscribe
    public void onVersionChangeEvent(VersionChangeEvent event) {
        // The banner is shown for every version except PAID.
        mHomeView.showBannerView(mVersionManager.getVersion() != VersionManager.Version.PAID);
    }

    @Subscribe
    public void onGalleryPermissionChange(GalleryPermissionChange event) {
        // The card is added when permission is denied, hence the negation.
        mGalleryAdapter.addNoPermissionCard(!event.isAllowed());
    }
}
