package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Who may open a card or a topic. access_levels names the user levels that open it ("Bronze",
 * "Silver", "Gold", "Platinum") and "VIP" for subscribers; coin_access lets anyone open it for
 * coin_access_cost coins.
 */
public class NewsFeedItemAccess implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String LEVEL_VIP = "VIP";
    public static final String LEVEL_BRONZE = "Bronze";

    @Expose
    private List<String> access_levels;
    @Expose
    private boolean coin_access;
    @Expose
    private int coin_access_cost;
    @Expose
    private boolean lock_for_trial_user;
    @Expose
    private List<VipLevels> vip_levels;

    /**
     * Never null.
     */
    public List<String> getAccessLevels() {
        if (access_levels == null) {
            access_levels = new ArrayList<>();
        }
        return access_levels;
    }

    /**
     * Whether level is one of the access levels, ignoring case. A null level is never contained.
     */
    public boolean contains(String level) {
        if (level == null) {
            return false;
        }
        for (String accessLevel : getAccessLevels()) {
            if (level.equalsIgnoreCase(accessLevel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a user of this level may open the content through its level.
     */
    public boolean hasLevelAccess(String level) {
        return contains(level);
    }

    public boolean isVipAccess() {
        return contains(LEVEL_VIP);
    }

    public boolean isBronzeAccess() {
        return contains(LEVEL_BRONZE);
    }

    public boolean isCoinAccess() {
        return coin_access;
    }

    public void setCoin_access(boolean coin_access) {
        this.coin_access = coin_access;
    }

    public int getCoinAccessCost() {
        return coin_access_cost;
    }

    /**
     * Whether VIP access excludes users who are still in their free trial.
     */
    public boolean isLockedForTrialUser() {
        return lock_for_trial_user;
    }

    /**
     * The VIP levels (subscription packages) that open the content; empty or null means any.
     */
    public List<VipLevels> getVip_levels() {
        return vip_levels;
    }

    /**
     * The user levels that open the content, without VIP, e.g. "Gold, Platinum"; empty when only
     * VIP or coins open it.
     */
    public String getUserAccessLevelText() {
        List<String> levels = new ArrayList<>();
        for (String level : getAccessLevels()) {
            if (!LEVEL_VIP.equalsIgnoreCase(level)) {
                levels.add(level);
            }
        }
        return TextUtils.join(", ", levels);
    }

    /**
     * Every access level for display, VIP under the client's name for it, e.g. "Fan Club, Gold".
     */
    public String getAccessLevelDisplayText(Context context) {
        List<String> levels = new ArrayList<>();
        for (String level : getAccessLevels()) {
            levels.add(LEVEL_VIP.equalsIgnoreCase(level) ? AppUtils.getVIPName(context) : level);
        }
        return TextUtils.join(", ", levels);
    }
}
