package com.dratetia.pixelot;

import android.content.res.AssetManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.Tracker;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Records what the app hands the analytics Tracker and the ad banner, and counts (or fails) the
 * reads of the licence asset. Shared by the About and version tests (one sandbox for both).
 */
public final class AppShadows {
    /** Hits as "screenview:(screen name)" or "event:(category)/(action)/(label)". */
    static final List<String> sHits = new ArrayList<>();
    static final List<String> sAdCalls = new ArrayList<>();
    static int sLicenceReads;
    static boolean sLicenceUnreadable;

    static void reset() {
        sHits.clear();
        sAdCalls.clear();
        sLicenceReads = 0;
        sLicenceUnreadable = false;
    }

    @Implements(Tracker.class)
    public static class TrackerShadow {
        @RealObject Tracker mTracker;

        @Implementation
        public void send(Map<String, String> hit) {
            sHits.add("event".equals(hit.get("&t"))
                    ? "event:" + hit.get("&ec") + "/" + hit.get("&ea") + "/" + hit.get("&el")
                    : hit.get("&t") + ":" + mTracker.get("&cd"));
        }
    }

    /** AdView's own methods are bridges to its package-private base, where the work is. */
    @Implements(className = "com.google.android.gms.ads.BaseAdView")
    public static class AdViewShadow extends ShadowViewGroup {
        @Implementation
        public void loadAd(AdRequest request) {
            sAdCalls.add("load");
        }

        @Implementation
        public void pause() {
            sAdCalls.add("pause");
        }

        @Implementation
        public void resume() {
            sAdCalls.add("resume");
        }

        @Implementation
        public void destroy() {
            sAdCalls.add("destroy");
        }
    }

    @Implements(value = AssetManager.class, minSdk = 34)
    public static class AssetsShadow extends ShadowArscAssetManager14 {
        @Implementation
        protected static long nativeOpenAsset(long ptr, String name, int mode) throws FileNotFoundException {
            if ("apache20license.html".equals(name)) {
                sLicenceReads++;
                if (sLicenceUnreadable) {
                    throw new FileNotFoundException(name);
                }
            }
            return ShadowArscAssetManager10.nativeOpenAsset(ptr, name, mode);
        }
    }
}
