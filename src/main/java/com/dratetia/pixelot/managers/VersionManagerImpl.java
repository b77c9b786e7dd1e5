/*
 * Tracks whether the app is free or paid, caches that in default SharedPreferences with an expiry
 * time, and announces changes on an Otto Bus. The constructor gets the bus from Dagger, registers
 * with it and starts a background HandlerThread. initAsync and setVersion send messages to
 * MyHandler on that thread. MyHandler reads or writes the cache, then hands a VersionChangeEvent
 * to MainHandler, which posts it on the bus. Until the first cache read or setVersion, getVersion
 * returns null.
 */
package com.dratetia.pixelot.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dratetia.pixelot.BlurApplication;
import com.dratetia.pixelot.Injector;
import com.dratetia.pixelot.events.VersionChangeEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import javax.inject.Inject;

public class VersionManagerImpl implements VersionManager {
    private static final int VERSION_UNKNOWN = 0;
    private static final int VERSION_FREE = 1;
    private static final int VERSION_PAID = 2;
    /**
     * Seven days and one day in milliseconds, at 86,400,000 ms a day.
     */
    private static final long EXPIRE_PAID = 86400000L * 7;
    private static final long EXPIRE_FREE = 86400000L;
    private static final String PREF_PURCHASE = "p";
    private static final String PREF_EXPIRE = "e";
    private static final String TAG = BlurApplication.TAG + "/VersionManagerImpl";
    @Inject Bus mBus;

    private final Context mContext;
    private final MyHandler mHandler;

    private VersionManager.Version mVersion;
    private boolean mShouldShowAd = false;

    public VersionManagerImpl(Context context) {
        mContext = context;
        ((Injector) context).inject(this);
        // Registering needs mBus, which the inject call above sets from Dagger; the context must
        // implement Injector.
        mBus.register(this);
        HandlerThread ht = new HandlerThread("VM");
        ht.start();
        // Built with no looper, so MainHandler runs on the thread that constructs this manager,
        // and bus posts happen there.
        Handler mainHandler = new MainHandler();
        mHandler = new MyHandler(ht.getLooper(), this, mainHandler);
    }

    @Override
    public void initAsync() {
        mHandler.sendEmptyMessage(MyHandler.INIT);
    }

    @Override
    public Version getVersion() {
        return mVersion;
    }

    @Override
    public void setVersion(Version version) {
        // A PAID version cannot be cleared back to UNKNOWN, though it can still be changed to
        // FREE.
        if (version == VersionManager.Version.UNKNOWN && mVersion == VersionManager.Version.PAID) {
            Log.d(TAG, "ignoring attempt to downgrade from PAID to UNKNOWN");
            return;
        }
        // Set at once so getVersion reflects it before the worker thread stores it; the worker
        // then writes the same value again.
        mVersion = version;
        Message msg = Message.obtain(mHandler);
        msg.what = MyHandler.UPDATE;
        msg.arg1 = versionToInt(version);
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean shouldShowAd() {
        // Ads show only when enabled and the version is FREE; UNKNOWN and PAID never show them.
        return mShouldShowAd && mVersion == VersionManager.Version.FREE;
    }

    @Override
    public void setShouldShowAd(boolean value) {
        mShouldShowAd = value;
    }

    /**
     * Otto calls this when a subscriber for VersionChangeEvent registers, giving it an event at
     * once. The event holds no data, so subscribers read getVersion.
     */
    @Produce
    public VersionChangeEvent produceVersionChangeEvent() {
        return new VersionChangeEvent();
    }

    private void saveVersionToCache(Version version) {
        mVersion = version;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (version == VersionManager.Version.UNKNOWN) {
            prefs.edit().remove(PREF_PURCHASE).remove(PREF_EXPIRE).apply();
        } else {
            // For PAID saved at time T the entry lasts until T + 604,800,000 ms; for FREE, until T
            // + 86,400,000 ms.
            long expire = System.currentTimeMillis() +
                    (version == VersionManager.Version.PAID ? EXPIRE_PAID : EXPIRE_FREE);
            prefs.edit().putInt(PREF_PURCHASE, versionToInt(version)).
                    putLong(PREF_EXPIRE, expire).apply();
        }
    }

    private void retrieveVersionFromCache() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (prefs.contains(PREF_PURCHASE)) {
            // A missing expiry reads as 0, so it counts as expired. Expired entries are deleted
            // and the version falls back to UNKNOWN.
            if (System.currentTimeMillis() > prefs.getLong(PREF_EXPIRE, 0)) {
                prefs.edit().remove(PREF_PURCHASE).remove(PREF_EXPIRE).apply();
                mVersion = intToVersion(VERSION_UNKNOWN);
            } else {
                mVersion = intToVersion(prefs.getInt(PREF_PURCHASE, VERSION_UNKNOWN));
            }
        } else {
            mVersion = intToVersion(VERSION_UNKNOWN);
        }
    }

    private static int versionToInt(Version version) {
        int v;
        switch (version) {
            default: case UNKNOWN: v = VERSION_UNKNOWN; break;
            case FREE: v = VERSION_FREE; break;
            case PAID: v = VERSION_PAID; break;
        }
        return v;
    }

    private static Version intToVersion(int i) {
        Version version;
        switch (i) {
            // Any stored int other than 1 or 2 maps to UNKNOWN.
            default: case VERSION_UNKNOWN: version = VersionManager.Version.UNKNOWN; break;
            case VERSION_FREE: version = VersionManager.Version.FREE; break;
            case VERSION_PAID: version = VersionManager.Version.PAID; break;
        }
        return version;
    }

    /**
     * Runs on the HandlerThread. Each INIT or UPDATE message ends with a VersionChangeEvent sent
     * to the main handler, whether or not the version changed.
     */
    private static class MyHandler extends Handler {
        public static final int INIT = 1;
        public static final int UPDATE = 2;
        private final VersionManagerImpl mVersionManager;
        private final Handler mMainHandler;

        public MyHandler(Looper looper, VersionManagerImpl versionManager, Handler mainHandler) {
            super(looper);
            mVersionManager = versionManager;
            mMainHandler = mainHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == INIT) {
                mVersionManager.retrieveVersionFromCache();
                Message outgoingMessage = mMainHandler.obtainMessage(MainHandler.POST, new VersionChangeEvent());
                mMainHandler.sendMessage(outgoingMessage);
            } else if (msg.what == UPDATE) {
                mVersionManager.saveVersionToCache(intToVersion(msg.arg1));
                Message outgoingMessage = mMainHandler.obtainMessage(MainHandler.POST, new VersionChangeEvent());
                mMainHandler.sendMessage(outgoingMessage);
            }
        }
    }

    private class MainHandler extends Handler {
        public static final int POST = 1;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == POST) {
                mBus.post(msg.obj);
            }
        }
    }
}
