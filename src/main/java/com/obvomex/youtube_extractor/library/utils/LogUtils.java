/*
 * Writes info-level Android log lines under the fixed tag "Youtube Extractor", and the int
 * overload logs its decimal string.
 */
package com.obvomex.youtube_extractor.library.utils;

import android.util.Log;

public class LogUtils {
    public static void log(String data) {
        Log.i("Youtube Extractor", data);

    }
    public static void log(int data) {
        Log.i("Youtube Extractor", String.valueOf(data));

    }

}
