/*
 * Gives every callback of FFcommandExecuteResponseHandler an empty body, so a subclass can
 * override only the events it needs.
 */
package com.zenrato.photovideomaker.lyricalvideo.ffmpeg;

public class ExecuteBinaryResponseHandler implements FFcommandExecuteResponseHandler{

    @Override
    public void onFailure(String s) {

    }

    @Override
    public void onSuccess(String s) {

    }

    @Override
    public void onProgress(String s) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }
}
