package com.obvomex.ObvoMex.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the "content is locked" bottom sheet (AccessLevelAdapter): how the content can be
 * unlocked. itemType 1 is a coin price, 2 a user level or VIP title, anything else an access
 * package; packages carry whether they can be bought on Android.
 */
public class LockedContentCard {

    @Expose
    private String title;
    @Expose
    @SerializedName("coin_amount")
    private String coinAmount;
    @Expose
    @SerializedName("coin_icon_url")
    private String coinIconUrl;
    @Expose
    @SerializedName("vip_icon_url")
    private String vipIconUrl;
    @Expose
    @SerializedName("item_type")
    private int itemType;
    @Expose
    private boolean android;
    @Expose
    private boolean is_for_all;
    @Expose
    private boolean hide_on_android;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoinAmount() {
        return coinAmount;
    }

    public void setCoinAmount(String coinAmount) {
        this.coinAmount = coinAmount;
    }

    public String getCoinIconUrl() {
        return coinIconUrl;
    }

    public void setCoinIconUrl(String coinIconUrl) {
        this.coinIconUrl = coinIconUrl;
    }

    public String getVipIconUrl() {
        return vipIconUrl;
    }

    public void setVipIconUrl(String vipIconUrl) {
        this.vipIconUrl = vipIconUrl;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * The package is sold on Android.
     */
    public boolean isAndroid() {
        return android;
    }

    /**
     * The package is sold on every platform.
     */
    public boolean isIs_for_all() {
        return is_for_all;
    }

    public boolean isHide_on_android() {
        return hide_on_android;
    }
}
