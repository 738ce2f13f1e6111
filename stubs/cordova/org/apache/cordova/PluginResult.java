/* Stand-in for Apache Cordova's PluginResult; written for this project from its callers. */
package org.apache.cordova;

/** The answer a plugin gives to one call from the page. */
public class PluginResult {

    public enum Status { NO_RESULT, OK, ERROR }

    private final Status status;
    private boolean keepCallback;

    public PluginResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }
}
