package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuListObjectInterface;

/**
 * A feed topic ("featured feed"): its look, its lock, and who may see it. Id -1 is the main feed.
 */
public class FeaturedFeeds extends Response implements MenuListObjectInterface {
    private static final long serialVersionUID = 1L;

    @Expose
    private int _id;
    @Expose
    private String name;
    @Expose
    private String logo_image;
    @Expose
    private String header_image;
    @Expose
    private String header_theme_color;
    @Expose
    private boolean logo_title_toggle;
    @Expose
    private boolean toggle_hero_image;
    @Expose
    private boolean show_in_ham_menu;
    @Expose
    private String background_color;
    @Expose
    private String background_image;
    @Expose
    private String card_abutton_color;
    @Expose
    private String card_bg_color;
    @Expose
    private String card_shadow_color;
    @Expose
    private String card_sub_text_color;
    @Expose
    private String card_text_color;
    @Expose
    private String card_title_color;
    @Expose
    private String cta_button_border;
    @Expose
    private String cta_button_font;
    @Expose
    private boolean cta_buttons_gradient;
    @Expose
    private boolean enable_cta_border_app;
    @Expose
    private NewsFeedThemeInfo theme_info;
    @Expose
    private NewsFeedItemAccess access;
    @Expose
    private GenderBean gender;
    @Expose
    private AgeBean age;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_image() {
        return logo_image;
    }

    public String getHeader_image() {
        return header_image;
    }

    public String getHeader_theme_color() {
        return header_theme_color;
    }

    public boolean isToggle_hero_image() {
        return toggle_hero_image;
    }

    public boolean isShow_in_ham_menu() {
        return show_in_ham_menu;
    }

    public void setShow_in_ham_menu(boolean show_in_ham_menu) {
        this.show_in_ham_menu = show_in_ham_menu;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getBackground_image() {
        return background_image;
    }

    public String getCard_abutton_color() {
        return card_abutton_color;
    }

    public String getCard_bg_color() {
        return card_bg_color;
    }

    public String getCard_shadow_color() {
        return card_shadow_color;
    }

    public String getCard_sub_text_color() {
        return card_sub_text_color;
    }

    public String getCard_text_color() {
        return card_text_color;
    }

    public String getCard_title_color() {
        return card_title_color;
    }

    public String getCta_button_border() {
        return cta_button_border;
    }

    public String getCta_button_font() {
        return cta_button_font;
    }

    public boolean isCta_buttons_gradient() {
        return cta_buttons_gradient;
    }

    public boolean isEnable_cta_border_app() {
        return enable_cta_border_app;
    }

    public NewsFeedThemeInfo getTheme_info() {
        return theme_info;
    }

    public NewsFeedItemAccess getAccess() {
        return access;
    }

    /**
     * Whether the feed screen shows the topic's logo (true) or its name (false) in the header.
     */
    public boolean getLogo_title_toggle() {
        return logo_title_toggle;
    }

    /**
     * Id under which an unlock of this topic is recorded, both on the server and in
     * MainUser.hasUnlockedContent: the topic type and the topic id, e.g. "featuredfeed_12".
     */
    public String getIDWithName() {
        return NewsFeedItem.ITEM_FEED_TOPIC + "_" + _id;
    }

    /**
     * As for cards: a guest (age and gender unknown) must not open a topic limited by either.
     */
    public boolean isRestrictedByAgeOrGender() {
        return (age != null && age.isRestrictedByage()) || (gender != null && gender.isRestrictedByGender());
    }

    /**
     * The lock on this topic for the signed-in user, as a NewsFeedItem.UNLOCK_TYPE_ value: 0 open,
     * 1 coins, 2 VIP, 3 user level, 4 VIP or coins. A topic the user unlocked, or whose levels
     * include the user's level, is open; so is a VIP topic for a VIP user.
     */
    public int getUnlockType() {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (access == null || mainUser == null) {
            return NewsFeedItem.UNLOCK_TYPE_UNLOCKED;
        }
        if (mainUser.hasUnlockedContent(getIDWithName()) || access.contains(mainUser.getLevel())) {
            return NewsFeedItem.UNLOCK_TYPE_UNLOCKED;
        }
        if (access.isVipAccess() && mainUser.isObvoMexVip(access.isLockedForTrialUser())) {
            return NewsFeedItem.UNLOCK_TYPE_UNLOCKED;
        }
        if (access.isCoinAccess() && access.isVipAccess()) {
            return NewsFeedItem.UNLOCK_TYPE_VIP_OR_COIN;
        }
        if (access.isCoinAccess()) {
            return NewsFeedItem.UNLOCK_TYPE_COIN;
        }
        if (access.isVipAccess()) {
            return NewsFeedItem.UNLOCK_TYPE_VIP;
        }
        if (!access.getAccessLevels().isEmpty()) {
            return NewsFeedItem.UNLOCK_TYPE_USER_LEVEL;
        }
        return NewsFeedItem.UNLOCK_TYPE_UNLOCKED;
    }
}
