/*
 * Runs a one-off playback probe and caches the boolean under KEY, so later calls only read
 * preferences. A temp file of FRAMES identical frames is played from its last quarter through
 * MediaPlayer's offset-and-length source. The code waits up to four times that range and stores
 * true only if playback ended and the reported duration is under twice the range.
 */
package com.zenrato.photovideomaker.lyricalvideo.CommonClass;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Finds out once whether MediaPlayer, given a byte range of an MP3 file, plays only that range;
 * the answer is kept in the given preferences. The probe is a file of silent MP3 frames of which
 * the last quarter is played: a player that ignores the range plays four times as long.
 */
public class SeekTest {

    private static final String KEY = "seek_test_result";
    private static final int FRAMES = 80;
    // MPEG 1 Layer III, 32 kbit/s, 44.1 kHz, mono: 104-byte frames of 1152 samples (26 ms)
    private static final byte[] HEADER = {(byte) 0xff, (byte) 0xfb, 0x10, (byte) 0xc4};
    private static final int FRAME_LENGTH = 104;

    public static boolean canSeekAccurately(SharedPreferences prefs) {
        if (prefs.contains(KEY)) {
            // Once a result is stored it is always reused; the false default is not reached,
            // because the key exists.
            return prefs.getBoolean(KEY, false);
        }
        boolean result = false;
        MediaPlayer player = new MediaPlayer();
        try {
            File file = File.createTempFile("seektest", ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                for (int i = 0; i < FRAMES; i++) {
                    // All-zero side information decodes to silence
                    out.write(HEADER);
                    out.write(new byte[FRAME_LENGTH - HEADER.length]);
                }
            }
            // 20 frames of 1152 samples at 44100 Hz: 23040000 / 44100 = 522 ms after integer
            // division.
            long rangeMs = FRAMES / 4 * 1152 * 1000L / 44100;
            try (FileInputStream in = new FileInputStream(file)) {
                // Offset 60 × 104 = 6240 bytes and length 20 × 104 = 2080 bytes: the last quarter
                // of the 8320-byte file.
                player.setDataSource(in.getFD(), FRAMES * 3 / 4 * FRAME_LENGTH, FRAMES / 4 * FRAME_LENGTH);
                player.prepare();
                long start = System.currentTimeMillis();
                player.start();
                // Polls every 20 ms until playback stops or 4 × 522 ms have passed.
                while (player.isPlaying() && System.currentTimeMillis() - start < 4 * rangeMs) {
                    Thread.sleep(20);
                }
                result = !player.isPlaying() && player.getDuration() < 2 * rangeMs;
            }
            file.delete();
        } catch (Exception e) {
            // Any failure, including an interrupted sleep, is stored as false and so is not probed
            // again.
            result = false;
        }
        player.release();
        prefs.edit().putBoolean(KEY, result).apply();
        return result;
    }
}
