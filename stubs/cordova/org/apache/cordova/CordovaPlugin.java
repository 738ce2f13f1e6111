/* Stand-in for Apache Cordova's CordovaPlugin; written for this project from its callers. */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

/** A native service the page calls by name; listed in res/xml/config.xml as a feature. */
public class CordovaPlugin {
    public CordovaWebView webView;
    public CordovaInterface cordova;

    /** Runs one action; false when the plugin does not know it. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
