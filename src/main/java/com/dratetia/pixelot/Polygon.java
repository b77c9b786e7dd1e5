/*
 * Holds a polygon as parallel x and y arrays plus a vertex count and answers geometric queries on
 * it: point containment, distance to the outline, integer bounding box, signed area, centroid and
 * a drawable Path. The arrays are kept as passed in, and only the first polySides entries are
 * read, so the count must not exceed either length. makePolygon builds one from a PointF list;
 * centroid relies on signedArea, and the distance query uses the private squared-distance helpers.
 */
package com.dratetia.pixelot;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.List;

public class Polygon {

    private int polySides;
    private float polyY[], polyX[];

    public Polygon(float px[], float py[], int ps) {
        polyX = px;
        polyY = py;
        polySides = ps;
    }

    /**
     * Even-odd ray test: edge j to i, with j starting at the last vertex so the closing edge is
     * included, toggles the result when it straddles row y and crosses it right of x. Horizontal
     * edges fail the straddle test, so their zero divisor is never reached. Example: square
     * (0,0),(10,0),(10,10),(0,10) and point (5,5) cross only at x=10 and x=0; only 5<10 toggles,
     * giving true.
     */
    public boolean contains(int x, int y) {
        int   i, j=polySides-1 ;
        boolean  oddNodes = false;

        for (i= 0; i<polySides; i++) {
            if (  (polyY[i]> y) !=  (polyY[j]> y)  &&
                    (x< (polyX[j]-polyX[i])*(y -polyY[i]) / (polyY[j]-polyY[i]) + polyX[i])  )
                oddNodes = !oddNodes;
            j=i;
        }
        return oddNodes;
    }

    /**
     * Measures the segments between consecutive vertices, 0-1 up to (n-2)-(n-1); the loop does not
     * pair the last vertex with vertex 0. With fewer than two vertices no segment is seen and the
     * result is sqrt of Float.MAX_VALUE.
     */
    public float minimumDistanceFromEdge(int x, int y) {

        float minDistSquared = Float.MAX_VALUE;

        PointF point = new PointF(x, y);
        PointF seg1 = new PointF();
        PointF seg2 = new PointF();

        for (int i=1; i < polySides; i++ ) {
            float x1 = polyX[i];
            float y1 = polyY[i];
            float x2 = polyX[i - 1];
            float y2 = polyY[i - 1];
            // Zero-length segments are skipped.
            if (x1 == x2 && y1 == y2) {
                continue;
            }
            seg1.x = x1;
            seg1.y = y1;
            seg2.x = x2;
            seg2.y = y2;
            float d = distToSegmentSquared(point, seg1, seg2);
            if (d < minDistSquared) {
                minDistSquared = d;
            }
        }
        return (float) Math.sqrt(minDistSquared);
    }

    private static float dist2(PointF v, PointF w) {
        return (float) (Math.pow(v.x - w.x, 2) + Math.pow(v.y - w.y, 2));
    }

    /**
     * Projects p onto the line through v and w as v + t(w - v), clamping t to [0,1] by returning
     * the distance to the nearer endpoint. Example: v(0,0), w(10,0), p(5,3) gives l2=100, t=0.5,
     * foot (5,0) and result 9.
     */
    private static float distToSegmentSquared(PointF p, PointF v, PointF w) {
        float l2 = dist2(v, w);
        if (l2 == 0) {
            return dist2(p, v);
        }
        float t = ((p.x - v.x) * (w.x - v.x) + (p.y - v.y) * (w.y - v.y)) / l2;
        if (t < 0) {
            return dist2(p, v);
        }
        if (t > 1) {
            return dist2(p, w);
        }
        return dist2(p, new PointF(v.x + t * (w.x - v.x),
                v.y + t * (w.y - v.y)));
    }

