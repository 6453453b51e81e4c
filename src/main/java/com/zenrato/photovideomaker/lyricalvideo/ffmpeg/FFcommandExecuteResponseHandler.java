package com.zenrato.photovideomaker.lyricalvideo.ffmpeg;

/**
 * Adds per-command output callbacks to the start and finish hooks of ResponseHandler.
 */
public interface FFcommandExecuteResponseHandler extends ResponseHandler {
    /**
     * on 'ffmpeg' command failure
     */
    void onFailure(String s);

    /**
     * on 'ffmpeg' command success
     */
    void onSuccess(String s);

    /**
     * on 'ffmpeg' command progress
     */
    void onProgress(String s);
}
