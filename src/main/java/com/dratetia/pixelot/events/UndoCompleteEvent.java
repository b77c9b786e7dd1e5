/*
 * Holds one success flag, set by the constructor and never changed afterwards.
 */
package com.dratetia.pixelot.events;

public class UndoCompleteEvent {
    private boolean mSuccess;

    public UndoCompleteEvent(boolean success) {
        this.mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
