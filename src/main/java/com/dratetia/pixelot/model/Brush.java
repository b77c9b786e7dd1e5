/*
 * Value object for a brush shape, size and nine colors. It keeps one size for the Gaussian shape
 * and one shared by the other shapes. getSize and setSize pick by the current shape, so switching
 * shape brings back the size last set for that kind. Colors are copied in and out, so callers
 * cannot change a brush through an array.
 */
package com.dratetia.pixelot.model;

import android.graphics.Color;

import java.util.Arrays;

/**
 * Describes a brush: its shape, size and colors.
 */
public class Brush {
    public static final int SHAPE_SQUARE = 1;
    public static final int SHAPE_TRIANGLE = 2;
    public static final int SHAPE_STRIPS = 3;
    public static final int SHAPE_HEXAGON = 4;
    public static final int SHAPE_GAUSSIAN = 5;

    private int mShape = SHAPE_SQUARE;
    private final int[] mColors = new int[9];
    private int mRegularSize;
    private int mGaussianSize;

    public Brush() {
        // Defaults are regular size 20, the third listed size, and Gaussian size 5, the first.
        mRegularSize = getSizesForShape(SHAPE_SQUARE)[2];
        mGaussianSize = getSizesForShape(SHAPE_GAUSSIAN)[0];
    }

    public Brush(int shape, int size) {
        this();

        mShape = shape;
        if (shape == SHAPE_GAUSSIAN) {
            mGaussianSize = size;
        } else {
            mRegularSize = size;
        }
        // Only this constructor fills colors, with white; the no-arg one leaves all nine as 0.
        for (int i = 0; i < mColors.length; i++) {
            mColors[i] = Color.WHITE;
        }
    }

    public Brush(int shape, int size, int[] colors) {
        this(shape, size);
        // Copies at most nine colors: a shorter array leaves the rest white, and extra entries are
        // ignored.
        System.arraycopy(colors, 0, mColors, 0, Math.min(mColors.length, colors.length));
    }

    public static Brush copyOf(Brush brush) {
        // Only the active size is carried over and the other size takes its default, so the copy
        // equals the original only when that size is still at its default.
        return new Brush(brush.getShape(), brush.getSize(), brush.getColors());
    }

    public int getShape() {
        return mShape;
    }

    public int getSize() {
        return mShape == SHAPE_GAUSSIAN?mGaussianSize:mRegularSize;
    }

    public int[] getColors() {
        return Arrays.copyOf(mColors, mColors.length);
    }

    public void setShape(int shape) {
        mShape = shape;
    }

    public void setSize(int size) {
        if (mShape == SHAPE_GAUSSIAN) {
            mGaussianSize = size;
        } else {
            mRegularSize = size;
        }
    }
    
    public void setColors(int[] colors) {
        System.arraycopy(colors, 0, mColors, 0, Math.min(mColors.length, colors.length));
    }

    public void setColor(int color) {
        for (int i = 0; i < mColors.length; i++) {
            mColors[i] = color;
        }
    }

    public static int[] getSizesForShape(int shape) {
        // Returns a new array on each call.
        return shape == SHAPE_GAUSSIAN ?
                new int[] { 5, 10, 15, 20, 25 } : new int[] { 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Brush brush = (Brush) o;

        return mGaussianSize == brush.mGaussianSize &&
                mRegularSize == brush.mRegularSize &&
                mShape == brush.mShape &&
                Arrays.equals(mColors, brush.mColors);

    }

    @Override
    public int hashCode() {
        int result = mShape;
        result = 31 * result + (mColors != null ? Arrays.hashCode(mColors) : 0);
        result = 31 * result + mRegularSize;
        result = 31 * result + mGaussianSize;
        return result;
    }
}
