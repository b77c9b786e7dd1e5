/*
 * Shared AsyncTask type for blur tasks: TaskData in, Integer progress, no result.
 */
package com.dratetia.pixelot.task;

import android.os.AsyncTask;

import com.dratetia.pixelot.model.TaskData;

public abstract class BaseBlurImage extends AsyncTask<TaskData, Integer, Void> {

}
