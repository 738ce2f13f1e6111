/* Stand-in for the Vuforia Engine's com.vuforia.CameraCalibration (the camera's intrinsics); written for this project
 * from its callers, which only pass it on to Tool.getProjectionGL. */
package com.vuforia;

public class CameraCalibration {

    CameraCalibration() {
    }
}
