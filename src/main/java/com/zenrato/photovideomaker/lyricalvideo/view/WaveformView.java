/*
 * Turns a SoundFile's per-frame gains into normalised bar heights once in setSoundFile, then
 * redraws from those heights and the start, end, offset and playback values supplied through
 * setParameters and setPlayback. The view keeps no positions of its own: the listener gets raw
 * touch x and fling velocity and decides what they change. With ZOOM at 1, the conversion methods
 * turn time into frame counts, which here equal pixels.
 */
package com.zenrato.photovideomaker.lyricalvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import media.audio.soundfile.SoundFile;

/**
 * Draws a sound file's frame gains, one pixel column per frame, with the selection [start, end)
 * highlighted and a playback cursor. Positions are waveform pixels; the view shows them from
 * offset on. Touches and flings go to the listener, and every draw ends with waveformDraw().
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();
    }

    /** Pixels per frame; the screen never zooms. */
    private static final double ZOOM = 1.0;

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;
    private WaveformListener listener;
    private SoundFile soundFile;
    /**
     * These are smoothed gains scaled to 0..1, one per frame. They stay null until setSoundFile
     * runs, and onDraw checks for that before drawing anything except the listener callback.
     */
    private double[] heights;
    private int sampleRate;
    private int samplesPerFrame;
    private int selectionStart;
    private int selectionEnd;
    private int offset;
    /**
     * -1 hides the cursor; setSoundFile resets it so that a cursor from the previous file does not
     * remain.
     */
    private int playbackPos = -1;
    private float density = 1f;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.rgb(255, 196, 0));
        unselectedPaint.setColor(Color.rgb(120, 120, 140));
        borderPaint.setColor(Color.WHITE);
        playbackPaint.setColor(Color.RED);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                listener.waveformFling(vx);
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /** Takes the file's rate and frame size, and scales its gains (smoothed) to heights 0..1. */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        sampleRate = soundFile.getSampleRate();
        samplesPerFrame = soundFile.getSamplesPerFrame();
        int[] gains = soundFile.getFrameGains();
        int n = gains.length;
        heights = new double[n];
        double min = Double.MAX_VALUE;
        double max = 0;
        for (int i = 0; i < n; i++) {
            // Each height averages a frame with its neighbours and repeats the edge frame at
            // either end: gains 3, 9, 6 smooth to 5, 6, 7.
            heights[i] = (gains[Math.max(0, i - 1)] + gains[i] + gains[Math.min(n - 1, i + 1)]) / 3.0;
            min = Math.min(min, heights[i]);
            max = Math.max(max, heights[i]);
        }
        for (int i = 0; i < n; i++) {
            // Min-max scaling maps the quietest smoothed frame to 0 and the loudest to 1, so 5, 6,
            // 7 become 0, 0.5, 1. A flat file has max equal to min, and every bar is drawn at half
            // height.
            heights[i] = max > min ? (heights[i] - min) / (max - min) : 0.5;
        }
        playbackPos = -1;
    }

    public void updateDensity(float density) {
        this.density = density;
        borderPaint.setStrokeWidth(2 * density);
        playbackPaint.setStrokeWidth(2 * density);
        invalidate();
    }

    public boolean isInitialized() {
        return soundFile != null;
    }

    /** Width of the whole waveform in pixels. */
    public int maxPos() {
        return soundFile == null ? 0 : (int) (soundFile.getNumFrames() * ZOOM);
    }

    public int secondsToFrames(double seconds) {
        // Frames are seconds times rate divided by samples per frame, rounded: 1.5 s at 44100 Hz
        // with 1152 samples per frame gives 57.42 + 0.5, which truncates to 57.
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }

    public int secondsToPixels(double seconds) {
        return (int) (ZOOM * seconds * sampleRate / samplesPerFrame + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        return pixels * (double) samplesPerFrame / (sampleRate * ZOOM);
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs * sampleRate * ZOOM / (1000.0 * samplesPerFrame) + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        // This is the inverse of millisecsToPixels: 100 pixels at 44100 Hz with 1152 samples per
        // frame is 100 × 1152000 / 44100 = 2612.2, rounded to 2612 ms.
        return (int) (pixels * (1000.0 * samplesPerFrame) / (sampleRate * ZOOM) + 0.5);
    }

    /**
     * start, end and offset are waveform pixels. Nothing here redraws, so the caller must
     * invalidate afterwards to show the change.
     */
    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    /** Pixel of the playback cursor, or -1 for none. */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The fling's ACTION_UP is consumed here, so a fling ends with waveformFling and not
        // waveformTouchEnd. The other callbacks need setListener to have run.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int center = height / 2;
        if (heights != null) {
            // x is the screen column and pos is the waveform pixel under it. The loop stops at the
            // view's width or the last frame, and a negative offset leaves the first columns
            // blank.
            for (int x = 0; x < width && offset + x < heights.length; x++) {
                int pos = offset + x;
                if (pos < 0) {
                    continue;
                }
                // Bars keep a 2 dp margin from the top and bottom edges: a height of 1 reaches
                // center - 2·density pixels from the centre line each way.
                float h = (float) (heights[pos] * (center - 2 * density));
                Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : unselectedPaint;
                canvas.drawLine(x, center - h, x, center + 1 + h, paint);
            }
            // Borders and cursor are drawn at screen x = position - offset, so a position left of
            // the view or past its width falls off the canvas.
            canvas.drawLine(selectionStart - offset, 0, selectionStart - offset, height, borderPaint);
            canvas.drawLine(selectionEnd - offset, 0, selectionEnd - offset, height, borderPaint);
            if (playbackPos >= 0) {
                canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, height, playbackPaint);
            }
        }
        if (listener != null) {
            listener.waveformDraw();
        }
    }
}
