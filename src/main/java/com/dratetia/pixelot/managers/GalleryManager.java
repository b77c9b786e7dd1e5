/*
 * Loads every image row from the external MediaStore files table, newest modified first, with id,
 * display name and modified date. It hands each loaded cursor to a single listener. init starts
 * the loader once, and onLoadComplete stores each cursor and forwards it. Setting a listener
 * replays the last cursor at once, which is null before the first load. destroy unregisters,
 * cancels and stops the loader and closes the last cursor, after which init can start a new
 * loader.
 */
package com.dratetia.pixelot.managers;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.provider.MediaStore;

public class GalleryManager implements Loader.OnLoadCompleteListener<Cursor> {
    /**
     * The filter keeps only rows whose media type column equals the image media type constant,
     * built by string concatenation.
     */
    private static final String SELECTION =
            MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final String ORDER = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
    private static final String[] PROJECTION = {MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_MODIFIED};
    private static final int LOADER_ID = 1;
    private final Context mContext;

    private CursorLoader mCursorLoader;
    private OnCursorChangedListener mOnCursorChangedListener;
    private Cursor mLastCursor;

    public GalleryManager(Context context) {
        mContext = context;
    }

    /**
     * The immediate replay lets a listener attached after loading still get data. Passing null
     * detaches the listener and replays nothing.
     */
    public void setOnCursorChangedListener(GalleryManager.OnCursorChangedListener onCursorChangedListener) {
        mOnCursorChangedListener = onCursorChangedListener;
        if (mOnCursorChangedListener != null) {
            mOnCursorChangedListener.setCursor(mLastCursor);
        }
    }

    public interface OnCursorChangedListener {

        /**
         * Called when Cursor changes.
         *
         * @param cursor may be null if nothing has been loaded yet.
         */
        void setCursor(Cursor cursor);

    }

    public void init() {
        // The null check makes repeated init calls do nothing until destroy clears the loader.
        if (mCursorLoader == null) {
            mCursorLoader = new CursorLoader(mContext,
                    MediaStore.Files.getContentUri("external"),
                    PROJECTION,
                    SELECTION,
                    null,
                    ORDER);
            // The loader is driven directly rather than through a LoaderManager, so its lifecycle
            // depends on callers pairing init with destroy.
            mCursorLoader.registerListener(LOADER_ID, this);
            mCursorLoader.startLoading();
        }
    }

    public void destroy() {
        if (mCursorLoader != null) {
            mCursorLoader.unregisterListener(this);
            mCursorLoader.cancelLoad();
            mCursorLoader.stopLoading();
            mCursorLoader = null;
        }

        // The cursor last handed to the listener is closed here, so listeners must stop using it
        // once destroy runs.
        if (mLastCursor != null && !mLastCursor.isClosed()) {
            mLastCursor.close();
            mLastCursor = null;
        }
    }

    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
        // Each new load replaces the stored cursor, which later setOnCursorChangedListener calls
        // replay.
        mLastCursor = cursor;
        if (mOnCursorChangedListener != null) {
            mOnCursorChangedListener.setCursor(cursor);
        }
    }
}
