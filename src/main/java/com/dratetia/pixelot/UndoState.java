/*
 * Records one undoable step as a task type, an opaque meta object and an optional bitmap snapshot.
 * The bitmap is compressed to WebP bytes at quality 100 when the state is built, and decoded into
 * a fresh bitmap on each getBitmap call.
 */
package com.dratetia.pixelot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;

/**
 * Single undo state; the bitmap is kept compressed and decoded on demand
 */
public class UndoState {
	public enum TaskType {
		ROTATE,
		FLIP_HORIZONTAL,
		FLIP_VERTICAL,
		SCALE_DOWN,
		ADD_LAYER,
		REMOVE_LAYER,
		MOVE_LAYER,
		TEXT_CHANGE_LAYER,
		BLUR
	}

	private final TaskType mTaskType;
	@Nullable
	private final byte[] mBitmapWebpBytes;
	private final Object mMeta;

	public UndoState(@Nullable Bitmap bitmap, TaskType taskType, Object meta) {
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Compressing here keeps only bytes, so the held state does not depend on the source
			// bitmap staying alive.
			bitmap.compress(Bitmap.CompressFormat.WEBP, 100, baos);
			mBitmapWebpBytes = baos.toByteArray();
		} else {
			mBitmapWebpBytes = null;
		}
		mTaskType = taskType;
		mMeta = meta;
	}

	public TaskType getTaskType() {
		return mTaskType;
	}

	public Object getMeta() {
		return mMeta;
	}

	public boolean hasBitmap() {
		return mBitmapWebpBytes != null;
	}

	@NonNull
	public Bitmap getBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Mutable, so callers can draw on the restored bitmap.
		options.inMutable = true;
		// Fails with a NullPointerException when no bitmap was stored, so check hasBitmap first.
		return BitmapFactory.decodeByteArray(mBitmapWebpBytes, 0, mBitmapWebpBytes.length, options);
	}
}
