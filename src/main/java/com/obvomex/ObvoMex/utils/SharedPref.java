package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.facebook.ads.NativeAd;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's stored settings: the user's session values (tokens, stored user), locale, cached theme
 * and CTA objects, the feed and forum group filters, daily reward counters and small UI flags.
 * One SharedPreferences file, shared by every caller.
 */
public class SharedPref {

    private static final String PREFS_NAME = "obvomex_prefs";

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_OPENID_ACCESS_TOKEN = "openid_access_token";
    private static final String KEY_LANGUAGE = "locale_language";
    private static final String KEY_COUNTRY = "locale_country";
    private static final String KEY_FORUM_GROUPS = "selected_forum_groups";
    private static final String KEY_FEED_GROUPS = "selected_feed_groups";
    private static final String KEY_NOTIFICATION_ID = "notification_id";
    private static final String KEY_READ_NOTIFICATIONS = "read_notifications";
    private static final String KEY_LATEST_LIVE_CHAT_ID = "latest_live_chat_id";
    private static final String KEY_MAIN_THEME_INFO = "main_theme_info";
    private static final String KEY_CTA_BUTTON_LIST = "cta_button_list";
    private static final String KEY_SAVED_NEWS_FEED_ITEM = "saved_news_feed_item";
    private static final String KEY_ARTICLE_COUNT = "article_count";
    private static final String KEY_PRODUCT_COUNT = "product_count";
    private static final String KEY_CURRENT_DATE = "current_date";
    private static final String KEY_TIME_OF_VIDEO_REWARD = "time_of_video_reward";
    private static final String KEY_USER_IGNORE_ACTION = "user_ignore_action";
    private static final String KEY_REFERER_NAME = "referer_name";
    private static final String KEY_FROM_LOGIN = "from_login";
    private static final String KEY_PROFILE_UPDATE = "profile_update";
    private static final String KEY_REFERRAL_PROGRAM_LAUNCHED = "referral_program_launched";
    private static final String KEY_CONTENT_ACCESSIBLE = "is_content_accessible";
    private static final String KEY_FIXED_PRICE_ENABLE = "fixed_price_enable";

    /**
     * Group ids are kept as one string with each id wrapped in underscores ("_12__7_"), so a
     * lookup of "_12_" never matches inside "_112_".
     */
    private static final String GROUP_SEPARATOR = "_";

