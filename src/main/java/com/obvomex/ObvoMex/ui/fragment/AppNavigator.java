/*
 * Defines a navigation contract: implementers receive integer action codes with an untyped payload
 * and notices when the content fragment changes; constants name argument keys, and NULL does
 * nothing.
 */
package com.obvomex.ObvoMex.ui.fragment;

import androidx.fragment.app.Fragment;

public interface AppNavigator {

    /**
     * Argument keys; whoever sends a value and whoever reads it must agree on each key's value
     * type.
     */
    String ARG_FROM = "from";
    String ARG_USER_GIFT = "user_gift";
    String ARG_FROM_MY_PROFILE = "arg_from_my_profile";
    String ARG_SWAG_CONTENT = "swag";
    String ARG_GIFT_DATE = "gift_date";
    String ARG_GIFT_MESSAGE = "gift_message";
    String ARG_IS_SEND_GIFT_MODE = "send_gift_mode_enabled";
    String ARG_ITEM = "arg_item";

    /**
     * Action codes for onShowAppAction; all are distinct, with ACTION_SHOW_COINS at 102 outside
     * the 106 to 128 run.
     */
    int ACTION_SHOW_USER_BADGETS = 106;
    int ACTION_SHOW_BADGES = 107;
    int ACTION_SHOW_INVITE = 108;
    int ACTION_SHOW_HELP_AND_FAQ = 109;
    int ACTION_SHOW_TERMS_OF_USE = 110;
    int ACTION_SHOW_MENU_BANER = 111;
    int ACTION_SHOW_MY_INTERESTS = 112;
    int ACTION_SHOW_DEBUG_INFORMATION = 113;
    int ACTION_SHOW_GIVE_GIFT = 114;
    int ACTION_PROFILE_EDIT = 115;
    int ACTION_USER_GIFTS = 116;
    int ACTION_BROWSE_GIFTS = 117;
    int ACTION_USER_COINS = 118;
    int ACTION_USER_FOLLOWERS = 119;
    int ACTION_USER_FOLLOWING = 120;
    int ACTION_PROFILE = 121;
    int ACTION_USER_SEARCH = 122;
    int ACTION_BOTH_PLAYLIST = 123;
    int ACTION_SUGGESTED_PLAYLIST = 124;
    int ACTION_MY_PLAYLIST = 125;
    int ACTION_EDIT_PLAYLIST = 126;
    int ACTION_SUBSCRIPTION_PACKAGE = 127;
    int ACTION_DIGITAL_ID = 128;
    int ACTION_SHOW_COINS = 102;

    /**
     * The payload is typed Object, so implementers must cast it according to the action code.
     */
    void onShowAppAction(int action, Object bundle);

    void onContentFragmentChanged(Fragment fragment);

    /**
     * No-op navigator whose methods ignore every argument, usable wherever one is required but
     * navigation should be skipped.
     */
    AppNavigator NULL = new AppNavigator() {
        @Override
        public void onShowAppAction(int action, Object bundle) {

        }

        @Override
        public void onContentFragmentChanged(Fragment fragment) {

        }
    };

}
