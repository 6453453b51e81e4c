package com.zenrato.photovideomaker.lyricalvideo.ffmpeg;

/**
 * Handle to one running command, used to stop, kill or poll it.
 */
public interface FFtask {

    /**
     * stop the process
     */
    void sendQuitSignal();

    /**
     * Destroy the process
     * @return true for successful
     */
    boolean killRunningProcess();

    /**
     * check if process is completed
     * @return true if process is completed
     */
    boolean isProcessCompleted();


}
