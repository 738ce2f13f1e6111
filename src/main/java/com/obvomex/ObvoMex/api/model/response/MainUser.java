package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.obvomex.VipLevels;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user (or a user found by search): the public profile plus the account's own data
 * (address, subscription, unlocked content, challenge attempts, ignored users).
 */
public class MainUser extends GuestUser {
    private static final long serialVersionUID = 1L;

    /**
     * hasUserHaveAttempts results.
     */
    public static final int ATTEMPTS_LEFT = 0;
    public static final int ATTEMPTS_TOTAL_CAP_REACHED = 1;
    public static final int ATTEMPTS_DAILY_CAP_REACHED = 2;

    @Expose
    private String email;
    @Expose
    private boolean email_verified;
    @Expose
    private boolean is_guest;
    @Expose
    private String guest_uuid;
    @Expose
    private String new_user;
    @Expose
    private String birth_date;
    @Expose
    private String mobile_number;
    @Expose
    private String address;
    @Expose
    private String city;
    @Expose
    private String state;
    @Expose
    private String country;
    @Expose
    private String zipcode;
    @Expose
    private int user_shipping_address_id;
    @Expose
    private String background;
    @Expose
    private String package_name;
    @Expose
    private String inception_date;
    @Expose
    private boolean in_trial;
    @Expose
    private boolean can_access_content;
    @Expose
    private boolean fixed_price_subscription;
    @Expose
    private boolean display_manage_subscription_button;
    @Expose
    private boolean enable_subscription_age;
    @Expose
    private List<VipLevels> vip_levels;
    @Expose
    private List<Community> community_subscriptions;
    @Expose
    private ArrayList<GroupItem> forum_groups;
    @Expose
    private List<String> ignored_users;
    @Expose
    private List<String> unlocked_contents;
    @Expose
    private List<String> completed_feeds;
    @Expose
    private List<UserAttempt> user_attempts;

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return email_verified;
    }

    /**
     * Signed in as a guest (no account yet).
     */
    public boolean isGuest() {
        return is_guest;
    }

    public String getGuest_uuid() {
        return guest_uuid;
    }

    /**
     * "true" when this sign-in created the account.
     */
    public String getNew_user() {
        return new_user;
    }

    /**
     * Whether a Facebook sign-in still has to complete its profile: the account has no username or
     * email of its own yet (the username is still the Facebook id).
     */
    public boolean isNotUpdatedProfile(String fbId) {
        if (StringUtils.isBlank(fbId)) {
            return false;
        }
        return StringUtils.isBlank(getUsername()) || fbId.equals(getUsername()) || StringUtils.isBlank(email);
    }

    public String getBirthDate() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    /**
     * Id of the saved shipping address, 0 when there is none.
     */
    public int getUserShippingAddressId() {
        return user_shipping_address_id;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * Name of the subscription package the user holds.
     */
    public String getPackage_name() {
        return package_name;
    }

    /**
     * When the user's subscription started, as the server formats it for display.
     */
    public String getInception_date() {
        return inception_date;
    }

    public boolean isUserInTrial() {
        return in_trial;
    }

    /**
     * VIP, unless locked is true (content closed to trial users) and the user is in the trial.
     */
    public boolean isObvoMexVip(boolean lockedForTrialUser) {
        return isObvoMexVip() && !(lockedForTrialUser && in_trial);
    }

    public boolean isCan_access_content() {
        return can_access_content;
    }

    public void setCan_access_content(boolean can_access_content) {
        this.can_access_content = can_access_content;
    }

    public boolean isFixed_price_subscription() {
        return fixed_price_subscription;
    }

    public void setFixed_price_subscription(boolean fixed_price_subscription) {
        this.fixed_price_subscription = fixed_price_subscription;
    }

    public boolean isDisplay_manage_subscription_button() {
        return display_manage_subscription_button;
    }

    public boolean isEnable_subscription_age() {
        return enable_subscription_age;
    }

    /**
     * The VIP levels (packages) the user's subscription gives.
     */
    public List<VipLevels> getUserVip_levels() {
        return vip_levels;
    }

    public List<Community> getCommunitySubscriptions() {
        return community_subscriptions;
    }

    /**
     * The forum groups the user joined; never null, so a join can be added to it.
     */
    public ArrayList<GroupItem> getForum_groups() {
        if (forum_groups == null) {
            forum_groups = new ArrayList<>();
        }
        return forum_groups;
    }

    public void setForum_groups(ArrayList<GroupItem> forum_groups) {
        this.forum_groups = forum_groups;
    }

    /**
     * Ids of the users this user ignores; never null, so an ignore can be added to it.
     */
    public List<String> getIgnoredUsers() {
        if (ignored_users == null) {
            ignored_users = new ArrayList<>();
        }
        return ignored_users;
    }

    /**
     * Records content (a card, topic or product id) the user unlocked with coins or bought.
     */
    public void addUnlockedContent(String contentId) {
        if (unlocked_contents == null) {
            unlocked_contents = new ArrayList<>();
        }
        if (contentId != null && !unlocked_contents.contains(contentId)) {
            unlocked_contents.add(contentId);
        }
    }

    public boolean hasUnlockedContent(String contentId) {
        return contentId != null && unlocked_contents != null && unlocked_contents.contains(contentId);
    }

    /**
     * Whether the user completed the challenge, poll or quiz card with this id: as the user was
     * loaded, or since, by the attempts the completion answered with (feedCompletionAsync).
     */
    public boolean hasFeedCompleted(String cardId) {
        if (cardId == null) {
            return false;
        }
        if (completed_feeds != null && completed_feeds.contains(cardId)) {
            return true;
        }
        if (user_attempts != null) {
            for (UserAttempt attempt : user_attempts) {
                if (cardId.equals(attempt.card_id) && attempt.total_attempts > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setUser_attempts(List<UserAttempt> user_attempts) {
        this.user_attempts = user_attempts;
    }

    /**
     * Whether the user may take the challenge with this card id again: ATTEMPTS_LEFT, or
     * ATTEMPTS_TOTAL_CAP_REACHED / ATTEMPTS_DAILY_CAP_REACHED when the card's cap (0: none) is
     * used up.
     */
    public int hasUserHaveAttempts(String cardId, int dailyCap, int totalCap) {
        if (user_attempts != null && cardId != null) {
            for (UserAttempt attempt : user_attempts) {
                if (cardId.equals(attempt.card_id)) {
                    if (totalCap > 0 && attempt.total_attempts >= totalCap) {
                        return ATTEMPTS_TOTAL_CAP_REACHED;
                    }
                    if (dailyCap > 0 && attempt.attempts_today >= dailyCap) {
                        return ATTEMPTS_DAILY_CAP_REACHED;
                    }
                    return ATTEMPTS_LEFT;
                }
            }
        }
        return ATTEMPTS_LEFT;
    }

    /**
     * How often the user took one challenge card, today and in all.
     */
    public static class UserAttempt implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private String card_id;
        @Expose
        private int attempts_today;
        @Expose
        private int total_attempts;
    }
}
