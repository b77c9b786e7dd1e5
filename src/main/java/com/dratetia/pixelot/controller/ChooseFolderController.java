/*
 * Browses the device's folders and creates new ones, doing the file work in AsyncTasks and handing
 * results to the attached ChooseFolderView. updateFolderList resolves a path to its nearest
 * existing ancestor, records it as the current folder, and builds a sorted list of its subfolders
 * headed by a ".." entry. mkdir creates a subfolder of the current folder and then reloads the
 * list inside it. mCurrentFolder is written on the background thread and read on the main thread
 * after the task completes.
 */
package com.dratetia.pixelot.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dratetia.pixelot.R;
import com.dratetia.pixelot.events.ErrorEvent;
import com.dratetia.pixelot.model.FolderDescriptor;
import com.dratetia.pixelot.views.ChooseFolderView;
import com.squareup.otto.Bus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class ChooseFolderController {
    /**
     * Filled by the members injector; null until injection runs.
     */
    @Inject Bus mBus;

    private final Context   mContext;

    private ChooseFolderView mView;
    private FolderDescriptor mCurrentFolder;

    public ChooseFolderController(Context context) {
        mContext = context;
    }

    public void setView(ChooseFolderView view) {
        mView = view;
    }

    public String getCurrentFolderPath() {
        // mCurrentFolder is null until an updateFolderList call succeeds; so is the path.
        return mCurrentFolder == null ? null : mCurrentFolder.getAbsolutePath();
    }

    /**
     * False until a folder has been loaded.
     */
    public boolean isCurrentFolderWritable() {
        return mCurrentFolder != null && mCurrentFolder.isWritable();
    }

    public void mkdir(final String name) {
        // Needs a loaded current folder, since mCurrentFolder is dereferenced immediately.
        final File f = new File(mCurrentFolder.getAbsolutePath(), name);

        AsyncTask<Void,Void,Boolean> loader = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return f.mkdir();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // On success the list reloads inside the new folder. On failure, including a name
                // that already exists, an error naming the folder is posted to the bus.
                if (result) {
                    updateFolderList(f.getAbsolutePath());
                } else {
                    mBus.post(new ErrorEvent(
                            R.string.error_title,
                            mView.getResources().getString(R.string.error_mkdir_long, name),
                            false));
                }
            }
        };
        loader.execute();
    }

    public void updateFolderList(String path) {
        AsyncTask<Void,Void,List<FolderDescriptor>> loader =
                new AsyncTask<Void, Void, List<FolderDescriptor>>() {
            @Override
            protected List<FolderDescriptor> doInBackground(Void... params) {
                File fdpath = new File(path);
                // Climbs toward the root until an existing path is found: a missing /sdcard/a/b
                // with /sdcard present resolves to /sdcard. Reaching / or a path with no parent
                // gives null.
                while (!fdpath.exists() && !fdpath.isDirectory()) {
                    if ("/".equals(fdpath.getAbsolutePath()) ||
                        fdpath.getParent() == null) {
                        return null;
                    }
                    fdpath = new File(fdpath.getParent());
                }

                // Set before listing, on the background thread; onPostExecute reads it and passes
                // it along with the list.
                mCurrentFolder = new FolderDescriptor(
                        fdpath.getName(),
                        fdpath.getAbsolutePath(),
                        fdpath.canWrite(),
                        false);

                List<FolderDescriptor> files = new ArrayList<>();
                File list[] = fdpath.listFiles();
                if (list != null) {
                    for (File file : list) {
                        if (file.isDirectory()) {
                            FolderDescriptor fd =
                                    new FolderDescriptor(
                                            file.getName(),
                                            file.getAbsolutePath(),
                                            file.canWrite(),
                                            false);
                            files.add(fd);
                        }
                    }
                    // Only real subfolders are sorted, case-insensitively, and ".." is inserted at
                    // index 0 afterwards so it stays first.
                    Collections.sort(files, new Comparator<FolderDescriptor>() {
                        public int compare(FolderDescriptor lhs,
                                           FolderDescriptor rhs) {
                            return lhs.getName().compareToIgnoreCase(rhs.getName());
                        }
                    });
                }

                // The root has no parent and so gets no ".." entry; that entry is marked not
                // writable and carries true as its last flag.
                if (fdpath.getParent() != null) {
                    files.add(0, new FolderDescriptor(
                            "..",
                            fdpath.getParent(),
                            false,
                            true));
                }

                return files;
            }

            @Override
            protected void onPostExecute(List<FolderDescriptor> files) {
                // A null list means no existing folder was found.
                if (files == null) {
                    Toast.makeText(mContext,
                            R.string.toast_no_folder_found,
                            Toast.LENGTH_LONG).show();
                } else {
                    mView.updateView(mCurrentFolder, files);
                }
            }
        };
        loader.execute();
    }
}
