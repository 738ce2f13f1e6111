/* Stand-in for the Vuforia Engine's com.vuforia.TrackableResult (a target found in one frame and its pose); written
 * for this project from its callers. */
package com.vuforia;

public class TrackableResult {

    private final Trackable trackable;
    private final Matrix34F pose;

    TrackableResult(Trackable trackable, Matrix34F pose) {
        this.trackable = trackable;
        this.pose = pose;
    }

    public Trackable getTrackable() {
        return trackable;
    }

    public Matrix34F getPose() {
        return pose;
    }
}
