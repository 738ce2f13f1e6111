/* Stand-in for the Vuforia Engine's com.vuforia.Tool (matrix helpers); written for this project from its callers. */
package com.vuforia;

public final class Tool {

    private Tool() {
    }

    /**
     * The projection for a calibrated camera. The stand-in engine never opens a camera, so there are no intrinsics
     * to project with, and the identity (which leaves coordinates unchanged) is returned.
     */
    public static Matrix44F getProjectionGL(CameraCalibration calibration, float nearPlane, float farPlane) {
        return new Matrix44F(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
    }

    /** Turns a row-major 3x4 pose into a column-major 4x4 OpenGL model-view matrix. */
    public static Matrix44F convertPose2GLMatrix(Matrix34F pose) {
        float[] p = pose.getData();
        float[] m = new float[16];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                m[col * 4 + row] = p[row * 4 + col];
            }
        }
        m[15] = 1;
        return new Matrix44F(m);
    }
}
