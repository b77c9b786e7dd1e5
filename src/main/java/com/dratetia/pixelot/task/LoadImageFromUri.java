/*
 * Loads the image behind a BitmapHolder's URI in the background and stores a mutable, upright
 * bitmap in the holder. The URI is opened up to three times: for a bounds-only decode, for a
 * full-size decode, and for LoadScaleAndRotateBitmapHelper to read orientation and EXIF tags. An
 * immutable decode is copied into a mutable bitmap through a memory-mapped temp file. A failure
 * keeps a string resource id, and most failures also send a load error event to analytics.
 * onPostExecute posts the outcome as a LoadCompleteEvent.
 */
package com.dratetia.pixelot.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dratetia.pixelot.BitmapHolder;
import com.dratetia.pixelot.BlurService;
import com.dratetia.pixelot.Injector;
import com.dratetia.pixelot.R;
import com.dratetia.pixelot.events.LoadCompleteEvent;
import com.dratetia.pixelot.managers.VersionManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import javax.inject.Inject;

public class LoadImageFromUri extends AsyncTask<BitmapHolder, Void, Boolean> implements TaskIsCancelled {

    private final Context mContext;
    private final Bus mBus;
    /**
     * String resource id of the failure message; it stays 0 when loading succeeds.
     */
    private int mToastTextId;
    private String mToastTextString;
    @SuppressWarnings("UnusedDeclaration")
    @Inject
    VersionManager mVersionManager;
    /**
     * Receives a "load"/"error" event whose label names the step that failed.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Inject
    Tracker mTracker;

    public LoadImageFromUri(Context context, Bus bus) {
        // The context must implement Injector, since it is cast to fill the @Inject fields;
        // mContext is set first because the cast reads it.
        mContext = context;
        ((Injector) mContext).inject(this);
        mBus = bus;
    }

    @Override
    protected Boolean doInBackground(BitmapHolder... params) {
        // Returns false for a task cancelled before it starts or given no holder.
        if(isCancelled())
        {
            return false;
        }
        if(params.length < 1)
        {
            return false;
        }
        BitmapHolder bitmapHolder = params[0];
        // The holder's old bitmap is cleared before anything is decoded, so it is cleared even if
        // this load then fails.
        bitmapHolder.clearBitmap();

        InputStream is = null;
        Bitmap originalImageBitmap = null;
        try {
            is = mContext.getContentResolver().openInputStream(bitmapHolder.getUri());
            if(is == null)
            {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("load").setAction("error").setLabel("inputStream").build());
                mToastTextId = R.string.could_not_load_image;
                return false;
            }

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            //noinspection UnusedAssignment
            originalImageBitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
            is.close();
            is = null;

            // The same options object is reused for the full decode, so the bounds-only flag has
            // to be turned off.
            bitmapOptions.inJustDecodeBounds = false;

            setOptionsInMutable(bitmapOptions);

            is = mContext.getContentResolver().openInputStream(bitmapHolder.getUri());
            if(is == null)
            {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("load").setAction("error").setLabel("inputStream2").build());
                mToastTextId = R.string.could_not_load_image;
                return false;
            }
            // Let's always try to load the full size bitmap.
            bitmapOptions.inSampleSize = 1;
            originalImageBitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
            // The holder records the sample size the decode was asked for, which is 1 here.
            bitmapHolder.setSampleSize(bitmapOptions.inSampleSize);

            if(originalImageBitmap == null) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("load").setAction("error").setLabel("bitmap").build());
                mToastTextId = R.string.could_not_load_image;
                is.close();
                return false;
            }

            if (!originalImageBitmap.isMutable()) {
                // if it's immutable, we create a mutable copy and recycle it.
                originalImageBitmap = copyBitmapAndRecycle(mContext, originalImageBitmap);
            }
            // A null copy means the temp-file route failed, and that ends the load.
            if (originalImageBitmap == null) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("load").setAction("error").setLabel("bitmap").build());
                mToastTextId = R.string.could_not_load_image;
                is.close();
                return false;
            }

            // The previous stream has been consumed; open a new one for reading the EXIF data
            is.close();
            is = mContext.getContentResolver().openInputStream(bitmapHolder.getUri());
            if(is == null)
            {
                mToastTextId = R.string.could_not_load_image;
                return false;
            }
            // The helper closes this stream itself after reading EXIF. The 0 asks for no rotation
            // beyond the picture's own orientation. The helper returns null on cancel or when
            // memory runs out.
            LoadScaleAndRotateBitmapHelper helper = new LoadScaleAndRotateBitmapHelper(mContext, bitmapHolder.getUri(), is, originalImageBitmap, this, 0);
            Bitmap bitmap = helper.load();
            if(bitmap == null) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("load").setAction("error").setLabel("bitmap2").build());
                mToastTextId = R.string.could_not_load_image;
                is.close();
                return false;
            }
            bitmapHolder.setExifTagList(helper.getExifTagList());
            // Bitmap.createBitmap may hand back its source, so the decoded bitmap is recycled only
            // when a different one came back.
            if (bitmap != originalImageBitmap) {
                if(!originalImageBitmap.isRecycled()) {
                    originalImageBitmap.recycle();
                }
                originalImageBitmap = bitmap;
            }

            is.close();
            is = null;

            // Last cancel check before the result is stored, so a cancelled load puts no bitmap
            // into the holder.
            if(isCancelled())
            {
                return false;
            }

            bitmapHolder.setBitmap(originalImageBitmap);
            // A newly loaded picture starts with no layers and with the active-changes flag off.
            bitmapHolder.clearLayers();
            bitmapHolder.setActiveChanges(false);

        } catch (IOException e) {
            mToastTextId = R.string.could_not_load_image;
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess)
    {
        // Nothing is posted for a cancelled task.
        if(!isCancelled()) {
            mBus.post(new LoadCompleteEvent(isSuccess, mToastTextId, mToastTextString));
        }
    }

    /**
     * Returns a mutable ARGB_8888 copy, or the same bitmap when it is already mutable; on success
     * an immutable input ends up recycled. Returns null when the temp file cannot be opened,
     * mapped or written.
     */
    private static Bitmap copyBitmapAndRecycle(Context context, Bitmap bitmap) {
        Log.d(BlurService.TAG, "copyBitmapAndRecycle called");
        Bitmap copy = null;
        if (!bitmap.isMutable()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Copy the pixels through a memory-mapped temp file into a new mutable bitmap.
            // The original bitmap is recycled.

            File dir = getDirForTempFile(context);
            File tmpFile = new File(dir, "_pixelot_immutable");
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(tmpFile, "rw");
            } catch (FileNotFoundException e) {
                Log.e(BlurService.TAG, "Caught exception while getting immutable bitmap: " + e.getMessage());
                return null;
            }
            FileChannel channel = randomAccessFile.getChannel();
            try {
                // Maps width*height*4 bytes, 4 per ARGB_8888 pixel; for example, 1000x800 maps
                // 3,200,000 bytes.
                MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
                bitmap.copyPixelsToBuffer(map);
                // The source is recycled before the copy is allocated, so both pixel sets are
                // never in the heap together; meanwhile the pixels live in the mapped file.
                bitmap.recycle();
                // The mapped buffer is rewound next, because copyPixelsToBuffer left its position
                // at the end.
                copy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                ((Buffer) map).position(0);
                copy.copyPixelsFromBuffer(map);
                channel.close();
                randomAccessFile.close();
            } catch (IOException e) {
                Log.e(BlurService.TAG, "Caught exception while getting immutable bitmap: " + e.getMessage());
                try {
                    // Closing the file closes its channel too.
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
                tmpFile.delete();
                return null;
            }
            // Removed on success, as it is on the mapping failure above.
            tmpFile.delete();
        }
        else {
            copy = bitmap;
        }
        return copy;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static File getDirForTempFile(Context context)
    {
        // Uses the app's external files dir first. When that is null, it falls back to the
        // external storage root on API 8+, or else to a path built from the package name.
        File dir = context.getExternalFilesDir(null);
        //noinspection VariableNotUsedInsideIf
        if(dir == null)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                dir = Environment.getExternalStorageDirectory();
            }
            else {
                dir = new File("/Android/data/" + context.getPackageName() + "/files");
            }
        }
        return dir;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setOptionsInMutable(BitmapFactory.Options bitmapOptions)
    {
        // inMutable exists only from API 11. Below that, a decoded bitmap may come back immutable
        // and then goes through copyBitmapAndRecycle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            bitmapOptions.inMutable = true;
        }
    }
}
