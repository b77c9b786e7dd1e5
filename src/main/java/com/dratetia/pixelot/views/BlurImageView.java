/*
 * Displays the working bitmap fitted to the view with pinch-zoom and pan, draws text layers and
 * the controller's polygon over it, and turns touches into bitmap-space points for BlurController.
 * bitmapToImageViewMatrix maps bitmap pixels to view pixels from mBitmapSize, mScaleFactor and
 * mDrawTranslation. It is rebuilt in setFullImageBitmap and after each zoom-mode touch, and both
 * coordinate converters use it. Touches are ignored until setFullImageBitmap has run and a bitmap
 * is held. A change of view bounds resets pan and zoom and asks the controller for a new
 * full-image bitmap.
 */
package com.dratetia.pixelot.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.dratetia.pixelot.BitmapHolder;
import com.dratetia.pixelot.BlurApplication;
import com.dratetia.pixelot.R;
import com.dratetia.pixelot.Utils;
import com.dratetia.pixelot.controller.BlurController;
import com.dratetia.pixelot.model.Layer;
import com.dratetia.pixelot.model.TextLayer;

import javax.inject.Inject;

public class BlurImageView extends ImageView {
    public static final String TAG = BlurApplication.TAG + "/BlurImageView";
    @Inject
    BitmapHolder mBitmapHolder;
    @Inject
    BlurController mBlurController;
    /**
     * Maps bitmap pixels to view pixels including zoom and pan; it is the identity until
     * updateBitmapToImageViewMatrix first runs.
     */
    private final Matrix bitmapToImageViewMatrix = new Matrix();
    /**
     * Size of the bitmap passed to setFullImageBitmap before scaling; polygon and text-layer
     * points live in this space.
     */
    private final Point mBitmapSize = new Point();
    private final RectF mTempRect1 = new RectF();
    private final RectF mTempRect2 = new RectF();
    private final Matrix mTempMatrix = new Matrix();
    /**
     * Zoom level, held between 1 and 10 by ScaleListener; at 1 the bitmap just fits the view.
     */
    private float mScaleFactor = 1.0f;
    /**
     * Pan offset in view pixels, applied before the scale when drawing and clamped in
     * handleZoomTouchEvent.
     */
    private final PointF mDrawTranslation = new PointF();
    /**
     * Becomes true at the end of setFullImageBitmap; onTouchEvent swallows every event until then.
     */
    private boolean mReadyForTouchEvents = false;
    private final Paint mLayerHighlightPaint = new Paint();
    private final Paint mLayerHighlightTextPaint = new Paint();
    private boolean mShowLayerHighlight = false;
    private final Paint mOutsideRectPaint = new Paint();
    final Rect mTempRect3 = new Rect();
    /**
     * mTempPoint1 carries the clamped bitmap-space touch point from onTouchEvent into the blur and
     * text handlers.
     */
    final PointF mTempPoint1 = new PointF();
    final PointF mTempPoint2 = new PointF();
    private View.OnLayoutChangeListener mOnLayoutChangeListener;

    private final Paint mDrawPaint = new Paint();
    private final ScaleGestureDetector mScaleGestureDetector;
    private final GestureDetector mGestureDetector;

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setStrokeWidth(5f);
        mDrawPaint.setAntiAlias(true);
        // Starts in normal mode, with a red polygon paint and no text-layer highlight.
        setTool(BlurController.MODE_NORMAL);

