/*
 * Loads the tracker data set off the UI thread and reports the outcome to the manager. The
 * background step holds the manager's shutdown lock while the trackers controller loads the XML
 * data, which serializes loading with any other code that holds that lock. On the UI thread,
 * success registers the manager for Vuforia callbacks, marks it started and notifies the listener;
 * failure goes to handleCall.
 */
package com.privania.visualintuition.sdk.vuforia;

import android.os.AsyncTask;
import android.util.Log;

import com.vuforia.Vuforia;

class LoadTrackerTask extends AsyncTask<Void, Integer, Boolean> {
    private final String xmlFilesPath;
    private final VuforiaManager vuforiaManager;

    LoadTrackerTask(VuforiaManager vuforiaManager, String pathToXML) {
        xmlFilesPath = pathToXML;
        this.vuforiaManager = vuforiaManager;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        synchronized (vuforiaManager.getShutdownLock()) {
            VuforiaTrackersController trackersController = vuforiaManager.getTrackersController();
            return trackersController.doLoadTrackersData(xmlFilesPath);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        VuforiaException vuforiaException = null;

        if (!result) {
            String logMessage = "Failed to load tracker data.";
            vuforiaException = new VuforiaException(logMessage);
            Log.e("VideoPlayback", logMessage);
        } else {
            System.gc();

            // Registration happens only after the data set has been loaded and activated.
            Vuforia.registerCallback(vuforiaManager);

            vuforiaManager.setStarted(true);
        }

        // The exception is never thrown. On failure it is passed to the manager, and the
        // listener's success callback is skipped.
        if (vuforiaException == null) {
            vuforiaManager.getListener().onInitSuccessful();
        } else {
            vuforiaManager.handleCall(vuforiaException);
        }
    }
}
