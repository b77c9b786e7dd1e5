/*
 * Fills the area a polygon covers on a bitmap with solid blocks shaped like the brush: squares,
 * triangles, horizontal strips or hexagons. runBlurTask gets the covering blocks from
 * listPolygonsWithinPolygon, then picks one color per block: a brush color, the average of the
 * pixels under the block from colorOfPolygon, or a blend of the two. Only after that does it draw
 * every block through a Canvas. An optional Cancellable is polled during the scan and color
 * passes, and each check that sees it cancelled returns before drawing, leaving the bitmap as it
 * was.
 */
package com.dratetia.pixelot.job;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.dratetia.pixelot.BitmapGotRecycledException;
import com.dratetia.pixelot.BlurApplication;
import com.dratetia.pixelot.model.Brush;
import com.dratetia.pixelot.model.Polygon;
import com.dratetia.pixelot.model.TaskData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BlurImageJob {
    /**
     * Polled during the scan and color passes; once it returns true there, runBlurTask returns
     * without drawing.
     */
    public interface Cancellable {
        public boolean isCancelled();
    }

    private static final String TAG = BlurApplication.TAG + "/BlurImageJob";
    /**
     * May be null; every check tests for null first, and with null the job always runs to the end.
     */
    private final Cancellable mCancellable;

    public BlurImageJob(Cancellable cancellable) {
        mCancellable = cancellable;
    }

    /**
     * Changes data.bitmap in place. Blocks are found and every color is chosen before any pixel is
     * written. Each logged time counts from the start of the call, not from the previous step.
     */
    public void runBlurTask(TaskData data) {
        long t0 = System.nanoTime();
        Log.d(TAG, "runBlurTask called");
        final Bitmap bitmap = data.bitmap;
        final int[] colors = data.mBrush.getColors();
        final Brush brush = data.mBrush;
        final Polygon polygon = data.polygon;

        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();

        // A cancel during the scan makes this list null, so the check just below must come before
        // any use of it.
        List<Polygon> polygons = listPolygonsWithinPolygon(polygon, brush.getSize(), bitmap.getWidth(), bitmap.getHeight(), brush.getShape());
        if (mCancellable != null && mCancellable.isCancelled()) {
            return;
        }
        Log.d(TAG, "List Polygons Within Polygon: " + ((System.nanoTime() - t0) / 1e9) + "s");
        // The largest centroid distance must be known before any color index can be scaled, hence
        // this separate pass. With one color it stays 0 and is not used.
        float max_polygon_dist = 0;
        if (colors.length > 1) {
            for (Polygon subpolygon : polygons) {
                PointF center = subpolygon.centroid();
                float dist = polygon.minimumDistanceFromEdge((int) center.x, (int) center.y);
                if (dist > max_polygon_dist) {
                    max_polygon_dist = dist;
                }
                if (mCancellable != null && mCancellable.isCancelled()) {
                    return;
                }
            }
        }
        Log.d(TAG, "Iterate over subpolygons (MDFE): " + ((System.nanoTime() - t0) / 1e9) + "s");

        List<Path> paths = new ArrayList<>();
        List<Integer> polygonColors = new ArrayList<>();
        // Blocks whose centroid is closer than 1.5 brush sizes to the outline mix in their own
        // average color; size 10 gives 15 pixels. With one brush color dist stays 0, so every
        // block takes that blend.
        float gradientThreshold = brush.getSize() * 1.5f;
        for(Polygon subpolygon : polygons) {
            int colorIndex = 0;
            float dist = 0;
            if (colors.length == 1) {
                colorIndex = 0;
            } else {
                PointF center = subpolygon.centroid();
                dist = polygon.minimumDistanceFromEdge((int) center.x, (int) center.y);
                // Deeper blocks get lower indices. With 4 colors and a maximum of 40, dist 10
                // gives 3 - (int) 0.75 = 3 and dist 40 gives 3 - 3 = 0.
                colorIndex = colors.length - 1 - (int) ((colors.length - 1f) * dist / max_polygon_dist);
                // The cast truncates toward zero, so this adds -1, 0 or 1, and -2 only when
                // Math.random returns exactly 0; the clamp below restores the range.
                colorIndex += (int) (Math.random() * 4 - 2);
                if (colorIndex >= colors.length) {
                    colorIndex = colors.length - 1;
                } else if (colorIndex < 0) {
                    colorIndex = 0;
                }
            }

            int color;
            if (dist < gradientThreshold) {
                int colorAvg;
                try {
                    colorAvg = colorOfPolygon(bitmap, subpolygon);
                } catch (BitmapGotRecycledException e) {
                    // The bitmap was recycled while sampling
                    return;
                }
                // Near the edge, fade between the brush color and the block's average color
                if (colors[colorIndex] == Color.WHITE) {
                    // A white brush color is never painted itself; the block keeps its own
                    // average.
                    color = colorAvg;
                } else {
                    // The average's weight falls from 1 at the outline to 0 at the threshold while
                    // the brush weight stays 1, so the average never exceeds half. With threshold
                    // 15 and dist 5 the weight is 2/3, giving 60% brush and 40% average in each
                    // channel.
                    float colorAvgWeight = (gradientThreshold - dist) / gradientThreshold;
                    float brushContributionWeight = 1.0f;
                    int red = (int) ((Color.red(colors[colorIndex]) * brushContributionWeight
                            + Color.red(colorAvg) * colorAvgWeight) / (brushContributionWeight + colorAvgWeight));
                    int green = (int) ((Color.green(colors[colorIndex]) * brushContributionWeight
                            + Color.green(colorAvg) * colorAvgWeight) / (brushContributionWeight + colorAvgWeight));
                    int blue = (int) ((Color.blue(colors[colorIndex]) * brushContributionWeight
                            + Color.blue(colorAvg) * colorAvgWeight) / (brushContributionWeight + colorAvgWeight));
                    color = Color.rgb(red, green, blue);
                }
            } else if (colors[colorIndex] == Color.WHITE) {
                try {
                    color = colorOfPolygon(bitmap, subpolygon);
                } catch (BitmapGotRecycledException e) {
                    // The bitmap was recycled while sampling
                    return;
                }
            } else {
                color = colors[colorIndex];
            }
            // This also catches a cancel inside colorOfPolygon, whose -1 result is then discarded.
            if (mCancellable != null && mCancellable.isCancelled()) {
                return;
            }
            // Paths and colors share indices. Drawing waits for every color, so each average is
            // sampled from the unpainted bitmap.
            paths.add(subpolygon.getPath());
            polygonColors.add(color);
            paint.setColor(color);
        }
        Log.d(TAG, "Iterate over subpolygons (determine colors): " + ((System.nanoTime() - t0) / 1e9) + "s");

        int nPaths = paths.size();
        for(int i = 0; i < nPaths; i++) {
            // Checked before each block; a recycle during drawing leaves the blocks drawn so far
            // in place.
            if (bitmap.isRecycled()) {
                // The bitmap was recycled mid-draw
                return;
            }
            paint.setColor(polygonColors.get(i));
            canvas.drawPath(paths.get(i), paint);
        }
        Log.d(TAG, "Overall blur image done: " + ((System.nanoTime() - t0) / 1e9) + "s");
    }

    /**
     * Averages red, green and blue over the integer points in the bounding box that the polygon
     * contains and that lie on the bitmap. Alpha is ignored and the result is opaque; with no such
     * point it is black. It returns -1 on cancel and throws BitmapGotRecycledException if the
     * bitmap is recycled before a read.
     */
    private int colorOfPolygon(Bitmap bitmap, Polygon polygon) throws BitmapGotRecycledException {
        int r = 0;
        int g = 0;
        int b = 0;
        int cnt = 0;

        Rect outer = polygon.getOuterBounds();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        for (int x = outer.left; x < outer.right; x++) {
            if (mCancellable != null && mCancellable.isCancelled()) {
                return -1;
            }
            for (int y = outer.top; y < outer.bottom; y++) {
                if (polygon.contains(x, y)) {
                    if (x >= 0 && x < bw && y >= 0 && y < bh) {
                        if (bitmap.isRecycled()) {
                            throw new BitmapGotRecycledException();
                        }
                        int p = bitmap.getPixel(x, y);
                        r += Color.red(p);
                        g += Color.green(p);
                        b += Color.blue(p);
                        cnt++;
                    }
                }
            }
        }
        if (cnt > 0) {
            r /= cnt;
            g /= cnt;
            b /= cnt;
        }
        return Color.rgb(r, g, b);
    }

    /**
     * Maps each integer point inside the polygon, clamped to the bitmap, to an int key naming the
     * block of the given shape that holds it. The set keeps one key per block. The keys are then
     * decoded into block polygons in the set's iteration order. Returns null when cancelled during
     * the scan, and an empty list for an unhandled shape.
     */
    private List<Polygon> listPolygonsWithinPolygon(Polygon polygon, int block_size, int width, int height, int shape) {
        Set<Integer> blockKeys = new HashSet<>();
        Rect outer = polygon.getOuterBounds();
        // Right and bottom are clamped to the last valid pixel because both scan loops include
        // their end value.
        if (outer.left < 0) outer.left = 0;
        if (outer.right >= width) outer.right = width - 1;
        if (outer.top < 0) outer.top = 0;
        if (outer.bottom >= height) outer.bottom = height - 1;

        for (int x = outer.left; x <= outer.right; x++) {
            if (mCancellable != null && mCancellable.isCancelled()) {
                return null;
            }
            for (int y = outer.top; y <= outer.bottom; y++) {
                if (polygon.contains(x, y)) {
                    if (shape == Brush.SHAPE_SQUARE) {
                        int blockx = x - (x % block_size);
                        int blocky = y - (y % block_size);
                        // The corner x is below width, so the key decodes uniquely. With width 100
                        // and size 10, point (37, 52) has corner (30, 50) and key 5030.
                        blockKeys.add(blockx + blocky * width);
                    } else if (shape == Brush.SHAPE_TRIANGLE) {
                        int blockx = x - (x % block_size);
                        int blocky = y - (y % block_size);
                        boolean lowerLeft = true;
                        // A point counts as upper-right only when both its offsets in the block
                        // exceed half the size, as offsets (7, 8) do with size 10. The key's low
                        // bit records the half.
                        if (x % block_size > 0.5f * block_size && y % block_size > 0.5f * block_size) {
                            lowerLeft = false;
                        }
                        blockKeys.add(2 * (blockx + blocky * width) + (lowerLeft ? 0 : 1));
                    } else if (shape == Brush.SHAPE_STRIPS) {
                        // The strip's x less half a size; the half size is added back where the
                        // key is decoded. A shifted strip starts a size left of the column that
                        // holds its right half, which can start at the width or past it, so the
                        // key's rows are width + 2 * size apart.
                        int blockx = x - (x % (2 * block_size));
                        int blocky = y - (y % (block_size / 2));
                        boolean oddRow = false;
                        // Every other row of strips, by the row's index, is shifted.
                        if ((blocky / (block_size / 2)) % 2 == 1) {
                            oddRow = true;
                        } else {
                            blockx = x + block_size - ((x + block_size) % (2 * block_size));
                        }
                        // With size 10 and width 100, point (37, 12) lies in row 10, index 2,
                        // which is shifted. So blockx = 47 - 7 = 40, the key is 2 * (40 + 10 *
                        // 120) + 1 = 2481, and it decodes to the strip from x 30 to 50 and y 10 to
                        // 15.
                        blockKeys.add(2 * (blockx + blocky * (width + 2 * block_size)) + (oddRow ? 0 : 1));
                    } else if (shape == Brush.SHAPE_HEXAGON) {
                        float dx = block_size * (float) Math.sqrt(3) / 2;
                        float dy = 0.75f * block_size;
                        // dx is the column spacing and dy the row spacing. With size 20, point
                        // (40, 20) lands in row 1 (odd, unshifted) and column 2, whose hexagon is
                        // centered near (43.3, 22.5).
                        int blocky = (int) (y / dy);
                        // Even rows are shifted left by half a column, so there the hexagon
                        // holding x is the one whose middle is nearest.
                        int blockx = (int) ((x + (blocky % 2 == 0 ? dx / 2 : 0)) / dx);
                        blockKeys.add(blockx + blocky * width);
                    }
                }
                // y is an int, so the compound add truncates. With size 10 the scan moves 5 rows
                // plus the loop's 1, i.e. 6 rows per step; brick and triangle move 2 + 1, so every
                // row of blocks has a scanned line in its lower half.
                if (shape == Brush.SHAPE_STRIPS || shape == Brush.SHAPE_TRIANGLE) {
                    y += block_size * 0.25f;
                } else {
                    y += block_size * 0.5f;
                }
            }
        }

        List<Polygon> subpolygons = new ArrayList<>();
        // Each branch reverses its shape's key encoding, so every distinct key yields exactly one
        // polygon.
        if (shape == Brush.SHAPE_SQUARE) {
            for (Integer i : blockKeys) {
                float[] px = new float[4];
                float[] py = new float[4];
                int x = i % width;
                int y = i / width;
                px[0] = x;
                py[0] = y;
                px[1] = x + block_size;
                py[1] = y;
                px[2] = x + block_size;
                py[2] = y + block_size;
                px[3] = x;
                py[3] = y + block_size;
                subpolygons.add(new Polygon(px, py, 4));
            }
        } else if (shape == Brush.SHAPE_TRIANGLE) {
            for (Integer i : blockKeys) {
                float[] px = new float[3];
                float[] py = new float[3];
                boolean lowerLeft = true;
                // The low bit is the half flag; it is cleared before halving so the rest decodes
                // like a square key.
                if (i % 2 == 1) {
                    lowerLeft = false;
                    i--;
                }
                i = i / 2;
                int x = i % width;
                int y = i / width;
                // With y growing downward, the lower-left half uses the block's left and bottom
                // edges and the other half uses its top and right edges.
                if (lowerLeft) {
                    px[0] = x;
                    py[0] = y;
                    px[1] = x;
                    py[1] = y + block_size;
                    px[2] = x + block_size;
                    py[2] = y + block_size;
                } else {
                    px[0] = x;
                    py[0] = y;
                    px[1] = x + block_size;
                    py[1] = y;
                    px[2] = x + block_size;
                    py[2] = y + block_size;
                }
                subpolygons.add(new Polygon(px, py, 3));
            }
        } else if (shape == Brush.SHAPE_STRIPS) {
            for (Integer i : blockKeys) {
                float[] px = new float[4];
                float[] py = new float[4];
                boolean shifted = false;
                if (i % 2 == 1) {
                    shifted = true;
                    i--;
                }
                i = i / 2;
                // The row stride width + 2 * size matches the encoding, and the half size taken
                // off when encoding is added back to x.
                int x = i % (width + 2 * block_size) + block_size / 2;
                int y = i / (width + 2 * block_size);

                // Every strip is 2 sizes wide and half a size tall; a shifted strip sits one size
                // to the left of an unshifted one with the same x.
                if (shifted) {
                    px[0] = x - 1.5f * block_size;
                    py[0] = y;
                    px[1] = x + 0.5f * block_size;
                    py[1] = y;
                    px[2] = x + 0.5f * block_size;
                    py[2] = y + 0.5f * block_size;
                    px[3] = x - 1.5f * block_size;
                    py[3] = y + 0.5f * block_size;
                } else {
                    px[0] = x - 0.5f * block_size;
                    py[0] = y;
                    px[1] = x + 1.5f * block_size;
                    py[1] = y;
                    px[2] = x + 1.5f * block_size;
                    py[2] = y + 0.5f * block_size;
                    px[3] = x - 0.5f * block_size;
                    py[3] = y + 0.5f * block_size;
                }
                subpolygons.add(new Polygon(px, py, 4));
            }
        } else if (shape == Brush.SHAPE_HEXAGON) {
            for (Integer i : blockKeys) {
                float[] px = new float[6];
                float[] py = new float[6];
                int x_grid = i % width;
                int y_grid = i / width;
                // Example: size 20 puts columns about 17.32 apart and rows 15 apart. Even rows
                // shift left by half a column.
                float x = (0.5f + x_grid) * block_size * (float) Math.sqrt(3) / 2;
                float y = (0.5f + y_grid) * block_size * 0.75f;
                if (y_grid % 2 == 0) {
                    x -= block_size * (float) Math.sqrt(3) / 4;
                }
                // Vertices at 30, 90, ..., 330 degrees with radius half the size form a pointy-top
                // hexagon exactly dx wide, which fits rows spaced 0.75 size apart.
                for (int p = 0; p < 6; p++) {
                    float angle = (float) (Math.PI / 3) * (p + 0.5f);
                    px[p] = block_size * 0.5f * (float) Math.cos(angle) + x;
                    py[p] = block_size * 0.5f * (float) Math.sin(angle) + y;
                }
                subpolygons.add(new Polygon(px, py, 6));
            }
        }
        return subpolygons;
    }
}
