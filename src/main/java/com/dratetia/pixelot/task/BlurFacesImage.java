/*
 * Finds faces in a picture and passes a circle around each one to a blur job, off the main thread.
 * doInBackground draws a shrunken RGB_565 copy of the input bitmap and runs android's FaceDetector
 * on it. Each confident face is mapped back to full-size coordinates as a 30-point polygon and
 * sent to the Gaussian job or the block job, depending on the brush shape. The number of faces
 * handled, or a cancel, is then posted on the Otto bus.
 */
package com.dratetia.pixelot.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.util.Log;

import com.dratetia.pixelot.BlurApplication;
import com.dratetia.pixelot.events.BlurFacesCompleteEvent;
import com.dratetia.pixelot.events.UserRequestedCancelEvent;
import com.dratetia.pixelot.job.BlurImageJob;
import com.dratetia.pixelot.job.GaussianBlurImageJob;
import com.dratetia.pixelot.model.Brush;
import com.dratetia.pixelot.model.Polygon;
import com.dratetia.pixelot.model.TaskData;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

public class BlurFacesImage extends AsyncTask<TaskData, Integer, Integer>{

    private static final String TAG = BlurApplication.TAG + "/BlurFacesImage";

    private final Context mContext;
    private Bus mBus;

    public BlurFacesImage(Context context, Bus bus) {
        mContext = context;
        mBus = bus;
    }

    @Override
    protected Integer doInBackground(TaskData... params) {
        TaskData taskInput = params[0];
        Bitmap bitmap = taskInput.bitmap;
        // Longest side the detector copy may have; a larger picture is shrunk so that its long
        // side becomes 1024.
        int maxsize = 1024;

        float scale = 1.0f;

        int sizeX = bitmap.getWidth();
        int sizeY = bitmap.getHeight();
        if(sizeX > maxsize || sizeY > maxsize)
        {
            // Scale is taken from the truncated short side, not from 1024. For example, 3000x2000
            // gives sizeY (int)682.67 = 682 and scale 682/2000 = 0.341. Detector coordinates are
            // later divided by this scale.
            if(sizeX > sizeY)
            {
                sizeY = (int)(sizeY * (maxsize / (float)sizeX));
                sizeX = maxsize;
                scale = (float)sizeY / bitmap.getHeight();
            }
            else {
                sizeX = (int)(sizeX * (maxsize / (float)sizeY));
                sizeY = maxsize;
                scale = (float)sizeX / bitmap.getWidth();
            }
        }
        // FaceDetector needs an even width
        if(sizeX % 2 == 1)
        {
            sizeX++;
        }

        Log.d(TAG, "Scale: " + scale + " Now: " + sizeX + "x" + sizeY + " Original: " + bitmap.getWidth() + "x" + bitmap.getHeight());

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // FaceDetector.findFaces accepts only RGB_565 bitmaps, so the copy uses that config; when
        // the width was rounded up, its last column is left undrawn.
        Bitmap detectorBitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(detectorBitmap);
        Paint paint = new Paint();
        // Filtering is off, so the shrink samples nearest pixels.
        paint.setFilterBitmap(false);
        canvas.drawBitmap(bitmap, matrix, paint);

        int maxFaces = 10;

        // Slots the detector does not fill stay null, which is why there is a null check below; at
        // most ten faces are handled.
        FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];
        FaceDetector faceDetector = new FaceDetector(sizeX, sizeY, maxFaces);
        faceDetector.findFaces(detectorBitmap, faces);

        int blurredFaces = 0;

        for(FaceDetector.Face face : faces)
        {
            // Cancel is checked once per slot, between faces. After a cancel AsyncTask calls
            // onCancelled instead of onPostExecute, so this 0 is never posted.
            if(isCancelled())
            {
                detectorBitmap.recycle();
                return 0;
            }
            if(face != null)
            {
                PointF midpoint = new PointF();
                face.getMidPoint(midpoint);
                Log.d(BlurApplication.TAG, "Found face at " + midpoint + " with eye distance " + face.eyesDistance() + " " + face.confidence());
                // A face at or below 0.15 confidence is only logged; it is neither blurred nor
                // counted.
                if(face.confidence() > 0.15)
                {
                    // The circle spans 1.9 eye distances in detector pixels. For example, eyes 40
                    // apart at scale 0.5 give a radius of 38 here and 76 in the original bitmap
                    // after the division below.
                    float diameter = face.eyesDistance() * 1.9f;
                    TaskData taskData = new TaskData();
                    // Each face gets its own TaskData, but every one shares the input bitmap and
                    // brush.
                    taskData.bitmap = bitmap;
                    taskData.mBrush = taskInput.mBrush;
                    List<PointF> pointFList = new ArrayList<PointF>();
                    for(int i = 0; i < 30; i++)
                    {
                        // Circle of points around the face midpoint, mapped back to original bitmap coordinates
                        double angle = i / 30.0 * 2 * Math.PI;
                        float x = 0.5f * diameter * (float)Math.cos(angle);
                        float y = 0.5f * diameter * (float)Math.sin(angle);
                        x += midpoint.x;
                        y += midpoint.y;
                        PointF pointF = new PointF();
                        pointF.set(x / scale, y / scale);
                        pointFList.add(pointF);
                    }

                    if(taskInput.mBrush.getShape() == Brush.SHAPE_GAUSSIAN)
                    {
                        // BlurImageJob makes no blocks for this shape, so the face gets the
                        // Gaussian blur of a traced region. That job copies the polygon's bounds
                        // from the bitmap, so the points are kept inside it, as a traced point is.
                        for(PointF pointF : pointFList)
                        {
                            pointF.set(Math.max(0, Math.min(pointF.x, bitmap.getWidth() - 1)),
                                    Math.max(0, Math.min(pointF.y, bitmap.getHeight() - 1)));
                        }
                        taskData.polygon = Polygon.makePolygon(pointFList);
                        new GaussianBlurImageJob(mContext).runBlurTask(taskData);
                    }
                    else
                    {
                        taskData.polygon = Polygon.makePolygon(pointFList);
                        // The block job polls this task's cancel flag through this callback.
                        new BlurImageJob(new BlurImageJob.Cancellable() {
                            @Override
                            public boolean isCancelled() {
                                return BlurFacesImage.this.isCancelled();
                            }
                        }).runBlurTask(taskData);
                    }
                    // A recycled bitmap ends the run with 0 rather than moving on to the next
                    // face.
                    if(taskData.bitmap.isRecycled())
                    {
                        detectorBitmap.recycle();
                        return 0;
                    }
                    blurredFaces += 1;
                }
            }
        }
        detectorBitmap.recycle();

        // Count of faces handed to a blur job, which onPostExecute posts.
        return blurredFaces;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        mBus.post(new BlurFacesCompleteEvent(result));
    }

    @Override
    protected void onCancelled(Integer result)
    {
        // Posted in place of the completion event whenever the task was cancelled, including a
        // cancel during the face loop.
        mBus.post(new UserRequestedCancelEvent());
    }
}
