/* Stand-in for Appirater (com.sbstrm.appirater, the "rate this app" prompt); written for this project from its
 * callers. It counts launches in SharedPreferences and shows no dialog. */
package com.sbstrm.appirater;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts app launches toward a rating prompt. */
public final class Appirater {

    private static final String PREFS = "apprater";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

    private static final Appirater INSTANCE = new Appirater();

    private Appirater() {
    }

    public static Appirater getInstance() {
        return INSTANCE;
    }

    /** Records one launch: the count goes up by one, and the time of the first launch is kept. */
    public void appLaunched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_LAUNCH_COUNT, prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1);
        if (!prefs.contains(KEY_FIRST_LAUNCH)) editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        editor.apply();
    }

    /** The number of launches recorded so far. */
    public long getLaunchCount(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_LAUNCH_COUNT, 0);
    }
}
