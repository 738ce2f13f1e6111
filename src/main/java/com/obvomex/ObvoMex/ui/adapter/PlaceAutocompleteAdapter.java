/*
 * Supplies city autocomplete suggestions from the Places SDK to a view that uses this
 * ArrayAdapter's filter. The Filter only pushes typed text into a PublishSubject. The stream waits
 * for one second of quiet, drops queries shorter than three characters, and then sends a
 * predictions request on the main thread. Each request uses the current mBounds and the single
 * session token created with the adapter. A successful response replaces mResultList and refreshes
 * the view. disposePlaceApi ends the subscription and drops the client, after which typed text
 * triggers no further requests.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlaceAutocompleteAdapter
        extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete> implements Filterable {

    private static final String TAG = "PlaceAutocompleteAdapter";
    /**
     * Backs getCount and getItem in place of ArrayAdapter's own item storage.
     */
    private ArrayList<PlaceAutocomplete> mResultList;

    private PlacesClient placesClient;

    private LocationBias mBounds;

    /**
     * Created once per adapter and shared by every request it sends.
     */
    private AutocompleteSessionToken token;
    private Disposable constraintDisposable;
    private PublishSubject<String> constraintPublishSubject;

    public PlaceAutocompleteAdapter(Context context, int resource, LocationBias bounds) {
        super(context, resource);
        placesClient = Places.createClient(context);
        mBounds = bounds;
        mResultList = new ArrayList<PlaceAutocomplete>();
        token = AutocompleteSessionToken.newInstance();
        constraintPublishSubject = PublishSubject.create();
        // Debounce emits only the last text after a one-second pause. For example, typing "Par"
        // and then "Pari" within a second yields one request, for "Pari". observeOn puts
        // getAutocompleteSuggestions, and so the request setup, on the main thread.
        constraintDisposable = constraintPublishSubject
                .debounce(1000, TimeUnit.MILLISECONDS)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        // The length check alone already rejects empty text. Together the two
                        // checks keep only queries of three or more characters, so "Pa" is
                        // dropped.
                        return !s.isEmpty() && s.length() >= 3;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        getAutocompleteSuggestions(s);
                    }
                });
    }


    /**
     * Sets the bounds for all subsequent queries.
     */
    public void setBounds(LocationBias bounds) {
        mBounds = bounds;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call. performFiltering runs on the filter's worker thread
        // and only forwards the text. Its results are always null, so publishResults has nothing
        // to do; the list changes only in the success listener below.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = null;
                constraintPublishSubject.onNext(constraint.toString());
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

            }
        };
    }

    private void getAutocompleteSuggestions(CharSequence query) {
        // mBounds is read when each request is built, so setBounds affects the next query.
        // TypeFilter.CITIES limits predictions to cities.
        FindAutocompletePredictionsRequest fapr = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(mBounds)
                .setTypeFilter(TypeFilter.CITIES)
                .setSessionToken(token)
                .setQuery(query.toString())
                .build();

        placesClient.findAutocompletePredictions(fapr)
                .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse findAutocompletePredictionsResponse) {
                        List<AutocompletePrediction> autocompletePredictions = findAutocompletePredictionsResponse.getAutocompletePredictions();

                        // Each response replaces the old results rather than adding to them, so an
                        // empty response empties the list.
                        mResultList.clear();

                        for (AutocompletePrediction prediction : autocompletePredictions) {
                            // The description joins the primary and secondary text with one space.
                            // The null style argument returns the text without style spans.
                            mResultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                                    prediction.getPrimaryText(null) + " " +
                                            prediction.getSecondaryText(null)));
                        }
                        notifyDataSetChanged();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failure is only logged, so the previous suggestions stay on screen.
                        AndroidLogger.logErrorMessage(e.getMessage());
                    }
                });
    }

    public void disposePlaceApi() {
        constraintDisposable.dispose();
        placesClient = null;
    }


    /**
     * toString returns the description, which ArrayAdapter's default row view displays.
     */
    public class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }

}
