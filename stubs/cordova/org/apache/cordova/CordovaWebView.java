/* Stand-in for Apache Cordova's CordovaWebView (org.apache.cordova:framework), which Maven Central serves without
 * the onWebViewLoaded() hook the app overrides; written for this project from its callers. */
package org.apache.cordova;

/** The web view a Cordova page runs in. */
public interface CordovaWebView {
    CordovaWebViewEngine getEngine();

    void loadUrl(String url);

    void clearCache();

    void clearHistory();
}
