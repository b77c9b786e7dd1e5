/*
 * Builds a color palette for the part of a bitmap inside a polygon, on a background thread. Each
 * pixel that lies in the polygon's outer bounds and inside the polygon is snapped to a coarse
 * color bin and counted. The bins are then returned ordered from most to least frequent. The
 * result is posted on the bus as a SampleCompleteEvent, while a cancelled run posts a
 * UserRequestedCancelEvent instead.
 */
package com.dratetia.pixelot.task;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.dratetia.pixelot.events.SampleCompleteEvent;
import com.dratetia.pixelot.events.UserRequestedCancelEvent;
import com.dratetia.pixelot.model.Polygon;
import com.dratetia.pixelot.model.TaskData;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class SampleImage extends AsyncTask<TaskData, Integer, List<Integer>>  {

    private Bus mBus;

    public SampleImage(Bus bus) {
        this.mBus = bus;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected List<Integer> doInBackground(TaskData... params) {

        Bitmap bitmap = params[0].bitmap;
        Polygon polygon = params[0].polygon;

        Rect bounds = polygon.getOuterBounds();
        List<Integer> palette = new ArrayList<Integer>();
        Map<Integer, Integer> colorCounts = new HashMap<Integer, Integer>();
        // Both ends of the bounds are inclusive, so the right column and bottom row are visited
        // too.
        for (int x = bounds.left; x <= bounds.right; ++x) {
            for (int y = bounds.top; y <= bounds.bottom; ++y) {
                if (polygon.contains(x, y)) {
                    // Checked for every contained pixel; palette is filled only after counting
                    // ends, so an early exit here always returns an empty list.
                    if ((bitmap.isRecycled()) || this.isCancelled())
                        return palette;
                    int color = bitmap.getPixel(x, y);
                    //Bin colors so subtle shading variations count as the same color
                    int red = Color.red(color);
                    // Red and blue snap to the middle of a 10-wide bin and green to the middle of
                    // an 8-wide bin, e.g. red 137 becomes 130 then 135, and green 137 becomes 136
                    // then 140; the largest results, 255 and 252, stay within 0..255.
                    red -= (red % 10);
                    red += 5;
                    int green = Color.green(color);
                    green -= (green % 8);
                    green += 4;
                    int blue = Color.blue(color);
                    blue -= (blue % 10);
                    blue += 5;
                    int binnedColor = Color.rgb(red, green, blue);
                    if (colorCounts.containsKey(binnedColor)) {
                        colorCounts.put(binnedColor, colorCounts.get(binnedColor) + 1);
                    } else {
                        colorCounts.put(binnedColor, 1);
                    }
                }
            }
        }

        Collection<Integer> counts = colorCounts.values();
        Comparator<Integer> comparator = new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                // Reversed so the set iterates from the highest count down; counts are positive
                // pixel tallies, so the subtraction cannot overflow.
                return b - a;
            }
        };
        // The set keeps one copy of each distinct count, e.g. counts 7, 3, 7 become 7, 3.
        SortedSet<Integer> sortedCounts = new TreeSet<Integer>(comparator);
        for (Integer count : counts)
            sortedCounts.add(count);
        // Each count takes every remaining entry with that count and removes it, so colors with
        // tied counts all enter and a color is never added twice.
        for (Integer c : sortedCounts) {
            Iterator<Map.Entry<Integer, Integer>> it = colorCounts.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Integer> e = it.next();
                if (c.intValue() == e.getValue().intValue()) {
                    palette.add(e.getKey());
                    it.remove();
                }
            }
        }
        return palette;
    }

    @Override
    protected void onPostExecute(List<Integer> result) {

        // Runs only for a task that was not cancelled, including the early empty-list return for a
        // recycled bitmap.
        mBus.post(new SampleCompleteEvent(result));
    }

    @Override
    protected void onCancelled(List<Integer> result) {


        // AsyncTask calls this instead of onPostExecute after cancellation, so the partial palette
        // is dropped.
        mBus.post(new UserRequestedCancelEvent());
    }
}
