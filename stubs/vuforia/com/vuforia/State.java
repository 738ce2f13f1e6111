/* Stand-in for the Vuforia Engine's com.vuforia.State (what the engine tracked in one camera frame); written for
 * this project from its callers. */
package com.vuforia;

import java.util.ArrayList;
import java.util.List;

public class State {

    private final List<TrackableResult> results = new ArrayList<>();

    State() {
    }

    public int getNumTrackableResults() {
        return results.size();
    }

    public TrackableResult getTrackableResult(int index) {
        return results.get(index);
    }
}
