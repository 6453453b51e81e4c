package com.zenrato.photovideomaker.lyricalvideo.ffmpeg;

import android.content.Context;

/**
 * Supplies a Context on demand to code that has none of its own.
 */
public interface FFbinaryContextProvider {

    /**
     * @return an instance of the current {@link Context}
     */
    Context provide();
}
