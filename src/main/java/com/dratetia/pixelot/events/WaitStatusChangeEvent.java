/*
 * Holds a single waiting flag, set by the constructor with no setter to change it.
 */
package com.dratetia.pixelot.events;

public class WaitStatusChangeEvent {

    private boolean mWaiting;

    public WaitStatusChangeEvent(boolean waiting) {
        mWaiting = waiting;
    }

    public boolean isWaiting() {
        return mWaiting;
    }
}
