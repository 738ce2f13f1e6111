/* Stand-in for Apache Cordova's CordovaWebViewEngine; written for this project from its callers. */
package org.apache.cordova;

import android.view.View;

/** The browser engine behind a CordovaWebView; here Android's own WebView. */
public interface CordovaWebViewEngine {
    View getView();
}
