/* Stand-in for Fabric's Fabric (io.fabric.sdk.android:fabric); written for this project from its callers. Nothing
 * is reported anywhere. */
package io.fabric.sdk.android;

import android.content.Context;

/** Starts the Fabric kits once per process. */
public final class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    /** The process's Fabric; the kits have nothing to start. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric();
        return singleton;
    }
}
