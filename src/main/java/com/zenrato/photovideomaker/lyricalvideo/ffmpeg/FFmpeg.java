/*
 * Prefixes each command with the binary's absolute path and starts an FFcommandExecuteTask for it
 * on a fresh thread. It returns the task so callers can later pass it to killRunningProcesses or
 * isCommandRunning. The shared instance holds one timeout for tasks started afterwards, and the
 * context from the latest getInstance call, which isSupported and execute use to find the binary.
 */
package com.zenrato.photovideomaker.lyricalvideo.ffmpeg;

import android.content.Context;

import java.io.File;
import java.util.Map;

/**
 * Runs the ffmpeg binary from the app's native library directory. Each command runs on its own
 * thread as an {@link FFtask}; the handler's callbacks arrive on the main thread.
 */
public class FFmpeg implements FFbinaryInterface {

    private static FFmpeg instance = null;

    private FFbinaryContextProvider context;
    /**
     * Each task copies this value when it is built, so setTimeout never changes a task that is
     * already running.
     */
    private long timeout = Long.MAX_VALUE;

    private FFmpeg() {
    }

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        // the application context of the latest caller (one per process on a device)
        final Context appContext = context.getApplicationContext();
        instance.context = () -> appContext;
        return instance;
    }

    @Override
    public boolean isSupported() {
        File ffmpeg = FileUtils.getFFmpeg(context.provide());
        return ffmpeg.exists() && ffmpeg.canExecute();
    }

    @Override
    public FFtask execute(String[] command, FFcommandExecuteResponseHandler handler) {
        return execute(null, command, handler);
    }

    @Override
    public FFtask execute(Map<String, String> environment, String[] command,
                          FFcommandExecuteResponseHandler handler) {
        String[] ffmpegCommand = new String[command.length + 1];
        ffmpegCommand[0] = FileUtils.getFFmpeg(context.provide()).getAbsolutePath();
        // For arguments {"-i", "a.mp3", "b.wav"} the array becomes {path, "-i", "a.mp3", "b.wav"}.
        System.arraycopy(command, 0, ffmpegCommand, 1, command.length);
        FFcommandExecuteTask task = new FFcommandExecuteTask(ffmpegCommand, environment, timeout, handler);
        new Thread(task).start();
        return task;
    }

    @Override
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public boolean killRunningProcesses(FFtask ffTask) {
        // A null task gives false here and in isCommandRunning, instead of throwing.
        return ffTask != null && ffTask.killRunningProcess();
    }

    @Override
    public boolean isCommandRunning(FFtask ffTask) {
        return ffTask != null && !ffTask.isProcessCompleted();
    }
}
