package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-user card state kept on the device (reward redemptions, chosen poll options), the card id a
 * CleverTap push asked to open, and the search hand-over flag between screens.
 */
public class ObvomexPrefs {

    private static final String PREFS_NAME = "obvomex_app_prefs";

    private static final String KEY_CARD_ID_FROM_CLEVERTAP = "card_id_from_clevertap";
    private static final String KEY_IS_FROM_OUTSIDE_SEARCH = "is_from_outside_search";
    private static final String PREFIX_REDEMPTIONS = "redemptions_";
    private static final String PREFIX_POLL_OPTION = "poll_option_";

    private static ObvomexPrefs instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private ObvomexPrefs(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application (a new application, as in a new process, gets its own).
     */
    public static synchronized ObvomexPrefs getAppPrefs(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            instance = new ObvomexPrefs(appContext);
        }
        return instance;
    }

    public void setValueByKey(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getValueByKey(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * How often this user has redeemed this reward card on this device.
     */
    public int getNoOfRedumptionPerUserPerRewardCard(String userId, String rewardCardId) {
        return prefs.getInt(PREFIX_REDEMPTIONS + userId + "_" + rewardCardId, 0);
    }

    /**
     * Counts one more redemption.
     */
    public void setNoOfRedumptionPerUserPerRewardCard(String userId, String rewardCardId) {
        String key = PREFIX_REDEMPTIONS + userId + "_" + rewardCardId;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /**
     * The poll option this user chose on this card, or -1 when none.
     */
    public long getChoosenPollOptionId(String userId, String cardId) {
        return prefs.getLong(PREFIX_POLL_OPTION + userId + "_" + cardId, -1L);
    }

    public void setChoosenPollOptionId(String userId, String cardId, long optionId) {
        prefs.edit().putLong(PREFIX_POLL_OPTION + userId + "_" + cardId, optionId).apply();
    }

    /**
     * A card id a push asked to open, consumed (and removed) by the home and feed screens.
     */
    public String getCardIDgetfromClevertappn() {
        return prefs.getString(KEY_CARD_ID_FROM_CLEVERTAP, null);
    }

    public void setCardIDgetfromClevertappn(String cardId) {
        prefs.edit().putString(KEY_CARD_ID_FROM_CLEVERTAP, cardId).apply();
    }

    public void removeCardIDgetfromClevertappn() {
        prefs.edit().remove(KEY_CARD_ID_FROM_CLEVERTAP).apply();
    }

    /**
     * Set when a search was started on another screen; the feed then opens its search field.
     */
    public boolean isFromOutsideSearch() {
        return prefs.getBoolean(KEY_IS_FROM_OUTSIDE_SEARCH, false);
    }

    public void setIsFromOutside(boolean fromOutside) {
        prefs.edit().putBoolean(KEY_IS_FROM_OUTSIDE_SEARCH, fromOutside).apply();
    }

    public void removeKeyIsFromOutsideSearch() {
        prefs.edit().remove(KEY_IS_FROM_OUTSIDE_SEARCH).apply();
    }
}