        // In blur modes onTouchEvent returns super.onTouchEvent's result, which is true only for
        // clickable views; without this the view would stop getting MOVE and UP after DOWN.
        setClickable(true);

        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new PanListener());

        // Dashes of 10 px on and 20 px off outline each text layer while the text tool is active.
        mLayerHighlightPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        mLayerHighlightPaint.setStyle(Paint.Style.STROKE);
        mLayerHighlightPaint.setColor(Color.WHITE);
        mLayerHighlightPaint.setStrokeWidth(4f);

        mLayerHighlightTextPaint.setStyle(Paint.Style.FILL);
        mLayerHighlightTextPaint.setColor(Color.WHITE);
        mLayerHighlightTextPaint.setTextSize(22f);
        mLayerHighlightTextPaint.setAntiAlias(true);

        mOutsideRectPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            // Injection happens here, not in the constructor, so mBitmapHolder and mBlurController
            // are null while the constructor runs; the editor preview skips it.
            Utils.inject(getContext(), this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mOnLayoutChangeListener = new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // Only a real change of bounds resets pan and zoom, because the scaled bitmap and
                // matrix depend on the view size.
                if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
                    resetPanAndScale();
                    mBlurController.requestFullImageBitmapUpdate();
                }
            }
        };
        addOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A fresh listener is added on each attach and removed here, so repeated attach cycles
        // never stack listeners.
        removeOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    public void setTool(int tool) {
        // Normal, sample and undo only recolour the polygon paint. Text turns on the text-layer
        // highlight, and any other value hides it.
        switch (tool) {
            case BlurController.MODE_NORMAL:
                mDrawPaint.setColor(Color.RED);
                mShowLayerHighlight = false;
                break;
            case BlurController.MODE_SAMPLE:
                mDrawPaint.setColor(Color.GREEN);
                mShowLayerHighlight = false;
                break;
            case BlurController.MODE_UNDO:
                mDrawPaint.setColor(Color.BLUE);
                mShowLayerHighlight = false;
                break;
            case BlurController.MODE_TEXT:
                mShowLayerHighlight = true;
                break;
            default:
                mShowLayerHighlight = false;
                break;
        }
        invalidate();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // The drawable is drawn under translation then scale, matching the target rectangle of
        // bitmapToImageViewMatrix; that transform is undone before the layers and polygon, which
        // are placed through the matrix instead.
        canvas.save();
        canvas.translate(mDrawTranslation.x, mDrawTranslation.y);
        canvas.scale(mScaleFactor, mScaleFactor);

        super.onDraw(canvas);

        canvas.scale(1f / mScaleFactor, 1f / mScaleFactor);
        canvas.translate(-mDrawTranslation.x, -mDrawTranslation.y);

        drawLayers(canvas);

        mBlurController.drawPolygonOnCanvas(canvas, mDrawPaint, this);

        // Cover the area outside the bitmap
        mTempPoint1.set(0, 0);
        // Maps bitmap corners (0,0) and (width,height) to view pixels; four 1000 px bands around
        // that rectangle then paint over anything drawn outside it, such as text or polygon past
        // the edge.
        convertToImageViewCoordinates(mTempPoint1, mTempPoint2);
        int left = (int) mTempPoint2.x;
        int top = (int) mTempPoint2.y;
        mTempPoint1.set(mBitmapSize.x, mBitmapSize.y);
        convertToImageViewCoordinates(mTempPoint1, mTempPoint2);
        int right = (int) mTempPoint2.x;
        int bottom = (int) mTempPoint2.y;
        //
        // Top
        //
        mTempRect3.set(left, top - 1000, right, top);
        canvas.drawRect(mTempRect3, mOutsideRectPaint);
        //
        // Bottom
        //
        mTempRect3.set(left, bottom, right, bottom + 1000);
        canvas.drawRect(mTempRect3, mOutsideRectPaint);
        //
        // Left
        //
        mTempRect3.set(left - 1000, top - 1000, left, bottom + 1000);
        // The side bands reach 1000 px above and below, covering the corners that the top and
        // bottom bands leave open.
        canvas.drawRect(mTempRect3, mOutsideRectPaint);
        //
        // Right
        //
        mTempRect3.set(right, top - 1000, right + 1000, bottom + 1000);
        canvas.drawRect(mTempRect3, mOutsideRectPaint);

        canvas.restore();
    }

    private void drawLayers(@NonNull Canvas canvas) {
        Layer curLayer;
        TextLayer curTextLayer;
        String layerText;
        float textSize;
        float baseX;
        float baseY;
        Paint textPaint;
        Paint textBorderPaint;

        // Scale at which the bitmap fits the canvas on its tighter axis; a 2000×1000 bitmap on a
        // 1000×1000 canvas gives min(1000/1000, 1000/2000) = 0.5.
        float fitRatio = Math.min((float) canvas.getHeight() / mBitmapSize.y, (float) canvas.getWidth() / mBitmapSize.x);

        // Only TextLayer entries are drawn here; other layer types are skipped.
        for (int i = 0; i < mBitmapHolder.getLayerCount(); i++) {
            curLayer = mBitmapHolder.getLayer(i);
            if (curLayer instanceof TextLayer) {
                curTextLayer = (TextLayer) curLayer;
                layerText = curTextLayer.getText();

                textPaint = curTextLayer.getTextPaint();
                textBorderPaint = curTextLayer.getTextBorderPaint();


                // Layer text sizes are in bitmap pixels, so they are scaled by fit ratio and zoom
                // for drawing and restored at the end because the paints belong to the layer; size
                // 40, ratio 0.5 and zoom 2 draw at 40.
                textSize = textPaint.getTextSize();
                textPaint.setTextSize(textSize * fitRatio * mScaleFactor);
                textBorderPaint.setTextSize(textSize * fitRatio * mScaleFactor);

                // Bounds of the scaled text, used both to centre it and to size the highlight box.
                textPaint.getTextBounds(layerText, 0, layerText.length(), mTempRect3);

                canvas.setDensity(Bitmap.DENSITY_NONE);

                curTextLayer.getCenterPointF(mTempPoint1);
                convertToImageViewCoordinates(mTempPoint1, mTempPoint2);
                // The anchor shifts left by half the text width and down by half the text height,
                // as RenderBitmap does, so the text is centred on the layer. Width 200 shifts 100 px.
                baseX = mTempPoint2.x - mTempRect3.width() / 2.0f;
                baseY = mTempPoint2.y + mTempRect3.height() / 2.0f;
                canvas.drawText(layerText, baseX, baseY, textPaint);
                // The border is drawn after the fill on the same anchor, so it lies on top of it.
                canvas.drawText(layerText, baseX, baseY, textBorderPaint);

                if (mShowLayerHighlight) {
                    // The hint sits above the text by the text height plus the hint's 22 px size,
                    // and the dashed box pads the text bounds by 5 px on each side.
                    canvas.drawText(getResources().getString(R.string.text_layer_hint), baseX,
                            baseY - (mTempRect3.height() + mLayerHighlightTextPaint.getTextSize()), mLayerHighlightTextPaint);

                    canvas.drawRect(baseX - 5, baseY - (mTempRect3.height() + 5), baseX + mTempRect3.width() + 5,
                            baseY + 5, mLayerHighlightPaint);
                }

                textPaint.setTextSize(textSize);
                textBorderPaint.setTextSize(textSize);
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Ignored, zoom and text events all report consumed; only blur-mode events return
        // super.onTouchEvent's result.
        boolean superResult = true;

        if (!mReadyForTouchEvents || !isEnabled() || mBitmapHolder.getBitmap() == null) {
            return superResult;
        }

        // Zoom touches stay in view pixels for the gesture detectors; every other tool works in
        // clamped bitmap pixels.
        if (mBlurController.getTool() == BlurController.MODE_ZOOM) {
            handleZoomTouchEvent(event);
        } else {
            convertToBitmapCoordinates(event.getX(), event.getY(), mTempPoint1);
            //
            // Clamp coordinates to bitmap size:
            //
            if (mTempPoint1.x < 0) {
                mTempPoint1.x = 0;
            }
            if (mTempPoint1.y < 0) {
                mTempPoint1.y = 0;
            }
            // Upper bounds clamp to size minus one, the last pixel index: x = 800 on an 800-wide
            // bitmap becomes 799.
            if (mTempPoint1.x >= mBitmapSize.x) {
                mTempPoint1.x = mBitmapSize.x - 1;
            }
            if (mTempPoint1.y >= mBitmapSize.y) {
                mTempPoint1.y = mBitmapSize.y - 1;
            }

            if (mBlurController.getTool() == BlurController.MODE_TEXT) {
                handleTextTouchEvent(event);
            } else {
                handleBlurTouchEvent(event);

                // Redraws so the polygon the controller holds follows the finger.
                postInvalidate();
                superResult = super.onTouchEvent(event);
            }
        }
        return superResult;
    }

    /**
     * A DOWN opens a new polygon and an UP closes it, with each event's clamped point appended;
     * since getAction is compared whole, extra fingers' pointer-down and pointer-up events match
     * no branch.
     */
    private void handleBlurTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mBlurController.beginPolygon();
            mBlurController.addPolygonPoint(mTempPoint1);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mBlurController.addPolygonPoint(mTempPoint1);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mBlurController.addPolygonPoint(mTempPoint1);
            mBlurController.endPolygon(true);
        }
    }

    /**
     * Passes the clamped point to the controller's text handlers for down, up and move; other
     * actions are ignored.
     */
    private void handleTextTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mBlurController.handleTextModeTouchDown(mTempPoint1);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mBlurController.handleTextModeTouchUp(mTempPoint1);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mBlurController.handleTextModeTouchMove(mTempPoint1);
        }
    }

    /**
     * The scale detector sees every event, the pan detector only while no pinch is in progress, so
     * a pinch does not also scroll.
     */
    private void handleZoomTouchEvent(@NonNull MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        if (!mScaleGestureDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Don't let the user pan the image outside of half the view. That is 50% of it has to remain visible
        float imageScenewidth = mScaleFactor * getWidth();
        float imageSceneheight = mScaleFactor * getHeight();
        // Keeps half the view width of scene inside the view: with width 1000 and zoom 2 the scene
        // is 2000 wide and x stays between −1500 and 500.
        if (mDrawTranslation.x < -imageScenewidth + getWidth() * 0.5f) {
            mDrawTranslation.x = -imageScenewidth + getWidth() * 0.5f;
        } else if (mDrawTranslation.x > getWidth() * 0.5f) {
            mDrawTranslation.x = getWidth() * 0.5f;
        }
        if (mDrawTranslation.y < -imageSceneheight + getHeight() * 0.5f) {
            mDrawTranslation.y = -imageSceneheight + getHeight() * 0.5f;
        } else if (mDrawTranslation.y > getHeight() * 0.5f) {
            mDrawTranslation.y = getHeight() * 0.5f;
        }
        // Rebuilt after each zoom event, since the listeners only change zoom and pan, so
        // conversions and overlays follow the new view.
        updateBitmapToImageViewMatrix(getWidth(), getHeight());
    }

    @Override
    public void setEnabled(boolean enabled) {
        postInvalidate();
        super.setEnabled(enabled);
    }

    /**
     * The inverse is recomputed into mTempMatrix on each call, so it always reflects the current
     * pan and zoom.
     */
    private void convertToBitmapCoordinates(float x, float y, PointF out) {
        bitmapToImageViewMatrix.invert(mTempMatrix);
        float[] touchPoint = {x, y};
        mTempMatrix.mapPoints(touchPoint);
        out.x = touchPoint[0];
        out.y = touchPoint[1];
    }

    public void convertToImageViewCoordinates(PointF in, PointF out) {
        float[] touchPoint = {in.x, in.y};
        bitmapToImageViewMatrix.mapPoints(touchPoint);
        out.x = touchPoint[0];
        out.y = touchPoint[1];
    }

    /**
     * Scales the bitmap to a view-fitted size, swaps it in as the drawable, records the unscaled
     * size, builds the matrix and then enables touches.
     */
    public void setFullImageBitmap(Bitmap bitmap) {
        int imageViewWidth = getWidth();
        int imageViewHeight = getHeight();
        if (imageViewWidth == 0 || imageViewHeight == 0) {
            // ImageView still not measured. Use bitmap size instead
            Log.d(TAG, "imageView width and height somehow 0: " + toString());
            imageViewWidth = bitmap.getWidth();
            imageViewHeight = bitmap.getHeight();
        }

        // Determine scaled dimensions for our ImageView, keeping the bitmap's aspect ratio:
        //
        if (imageViewHeight > imageViewWidth) {
            // The longer view side is kept: a 1000×1500 view with a 2000×1000 bitmap keeps height
            // 1500 and gets width 2000·1500/1000 = 3000, which FIT_CENTER then shrinks.
            imageViewWidth = bitmap.getWidth() * imageViewHeight / bitmap.getHeight();
        } else {
            imageViewHeight = bitmap.getHeight() * imageViewWidth / bitmap.getWidth();
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageViewWidth, imageViewHeight, true);
        // An existing drawable is cast to BitmapDrawable; its bitmap is recycled and replaced by a
        // 1×1 placeholder before the new one is set, unless it is the bitmap passed in.
        if (getDrawable() != null) {
            Bitmap oldBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            if (oldBitmap != bitmap) {
                oldBitmap.recycle();
                setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)); // Set to empty to free old bitmap first
                System.gc();
                setImageBitmap(scaledBitmap);
            }
        } else {
            setImageBitmap(scaledBitmap);
        }
        // Records the input size, not the scaled one, so polygon and text coordinates stay in
        // source pixels.
        mBitmapSize.set(bitmap.getWidth(), bitmap.getHeight());
        Log.d(TAG, "OFB xxx: " + mBitmapSize + " " + getWidth() + "x" + getHeight());
        updateBitmapToImageViewMatrix(getWidth(), getHeight());
        setScaleType(ScaleType.FIT_CENTER);
        postInvalidate();
        // Set last, so touch conversion never runs on the identity matrix.
        mReadyForTouchEvents = true;
    }

    /**
     * Fits the whole bitmap, aspect kept and centred, into the view rectangle scaled by zoom and
     * shifted by pan; a 2000×1000 bitmap in a 1000×1000 view at zoom 1 scales by 0.5, and bitmap y
     * 0 maps to view y 250.
     */
    private void updateBitmapToImageViewMatrix(int imageViewWidth, int imageViewHeight) {
        mTempRect1.set(0, 0, mBitmapSize.x, mBitmapSize.y);
        mTempRect2.set(mDrawTranslation.x, mDrawTranslation.y, mScaleFactor * imageViewWidth + mDrawTranslation.x,
                mScaleFactor * imageViewHeight + mDrawTranslation.y);

        bitmapToImageViewMatrix.setRectToRect(mTempRect1, mTempRect2, Matrix.ScaleToFit.CENTER);
    }

    /**
     * Leaves the matrix as is; the next setFullImageBitmap or zoom-mode touch rebuilds it.
     */
    private void resetPanAndScale() {
        mDrawTranslation.set(0, 0);
        mScaleFactor = 1.0f;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private final PointF mFocus = new PointF();
        /**
         * Focus, pan and zoom are captured at pinch start, so each onScale computes from them
         * instead of adding up changes step by step.
         */
        private final PointF mInitialDrawTranslation = new PointF();
        private float mScaleAtBeginning;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mFocus.set(detector.getFocusX(), detector.getFocusY());
            mInitialDrawTranslation.set(mDrawTranslation);
            mScaleAtBeginning = mScaleFactor;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 10.0f));
            // Keeps the focus point fixed, as the view is drawn at translation + scale · point:
            // the focus's distance from the translation grows by the scale's ratio. With focus
            // (200,300), initial translation (0,0) and scale 1→2, translation becomes (−200,−300),
            // and 200 still maps to −200+2·200 = 200.
            mDrawTranslation.set(
                    mInitialDrawTranslation.x - (mScaleFactor / mScaleAtBeginning - 1) * (mFocus.x - mInitialDrawTranslation.x),
                    mInitialDrawTranslation.y - (mScaleFactor / mScaleAtBeginning - 1) * (mFocus.y - mInitialDrawTranslation.y));
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d(TAG, "Scale done: " + mScaleFactor);
        }
    }

    private class PanListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The distances are previous minus current position, so they are negated to move the
            // image with the finger; handleZoomTouchEvent clamps the result afterwards.
            mDrawTranslation.offset(-distanceX, -distanceY);
            invalidate();
            return true;
        }
    }
}
