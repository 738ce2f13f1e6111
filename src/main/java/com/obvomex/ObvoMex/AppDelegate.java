package com.obvomex.ObvoMex;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.facebook.ads.NativeAdsManager;
import com.obvomex.ObvoMex.api.client.IClient;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.SubscriptionPackageData;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.DataContext;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.logs.Logger;

/**
 * The app's shared objects and state, one instance for the process: the application context, the
 * local database, the stored user, the two API clients (community host and content host), the
 * analytics providers, the device location, and the flags screens pass to each other.
 * ObvoMexAppDelegate sets the CleverTap credentials first, then calls initialize(Application).
 */
public class AppDelegate {

    public static final String ACTION_SIGNIFICANT_LOCATION_CHANGED = "com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED";

    private static final String CHANNEL_ID_GENERAL = "obvomex_general";
    private static final String CHANNEL_ID_PERSONAL = "obvomex_personal";
    private static final float METERS_PER_MILE = 1609.344f;
    private static final int NATIVE_ADS_COUNT = 10;

    /**
     * Index of the distance chosen in the "near me" filter of the group lists.
     */
    public static int distancePosition;

    /**
     * True while a video player screen is in front (see setVideoPlayerVisible); purchase prompts
     * stay away then.
     */
    public static boolean isVideoActivity;

    private static AppDelegate instance;

    private Context context;
    private DataContext dataContext;
    private UserManager userManager;
    private IClient apiClient;
    private IClient obvoMexApiClient;
    private NativeAdsManager nativeAdsManager;
    private AnalyticsProvider analyticsProvider;
    private GoogleAnalyticsProvider googleAnalyticsProvider;
    private final VizbeeWrapper vizbeeWrapper = new VizbeeWrapper();

    private String cleverTapId;
    private String cleverTapToken;
    private boolean gcmEnabled;
    private boolean checkForUpdateEnabled;
    private boolean newUser;
    private boolean passwordCheckApiCalled;
    private boolean aapPlaying;
    private String fbId;
    private VerifyDetailBean userSelfPublishDetail;
    private SubscriptionPackageData subscriptionPlans;

    private Location currentLocation;
    private boolean locationUpdatesStarted;

    private AppDelegate() {
    }

    public static synchronized AppDelegate getInstance() {
        if (instance == null) {
            instance = new AppDelegate();
        }
        return instance;
    }

    /**
     * Called once from ObvoMexAppDelegate.onCreate. Everything bound to the application (clients,
     * database, location) is made for it here or on first use.
     */
    public synchronized void initialize(Application application) {
        context = application.getApplicationContext();
        apiClient = null;
        obvoMexApiClient = null;
        nativeAdsManager = null;
        currentLocation = null;
        locationUpdatesStarted = false;
        userManager = new UserManager(context);
        dataContext = new DataContext(context);
        analyticsProvider = new WizRocketAnalyticsProvider();
        analyticsProvider.initialize();
        googleAnalyticsProvider = new GoogleAnalyticsProvider();
        createNotificationChannels();
    }

    // ---- context and shared objects -------------------------------------------------------------

