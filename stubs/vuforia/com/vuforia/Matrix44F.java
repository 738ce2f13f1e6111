/* Stand-in for the Vuforia Engine's com.vuforia.Matrix44F (a 4x4 matrix in OpenGL's column-major order); written for
 * this project from its callers. */
package com.vuforia;

public class Matrix44F {

    private final float[] data;

    Matrix44F(float[] data) {
        this.data = data;
    }

    public float[] getData() {
        return data;
    }
}
