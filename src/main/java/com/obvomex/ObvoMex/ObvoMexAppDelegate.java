/*
 * Bootstraps the application process. onCreate first reads the CleverTap credentials from manifest
 * metadata, then calls the superclass. It then sets up, in order, rating prompts, a default HTTPS
 * socket factory, the advertising ID lookup, Facebook, Places, the shared AppDelegate, ads, crash
 * reporting, MakeMoji, Amplitude, the music bar, time tracking and Twitter. After that it settles
 * the app locale from SharedPref or the device default and keeps it in static fields. Last, it
 * registers home-key and lifecycle watchers. The force-update flag is plain instance state that
 * callers read and set through its getter and setter.
 */
package com.obvomex.ObvoMex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.libraries.places.api.Places;
import com.sbstrm.appirater.Appirater;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ApplicationLifeCycleHandler;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.HomeWatcher;
import com.obvomex.ObvoMex.utils.LocaleUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.logs.CrashlyticsLogger;
import com.obvomex.permissionhelper.helper.PermissionHelper;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.fabric.sdk.android.Fabric;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import obvomex.com.ar.ArApplication;

public class ObvoMexAppDelegate extends ArApplication {

    /**
     * Passed to Amplitude's initialize call in onCreate.
     */
    private static final String AMPLITUDE_API_KEY   = "YOUR_AMPLITUDE_API_KEY";
    /**
     * The device locale is adopted only when its language is in this list and its country is in
     * countryCodeList. For example, a device on fr_CA has a listed language but an unlisted
     * country, so the app falls back to en_US.
     */
    private String              langList[]          = {"en", "fr", "it", "de", "pt", "es", "ca", "ru", "ja", "ko", "zh"};
    private String              countryCodeList[]   = {"US", "FR", "IT", "DE", "BR", "ES", "RU", "JP", "CN", "TW", "KR"};
    /**
     * Set in onCreate from SharedPref or the device locale, then turned into the Locale that
     * LocaleUtils applies.
     */
    public static String        mAppCountry;
    public static String        mDefSysLanguage;
    public static String        mDefSysCountry;
    /**
     * The chosen locale as language_country, for example "en_US", set near the end of onCreate.
     */
    public static String        localeStr;

    /**
     * False until setForceUpdateAPIChecked is called, and not persisted across process restarts.
     */
    private boolean             isForceUpdateAPIChecked;
    /**
     * A manifest metadata name, not a key value; onCreate looks it up through
     * AppUtils.getMetadata.
     */
    public static final String GOOGLE_PLACE_API_KEY = "com.google.android.geo.API_KEY";

    public static final String ACTION_CLIENTAPI_RESULT_SUCCESS = "client_api_result_success";

    @Override
    public void onCreate() {

        // The CleverTap credentials are stored on AppDelegate before super.onCreate, so the
        // registration check below and WizRocketAnalyticsProvider both see them.
        AppDelegate.getInstance().setCleverTapId(AppUtils.getMetadata(getApplicationContext(), "CLEVERTAP_ACCOUNT_ID"));
        AppDelegate.getInstance().setCleverTapToken(AppUtils.getMetadata(getApplicationContext(), "CLEVERTAP_TOKEN"));

        // The CleverTap lifecycle callback is registered only when both id and token are
        // non-blank, and this happens before the superclass onCreate runs.
        if (!StringUtils.isBlank(AppDelegate.getInstance().getCleverTapId()) && !StringUtils.isBlank(AppDelegate.getInstance().getCleverTapToken())) {
            ActivityLifecycleCallback.register(this);
        }
        super.onCreate();

        Appirater.getInstance().appLaunched(getApplicationContext());

        // Replaces the process-wide HttpsURLConnection socket factory ahead of the SDK setup that
        // follows.
        handleSSLHandshake();

        new GCMUtils.GetAdvertisingIDTask(getApplicationContext()).execute();

        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);

        // Set up the Places Client.
        String apiKey = AppUtils.getMetadata(this, GOOGLE_PLACE_API_KEY);
        // A missing metadata entry becomes an empty string, so Places.initialize never receives
        // null.
        if (null == apiKey) apiKey = "";

        Places.initialize(getApplicationContext(), apiKey);

        // AppDelegate must be initialized before getDataContext is used; saved ads are then
        // cleared on every launch.
        AppDelegate.getInstance().initialize(this);
        AppDelegate.getInstance().getDataContext().clearAllSavedAds();

        AudienceNetworkAds.initialize(this);

        // Crash reporting is enabled before the Crashlytics-backed release logger is installed.
        enableCrashalytics();
        AppDelegate.getInstance().setReleaseLogger(new CrashlyticsLogger());
        AppDelegate.getInstance().setGCMEnabled(true);
        AppDelegate.getInstance().setCheckForUpdateEnabled(true);
        MakeMojiProxy.initialize(this, getString(R.string._mm_sdk_key));

