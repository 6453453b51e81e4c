/*
 * Reads a song's title and artist once, in the constructor, into public fields. The file name
 * supplies the defaults. A MediaStore audio row whose DATA equals the path then overrides them.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * Title and artist of a song file, from its MediaStore row; the title falls back to the file name
 * without its extension, the artist to "".
 */
public class SongMetadataReader {
    public String title;
    public String artist = "";

    public SongMetadataReader(Activity activity, String path) {
        String name = new File(path).getName();
        // Cuts at the last dot, so "a.b.mp3" gives "a.b"; a name with no dot stays whole.
        title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // A null or empty title keeps the file-name default.
                if (cursor.getString(0) != null && !cursor.getString(0).isEmpty()) {
                    title = cursor.getString(0);
                }
                // MediaStore's unknown-artist placeholder counts as no artist, leaving artist as
                // "".
                if (cursor.getString(1) != null && !MediaStore.UNKNOWN_STRING.equals(cursor.getString(1))) {
                    artist = cursor.getString(1);
                }
            }
        } catch (RuntimeException e) {
            // No media store to ask: keep the file name
        }
    }
}
