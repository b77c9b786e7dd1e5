/*
 * Immutable error description: an int title id, a free-text error string and a fatal flag, all
 * fixed by the constructor and returned unchanged by plain getters.
 */
package com.dratetia.pixelot.events;

public class ErrorEvent {

    private final int mStringTitleId;
    private final String mErrorString;
    private final boolean mFatal;

    public ErrorEvent(int stringTitleId, String errorString, boolean fatal) {
        mStringTitleId = stringTitleId;
        mErrorString = errorString;
        mFatal = fatal;
    }

    public int getStringTitleId() {
        return mStringTitleId;
    }

    public String getErrorString() {
        return mErrorString;
    }

    public boolean isFatal() {
        return mFatal;
    }
}
