/* Stand-in for the Vuforia Engine's com.vuforia.Trackable (a target the engine can recognise); written for this
 * project from its callers. */
package com.vuforia;

public class Trackable {

    private final String name;

    Trackable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
