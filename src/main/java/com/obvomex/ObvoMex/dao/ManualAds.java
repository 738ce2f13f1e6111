/*
 * Holds one locally stored ad: its raw JSON text, an availability flag, whether the main user
 * liked it, and its comment and like counts. getGson parses the stored JSON into a NewsFeedItem
 * and then overwrites the like count, comment count and liked state with the values held here, so
 * counters updated locally take precedence over those inside the JSON. The setters for id,
 * manualAd and availability return this so calls can be chained.
 */
package com.obvomex.ObvoMex.dao;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

public class ManualAds {
    private long id;
    /**
     * manualAd is the JSON text that getGson parses; adId is a separate string kept alongside the
     * numeric id.
     */
    private String adId, manualAd;
    private boolean isAvailable;
    private boolean isLikedByMainUser;
    private int commentCount;
    private int likeCount;

    public ManualAds(long id, String manualAd, boolean isAvailable, boolean isLikedByMainUser, int commentCount, int likeCount, String adId) {
        this.id = id;
        this.adId = adId;
        this.manualAd = manualAd;
        this.isAvailable = isAvailable;
        this.isLikedByMainUser = isLikedByMainUser;
        this.commentCount = commentCount;
        this.likeCount = likeCount;
    }

    public long getId() {
        return id;
    }

    public ManualAds setId(long id) {
        this.id = id;
        return this;
    }

    public String getManualAd() {
        return manualAd;
    }

    public ManualAds setManualAd(String manualAd) {
        this.manualAd = manualAd;
        return this;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public ManualAds setAvailable(boolean available) {
        isAvailable = available;
        return this;
    }

    /**
     * Returns null when manualAd is null or empty; otherwise it parses a new NewsFeedItem on every
     * call. For example, with likeCount 5, commentCount 2 and a liked ad, the result has likes 5,
     * comments 2 and has_liked 1, whatever the JSON held.
     */
    public NewsFeedItem getGson() {
        if (!TextUtils.isEmpty(manualAd)) {
            NewsFeedItem newsFeedItem = new Gson().fromJson(manualAd, NewsFeedItem.class);
            newsFeedItem.setLikes_count(likeCount);
            newsFeedItem.setTotalComments(commentCount);
            // The feed item stores the liked state as an int, so true becomes 1 and false becomes
            // 0.
            newsFeedItem.setHas_liked(isLikedByMainUser ? 1 : 0);
            return newsFeedItem;
        } else {
            return null;
        }
    }

    public boolean isLikedByMainUser() {
        return isLikedByMainUser;
    }

    public void setLikedByMainUser(boolean likedByMainUser) {
        isLikedByMainUser = likedByMainUser;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }


}
