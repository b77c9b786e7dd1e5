/*
 * Restores the pixels inside a polygon of an edited bitmap from the original image, on a
 * background thread. The original is decoded again from its content Uri at the stored sample size,
 * then passed through LoadScaleAndRotateBitmapHelper with this task as its cancellation source. It
 * is then flipped and rotated by the task's settings. Pixels inside the polygon, within bounds
 * clamped to the bitmap, are copied across. An UndoCompleteEvent carrying the success flag is
 * posted unless the task was cancelled.
 */
package com.dratetia.pixelot.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import com.dratetia.pixelot.BlurApplication;
import com.dratetia.pixelot.Utils;
import com.dratetia.pixelot.events.UndoCompleteEvent;
import com.dratetia.pixelot.model.Polygon;
import com.dratetia.pixelot.model.TaskData;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.io.InputStream;

/**
 * AsyncTask's own isCancelled satisfies TaskIsCancelled, so the helper can stop early when this
 * task is cancelled.
 */
public class UndoImage extends AsyncTask<TaskData, Integer, Boolean> implements TaskIsCancelled {

    private static final String TAG = BlurApplication.TAG + "/UndoImage";
    private final Context mContext;
    private final Bus mBus;

    public UndoImage(Context context, Bus bus) {
        this.mContext = context;
        this.mBus = bus;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // AsyncTask calls onCancelled rather than this method after cancellation, and this guard
        // also keeps any cancelled run from posting.
        if (!this.isCancelled())
            mBus.post(new UndoCompleteEvent(success));
    }

