/* Stand-in for the Vuforia Engine's com.vuforia.Tracker; written for this project from its callers. */
package com.vuforia;

public abstract class Tracker {

    private boolean started;

    /** Tracking needs the running engine. */
    public boolean start() {
        started = Vuforia.isInitialized();
        return started;
    }

    public boolean stop() {
        boolean wasStarted = started;
        started = false;
        return wasStarted;
    }
}
