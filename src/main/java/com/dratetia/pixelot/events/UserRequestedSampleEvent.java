/*
 * Immutable holder of a list of PointF points; getPoints returns the same list reference it was
 * given.
 */
package com.dratetia.pixelot.events;

import android.graphics.PointF;

import java.util.List;

public class UserRequestedSampleEvent {
    private final List<PointF> mPoints;

    public UserRequestedSampleEvent(List<PointF> points) {
        this.mPoints = points;
    }

    public List<PointF> getPoints() {
        return mPoints;
    }
}
