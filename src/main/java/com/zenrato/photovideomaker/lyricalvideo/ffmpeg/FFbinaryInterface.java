package com.zenrato.photovideomaker.lyricalvideo.ffmpeg;

import java.util.Map;

/**
 * Package-private contract. Each execute call returns an FFtask, and the kill and running-state
 * queries take that same task back.
 */
interface FFbinaryInterface {

    /**
     * check if FFbinary is supported for the current device.
     *
     * else binary can not run
     * @return true if ffMpeg is supported
     */
    boolean isSupported();

    /**
     * Execute the command with default handler
     *
     * @param command the command to be execute
     * @param handler the response handler
     * @return an FFtask to interact with
     */
    FFtask execute(String[] command, FFcommandExecuteResponseHandler handler);

    /**
     * execute a command with custom environment
     *
     * @param environment the environment to be set
     * @param command     the command to execute
     * @param handler     the response handler
     * @return {@link FFtask} to interact with
     */
    FFtask execute(Map<String, String> environment, String[] command,
                          FFcommandExecuteResponseHandler handler);

    /**
     * Setup the timeout for the command to execute
     *
     * @param timeout timeout to kill a process
     */
    void setTimeout(long timeout);

    /**
     * Kill the running process
     * @param ffTask the process to be kill
     */
    boolean killRunningProcesses(FFtask ffTask);

    /**
     * check if a process is running
     * @param ffTask the process to be check
     */
    boolean isCommandRunning(FFtask ffTask);
}
