/*
 * Streams each entry of the archive into the target folder, creating parent folders as needed and
 * reusing one 8 KB buffer for every copy.
 */
package com.zenrato.photovideomaker.lyricalvideo.widget;

import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a downloaded template beside the archive, into a folder named after it
 * ("a/story.zip" into "a/story/").
 */
public class ZipHelper {

    public static void unzip(String zipPath) throws IOException {
        File zip = new File(zipPath);
        File target = new File(zip.getParentFile(), AppState.getFolderName(zip.getName()));
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // Parent folders are made for every entry, because an archive may list a file
                // before its folder or without a folder entry at all.
                out.getParentFile().mkdirs();
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                    int n;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies one entry, and getNextEntry then moves on to the next.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
