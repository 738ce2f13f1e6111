/*
 * Holds server-sent subscription settings: which purchase options are on (monthly, yearly, fixed
 * price, an alternate Android route and whether that route opens in-app), the texts for
 * subscription popups, and names and icons for VIP and premium badges. Most members are plain
 * getters; the logic lies in isOnlyAlternativeSubscription, which reports when the alternate route
 * is the sole option, and in the getSubscription_small_icon overload, which picks between the
 * premium logo and the normal small icon. Fields marked @Expose are those Gson takes when it
 * filters on that annotation, and the feed-comment restriction is read from a JSON key that
 * differs from its field name.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscriptionControlBean {

    /**
     * Read from the key restrict_feed_comment_non_vip; stays false when the key is absent.
     */
    @Expose
    @SerializedName("restrict_feed_comment_non_vip")
    private boolean restrictNonVipToCommentOnFeed = false;

    private String subscription_small_icon;
    private String subscription_icon;
    private String subscription_program_name;
    @Expose
    private boolean alternate_subscription_android = false;

    /**
     * Each of these texts is null whenever the server omits it, so callers must allow for null.
     */
    @Expose
    private String subscription_info_android = null;
    @Expose
    private String subscription_url_text = null;
    @Expose
    private String alt_subscription_url_text = null;
    @Expose
    private String alternate_subscription_android_url;

    private String avp_description;
    private String subscription_overlay_title;

    private String subscription_overlay_description;

    @Expose
    private boolean enable_vips_to_comment = false;

    @Expose
    private String change_subscription_ios_popup_text;

    @Expose
    private String cancel_subscription_ios_popup_text;

    @Expose
    private String change_subscription_android_popup_text;
    @Expose
    private String cancel_subscription_android_popup_text;

    @Expose
    private String subscription_auto_renew_popup_text;

    @Expose
    private String trial_popup_description;

    @Expose
    private boolean monthly_subscription;

    /**
     * Counts as a purchase option in isOnlyAlternativeSubscription, together with the monthly and
     * yearly flags.
     */
    @Expose
    private boolean fixed_price_enabled = false;
    @Expose
    private String fixed_price_description;
    /**
     * Start and end dates are kept as raw strings; nothing here parses them or checks their
     * format.
     */
    @Expose
    private String fixed_price_start_date;
    @Expose
    private String fixed_price_end_date;
    @Expose
    private boolean yearly_subscription;

    @Expose
    private boolean alternate_subscription_android_embeded;


    //VIP icons
    @Expose
    private String vip_access_name;
    @Expose
    private String vip_access_icon;
    @Expose
    private String vip_access_small_icon;

    @Expose
    private String premium_logo_icon;

    @Expose
    private String vip_lock_text;

    /**
     * Gson can build instances through this no-arg constructor, which lets the field initializers
     * above supply the defaults.
     */
    public SubscriptionControlBean() {
        super();
    }

    public String getVip_access_name() {
        return vip_access_name;
    }

    public String getVip_access_icon() {
        return vip_access_icon;
    }

    public String getVip_access_small_icon() {
        return vip_access_small_icon;
    }

    public String getFixed_price_start_date() {
        return fixed_price_start_date;
    }

    public void setFixed_price_start_date(String fixed_price_start_date) {
        this.fixed_price_start_date = fixed_price_start_date;
    }

    public String getFixed_price_end_date() {
        return fixed_price_end_date;
    }

    public void setFixed_price_end_date(String fixed_price_end_date) {
        this.fixed_price_end_date = fixed_price_end_date;
    }

    public String getFixed_price_description() {
        return fixed_price_description;
    }

    public void setFixed_price_description(String fixed_price_description) {
        this.fixed_price_description = fixed_price_description;
    }

    public boolean isFixed_price_enabled() {
        return fixed_price_enabled;
    }

    public void setFixed_price_enabled(boolean fixed_price_enabled) {
        this.fixed_price_enabled = fixed_price_enabled;
    }

    public String getChange_subscription_android_popup_text() {
        return change_subscription_android_popup_text;
    }

    public String getCancel_subscription_android_popup_text() {
        return cancel_subscription_android_popup_text;
    }


    public String getChange_subscription_ios_popup_text() {
        return change_subscription_ios_popup_text;
    }

    public String getCancel_subscription_ios_popup_text() {
        return cancel_subscription_ios_popup_text;
    }

    public String getSubscription_auto_renew_popup_text() {
        return subscription_auto_renew_popup_text;
    }

    public String getSubscription_program_name() {
        return subscription_program_name;
    }

    public String getSubscription_icon() {
        return subscription_icon;
    }


    public String getSubscription_small_icon() {
        return subscription_small_icon;
    }

    /**
     * A true flag returns premium_logo_icon and a false flag returns subscription_small_icon, the
     * same value as the no-argument overload; either field may be null.
     */
    public String getSubscription_small_icon(boolean premium_icon_flag) {
        if (premium_icon_flag) {
            return premium_logo_icon;
        } else {
            return subscription_small_icon;
        }
    }

    public String getSubscription_overlay_title() {
        return subscription_overlay_title;
    }

    public String getSubscription_overlay_description() {
        return subscription_overlay_description;
    }

    public String getAvp_description() {
        return avp_description;
    }

    public void setAvp_description(String avp_description) {
        this.avp_description = avp_description;
    }


    /**
     * Reports alternate_subscription_android, the switch for the alternate purchase route.
     */
    public boolean is_alt_purchase_enabled() {
        return alternate_subscription_android;
    }

    public void setIs_alt_purchase_enabled(boolean alternate_subscription_android) {
        this.alternate_subscription_android = alternate_subscription_android;
    }


    /**
     * Returns alternate_subscription_android_url; the matching setter writes the same field.
     */
    public String getAlt_puchase_url() {
        return alternate_subscription_android_url;
    }

    public void setAlt_puchase_url(String alternate_subscription_android_url) {
        this.alternate_subscription_android_url = alternate_subscription_android_url;
    }

    /**
     * Backed by alt_subscription_url_text, a field separate from subscription_url_text.
     */
    public String getAlt_puchase_url_text() {
        return alt_subscription_url_text;
    }

    public void setAlt_puchase_url_text(String alternate_subscription_android_url_text) {
        this.alt_subscription_url_text = alternate_subscription_android_url_text;
    }

    /**
     * True only when the alternate route is on and monthly, yearly and fixed price are all off;
     * for example alternate true with the other three false gives true, while switching on any one
     * of the three gives false.
     */
    public boolean isOnlyAlternativeSubscription() {
        return alternate_subscription_android && !monthly_subscription && !yearly_subscription && !fixed_price_enabled;
    }

    public boolean isMonthlySubscriptionEnable() {
        return monthly_subscription;
    }

    public boolean isYearlySubscriptionEnable() {
        return yearly_subscription;
    }

    /**
     * Reports alternate_subscription_android_embeded.
     */
    public boolean isopenInternaly() {
        return alternate_subscription_android_embeded;
    }

    public String getSubscription_info_android() {
        return subscription_info_android;
    }

    public boolean isEnable_vips_to_comment() {
        return enable_vips_to_comment;
    }

    public boolean isRestrictNonVipToCommentOnFeed() {
        return restrictNonVipToCommentOnFeed;
    }

    public void setRestrictNonVipToCommentOnFeed(boolean restrictNonVipToCommentOnFeed) {
        this.restrictNonVipToCommentOnFeed = restrictNonVipToCommentOnFeed;
    }

    public String getPremium_logo_icon() {
        return premium_logo_icon;
    }

    public String getTrial_popup_description() {
        return trial_popup_description;
    }

    public String getSubscription_url_text() {
        return subscription_url_text;
    }

    public String getVip_lock_text() {
        return vip_lock_text;
    }
}
