/*
 * Holds a polygon as parallel x and y arrays plus a vertex count, made from traced touch points by
 * makePolygon after pruning points that are too close together. Its queries walk the vertices in
 * order, treating the last as joined to the first for the inside test, area and centroid. Distance
 * queries reuse instance and static scratch points rather than allocating.
 */
package com.dratetia.pixelot.model;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.dratetia.pixelot.BlurApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Describes a polygon and exposes a set of convenience methods.
 */
public class Polygon {

	private float[] polyX;
	private float[] polyY;
	private int polySides;
    private static final String TAG = BlurApplication.TAG + "/Polygon";

    public static Polygon makePolygon(List<PointF> points) {
        int removed = 0;
        int initial = points.size();
        // Copy taken before pruning, since the loop below removes points from the caller's own
        // list.
        List<PointF> traced = new ArrayList<>(points);
        // optimizing step - throw away points that are too close together
        PointF previousPoint = null;
        for (Iterator<PointF> iterator = points.iterator(); iterator.hasNext();) {
            PointF currentPoint = iterator.next();
            if (previousPoint != null) {
                // Closeness is measured against the last kept point: after (10,10), the point
                // (12,11) is dropped and (14,10) is kept.
                if (Math.abs(currentPoint.x - previousPoint.x) < 3.0f &&
                        Math.abs(currentPoint.y - previousPoint.y) < 3.0f) {
                    iterator.remove();
                    removed++;
                    continue;
                }
            }
            previousPoint = currentPoint;
        }
        Log.d(TAG, "Optimizer removed " + removed + " points from list of size " + initial);
        // A tap's one-pixel square lies within 3 px, so when too few points are left the traced
        // points are used as they were.
        if (points.size() < 3) {
            points = traced;
        }

        float[] px = new float[points.size()];
        float[] py = new float[points.size()];
        for (int i = 0; i < points.size(); i++) {
            px[i] = points.get(i).x;
            py[i] = points.get(i).y;
        }
        return new Polygon(px, py, points.size());
    }

	/**
	 * The arrays are kept as given; ps must not exceed their lengths.
	 */
	public Polygon(float[] px, float[] py, int ps) {
		polyX = px;
		polyY = py;
		polySides = ps;
	}

	/**
	 * Determines if the polygon contains the given (x, y) coordinate.
	 *
	 * @param x int coordinate
	 * @param y int coordinate
	 *
	 * @return boolean true if the polygon contains the given coordinate
	 */
	public boolean contains(int x, int y) {
		boolean c = false;
        int j = polySides - 1;
		// Even-odd ray test: each edge from vertex j to i that crosses height y toggles c if the
		// point lies left of the crossing. For the square (0,0),(10,0),(10,10),(0,10) and point
		// (5,5), only the edge at x=10 toggles, giving true. The crossing check makes the two y
		// values differ, so the division is never by zero.
		for (int i = 0; i < polySides; j = i++) {
			if ((polyY[i] > y) != (polyY[j] > y) &&
					(x < ((polyX[j] - polyX[i]) * (y - polyY[i]) / (polyY[j]-polyY[i]) + polyX[i]))) {
                c = !c;
            }
		}
		return c;
	}

    /**
     * Covers the edges from each point to the previous one, first to last, and skips zero-length
     * ones. With no edge of nonzero length it returns the square root of Float.MAX_VALUE.
     */
    public float minimumDistanceFromEdge(int x, int y) {
        float minDistSquared = Float.MAX_VALUE;
        mTempPoint1.set(x, y);
        for (int i = 1; i < polySides; i++) {
            float x1 = polyX[i];
            float y1 = polyY[i];
            float x2 = polyX[i - 1];
            float y2 = polyY[i - 1];

            if (x1 != x2 || y1 != y2) {
                mTempPoint2.x = x1;
                mTempPoint2.y = y1;
                mTempPoint3.x = x2;
                mTempPoint3.y = y2;

                float d = distToSegmentSquared(mTempPoint1, mTempPoint2, mTempPoint3);
                if (d < minDistSquared) {
                    minDistSquared = d;
                }
            }
        }
        return (float)Math.sqrt(minDistSquared);
    }

    private final PointF mTempPoint1 = new PointF();
    private final PointF mTempPoint2 = new PointF();
    private final PointF mTempPoint3 = new PointF();

