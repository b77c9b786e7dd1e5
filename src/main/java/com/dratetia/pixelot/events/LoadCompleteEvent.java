/*
 * Immutable load result: a success flag, an int text id and a text string, all fixed by the
 * constructor; getStringId and getString return the id and string as given.
 */
package com.dratetia.pixelot.events;

public class LoadCompleteEvent {
    private final boolean mSuccess;
    private final int mToastTextId;
    private final String mToastString;

    public LoadCompleteEvent(boolean success, int toastTextId, String toastText) {
        this.mSuccess = success;
        this.mToastTextId = toastTextId;
        this.mToastString = toastText;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getStringId() {
        return mToastTextId;
    }

    public String getString() {
        return mToastString;
    }
}
