package com.obvomex.ObvoMex.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A comment of a discussion (a forum post's or a card's chat), as stored in DISCUSSION_MESSAGE and
 * as the server sends it. A reply carries the id of the comment that starts its thread
 * (root_message_id); a top-level comment carries its replies as JSON in replies_list.
 */
public class DiscussionMessage {

    private static final String TAG = "DiscussionMessage";
    private static final Pattern YOUTUBE_LINK = Pattern.compile(
            "(https?://)?(www\\.|m\\.)?(youtube\\.com/watch\\?v=|youtu\\.be/)([A-Za-z0-9_-]{6,})[^\\s]*");

    private transient Long id;
    @Expose
    @SerializedName("_id")
    private String objectId;
    @Expose
    private String text;
    @Expose
    @SerializedName("group_id")
    private String groupId;
    @Expose
    @SerializedName("created_at")
    private String createdDate;
    @Expose
    @SerializedName("has_read")
    private boolean hasRead;
    @Expose
    @SerializedName("created_by_id")
    private String createdById;
    @Expose
    private boolean liked;
    @Expose
    @SerializedName("likes_count")
    private int likesCount;
    @Expose
    @SerializedName("is_owned")
    private boolean isOwned;
    @Expose
    @SerializedName("likes_json")
    private String likesJson;
    @Expose
    @SerializedName("photo_url")
    private String photoUrl;
    @Expose
    @SerializedName("created_by_username")
    private String createdByUsername;
    @Expose
    @SerializedName("is_verified")
    private String isVerified;
    @Expose
    @SerializedName("user_image")
    private String userImage;
    @Expose
    @SerializedName("user_image_thumb")
    private String userImageThumb;
    @Expose
    @SerializedName("disliked")
    private boolean diliked;
    @Expose
    @SerializedName("dislikes_count")
    private int disLikesCount;
    @Expose
    @SerializedName("dislikes_json")
    private String disLikesJson;
    @Expose
    @SerializedName("is_approved")
    private boolean isApproved;
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @Expose
    private int total_reply_messages;
    @Expose
    private String replies_list;
    @Expose
    private String verified_user_label;
    @Expose
    private String verified_user_icon;
    @Expose
    private int cached_votes_score;
    @Expose
    private boolean tagged;
    @Expose
    @SerializedName("actual_text")
    private String actualText;
    @Expose
    @SerializedName("last_update_time")
    private String lastUpdateTime;
    @Expose
    @SerializedName("root_message_id")
    private String rootMessageId;

    private transient Bitmap bitmap;

    public DiscussionMessage() {
    }

