/*
 * Base for a placed layer: subclasses give their own bounds, and getDrawRect shifts them so their
 * center lands on the stored center point.
 */
package com.dratetia.pixelot.model;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.NonNull;

public abstract class Layer {
    private final PointF mCenterPointF = new PointF();

    public void setCenterPointF(float x, float y) {
        mCenterPointF.x = x;
        mCenterPointF.y = y;
    }

    public void setCenterPointF(PointF p) {
        mCenterPointF.set(p);
    }

    public void getCenterPointF(PointF out) {
        out.set(mCenterPointF);
    }

    protected abstract void getBounds(@NonNull Rect out);

    public void getDrawRect(@NonNull Rect out) {
        getBounds(out);
        // Bounds (2,-10,42,2) with center (100,50) shift by 78 and 54 to (80,44,120,56); the
        // center is cut to int.
        out.offset((int) mCenterPointF.x - (out.width()/2+out.left),
                (int) mCenterPointF.y - (out.height()/2+out.top));
    }

    @Override
    public String toString() {
        return "Layer{" +
                "mCenterPointF=" + mCenterPointF +
                '}';
    }
}
