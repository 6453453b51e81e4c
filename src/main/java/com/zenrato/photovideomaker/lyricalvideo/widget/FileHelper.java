/*
 * Loads the entire file into memory and decodes it as UTF-8; a missing or unreadable path throws
 * IOException to the caller.
 */
package com.zenrato.photovideomaker.lyricalvideo.widget;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads a small text file, such as a template's python.json, whole.
 */
public class FileHelper {

    public static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
