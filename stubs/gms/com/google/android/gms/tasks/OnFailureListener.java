/* Stand-in for Google Play services' OnFailureListener (play-services-tasks); written for this project from its
 * callers. */
package com.google.android.gms.tasks;

/** Hears the exception of a task that failed; called on the main thread. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
