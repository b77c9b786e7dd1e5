/*
 * Checks model rules: how makePolygon turns traced points into a Polygon, how a polygon answers
 * containment, signed area, centroid, outer bounds and edge distance, how TextLayer measures its
 * text, and how Brush keeps sizes per shape.
 */
package com.dratetia.pixelot.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    private static List<PointF> points(float... xy) {
        List<PointF> list = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            list.add(new PointF(xy[i], xy[i + 1]));
        }
        return list;
    }

    private static Polygon polygon(float... xy) {
        return Polygon.makePolygon(points(xy));
    }

    @Test
    public void polygonContainmentDistanceBoundsAreaAndCentroid() {
        // Left and top edges count as inside and the right edge as outside, so (0,0) and (9,9) are
        // in and (10,5) is out.
        Polygon square = polygon(0, 0, 10, 0, 10, 10, 0, 10);
        assertTrue(square.contains(0, 0));
        assertTrue(square.contains(9, 9));
        assertFalse(square.contains(10, 5));
        assertFalse(square.contains(-1, 5));
        Polygon ell = polygon(0, 0, 20, 0, 20, 10, 10, 10, 10, 20, 0, 20);
        assertTrue(ell.contains(5, 15));
        assertFalse(ell.contains(15, 15));

        // Listing the same square's vertices in reverse order flips the sign of the area.
        assertEquals(100, square.signedArea(), 0);
        assertEquals(-100, polygon(0, 0, 0, 10, 10, 10, 10, 0).signedArea(), 0);
        assertEquals(new PointF(5, 5), square.centroid());
        PointF c = ell.centroid();
        // The ell is the 20x20 square minus its 10x10 corner, so (400·10 − 100·15) / 300 = 8.333
        // on each axis.
        assertEquals(8.333, c.x, 0.001);
        assertEquals(8.333, c.y, 0.001);
        assertEquals(new PointF(4, 0), polygon(0, 0, 4, 0, 8, 0).centroid());

        // Each bound rounds down, so 1.7, 2.2, 8.9 and 9.6 give 1, 2, 8 and 9.
        assertEquals(new Rect(1, 2, 8, 9), polygon(1.7f, 2.2f, 8.9f, 3, 4, 9.6f).getOuterBounds());

        Polygon diamond = polygon(60, 0, 120, 60, 60, 120, 0, 60, 60, 0);
        // The centre lies 60/√2 = 42.43 from each side, and (60,−10) is 10 from the vertex (60,0),
        // so distance is taken to the edge segments and not to their lines.
        assertEquals(42.43, diamond.minimumDistanceFromEdge(60, 60), 0.01);
        assertEquals(10, diamond.minimumDistanceFromEdge(60, -10), 0.01);
        assertEquals(3, polygon(0, 0, 10, 0, 10, 10, 0, 10, 0, 0).minimumDistanceFromEdge(6, 3), 0.01);
        assertEquals(3, new com.dratetia.pixelot.Polygon(new float[]{0, 10, 10, 0, 0}, new float[]{0, 0, 10, 10, 0}, 5)
                .minimumDistanceFromEdge(6, 3), 0.01);
    }

    @Test
    public void makePolygonDropsPointsCloserThan3PxToTheLastKeptOneButKeepsATap() {
        // Points under 3 px from the last kept one are removed from the passed list itself: (2,1)
        // is 2.24 from (0,0), (4,2) is 2 from (4,0), and (3,21) is 1.41 from (4,20).
        List<PointF> traced = points(0, 0, 2, 1, 4, 0, 4, 2, 4, 20, 3, 21, 0, 20);
        Polygon polygon = Polygon.makePolygon(traced);
        assertEquals(points(0, 0, 4, 0, 4, 20, 0, 20), traced);
        assertTrue(polygon.contains(1, 10));

        // Every later point lies within 3 px of (5,7), so only that point survives and the polygon
        // covers that one pixel.
        Polygon tap = polygon(5, 7, 5, 7, 5, 7, 6, 7, 6, 8, 5, 8, 5, 7);
        assertTrue(tap.contains(5, 7));
        assertFalse(tap.contains(6, 7));
        assertFalse(tap.contains(5, 8));
    }

    @Test
    public void textLayerIsMeasuredAtTheSizeSetLast() {
        TextLayer layer = new TextLayer();
        layer.setText("AB");
        layer.setTextSize(100);
        Rect r = new Rect();
        layer.getDrawRect(r);
        assertTrue(r.toString(), r.height() > 50);
    }

    @Test
    public void brushKeepsSeparateSizesForGaussianAndOtherShapes() {
        // Gaussian and the other shapes keep separate sizes, 5 and 20 by default, and each size
        // comes back when its shape is chosen again.
        Brush brush = new Brush();
        assertEquals(20, brush.getSize());
        brush.setSize(40);
        brush.setShape(Brush.SHAPE_GAUSSIAN);
        assertEquals(5, brush.getSize());
        brush.setSize(25);
        brush.setShape(Brush.SHAPE_HEXAGON);
        assertEquals(40, brush.getSize());
        brush.setShape(Brush.SHAPE_GAUSSIAN);
        assertEquals(25, brush.getSize());
    }
}
