/* Stand-in for Apache Cordova's CordovaInterface; written for this project from its callers. */
package org.apache.cordova;

import android.app.Activity;

/** What a plugin reaches of its host. */
public interface CordovaInterface {
    Activity getActivity();
}
