package com.obvomex.ObvoMex;

import android.os.SystemClock;

/**
 * The current app session (time on app). It starts when the app is created and again whenever the
 * app returns to the foreground; ApplicationLifeCycleHandler reads its length when the app goes to
 * the background.
 */
public class Session {

    private static Session instance;

    /**
     * Elapsed-realtime millis of the start; 0 while no session runs.
     */
    private long startTime;

    private Session() {
    }

    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public void setStartTime() {
        startTime = SystemClock.elapsedRealtime();
    }

    public boolean isRunning() {
        return startTime != 0;
    }

    /**
     * Ends the session and returns its length in seconds, or -1 when none was running.
     */
    public long end() {
        if (startTime == 0) {
            return -1;
        }
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        startTime = 0;
        return seconds;
    }
}
