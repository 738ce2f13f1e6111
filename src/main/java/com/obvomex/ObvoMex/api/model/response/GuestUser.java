package com.obvomex.ObvoMex.api.model.response;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * A community member as other users see them: profile, level, coins and the relation to the
 * signed-in user.
 */
public class GuestUser extends Response {
    private static final long serialVersionUID = 1L;

    /**
     * How the signed-in user and this user follow each other.
     */
    public enum FriendStatus {
        @SerializedName("none")
        FriendStatusNone,
        @SerializedName("i_follow")
        FriendStatusIFollow,
        @SerializedName("they_follow")
        FriendStatusTheyFollow,
        @SerializedName("friends")
        FriendStatusFriends
    }

    @Expose
    private String _id;
    @Expose
    private String username;
    @Expose
    private String first_name;
    @Expose
    private String last_name;
    @Expose
    private String bio;
    @Expose
    private String gender;
    @Expose
    private String location;
    @Expose
    private String avatar_org;
    @Expose
    private String avatar_thumb;
    @Expose
    private String level;
    @Expose
    private String display_level;
    @Expose
    private double score;
    @Expose
    private double coin_balance;
    @Expose
    private int followers_count;
    @Expose
    private int following_count;
    @Expose
    private FriendStatus friend_status;
    @Expose
    private boolean is_following;
    @Expose
    private boolean is_friend;
    @Expose
    private boolean is_obvomex_vip;
    @Expose
    private boolean online;
    @Expose
    private boolean tagged;
    @Expose
    private String verified;
    @Expose
    private String verified_user_label;
    @Expose
    private String verified_user_icon;
    @Expose
    private LastPublicMessage last_public_message;
    @Expose
    private Map<String, String> dynamic_fields;

    /**
     * The user of a local message or notification, with what the local record holds of them.
     */
    public static GuestUser from(User user) {
        GuestUser guestUser = new GuestUser();
        if (user != null) {
            guestUser._id = user.getObjectId();
            guestUser.username = user.getUsername();
            guestUser.first_name = user.getFirst_name();
            guestUser.last_name = user.getLast_name();
            guestUser.avatar_org = user.getUserImage();
            guestUser.avatar_thumb = user.getUserImageThumb();
            guestUser.verified = user.getIsVerified();
            guestUser.verified_user_label = user.getVerified_user_label();
            guestUser.verified_user_icon = user.getVerified_user_icon();
            guestUser.tagged = user.getTagged();
        }
        return guestUser;
    }

    public String getId() {
        return _id;
    }

    public String get_id() {
        return _id;
    }

    public String getUsername() {
        return username;
    }

    /**
     * First and last name, or the username, as the client's settings want it.
     */
    public String getDisplayName() {
        return AppUtils.getUserDisplayName(username, first_name, last_name);
    }

    public String getBio() {
        return bio;
    }

    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }

    public String getImgUrl() {
        return avatar_org;
    }

    public String getImgFullUrl() {
        return avatar_org;
    }

    public String getThumbImgUrl() {
        return StringUtils.isBlank(avatar_thumb) ? avatar_org : avatar_thumb;
    }

    public String getLevel() {
        return level;
    }

    /**
     * Name of the user's level as the client shows it.
     */
    public String getDisplayLevel() {
        return display_level;
    }

    public double getScore() {
        return score;
    }

    public double getCoinBalance() {
        return coin_balance;
    }

    public int getFollowersCount() {
        return followers_count;
    }

    public int getFollowing_count() {
        return following_count;
    }

    /**
     * FriendStatusNone when the server sent none.
     */
    public FriendStatus getFriendStatus() {
        return friend_status == null ? FriendStatus.FriendStatusNone : friend_status;
    }

    public void setFriendStatus(FriendStatus friendStatus) {
        this.friend_status = friendStatus;
    }

    public boolean getIs_following() {
        return is_following;
    }

    public void setIs_following(boolean is_following) {
        this.is_following = is_following;
    }

    public boolean getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    public boolean isObvoMexVip() {
        return is_obvomex_vip;
    }

    public void setIs_obvomex_vip(boolean is_obvomex_vip) {
        this.is_obvomex_vip = is_obvomex_vip;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isTaggedUser() {
        return tagged;
    }

    /**
     * "true" or "false" as the server sends it.
     */
    public String getVerified() {
        return verified;
    }

    /**
     * Accepts "true" or "1" in any letter case.
     */
    public boolean isVarifieduser() {
        return !StringUtils.isBlank(verified) && (verified.equalsIgnoreCase("true") || verified.equals("1"));
    }

    public String getVerified_user_icon() {
        return verified_user_icon;
    }

    public String getVerified_user_label() {
        return verified_user_label;
    }

    /**
     * The user's own label, else the app's.
     */
    public String getVerified_user_label(Context context) {
        if (!StringUtils.isBlank(verified_user_label)) {
            return verified_user_label;
        }
        context = context == null ? AppDelegate.getAppContext() : context;
        return context.getString(R.string.tv_verified_label);
    }

    /**
     * The client's own profile fields (ObvoMexClient.getDynamic_profile_fields), by key.
     */
    public Map<String, String> getDynamic_fields() {
        return dynamic_fields;
    }

    public LastPublicMessage getLastPublicMessage() {
        return last_public_message;
    }

    public void setAvatar_org(String avatar_org) {
        this.avatar_org = avatar_org;
    }

    public void setAvatar_thumb(String avatar_thumb) {
        this.avatar_thumb = avatar_thumb;
    }

    public String getFirstName() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setCoinBalance(double coinBalance) {
        this.coin_balance = coinBalance;
    }

    /**
     * The last public post the user commented in.
     */
    public static class LastPublicMessage implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private Group group;

        public Group getGroup() {
            return group;
        }
    }
}
