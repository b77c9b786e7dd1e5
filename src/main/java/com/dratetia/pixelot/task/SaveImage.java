/*
 * Renders a held bitmap and saves it as a JPEG file on a background thread, then reports the
 * outcome on the bus. The bitmap is rendered, compressed at quality 100 into the target directory,
 * optionally given EXIF tags from the holder, and handed to the media scanner. Success is marked
 * by a non-null file Uri. Any exception leaves the Uri null and keeps its message in a field that
 * is read when the SaveCompleteEvent is posted.
 */
package com.dratetia.pixelot.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dratetia.pixelot.BitmapHolder;
import com.dratetia.pixelot.BlurApplication;
import com.dratetia.pixelot.events.SaveCompleteEvent;
import com.squareup.otto.Bus;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImage extends AsyncTask<BitmapHolder, Void, Uri> {

    private static final String TAG = BlurApplication.TAG + "/SaveImage";
    private final Context mContext;
    private final File mSaveDirectory;
    private final String mSaveFileName;
    private final boolean mWriteExif;
    private final boolean mForShare;
    private final Bus mBus;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes writes in
     * doInBackground visible there.
     */
    private String mExceptionMessage;

    public SaveImage(Context context, Bus bus, File saveDirectory, String saveFileName, boolean forShare, boolean writeExif) {
        mContext = context;
        mBus = bus;
        mSaveDirectory = saveDirectory;
        mSaveFileName = saveFileName;
        mForShare = forShare;
        mWriteExif = writeExif;
    }

    @Override
    protected Uri doInBackground(BitmapHolder... params) {
        Log.i(TAG, "begin save op: " + params[0].getBitmap());
        Log.i(TAG, params[0].getBitmap().getWidth() + "x" + params[0].getBitmap().getHeight());
        FileOutputStream fileOutputStream = null;
        try {
            // Called on the holder's own bitmap before compression, so whatever it draws into that
            // bitmap is what gets written.
            RenderBitmap.renderBitmap(params[0], params[0].getBitmap());
            // mkdirs returns false when the directory already exists, so its result is ignored; a
            // missing directory makes the stream constructor throw instead.
            mSaveDirectory.mkdirs();
            File file = new File(mSaveDirectory, mSaveFileName);
            fileOutputStream = new FileOutputStream(file);
            Log.i(TAG, "opened output stream: " + file);
            params[0].getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            Log.i(TAG, "wrote bitmap: " + file);
            fileOutputStream.flush();
            Log.i(TAG, "flushed stream: " + file);
            // The stream is closed before the EXIF step because writeExif works on the saved file
            // by its path.
            fileOutputStream.close();
            Log.i(TAG, "closed stream: " + file);
            // Skipped when EXIF writing is off or the holder carries no tag list.
            if (mWriteExif && params[0].getExifTagList() != null) {
                Log.i(TAG, "begin exif save: " + file);
                ExifInterface ei = new ExifInterface();
                ei.setTags(params[0].getExifTagList());
                // Clear the orientation and dimension tags copied from the original image
                ei.deleteTag(ExifInterface.TAG_ORIENTATION);
                ei.deleteTag(ExifInterface.TAG_PIXEL_X_DIMENSION);
                ei.deleteTag(ExifInterface.TAG_PIXEL_Y_DIMENSION);
                Log.i(TAG, "pre-exif-write: " + file);
                ei.writeExif(file.getAbsolutePath());
                Log.i(TAG, "post-exif-write: " + file);
            }
            // The scan runs asynchronously and its callback only logs, so the Uri is returned
            // without waiting for it.
            MediaScannerConnection.scanFile(mContext,
                    new String[]{
                            file.toString()
                    },
                    new String[]{"image/jpeg"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d(TAG, "osc: " + path);
                        }
                    });
            Log.i(TAG, "done: " + file);
            return Uri.fromFile(file);
        } catch (Exception e) {
            Log.i(TAG, "failed with exception: " + e.getMessage());
            mExceptionMessage = e.getMessage();
        } finally {
            // Closing again is harmless because a second close on a FileOutputStream has no
            // effect, and it also covers an exception thrown before the first close.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    mExceptionMessage = e.getMessage();
                    Log.d(TAG, "welp, could not close: " + e);
                }
            }
            Log.i(TAG, "finally done");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Uri outputFileUri) {
        // Success comes from the Uri alone, e.g. a null Uri gives false together with the stored
        // exception message.
        mBus.post(new SaveCompleteEvent(outputFileUri != null, outputFileUri, mForShare, mExceptionMessage));
    }
}