    public DiscussionMessage(Long id, String objectId, String text, String groupId, String createdDate, boolean hasRead, String createdById, boolean liked, int likesCount, boolean isOwned, String likesJson, String photoUrl, String createdByUsername, String isVerified, String userImage, String userImageThumb, boolean diliked, int disLikesCount, String disLikesJson, boolean isApproved, String firstName, String lastName, int total_reply_messages, String replies_list, String verified_user_label, String verified_user_icon, int cached_votes_score, boolean tagged, String actualText, String lastUpdateTime) {
        this.id = id;
        this.objectId = objectId;
        this.text = text;
        this.groupId = groupId;
        this.createdDate = createdDate;
        this.hasRead = hasRead;
        this.createdById = createdById;
        this.liked = liked;
        this.likesCount = likesCount;
        this.isOwned = isOwned;
        this.likesJson = likesJson;
        this.photoUrl = photoUrl;
        this.createdByUsername = createdByUsername;
        this.isVerified = isVerified;
        this.userImage = userImage;
        this.userImageThumb = userImageThumb;
        this.diliked = diliked;
        this.disLikesCount = disLikesCount;
        this.disLikesJson = disLikesJson;
        this.isApproved = isApproved;
        this.firstName = firstName;
        this.lastName = lastName;
        this.total_reply_messages = total_reply_messages;
        this.replies_list = replies_list;
        this.verified_user_label = verified_user_label;
        this.verified_user_icon = verified_user_icon;
        this.cached_votes_score = cached_votes_score;
        this.tagged = tagged;
        this.actualText = actualText;
        this.lastUpdateTime = lastUpdateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public boolean getIsOwned() {
        return isOwned;
    }

    public void setIsOwned(boolean isOwned) {
        this.isOwned = isOwned;
    }

    public String getLikesJson() {
        return likesJson;
    }

    public void setLikesJson(String likesJson) {
        this.likesJson = likesJson;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getCreatedByUsername() {
        return createdByUsername;
    }

    public void setCreatedByUsername(String createdByUsername) {
        this.createdByUsername = createdByUsername;
    }

    public String getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(String isVerified) {
        this.isVerified = isVerified;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserImageThumb() {
        return userImageThumb;
    }

    public void setUserImageThumb(String userImageThumb) {
        this.userImageThumb = userImageThumb;
    }

    public boolean isDiliked() {
        return diliked;
    }

    public void setDiliked(boolean diliked) {
        this.diliked = diliked;
    }

    public int getDisLikesCount() {
        return disLikesCount;
    }

    public void setDisLikesCount(int disLikesCount) {
        this.disLikesCount = disLikesCount;
    }

    public String getDisLikesJson() {
        return disLikesJson;
    }

    public void setDisLikesJson(String disLikesJson) {
        this.disLikesJson = disLikesJson;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getTotal_reply_messages() {
        return total_reply_messages;
    }

    public void setTotal_reply_messages(int total_reply_messages) {
        this.total_reply_messages = total_reply_messages;
    }

    public String getReplies_list() {
        return replies_list;
    }

    public void setReplies_list(String replies_list) {
        this.replies_list = replies_list;
    }

    public String getVerified_user_label() {
        return verified_user_label;
    }

    public void setVerified_user_label(String verified_user_label) {
        this.verified_user_label = verified_user_label;
    }

    public String getVerified_user_icon() {
        return verified_user_icon;
    }

    public void setVerified_user_icon(String verified_user_icon) {
        this.verified_user_icon = verified_user_icon;
    }

    public int getCached_votes_score() {
        return cached_votes_score;
    }

    public void setCached_votes_score(int cached_votes_score) {
        this.cached_votes_score = cached_votes_score;
    }

    public boolean getTagged() {
        return tagged;
    }

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    public String getActualText() {
        return actualText;
    }

    public void setActualText(String actualText) {
        this.actualText = actualText;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * When the comment was written. The column holds either the server's date text or, after a
     * round trip through the database, its milliseconds.
     */
    public Date getCreatedDate() {
        if (StringUtils.isBlank(createdDate)) {
            return null;
        }
        if (createdDate.matches("\\d+")) {
            return new Date(Long.parseLong(createdDate));
        }
        return ConversionHelper.parseAffinityDate(createdDate);
    }

    public boolean isApproved() {
        return isApproved;
    }

    public void setApproved(boolean approved) {
        isApproved = approved;
    }

    /**
     * The comment's author, from what the comment records of them.
     */
    public User getCreatedByUser() {
        User user = new User(null, createdById, createdByUsername, null, firstName, lastName, userImage, userImageThumb);
        user.setIsVerified(isVerified);
        user.setVerified_user_label(verified_user_label);
        user.setVerified_user_icon(verified_user_icon);
        user.setTagged(tagged);
        return user;
    }

    /**
     * Accepts "true" or "1" in any letter case.
     */
    public boolean isUserVerified() {
        return !StringUtils.isBlank(isVerified) && (isVerified.equalsIgnoreCase("true") || isVerified.equals("1"));
    }

    /**
     * The author's own label, else the app's.
     */
    public String getVerified_user_label(Context context) {
        if (!StringUtils.isBlank(verified_user_label)) {
            return verified_user_label;
        }
        context = context == null ? AppDelegate.getAppContext() : context;
        return context.getString(R.string.tv_verified_label);
    }

    /**
     * Id of the top-level comment of this comment's thread (its own id for a top-level comment).
     */
    public String getRootMessageId() {
        return StringUtils.isBlank(rootMessageId) ? objectId : rootMessageId;
    }

    public boolean isReply() {
        return !StringUtils.isBlank(rootMessageId) && !rootMessageId.equals(objectId);
    }

    /**
     * Id of the newest reply held in replies_list, or null; replies after it are fetched.
     */
    public String getLastReplyMessageId() {
        if (StringUtils.isBlank(replies_list)) {
            return null;
        }
        try {
            JSONArray replies = new JSONArray(replies_list);
            if (replies.length() == 0) {
                return null;
            }
            JSONObject last = replies.optJSONObject(replies.length() - 1);
            return last == null ? null : last.optString("_id", null);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean hasPhoto() {
        return !StringUtils.isBlank(photoUrl) || bitmap != null;
    }

    public String getPhotoThumbUrl() {
        return photoUrl;
    }

    /**
     * The picture of a comment still being sent.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The first YouTube link in the text, or null.
     */
    public String getYoutubeLink() {
        if (text == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_LINK.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * Still image of the linked YouTube video, or null.
     */
    public String getYoutubePreview() {
        if (text == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_LINK.matcher(text);
        return matcher.find() ? "https://img.youtube.com/vi/" + matcher.group(4) + "/0.jpg" : null;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBundle(TAG, ConversionHelper.bundleFromObject(this));
        return bundle;
    }

    public static DiscussionMessage formBundle(Bundle bundle) {
        return bundle == null ? null : ConversionHelper.<DiscussionMessage>objectFromBundle(bundle.getBundle(TAG));
    }

    /**
     * Comments are the same comment when their server ids are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DiscussionMessage)) {
            return false;
        }
        DiscussionMessage other = (DiscussionMessage) o;
        return objectId != null && objectId.equals(other.objectId);
    }

    @Override
    public int hashCode() {
        return objectId == null ? 0 : objectId.hashCode();
    }
}
