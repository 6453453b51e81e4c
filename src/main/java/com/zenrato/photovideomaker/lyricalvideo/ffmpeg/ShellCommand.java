package com.zenrato.photovideomaker.lyricalvideo.ffmpeg;

import java.util.Arrays;
import java.util.Map;

/**
 * Starts external processes.
 */
class ShellCommand {


    /**
     * Run the {@code command}
     *
     * @param command the command to execute
     * @return {@link Process} instance.
     * This will be null when running the {@code command} fails
     */
    Process run(String[] command, Map<String, String> environment) {
        Process process = null;
        try {

            ProcessBuilder processBuilder = new ProcessBuilder(command);
            // A null environment keeps the inherited one. Given entries are added to it and
            // override keys of the same name.
            if (null != environment) {
                Map<String, String> processEnv = processBuilder.environment();
                processEnv.putAll(environment);
            }

            process = processBuilder.start();
        } catch (Throwable t) {
            Log.e("Exception while trying to run: " + Arrays.toString(command), t);
            process = null;
        }
        return process;
    }
}