    @Override
    protected Boolean doInBackground(TaskData... params) {
        TaskData task = params[0];

        // Used only for the elapsed-time logs, which divide nanoseconds by 1e9, e.g. 1,500,000,000
        // ns logs as 1.5s.
        long startTime = System.nanoTime();

        Log.d(BlurApplication.TAG, "runUndoTask called for " + Utils.describeBitmap(task.bitmap));

        Bitmap bitmap = task.bitmap;
        Polygon polygon = task.polygon;


        // Protect against out-of-bounds exceptions by
        // limiting the bounds to values that fall within the target bitmap
        Rect bounds = polygon.getOuterBounds();
        // Each edge is clamped on its own into 0..width-1 or 0..height-1, e.g. on a 100-pixel-wide
        // bitmap left -5 becomes 0 and right 120 becomes 99.
        if (bounds.left < 0) {
            bounds.left = 0;
        } else if (bounds.left >= task.bitmap.getWidth()) {
            bounds.left = task.bitmap.getWidth() - 1;
        }
        if (bounds.right < 0) {
            bounds.right = 0;
        } else if (bounds.right >= task.bitmap.getWidth()) {
            bounds.right = task.bitmap.getWidth() - 1;
        }
        if (bounds.bottom < 0) {
            bounds.bottom = 0;
        } else if (bounds.bottom >= task.bitmap.getHeight()) {
            bounds.bottom = task.bitmap.getHeight() - 1;
        }
        if (bounds.top < 0) {
            bounds.top = 0;
        } else if (bounds.top >= task.bitmap.getHeight()) {
            bounds.top = task.bitmap.getHeight() - 1;
        }
        Log.d(BlurApplication.TAG, "Undo bounds: " + bounds + " bitmap stuff " + task.bitmap.getWidth() + "x" + task.bitmap.getHeight());

        Bitmap original = null;
        try {
            InputStream inputStream = task.contentResolver.openInputStream(task.originalBitmapUri);
            // A null stream counts as failure, and the method returns false before the edited
            // bitmap is touched.
            if (inputStream == null) {
                Log.d(BlurApplication.TAG, "Overall undo image done (failed at input stream): " + ((System.nanoTime() - startTime) / 1000000000.0) + "s");
                return false;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at the sample size stored with the task, e.g. 2 halves each dimension of the
            // original.
            options.inSampleSize = task.originalBitmapSampleSize;
            original = BitmapFactory.decodeStream(inputStream, null, options);
            if (original == null) {
                inputStream.close();
                Log.d(BlurApplication.TAG, "Overall undo image done (failed at bitmap decode): " + ((System.nanoTime() - startTime) / 1000000000.0) + "s");
                return false;
            }
            // The previous stream has been consumed; open a new one for reading the EXIF data
            inputStream.close();
            inputStream = task.contentResolver.openInputStream(task.originalBitmapUri);
            if (inputStream == null) {
                return false;
            }
            // The helper gets a fresh stream, the decoded bitmap, and this task so it can check
            // for cancellation.
            LoadScaleAndRotateBitmapHelper helper = new LoadScaleAndRotateBitmapHelper(this.mContext, task.originalBitmapUri, inputStream, original, this, 0);
            Bitmap tempBitmap = helper.load();
            if (tempBitmap == null) {
                inputStream.close();
                original.recycle();
                Log.d(BlurApplication.TAG, "Overall undo image done (failed at helper load): " + ((System.nanoTime() - startTime) / 1000000000.0) + "s");
                return false;
            }
            // The helper may hand back the same bitmap it was given, so the old one is recycled
            // only when a different, still-live bitmap came back.
            if ((tempBitmap != original) && (!original.isRecycled()))
                original.recycle();
            original = tempBitmap;
            Matrix mat = new Matrix();
            // The flip scales about the image center, and because postRotate appends, a horizontal
            // flip with rotation 90 mirrors first and then turns 90 degrees.
            if (task.originalBitmapFlippedHorizontal || task.originalBitmapFlippedVertical)
                mat.postScale(task.originalBitmapFlippedHorizontal ? -1.0f : 1.0f,
                        task.originalBitmapFlippedVertical ? -1.0f : 1.0f,
                        original.getWidth() / 2.0f,
                        original.getHeight() / 2.0f);
            if (task.originalBitmapRotation != 0)
                mat.postRotate(task.originalBitmapRotation);
            if (!mat.isIdentity()) {
                // Skipped for an identity matrix; otherwise a new filtered bitmap is built, sized
                // to the transformed image.
                tempBitmap = Bitmap.createBitmap(original, 0, 0,
                        original.getWidth(), original.getHeight(), mat, true);
                // Recycles the source only when a distinct bitmap came back, so the bitmap still
                // in use is never recycled.
                if (tempBitmap != original) {
                    original.recycle();
                    original = tempBitmap;
                }
            }
            inputStream.close();
        } catch (IOException ex) {
            if (original != null)
                original.recycle();
            Log.d(BlurApplication.TAG, "Overall undo image done: " + ((System.nanoTime() - startTime) / 1000000000.0) + "s");
            return false;
        }

        Log.d(TAG, "about to loop through the bitmaps: " + Utils.describeBitmap(bitmap) + " " + Utils.describeBitmap(original));
        // The loop assumes original covers the clamped bounds, since it uses the same coordinates as
        // bitmap.
        for (int x = bounds.left; x <= bounds.right; x++) {
            for (int y = bounds.top; y <= bounds.bottom; y++) {
                // Checked for every pixel in the bounds, not just contained ones; a cancelled run
                // frees original and returns true, but the guarded onPostExecute posts nothing.
                if (this.isCancelled()) {
                    original.recycle();
                    return true;
                }
                // setPixel cannot write to a recycled bitmap, so this is checked before every
                // write and the undo reports false instead.
                if (bitmap.isRecycled()) {
                    original.recycle();
                    Log.d(BlurApplication.TAG, "Overall undo image done (failed at recycled check): " + ((System.nanoTime() - startTime) / 1000000000.0) + "s");
                    return false;
                }

                if (polygon.contains(x, y)) {
                    // Copies at identical coordinates, and pixels outside the polygon keep their
                    // edited values.
                    bitmap.setPixel(x, y, original.getPixel(x, y));
                }
            }
        }
        // Frees the temporary original once every pixel has been copied.
        original.recycle();

        return true;
    }
}
