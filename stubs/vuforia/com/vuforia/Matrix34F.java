/* Stand-in for the Vuforia Engine's com.vuforia.Matrix34F (a 3x4 pose, row-major); written for this project from its
 * callers. A new pose is the identity: no rotation, no translation. */
package com.vuforia;

public class Matrix34F {

    private final float[] data = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};

    public float[] getData() {
        return data;
    }
}
