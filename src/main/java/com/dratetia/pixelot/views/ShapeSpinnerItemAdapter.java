/*
 * Fills a spinner with one entry per blur shape, each showing a preview of that shape's effect on
 * a randomly colored grid. Construction adds every item at once with a null icon. It also starts
 * one AsyncTask per shape to render that shape's preview in the background. Each task sets its own
 * item's icon on the UI thread and refreshes the adapter. The list given to the constructor is the
 * same list the base ArrayAdapter displays, so items added to it appear in the spinner.
 */
package com.dratetia.pixelot.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.pixelot.BlurApplication;
import com.dratetia.pixelot.R;
import com.dratetia.pixelot.job.BlurImageJob;
import com.dratetia.pixelot.job.GaussianBlurImageJob;
import com.dratetia.pixelot.model.Brush;
import com.dratetia.pixelot.model.Polygon;
import com.dratetia.pixelot.model.TaskData;

import java.util.ArrayList;
import java.util.List;

class ShapeSpinnerItemAdapter extends ArrayAdapter<ShapeSpinnerItemAdapter.ShapeSpinnerItem> {
    private static final String TAG = BlurApplication.TAG+"/ShapeSpinnerItemAdapter";

    private final List<ShapeSpinnerItem> mShapeSpinnerItems;

    /**
     * The caller's list is both the base adapter's data and the target of init's additions, so it
     * must be modifiable.
     */
    public ShapeSpinnerItemAdapter(final Context context, List<ShapeSpinnerItem> shapeSpinnerItems) {
        super(context, R.layout.block_shape_spinner_item, shapeSpinnerItems);
        this.mShapeSpinnerItems = shapeSpinnerItems;
        init(context);
    }

    private void init(final Context context) {
        int[] shapes = {Brush.SHAPE_SQUARE, Brush.SHAPE_TRIANGLE, Brush.SHAPE_STRIPS, Brush.SHAPE_HEXAGON,
                Brush.SHAPE_GAUSSIAN};
        // This array is indexed directly by shape value and slot 0 is unused, so each shape
        // constant must be a valid index into it.
        int[] strings = {
                0, // Not used
                R.string.shapeSquare,
                R.string.shapeTriangle,
                R.string.shapeStrips,
                R.string.shapeHexagon,
                R.string.shapeGaussian
        };
        for (final int shape : shapes) {
            final ShapeSpinnerItem shapeSpinnerItem = new ShapeSpinnerItem();
            shapeSpinnerItem.shape = shape;
            shapeSpinnerItem.title = context.getResources().getString(strings[shape]);
            // Each task gets its own item. mShapeSpinnerItem is set in doInBackground and read in
            // onPostExecute, which runs after it on the UI thread.
            new AsyncTask<ShapeSpinnerItem, Void, Drawable>() {
                private ShapeSpinnerItem mShapeSpinnerItem;
                @Override
                protected Drawable doInBackground(ShapeSpinnerItem... params) {
                    Log.d(TAG, "creating image for shape "+params[0]);
                    mShapeSpinnerItem = params[0];
                    Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 4; j++) {
                            // Each channel is floor(random * 127) + 128, giving 128 to 254, so
                            // cells stay light; for example, random 0.5 gives 63 + 128 = 191.
                            paint.setColor(Color.rgb(
                                    (int) Math.floor(Math.random() * 127)+128,
                                    (int) Math.floor(Math.random() * 127)+128,
                                    (int) Math.floor(Math.random() * 127)+128));
                            // A four by four grid of 64-pixel cells tiles the whole 256 by 256
                            // bitmap.
                            canvas.drawRect(i*64, j*64, (i+1)*64, (j+1)*64, paint);
                        }
                    }
                    TaskData task = new TaskData();
                    task.bitmap = bitmap;
                    task.mBrush = new Brush(shape, shape == Brush.SHAPE_GAUSSIAN ? 25 : 64);
                    // The polygon's corners lie on edge pixels 0 and 255, so the shape is applied
                    // over the whole image.
                    List<PointF> points = new ArrayList<>();
                    points.add(new PointF(0, 0));
                    points.add(new PointF(0, 255));
                    points.add(new PointF(255, 255));
                    points.add(new PointF(255, 0));
                    task.polygon = Polygon.makePolygon(points);
                    // The Gaussian shape uses its own job type, built with the context; all other
                    // shapes use BlurImageJob. In both cases the result is read back from
                    // task.bitmap below.
                    if (shape == Brush.SHAPE_GAUSSIAN) {
                        new GaussianBlurImageJob(context).runBlurTask(task);
                    } else {
                        new BlurImageJob(null).runBlurTask(task);
                    }
                    Log.d(TAG, "done creating image for shape "+params[0]);
                    return new BitmapDrawable(context.getResources(), task.bitmap);
                }

                @Override
                protected void onPostExecute(Drawable icon) {
                    mShapeSpinnerItem.icon = icon;
                    notifyDataSetChanged();
                }
            }.execute(shapeSpinnerItem);

            // The item is added before its icon exists, so views show no image until onPostExecute
            // fills the icon and refreshes.
            mShapeSpinnerItems.add(shapeSpinnerItem);
            notifyDataSetChanged();
        }
    }

    /**
     * The closed spinner shows only the icon. Recycled views are reused, and a null icon clears
     * the image.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.block_shape_spinner_item, parent, false);
        }
        ImageView preview = v.findViewById(R.id.preview);
        preview.setImageDrawable(mShapeSpinnerItems.get(position).icon);
        return v;
    }

    /**
     * Dropdown rows show both the icon and the shape title.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.block_shape_spinner_dropdown_item, parent, false);
        }
        ImageView preview = v.findViewById(R.id.preview);
        preview.setImageDrawable(mShapeSpinnerItems.get(position).icon);
        TextView title = v.findViewById(R.id.title);
        title.setText(mShapeSpinnerItems.get(position).title);
        return v;
    }

    public static class ShapeSpinnerItem {
        int shape;
        String title;
        Drawable icon;
    }
}
