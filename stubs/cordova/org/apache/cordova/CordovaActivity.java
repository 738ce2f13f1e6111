/* Stand-in for Apache Cordova's CordovaActivity (org.apache.cordova:framework 10.x has no onWebViewLoaded() hook,
 * which the app overrides); written for this project from its callers. It hosts one Android WebView, loads the
 * launch page named in res/xml/config.xml, runs javascript: URLs, creates the plugins that config.xml lists and
 * lets the page call them through the "_cordovaNative" bridge. */
package org.apache.cordova;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class CordovaActivity extends AppCompatActivity {

    protected CordovaWebView appView;
    protected boolean keepRunning = true;
    protected String launchUrl;

    private final Map<String, CordovaPlugin> plugins = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        appView = new CordovaWebView() {
            public CordovaWebViewEngine getEngine() { return () -> webView; }
            public void loadUrl(String url) { webView.loadUrl(url); }
            public void clearCache() { webView.clearCache(true); }
            public void clearHistory() { webView.clearHistory(); }
        };
        webView.setWebViewClient(new WebViewClient() {
            private String started;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                started = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (url != null && url.equals(started)) {
                    started = null;
                    onWebViewLoaded();
                }
            }
        });
        webView.addJavascriptInterface(this.new Bridge(), "_cordovaNative");
        readConfig();
        setContentView(webView);
    }

    /** Loads a page, or runs a javascript: URL in the current one. */
    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    /** Called once each time a page has finished loading. */
    protected void onWebViewLoaded() {
    }

    /** The plugin that config.xml lists under this feature name, or null. */
    public CordovaPlugin getPlugin(String service) {
        return plugins.get(service);
    }

    private void readConfig() {
        int id = getResources().getIdentifier("config", "xml", getPackageName());
        if (id == 0) return;
        CordovaInterface cordova = () -> CordovaActivity.this;
        try (XmlResourceParser xml = getResources().getXml(id)) {
            String feature = null;
            for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if (xml.getName().equals("content")) {
                    launchUrl = "file:///android_asset/www/" + xml.getAttributeValue(null, "src");
                } else if (xml.getName().equals("feature")) {
                    feature = xml.getAttributeValue(null, "name");
                } else if (xml.getName().equals("param") && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    CordovaPlugin plugin = (CordovaPlugin) Class.forName(xml.getAttributeValue(null, "value")).newInstance();
                    plugin.webView = appView;
                    plugin.cordova = cordova;
                    plugins.put(feature, plugin);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("res/xml/config.xml", e);
        }
    }

    /** What the page calls: _cordovaNative.exec(service, action, callbackId, argumentsJson). */
    public class Bridge {
        @JavascriptInterface
        public boolean exec(String service, String action, String callbackId, String arguments) throws Exception {
            CordovaPlugin plugin = plugins.get(service);
            return plugin != null && plugin.execute(action, new JSONArray(arguments), new CallbackContext(callbackId, appView));
        }
    }
}
