/*
 * Turns a decoded bitmap upright. load() first asks MediaStore for the image's orientation column.
 * Only when no row comes back does it derive flips and rotation from the EXIF orientation tag read
 * from the given stream; all EXIF tags are collected either way for getExifTagList. The caller's
 * extra rotation is then added, and one filtered Bitmap.createBitmap applies the matrix. Cancel is
 * checked after each read, and null is returned on cancel or out-of-memory.
 */
package com.dratetia.pixelot.task;

import static android.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL;
import static android.media.ExifInterface.ORIENTATION_FLIP_VERTICAL;
import static android.media.ExifInterface.ORIENTATION_NORMAL;
import static android.media.ExifInterface.ORIENTATION_ROTATE_180;
import static android.media.ExifInterface.ORIENTATION_ROTATE_270;
import static android.media.ExifInterface.ORIENTATION_ROTATE_90;
import static android.media.ExifInterface.ORIENTATION_TRANSPOSE;
import static android.media.ExifInterface.ORIENTATION_TRANSVERSE;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import it.sephiroth.android.library.exif2.ExifInterface;
import it.sephiroth.android.library.exif2.ExifTag;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadScaleAndRotateBitmapHelper {

    private final Context mContext;
    private final Uri mUri;
    private final InputStream mIs;
    private final Bitmap mOriginalBitmap;
    private final TaskIsCancelled mTaskIsCancelled;
    /**
     * Degrees added to the orientation rotation before the matrix is applied.
     */
    private final int mOriginalPostLoadRotation;

    public LoadScaleAndRotateBitmapHelper(Context context, Uri uri, InputStream is, Bitmap originalBitmap, TaskIsCancelled taskIsCancelled, int originalPostLoadRotation)
    {
        mContext = context;
        mUri = uri;
        mIs = is;
        mOriginalBitmap = originalBitmap;
        mTaskIsCancelled = taskIsCancelled;
        mOriginalPostLoadRotation = originalPostLoadRotation;
    }

    /**
     * Filled by load(); it stays empty until then or when the EXIF data cannot be read.
     */
    private final List<ExifTag> mExifTagList = new ArrayList<ExifTag>();

    public Bitmap load() throws IOException {
        // Try and get orientation from Android first; EXIF is used only as a fallback

        boolean didReadMediaStoreOrientation = false;
        int mediaStoreRotation;
        ContentResolver resolver = mContext.getContentResolver();
        Cursor c = null;
        try {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            c = resolver.query(mUri, projection, null, null, null);
            mediaStoreRotation = 0;
            // A null or empty cursor leaves rotation at 0 and the flag false, so EXIF decides
            // instead; a query that throws ends the same way through the catch.
            if (c != null && c.moveToFirst()) {
                int index = c.getColumnIndex(projection[0]);
                mediaStoreRotation = c.getInt(index);
                didReadMediaStoreOrientation = true;
            }
        }
        catch (Exception e)
        {
            mediaStoreRotation = 0;
            didReadMediaStoreOrientation = false;
        }
        finally {
            if (c != null)
                c.close();
        }
        // Stop here if cancelled
        if (mTaskIsCancelled.isCancelled())
            return null;

        ExifInterface exif = new ExifInterface();
        try {
            exif.readExif(mIs, ExifInterface.Options.OPTION_ALL);
            // Tags are kept even when MediaStore supplies the orientation.
            mExifTagList.addAll(exif.getAllTags());
        } catch (Exception e) {
            // Unreadable EXIF data is ignored
        } finally {
            mIs.close();
        }

        // Stop here again if cancelled
        if (mTaskIsCancelled.isCancelled())
            return null;

        int originalWidth;
        int originalHeight;

        Matrix mat = new Matrix();
        boolean flipX = false;
        boolean flipY = false;
        // A MediaStore value is used as it is and is never combined with flips.
        int rotation = mediaStoreRotation;
        if(!didReadMediaStoreOrientation) {
            Integer exifOrientation = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
            if (exifOrientation == null)
                exifOrientation = ORIENTATION_NORMAL;
            // A missing tag, normal or any unknown value means no flip and no rotation.
            switch (exifOrientation) {
                case ORIENTATION_FLIP_HORIZONTAL:
                    flipX = true;
                    rotation = 0;
                    break;
                case ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ORIENTATION_FLIP_VERTICAL:
                    flipY = true;
                    rotation = 0;
                    break;
                case ORIENTATION_TRANSPOSE:
                    flipX = true;
                    rotation = 270;
                    break;
                case ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ORIENTATION_TRANSVERSE:
                    flipX = true;
                    rotation = 90;
                    break;
                case ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
                    break;
            }

            // Mirrors use preScale, so they act on the pixels before the postRotate below. For
            // example, TRANSPOSE mirrors in x and then turns 270 degrees.
            if (flipX) {
                mat.preScale(-1, 1);
            }
            if (flipY) {
                mat.preScale(1, -1);
            }
        }

        // Apply the extra rotation requested by the caller
        rotation += mOriginalPostLoadRotation;

        // For example, EXIF 6 with a caller rotation of 270 gives 360, and postRotate accepts any
        // angle.
        if(rotation != 0)
        {
            // postRotate turns about the origin; createBitmap shifts the transformed bounds back
            // to start at zero, so no translate is needed.
            mat.postRotate(rotation);
        }

        // Create Bitmap
        originalWidth = mOriginalBitmap.getWidth();
        originalHeight = mOriginalBitmap.getHeight();
        Bitmap scaledAndRotatedBitmap;
        try {
            scaledAndRotatedBitmap = Bitmap.createBitmap(mOriginalBitmap,
                    0, 0, originalWidth, originalHeight, mat, true); // filter the new bitmap
        } catch (OutOfMemoryError e) {
            // The caller treats this null as a failed load.
            return null;
        }

        return scaledAndRotatedBitmap;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ExifTag> getExifTagList() {
        return mExifTagList;
    }
}
