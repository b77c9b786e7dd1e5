/*
 * Immutable save result: a success flag, the resulting Uri, whether the save was for sharing, and
 * an error message. The constructor takes them as success, uri, forShare, error, which is not the
 * field order.
 */
package com.dratetia.pixelot.events;

import android.net.Uri;

public class SaveCompleteEvent {
    private final boolean mSuccess;
    private final boolean mForShare;
    private final String mErrorMessage;
    private final Uri mUri;

    public SaveCompleteEvent(boolean success, Uri uri, boolean forShare, String errorMessage) {
        mSuccess = success;
        mUri = uri;
        mForShare = forShare;
        mErrorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public Uri getUri() {
        return mUri;
    }

    public boolean isForShare() {
        return mForShare;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
