/*
 * Hosts the Cordova web app in portrait mode, exposes a foreground-service bridge to page scripts
 * as serviceForegrounder, and passes launch parameters from the starting intent to the page.
 * onCreate copies the intent extras into fields, and onWebViewLoaded later reads those fields to
 * build a javascript: URL that calls callApp with them in a fixed order.
 */
package com.obvomex.ObvoMex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.plugins.serviceforegrounder.ServiceForegrounderInterface;

import org.apache.cordova.CordovaActivity;

import java.util.Locale;

public class ObvoMexActivity extends CordovaActivity {

    /**
     * Static, so other classes can read the user name, app id and auth token; onCreate overwrites
     * all three from the launch intent, and an absent string extra stores null.
     */
    public static String mUserName = "";
    public static String packageName = "com.obvomex.ObvoMex.EighteenSqueeler";
    public static String authToken = "";
    private String oathId;
    private String oathSecret;
    private String hostName;
    private Long clientId;
    private int cityId;
    private int filterId;
    private boolean isPoiDetail;
    private int poiId;


    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.keepRunning = true;

        loadUrl(launchUrl);
        ((WebView) appView.getEngine().getView()).addJavascriptInterface(new ServiceForegrounderInterface(this), "serviceForegrounder");

        // Disable landscape mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        oathId = intent.getStringExtra("oathId");
        oathSecret = intent.getStringExtra("oathSecret");
        // Absent numeric extras fall back to 0 and isPoiDetail to false.
        clientId = intent.getLongExtra("clientId", 0);
        cityId = intent.getIntExtra("cityId", 0);
        hostName = intent.getStringExtra("hostName");
        filterId = intent.getIntExtra("filterId", 0);
        isPoiDetail = intent.getBooleanExtra("isPoiDetail", false);
        poiId = intent.getIntExtra("poiId", 0);
        mUserName = intent.getStringExtra("username");
        packageName = intent.getStringExtra("appId");
        authToken = intent.getStringExtra("auth_token");
    }

    @Override
    protected void onWebViewLoaded() {
        // Arguments are positional: string fields go through jsQuote, while the numbers and the
        // boolean are appended as bare literals, e.g. clientId 7 gives ", 7".
        String call = "javascript:callApp('android', 813"
                + ", " + jsQuote(oathId)
                + ", " + jsQuote(oathSecret)
                + ", " + jsQuote(hostName)
                + ", '" +"Android"+ "'"
                + ", "  + clientId
                + ", "  + cityId
                + ", "  + filterId
                + ", "  + isPoiDetail
                + ", "  + poiId
                + ")";
        this.loadUrl(call);
    }

    private static String jsQuote(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 2).append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-' || c == '_' || c == ':' || c == '/') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }
}
