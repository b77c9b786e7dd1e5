/*
 * Mutable holder of a percent; it reads 0 until setPercent is called, and any int is accepted.
 */
package com.dratetia.pixelot.events;

public class ProgressUpdateEvent {
    private int mPercent;

    public ProgressUpdateEvent() {
    }

    public void setPercent(int percent) {
        mPercent = percent;
    }

    public int getPercent() {
        return mPercent;
    }
}
