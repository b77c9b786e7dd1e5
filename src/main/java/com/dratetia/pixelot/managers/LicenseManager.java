/*
 * Loads an HTML license asset off the main thread and hands it out as a LicenseLoadedEvent on an
 * Otto Bus. The first init() call creates the task and starts it on the main looper after 300 ms.
 * Later calls repost the cached text once loading has finished, and post nothing while it is still
 * running. The background step parses the asset into mLicenseText. Then onPostExecute, on the main
 * thread, fills in an error message if reading failed and posts the event.
 */
package com.dratetia.pixelot.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;

import com.squareup.otto.Bus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseManager {
    private final Context mContext;
    private final Bus mBus;
    private LoadLicenseAsset mLoadLicenseAsset;
    private Spanned mLicenseText;

    public LicenseManager(Context context, Bus bus) {
        mContext = context;
        mBus = bus;
    }

    public void init() {
        // The task field marks that loading has started. An AsyncTask can run only once, so it is
        // never recreated, and callers who arrive early get their event from onPostExecute.
        if (mLoadLicenseAsset != null) {
            if (mLicenseText != null) {
                mBus.post(new LicenseLoadedEvent(mLicenseText));
            }
        } else {
            mLoadLicenseAsset = new LoadLicenseAsset();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLoadLicenseAsset.execute();
                }
            }, 300); //start asynctask after 300 ms
        }
    }

    private class LoadLicenseAsset extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                InputStream is = mContext.getResources().getAssets().
                        open("apache20license.html");
                StringBuilder sb = new StringBuilder();
                String UTF8 = "utf8";
                int BUFFER_SIZE = 8192;
                BufferedReader br = new BufferedReader(new InputStreamReader(is, UTF8), BUFFER_SIZE);
                String str;
                // readLine drops line breaks, so each line gets one back; HTML rendering collapses
                // it to a space, which keeps the words at line ends apart.
                while ((str = br.readLine()) != null) {
                    sb.append(str).append('\n');
                }
                mLicenseText = Html.fromHtml(sb.toString());
                is.close();
                return null;
            } catch (IOException ignored) {
                // Any open or read failure ends up as the error text in onPostExecute, so the
                // posted event never carries null.
                mLicenseText = null;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (mLicenseText == null) {
                mLicenseText = new SpannedString("[Error reading license file.]");
            }
            mBus.post(new LicenseLoadedEvent(mLicenseText));
        }
    }

    public static class LicenseLoadedEvent {
        private Spanned mLicenseText;

        public LicenseLoadedEvent(Spanned text) {
            mLicenseText = text;
        }

        public Spanned getLicenseText() {
            return mLicenseText;
        }
    }

    /**
     * Static, so all instances share one main-looper handler.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
}
