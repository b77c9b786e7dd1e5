/*
 * Holds the picture being edited, its load details (URI, EXIF tags, sample size, rotation, flip
 * flags) and a list of overlay layers, and keeps an undo stack of UndoState entries. The editing
 * methods each record an UndoState holding the task type and whatever undo needs: a previous
 * value, a layer, a layer paired with old data, or an older bitmap. undo pops the newest entry and
 * reverses it. Bitmap-carrying entries are capped at five. Replacing the bitmap through setBitmap
 * resets the load details and history, so the matching setters must be called afterwards.
 */
package com.dratetia.pixelot;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.dratetia.pixelot.UndoState.TaskType;
import com.dratetia.pixelot.model.Layer;
import com.dratetia.pixelot.model.TextLayer;

import it.sephiroth.android.library.exif2.ExifTag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class which keeps current loaded bitmap and stores meta information.
 * Aware of undo history
 */
public class BitmapHolder {
    //======================================================
    //                    CONSTANTS
    //======================================================
    private static final String TAG = BlurApplication.TAG + "/BitmapHolder";

    //======================================================
    //                    FIELDS
    //======================================================
    private Bitmap mBitmap;

    private Uri mUri;

    private List<ExifTag> mExifTagList;

    /**
     * Load-time downsampling factor. It starts at 1, doubles on each scale-down, and undo of a
     * scale-down restores the saved value.
     */
    private int mSampleSize;

    /**
     * Clockwise rotation in degrees. rotateBitmap keeps it at 0, 90, 180 or 270, but setRotation
     * stores any value.
     */
    private int mRotation;

    /**
     * Changed only through setActiveChanges. No editing method here sets or clears it.
     */
    private boolean mActiveChanges = false;

    /**
     * Overlay layers in insertion order. getLayer indexes straight into this list.
     */
    private final List<Layer> mLayers = new ArrayList<>();

    /**
     * Undo stack, with the newest entry last. appendUndoState pushes onto it and undo pops from
     * it.
     */
    private final List<UndoState> mUndoStates = new ArrayList<>();

    private boolean mFlippedVertical;

    private boolean mFlippedHorizontal;

    //======================================================
    //                    CONSTRUCTORS
    //======================================================
    public BitmapHolder() {
        mSampleSize = 1;
        mRotation = 0;
    }

    //======================================================
    //                    LOGIC
    //======================================================

