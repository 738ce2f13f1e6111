/* Stand-in for the Vuforia Engine's com.vuforia.ObjectTracker; written for this project from its callers. It keeps
 * the data sets it created and which one is active. */
package com.vuforia;

import java.util.ArrayList;
import java.util.List;

public class ObjectTracker extends Tracker {

    private static final Type CLASS_TYPE = new Type("ObjectTracker");

    private final List<DataSet> dataSets = new ArrayList<>();
    private DataSet activeDataSet;

    ObjectTracker() {
    }

    public static Type getClassType() {
        return CLASS_TYPE;
    }

    public DataSet createDataSet() {
        DataSet dataSet = new DataSet();
        dataSets.add(dataSet);
        return dataSet;
    }

    public boolean activateDataSet(DataSet dataSet) {
        if (!dataSets.contains(dataSet) || activeDataSet != null) return false;
        activeDataSet = dataSet;
        return true;
    }

    public boolean deactivateDataSet(DataSet dataSet) {
        if (dataSet == null || dataSet != activeDataSet) return false;
        activeDataSet = null;
        return true;
    }

    public DataSet getActiveDataSet() {
        return activeDataSet;
    }

    /** An active data set must be deactivated first. */
    public boolean destroyDataSet(DataSet dataSet) {
        if (dataSet == activeDataSet) return false;
        return dataSets.remove(dataSet);
    }
}
