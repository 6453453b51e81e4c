/*
 * A Runnable that can also be told to cancel.
 */
package com.zenrato.photovideomaker.lyricalvideo.ffmpeg;

public interface FFbinaryObserver extends Runnable {

    /**
     * cancel the task
     */
    void cancel();
}
