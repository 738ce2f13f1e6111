/*
 * Clears the host web view's cache and history when the script side sends the "scrub" action. The
 * work is posted to the UI thread, and the same callback gets its success from there once both
 * clears have run.
 */
package com.renvovia.plugins.viewscrubber;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class ViewScrubberPlugin extends CordovaPlugin {
	
	public CallbackContext callbackId;
	static final String TAG = "ViewScrubberPlugin";
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackId) {
		this.callbackId = callbackId;

		if(action.equals("scrub")) {
			scrubChildViews(callbackId);
			// The NO_RESULT sent with keepCallback keeps the callback open, so the later success
			// from the UI task can still be delivered.
			PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
			result.setKeepCallback(true);
			callbackId.sendPluginResult(result);
			return true;
		}
		// Any action other than "scrub" is reported as unhandled.
		return false;
	}
	
	synchronized public void scrubChildViews(final CallbackContext callbackId) {

		// WebView access has to happen on the UI thread
		Runnable scrubTask = new Runnable() {
            public void run()
            {
				Log.d(TAG, "Scrubbing child views from the webView");
 			    webView.clearCache();
 			    webView.clearHistory();
				callbackId.success();
            }
        };

		// Only queues the task, so this method returns before the clears run.
		this.cordova.getActivity().runOnUiThread(scrubTask);
	    		
	}

	public CallbackContext getCallbackId() {
		return this.callbackId;
	}
	
}
