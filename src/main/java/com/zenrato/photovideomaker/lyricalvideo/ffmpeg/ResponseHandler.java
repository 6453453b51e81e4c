package com.zenrato.photovideomaker.lyricalvideo.ffmpeg;

/**
 * Base callbacks for the start and end of a command run.
 */
public interface ResponseHandler {
    /**
     * on start execution
     */
    void onStart();

    /**
     * on command execution finished
     */
    void onFinish();
}
