/* Stand-in for Apache Cordova's CallbackContext; written for this project from its callers. */
package org.apache.cordova;

/** Carries a plugin's answer back to the page's callback of one call. */
public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public boolean isFinished() {
        return finished;
    }

    public void sendPluginResult(PluginResult result) {
        if (finished) return;
        finished = !result.getKeepCallback();
        if (result.getStatus() != PluginResult.Status.NO_RESULT) {
            webView.loadUrl("javascript:cordova.callbackFromNative('" + callbackId + "', "
                    + (result.getStatus() == PluginResult.Status.OK) + ")");
        }
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }
}
