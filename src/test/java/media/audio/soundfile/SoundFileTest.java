/*
 * Builds MP3 files with the host's ffmpeg and checks SoundFile against ffprobe. It covers the
 * decoded sample rate, frame size and frame count, and per-frame gains that follow the loudness.
 * It checks that writeFile cuts whole frames byte for byte. It also checks which file names and
 * contents create accepts or rejects. makeMp3 and probeSeconds are public static helpers that run
 * the tools as child processes, so ffmpeg and ffprobe must be on the path.
 */
package media.audio.soundfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class SoundFileTest {

    /** Makes an MP3 with Debian's ffmpeg from a lavfi audio source. */
    public static File makeMp3(File dir, String name, String source) throws Exception {
        File out = new File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-hide_banner", "-loglevel", "error", "-y", "-f", "lavfi",
                "-i", source, "-b:a", "128k", out.getPath()).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The assertion message is ffmpeg's merged output, so a failed encode shows its reason.
        assertEquals(log, 0, p.waitFor());
        return out;
    }

    /** Duration in seconds as ffprobe reads it. */
    public static double probeSeconds(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        // "csv=p=0" prints the bare duration, so the trimmed output parses as a double.
        return Double.parseDouble(out);
    }

    @Test
    public void readsFramesGainsAndCutsWholeFrames() throws Exception {
        File dir = Files.createTempDirectory("sound").toFile();
        // 5 quiet seconds, then 10 loud ones
        File mp3 = makeMp3(dir, "song.mp3", "sine=frequency=440:duration=15,volume='if(lt(t,5),0.02,1)':eval=frame");
        double[] progress = {0};
        // The listener stores each fraction and returns true for every one it gets; the last
        // fraction reported must be 1.0.
        SoundFile sound = SoundFile.create(mp3.getPath(), f -> (progress[0] = f) >= 0);

        assertEquals(1.0, progress[0], 0);
        assertEquals(44100, sound.getSampleRate());
        assertEquals(1152, sound.getSamplesPerFrame());
        // At 1152 samples per frame and 44100 Hz, 574 frames give 574 * 1152 / 44100 ≈ 14.99 s.
        // The 0.03 s tolerance is a little over one frame (about 26 ms).
        double seconds = (double) sound.getNumFrames() * 1152 / 44100;
        assertEquals(probeSeconds(mp3), seconds, 0.03);
        int[] gains = sound.getFrameGains();
        // The quiet part ends near frame 191 (5 * 44100 / 1152), so frames 20 to 149 are quiet and
        // 250 to 499 loud. This skips the encoder's start and the edge at 5 s.
        int quiet = Arrays.stream(gains, 20, 150).max().getAsInt();
        int loud = Arrays.stream(gains, 250, 500).min().getAsInt();
        assertTrue(quiet + " < " + loud, quiet < loud);

        File cut = new File(dir, "cut.mp3");
        // Writes 383 frames from frame 100. The file must equal the source bytes between the
        // offsets of frames 100 and 483, so the frames are copied untouched.
        sound.writeFile(cut, 100, 383);
        byte[] source = Files.readAllBytes(mp3.toPath());
        assertArrayEquals(Arrays.copyOfRange(source, sound.getSeekableFrameOffset(100), sound.getSeekableFrameOffset(483)),
                Files.readAllBytes(cut.toPath()));
        // Reading the cut back must give the same 383 frames, about 383 * 1152 / 44100 ≈ 10.0 s.
        assertEquals(383, SoundFile.create(cut.getPath(), null).getNumFrames());
        assertEquals(383 * 1152 / 44100.0, probeSeconds(cut), 0.03);
    }

    @Test
    public void onlyMp3NamesAreReadAndAFileWithoutFramesFails() throws Exception {
        File dir = Files.createTempDirectory("sound").toFile();
        // The name alone decides: names not ending in ".mp3" give null, even though neither file
        // exists.
        assertNull(SoundFile.create(new File(dir, "song.wav").getPath(), null));
        assertNull(SoundFile.create(new File(dir, "song").getPath(), null));
        File junk = new File(dir, "junk.mp3");
        // 5000 zero bytes under an .mp3 name hold no frames, so create must throw IOException
        // rather than return null.
        Files.write(junk.toPath(), new byte[5000]);
        try {
            SoundFile.create(junk.getPath(), null);
            fail();
        } catch (IOException expected) {
        }
    }
}
