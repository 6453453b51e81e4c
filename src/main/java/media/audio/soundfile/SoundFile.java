/*
 * Loads the whole file into memory, skips an ID3v2 tag, then scans byte by byte for MPEG Layer III
 * headers. Each accepted frame's offset, length and gain go into parallel arrays that double in
 * size as they fill. The first recorded frame fixes the sample rate and frame size, and later
 * headers must match both. writeFile reopens the file and copies frame bytes from the recorded
 * offsets.
 */
package media.audio.soundfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * An MP3 file read frame by frame (MPEG 1, 2 and 2.5, Layer III), without decoding: each frame's
 * byte offset and a gain for the waveform. A frame holds getSamplesPerFrame() samples at
 * getSampleRate(), and the trimmer counts in these frames. Cuts copy whole frames.
 */
public class SoundFile {

    public interface ProgressListener {
        /** Returns false to stop reading. */
        boolean reportProgress(double fractionComplete);
    }

    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private final File file;
    private int numFrames;
    /**
     * The three arrays are parallel: index i describes frame i, and only the first numFrames
     * entries hold data.
     */
    private int[] frameOffsets = new int[64];
    private int[] frameLens = new int[64];
    private int[] frameGains = new int[64];
    private int sampleRate;
    private int samplesPerFrame;

    private SoundFile(File file) {
        this.file = file;
    }

    /**
     * Reads the whole file on the calling thread. Returns null when the name has no extension or
     * one other than mp3; throws when the file can't be read or holds no MP3 frame.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        String name = new File(path).getName().toLowerCase();
        if (!name.endsWith(".mp3")) {
            return null;
        }
        SoundFile soundFile = new SoundFile(new File(path));
        soundFile.read(listener);
        if (soundFile.numFrames == 0) {
            throw new IOException("No MP3 frames in " + path);
        }
        return soundFile;
    }

    private void read(ProgressListener listener) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        int pos = 0;
        // Each size byte holds 7 bits, so size bytes 00 00 02 01 give 2·128 + 1 = 257, and
        // scanning starts at byte 267, or 277 with a footer.
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // ID3v2 tag: a syncsafe size, plus a 10-byte footer when flag 0x10 is set
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f))
                    + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        int lastReport = 0;
        while (pos + 4 <= data.length) {
            int len = frameLength(data, pos);
            // The first frame counts only if another header or the end of the file follows it
            if (len > 0 && pos + len <= data.length && (numFrames > 0 || pos + len == data.length
                    || (pos + len + 4 <= data.length && frameLength(data, pos + len) > 0))) {
                addFrame(data, pos, len);
                pos += len;
            } else {
                // When no valid frame starts here, the scan moves on one byte to find sync again;
                // this skips junk, trailing tags and first frames that fail the check.
                pos++;
            }
            // Progress is reported about every 64 KB scanned. A listener that returns false stops
            // reading and keeps the frames found so far; create then throws only if none were
            // found.
            if (listener != null && pos - lastReport > 65536) {
                lastReport = pos;
                if (!listener.reportProgress((double) pos / data.length)) {
                    return;
                }
            }
        }
        if (listener != null) {
            listener.reportProgress(1.0);
        }
    }

    /** Length in bytes of the Layer III frame whose header is at b[p], or 0 if there is none. */
    private int frameLength(byte[] b, int p) {
        if ((b[p] & 0xff) != 0xff || (b[p + 1] & 0xe0) != 0xe0) {
            return 0;
        }
        int version = (b[p + 1] >> 3) & 3;          // 0: MPEG 2.5, 2: MPEG 2, 3: MPEG 1
        int layer = (b[p + 1] >> 1) & 3;            // 1: Layer III
        int bitrateIndex = (b[p + 2] >> 4) & 15;
        int rateIndex = (b[p + 2] >> 2) & 3;
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        // Rates halve for MPEG 2 and are quartered for MPEG 2.5: rate index 0 gives 44100, 22050
        // or 11025 Hz.
        int rate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        int spf = version == 3 ? 1152 : 576;
        // Once a frame is recorded, a header with another rate or frame size counts as no frame.
        if (numFrames > 0 && (rate != sampleRate || spf != samplesPerFrame)) {
            return 0;
        }
        int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        int padding = (b[p + 2] >> 1) & 1;
        if (numFrames == 0) {
            sampleRate = rate;
            samplesPerFrame = spf;
        }
        // Frame bytes are samples per frame / 8 × bitrate / rate + padding. MPEG 1 at 128 kbps and
        // 44100 Hz gives 144 × 128000 / 44100 = 417, or 418 with padding.
        return spf / 8 * bitrate / rate + padding;
    }

