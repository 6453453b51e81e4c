/*
 * Runs one ready-made command line as a process on whatever thread calls run, reading stderr line
 * by line until it closes and then waiting for the exit code. The volatile process, cancelled and
 * completed fields are shared with cancel, sendQuitSignal and killRunningProcess, which other
 * threads call while run is still reading.
 */
package com.zenrato.photovideomaker.lyricalvideo.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;

/**
 * One command run on its own thread. Posts to the main thread: onStart, onProgress for each line
 * the process writes to stderr, onSuccess or onFailure with the whole output by exit code, onFinish.
 */
class FFcommandExecuteTask implements FFtask, FFbinaryObserver {

    private final String[] command;
    private final Map<String, String> environment;
    private final long timeout;
    private final FFcommandExecuteResponseHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Process process;
    private volatile boolean cancelled = false;
    private volatile boolean completed = false;

    FFcommandExecuteTask(String[] command, Map<String, String> environment, long timeout,
                         FFcommandExecuteResponseHandler handler) {
        this.command = command;
        this.environment = environment;
        this.timeout = timeout;
        this.handler = handler;
    }

    @Override
    public void run() {
        mainHandler.post(handler::onStart);
        final StringBuilder output = new StringBuilder();
        int exitCode = -1;
        long startTime = System.currentTimeMillis();
        // A cancel that arrives before this assignment finds process null, so the cancelled check
        // that follows destroys the process once it exists.
        process = new ShellCommand().run(command, environment);
        if (process != null) {
            if (cancelled) process.destroy();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progress = line;
                    mainHandler.post(() -> handler.onProgress(progress));
                    // The timeout is measured from before the process started and checked as each
                    // line arrives; destroying the process closes stderr, which ends the loop.
                    if (System.currentTimeMillis() - startTime > timeout) {
                        Log.e("Timed out after " + timeout + " ms");
                        process.destroy();
                    }
                }
                exitCode = process.waitFor();
            } catch (IOException | InterruptedException e) {
                Log.e(e);
                process.destroy();
            }
        }
        // exitCode stays -1 when the process could not start or waitFor was interrupted, so those
        // runs end in onFailure like cancelled ones, with the output gathered so far.
        final boolean success = exitCode == 0 && !cancelled;
        // This is set before posting, so isProcessCompleted can return true slightly before
        // onSuccess or onFailure runs on the main thread.
        completed = true;
        mainHandler.post(() -> {
            if (success) {
                handler.onSuccess(output.toString());
            } else {
                handler.onFailure(output.toString());
            }
            handler.onFinish();
        });
    }

    @Override
    public void cancel() {
        cancelled = true;
        Process p = process;
        if (p != null) p.destroy();
    }

    @Override
    public void sendQuitSignal() {
        Process p = process;
        if (p == null) return;
        try {
            OutputStream stdin = p.getOutputStream();
            // ffmpeg reads q on stdin as a request to finish and exit, so it can close its output
            // itself instead of being destroyed.
            stdin.write("q\n".getBytes());
            stdin.flush();
        } catch (IOException e) {
            Log.e(e);
        }
    }

    @Override
    public boolean killRunningProcess() {
        // Returns true for any unfinished task, including one whose process has not started yet;
        // the cancelled flag then stops that process as soon as it exists.
        if (completed) return false;
        cancel();
        return true;
    }

    @Override
    public boolean isProcessCompleted() {
        return completed;
    }
}
