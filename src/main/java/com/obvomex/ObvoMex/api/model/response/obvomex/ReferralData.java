/*
 * Describes a referral program as sent by the server: community and coin naming, coin value,
 * call-to-action title, share link and an enabled switch. Two getters apply fallbacks on read: the
 * button title falls back to a fixed label when absent, and the share URL is returned as is or
 * extended with the current user's username as a ref query parameter, depending on
 * append_referral_code.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.Response;

public class ReferralData extends Response {

    @Expose
    private String community_name = "";

    @Expose
    private String coins_name = "coins";

    @Expose
    private double coin_value;

    @Expose
    private String cta_button_title;
    @Expose
    private String referral_share_url;
    @Expose
    private boolean append_referral_code;
    private String website_hero_link = "";
    @Expose
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public double getCoin_value() {
        return coin_value;
    }

    public String getCoins_name() {
        return coins_name;
    }

    public String getCta_button_title() {
        if (cta_button_title == null) {
            return "Recruit Now";
        }
        return cta_button_title;
    }

    public String getWebsite_hero_link() {
        return website_hero_link;
    }

    public void setWebsite_hero_link(String website_hero_link) {
        this.website_hero_link = website_hero_link;
    }

    public String getReferral_share_url() {
        // A missing URL gives an empty string, not null, and no ref parameter is added in that
        // case.
        if (referral_share_url == null) {
            return "";
        }
        if (append_referral_code) {
            // The username is read from the session's main user on every call; for example a share
            // URL ending in /join with username ann becomes .../join?ref=ann.
            Uri uri = Uri.parse(referral_share_url).buildUpon()
                    .appendQueryParameter("ref", AppSession.getInstance().getMainUser().getUsername())
                    .build();
            return uri.toString();
        }
        return referral_share_url;
    }

    public boolean isAppend_referral_code() {
        return append_referral_code;
    }
}
