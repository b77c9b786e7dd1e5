/*
 * Runs the Gaussian blur job for one TaskData in the background and posts completion, cancellation
 * or progress on the Otto bus.
 */
package com.dratetia.pixelot.task;

import android.content.Context;

import com.dratetia.pixelot.events.BlurCompleteEvent;
import com.dratetia.pixelot.events.ProgressUpdateEvent;
import com.dratetia.pixelot.events.UserRequestedCancelEvent;
import com.dratetia.pixelot.job.GaussianBlurImageJob;
import com.dratetia.pixelot.model.TaskData;
import com.squareup.otto.Bus;

public class GaussianBlurImage extends BaseBlurImage {

    private final Context mContext;
    private Bus mBus;

    /**
     * Reused for every progress post; only its percent changes.
     */
    private final ProgressUpdateEvent mProgressUpdateEvent = new ProgressUpdateEvent();

    public GaussianBlurImage(Context context, Bus bus) {
        mContext = context;
        mBus = bus;
    }

    @Override
    protected Void doInBackground(TaskData... params) {
        // This job is given no cancel callback. A cancel() therefore only changes which callback
        // runs at the end: onCancelled instead of onPostExecute.
        new GaussianBlurImageJob(mContext).runBlurTask(params[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        mBus.post(new BlurCompleteEvent());
    }

    @Override
    protected void onCancelled(Void result)
    {
        mBus.post(new UserRequestedCancelEvent());
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        mProgressUpdateEvent.setPercent(progress[0]);
        mBus.post(mProgressUpdateEvent);
    }
}
