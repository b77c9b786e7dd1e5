/*
 * Coordinates the blur editing screen by turning touch input into polygon selections and text
 * layers, and relays results between the attached BlurView, the shared BitmapHolder and the Otto
 * bus. Polygon tracing runs beginPolygon, then addPolygonPoint for each touch while
 * drawPolygonOnCanvas draws the trace, and endPolygon closes the shape and posts a request chosen
 * by mTool. Text mode runs the touch down, move and up handlers to pick, drag or edit a layer, and
 * onTextSubmitted then creates, updates or deletes that layer. Refreshes of the full image go
 * through a Handler that setView creates, so setView must run before most other calls.
 */
package com.dratetia.pixelot.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dratetia.pixelot.BitmapHolder;
import com.dratetia.pixelot.BlurApplication;
import com.dratetia.pixelot.R;
import com.dratetia.pixelot.events.BrushUpdatedEvent;
import com.dratetia.pixelot.events.LayerChangedByUserEvent;
import com.dratetia.pixelot.events.LoadCompleteEvent;
import com.dratetia.pixelot.events.ToolSelectedEvent;
import com.dratetia.pixelot.events.UserRequestedBlurEvent;
import com.dratetia.pixelot.events.UserRequestedSampleEvent;
import com.dratetia.pixelot.events.UserRequestedUndoEvent;
import com.dratetia.pixelot.events.WorkStatusChangeEvent;
import com.dratetia.pixelot.managers.BrushManager;
import com.dratetia.pixelot.managers.VersionManager;
import com.dratetia.pixelot.model.Brush;
import com.dratetia.pixelot.model.Layer;
import com.dratetia.pixelot.model.TextLayer;
import com.dratetia.pixelot.views.BlurImageView;
import com.dratetia.pixelot.views.BlurView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import flow.Flow;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BlurController {
    private static final String TAG = BlurApplication.TAG + "/BlurController";

    /**
     * Tool modes stored in mTool; endPolygon posts a request only for MODE_NORMAL, MODE_SAMPLE and
     * MODE_UNDO, so in any other mode a finished polygon is just dropped.
     */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_SAMPLE = 2;
    public static final int MODE_UNDO   = 3;
    public static final int MODE_ZOOM   = 4;
    public static final int MODE_TEXT   = 5;

    // message types
    private static final int MSG_UPDATE_FULL_IMAGE_BITMAP = 1;

    private int mTool = MODE_NORMAL;

    private final Flow mFlow;
    private final BrushManager mBrushManager;
    private final VersionManager mVersionManager;
    private final Tracker mTracker;
    private final BitmapHolder mBitmapHolder;
    private final Bus mBus;
    /**
     * Created by setView on the calling thread's Looper; until then requestFullImageBitmapUpdate
     * only logs an error.
     */
    private UpdateFullImageBitmapHandler mUpdateFullImageBitmapHandler;
    private BlurView mView;

    private final List<PointF> mDrawPoints           = new ArrayList<>();
    private final PointF       mTempPointF1          = new PointF();
    private final PointF       mTempPointF2          = new PointF();

    /**
     * Both are captured at touch down: the finger position and the touched layer's center. The
     * move and up handlers offset that saved center by the total finger travel since touch down,
     * not by the last step.
     */
    private final PointF mLastLayerTouchDownPosition  = new PointF();
    private final PointF mLastLayerTouchedCenteredAt  = new PointF();
    private Layer mLastLayerTouched;
    /**
     * Becomes true once the finger strays more than 10 pixels on either axis; at touch up it
     * decides between moving the layer and opening text input.
     */
    private boolean mDraggingLayer                    = false;

    @Inject
    public BlurController(Flow flow, BrushManager brushManager,
                          VersionManager versionManager, Tracker tracker,
                          BitmapHolder bitmapHolder, Bus bus) {
        mFlow = flow;
        mBrushManager = brushManager;
        mVersionManager = versionManager;
        mTracker = tracker;
        mBitmapHolder = bitmapHolder;
        mBus = bus;
    }

    //event handlers

    @Subscribe
    public void onLoadCompleteEvent(LoadCompleteEvent event) {
        // A positive string resource id takes precedence over the raw string, and a failed load
        // leaves the screen through Flow. mView is used here without a check, so a view must
        // already be set.
        if (event.getStringId() > 0) {
            mView.showNotice(event.getStringId());
        } else if (event.getString() != null) {
            mView.showNotice(event.getString());
        }

        if (!event.isSuccess()) {
            mFlow.goUp();
        }
    }

    // public methods

    public void onShapeSelected(int which_shape) {
        mBrushManager.setShape(which_shape);
        if (mView != null) {
            mView.updateShapeMenu(mBrushManager.getBrush());
        }
    }

    public void onSizeIndexSelected(int which_size_index) {
        // An index past the end selects the last entry: with four sizes, index 6 uses sizes[3].
        int sizes[] = Brush.getSizesForShape(mBrushManager.getShape());
        if (which_size_index >= sizes.length) {
            mBrushManager.setBlockSize(sizes[sizes.length - 1]);
        } else {
            mBrushManager.setBlockSize(sizes[which_size_index]);
        }
    }

    public void beginPolygon() {
        mDrawPoints.clear();
    }

    public void endPolygon(boolean used) {
        List<PointF> pts;

        // Returns early while the list is empty or no bitmap is loaded; in the second case any
        // points stay in the list.
        if (mDrawPoints.size() == 0) {
            return;
        }

        if (mBitmapHolder.getBitmap() == null) {
            return;
        }

        // An unused polygon is discarded without posting anything.
        if (!used) {
            mDrawPoints.clear();
            return;
        }

        // create fake points when user single clicks or double clicks
        if (mDrawPoints.size() < 3) {
            PointF p = mDrawPoints.get(mDrawPoints.size() - 1);
            int xoff = p.x < mBitmapHolder.getBitmap().getWidth() - 1 ? 1 : -1;
            int yoff = p.y < mBitmapHolder.getBitmap().getHeight() - 1 ? 1 : -1;
            // On the last column or row the square goes the other way. Limits the offset to
            // -(size-1)..size-1, so a one-pixel-wide bitmap gets an offset of 0.
            xoff = Math.min(Math.max(1 - mBitmapHolder.getBitmap().getWidth(), xoff), mBitmapHolder.getBitmap().getWidth() - 1);
            yoff = Math.min(Math.max(1 - mBitmapHolder.getBitmap().getHeight(), yoff), mBitmapHolder.getBitmap().getHeight() - 1);
            // With one tap at (5,7) on a 100x100 bitmap, both offsets are 1 and the list becomes
            // (5,7), (5,7), (6,7), (6,8), (5,8), then closes back to (5,7), giving a one-pixel
            // square.
            addPolygonPoint(p);
            addPolygonPoint(new PointF(p.x + xoff, p.y));
            addPolygonPoint(new PointF(p.x + xoff, p.y + yoff));
            addPolygonPoint(new PointF(p.x, p.y + yoff));
        }

        // close polygon
        addPolygonPoint(mDrawPoints.get(0));

        // post a copy of the points, the working list is cleared below
        pts = new ArrayList<>();
        pts.addAll(mDrawPoints);

        // The request type follows the tool that is current when the polygon ends, not the tool
        // that was set when it began.
        if (mTool == MODE_SAMPLE) {
            mBus.post(new UserRequestedSampleEvent(pts));
        } else if (mTool == MODE_UNDO) {
            mBus.post(new UserRequestedUndoEvent(pts));
        } else if (mTool == MODE_NORMAL) {
            mBus.post(new UserRequestedBlurEvent(pts));
        }
        mDrawPoints.clear();
    }

    /**
     * Clamps the point in place into 0..width-1 by 0..height-1, so the caller's object also
     * changes, then stores a copy; on a 100x100 bitmap, (-3,120) becomes (0,99). With no bitmap
     * loaded, the point is ignored.
     */
    public void addPolygonPoint(PointF p) {
        if (mBitmapHolder.getBitmap() == null) {
            return;
        }

        int bitmapWidth = mBitmapHolder.getBitmap().getWidth();
        int bitmapHeight = mBitmapHolder.getBitmap().getHeight();

        if (p.x < 0) {
            p.x = 0;
        }
        if (p.x >= bitmapWidth) {
            p.x = bitmapWidth - 1;
        }
        if (p.y < 0) {
            p.y = 0;
        }
        if (p.y >= bitmapHeight) {
            p.y = bitmapHeight - 1;
        }
        mDrawPoints.add(new PointF(p.x, p.y));
    }

    public void drawPolygonOnCanvas(@NonNull Canvas canvas,
                                    @NonNull Paint paint,
                                    @NonNull BlurImageView image) {
        if (mBitmapHolder.getBitmap() == null) {
            return;
        }

        int bitmapWidth = mBitmapHolder.getBitmap().getWidth();
        int bitmapHeight = mBitmapHolder.getBitmap().getHeight();
        try {
            int count = mDrawPoints.size();
            // Each pass draws the segment from point i-1 to point i, so fewer than two points draw
            // nothing.
            for (int i = 1; i < count; i++) {
                // skip segments starting outside the bitmap
                if (mDrawPoints.get(i - 1).x < 0) {
                    continue;
                }
                if (mDrawPoints.get(i - 1).x >= bitmapWidth) {
                    continue;
                }
                if (mDrawPoints.get(i - 1).y < 0) {
                    continue;
                }
                if (mDrawPoints.get(i - 1).y >= bitmapHeight) {
                    continue;
                }

                PointF p1 = mDrawPoints.get(i - 1), p2 = mDrawPoints.get(i);
                image.convertToImageViewCoordinates(p1, mTempPointF1);
                image.convertToImageViewCoordinates(p2, mTempPointF2);
                canvas.drawLine(mTempPointF1.x, mTempPointF1.y,
                                mTempPointF2.x, mTempPointF2.y, paint);
            }
        } catch (ArrayIndexOutOfBoundsException |
                NullPointerException e ) {
            // If either exception is raised while drawing, the trace in progress is dropped
            // through endPolygon(false).
            endPolygon(false);
        }

    }

    // getters, setters and helpers

    public void setTool(int t) {
        mTool = t;
        if (mView != null) {
            mView.setTool(t);
        }
    }

    public int getTool() {
        return mTool;
    }

    @Subscribe
    public void onWorkStatusChangeEvent(WorkStatusChangeEvent event) {
        // Every status change schedules a full image refresh, but the image is redrawn only once
        // the work stops. mView must already be set.
        requestFullImageBitmapUpdate();
        mView.setJobRunning(event.isRunning());
        if (!event.isRunning()) {
            mView.invalidateImage();
        }
    }

    /**
     * If an update message is already queued, no second one is sent, so a burst of requests before
     * the handler runs yields a single refresh.
     */
    public void requestFullImageBitmapUpdate() {
        if (mUpdateFullImageBitmapHandler == null) {
            Log.e(TAG, "requestFullImageBitmapUpdate called before handler available");
        } else if (!mUpdateFullImageBitmapHandler.hasMessages(MSG_UPDATE_FULL_IMAGE_BITMAP)) {
            mUpdateFullImageBitmapHandler.sendEmptyMessage(MSG_UPDATE_FULL_IMAGE_BITMAP);
        }
    }

    @Subscribe
    public void onBrushUpdatedEvent(BrushUpdatedEvent event) {
        if (mView != null) {
            mView.updateShapeMenu(mBrushManager.getBrush());
        }
    }

    @Subscribe
    public void onToolSelectedEvent(ToolSelectedEvent event) {
        setTool(event.getTool());
    }

    public void setView(BlurView view) {
        mView = view;
        if (mView != null) {
            mView.updateShapeMenu(mBrushManager.getBrush());
            // new Handler() binds to the Looper of the calling thread, so setView must run on a
            // thread that has one, normally the main thread. Each non-null view gets a fresh
            // handler, while passing null keeps the old handler and its old view.
            mUpdateFullImageBitmapHandler = new UpdateFullImageBitmapHandler(view,
                    mBitmapHolder);
        }
    }

    public void handleTextModeTouchDown(PointF p) {
        // Cleared first, so a touch that hits nothing leaves null, which later means a new text
        // layer.
        mLastLayerTouched = null;

        Rect r = new Rect();
        // The last non-null layer, in index order, whose draw rect contains the touch wins: it is
        // drawn on top. Coordinates are truncated to int.
        for (int i = mBitmapHolder.getLayerCount() - 1; i >= 0; i--) {
            Layer l = mBitmapHolder.getLayer(i);
            if (l == null) {
                continue;
            }
            l.getDrawRect(r);
            if (r.contains((int) p.x, (int) p.y)) {
                mLastLayerTouched = l;
                l.getCenterPointF(mLastLayerTouchedCenteredAt);
                mDraggingLayer = false;
                break;
            }
        }

        Log.d(TAG, "Found " + mLastLayerTouched);

        // Saved even when nothing is hit, because onTextSubmitted centers a new text layer on this
        // point.
        mLastLayerTouchDownPosition.set(p);
    }

    public void handleTextModeTouchMove(PointF p) {
        if (mLastLayerTouched != null) {
            float xdiff = p.x - mLastLayerTouchDownPosition.x;
            float ydiff = p.y - mLastLayerTouchDownPosition.y;

            // Example: touch down at (100,100) on a layer centered at (50,60), then the finger
            // moves to (104,115). ydiff is 15 and exceeds 10, so dragging starts and the layer
            // moves to (54,75). Smaller moves still shift the layer but leave the flag false.
            if (Math.abs(xdiff) > 10 ||
                Math.abs(ydiff) > 10) {
                mDraggingLayer = true;
            }

            mTempPointF1.set(
                    mLastLayerTouchedCenteredAt.x + xdiff,
                    mLastLayerTouchedCenteredAt.y + ydiff);

            mLastLayerTouched.setCenterPointF(mTempPointF1);

            mView.invalidateImage();
        }
    }

    public void handleTextModeTouchUp(PointF p) {
        if (mView == null) {
            return;
        }

        // Without a drag this was a tap: a touched text layer opens the input prefilled with its
        // text, and anything else opens it empty.
        if (!mDraggingLayer) {
            if (mLastLayerTouched instanceof TextLayer) {
                mView.showTextInput(true,
                        ((TextLayer) mLastLayerTouched).getText());
            } else {
                mView.showTextInput(true);
            }
        } else {
            if (mLastLayerTouched != null) {
                float xdiff = p.x - mLastLayerTouchDownPosition.x;
                float ydiff = p.y - mLastLayerTouchDownPosition.y;

                mTempPointF1.set(
                        mLastLayerTouchedCenteredAt.x + xdiff,
                        mLastLayerTouchedCenteredAt.y + ydiff);

                mLastLayerTouched.setCenterPointF(mTempPointF1);
                // The final center is recomputed from the touch-up position, then stored together
                // with the center captured at touch down.
                mBitmapHolder.saveLayerPositionUpdated(mLastLayerTouched,
                                                       mLastLayerTouchedCenteredAt);
                mBus.post(new LayerChangedByUserEvent());

                mView.showTextInput(false);
                mDraggingLayer = false;
            }
        }

        mView.invalidateImage();
    }

    public void onTextSubmitted(String text, int fontSize) {
        // Blank text after trimming means delete: the touched layer is removed, whether or not it
        // is a text layer, and if none was touched nothing happens.
        String t = text.trim();
        if (TextUtils.isEmpty(t)) {
            if (mLastLayerTouched != null) {
                deleteCurrentLayer();
            }
            return;
        }

        if (mLastLayerTouched instanceof TextLayer) {
            // The old text and size are read before being overwritten, so saveLayerTextUpdated
            // receives the previous values.
            String previousText = ((TextLayer)mLastLayerTouched).getText();
            float previousTextSize = ((TextLayer)mLastLayerTouched).getTextSize();

            ((TextLayer)mLastLayerTouched).setText(t);
            ((TextLayer)mLastLayerTouched).setTextSize(fontSize);

            mBitmapHolder.saveLayerTextUpdated(((TextLayer) mLastLayerTouched),
                    previousText,
                    previousTextSize);
        } else {
            // New layers get fixed styling (white sans-serif text with a black border of width 2)
            // and are centered on the last touch-down point.
            TextLayer layer = new TextLayer();
            layer.setText(t);
            layer.setTextSize(fontSize);
            layer.setColor(Color.WHITE);
            layer.setBorderColor(Color.BLACK);
            layer.setBorderWidth(2);
            layer.setTypeface(Typeface.SANS_SERIF);
            layer.setCenterPointF(mLastLayerTouchDownPosition);

            mBitmapHolder.addLayer(layer);
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("request")
                    .setAction("text")
                    .build());
        }
        // Both paths mark unsaved changes, repaint and notify subscribers. Clearing
        // mLastLayerTouched means the next submit without a new touch creates a fresh layer.
        mBitmapHolder.setActiveChanges(true);

        mView.invalidate();
        mView.invalidateImage();
        mBus.post(new LayerChangedByUserEvent());
        mLastLayerTouched = null;
    }

    public void onDeleteLayerClicked() {
        mView.showTextInput(false);
        if (mLastLayerTouched != null) {
            deleteCurrentLayer();
            mView.invalidateImage();
        }
    }

    /**
     * Callers check mLastLayerTouched for null first, and the reference is cleared afterwards so
     * later handlers see no selection.
     */
    private void deleteCurrentLayer() {
        mBitmapHolder.removeLayer(mLastLayerTouched);
        mView.showNotice(R.string.layer_deleted);
        mLastLayerTouched = null;
    }

    // private classes

    private static class UpdateFullImageBitmapHandler extends Handler {
        private final BlurView mView;
        private final BitmapHolder mBitmapHolder;

        private UpdateFullImageBitmapHandler(BlurView view, BitmapHolder bitmapHolder) {
            mView = view;
            mBitmapHolder = bitmapHolder;
        }

        @Override
        public void handleMessage(Message m) {
            // Only the full-image update message is handled, and if no bitmap is loaded nothing is
            // pushed to the view.
            if (m.what != MSG_UPDATE_FULL_IMAGE_BITMAP) {
                return;
            }

            if (mView == null) {
                Log.d(TAG, "called update full image bitmap before view known, bad TODO");
                return;
            }

            Bitmap b = mBitmapHolder.getBitmap();
            if (b != null) {
                mView.setFullImageBitmap(b);
            }
        }
    }
}
