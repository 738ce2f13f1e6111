/* Stand-in for ExoPlayer 2.5's Util; written for this project from its callers. */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Miscellaneous helpers. */
public final class Util {

    private static final String LIBRARY_VERSION = "ExoPlayerLib/2.5.4";

    private Util() {
    }

    /** "appName/versionName (Linux;Android release) ExoPlayerLib/version", for HTTP requests. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") " + LIBRARY_VERSION;
    }
}
