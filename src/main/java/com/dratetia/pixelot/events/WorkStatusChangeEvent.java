/*
 * Immutable running and determinate pair; the one-argument constructor passes false for
 * determinate, so only the two-argument form can mark work as determinate.
 */
package com.dratetia.pixelot.events;

public class WorkStatusChangeEvent {

    private final boolean mRunning;
    private final boolean mDeterminate;

    public WorkStatusChangeEvent(boolean running) {
        this(running, false);
    }

    public WorkStatusChangeEvent(boolean running, boolean determinate) {
        mRunning = running;
        mDeterminate = determinate;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public boolean isDeterminate() {
        return mDeterminate;
    }
}
