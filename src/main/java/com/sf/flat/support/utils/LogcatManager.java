/*
 * Starts a logcat child process that writes the device log to logcat.txt in the app files
 * directory, and destroys it on stop. Any failure to start is logged and swallowed.
 */
package com.sf.flat.support.utils;

import com.sf.flat.MainActivity;

import java.io.File;

public class LogcatManager {
    private static final LogcatManager instance = new LogcatManager();
    /**
     * Holds the running process, or null. A second startLogcat replaces it, so only the latest
     * process can be stopped.
     */
    private Process process;

    public static LogcatManager getInstance() {
        return instance;
    }

    public void startLogcat() {
        try {
            File file = new File(MainActivity.getMainActivity().getFilesDir(), "logcat.txt");
            process = new ProcessBuilder("logcat", "-f", file.getPath()).start();
        } catch (Throwable t) {
            LogHelper.e("LogcatManager", "startLogcat: " + t.getMessage());
        }
    }

    public void stopLogcat() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
