/*
 * Runs the block blur job for one TaskData on a background thread and reports completion,
 * cancellation and progress as Otto bus events.
 */
package com.dratetia.pixelot.task;

import com.dratetia.pixelot.events.BlurCompleteEvent;
import com.dratetia.pixelot.events.ProgressUpdateEvent;
import com.dratetia.pixelot.events.UserRequestedCancelEvent;
import com.dratetia.pixelot.job.BlurImageJob;
import com.dratetia.pixelot.model.TaskData;
import com.squareup.otto.Bus;

public class BlurImage extends BaseBlurImage {

    private Bus mBus;

    /**
     * The same event instance is reused for every progress post, so a subscriber that keeps it
     * sees later percents.
     */
    private final ProgressUpdateEvent mProgressUpdateEvent = new ProgressUpdateEvent();

    public BlurImage(Bus bus) {
        mBus = bus;
    }

    @Override
    protected Void doInBackground(TaskData... params) {
        // The job reads this task's cancel flag through the callback, so a cancel() reaches it
        // while it runs.
        new BlurImageJob(new BlurImageJob.Cancellable() {
            @Override
            public boolean isCancelled() {
                return BlurImage.this.isCancelled();
            }
        }).runBlurTask(params[0]);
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
