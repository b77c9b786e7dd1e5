package com.dratetia.pixelot.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dratetia.pixelot.model.Brush;
import com.dratetia.pixelot.model.Polygon;
import com.dratetia.pixelot.model.TaskData;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurImageJobRulesTest {
    private static final int NONE = Color.WHITE;

    /** Each pixel's red is its x and its green its y, so a block's average colour names its middle. */
    private static Bitmap positions() {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                b.setPixel(x, y, Color.rgb(x, y, 0));
            }
        }
        return b;
    }

    private static Polygon polygon(float... xy) {
        float[] px = new float[xy.length / 2];
        float[] py = new float[xy.length / 2];
        for (int i = 0; i < px.length; i++) {
            px[i] = xy[2 * i];
            py[i] = xy[2 * i + 1];
        }
        return new Polygon(px, py, px.length);
    }

    private static void run(BlurImageJob job, Bitmap bitmap, Polygon polygon, Brush brush) {
        TaskData data = new TaskData();
        data.bitmap = bitmap;
        data.polygon = polygon;
        data.mBrush = brush;
        job.runBlurTask(data);
    }

    /** The whole 100x100 picture pixelated with colour "none": every block takes its own average. */
    private static Bitmap pixelate(int shape, int size) {
        Bitmap b = positions();
        run(new BlurImageJob(null), b, polygon(0, 0, 100, 0, 100, 100, 0, 100), new Brush(shape, size, new int[]{NONE}));
        return b;
    }

    private static void assertBlock(Bitmap b, int x, int y, int middleX, int middleY) {
        int p = b.getPixel(x, y);
        assertEquals(x + "," + y, middleX, Color.red(p), 1);
        assertEquals(x + "," + y, middleY, Color.green(p), 1);
    }

    @Test
    public void eachShapeFillsAPixelWithTheAverageOfTheBlockItFallsIn() {
        Bitmap squares = pixelate(Brush.SHAPE_SQUARE, 10);
        assertBlock(squares, 37, 12, 34, 14);
        assertBlock(squares, 30, 19, 34, 14);
        assertBlock(squares, 40, 12, 44, 14);
        // the squares cut on their diagonal, up to the right edge
        Bitmap triangles = pixelate(Brush.SHAPE_TRIANGLE, 10);
        assertBlock(triangles, 26, 18, 22, 16);
        assertBlock(triangles, 33, 12, 36, 13);
        assertBlock(triangles, 33, 22, 36, 23);
        assertBlock(triangles, 99, 51, 96, 53);
        // 20x5 strips, every other row shifted by half a strip, from the left edge on
        Bitmap strips = pixelate(Brush.SHAPE_STRIPS, 10);
        assertBlock(strips, 50, 2, 59, 2);
        assertBlock(strips, 50, 7, 49, 7);
        assertBlock(strips, 2, 2, 4, 2);
        // at size 20 too: 40x10 strips, each row shifted by 20 against the one above
        strips = pixelate(Brush.SHAPE_STRIPS, 20);
        assertBlock(strips, 45, 5, 40, 5);
        assertBlock(strips, 45, 15, 60, 15);
        // hexagons 20 high, 17.3 apart, rows 15 apart, even rows shifted by half
        Bitmap hexagons = pixelate(Brush.SHAPE_HEXAGON, 20);
        assertBlock(hexagons, 50, 50, 42, 52);
        assertBlock(hexagons, 20, 30, 16, 37);
        assertBlock(hexagons, 0, 37, 3, 37);
    }

    @Test
    public void stripsOfATraceAtTheRightEdgeStayThere() {
        // size 30: the strips start at x 60 and, in the shifted rows, at x 90, whose right half
        // lies past the width
        Bitmap b = positions();
        run(new BlurImageJob(null), b, polygon(92, 10, 99, 10, 99, 90, 92, 90), new Brush(Brush.SHAPE_STRIPS, 30, new int[]{NONE}));
        Bitmap before = positions();
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 100; y++) {
                assertEquals(x + "," + y, before.getPixel(x, y), b.getPixel(x, y));
            }
        }
        assertFalse(b.sameAs(before));
    }

    @Test
    public void brushColourIndexFollowsDistanceToEdgeAndEdgeBlocksBlend() {
        int[] colors = new int[9];
        for (int i = 0; i < 9; i++) {
            colors[i] = Color.rgb(200, 20 * i, 0);
        }
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        // a diamond, furthest blocks 35.4 px from its edges
        run(new BlurImageJob(null), b, polygon(60, 0, 120, 60, 60, 120, 0, 60, 60, 0), new Brush(Brush.SHAPE_SQUARE, 10, colors));
        List<Integer> brush = Arrays.asList(colors[0], colors[1], colors[2], colors[3], colors[4], colors[5]);
        assertTrue(brush.subList(0, 2).contains(b.getPixel(62, 62)));
        // 21.2 px from the edge: index 8 - (int) (8 * 21.2 / 35.4) = 4, give or take one
        assertTrue(brush.subList(3, 6).contains(b.getPixel(62, 32)));
        // 7.1 px from the edge, under 1.5 blocks: the brush colour weighs 1 and the block's black
        // average (15 - 7.1) / 15
        assertEquals(130, Color.red(b.getPixel(62, 12)));
        assertEquals(Color.BLACK, b.getPixel(2, 2));
    }

    @Test
    public void cancellingBeforeDrawingLeavesTheBitmapUntouched() {
        Polygon all = polygon(0, 0, 100, 0, 100, 100, 0, 100);
        for (int after : new int[]{0, 30, 300}) {
            Bitmap b = positions();
            int[] polls = {0};
            run(new BlurImageJob(() -> ++polls[0] > after), b, all, new Brush(Brush.SHAPE_SQUARE, 10, new int[]{NONE}));
            assertTrue(b.sameAs(positions()));
        }
        Bitmap b = positions();
        run(new BlurImageJob(() -> false), b, all, new Brush(Brush.SHAPE_SQUARE, 10, new int[]{NONE}));
        assertFalse(b.sameAs(positions()));
    }
}
