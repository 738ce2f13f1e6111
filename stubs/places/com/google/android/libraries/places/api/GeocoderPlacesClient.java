/* Part of the stand-in for the Places SDK; written for this project. Answers autocomplete queries with Android's
 * Geocoder (getFromLocationName), then puts the places inside the request's bounds first (a bias, not a
 * restriction). Without a geocoder on the device the answer is an empty list. */
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class GeocoderPlacesClient implements PlacesClient {

    /** How many places are asked of the geocoder, and how many predictions are given back. */
    private static final int MAX_ADDRESSES = 10;
    private static final int MAX_PREDICTIONS = 5;

    private final Context context;

    GeocoderPlacesClient(Context context) {
        this.context = context;
    }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(final FindAutocompletePredictionsRequest request) {
        final TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
        final String query = request.getQuery() == null ? "" : request.getQuery().trim();
        if (query.isEmpty() || !Geocoder.isPresent()) {
            source.setResult(FindAutocompletePredictionsResponse.newInstance(Collections.<AutocompletePrediction>emptyList()));
            return source.getTask();
        }
        final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query, MAX_ADDRESSES, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    source.setResult(FindAutocompletePredictionsResponse.newInstance(predict(request, addresses)));
                }

                @Override
                public void onError(String errorMessage) {
                    source.setException(new IOException(errorMessage));
                }
            });
        } else {
            // The older geocoder call blocks, so it runs off the calling (main) thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Address> addresses = geocoder.getFromLocationName(query, MAX_ADDRESSES);
                        source.setResult(FindAutocompletePredictionsResponse.newInstance(predict(request, addresses)));
                    } catch (IOException | RuntimeException e) {
                        source.setException(e);
                    }
                }
            }, "Places:autocomplete").start();
        }
        return source.getTask();
    }

    private static List<AutocompletePrediction> predict(FindAutocompletePredictionsRequest request, List<Address> found) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if (found == null) return predictions;

        // Places inside the bounds come first, each group in the geocoder's order.
        List<Address> addresses = new ArrayList<>();
        List<Address> outside = new ArrayList<>();
        LocationBias bias = request.getLocationBias();
        for (Address address : found) {
            if (!(bias instanceof RectangularBounds) || contains((RectangularBounds) bias, address)) {
                addresses.add(address);
            } else {
                outside.add(address);
            }
        }
        addresses.addAll(outside);

        Set<String> seen = new LinkedHashSet<>();
        for (Address address : addresses) {
            if (predictions.size() == MAX_PREDICTIONS) break;
            String primary;
            String secondary;
            if (request.getTypeFilter() == TypeFilter.CITIES) {
                // Only results that name a city or town.
                if (isBlank(address.getLocality())) continue;
                primary = address.getLocality().trim();
                secondary = join(address.getAdminArea(), address.getCountryName());
            } else {
                primary = firstNonBlank(address.getFeatureName(), address.getAddressLine(0), address.getLocality());
                if (primary == null) continue;
                secondary = join(primary.equals(address.getLocality()) ? null : address.getLocality(),
                        address.getAdminArea(), address.getCountryName());
            }
            if (!seen.add(primary + "\n" + secondary)) continue;
            predictions.add(AutocompletePrediction.builder(placeId(address, primary, secondary))
                    .setPrimaryText(primary)
                    .setSecondaryText(secondary)
                    .build());
        }
        return predictions;
    }

    private static boolean contains(RectangularBounds bounds, Address address) {
        if (!address.hasLatitude() || !address.hasLongitude()) return false;
        LatLng southwest = bounds.getSouthwest();
        LatLng northeast = bounds.getNortheast();
        double lat = address.getLatitude();
        double lng = address.getLongitude();
        if (lat < southwest.latitude || lat > northeast.latitude) return false;
        if (southwest.longitude <= northeast.longitude) {
            return lng >= southwest.longitude && lng <= northeast.longitude;
        }
        // The bounds cross the 180th meridian.
        return lng >= southwest.longitude || lng <= northeast.longitude;
    }

    /** The place's coordinates ("lat,lng"), which identify it; its text when the geocoder gave none. */
    private static String placeId(Address address, String primary, String secondary) {
        if (address.hasLatitude() && address.hasLongitude()) {
            return String.format(Locale.US, "%.6f,%.6f", address.getLatitude(), address.getLongitude());
        }
        return secondary.isEmpty() ? primary : primary + ", " + secondary;
    }

    private static String join(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (isBlank(part)) continue;
            if (joined.length() > 0) joined.append(", ");
            joined.append(part.trim());
        }
        return joined.toString();
    }

    private static String firstNonBlank(String... values) {
        for (String value : values) {
            if (!isBlank(value)) return value.trim();
        }
        return null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
