/*
 * Lets a helper poll whether its owning task has been cancelled.
 */
package com.dratetia.pixelot.task;

public interface TaskIsCancelled {
    boolean isCancelled();
}
