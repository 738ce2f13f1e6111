/*
 * Tracker lifecycle steps that the manager drives; a false result from init, unload or deinit is
 * reported as an error, while start and stop results go unchecked.
 */
package com.privania.visualintuition.sdk.vuforia;

interface VuforiaTrackersController {
    boolean doStartTrackers();

    boolean doStopTrackers();

    boolean doUnloadTrackersData();

    boolean doDeinitTrackers();

    boolean doInitTrackers();

    boolean doLoadTrackersData(String dataSetPath);

    void onVuforiaUpdate();
}
