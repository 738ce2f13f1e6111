package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renvovia.plugins.viewscrubber.ViewScrubberPlugin;

import org.apache.cordova.CordovaActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The store page in the Cordova shell and its ViewScrubber plugin. */
@RunWith(RobolectricTestRunner.class)
public class CordovaShellTest {

    private static final String PAGE = "file:///android_asset/www/index.html";
    private ObvoMexActivity activity;
    private WebView web;

    @Before
    public void start() {
        Intent intent = new Intent().putExtra("oathId", "id 1").putExtra("oathSecret", "s'x").putExtra("hostName", "h.example")
                .putExtra("clientId", 7L).putExtra("cityId", 3).putExtra("filterId", 2).putExtra("isPoiDetail", true)
                .putExtra("poiId", 9).putExtra("appId", "com.obvomex.test");
        activity = Robolectric.buildActivity(ObvoMexActivity.class, intent).setup().get();
        web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void storePageGetsTheStartValuesOnceLoaded() {
        ShadowWebView page = shadowOf(web);
        assertEquals(PAGE, page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("serviceForegrounder") != null);
        page.getWebViewClient().onPageStarted(web, PAGE, null);
        page.getWebViewClient().onPageFinished(web, PAGE);
        assertEquals("javascript:callApp('android', 813, 'id\\u00201', 's\\u0027x', 'h.example', 'Android', 7, 3, 2, true, 9)",
                page.getLastLoadedUrl());
        assertEquals("com.obvomex.test", ObvoMexActivity.packageName);
    }

    @Test
    public void scrubClearsCacheAndHistoryThenAnswersThePage() throws Exception {
        CordovaActivity.Bridge bridge = (CordovaActivity.Bridge) shadowOf(web).getJavascriptInterface("_cordovaNative");
        assertTrue(activity.getPlugin("ViewScrubber") instanceof ViewScrubberPlugin);
        assertFalse(bridge.exec("ViewScrubber", "other", "ViewScrubber0", "[]"));
        assertFalse(shadowOf(web).wasClearCacheCalled());

        assertTrue("scrub is a known action", bridge.exec("ViewScrubber", "scrub", "ViewScrubber1", "[]"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertEquals("javascript:cordova.callbackFromNative('ViewScrubber1', true)", shadowOf(web).getLastLoadedUrl());
    }
}
