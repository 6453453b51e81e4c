/*
 * Resolves a Uri to a file path: file Uris directly, anything else by asking the content resolver
 * for the DATA column.
 */
package com.zenrato.photovideomaker.lyricalvideo.CommonClass;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked picture's Uri into the path of its file.
 */
public class MediaUtils {

    /** The file path of a file:// Uri, or the DATA column of a content:// one; null if neither. */
    public static String getPathFromUri(Context context, Uri uri) {
        // The scheme test ignores case, and a Uri with no scheme goes on to the query.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Try-with-resources closes the cursor on every path, including the early return of the
        // first row.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