    /**
     * Feed items carry a Facebook native ad object, which is not data and is left out.
     */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return NativeAd.class.isAssignableFrom(clazz);
        }
    }).create();

    private static SharedPref instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private SharedPref(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application (a new application, as in a new process, gets its own).
     */
    public static synchronized SharedPref getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            instance = new SharedPref(appContext);
        }
        return instance;
    }

    // ---- generic values -----------------------------------------------------------------------

    public String getValueByKey(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setValueByKey(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * A colour saved as text under key ("#00426D"); defaultColor when none or unparsable.
     */
    public int getColor(String key, String defaultColor) {
        String value = prefs.getString(key, null);
        if (!StringUtils.isBlank(value)) {
            try {
                return Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        return Color.parseColor(defaultColor);
    }

    // ---- tokens ---------------------------------------------------------------------------------

    /**
     * The API access token sent to web pages and the store locator; null before sign-in.
     */
    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        prefs.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public String getOpenIdAccessToken() {
        return prefs.getString(KEY_OPENID_ACCESS_TOKEN, null);
    }

    public void setKeyOpenidAccessToken(String accessToken) {
        prefs.edit().putString(KEY_OPENID_ACCESS_TOKEN, accessToken).apply();
    }

    // ---- locale ---------------------------------------------------------------------------------

    /**
     * Null until a language has been chosen or taken from the device.
     */
    public String getLanguage() {
        return prefs.getString(KEY_LANGUAGE, null);
    }

    public void setLocaleLanguage(String language) {
        prefs.edit().putString(KEY_LANGUAGE, language).apply();
    }

    public String getCountry() {
        return prefs.getString(KEY_COUNTRY, null);
    }

    public void setLocaleCountry(String country) {
        prefs.edit().putString(KEY_COUNTRY, country).apply();
    }

    // ---- group filters (forum: group _id, feed: cms id) -------------------------------------------

    /**
     * The selected group ids, each wrapped in underscores; "" when none.
     */
    public String getGroupList(boolean isForum) {
        return prefs.getString(groupKey(isForum), "");
    }

    public void addGroup(String groupId, boolean isForum) {
        String list = getGroupList(isForum);
        String entry = GROUP_SEPARATOR + groupId + GROUP_SEPARATOR;
        if (!list.contains(entry)) {
            prefs.edit().putString(groupKey(isForum), list + entry).apply();
        }
    }

    public void removeItemIfExist(String groupId, boolean isForum) {
        String list = getGroupList(isForum);
        String entry = GROUP_SEPARATOR + groupId + GROUP_SEPARATOR;
        if (list.contains(entry)) {
            prefs.edit().putString(groupKey(isForum), list.replace(entry, "")).apply();
        }
    }

    /**
     * Drops a group from the filters: its cms id from the feed list and, for a forum group, its
     * _id from the forum list.
     */
    public void removeItemIfExist(String cmsId, String groupId, boolean isForumGroup) {
        removeItemIfExist(cmsId, false);
        if (isForumGroup) {
            removeItemIfExist(groupId, true);
        }
    }

    public void clearGroupList(boolean isForum) {
        prefs.edit().remove(groupKey(isForum)).apply();
    }

    private static String groupKey(boolean isForum) {
        return isForum ? KEY_FORUM_GROUPS : KEY_FEED_GROUPS;
    }

    // ---- notifications --------------------------------------------------------------------------

    public int getNotificationId() {
        return prefs.getInt(KEY_NOTIFICATION_ID, 0);
    }

    public void setNotificationId(int notificationId) {
        prefs.edit().putInt(KEY_NOTIFICATION_ID, notificationId).apply();
    }

    /**
     * A copy the caller may change and hand back to setReadNotifications.
     */
    public Set<String> getReadNotifications() {
        return new HashSet<>(prefs.getStringSet(KEY_READ_NOTIFICATIONS, new HashSet<String>()));
    }

    public void setReadNotifications(Set<String> readNotifications) {
        prefs.edit().putStringSet(KEY_READ_NOTIFICATIONS,
                readNotifications == null ? null : new HashSet<>(readNotifications)).apply();
    }

    public String getKeyLatestLiveChatId() {
        return prefs.getString(KEY_LATEST_LIVE_CHAT_ID, null);
    }

    public void saveLatestChatId(String chatId) {
        prefs.edit().putString(KEY_LATEST_LIVE_CHAT_ID, chatId).apply();
    }

    public String getRefererName() {
        return prefs.getString(KEY_REFERER_NAME, null);
    }

    // ---- cached objects -------------------------------------------------------------------------

    public FeaturedFeeds getMainThemeInfoObject() {
        return fromJson(prefs.getString(KEY_MAIN_THEME_INFO, null), FeaturedFeeds.class);
    }

    public void saveMainThemeInfoObject(FeaturedFeeds featuredFeeds) {
        prefs.edit().putString(KEY_MAIN_THEME_INFO, featuredFeeds == null ? null : GSON.toJson(featuredFeeds)).apply();
    }

    /**
     * The header colour of the saved main theme, or null when no theme with a colour is saved.
     */
    public String getSavedThemeColor() {
        FeaturedFeeds mainTheme = getMainThemeInfoObject();
        if (mainTheme == null || StringUtils.isBlank(mainTheme.getHeader_theme_color())) {
            return null;
        }
        return mainTheme.getHeader_theme_color();
    }

    public ResponseList<CTAButtonBean> getCTAButtonListObject() {
        String json = prefs.getString(KEY_CTA_BUTTON_LIST, null);
        if (json == null) {
            return null;
        }
        try {
            List<CTAButtonBean> items = GSON.fromJson(json, new TypeToken<ArrayList<CTAButtonBean>>() {
            }.getType());
            ResponseList<CTAButtonBean> list = new ResponseList<>();
            if (items != null) {
                list.addAll(items);
            }
            return list;
        } catch (RuntimeException e) {
            AndroidLogger.logException(e.getMessage());
            return null;
        }
    }

    public void saveCTAButtonListObject(ResponseList<CTAButtonBean> list) {
        prefs.edit().putString(KEY_CTA_BUTTON_LIST, list == null ? null : GSON.toJson(new ArrayList<>(list))).apply();
    }

    /**
     * The card a purchase was started from, read back by the VIP screens.
     */
    public NewsFeedItem getSavedNewsFeedItem() {
        return fromJson(prefs.getString(KEY_SAVED_NEWS_FEED_ITEM, null), NewsFeedItem.class);
    }

    public void saveNewsFeedItemObject(NewsFeedItem item) {
        prefs.edit().putString(KEY_SAVED_NEWS_FEED_ITEM, item == null ? null : GSON.toJson(item)).apply();
    }

    public void removeSavedNewsFeedItem() {
        prefs.edit().remove(KEY_SAVED_NEWS_FEED_ITEM).apply();
    }

    // ---- daily reward counters ------------------------------------------------------------------

    public int getArticleCount() {
        return prefs.getInt(KEY_ARTICLE_COUNT, 0);
    }

    public void setArticleCount(int count) {
        prefs.edit().putInt(KEY_ARTICLE_COUNT, count).apply();
    }

    public int getProductCount() {
        return prefs.getInt(KEY_PRODUCT_COUNT, 0);
    }

    public void setProductCount(int count) {
        prefs.edit().putInt(KEY_PRODUCT_COUNT, count).apply();
    }

    /**
     * The day the counters belong to, as DateUtils.getTodayDate() gives it; null at first.
     */
    public String getCurrentDate() {
        return prefs.getString(KEY_CURRENT_DATE, null);
    }

    public void setCurrentDate(String date) {
        prefs.edit().putString(KEY_CURRENT_DATE, date).apply();
    }

    /**
     * Millis of the last video reward; 0 when none yet.
     */
    public long getTimeofVedioReward() {
        return prefs.getLong(KEY_TIME_OF_VIDEO_REWARD, 0L);
    }

    public void saveTimeofVedioReward(long timeMillis) {
        prefs.edit().putLong(KEY_TIME_OF_VIDEO_REWARD, timeMillis).apply();
    }

    // ---- flags ----------------------------------------------------------------------------------

    public boolean isUserIgnoreActionTaken() {
        return prefs.getBoolean(KEY_USER_IGNORE_ACTION, false);
    }

    public void setUserIgnorAction(boolean taken) {
        prefs.edit().putBoolean(KEY_USER_IGNORE_ACTION, taken).apply();
    }

    public void setFromLogin(boolean fromLogin) {
        prefs.edit().putBoolean(KEY_FROM_LOGIN, fromLogin).apply();
    }

    public void setProfileUpdate(boolean profileUpdate) {
        prefs.edit().putBoolean(KEY_PROFILE_UPDATE, profileUpdate).apply();
    }

    public void setReferrralProgramLaunched(boolean launched) {
        prefs.edit().putBoolean(KEY_REFERRAL_PROGRAM_LAUNCHED, launched).apply();
    }

    public void setIsContentAccessble(boolean accessible) {
        prefs.edit().putBoolean(KEY_CONTENT_ACCESSIBLE, accessible).apply();
    }

    public void setFixedPriceEnable(boolean enabled) {
        prefs.edit().putBoolean(KEY_FIXED_PRICE_ENABLE, enabled).apply();
    }

    private static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            AndroidLogger.logException(e.getMessage());
            return null;
        }
    }
}
