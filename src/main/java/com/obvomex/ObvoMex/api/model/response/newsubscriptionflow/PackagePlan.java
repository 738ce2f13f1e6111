/*
 * Holds one purchasable package as a flat record. It has identity and rank, then four billing
 * options (monthly, annual, season pass and fixed period), each with its own enabled flag, price
 * text and merchandise flags. After these come renewal prompt texts, gift options, per-platform
 * terms and descriptions, per-option plan ids, tracking texts and VIP levels. Every field is
 * private and reached through a plain getter and setter, except vip_levels, which has only a
 * getter. The one derived value, getPackagePrice, maps a numeric billing-option code to a price
 * text, and the nested Plan uses the same codes in getSelectedPlan to pick its matching entry.
 */
package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import androidx.annotation.Keep;

import com.obvomex.ObvoMex.api.model.response.obvomex.VipLevels;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Keep tells the Android code shrinker not to remove or rename this class and its members, so
 * anything that finds these fields by their exact names keeps working in shrunk builds, and
 * renaming a field changes the name such lookups see. Because the class is Serializable, writing a
 * PackagePlan with Java serialization also writes platform, trial, plan and each VipLevels in
 * vip_levels. It succeeds only if every one of those objects that is present is serializable too.
 */
@Keep
public class PackagePlan implements Serializable {
    /**
     * A primitive id, so it reads 0 when never set rather than null.
     */
    private int _id;
    private String package_type;
    private String title;
    private String description_after_purchase;
    /**
     * A primitive long, so an unset rank reads 0 and never null.
     */
    private long package_rank;
    /**
     * Held as a String, not a boolean, so its value is whatever text was stored, and it is null
     * when unset.
     */
    private String is_active;
    /**
     * The monthly option has an enabled flag, an amount as text and two boolean flags for
     * merchandise fulfillment and sizes. The annual, season pass and fixed period groups below
     * repeat this shape, and each of their flags defaults to false when unset.
     */
    private boolean monthly_enabled;
    /**
     * Amounts are Strings, so getPackagePrice hands them back unparsed, and any number parsing or
     * formatting is left to the caller.
     */
    private String monthly_amount;
    private boolean monthly_merchandise_fulfillment;
    private boolean monthly_include_sizes;
    private boolean annually_enabled;
    private String annually_amount;
    private boolean annually_merchandise_fulfillment;
    private boolean annually_include_sizes;
    /**
     * The season pass option adds a label text beside its amount. custom_days sits in this group
     * but is a plain String that nothing here converts to a number.
     */
    private boolean season_pass_enabled;
    private String season_pass_label;
    private String season_pass_amount;
    private String custom_days;
    private boolean season_pass_merchandise_fulfillment;
    private boolean season_pass_include_sizes;
    /**
     * The fixed period option has a label and an amount like the season pass, plus start and end
     * dates kept as unparsed Strings.
     */
    private boolean fixed_period_enabled;
    private String fixed_period_label;
    private String fixed_period_amount;
    private boolean fixed_period_merchandise_fulfillment;
    private boolean fixed_period_include_sizes;
    private String fixed_period_start_date;
    private String fixed_period_end_date;
    /**
     * Auto-renewal flags exist only for the monthly, annual and season pass options, and the fixed
     * period option has none.
     */
    private boolean monthly_auto_renewal;
    private boolean annually_auto_renewal;
    private boolean season_pass_auto_renewal;
    /**
     * The prompt switch and its title and message are independent fields, and nothing checks that
     * the texts are present when the switch is true.
     */
    private boolean show_auto_renewal_prompt;
    private String auto_renewal_prompt_title;
    private String auto_renewal_prompt_message;
    /**
     * Nested objects are null until set, so reading anything from them needs a null check first.
     */
    private Platform platform;
    private Trial trial;
    /**
     * give_gift is a text, while enable_give_gift is the boolean switch beside it.
     */
    private String give_gift;
    private boolean enable_give_gift;
    private String buy_now;
    /**
     * Per-option entries that Plan.getSelectedPlan chooses from, using the same codes as
     * getPackagePrice.
     */
    private Plan plan;
    /**
     * Terms texts come one per platform, with separate paid variants, and nothing in this class
     * chooses among them.
     */
    private String web_tnc;
    private String ios_tnc;
    private String android_tnc;
    private String web_paid_tnc;
    private String ios_paid_tnc;
    private String android_paid_tnc;
    /**
     * Per-platform description texts, separate from description_after_purchase.
     */
    private String web_description;
    private String ios_description;
    private String android_description;
    /**
     * Plan ids exist only for the monthly, annual and season pass options, matching the options
     * that carry auto-renewal flags.
     */
    private String monthly_stripe_plan_id;
    private String annually_stripe_plan_id;
    private String season_pass_stripe_plan_id;
    /**
     * Tracking texts, each with a matching success variant.
     */
    private String head_tracking;
    private String body_tracking;
    private String head_tracking_success;
    private String body_tracking_success;
    /**
     * This field has a getter but no setter, so it stays null unless something writes the field
     * directly.
     */
    private ArrayList<VipLevels> vip_levels;

