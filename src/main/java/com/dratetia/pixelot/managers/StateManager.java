/*
 * Holds one Bundle of saved UI state, with string keys for a folder chooser and save options;
 * getBundle returns the same live Bundle, so every caller sees the others' changes.
 */
package com.dratetia.pixelot.managers;

import android.os.Bundle;

public class StateManager {

    public static final String CHOOSE_FOLDER_FOCUSED = "CHOOSE_FOLDER_FOCUSED";
    public static final String CHOOSE_FOLDER_LIST = "CHOOSE_FOLDER_LIST";
    public static final String CHOOSE_FOLDER_NEW_INPUT = "CHOOSE_FOLDER_NEW_INPUT";
    public static final String SAVE_FILENAME = "SAVE_FILENAME";
    public static final String SAVE_DIRECTORY = "SAVE_DIRECTORY";
    public static final String SAVE_COPY_EXIF = "SAVE_COPY_EXIF";

    private final Bundle mBundle = new Bundle();

    public Bundle getBundle() {
        return mBundle;
    }

}
