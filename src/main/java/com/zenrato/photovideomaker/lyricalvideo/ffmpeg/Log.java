/*
 * Wraps android.util.Log behind a switch that starts off, so nothing is written until
 * setDebug(true) is called; setTag changes the tag.
 */
package com.zenrato.photovideomaker.lyricalvideo.ffmpeg;

class Log {
    /**
     * Defaults to the simple name of the FFmpeg class.
     */
    private static String TAG = FFmpeg.class.getSimpleName();
    private static boolean DEBUG = false;

    /**
     * A null message is logged as an empty string instead of throwing, and the other message
     * methods do the same.
     */
    static void d(Object message) {
        if (DEBUG) android.util.Log.d(TAG, (message == null) ? "" : message.toString());
    }

    static void e(Object message) {
        if (DEBUG) android.util.Log.e(TAG, (message == null) ? "" : message.toString());
    }

    static void e(Object message, Throwable throwable) {
        if (DEBUG)
            android.util.Log.e(TAG, (message == null) ? "" : message.toString(), throwable);
    }

    static void e(Throwable throwable) {
        if (DEBUG) android.util.Log.e(TAG, "", throwable);
    }

    static void i(Object message) {
        if (DEBUG) android.util.Log.i(TAG, (message == null) ? "" : message.toString());
    }

    public static void setDebug(boolean enabled) {
        DEBUG = enabled;
    }

    public static void setTag(String tag) {
        TAG = tag;
    }

    static void w(Object message) {
        if (DEBUG) android.util.Log.w(TAG, (message == null) ? "" : message.toString());
    }
}
