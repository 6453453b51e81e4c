/*
 * Resolves the music output folder once, when the class first loads, from AppState.appContext,
 * which must already be set by then.
 */
package com.zenrato.photovideomaker.lyricalvideo.CommonClass;

import android.os.Environment;

import java.io.File;

/**
 * Files of the music trimmer: the folder cut songs are written to.
 */
public class FileUtils {

    /** The app's own music folder on external storage; created when a cut is saved. */
    public static File audioDir = AppState.appContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC);

    public static boolean deleteFile(File file) {
        // Returns false when nothing was deleted, including when the file does not exist.
        return file.delete();
    }
}
