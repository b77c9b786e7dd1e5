/*
 * Static helper that draws a BitmapHolder's picture at the target's origin, then draws each text
 * layer centred on its point, fill first and outline on top.
 */
package com.dratetia.pixelot.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.dratetia.pixelot.BitmapHolder;
import com.dratetia.pixelot.model.Layer;
import com.dratetia.pixelot.model.TextLayer;

/**
 * Renders the bitmap and its text layers onto a target bitmap.
 */
public class RenderBitmap {

    private RenderBitmap() {
    }

    public static void renderBitmap(BitmapHolder bitmapHolder, Bitmap bitmap) {

        Canvas canvas = new Canvas(bitmap);
        // The picture is drawn unscaled at the origin, so a smaller target crops it and a larger
        // one keeps its remaining pixels.
        canvas.drawBitmap(bitmapHolder.getBitmap(), 0, 0, new Paint());

        Rect textBounds = new Rect();
        PointF centerPoint = new PointF();
        for(int i = 0; i < bitmapHolder.getLayerCount(); i++) {
            Layer layer = bitmapHolder.getLayer(i);
            // Layers other than TextLayer are skipped.
            if(layer instanceof TextLayer) {
                TextLayer textLayer = (TextLayer) layer;
                String text = textLayer.getText();
                Paint textPaint = textLayer.getTextPaint();
                Paint borderPaint = textLayer.getTextBorderPaint();
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
                canvas.setDensity(Bitmap.DENSITY_NONE);
                textLayer.getCenterPointF(centerPoint);
                // Centres the measured text bounds on the layer's point. For example, bounds of
                // 200x40 at (500,300) give x 400 and baseline y 320.
                float x = centerPoint.x - textBounds.width() / 2.0f;
                float y = centerPoint.y + textBounds.height() / 2.0f;
                canvas.drawText(text, x, y, textPaint);
                // The border paint is drawn second, so the outline lies over the fill.
                canvas.drawText(text, x, y, borderPaint);
            }
        }
    }
}
