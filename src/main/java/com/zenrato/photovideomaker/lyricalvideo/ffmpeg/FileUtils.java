/*
 * Resolves the FFMPEG_FILE_NAME file inside the app's native library directory without checking
 * that it exists.
 */
package com.zenrato.photovideomaker.lyricalvideo.ffmpeg;

import android.content.Context;

import java.io.File;

class FileUtils {
    private static final String FFMPEG_FILE_NAME = "lib..ffmpeg..so";

    static File getFFmpeg(Context context) {
        File filesDir = new File(context.getApplicationInfo().nativeLibraryDir);
        return new File(filesDir, FFMPEG_FILE_NAME);
    }
}
