/*
 * A Layer that draws text with a fill Paint and a stroke Paint built from its size, typeface,
 * colors and border width. Setters that change drawing mark the paints dirty. The paint getters
 * rebuild both paints on the next access, so several changes cost one rebuild.
 */
package com.dratetia.pixelot.model;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;

public class TextLayer extends Layer {
    private String mText;
    private float mTextSize;
    private final Paint mTextPaint = new Paint();
    private final Paint mTextBorderPaint = new Paint();
    private Typeface mTypeface;
    private int mColor;
    private int mBorderColor;
    private float mBorderWidth;
    /**
     * Starts true so the first paint access builds both paints.
     */
    private boolean mPaintDirty = true;

    /**
     * Does not mark the paints dirty, since they do not depend on the text.
     */
    public void setText(String text) {
        mText = text;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
        mPaintDirty = true;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        mPaintDirty = true;
    }

    public void setColor(int color) {
        mColor = color;
        mPaintDirty = true;
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
        mPaintDirty = true;
    }

    public void setBorderWidth(float borderWidth) {
        mBorderWidth = borderWidth;
        mPaintDirty = true;
    }

    public String getText() {
        return mText;
    }

    public float getTextSize() {
        return mTextSize;
    }

    /**
     * Returns the same Paint every time; settings a caller changes on it are overwritten by the
     * next rebuild.
     */
    public Paint getTextPaint() {
        if (mPaintDirty) {
            updatePaint();
        }
        return mTextPaint;
    }

    public Paint getTextBorderPaint() {
        if (mPaintDirty) {
            updatePaint();
        }
        return mTextBorderPaint;
    }

    @Override
    protected void getBounds(@NonNull Rect out) {
        // Measures with the paint rebuilt after any setter, so the bounds follow the current size
        // and typeface. mText must be non-null.
        getTextPaint().getTextBounds(mText, 0, mText.length(), out);
    }

    /**
     * Both paints get the same size and typeface so the stroke outlines match the filled glyphs;
     * the flag is cleared only after both are set.
     */
    private void updatePaint() {
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mColor);
        mTextPaint.setTypeface(mTypeface);
        mTextPaint.setAntiAlias(true);
        mTextBorderPaint.setTextSize(mTextSize);
        mTextBorderPaint.setStyle(Paint.Style.STROKE);
        mTextBorderPaint.setColor(mBorderColor);
        mTextBorderPaint.setTypeface(mTypeface);
        mTextBorderPaint.setAntiAlias(true);
        mTextBorderPaint.setStrokeWidth(mBorderWidth);
        mPaintDirty = false;
    }
}
