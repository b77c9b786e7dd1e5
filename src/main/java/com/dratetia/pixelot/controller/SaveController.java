/*
 * Backs the save screen. On preInit, a background task makes sure the save folder exists and is
 * writable, renders the held image once into a full-size bitmap, and then tells the view whether
 * it is ready. The view then reads the folder status, file name and EXIF choice, asks for scaled
 * previews, and triggers the save through BlurService. A SaveCompleteEvent either closes the
 * screen or clears the busy state.
 */
package com.dratetia.pixelot.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dratetia.pixelot.BitmapHolder;
import com.dratetia.pixelot.BlurService;
import com.dratetia.pixelot.MainActivity;
import com.dratetia.pixelot.R;
import com.dratetia.pixelot.events.SaveCompleteEvent;
import com.dratetia.pixelot.managers.FileManager;
import com.dratetia.pixelot.task.RenderBitmap;
import com.dratetia.pixelot.views.SaveView;
import com.squareup.otto.Subscribe;

import flow.Flow;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class SaveController {

    private final Context mContext;
    private final boolean mForShare;
    private final FileManager mFileManager;
    private final BlurService mBlurService;
    private final Flow mFlow;
    private final BitmapHolder mBitmapHolder;
    /**
     * Created once per controller, and an AsyncTask can execute only once, so preInit may be
     * called only once per instance.
     */
    private final InitAsyncTask mInitAsyncTask;

    private boolean mFolderOK;
    private File mFolder;
    private SaveView mSaveView;
    private Bitmap mSaveBitmap;
    private boolean mCopyExif;

    @Inject
    public SaveController(MainActivity context, @Named("forShare") boolean forShare,
                          FileManager fileManager, BlurService blurService, Flow flow,
                          BitmapHolder bitmapHolder) {
        mContext = context;
        mForShare = forShare;
        mFileManager = fileManager;
        mBlurService = blurService;
        mFlow = flow;
        mBitmapHolder = bitmapHolder;

        mInitAsyncTask = new InitAsyncTask();
    }

    public void preInit(SaveView saveView) {
        // The view is stored before the task starts because onPostExecute reports to it.
        mSaveView = saveView;
        mSaveView.setForShare(mForShare);

        mInitAsyncTask.execute();
    }

    @Subscribe
    public void onSaveCompleteEvent(SaveCompleteEvent event) {
        // On success the screen is popped; on failure only the busy state is cleared, so the user
        // can try again.
        if (event.isSuccess()) {
            Toast.makeText(mContext, R.string.toast_save_success, Toast.LENGTH_LONG).show();
            mFlow.goBack();
        } else {
            mSaveView.setWorking(false);
        }
    }

    public void onSaveClicked(boolean share, boolean overwrite) {
        // Uses mFolder as set by the init task, so this expects initialization to have finished.
        File file = new File(mFolder, mFileManager.getSaveFileName());

        if (!overwrite && file.exists()) {
            mSaveView.showOverwriteWarning(true);

        } else {
            mSaveView.setWorking(true);

            mBlurService.saveBitmap(share, mFolder, mFileManager.getSaveFileName(),
                    mCopyExif);
        }
    }

    public String getSaveFolderName() {
        return mFileManager.getCurrentSaveFolder();
    }

    public boolean isFolderOK() {
        return mFolderOK;
    }

    public boolean isFileNameOK() {
        // Valid names are non-null, not blank and contain no slash, so "a.jpg" passes while "   "
        // and "dir/a.jpg" fail.
        return mFileManager.getSaveFileName() != null && !mFileManager.getSaveFileName().matches("^\\s*$") && !mFileManager.getSaveFileName().contains("/");
    }

    public void setSaveFileName(String fileName) {
        mFileManager.setSaveFileName(fileName);
    }

    public String getSaveFileName() {
        return mFileManager.getSaveFileName();
    }

    public void setCopyExif(boolean copyExif) {
        mCopyExif = copyExif;
    }

    public boolean shouldCopyExif() {
        return mCopyExif;
    }

    /**
     * Returns null when there is no rendered bitmap or either target size is zero.
     */
    public Bitmap getScaledBitmap(int width, int height) {

        Bitmap scaled = null;

        if (mSaveBitmap != null && width != 0 && height != 0) {

            int w;
            int h;
            // Scales so the result covers the whole box while keeping the aspect ratio. For
            // example, a 2000x1000 bitmap and a 400x400 box give ratios 5 and 2.5, so h = 400 and
            // w = 2000*400/1000 = 800.
            if ((float) mSaveBitmap.getWidth() / width > (float) mSaveBitmap.getHeight() / height) {

                h = height;
                w = (int) ((float) (mSaveBitmap.getWidth() * h) / mSaveBitmap.getHeight());

            } else {

                w = width;
                h = (int) ((float) (mSaveBitmap.getHeight() * w) / mSaveBitmap.getWidth());
            }

            scaled = Bitmap.createScaledBitmap(mSaveBitmap, w, h, true);
        }

        return scaled;
    }

    private class InitAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            mFolder = new File(mFileManager.getCurrentSaveFolder());

            if (!mFolder.exists()) {
                // The result of mkdirs is not checked; mFolderOK below reflects the actual
                // outcome.
                mFolder.mkdirs();
            }

            mFolderOK = mFolder.isDirectory() && mFolder.canWrite();


            // Releases a bitmap from an earlier run before replacing it.
            if (mSaveBitmap != null && !mSaveBitmap.isRecycled()) {
                mSaveBitmap.recycle();
            }

            if (isCancelled()) {
                // When the task is cancelled, onPostExecute is not called, so this null is never
                // unboxed there.
                return null;
            }

            //Render bitmap one time, and reuse it for as many times as needed
            try {
                Bitmap original = mBitmapHolder.getBitmap();

                mSaveBitmap = Bitmap.createBitmap(original.getWidth(),
                        original.getHeight(),
                        original.getConfig());

                RenderBitmap.renderBitmap(mBitmapHolder, mSaveBitmap);
            } catch (NullPointerException e) {
                if (!isCancelled()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isOK) {
            // Runs on the main thread, so the view can be updated here.
            if (!isCancelled()) {
                if (!isOK) {
                    mSaveView.reportInitFailure();
                } else {
                    mSaveView.notifyDataReady();
                }
            }
        }
    }
}
