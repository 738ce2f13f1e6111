/* Stand-in for the Vuforia Engine's com.vuforia.Type (a runtime type handle, used to name tracker kinds); written for
 * this project from its callers. */
package com.vuforia;

public final class Type {

    private final String name;

    Type(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