    /**
     * These accessors sit apart from the rest but work the same way, storing and returning the
     * reference exactly as given.
     */
    public String getDescription_after_purchase() {
        return description_after_purchase;
    }

    public void setDescription_after_purchase(String description_after_purchase) {
        this.description_after_purchase = description_after_purchase;
    }

    /**
     * Builds a debug string by concatenation. Fields not listed here do not appear, among them
     * description_after_purchase, plan, vip_levels and the terms and per-platform description
     * texts. Null fields print as the text null.
     */
    @Override
    public String toString() {
        // Text fields are wrapped in single quotes, and so are package_rank and enable_give_gift.
        // The id, the other booleans, fixed_period_label and the nested objects are not, and
        // platform and trial print through their own toString.
        return "PackagePlan{" +
                "_id=" + _id +
                ", package_type='" + package_type + '\'' +
                ", title='" + title + '\'' +
                ", package_rank='" + package_rank + '\'' +
                ", is_active='" + is_active + '\'' +
                ", monthly_enabled=" + monthly_enabled +
                ", monthly_amount='" + monthly_amount + '\'' +
                ", monthly_merchandise_fulfillment=" + monthly_merchandise_fulfillment +
                ", monthly_include_sizes=" + monthly_include_sizes +
                ", annually_enabled=" + annually_enabled +
                ", annually_amount='" + annually_amount + '\'' +
                ", annually_merchandise_fulfillment=" + annually_merchandise_fulfillment +
                ", annually_include_sizes=" + annually_include_sizes +
                ", season_pass_enabled=" + season_pass_enabled +
                ", season_pass_label='" + season_pass_label + '\'' +
                ", season_pass_amount='" + season_pass_amount + '\'' +
                ", custom_days='" + custom_days + '\'' +
                ", season_pass_merchandise_fulfillment=" + season_pass_merchandise_fulfillment +
                ", season_pass_include_sizes=" + season_pass_include_sizes +
                ", fixed_period_enabled=" + fixed_period_enabled +
                ", fixed_period_label=" + fixed_period_label +
                ", fixed_period_amount='" + fixed_period_amount + '\'' +
                ", fixed_period_merchandise_fulfillment=" + fixed_period_merchandise_fulfillment +
                ", fixed_period_include_sizes=" + fixed_period_include_sizes +
                ", fixed_period_start_date='" + fixed_period_start_date + '\'' +
                ", fixed_period_end_date='" + fixed_period_end_date + '\'' +
                ", monthly_auto_renewal=" + monthly_auto_renewal +
                ", annually_auto_renewal=" + annually_auto_renewal +
                ", season_pass_auto_renewal=" + season_pass_auto_renewal +
                ", show_auto_renewal_prompt=" + show_auto_renewal_prompt +
                ", auto_renewal_prompt_title='" + auto_renewal_prompt_title + '\'' +
                ", auto_renewal_prompt_message='" + auto_renewal_prompt_message + '\'' +
                ", platform=" + platform +
                ", trial=" + trial +
                ", give_gift='" + give_gift + '\'' +
                ", enable_give_gift='" + enable_give_gift + '\'' +
                ", buy_now='" + buy_now + '\'' +
                ", monthly_stripe_plan_id='" + monthly_stripe_plan_id + '\'' +
                ", annually_stripe_plan_id='" + annually_stripe_plan_id + '\'' +
                ", season_pass_stripe_plan_id='" + season_pass_stripe_plan_id + '\'' +
                ", head_tracking='" + head_tracking + '\'' +
                ", body_tracking='" + body_tracking + '\'' +
                ", head_tracking_success='" + head_tracking_success + '\'' +
                ", body_tracking_success='" + body_tracking_success + '\'' +
                '}';
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getPackage_type() {
        return package_type;
    }

    public void setPackage_type(String package_type) {
        this.package_type = package_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPackage_rank() {
        return package_rank;
    }

    public void setPackage_rank(long package_rank) {
        this.package_rank = package_rank;
    }

    /**
     * Returns the stored text as is, with no conversion to a boolean.
     */
    public String getIs_active() {
        return is_active;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public boolean isMonthly_enabled() {
        return monthly_enabled;
    }

    public void setMonthly_enabled(boolean monthly_enabled) {
        this.monthly_enabled = monthly_enabled;
    }

    public String getMonthly_amount() {
        return monthly_amount;
    }

    public void setMonthly_amount(String monthly_amount) {
        this.monthly_amount = monthly_amount;
    }

    public boolean isMonthly_merchandise_fulfillment() {
        return monthly_merchandise_fulfillment;
    }

    public void setMonthly_merchandise_fulfillment(boolean monthly_merchandise_fulfillment) {
        this.monthly_merchandise_fulfillment = monthly_merchandise_fulfillment;
    }

    public boolean isMonthly_include_sizes() {
        return monthly_include_sizes;
    }

    public void setMonthly_include_sizes(boolean monthly_include_sizes) {
        this.monthly_include_sizes = monthly_include_sizes;
    }

    public boolean isAnnually_enabled() {
        return annually_enabled;
    }

    public void setAnnually_enabled(boolean annually_enabled) {
        this.annually_enabled = annually_enabled;
    }

    public String getAnnually_amount() {
        return annually_amount;
    }

    public void setAnnually_amount(String annually_amount) {
        this.annually_amount = annually_amount;
    }

    public boolean isAnnually_merchandise_fulfillment() {
        return annually_merchandise_fulfillment;
    }

    public void setAnnually_merchandise_fulfillment(boolean annually_merchandise_fulfillment) {
        this.annually_merchandise_fulfillment = annually_merchandise_fulfillment;
    }

    public boolean isAnnually_include_sizes() {
        return annually_include_sizes;
    }

    public void setAnnually_include_sizes(boolean annually_include_sizes) {
        this.annually_include_sizes = annually_include_sizes;
    }

    public boolean isSeason_pass_enabled() {
        return season_pass_enabled;
    }

    public void setSeason_pass_enabled(boolean season_pass_enabled) {
        this.season_pass_enabled = season_pass_enabled;
    }

    public String getSeason_pass_label() {
        return season_pass_label;
    }

    public void setSeason_pass_label(String season_pass_label) {
        this.season_pass_label = season_pass_label;
    }

    public String getSeason_pass_amount() {
        return season_pass_amount;
    }

    public void setSeason_pass_amount(String season_pass_amount) {
        this.season_pass_amount = season_pass_amount;
    }

    /**
     * Returns the raw text, and it is null when unset.
     */
    public String getCustom_days() {
        return custom_days;
    }

    public void setCustom_days(String custom_days) {
        this.custom_days = custom_days;
    }

    public boolean isSeason_pass_merchandise_fulfillment() {
        return season_pass_merchandise_fulfillment;
    }

    public void setSeason_pass_merchandise_fulfillment(boolean season_pass_merchandise_fulfillment) {
        this.season_pass_merchandise_fulfillment = season_pass_merchandise_fulfillment;
    }

    public boolean isSeason_pass_include_sizes() {
        return season_pass_include_sizes;
    }

    public void setSeason_pass_include_sizes(boolean season_pass_include_sizes) {
        this.season_pass_include_sizes = season_pass_include_sizes;
    }

    public boolean isFixed_period_enabled() {
        return fixed_period_enabled;
    }

    public void setFixed_period_enabled(boolean fixed_period_enabled) {
        this.fixed_period_enabled = fixed_period_enabled;
    }

    public String getFixed_period_label() {
        return fixed_period_label;
    }

    public void setFixed_period_label(String fixed_period_label) {
        this.fixed_period_label = fixed_period_label;
    }

    public String getFixed_period_amount() {
        return fixed_period_amount;
    }

    public void setFixed_period_amount(String fixed_period_amount) {
        this.fixed_period_amount = fixed_period_amount;
    }

    public boolean isFixed_period_merchandise_fulfillment() {
        return fixed_period_merchandise_fulfillment;
    }

    public void setFixed_period_merchandise_fulfillment(boolean fixed_period_merchandise_fulfillment) {
        this.fixed_period_merchandise_fulfillment = fixed_period_merchandise_fulfillment;
    }

    public boolean isFixed_period_include_sizes() {
        return fixed_period_include_sizes;
    }

    public void setFixed_period_include_sizes(boolean fixed_period_include_sizes) {
        this.fixed_period_include_sizes = fixed_period_include_sizes;
    }

    /**
     * Dates come back as raw text, so any parsing, or any check that start comes before end, has
     * to happen in the caller.
     */
    public String getFixed_period_start_date() {
        return fixed_period_start_date;
    }

    public void setFixed_period_start_date(String fixed_period_start_date) {
        this.fixed_period_start_date = fixed_period_start_date;
    }

    public String getFixed_period_end_date() {
        return fixed_period_end_date;
    }

    public void setFixed_period_end_date(String fixed_period_end_date) {
        this.fixed_period_end_date = fixed_period_end_date;
    }

    public boolean isMonthly_auto_renewal() {
        return monthly_auto_renewal;
    }

    public void setMonthly_auto_renewal(boolean monthly_auto_renewal) {
        this.monthly_auto_renewal = monthly_auto_renewal;
    }

    public boolean isAnnually_auto_renewal() {
        return annually_auto_renewal;
    }

    public void setAnnually_auto_renewal(boolean annually_auto_renewal) {
        this.annually_auto_renewal = annually_auto_renewal;
    }

    public boolean isSeason_pass_auto_renewal() {
        return season_pass_auto_renewal;
    }

    public void setSeason_pass_auto_renewal(boolean season_pass_auto_renewal) {
        this.season_pass_auto_renewal = season_pass_auto_renewal;
    }

    public boolean isShow_auto_renewal_prompt() {
        return show_auto_renewal_prompt;
    }

    public void setShow_auto_renewal_prompt(boolean show_auto_renewal_prompt) {
        this.show_auto_renewal_prompt = show_auto_renewal_prompt;
    }

    public String getAuto_renewal_prompt_title() {
        return auto_renewal_prompt_title;
    }

    public void setAuto_renewal_prompt_title(String auto_renewal_prompt_title) {
        this.auto_renewal_prompt_title = auto_renewal_prompt_title;
    }

    public String getAuto_renewal_prompt_message() {
        return auto_renewal_prompt_message;
    }

    public void setAuto_renewal_prompt_message(String auto_renewal_prompt_message) {
        this.auto_renewal_prompt_message = auto_renewal_prompt_message;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public Trial getTrial() {
        return trial;
    }

    public void setTrial(Trial trial) {
        this.trial = trial;
    }

    public String getGive_gift() {
        return give_gift;
    }

    public void setGive_gift(String give_gift) {
        this.give_gift = give_gift;
    }

    /**
     * Uses the get prefix although the field is a boolean, unlike the is prefix on the other flag
     * getters, so anything that maps properties by getter name sees a different name pattern here.
     */
    public boolean getEnable_give_gift() {
        return enable_give_gift;
    }

    public void setEnable_give_gift(boolean enable_give_gift) {
        this.enable_give_gift = enable_give_gift;
    }

    public String getBuy_now() {
        return buy_now;
    }

    public void setBuy_now(String buy_now) {
        this.buy_now = buy_now;
    }


    public String getHead_tracking() {
        return head_tracking;
    }

    public void setHead_tracking(String head_tracking) {
        this.head_tracking = head_tracking;
    }

    public String getBody_tracking() {
        return body_tracking;
    }

    public void setBody_tracking(String body_tracking) {
        this.body_tracking = body_tracking;
    }

    public String getHead_tracking_success() {
        return head_tracking_success;
    }

    public void setHead_tracking_success(String head_tracking_success) {
        this.head_tracking_success = head_tracking_success;
    }

    public String getBody_tracking_success() {
        return body_tracking_success;
    }

    public void setBody_tracking_success(String body_tracking_success) {
        this.body_tracking_success = body_tracking_success;
    }

    public Plan getPlan() {
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }


    public String getWeb_tnc() {
        return web_tnc;
    }

    public void setWeb_tnc(String web_tnc) {
        this.web_tnc = web_tnc;
    }

    public String getIos_tnc() {
        return ios_tnc;
    }

    public void setIos_tnc(String ios_tnc) {
        this.ios_tnc = ios_tnc;
    }

    public String getAndroid_tnc() {
        return android_tnc;
    }

    public void setAndroid_tnc(String android_tnc) {
        this.android_tnc = android_tnc;
    }

    public String getWeb_paid_tnc() {
        return web_paid_tnc;
    }

    public void setWeb_paid_tnc(String web_paid_tnc) {
        this.web_paid_tnc = web_paid_tnc;
    }

    public String getIos_paid_tnc() {
        return ios_paid_tnc;
    }

    public void setIos_paid_tnc(String ios_paid_tnc) {
        this.ios_paid_tnc = ios_paid_tnc;
    }

    public String getAndroid_paid_tnc() {
        return android_paid_tnc;
    }

    public void setAndroid_paid_tnc(String android_paid_tnc) {
        this.android_paid_tnc = android_paid_tnc;
    }

    public String getWeb_description() {
        return web_description;
    }

    public void setWeb_description(String web_description) {
        this.web_description = web_description;
    }

    public String getIos_description() {
        return ios_description;
    }

    public void setIos_description(String ios_description) {
        this.ios_description = ios_description;
    }

    public String getAndroid_description() {
        return android_description;
    }

    public void setAndroid_description(String android_description) {
        this.android_description = android_description;
    }

    public String getMonthly_stripe_plan_id() {
        return monthly_stripe_plan_id;
    }

    public void setMonthly_stripe_plan_id(String monthly_stripe_plan_id) {
        this.monthly_stripe_plan_id = monthly_stripe_plan_id;
    }

    public String getAnnually_stripe_plan_id() {
        return annually_stripe_plan_id;
    }

    public void setAnnually_stripe_plan_id(String annually_stripe_plan_id) {
        this.annually_stripe_plan_id = annually_stripe_plan_id;
    }

    public String getSeason_pass_stripe_plan_id() {
        return season_pass_stripe_plan_id;
    }

    public void setSeason_pass_stripe_plan_id(String season_pass_stripe_plan_id) {
        this.season_pass_stripe_plan_id = season_pass_stripe_plan_id;
    }

    /**
     * Maps a billing-option code to that option's price text: 0 for monthly, 1 for annual, 3 for
     * fixed period and 4 for season pass. Code 2 and any other value fall through to an empty
     * string. A matched option whose amount was never set returns null, so callers can see two
     * different results for a missing price.
     */
    public String getPackagePrice(int selectedView) {
        switch (selectedView) {
            case 0:
                // Each case returns at once, so no break is needed and no case falls into the
                // next.
                return getMonthly_amount();
            case 1:
                return getAnnually_amount();
            case 3:
                return getFixed_period_amount();
            case 4:
                return getSeason_pass_amount();

        }
        // Reached only for unmatched codes. For example, getPackagePrice(2) or getPackagePrice(-1)
        // returns "", while getPackagePrice(3) returns fixed_period_amount.
        return "";
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes to it change
     * this plan's list, and it is null when never filled.
     */
    public ArrayList<VipLevels> getVip_levels() {
        return vip_levels;
    }

}
