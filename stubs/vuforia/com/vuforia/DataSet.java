/* Stand-in for the Vuforia Engine's com.vuforia.DataSet (a target database: an XML file plus Vuforia's binary .dat);
 * written for this project from its callers. Reading the .dat needs the native engine, so load() fails. */
package com.vuforia;

public class DataSet {

    DataSet() {
    }

    public boolean load(String path, int storageType) {
        return false;
    }
}