    /**
     * Left and top start at Integer.MAX_VALUE but right and bottom at 0, so right and bottom never
     * drop below 0, and an empty polygon returns those start values. Casting truncates toward
     * zero: x values -3.5 and 2.7 give left -3 and right 2.
     */
    public Rect getOuterBounds() {
        Rect rect = new Rect();
        rect.left = Integer.MAX_VALUE;
        rect.right = 0;
        rect.top = Integer.MAX_VALUE;
        rect.bottom = 0;

        for (int i=0; i < polySides; i++) {
            if (polyX[i] < rect.left) {
                rect.left = (int)polyX[i];
            }
            if (polyX[i] > rect.right) {
                rect.right = (int)polyX[i];
            }
            if (polyY[i] < rect.top) {
                rect.top = (int)polyY[i];
            }
            if (polyY[i] > rect.bottom) {
                rect.bottom = (int)polyY[i];
            }
        }
        return rect;
    }

    /**
     * Calculate area of polygon
     * @return signed area
     */
    public float signedArea() {
        // Shoelace sum; its sign depends on vertex order. Example: square
        // (0,0),(10,0),(10,10),(0,10) gives terms 0, 100, 100, 0, so 200 halved to 100.
        float	sum = 0;

        for (int i=0; i < polySides; i++) {
            if (i < (polySides - 1)) {
                sum += ((polyX[i] * polyY[i + 1]) - (polyX[i + 1] * polyY[i]));
            } else {
                // The last vertex pairs with vertex 0 to close the outline.
                sum += ((polyX[i] * polyY[0]) - (polyX[0] * polyY[i]));

            }
        }
        return sum * 0.5f;
    }

    /**
     * Find the centroid of the polygon
     * @return PointF of centroid
     */
    public PointF centroid() {
        float	 Cx, Cy, A;
        A = signedArea();
        Cx = 0; Cy = 0;

        // Checked after signedArea, which simply returns 0 for no vertices.
        if (polySides == 0) {
            return new PointF(0, 0);
        }

        // Zero area, as for collinear points, would divide by zero below, so the plain vertex
        // average is returned instead.
        if (A == 0) {
            for (int i=0; i < polySides; i++) {
                Cx += polyX[i];
                Cy += polyY[i];
            }
            return new PointF(Cx / polySides, Cy / polySides);
        } else {
            // Area-weighted centroid: each edge adds its endpoint sum times its shoelace cross
            // term, and the totals are divided by 6A. The square above gives (5,5).
            for (int i=0; i < polySides; i++) {
                if (i < (polySides - 1)) {
                    Cx += ((polyX[i] + polyX[i + 1])
                            * ((polyX[i] * polyY[i + 1])
                            - (polyX[i + 1] * polyY[i])));
                    Cy += ((polyY[i] + polyY[i + 1])
                            * ((polyX[i] * polyY[i + 1])
                            - (polyX[i + 1] * polyY[i])));
                } else {
                    Cx += ((polyX[i] + polyX[0])
                            * ((polyX[i] * polyY[0])
                            - (polyX[0] * polyY[i])));
                    Cy += ((polyY[i] + polyY[0])
                            * ((polyX[i] * polyY[0])
                            - (polyX[0] * polyY[i])));
                }
            }
            Cx /= (6 * A);
            Cy /= (6 * A);
        }
        return new PointF(Cx, Cy);
    }

    public Path getPath() {
        Path path = new Path();
        // Index 0 is read even when polySides is 0, so at least one vertex is needed; the path is
        // left open, with no close().
        path.moveTo(polyX[0], polyY[0]);
        for (int i=1; i< polySides; i++) {
            path.lineTo(polyX[i], polyY[i]);
        }

        return path;
    }

    public static Polygon makePolygon(List<PointF> points) {
        // Fresh arrays sized to the list receive its coordinates, so later changes to the list do
        // not reach the polygon.
        float[] px = new float[points.size()];
        float[] py = new float[points.size()];

        for (int i = 0; i < points.size(); i++) {
            px[i] = points.get(i).x;
            py[i] = points.get(i).y;
        }
        return new Polygon(px, py, points.size());
    }

}