    public void clearBitmap() {
        // Clearing the bitmap does not clear layers or the URI. The history is dropped only when a
        // bitmap was held, but the load details below are always reset.
        Log.d(TAG, "Replacing(clearBitmap): " + Utils.describeBitmap(mBitmap) + " with " + Utils.describeBitmap(null));
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = null;
            mUndoStates.clear();
            // Only a request to the collector, made after the recycled pixels lose their last
            // reference here.
            System.gc();
        }
        mSampleSize = 1;
        mRotation = 0;
        mFlippedHorizontal = false;
        mFlippedVertical = false;
        mExifTagList = null;
    }

    public void setBitmap(Bitmap bitmap) {
        Log.d(TAG, "Replacing(setBitmap): " + Utils.describeBitmap(mBitmap) + " with " + Utils.describeBitmap(bitmap));
        // clearBitmap resets sample size, rotation, flips and EXIF tags, so callers should set those
        // after setBitmap.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // A held bitmap that is already recycled skips clearBitmap, so its history and load
            // details carry over to the new bitmap.
            clearBitmap();
        }
        mBitmap = bitmap;
    }

    public void rotateBitmap() {
        // The old value is saved as the undo meta. For example, 270 becomes 0, and undo restores
        // 270 and then turns the pixels 90 degrees counter-clockwise.
        int originalRotation = mRotation;

        mRotation += 90;
        // Values step 0, 90, 180, 270 and wrap to 0 on reaching 360.
        if (mRotation >= 360) {
            mRotation = 0;
        }

        // The field is updated before the pixels, but the rotation itself only depends on the
        // direction flag.
        internalRotateBitmap(true);

        appendUndoState(new UndoState(null, TaskType.ROTATE, originalRotation));
    }


    public void undo() {
        Log.d(TAG, "Undo called, state count " + mUndoStates.size());
        // An empty stack makes undo a no-op. canUndo reports the same condition.
        if (mUndoStates.size() == 0) {
            return;
        }

        UndoState state = mUndoStates.get(mUndoStates.size() - 1);
        // Pop the newest entry so that repeated undo calls walk back through history in reverse
        // order.
        mUndoStates.remove(mUndoStates.size() - 1);


        switch (state.getTaskType()) {
            case ROTATE:
                // The meta is stored as an Object, so it is cast back to int before the pixels are
                // turned back by -90 degrees.
                mRotation = (int) state.getMeta();
                internalRotateBitmap(false);
                break;
            case FLIP_HORIZONTAL:
                // A mirror is its own inverse, so repeating the same flip undoes it. internalFlip
                // also toggles the matching flag back.
                internalFlip(true);
                break;
            case FLIP_VERTICAL:
                internalFlip(false);
                break;
            case SCALE_DOWN:
                // The older bitmap and sample size are restored together. The scaled bitmap
                // currently held is recycled because nothing else here keeps it.
                if (state.hasBitmap()) {
                    mSampleSize = (int) state.getMeta();
                    Bitmap bitmap = state.getBitmap();
                    if (mBitmap != null) {
                        mBitmap.recycle();
                    }
                    mBitmap = bitmap;
                }
                break;
            case ADD_LAYER:
                // This removes by equality. If a layer is no longer in the list, nothing changes.
                mLayers.remove(state.getMeta());
                break;
            case REMOVE_LAYER:
                // A restored layer is appended at the end, so it may not return to its former
                // index.
                mLayers.add((Layer) state.getMeta());
                break;
            case MOVE_LAYER: {
                //noinspection unchecked
                Pair<Layer, PointF> pair = (Pair<Layer, PointF>) state.getMeta();
                Layer layer = pair.first;
                // A move can only be undone for a layer still in the list; a layer that a save
                // drew into the picture and cleared is left alone, as with ADD_LAYER.
                if (!mLayers.contains(layer)) {
                    break;
                }
                layer.setCenterPointF(pair.second);
                break;
            }
            case TEXT_CHANGE_LAYER: {
                //noinspection unchecked
                Pair<Layer, Pair<String, Float>> pair = (Pair<Layer, Pair<String, Float>>) state.getMeta();
                TextLayer layer = (TextLayer) pair.first;
                String previousText = pair.second.first;
                Float previousTextSize = pair.second.second;
                if (!mLayers.contains(layer)) {
                    break;
                }
                layer.setText(previousText);
                layer.setTextSize(previousTextSize);
                break;
            }

            case BLUR:
                // The copy taken in saveBitmapBeforeBlur replaces the blurred bitmap, which is
                // recycled.
                if (state.hasBitmap()) {
                    Bitmap bitmap = state.getBitmap();
                    if (mBitmap != null) {
                        mBitmap.recycle();
                    }
                    mBitmap = bitmap;
                }
                break;

        }
    }

    /**
     * Scale bitmap down 2x times and recreate it
     */
    public void scaleBitmap() {
        // The current bitmap goes into the undo state before scaling. That is why
        // internalScaleDown leaves it unrecycled.
        appendUndoState(new UndoState(mBitmap, TaskType.SCALE_DOWN, mSampleSize));
        internalScaleDown();
    }

    public void flipHorizontal() {
        // A flip needs no saved data, so the meta is a placeholder 0.
        appendUndoState(new UndoState(null, TaskType.FLIP_HORIZONTAL, 0));
        internalFlip(true);
    }

    public void flipVertical() {
        appendUndoState(new UndoState(null, TaskType.FLIP_VERTICAL, 0));

        internalFlip(false);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Uri getUri() {
        return mUri;
    }

    public int getSampleSize() {
        return mSampleSize;
    }

    public int getRotation() {
        return mRotation;
    }

    public boolean hasActiveChanges() {
        return mActiveChanges;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public void setSampleSize(int sampleSize) {
        mSampleSize = sampleSize;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public void setActiveChanges(boolean activeChanges) {
        mActiveChanges = activeChanges;
    }

    public List<ExifTag> getExifTagList() {
        return mExifTagList;
    }

    public void setExifTagList(List<ExifTag> exifTagList) {
        mExifTagList = exifTagList;
    }


    //=================================================================================
    //                              LAYERS
    //=================================================================================
    public void addLayer(@NonNull Layer layer) {
        mLayers.add(layer);
        appendUndoState(new UndoState(null, TaskType.ADD_LAYER, layer));
    }

    public void removeLayer(@NonNull Layer layer) {
        if (!mLayers.remove(layer)) {
            Log.e(TAG, "could not remove requested layer: not found in list");
        } else {
            appendUndoState(new UndoState(null, TaskType.REMOVE_LAYER, layer));
        }
    }

    public void saveLayerPositionUpdated(@NonNull Layer layer, PointF previousPosition) {
        // The point is copied so that later moves of the caller's PointF don't change the position
        // that undo restores.
        appendUndoState(new UndoState(null, TaskType.MOVE_LAYER, new Pair<>(layer, new PointF(previousPosition.x, previousPosition.y))));
    }

    public void saveLayerTextUpdated(@NonNull TextLayer layer, String previousText, float previousTextSize) {
        // The float size is boxed into a Float inside the nested pair that undo unpacks.
        appendUndoState(new UndoState(null, TaskType.TEXT_CHANGE_LAYER, new Pair<>(layer, new Pair<>(previousText, previousTextSize))));
    }

    @Nullable
    public Layer getLayer(int index) {
        // Any index at or past the end gives null rather than an exception.
        if (index < mLayers.size()) {
            return mLayers.get(index);
        } else {
            return null;
        }
    }

    public int getLayerCount() {
        return mLayers.size();
    }

    public void clearLayers() {
        // No undo entry is recorded. Later undos of moves and text changes skip layers that are
        // gone, while undoing a removal re-adds its layer.
        mLayers.clear();
    }

    public boolean isFlippedVertical() {
        return mFlippedVertical;
    }

    public void setFlippedVertical(boolean flippedVertical) {
        mFlippedVertical = flippedVertical;
    }

    public boolean isFlippedHorizontal() {
        return mFlippedHorizontal;
    }

    public void setFlippedHorizontal(boolean flippedHorizontal) {
        mFlippedHorizontal = flippedHorizontal;
    }


    //=================================================================================
    //                              BLUR
    //=================================================================================
    public void saveBitmapBeforeBlur(Bitmap sourceBitmap) {
        // A mutable copy is taken so the undo state owns pixels that stay unchanged while the
        // source is blurred.
        Bitmap bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        appendUndoState(new UndoState(bitmap, TaskType.BLUR, null));
    }


    //=================================================================================
    //                              PRIVATE
    //=================================================================================

    private void internalRotateBitmap(boolean clockwise) {
        Matrix mat = new Matrix();
        float rotation = clockwise ? 90 : -90;
        mat.postRotate(rotation);

        // With filtering on, the turned bitmap has its width and height swapped.
        Bitmap rotatedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mat, true);
        // createBitmap can hand back the source itself. The old bitmap is recycled only when a new
        // one came back.
        if (mBitmap != rotatedBitmap) {
            Log.d(TAG, "Replacing(rotateBitmap): " + Utils.describeBitmap(mBitmap) + " with " + Utils.describeBitmap(rotatedBitmap));
            mBitmap.recycle();
            mBitmap = rotatedBitmap;
        }
    }

    private void internalFlip(boolean horizontal) {
        Matrix mat = new Matrix();
        if (horizontal) {
            // Scaling by -1 about the centre mirrors the picture in place, so its size is
            // unchanged.
            mat.postScale(-1, 1, (float) mBitmap.getWidth() / 2, (float) mBitmap.getHeight() / 2);
        } else {
            mat.postScale(1, -1, (float) mBitmap.getWidth() / 2, (float) mBitmap.getHeight() / 2);
        }
        Bitmap flippedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mat, true);
        if (mBitmap != flippedBitmap) {
            Log.d(TAG, "Replacing(flip" + (horizontal ? "Horizontal" : "Vertical") + "): " + Utils.describeBitmap(mBitmap) + " with " + Utils.describeBitmap(flippedBitmap));
            mBitmap.recycle();
            mBitmap = flippedBitmap;
        }

        // The flags record the net flip of the original, applied before the rotation, so two flips
        // on the same axis cancel out. At 90 or 270 degrees a flip of the picture mirrors the other
        // axis of the original: a horizontal flip toggles the vertical flag and the other way round.
        if (horizontal == (mRotation % 180 == 0)) {
            mFlippedHorizontal = !mFlippedHorizontal;
        } else {
            mFlippedVertical = !mFlippedVertical;
        }
    }

    private void internalScaleDown() {
        // Integer halving drops odd pixels. For example, 1001x600 becomes 500x300 and the sample
        // size goes from 1 to 2.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2, true);

        Log.d(TAG, "Replacing(scaleBitmap): " + Utils.describeBitmap(mBitmap) + " with " + Utils.describeBitmap(scaledBitmap));
        // The old bitmap is not recycled here, because scaleBitmap has already handed it to an
        // undo state.
        if (mBitmap != scaledBitmap) {
            mBitmap = scaledBitmap;
            mSampleSize = mSampleSize * 2;
        }
    }

    private void appendUndoState(UndoState undoState) {
        mUndoStates.add(undoState);
        if (undoState.hasBitmap()) {
            // Count every entry holding a bitmap, including the one just added.
            int count = 0;
            for (UndoState state : mUndoStates) {
                if (state.hasBitmap()) {
                    count++;
                }
            }
            // keep at most 5 bitmap states: drop the oldest states up to and including the first one holding a bitmap
            if (count > 5) {
                // For example, adding a sixth bitmap state removes entries from the head until the
                // oldest bitmap entry is gone, together with any non-bitmap entries queued before
                // it.
                for (Iterator<UndoState> iterator = mUndoStates.iterator(); iterator.hasNext(); ) {
                    UndoState state = iterator.next();
                    iterator.remove();
                    if (state.hasBitmap()) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * True whenever any undo entry remains, whatever its type.
     */
    public boolean canUndo() {
        return !mUndoStates.isEmpty();
    }
}
