/* Stand-in for Google Play services' OnSuccessListener (play-services-tasks); written for this project from its
 * callers. */
package com.google.android.gms.tasks;

/** Hears the result of a task that succeeded; called on the main thread. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
