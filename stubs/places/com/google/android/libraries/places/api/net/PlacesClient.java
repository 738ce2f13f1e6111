/* Stand-in for the Places SDK's PlacesClient; written for this project from its callers. */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

/** Answers place queries; made by Places.createClient. */
public interface PlacesClient {

    /** Suggests places for the typed text; the task completes on a worker thread, its listeners run on the main one. */
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);
}
