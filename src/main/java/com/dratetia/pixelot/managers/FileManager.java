/*
 * Tracks the current image's original and save file names, plus the folder to save into. reset
 * clears both names and picks a default folder: a Pixelot subfolder of the public Pictures
 * directory, or Pictures itself if that subfolder cannot be created, is not a directory or is not
 * writable. A chosen folder is kept in the default shared preferences, with the default folder as
 * fallback. Changing it posts SaveFolderChangedEvent.
 */
package com.dratetia.pixelot.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.dratetia.pixelot.Injector;
import com.dratetia.pixelot.events.SaveFolderChangedEvent;
import com.squareup.otto.Bus;

import java.io.File;

import javax.inject.Inject;

public class FileManager {

    private static final String PREF_SAVE_FOLDER = "PREF_SAVE_FOLDER";

    private final Context mContext;
    private String mDefaultFolder;

    @Inject
    Bus mBus;

    private String mOriginalFileName;
    private String mSaveFileName;

    /**
     * Injection happens before reset so that mBus is available, although reset itself only touches
     * file names and folders.
     */
    public FileManager(Context context) {
        mContext = context;
        ((Injector) mContext).inject(this);
        reset();
    }

    public void reset() {
        mOriginalFileName = null;
        mSaveFileName = null;

        // Create a default location
        mDefaultFolder =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + File.separator + "Pixelot";

        // If we can use it, override with it.
        File defaultFolderFile = new File(mDefaultFolder);
        // If mkdirs fails, for example because storage is not writable, the folder falls back to
        // the Pictures root.
        if (!defaultFolderFile.exists()) {
            if (!defaultFolderFile.mkdirs()) {
                mDefaultFolder =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            }
        } else {
            // If not a directory or we cannot write to it, revert to the base Pictures directory
            if (!defaultFolderFile.canWrite() || !defaultFolderFile.isDirectory()) {
                mDefaultFolder =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            }
        }
    }

    public String getOriginalFileName() {
        return mOriginalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        mOriginalFileName = originalFileName;
    }

    public String getSaveFileName() {
        return mSaveFileName;
    }

    public void setSaveFileName(String chosenFileName) {
        // With null, the save name is derived from mOriginalFileName, which must already be set or
        // this throws NullPointerException. The case-insensitive pattern replaces only a trailing
        // .jpg, .jpeg or .png. For example, "Beach.PNG" becomes "Beach.jpg", while "a.jpeg.txt"
        // stays unchanged.
        if (chosenFileName == null) {
            // replace file extensions with .jpg
            mSaveFileName = mOriginalFileName.replaceAll("(?i)(\\.jpe?g|\\.png)$", ".jpg");
        } else {
            mSaveFileName = chosenFileName;
        }
    }

    public String getCurrentSaveFolder() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The default is the folder chosen by the last reset, so it is used only until a folder
        // has been stored in preferences.
        return pref.getString(PREF_SAVE_FOLDER, mDefaultFolder);
    }

    public void setCurrentSaveFolder(String path) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // apply updates the in-memory preferences at once and writes to disk later. Subscribers
        // that call getCurrentSaveFolder on this event therefore already see the new path.
        pref.edit().putString(PREF_SAVE_FOLDER, path).apply();
        mBus.post(new SaveFolderChangedEvent());
    }

    public String getDefaultFolder() {
        return mDefaultFolder;
    }
}
