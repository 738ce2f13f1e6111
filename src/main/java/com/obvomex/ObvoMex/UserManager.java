package com.obvomex.ObvoMex;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.HashMap;
import java.util.UUID;

/**
 * Keeps the signed-in user on the device (as JSON in SharedPref), so the app starts signed in,
 * and the device id sent with sign-in.
 */
public class UserManager {

    private static final String KEY_USER = "main_user";
    private static final String KEY_DEVICE_ID = "device_udid";
    private static final String KEY_FACEBOOK_CONNECTED = "facebook_connected";

    /**
     * The reply bookkeeping of Response (request type, error, page info, metadata) is not part of
     * the user and is not stored.
     */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass() == Response.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private final Context context;
    private MainUser user;
    private boolean loaded;

    public UserManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The signed-in user, or null when nobody is.
     */
    public synchronized MainUser getUser() {
        if (!loaded) {
            loaded = true;
            String json = prefs().getValueByKey(KEY_USER, null);
            if (json != null) {
                try {
                    user = GSON.fromJson(json, MainUser.class);
                } catch (RuntimeException e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }
        return user;
    }

    /**
     * Makes user the signed-in user and stores it; null signs out.
     */
    public synchronized void setUser(MainUser user) {
        this.user = user;
        this.loaded = true;
        save();
    }

    /**
     * Stores the current user again, after callers changed it in place; the local database's copy
     * (DataContext.getLocalUser) follows.
     */
    public synchronized void save() {
        prefs().setValueByKey(KEY_USER, user == null ? null : GSON.toJson(user));
        if (AppDelegate.getDataContext() != null) {
            AppDelegate.getDataContext().saveLocalUser(user);
        }
    }

    public void setFacebookConnected(boolean connected) {
        prefs().setValueByKey(KEY_FACEBOOK_CONNECTED, String.valueOf(connected));
    }

    /**
     * The device id: Android's ANDROID_ID, or a random id kept for this installation when the
     * device gives none.
     */
    public synchronized String getUDID() {
        String udid = prefs().getValueByKey(KEY_DEVICE_ID, null);
        if (StringUtils.isBlank(udid)) {
            udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (StringUtils.isBlank(udid)) {
                udid = UUID.randomUUID().toString();
            }
            prefs().setValueByKey(KEY_DEVICE_ID, udid);
        }
        return udid;
    }

    /**
     * The user's profile as the analytics provider's onUserLogin takes it.
     */
    public static HashMap<String, Object> getUserProfileProperty(MainUser user) {
        HashMap<String, Object> profile = new HashMap<>();
        if (user == null) {
            return profile;
        }
        profile.put("Identity", user.getId());
        putIfPresent(profile, "Name", user.getDisplayName());
        putIfPresent(profile, "Username", user.getUsername());
        putIfPresent(profile, "Email", user.getEmail());
        putIfPresent(profile, "Gender", user.getGender());
        putIfPresent(profile, "Phone", user.getMobile_number());
        putIfPresent(profile, "Birth Date", user.getBirthDate());
        profile.put(Constants.EVENT_PROP_REGISTERED_STATUS,
                user.isGuest() ? Constants.REGISTERED_STATUS_GUEST : Constants.REGISTERED_STATUS_REGISTERED);
        return profile;
    }

    private static void putIfPresent(HashMap<String, Object> profile, String key, Object value) {
        if (value != null && !StringUtils.isBlank(value.toString())) {
            profile.put(key, value.toString());
        }
    }

    private SharedPref prefs() {
        return SharedPref.getInstance(context);
    }
}