    private static float dist2(PointF v, PointF w) {
        return (float) (Math.pow(v.x - w.x, 2) + Math.pow(v.y - w.y, 2));
    }

    private static final PointF sTempPoint = new PointF();

    private static float distToSegmentSquared(PointF p, PointF v, PointF w) {
        float l2 = dist2(v, w);
        if (l2 == 0) {
            return dist2(p, v);
        }
        // t over l2 is the projection's position along v to w. For v (0,0), w (10,0) and p (4,3):
        // l2 is 100, t is 40, the projection is (4,0) and the result is 9. For p (-2,1), t is -20
        // and the result is 5, the squared distance to v.
        float t = ((p.x - v.x) * (w.x - v.x) + (p.y - v.y) * (w.y - v.y));
        if (t < 0) {
            return dist2(p, v);
        }
        if (t/l2 > 1) {
            return dist2(p, w);
        }
        // projection of p onto the segment
        sTempPoint.set(v.x + (t/l2) * (w.x - v.x), v.y + (t/l2) * (w.y - v.y));
        return dist2(p, sTempPoint);
    }

    /**
     * Coordinates are cut to int: points (3.7,2) and (10.2,8.9) give (3,2,10,8).
     */
    public Rect getOuterBounds() {
        Rect rect = new Rect();
        rect.left = Integer.MAX_VALUE;
        rect.right = 0;
        rect.top = Integer.MAX_VALUE;
        rect.bottom = 0;
        for (int i = 0; i < polySides; i++) {
            if (polyX[i] < rect.left) {
                rect.left = (int) polyX[i];
            }
            if (polyX[i] > rect.right) {
                rect.right = (int) polyX[i];
            }
            if (polyY[i] < rect.top) {
                rect.top = (int) polyY[i];
            }
            if (polyY[i] > rect.bottom) {
                rect.bottom = (int) polyY[i];
            }
        }
        return rect;
    }

	/**
	 * Shoelace sum with wraparound: the square (0,0),(10,0),(10,10),(0,10) gives 200, so 100. The
	 * sign follows vertex order.
	 */
	public float signedArea() {
		float sum = 0.0f;

		for (int i = 0; i < polySides; i++) {
			if (i < (polySides - 1)) {
				sum = sum + (polyX[i] * polyY[i + 1]) - (polyX[i + 1] * polyY[i]);
			} else {
				sum = sum + (polyX[i] * polyY[0]) - (polyX[0] * polyY[i]);
			}
		}
		return 0.5f * sum;
	}

	public PointF centroid() {
		float Cx, Cy;
		Cx = 0.0f;
		Cy = 0.0f;

		float A = signedArea();

		// With zero area the centroid formula would divide by zero, so the vertex average is used
		// instead. For the square above, the main formula gives 3000 / 600 = 5 for x.
		if (polySides == 0) {
			return new PointF(0, 0);
		} else if (A == 0) {
			for (int i = 0; i < polySides; i++) {
				Cx += polyX[i];
				Cy += polyY[i];
			}
			return new PointF(Cx / polySides, Cy / polySides);
		}

		for (int i = 0; i < polySides; i++) {
			if (i < (polySides - 1)) {
				Cx += (polyX[i] + polyX[i + 1]) * ((polyX[i] * polyY[i + 1]) - (polyX[i + 1] * polyY[i]));
				Cy += (polyY[i] + polyY[i + 1]) * ((polyX[i] * polyY[i + 1]) - (polyX[i + 1] * polyY[i]));
			} else {
				Cx += (polyX[i] + polyX[0]) * ((polyX[i] * polyY[0]) - (polyX[0] * polyY[i]));
				Cy += (polyY[i] + polyY[0]) * ((polyX[i] * polyY[0]) - (polyX[0] * polyY[i]));
			}
		}
		Cx = Cx / (6.0f * A);
		Cy = Cy / (6.0f * A);
		return new PointF(Cx, Cy);
	}

	public Path getPath() {
		Path p = new Path();
		// Needs at least one vertex; the path is left open.
		p.moveTo(polyX[0], polyY[0]);
		for (int i = 1; i < polySides; i++) {
			p.lineTo(polyX[i], polyY[i]);
		}
		return p;
	}
}
