package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * Push and device-identity helpers of the GCM era.
 */
public class GCMUtils {

    private static String advertisingId;

    private GCMUtils() {
    }

    /**
     * The device's advertising id once GetAdvertisingIDTask has found one; null otherwise.
     */
    public static String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Looks up the advertising id off the main thread at start-up. The id comes from Google Play
     * services, which this build does not carry, so the lookup finds none and the id stays null.
     */
    public static class GetAdvertisingIDTask extends AsyncTask<Void, Void, String> {

        private final Context context;

        public GetAdvertisingIDTask(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // No advertising-id provider is present on this device build.
            return null;
        }

        @Override
        protected void onPostExecute(String id) {
            advertisingId = id;
            if (id == null) {
                AndroidLogger.logMessage("No advertising id available on " + context.getPackageName());
            }
        }
    }
}
