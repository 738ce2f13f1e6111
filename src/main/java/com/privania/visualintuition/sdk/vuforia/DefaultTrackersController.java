/*
 * Drives the Vuforia object tracker through its lifecycle: initialize the tracker, then create,
 * load and activate one data set from an XML path, then start and stop tracking, and finally
 * deactivate and destroy the data set and deinitialize the tracker. The tracker is looked up anew
 * from the TrackerManager singleton in each method. The only state kept between calls is the
 * current data set, which loading sets and a successful unload clears. Each load replaces the
 * stored reference.
 */
package com.privania.visualintuition.sdk.vuforia;

import android.net.Uri;
import android.util.Log;

import com.vuforia.DataSet;
import com.vuforia.ObjectTracker;
import com.vuforia.Tracker;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

class DefaultTrackersController implements VuforiaTrackersController {
    /**
     * Holds the data set from the last load. It is null before loading, and again after a
     * successful destroy, which lets unload skip destruction.
     */
    private DataSet dataSet = null;

    @Override
    public boolean doInitTrackers() {
        boolean result = true;

        // A null tracker is the only case treated as failure, so the result is false only then.
        Tracker tracker = TrackerManager.getInstance().initTracker(ObjectTracker.getClassType());
        if (tracker == null) {
            Log.d("DefaultTrackersContr...", "Failed to initialize ObjectTracker.");
            result = false;
        }
        return result;
    }

    @Override
    public boolean doLoadTrackersData(String xmlPath) {
        ObjectTracker objectTracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());

        // Each helper returns true when its step failed, so this chain stops at the first failing
        // step and returns false. The steps run in this order because each one uses what the
        // previous step produced.
        if (checkObjectTracker(objectTracker)) return false;
        if (createDataSet(objectTracker)) return false;
        // Only the last path segment is passed to load. For example, "content/targets/Sample.xml"
        // becomes "Sample.xml".
        if (loadDataSet(Uri.parse(xmlPath).getLastPathSegment())) return false;
        if (activateDataSet(objectTracker)) return false;

        Log.d("DefaultTrackersContr...", "Successfully loaded and activated data set.");
        return true;
    }

    private boolean checkObjectTracker(ObjectTracker objectTracker) {
        if (objectTracker == null) {
            Log.d("DefaultTrackersContr...", "Failed to load tracking data set because the ObjectTracker has not been initialized.");
            return true;
        } else return false;
    }

    private boolean createDataSet(ObjectTracker objectTracker) {
        // The field is overwritten even when createDataSet returns null, so after a failure here
        // unload finds null and destroys nothing.
        dataSet = objectTracker.createDataSet();

        if (dataSet == null) {
            Log.d("DefaultTrackersContr...", "Failed to create a new tracking data.");
            return true;
        } else return false;
    }

    private boolean loadDataSet(String fileName) {
        // If loading fails, the created data set stays in the field, inactive, where a later
        // unload will destroy it.
        if (!dataSet.load(fileName, 0)) {
            Log.d("DefaultTrackersContr...", "Failed to load data set.");
            return true;
        } else return false;
    }

    private boolean activateDataSet(ObjectTracker objectTracker) {
        if (!objectTracker.activateDataSet(dataSet)) {
            Log.d("DefaultTrackersContr...", "Failed to activate data set.");
            return true;
        } else return false;
    }

    @Override
    public boolean doStartTrackers() {
        boolean result = false;

        // Indicate if the trackers were started correctly
        Tracker objectTracker = TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        if (objectTracker != null) {
            // The result mirrors the tracker's own start result. A missing tracker yields false,
            // and no hint is set.
            result = objectTracker.start();

            Vuforia.setHint(0L, 2);
        }

        return result;
    }

    @Override
    public boolean doStopTrackers() {
        boolean result = false;

        Tracker objectTracker = TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        if (objectTracker != null) {
            // Success here only means that the tracker existed, since the stop outcome is not
            // checked.
            objectTracker.stop();
            result = true;
        }
        return result;
    }

    @Override
    public boolean doUnloadTrackersData() {
        // Indicate if the trackers were unloaded correctly
        boolean result = true;

        // When Vuforia is not initialized, nothing is destroyed, true is returned, and the dataSet
        // field keeps its value.
        if (Vuforia.isInitialized()) {
            // Get the object tracker:
            ObjectTracker objectTracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
            checkObjectTracker(objectTracker);

            // Destroy the data sets:
            if (dataSetIsNotPossibleToDestroy(objectTracker)) return false;
        }

        return result;
    }

    private boolean dataSetIsNotPossibleToDestroy(ObjectTracker objectTracker) {
        // True means failure. A null data set counts as nothing to destroy and succeeds; otherwise
        // the result comes from destroyDataSet.
        return dataSet != null && destroyDataSet(objectTracker);
    }

    private boolean destroyDataSet(ObjectTracker objectTracker) {
        // If either deactivation or destruction fails, the field is kept, so a later unload can
        // try again.
        if (dataSetFailedToDestroy(objectTracker)) {
            Log.d("DefaultTrackersContr...", "Failed to destroy the tracking data set StonesAndChips because the data set could not be deactivated.");
            return true;
        }
        if (trackingDataFailedToDestroy(objectTracker)) {
            Log.d("DefaultTrackersContr...", "Failed to destroy the tracking data set StonesAndChips.");
            return true;
        }
        dataSet = null;
        return false;
    }

    private boolean trackingDataFailedToDestroy(ObjectTracker objectTracker) {
        return !objectTracker.destroyDataSet(dataSet);
    }

    private boolean dataSetFailedToDestroy(ObjectTracker objectTracker) {
        // Deactivation is attempted only when this set is the active one. An inactive set passes
        // straight on to destruction.
        return objectTracker.getActiveDataSet() == dataSet && !objectTracker.deactivateDataSet(dataSet);
    }

    @Override
    public boolean doDeinitTrackers() {
        // Indicate if the trackers were deinitialized correctly
        boolean result = true;

        if (Vuforia.isInitialized()) {
            TrackerManager tManager = TrackerManager.getInstance();
            // The method returns true whatever deinitTracker does.
            tManager.deinitTracker(ObjectTracker.getClassType());
        }
        return result;
    }

    @Override
    public void onVuforiaUpdate() {

    }
}