    public Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return getInstance().context;
    }

    public static DataContext getDataContext() {
        return getInstance().dataContext;
    }

    public static UserManager getUserManager() {
        return getInstance().userManager;
    }

    /**
     * The client of the community host (Constants.API_HOST_URL).
     */
    public static synchronized IClient getAPIClient() {
        AppDelegate delegate = getInstance();
        if (delegate.apiClient == null) {
            delegate.apiClient = new IClient(delegate.context, Constants.API_HOST_URL);
        }
        return delegate.apiClient;
    }

    /**
     * The client of the content host (Constants.OBVOMEX_API_HOST_URL).
     */
    public static synchronized IClient getObvoMexApiClient() {
        AppDelegate delegate = getInstance();
        if (delegate.obvoMexApiClient == null) {
            delegate.obvoMexApiClient = new IClient(delegate.context, Constants.OBVOMEX_API_HOST_URL);
        }
        return delegate.obvoMexApiClient;
    }

    /**
     * The Facebook Audience Network ads placed between feed cards; starts loading on first use.
     */
    public static synchronized NativeAdsManager getNativeAdsManager() {
        AppDelegate delegate = getInstance();
        if (delegate.nativeAdsManager == null) {
            delegate.nativeAdsManager = new NativeAdsManager(delegate.context,
                    delegate.context.getString(R.string.FB_NATIVE_AD_PLACEMENT_ID), NATIVE_ADS_COUNT);
            delegate.nativeAdsManager.loadAds();
        }
        return delegate.nativeAdsManager;
    }

    public AnalyticsProvider getAnalyticsProvider() {
        return analyticsProvider;
    }

    public GoogleAnalyticsProvider getGoogleAnalyticsProvider() {
        return googleAnalyticsProvider;
    }

    /**
     * Where log lines go besides logcat (Crashlytics).
     */
    public void setReleaseLogger(Logger logger) {
        AndroidLogger.setReleaseLogger(logger);
    }

    public VizbeeWrapper getVizbeeWrapper() {
        return vizbeeWrapper;
    }

    /**
     * Casting to TVs (Vizbee). Casting needs a receiver device on the network, which this app's
     * hosts do not have, so it is never available.
     */
    public static class VizbeeWrapper {
        public boolean isVizbeeAvailable() {
            return false;
        }
    }

    // ---- user and client --------------------------------------------------------------------------

    public MainUser getMainUser() {
        return AppSession.getInstance().getMainUser();
    }

    public void setMainUser(MainUser mainUser) {
        AppSession.getInstance().setMainUser(mainUser);
    }

    public ObvoMexClient getObvomexClient() {
        return AppSession.getInstance().getObvoMexClient();
    }

    /**
     * The community's client id from the client settings, as the store locator takes it; 0 before
     * they are loaded.
     */
    public long getClientId() {
        ObvoMexClient client = getObvomexClient();
        return client == null ? 0 : client.getId();
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setThisAsNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isPasswordCheckApiCallled() {
        return passwordCheckApiCalled;
    }

    public void setPasswordCheckApiCallled(boolean called) {
        this.passwordCheckApiCalled = called;
    }

    /**
     * The Facebook id of the last Facebook sign-in; null after other sign-ins.
     */
    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public VerifyDetailBean getUserSelfPublishDetail() {
        return userSelfPublishDetail;
    }

    public void setUserSelfPublishDetail(VerifyDetailBean detail) {
        this.userSelfPublishDetail = detail;
    }

    /**
     * The subscription packages last loaded for purchase; null before.
     */
    public SubscriptionPackageData getSubscriptionPlans() {
        return subscriptionPlans;
    }

    public void setSubscriptionPlans(SubscriptionPackageData subscriptionPlans) {
        this.subscriptionPlans = subscriptionPlans;
    }

    // ---- CleverTap and push ---------------------------------------------------------------------

    public String getCleverTapId() {
        return cleverTapId;
    }

    public void setCleverTapId(String cleverTapId) {
        this.cleverTapId = cleverTapId;
    }

    public String getCleverTapToken() {
        return cleverTapToken;
    }

    public void setCleverTapToken(String cleverTapToken) {
        this.cleverTapToken = cleverTapToken;
    }

    public boolean isGCMEnabled() {
        return gcmEnabled;
    }

    public void setGCMEnabled(boolean enabled) {
        this.gcmEnabled = enabled;
    }

    public void setCheckForUpdateEnabled(boolean enabled) {
        this.checkForUpdateEnabled = enabled;
    }

    /**
     * Pushes about the user's own activity (messages, likes, follows, gifts).
     */
    public String getCHANNEL_ID_PERSONAL() {
        return CHANNEL_ID_PERSONAL;
    }

    /**
     * Pushes for everyone (promotions, live chats).
     */
    public String getCHANNEL_ID_GENERAL() {
        return CHANNEL_ID_GENERAL;
    }

    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID_PERSONAL,
                context.getString(R.string.notification_channel_personal), NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID_GENERAL,
                context.getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT));
    }

    // ---- screen and player state ------------------------------------------------------------------

    public void setVideoPlayerVisible(boolean visible) {
        isVideoActivity = visible;
    }

    /**
     * Set when the audio player (AAP) starts playing over a video.
     */
    public void setAapPlaying(boolean playing) {
        this.aapPlaying = playing;
    }

    // ---- build settings (res/values/core.xml) ---------------------------------------------------

    /**
     * Whether videos open in the advanced video player (AVP).
     */
    public boolean isAvpEnabled() {
        return context.getResources().getBoolean(R.bool.IS_AVP_ENABLED);
    }

    public int getAvpColor() {
        return ContextCompat.getColor(context, R.color.avp_default_bg_color);
    }

    /**
     * Whether video cards show their metadata layout.
     */
    public boolean isMetaDataEnabled() {
        return context.getResources().getBoolean(R.bool.IS_METADATA_ENABLED);
    }

    /**
     * Whether cards show how long ago they were posted.
     */
    public boolean doShowTimeStamp() {
        return context.getResources().getBoolean(R.bool.SHOW_CARD_TIME_STAMP);
    }

    /**
     * Title of the store-locator and retailer pickers.
     */
    public String getPurchaseOptionName() {
        return context.getString(R.string.PURCHASE_OPTION_NAME);
    }

    public CharSequence getReferralProgramCtaText() {
        return context.getString(R.string.REFERRAL_PROGRAM_CTA_TEXT);
    }

    /**
     * The word for a song in this app ("song", "track", ...), from the audio player settings.
     */
    public String getSongName(Context context) {
        return AppUtils.getSongDynamicName(context);
    }

    // ---- network and location ---------------------------------------------------------------------

    public boolean isOnline() {
        return AppUtils.isNetworkAvailable(context);
    }

    /**
     * The device's latest known location, or null when it is not known (no location permission,
     * location only by IP, or no fix yet). Location updates start on the first call that has the
     * permission.
     */
    public Location getCurrentLocation() {
        startLocationUpdates();
        return currentLocation;
    }

    /**
     * Whether the point (latitude, longitude as text) lies within the event range
     * (R.integer.EVENT_LOCATION_RANGE_IN_MILES) of location.
     */
    public boolean isEventLocationInRange(Location location, String latitude, String longitude) {
        if (location == null || StringUtils.isBlank(latitude) || StringUtils.isBlank(longitude)) {
            return false;
        }
        Location event = new Location("");
        try {
            event.setLatitude(Double.parseDouble(latitude.trim()));
            event.setLongitude(Double.parseDouble(longitude.trim()));
        } catch (NumberFormatException e) {
            AndroidLogger.logException(e.getMessage());
            return false;
        }
        float rangeMeters = context.getResources().getInteger(R.integer.EVENT_LOCATION_RANGE_IN_MILES) * METERS_PER_MILE;
        return location.distanceTo(event) <= rangeMeters;
    }

    private synchronized void startLocationUpdates() {
        if (locationUpdatesStarted || context == null || Constants.IS_LOCATION_ONLY_BY_IP) {
            return;
        }
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        long minTimeMs = Constants.UPDATE_INTERVAL_IN_MINUTES * 60_000L;
        float minDistance = significantDistanceMeters();
        String[] providers = fine
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        try {
            for (String provider : providers) {
                if (!manager.getAllProviders().contains(provider)) {
                    continue;
                }
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (currentLocation == null || last.getTime() > currentLocation.getTime())) {
                    currentLocation = last;
                }
                manager.requestLocationUpdates(provider, minTimeMs, minDistance, locationListener, Looper.getMainLooper());
            }
            locationUpdatesStarted = true;
        } catch (SecurityException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * The distance that counts as a move (Constants.UPDTAE_INTERVAL_IN_MILES); 0 when unset.
     */
    private static float significantDistanceMeters() {
        try {
            return Float.parseFloat(Constants.UPDTAE_INTERVAL_IN_MILES.trim()) * METERS_PER_MILE;
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    /**
     * A move of at least the configured distance is announced to the home and feed screens, which
     * reload what depends on the location.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Location previous = currentLocation;
            currentLocation = location;
            if (analyticsProvider != null) {
                analyticsProvider.setLocation(location);
            }
            if (previous == null || previous.distanceTo(location) >= significantDistanceMeters()) {
                context.sendBroadcast(new Intent(ACTION_SIGNIFICANT_LOCATION_CHANGED).setPackage(context.getPackageName()));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}
