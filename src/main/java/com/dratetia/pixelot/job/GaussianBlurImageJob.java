/*
 * Blurs the part of a bitmap that lies inside a polygon, in place. It copies the polygon's
 * bounding rectangle and makes every copied pixel outside the polygon transparent. It then runs
 * RenderScript's intrinsic Gaussian blur on that copy and draws the result back over the same
 * rectangle of the source bitmap. The blur radius is the brush size, capped at 25.
 */
package com.dratetia.pixelot.job;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import com.dratetia.pixelot.BlurApplication;
import com.dratetia.pixelot.model.Polygon;
import com.dratetia.pixelot.model.TaskData;

public class GaussianBlurImageJob {
    private static final String TAG = BlurApplication.TAG + "/GaussianBlurImageJob";
    private final Context mContext;

    public GaussianBlurImageJob(Context context) {
        mContext = context;
    }

    public void runBlurTask(TaskData taskData) {

        Polygon polygon = taskData.polygon;
        Rect outerBounds = polygon.getOuterBounds();

        // Bitmap.createBitmap rejects a width or height of zero, so a degenerate polygon (a line
        // or a single point) must stop here.
        if (outerBounds.width() == 0 || outerBounds.height() == 0) {
            Log.d(TAG, "ignoring attempt to gaussian blur a line or a single pixel");
            return;
        }

        // The crop has its own coordinates, starting at (0,0). The polygon is tested in source
        // coordinates, so the loop below adds the bounds offset back.
        Bitmap inputBitmap = Bitmap.createBitmap(taskData.bitmap, outerBounds.left, outerBounds.top,
                outerBounds.width(), outerBounds.height());

        Bitmap outputBitmap = Bitmap.createBitmap(outerBounds.width(), outerBounds.height(), Bitmap
                .Config.ARGB_8888);

        // We need to zero-out the pixels not included in the polygon.
        for (int i = 0; i < outerBounds.width(); i++) {
            for (int j = 0; j < outerBounds.height(); j++) {
                // For example, with bounds starting at left 10 and top 20, crop pixel (0,0) is
                // tested as source point (10,20).
                if (!polygon.contains(outerBounds.left + i, outerBounds.top + j)) {
                    inputBitmap.setPixel(i, j, Color.TRANSPARENT);
                }
            }
        }

        RenderScript rs = RenderScript.create(mContext);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation input = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation output = Allocation.createFromBitmap(rs, outputBitmap);
        // ScriptIntrinsicBlur only accepts radii up to 25, so a brush size of 40 becomes a radius
        // of 25.
        scriptIntrinsicBlur.setRadius(Math.min(25, taskData.mBrush.getSize()));
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.forEach(output);
        output.copyTo(outputBitmap);

        Canvas canvas = new Canvas(taskData.bitmap);
        // A null paint draws with normal alpha blending. The transparent area outside the polygon
        // leaves the source unchanged, and the blurred edge pixels blend with it.
        canvas.drawBitmap(outputBitmap, outerBounds.left, outerBounds.top, null);

        // Both temporary bitmaps and the RenderScript context are released only after the result
        // has been drawn into the source.
        inputBitmap.recycle();
        outputBitmap.recycle();
        rs.destroy();
    }
}