    /**
     * Records a frame with the largest global gain of its granules and channels, read from its side
     * information. A leading Xing/Info frame (encoder data, no audio) is skipped.
     */
    private void addFrame(byte[] f, int offset, int len) {
        boolean mpeg1 = ((f[offset + 1] >> 3) & 3) == 3;
        boolean mono = ((f[offset + 3] >> 6) & 3) == 3;
        // Side information starts after the 4-byte header, plus a 2-byte CRC when the protection
        // bit is 0.
        int sideInfo = offset + 4 + ((f[offset + 1] & 1) == 0 ? 2 : 0);
        if (numFrames == 0) {
            // The Xing or Info tag is looked for in up to 40 bytes after the header, fewer when
            // the frame ends sooner.
            String head = new String(f, sideInfo, Math.min(offset + len - sideInfo, 40), StandardCharsets.ISO_8859_1);
            if (head.contains("Xing") || head.contains("Info")) {
                return;
            }
        }
        int channels = mono ? 1 : 2;
        // This skips to the first granule's fields. MPEG 1 has 9 bits of main_data_begin, then 5
        // or 3 private bits, then 4 scfsi bits per channel; MPEG 2 has 8 bits, then 1 or 2 private
        // bits. Global gain sits 21 bits into each entry, which is 59 bits long in MPEG 1 and 63
        // in MPEG 2.
        int bit = sideInfo * 8 + (mpeg1 ? 9 + (mono ? 5 : 3) + 4 * channels : 8 + channels);
        int gain = 0;
        // MPEG 1 has two granules and MPEG 2 one, so a stereo MPEG 1 frame compares four gains.
        for (int i = 0; i < (mpeg1 ? 2 : 1) * channels; i++) {
            gain = Math.max(gain, readBits(f, bit + (mpeg1 ? 59 : 63) * i + 21, 8));
        }
        // Arrays double when full (64, 128, 256 and so on), so a file of n frames causes about
        // log2(n / 64) copies.
        if (numFrames == frameOffsets.length) {
            frameOffsets = Arrays.copyOf(frameOffsets, numFrames * 2);
            frameLens = Arrays.copyOf(frameLens, numFrames * 2);
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        frameOffsets[numFrames] = offset;
        frameLens[numFrames] = len;
        frameGains[numFrames] = gain;
        numFrames++;
    }

    private static int readBits(byte[] b, int bit, int count) {
        int value = 0;
        for (int i = bit; i < bit + count; i++) {
            // Bits are read most significant first: bit index i is bit 7 - i % 8 of byte i / 8.
            value = value << 1 | ((b[i >> 3] >> (7 - (i & 7))) & 1);
        }
        return value;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return Arrays.copyOf(frameGains, numFrames);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /**
     * Byte offset in the file where the frame starts; a frame past the last gives the end of the
     * last frame, a negative one -1.
     */
    public int getSeekableFrameOffset(int frame) {
        if (frame < 0) {
            return -1;
        }
        if (frame >= numFrames) {
            return frameOffsets[numFrames - 1] + frameLens[numFrames - 1];
        }
        return frameOffsets[frame];
    }

    /** Copies frames [startFrame, startFrame + numFrames) of this file to out, as an MP3 file. */
    public void writeFile(File out, int startFrame, int numFrames) throws IOException {
        // The range is clamped to the frames that were read: startFrame -3 with numFrames 10
        // copies frames 0 to 6.
        int from = Math.max(0, startFrame);
        int to = Math.min(this.numFrames, startFrame + numFrames);
        byte[] buffer = new byte[4096];
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             FileOutputStream os = new FileOutputStream(out)) {
            for (int i = from; i < to; i++) {
                // The buffer grows to the largest frame met so far and never shrinks.
                if (frameLens[i] > buffer.length) {
                    buffer = new byte[frameLens[i]];
                }
                // Each frame is read from its recorded offset, so tags and junk skipped during
                // reading are left out of the output.
                in.seek(frameOffsets[i]);
                in.readFully(buffer, 0, frameLens[i]);
                os.write(buffer, 0, frameLens[i]);
            }
        }
    }
}
