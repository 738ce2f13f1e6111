/* Stand-in for the Vuforia Engine's com.vuforia.TrackerManager; written for this project from its callers. Trackers
 * can only be created once the engine is initialized, which never happens here (see Vuforia). */
package com.vuforia;

import java.util.HashMap;
import java.util.Map;

public final class TrackerManager {

    private static final TrackerManager INSTANCE = new TrackerManager();

    private final Map<Type, Tracker> trackers = new HashMap<>();

    private TrackerManager() {
    }

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    /** Creates the tracker of this type, or returns null when it can't be created. */
    public Tracker initTracker(Type type) {
        if (!Vuforia.isInitialized() || type != ObjectTracker.getClassType()) return null;
        Tracker tracker = trackers.get(type);
        if (tracker == null) {
            tracker = new ObjectTracker();
            trackers.put(type, tracker);
        }
        return tracker;
    }

    public Tracker getTracker(Type type) {
        return trackers.get(type);
    }

    public boolean deinitTracker(Type type) {
        return trackers.remove(type) != null;
    }
}
