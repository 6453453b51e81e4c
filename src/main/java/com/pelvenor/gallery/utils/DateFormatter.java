/*
 * Stateless formatters; each call is independent and keeps no shared state.
 */
package com.pelvenor.gallery.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of the gallery grid: a video's length and the fast-scroll label of a photo's date.
 */
public class DateFormatter {

    /** Milliseconds as "m:ss", e.g. 75000 gives "1:15". */
    public String formatDuration(long millis) {
        // Integer division drops partial seconds, so 59999 gives "0:59". Minutes are not capped at
        // 59, so 3700000 gives "61:40".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Milliseconds since the epoch as month and year, e.g. "Sep 2020". */
    public String formatDate(long millis) {
        // A new SimpleDateFormat per call, since that class is not thread-safe. Month names and
        // time zone follow the device defaults.
        return new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(new Date(millis));
    }
}
