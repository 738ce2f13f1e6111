/*
 * Reverse-geocodes one map coordinate into at most one Address on a background thread and reports
 * the outcome through a callback. Each requestGeocoderAsync call builds a new task from the
 * helper's context and callback. The task calls onGeocoderStart before the work and looks up
 * addresses in the default locale off the UI thread. It then delivers the first address, null when
 * nothing matched, or the caught exception. cancel reaches only the most recently started task,
 * and a cancelled task reports no result.
 */
package com.obvomex.ObvoMex.sharelocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class GeocoderHelper {

    private Context context;
    /**
     * Holds only the last task started, because each request overwrites it; cancel cannot reach
     * earlier tasks still running.
     */
    private GeocoderTask asyncTask;
    private GeocoderCallback callback;

    public GeocoderHelper(Context context, GeocoderCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Must run on the UI thread, as AsyncTask.execute requires, and only the first coordinate
     * passed to the task is looked up.
     */
    public void requestGeocoderAsync(LatLng latLng) {
        asyncTask = new GeocoderTask(context, callback);
        asyncTask.execute(latLng);
    }

    public void cancel() {

        if (asyncTask != null) {
            // Passing true allows the worker thread to be interrupted, though the blocking lookup
            // may still finish; onPostExecute then drops the result.
            asyncTask.cancel(true);
        }
    }

    /**
     * All three methods run on the UI thread, from onPreExecute and onPostExecute. After a start,
     * exactly one of onAddressResult or onGeocoderError follows unless the task is cancelled.
     */
    public interface GeocoderCallback {

        void onGeocoderStart();

        void onAddressResult(Address address);

        void onGeocoderError(Exception e);
    }

    private static class GeocoderTask extends AsyncTask<LatLng, Void, GeocoderTask.GeocoderResponse> {

        private final Geocoder geocoder;
        private GeocoderCallback callback;
        private WeakReference<Context> mContext;

        GeocoderTask(Context context, GeocoderCallback callback) {

            // Built with the device's default locale, so address text comes back in the user's
            // language.
            geocoder = new Geocoder(context, Locale.getDefault());
            mContext = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            callback.onGeocoderStart();
        }

        @Override
        protected GeocoderResponse doInBackground(LatLng... locations) {

            GeocoderResponse response;
            List<Address> addresses = null;

            // maxResults of 1 keeps the list to a single entry. Per the Geocoder contract,
            // IOException signals network or service failure and IllegalArgumentException signals
            // latitude outside -90..90 or longitude outside -180..180.
            try {
                // Call the synchronous getFromLocation() method by passing in the lat/long values.
                addresses = geocoder.getFromLocation(locations[0].latitude, locations[0].longitude, 1);
                response = new GeocoderResponse(null, addresses);

            } catch (IOException ioException) {

                response = new GeocoderResponse(ioException, addresses);
            } catch (IllegalArgumentException illegalArgumentException) {

                response = new GeocoderResponse(illegalArgumentException, addresses);
            }

            // Failures travel inside the response rather than being thrown, so they reach the UI
            // thread via onPostExecute.
            return response;
        }

        @Override
        protected void onPostExecute(GeocoderResponse response) {
            super.onPostExecute(response);

            if (isCancelled()) {
                return;
            }

            if (response.exception == null) {

                // A null or empty list is reported as onAddressResult(null), so callers must treat
                // null as no address found rather than as an error.
                if (response.addresses != null && response.addresses.size() > 0) {

                    callback.onAddressResult(response.addresses.get(0));
                } else {

                    callback.onAddressResult(null);
                }
            } else {

                callback.onGeocoderError(response.exception);
            }

        }

        /**
         * A non-null exception marks an error whatever the list holds, and onPostExecute checks it
         * first.
         */
        class GeocoderResponse {
            public Exception exception;
            public List<Address> addresses;

            public GeocoderResponse(Exception exception, List<Address> addresses) {
                this.exception = exception;
                this.addresses = addresses;
            }
        }
    }
}
