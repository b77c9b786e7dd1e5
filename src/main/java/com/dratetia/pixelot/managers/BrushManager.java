/*
 * Owns the current brush settings and announces each change on the event bus. Every setter updates
 * the private Brush and then posts a BrushUpdatedEvent, so subscribers know to read the new
 * values. The getters read through to the same Brush, and getBrush hands out the result of
 * Brush.copyOf for it.
 */
package com.dratetia.pixelot.managers;

import android.content.Context;

import com.dratetia.pixelot.Injector;
import com.dratetia.pixelot.events.BrushUpdatedEvent;
import com.dratetia.pixelot.model.Brush;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class BrushManager {
    @Inject
    Bus mBus;

    private final Brush mBrush = new Brush();

    /**
     * The context must implement Injector, or the cast throws ClassCastException. Injecting in the
     * constructor ensures mBus is set before any setter posts.
     */
    public BrushManager(Context context) {
        ((Injector) context).inject(this);
    }

    public void setShape(int shape) {
        mBrush.setShape(shape);
        mBus.post(new BrushUpdatedEvent());
    }

    public void setBlockSize(int blockSize) {
        mBrush.setSize(blockSize);
        mBus.post(new BrushUpdatedEvent());
    }

    public void setColors(int[] colors) {
        mBrush.setColors(colors);
        mBus.post(new BrushUpdatedEvent());
    }

    public void setColor(int color) {
        mBrush.setColor(color);
        mBus.post(new BrushUpdatedEvent());
    }

    public int getShape() {
        return mBrush.getShape();
    }

    /**
     * The block size is stored as, and read back from, the brush's size.
     */
    public int getBlockSize() {
        return mBrush.getSize();
    }

    public int[] getColors() {
        return mBrush.getColors();
    }

    public Brush getBrush() {
        return Brush.copyOf(mBrush);
    }
}
