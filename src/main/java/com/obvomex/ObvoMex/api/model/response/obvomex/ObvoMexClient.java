package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.DynamicProfileFieldManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.HomeScreenBean;
import com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings;

import java.io.Serializable;
import java.util.List;

/**
 * Settings of the client (the community app) from the CMS: names, colours, icons, features on or off.
 */
public class ObvoMexClient extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String app_theme_color;
    @Expose
    private String browse_by_topic;
    @Expose
    private String card_header_title;
    @Expose
    private ClientIcon client_icon;
    @Expose
    private CoinEarnedBean coin_earned;
    @Expose
    private String coins_icon;
    @Expose
    private String coins_icon_large;
    @Expose
    private String coins_name;
    @Expose
    private CommunityAccessControl community_access_control;
    @Expose
    private String community_base_url;
    @Expose
    private String content_bar_bg_color;
    @Expose
    private DigitalId digital_id;
    @Expose
    private Ecommerce ecommerce;
    @Expose
    private String episode_detail_label;
    @Expose
    private String episode_heading_label;
    @Expose
    private String episode_listing_label;
    @Expose
    private String facebook_login_url;
    @Expose
    private String fb_button_text;
    @Expose
    private String fb_login_help_text;
    @Expose
    private int fb_login_option;
    @Expose
    private String feed_name;
    @Expose
    private String forum_name;
    @Expose
    @SerializedName("guest_user_settings")
    private GuestUserSettings guestUserSettings;
    @Expose
    private HomeScreenBean home_screen;
    @Expose
    private int internal_content_color;
    @Expose
    private Itineraries itineraries;
    @Expose
    @SerializedName("itineraries_published")
    private String itinerariesPublished;
    @Expose
    private Packages packages;
    @Expose
    @SerializedName("subscription_published")
    private String subscriptionPublished;
    @Expose
    private String link_preview_bg_color;
    @Expose
    private String link_preview_text_color;
    @Expose
    private String live_streaming_icon;
    @Expose
    private String movie_detail_label;
    @Expose
    private String movie_extra_label;
    @Expose
    private String movie_heading_label;
    @Expose
    private String season_extra_label;
    @Expose
    @SerializedName("new_subscription_info")
    private NewSubscriptionInfoBean newSubscriptionInfoBean;
    @Expose
    private OoyalaPlayer ooyala_player;
    @Expose
    private String post_registration_message;
    @Expose
    private RegistrationControls registration_controls;
    @Expose
    private SeriesSetting series_setting;
    @Expose
    private SHAPE_FEED_TOPIC shape;
    @Expose
    private String show_forum_ham_image;
    @Expose
    private boolean show_forum_ham_menu;
    @Expose
    private String show_near_me_in;
    @Expose
    private String store_image;
    @Expose
    private boolean store_enabled;
    @Expose
    private SubscriptionControlBean subscription_controls;
    @Expose
    private String tfhm_color;
    @Expose
    private String vr_alert_description;
    @Expose
    private String vr_alert_icon;
    @Expose
    private String vr_photo_icon;
    @Expose
    private String vr_video_icon;
    @Expose
    private String website_login_logo;
    @Expose
    private AapSetting aap_setting;
    @Expose
    private List<DynamicProfileFieldManager.DynamicField> dynamic_profile_fields;
    @Expose
    private boolean can_purchase_coins;
    @Expose
    @SerializedName("bronze_level_max_amount")
    private double bronzeLevelMaxAmmount;
    @Expose
    @SerializedName("silver_level_max_amount")
    private double silverLevelMaxAmmount;
    @Expose
    @SerializedName("gold_level_max_amount")
    private double goldLevelMaxAmmount;
    @Expose
    private boolean shared_by_facebook;
    @Expose
    private boolean shared_by_twitter;
    @Expose
    private boolean shared_by_email;
    @Expose
    private boolean shared_by_sms;
    @Expose
    private boolean gender_firewall;
    @Expose
    private boolean genre_enable;
    @Expose
    private boolean scrolling_header_toggle;
    @Expose
    private boolean share_fb_forum;
    @Expose
    private boolean share_twitter_forum;
    @Expose
    private boolean shortcut_top;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBrowse_by_topic() {
        return browse_by_topic;
    }

    public String getCard_header_title() {
        return card_header_title;
    }

    public ClientIcon getClient_icon() {
        return client_icon;
    }

    public CoinEarnedBean getCoin_earned() {
        return coin_earned;
    }

    public String getCoins_icon() {
        return coins_icon;
    }

    public String getCoins_icon_large() {
        return coins_icon_large;
    }

    public String getCoins_name() {
        return coins_name;
    }

    public CommunityAccessControl getCommunity_access_control() {
        return community_access_control;
    }

    public String getCommunity_base_url() {
        return community_base_url;
    }

    public String getContent_bar_bg_color() {
        return content_bar_bg_color;
    }

    public DigitalId getDigital_id() {
        return digital_id;
    }

    public Ecommerce getEcommerce() {
        return ecommerce;
    }

    public String getEpisode_detail_label() {
        return episode_detail_label;
    }

    public String getEpisode_heading_label() {
        return episode_heading_label;
    }

    public String getEpisode_listing_label() {
        return episode_listing_label;
    }

    public String getFacebook_login_url() {
        return facebook_login_url;
    }

    public String getFb_button_text() {
        return fb_button_text;
    }

    public String getFb_login_help_text() {
        return fb_login_help_text;
    }

    public int getFb_login_option() {
        return fb_login_option;
    }

    public String getFeed_name() {
        return feed_name;
    }

    public String getForum_name() {
        return forum_name;
    }

    public GuestUserSettings getGuestUserSettings() {
        return guestUserSettings;
    }

    public HomeScreenBean getHome_screen() {
        return home_screen;
    }

    public int getInternal_content_color() {
        return internal_content_color;
    }

    public Itineraries getItineraries() {
        return itineraries;
    }

    public String getItinerariesPublished() {
        return itinerariesPublished;
    }

    public Packages getPackages() {
        return packages;
    }

    public String getSubscriptionPublished() {
        return subscriptionPublished;
    }

    public String getLink_preview_bg_color() {
        return link_preview_bg_color;
    }

    public String getLink_preview_text_color() {
        return link_preview_text_color;
    }

    public String getLive_streaming_icon() {
        return live_streaming_icon;
    }

    public String getMovie_detail_label() {
        return movie_detail_label;
    }

    public String getMovie_extra_label() {
        return movie_extra_label;
    }

    public String getMovie_heading_label() {
        return movie_heading_label;
    }

    public String getSeason_extra_label() {
        return season_extra_label;
    }

    public NewSubscriptionInfoBean getNewSubscriptionInfoBean() {
        return newSubscriptionInfoBean;
    }

    public OoyalaPlayer getOoyala_player() {
        return ooyala_player;
    }

    public RegistrationControls getRegistration_controls() {
        return registration_controls;
    }

    public SeriesSetting getSeries_setting() {
        return series_setting;
    }

    public SHAPE_FEED_TOPIC getShape() {
        return shape;
    }

    public String getShow_forum_ham_image() {
        return show_forum_ham_image;
    }

    public boolean isShow_forum_ham_menu() {
        return show_forum_ham_menu;
    }

    public String getShow_near_me_in() {
        return show_near_me_in;
    }

    public String getStore_image() {
        return store_image;
    }

    public boolean isStore_enabled() {
        return store_enabled;
    }

    public SubscriptionControlBean getSubscription_controls() {
        return subscription_controls;
    }

    public String getTfhm_color() {
        return tfhm_color;
    }

    public String getVr_alert_description() {
        return vr_alert_description;
    }

    public String getVr_alert_icon() {
        return vr_alert_icon;
    }

    public String getVr_photo_icon() {
        return vr_photo_icon;
    }

    public String getVr_video_icon() {
        return vr_video_icon;
    }

    public String getWebsite_login_logo() {
        return website_login_logo;
    }

    public double getBronzeLevelMaxAmmount() {
        return bronzeLevelMaxAmmount;
    }

    public double getSilverLevelMaxAmmount() {
        return silverLevelMaxAmmount;
    }

    public double getGoldLevelMaxAmmount() {
        return goldLevelMaxAmmount;
    }

    public boolean isShared_by_email() {
        return shared_by_email;
    }

    public boolean isShared_by_sms() {
        return shared_by_sms;
    }

    public boolean isGender_firewall() {
        return gender_firewall;
    }

    public boolean isGenre_enable() {
        return genre_enable;
    }

    public boolean isScrolling_header_toggle() {
        return scrolling_header_toggle;
    }

    public boolean isShare_fb_forum() {
        return share_fb_forum;
    }

    public boolean isShare_twitter_forum() {
        return share_twitter_forum;
    }

    public boolean isShortcut_top() {
        return shortcut_top;
    }

    public static final APIParsingModule<ObvoMexClient> PARSER = APIParsingModule.of(ObvoMexClient.class);

    /**
     * Shape of the feed topic images (and of avatars on the VR screens).
     */
    public enum SHAPE_FEED_TOPIC {
        @SerializedName("square")
        SQUARE,
        @SerializedName("circle")
        CIRCLE
    }

    /**
     * Settings of the audio (AAP) screens.
     */
    public AapSetting getAap_setting() {
        return aap_setting;
    }

    /**
     * Extra profile fields the client defines for its users.
     */
    public List<DynamicProfileFieldManager.DynamicField> getDynamic_profile_fields() {
        return dynamic_profile_fields;
    }

    /**
     * Main colour of the app, as "#RRGGBB".
     */
    public String getAppThemeColor() {
        return app_theme_color;
    }

    /**
     * Whether users may buy coins in the app.
     */
    public boolean canPurchaseCoins() {
        return can_purchase_coins;
    }

    public boolean isEnabledShared_by_facebook() {
        return shared_by_facebook;
    }

    public boolean isEnabledShared_by_twitter() {
        return shared_by_twitter;
    }

    /**
     * Text shown after sign-up, "####" standing for the user's email: the client's own, else the
     * app's default.
     */
    public String getPostRegistrationMessage(Context context) {
        if (post_registration_message != null && post_registration_message.trim().length() > 0) {
            return post_registration_message;
        }
        return context.getString(R.string.verify_email_post_registration_message);
    }

    /**
     * Which comment lists only VIP members may read.
     */
    public static class CommunityAccessControl implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private boolean access_view_feed_comments_to_vip;
        @Expose
        private boolean access_view_forum_comments_to_vip;

        public boolean isAccess_view_feed_comments_to_vip() {
            return access_view_feed_comments_to_vip;
        }

        public boolean isAccess_view_forum_comments_to_vip() {
            return access_view_forum_comments_to_vip;
        }
    }

    /**
     * Digital membership card.
     */
    public static class DigitalId implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private boolean digital_enabled;

        public boolean isDigital_enabled() {
            return digital_enabled;
        }
    }

    /**
     * The subscription packages flow (SubscriptionPackagesActivity).
     */
    public static class NewSubscriptionInfoBean implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private boolean enabled_for_android;

        public boolean isEnabled_for_android() {
            return enabled_for_android;
        }
    }

    /**
     * Look of the video player screens.
     */
    public static class OoyalaPlayer implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private String ooyala_bg_color;

        public String getOoyala_bg_color() {
            return ooyala_bg_color;
        }
    }

    /**
     * Options of sign-up and posting.
     */
    public static class RegistrationControls implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private boolean show_mention_suggestion;

        /**
         * Whether typing "@" in a comment suggests users to mention.
         */
        public boolean isShowMentionSuggestion() {
            return show_mention_suggestion;
        }
    }

    /**
     * Options of the series screens.
     */
    public static class SeriesSetting implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private boolean friends_who_viewed_enabled;
        @Expose
        private boolean season_intermediate_page_enabled;

        public boolean isFriends_who_viewed_enabled() {
            return friends_who_viewed_enabled;
        }

        public boolean isSeason_intermediate_page_enabled() {
            return season_intermediate_page_enabled;
        }
    }
}