        // Initialize Amplitude SDK.
        AmplitudeClient amplitude = Amplitude.getInstance().initialize(this, AMPLITUDE_API_KEY);
        // Foreground tracking is bound to this Application instance.
        amplitude.enableForegroundTracking(this);


        /**
         * Initialize Music bar
         */
        MusicBar.getMusicBarInstance(this);

        //start calculating Time spend on App  (TAAS)
        AppUtils.startTassSession(this);

        // The consumer key and secret come from string resources.
        final TwitterConfig config = new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getString(R.string.TWITTER_CONSUMER_KEY),
                        getString(R.string.TWITTER_CONSUMER_SECRET)))
                .debug(true)
                .build();
        Twitter.initialize(config);

        // If either the stored language or the stored country is missing, both are recomputed and
        // written back. Later launches then take the else branch and reuse the stored pair.
        if (SharedPref.getInstance(this).getLanguage() == null || SharedPref.getInstance(this).getCountry() == null) {
            if (Arrays.asList(countryCodeList).contains(Locale.getDefault().getCountry()) && Arrays.asList(langList).contains(Locale.getDefault().getLanguage())) {
                mDefSysLanguage = Locale.getDefault().getLanguage();
                mAppCountry = Locale.getDefault().getCountry();
            } else {
                mDefSysLanguage = "en";
                mAppCountry = "US";
            }
            SharedPref.getInstance(this).setLocaleLanguage(mDefSysLanguage);
            SharedPref.getInstance(this).setLocaleCountry(mAppCountry);
        } else {
            mDefSysLanguage = SharedPref.getInstance(this).getLanguage();
            mAppCountry = SharedPref.getInstance(this).getCountry();
        }
        // Applied globally through LocaleUtils and pushed into the current resources
        // configuration.
        Locale locale = new Locale(mDefSysLanguage, mAppCountry);
        LocaleUtils.setLocale(locale);
        LocaleUtils.updateConfiguration(this, getResources().getConfiguration());

        // registers HomeKey Watcher
        new HomeWatcher(this).startWatch();

        // registers for application callback events bound to activity lifecycle
        ApplicationLifeCycleHandler lifeCycleHandler = new ApplicationLifeCycleHandler(this);
        // One handler receives both activity lifecycle events and component callbacks.
        this.registerActivityLifecycleCallbacks(lifeCycleHandler);
        this.registerComponentCallbacks(lifeCycleHandler);

        localeStr = locale.getLanguage() + "_" + locale.getCountry();

        // Both group lists, chosen by the boolean flag, are cleared on every launch.
        SharedPref.getInstance(this).clearGroupList(true);
        SharedPref.getInstance(this).clearGroupList(false);


        // Recorded after all setup above, so the session start excludes initialization time.
        Session.getInstance().setStartTime();

        // The theme color is forwarded only when one was saved earlier.
        if(SharedPref.getInstance(this).getSavedThemeColor() != null){
            PermissionHelper.Companion.setThemeColor(SharedPref.getInstance(this).getSavedThemeColor());
        }
    }


    /**
     * Enable crashlytics
     */
    private void enableCrashalytics(){
        // Any exception from Fabric setup is logged by its message only and does not stop
        // onCreate.
        try{
            Fabric.with(this,
                    new Crashlytics.Builder().core(
                            new CrashlyticsCore.Builder().disabled(false).build()
                    ).build());
        }
        catch (Exception e){
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs after super.attachBaseContext, so the base context is attached before secondary dex
        // files are loaded.
        MultiDex.install(this);
    }

    @SuppressLint("TrulyRandom")
    public void handleSSLHandshake() {
        try {
            // delegate certificate checks to the platform's default trust manager
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed trust anchors.
            factory.init((KeyStore) null);
            // Takes the first manager the factory returns and casts it to X509TrustManager.
            final X509TrustManager defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];

            TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTrustManager.getAcceptedIssuers();
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    defaultTrustManager.checkClientTrusted(certs, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    defaultTrustManager.checkServerTrusted(certs, authType);
                }
            }};

            SSLContext sc = SSLContext.getInstance("SSL");
            // No key managers are passed, so the context presents no client certificate; a fresh
            // SecureRandom seeds it.
            sc.init(null, trustManagers, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception e) {

            if (e.getMessage() != null) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    public boolean isForceUpdateAPIChecked() {
        return isForceUpdateAPIChecked;
    }

    public void setForceUpdateAPIChecked(boolean forceUpdateAPIChecked) {
        isForceUpdateAPIChecked = forceUpdateAPIChecked;
    }
}
