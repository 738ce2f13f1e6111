package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of a feed card. Which fields are set depends on the card type (article, video, poll,
 * reward, product, audio track...). The last fields hold the state of the card on this device.
 */
public class NewsFeedItemContent implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private long id;
    @Expose
    private long _id;
    @Expose
    private long movie_id;
    @Expose
    private String title;
    @Expose
    private String caption;
    @Expose
    private String name;
    @Expose
    private String url;
    @Expose
    private String action;
    @Expose
    private String category;
    @Expose
    private String rating;
    @Expose
    private String gif;
    @Expose
    private String embed_code;
    @Expose
    private String card_image;
    @Expose
    @SerializedName("internal_content")
    private String internalContent;
    @Expose
    @SerializedName("call_to_action")
    private String callToAction;
    @Expose
    @SerializedName("google_play_url")
    private String googlePlayUrl;
    @Expose
    @SerializedName("product_type")
    private String productType;
    @Expose
    @SerializedName("virtual_prize_url")
    private String virtualPrizeUrl;
    @Expose
    @SerializedName("instant_reward")
    private String instantReward;
    @Expose
    private String aap_description;
    @Expose
    private String alert_button_title;
    @Expose
    private String alert_description;
    @Expose
    private String sponsored_text;
    @Expose
    private String redeem_button_text;
    @Expose
    private String release_date;
    @Expose
    private String sale_start_time;
    @Expose
    private String sale_end_time;
    @Expose
    private String episode_number;
    /** Of an episode or season extra: its series' and season's content ids. */
    @Expose
    private long series_id;
    @Expose
    private long season_id;
    @Expose
    private String external_link_url;
    @Expose
    private String follow_up_ext_button_label;
    @Expose
    private String follow_up_ext_url;
    @Expose
    private String follow_up_message_title;
    @Expose
    private String follow_up_message_description;
    @Expose
    private String initial_message_title;
    @Expose
    private String initial_message_description;
    @Expose
    private String live_video_chat_url;
    @Expose
    private String live_question_email;
    @Expose
    private String stereoscopic_url;
    @Expose
    private String new_banner_image;
    @Expose
    private String deal_expired_text;
    @Expose
    private String sold_out_text;
    @Expose
    private String cta_button_text;
    @Expose
    private String cta_button_url;
    @Expose
    private String article_promo_image;
    @Expose
    private String button_type;
    @Expose
    private String network;
    @Expose
    private String ic_title;
    @Expose
    private String gallery_header_title;
    @Expose
    private String background_color;
    @Expose
    private String text_color;
    @Expose
    private String header_background_color;
    @Expose
    private String grid_button_pressed_color;
    @Expose
    private String header_text_color;
    @Expose
    private String list_seperator_color;
    @Expose
    private String message_bubble_color;
    @Expose
    private String message_text_color;
    @Expose
    @SerializedName("point_cost")
    private int pointCost;
    @Expose
    private int active_audio_tracks_count;
    @Expose
    private int child_card_type;
    @Expose
    private int duration;
    @Expose
    private int gallery_images_count;
    @Expose
    private int max_redemption_per_user;
    @Expose
    private int total_points;
    @Expose
    private int per_user_daily_participation_cap;
    @Expose
    private int per_user_participation_cap;
    @Expose
    private Integer quantity_available;
    @Expose
    private Integer vr_player;
    @Expose
    @SerializedName("distance_from_store")
    private double distancefromStore;
    @Expose
    private long choosen_poll_option_id = -1;
    @Expose
    private boolean allow_ad_followup;
    @Expose
    private boolean display_image_full_view;
    @Expose
    private boolean display_promo_image;
    @Expose
    @SerializedName("enable_sponsored")
    private boolean enableSponsored;
    @Expose
    private boolean enable_gift_option;
    @Expose
    private boolean enable_live_streaming;
    @Expose
    private boolean enable_question_button;
    @Expose
    private boolean enable_sale_time;
    @Expose
    private boolean enable_suggestion;
    @Expose
    @SerializedName("instant_reward_enable")
    private boolean instantRewardEnable;
    @Expose
    private boolean is_sold_out;
    @Expose
    private boolean live_chat_created;
    @Expose
    @SerializedName("live_commenting_enable")
    private boolean live_commentingEnable;
    @Expose
    private boolean open_externally_on_android;
    @Expose
    private boolean self_published;
    @Expose
    private boolean status;
    @Expose
    private boolean use_external_browser;
    @Expose
    private boolean use_restricted_internal_browser;
    @Expose
    @SerializedName("vr_enabled")
    private boolean VREnabled;
    @Expose
    private boolean vr_photo;
    @Expose
    @SerializedName("live_video_chat")
    private boolean liveVideoChat;
    @Expose
    private boolean new_banner_enabled;
    @Expose
    private boolean display_quantity_available;
    @Expose
    private boolean show_pinch_icon;
    @Expose
    private Advertiser advertiser;
    @Expose
    private Album album;
    @Expose
    private NewsFeedItemContentImages images;
    @Expose
    private List<PollsOptionContent> options;
    @Expose
    private List<QuizQuestion> questions;
    @Expose
    private List<CoverPhotoBean> cover_images;
    @Expose
    private ArrayList<NewsFeedItem> suggestions;
    @Expose
    private NewsFeedItem card;
    @Expose
    private VipDiscountInfo vip_discount_info;

    public long getId() {
        return id;
    }

    public long get_id() {
        return _id;
    }

    public long getMovie_id() {
        return movie_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    public String getCategory() {
        return category;
    }

    public String getRating() {
        return rating;
    }

    public String getGif() {
        return gif;
    }

    public String getEmbed_code() {
        return embed_code;
    }

    public String getCard_image() {
        return card_image;
    }

    public String getInternalContent() {
        return internalContent;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getGooglePlayUrl() {
        return googlePlayUrl;
    }

    public String getProductType() {
        return productType;
    }

    public String getVirtualPrizeUrl() {
        return virtualPrizeUrl;
    }

    public String getInstantReward() {
        return instantReward;
    }

    public String getAap_description() {
        return aap_description;
    }

    public String getAlert_button_title() {
        return alert_button_title;
    }

    public String getAlert_description() {
        return alert_description;
    }

    public String getSponsored_text() {
        return sponsored_text;
    }

    public String getRedeem_button_text() {
        return redeem_button_text;
    }

    public String getRelease_date() {
        return release_date;
    }

    public String getSale_start_time() {
        return sale_start_time;
    }

    public String getSale_end_time() {
        return sale_end_time;
    }

    public String getEpisode_number() {
        return episode_number;
    }

    public long getSeries_id() {
        return series_id;
    }

    public long getSeason_id() {
        return season_id;
    }

    public String getExternal_link_url() {
        return external_link_url;
    }

    public String getFollow_up_ext_button_label() {
        return follow_up_ext_button_label;
    }

    public String getFollow_up_ext_url() {
        return follow_up_ext_url;
    }

    public String getFollow_up_message_title() {
        return follow_up_message_title;
    }

    public String getFollow_up_message_description() {
        return follow_up_message_description;
    }

    public String getInitial_message_title() {
        return initial_message_title;
    }

    public String getInitial_message_description() {
        return initial_message_description;
    }

    public String getLive_video_chat_url() {
        return live_video_chat_url;
    }

    public String getLive_question_email() {
        return live_question_email;
    }

    public String getStereoscopic_url() {
        return stereoscopic_url;
    }

    public String getNew_banner_image() {
        return new_banner_image;
    }

    public String getDeal_expired_text() {
        return deal_expired_text;
    }

    public String getSold_out_text() {
        return sold_out_text;
    }

    public String getCta_button_text() {
        return cta_button_text;
    }

    public String getCta_button_url() {
        return cta_button_url;
    }

    public String getArticle_promo_image() {
        return article_promo_image;
    }

    public String getButton_type() {
        return button_type;
    }

    public String getNetwork() {
        return network;
    }

    public String getIc_title() {
        return ic_title;
    }

    public String getGallery_header_title() {
        return gallery_header_title;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getText_color() {
        return text_color;
    }

    public String getHeader_background_color() {
        return header_background_color;
    }

    public String getGrid_button_pressed_color() {
        return grid_button_pressed_color;
    }

    public String getHeader_text_color() {
        return header_text_color;
    }

    public String getList_seperator_color() {
        return list_seperator_color;
    }

    public String getMessage_bubble_color() {
        return message_bubble_color;
    }

    public String getMessage_text_color() {
        return message_text_color;
    }

    public int getPointCost() {
        return pointCost;
    }

    public int getActive_audio_tracks_count() {
        return active_audio_tracks_count;
    }

    public int getChild_card_type() {
        return child_card_type;
    }

    public int getDuration() {
        return duration;
    }

    public int getGallery_images_count() {
        return gallery_images_count;
    }

    public int getMax_redemption_per_user() {
        return max_redemption_per_user;
    }

    public int getTotal_points() {
        return total_points;
    }

    public int getPer_user_daily_participation_cap() {
        return per_user_daily_participation_cap;
    }

    public int getPer_user_participation_cap() {
        return per_user_participation_cap;
    }

    public Integer getQuantity_available() {
        return quantity_available;
    }

    public Integer getVr_player() {
        return vr_player;
    }

    public double getDistancefromStore() {
        return distancefromStore;
    }

    public long getChoosen_poll_option_id() {
        return choosen_poll_option_id;
    }

    public void setChoosen_poll_option_id(long choosen_poll_option_id) {
        this.choosen_poll_option_id = choosen_poll_option_id;
    }

    public boolean isAllow_ad_followup() {
        return allow_ad_followup;
    }

    public boolean isDisplay_image_full_view() {
        return display_image_full_view;
    }

    public boolean isDisplay_promo_image() {
        return display_promo_image;
    }

    public boolean isEnableSponsored() {
        return enableSponsored;
    }

    public boolean isEnable_gift_option() {
        return enable_gift_option;
    }

    public boolean isEnable_live_streaming() {
        return enable_live_streaming;
    }

    public boolean isEnable_question_button() {
        return enable_question_button;
    }

    public boolean isEnable_sale_time() {
        return enable_sale_time;
    }

    public boolean isEnable_suggestion() {
        return enable_suggestion;
    }

    public boolean isInstantRewardEnable() {
        return instantRewardEnable;
    }

    public boolean isIs_sold_out() {
        return is_sold_out;
    }

    public void setIs_sold_out(boolean is_sold_out) {
        this.is_sold_out = is_sold_out;
    }

    public boolean isLive_chat_created() {
        return live_chat_created;
    }

    public boolean isLive_commentingEnable() {
        return live_commentingEnable;
    }

    public boolean isOpen_externally_on_android() {
        return open_externally_on_android;
    }

    public boolean isSelf_published() {
        return self_published;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isUse_external_browser() {
        return use_external_browser;
    }

    public boolean isUse_restricted_internal_browser() {
        return use_restricted_internal_browser;
    }

    public boolean isVREnabled() {
        return VREnabled;
    }

    public boolean isVr_photo() {
        return vr_photo;
    }

    public Advertiser getAdvertiser() {
        return advertiser;
    }

    public Album getAlbum() {
        return album;
    }

    public NewsFeedItemContentImages getImages() {
        return images;
    }

    public List<PollsOptionContent> getOptions() {
        return options;
    }

    public List<CoverPhotoBean> getCover_images() {
        return cover_images;
    }

    public ArrayList<NewsFeedItem> getSuggestions() {
        return suggestions;
    }

    public NewsFeedItem getCard() {
        return card;
    }

    public VipDiscountInfo getVip_discount_info() {
        return vip_discount_info;
    }

    public boolean isLiveVideoChat() {
        return liveVideoChat;
    }

    public void setIsLiveVideo(boolean liveVideoChat) {
        this.liveVideoChat = liveVideoChat;
    }

    public boolean is_new_banner_enabled() {
        return new_banner_enabled;
    }

    /**
     * Whether the card shows how many items are left.
     */
    public boolean display_quantity_available() {
        return display_quantity_available;
    }

    /**
     * One item was redeemed or bought here; the count shown drops without a reload.
     */
    public void decreaseQuantity_availableByOne() {
        if (quantity_available != null && quantity_available > 0) {
            quantity_available--;
        }
    }

    /**
     * Whether the live video screen offers the button that switches the video between fit and
     * fill.
     */
    public boolean showPinchIcon() {
        return show_pinch_icon;
    }

    /**
     * Position in getOptions() of the option the user voted for, or -1.
     */
    public int getIndexOfChoosenPollOptionId() {
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).get_id() == choosen_poll_option_id) {
                    return i;
                }
            }
        }
        return -1;
    }

    // State of the card on this device, never sent by the server ---------------------------------

    private transient boolean playing;
    private transient boolean bufering;
    private transient boolean runningMediaState;
    private transient int progressMaxTime;
    private transient int progressTimeChanged;
    private transient boolean dealExpired;
    private boolean isGeneratedFromApp;
    private String audioFileUrl;

    /**
     * Whether this card's audio is the one playing.
     */
    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isBufering() {
        return bufering;
    }

    public void setIsBuffering(boolean bufering) {
        this.bufering = bufering;
    }

    /**
     * Whether the player was started for this card (playing or paused).
     */
    public boolean isRunningMediaState() {
        return runningMediaState;
    }

    public void setRunningMediaState(boolean runningMediaState) {
        this.runningMediaState = runningMediaState;
    }

    /**
     * Length of the audio being played, for the progress ring.
     */
    public int getProgressMaxTime() {
        return progressMaxTime;
    }

    public void setProgressMaxTime(long progressMaxTime) {
        this.progressMaxTime = (int) progressMaxTime;
    }

    /**
     * Position in the audio being played, for the progress ring.
     */
    public int getProgressTimeChanged() {
        return progressTimeChanged;
    }

    public void setProgressTimeChanged(long progressTimeChanged) {
        this.progressTimeChanged = (int) progressTimeChanged;
    }

    public boolean isDealExpired() {
        return dealExpired;
    }

    public void setDealExpired(boolean dealExpired) {
        this.dealExpired = dealExpired;
    }

    /**
     * Set on cards the app builds itself (for example from a native ad) rather than reads from the
     * feed.
     */
    public void setIsGeneratedFromApp(boolean isGeneratedFromApp) {
        this.isGeneratedFromApp = isGeneratedFromApp;
    }

    public void setAudioFileUrl(String audioFileUrl) {
        this.audioFileUrl = audioFileUrl;
    }

    /**
     * Discount VIP members get on a product card.
     */
    public static class VipDiscountInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private boolean vip_discount_available;
        @Expose
        private int discount_percentage;
        @Expose
        private String discount_bg_color;
        @Expose
        private String discount_text_color;

        public boolean isVip_discount_available() {
            return vip_discount_available;
        }

        public int getDiscount_percentage() {
            return discount_percentage;
        }

        public String getDiscount_bg_color() {
            return discount_bg_color;
        }

        public String getDiscount_text_color() {
            return discount_text_color;
        }
    }

    public List<QuizQuestion> getQuestions() {
        return questions;
    }
}
