package com.obvomex.ObvoMex.dao;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A direct message between two users, as stored in DIRECT_MESSAGE: the text or photo, and what is
 * known of sender and recipient. The stored fields travel in a Bundle (ConversionHelper), e.g. to
 * the tap on a message's push.
 */
public class DirectMessage {

    private static final Pattern YOUTUBE_LINK = Pattern.compile(
            "(https?://)?(www\\.|m\\.)?(youtube\\.com/watch\\?v=|youtu\\.be/)([A-Za-z0-9_-]{6,})[^\\s]*");

    @Expose
    private Long id;
    @Expose
    private Date createdDate;
    @Expose
    private String conversationId;
    @Expose
    private String objectId;
    @Expose
    private String text;
    @Expose
    private String photoUrl;
    @Expose
    private boolean hasRead;
    @Expose
    private boolean deleted;
    @Expose
    private String createdById;
    @Expose
    private String createdByBadgeId;
    @Expose
    private String createdByBadgeSku;
    @Expose
    private String recipientId;
    @Expose
    private String recipientBadgeId;
    @Expose
    private String recipientBadgeSku;
    @Expose
    private String createdByUsername;
    @Expose
    private String recipientUsername;
    @Expose
    private String userImage;
    @Expose
    private String userImageThumb;
    @Expose
    private String verified;
    @Expose
    private String recipientUserVarified;
    @Expose
    private String recipientUserImage;
    @Expose
    private String recipientUserImageThumb;
    @Expose
    private String recipientFirstName;
    @Expose
    private String recipientLastName;
    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private String verified_user_label;
    @Expose
    private String verified_user_icon;
    @Expose
    private boolean tagged;
    @Expose
    private boolean recipientTagged;

    private User createdByUser;
    private Bitmap bitmap;
    private final AtomicBoolean isViewMoreExpanded = new AtomicBoolean(false);

    public DirectMessage() {
    }

    public DirectMessage(Long id, Date createdDate, String conversationId, String objectId, String text, String photoUrl, boolean hasRead, boolean deleted, String createdById, String createdByBadgeId, String createdByBadgeSku, String recipientId, String recipientBadgeId, String recipientBadgeSku, String createdByUsername, String recipientUsername, String userImage, String userImageThumb, String verified, String recipientUserVarified, String recipientUserImage, String recipientUserImageThumb, String recipientFirstName, String recipientLastName, String firstName, String lastName, String verified_user_label, String verified_user_icon, boolean tagged, boolean recipientTagged) {
        this.id = id;
        this.createdDate = createdDate;
        this.conversationId = conversationId;
        this.objectId = objectId;
        this.text = text;
        this.photoUrl = photoUrl;
        this.hasRead = hasRead;
        this.deleted = deleted;
        this.createdById = createdById;
        this.createdByBadgeId = createdByBadgeId;
        this.createdByBadgeSku = createdByBadgeSku;
        this.recipientId = recipientId;
        this.recipientBadgeId = recipientBadgeId;
        this.recipientBadgeSku = recipientBadgeSku;
        this.createdByUsername = createdByUsername;
        this.recipientUsername = recipientUsername;
        this.userImage = userImage;
        this.userImageThumb = userImageThumb;
        this.verified = verified;
        this.recipientUserVarified = recipientUserVarified;
        this.recipientUserImage = recipientUserImage;
        this.recipientUserImageThumb = recipientUserImageThumb;
        this.recipientFirstName = recipientFirstName;
        this.recipientLastName = recipientLastName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.verified_user_label = verified_user_label;
        this.verified_user_icon = verified_user_icon;
        this.tagged = tagged;
        this.recipientTagged = recipientTagged;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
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

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getCreatedByBadgeId() {
        return createdByBadgeId;
    }

    public void setCreatedByBadgeId(String createdByBadgeId) {
        this.createdByBadgeId = createdByBadgeId;
    }

    public String getCreatedByBadgeSku() {
        return createdByBadgeSku;
    }

    public void setCreatedByBadgeSku(String createdByBadgeSku) {
        this.createdByBadgeSku = createdByBadgeSku;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getRecipientBadgeId() {
        return recipientBadgeId;
    }

    public void setRecipientBadgeId(String recipientBadgeId) {
        this.recipientBadgeId = recipientBadgeId;
    }

    public String getRecipientBadgeSku() {
        return recipientBadgeSku;
    }

    public void setRecipientBadgeSku(String recipientBadgeSku) {
        this.recipientBadgeSku = recipientBadgeSku;
    }

    public String getCreatedByUsername() {
        return createdByUsername;
    }

    public void setCreatedByUsername(String createdByUsername) {
        this.createdByUsername = createdByUsername;
    }

    public String getRecipientUsername() {
        return recipientUsername;
    }

    public void setRecipientUsername(String recipientUsername) {
        this.recipientUsername = recipientUsername;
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

    public String getVarified() {
        return verified;
    }

    public void setVarified(String verified) {
        this.verified = verified;
    }

    public String getRecipientUserVarified() {
        return recipientUserVarified;
    }

    public void setRecipientUserVarified(String recipientUserVarified) {
        this.recipientUserVarified = recipientUserVarified;
    }

    public String getRecipientUserImage() {
        return recipientUserImage;
    }

    public void setRecipientUserImage(String recipientUserImage) {
        this.recipientUserImage = recipientUserImage;
    }

    public String getRecipientUserImageThumb() {
        return recipientUserImageThumb;
    }

    public void setRecipientUserImageThumb(String recipientUserImageThumb) {
        this.recipientUserImageThumb = recipientUserImageThumb;
    }

    public String getRecipientFirstName() {
        return recipientFirstName;
    }

    public void setRecipientFirstName(String recipientFirstName) {
        this.recipientFirstName = recipientFirstName;
    }

    public String getRecipientLastName() {
        return recipientLastName;
    }

    public void setRecipientLastName(String recipientLastName) {
        this.recipientLastName = recipientLastName;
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

    public boolean getTagged() {
        return tagged;
    }

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    public boolean getRecipientUserTagged() {
        return recipientTagged;
    }

    public void setRecipientUserTagged(boolean recipientTagged) {
        this.recipientTagged = recipientTagged;
    }

    /**
     * Takes over every stored field of other (the server's copy of a message sent from here),
     * keeping this row's own key unless other has one.
     */
    public void copyFrom(DirectMessage other) {
        if (other.id != null) {
            this.id = other.id;
        }
        this.createdDate = other.createdDate;
        this.conversationId = other.conversationId;
        this.objectId = other.objectId;
        this.text = other.text;
        this.photoUrl = other.photoUrl;
        this.hasRead = other.hasRead;
        this.deleted = other.deleted;
        this.createdById = other.createdById;
        this.createdByBadgeId = other.createdByBadgeId;
        this.createdByBadgeSku = other.createdByBadgeSku;
        this.recipientId = other.recipientId;
        this.recipientBadgeId = other.recipientBadgeId;
        this.recipientBadgeSku = other.recipientBadgeSku;
        this.createdByUsername = other.createdByUsername;
        this.recipientUsername = other.recipientUsername;
        this.userImage = other.userImage;
        this.userImageThumb = other.userImageThumb;
        this.verified = other.verified;
        this.recipientUserVarified = other.recipientUserVarified;
        this.recipientUserImage = other.recipientUserImage;
        this.recipientUserImageThumb = other.recipientUserImageThumb;
        this.recipientFirstName = other.recipientFirstName;
        this.recipientLastName = other.recipientLastName;
        this.firstName = other.firstName;
        this.lastName = other.lastName;
        this.verified_user_label = other.verified_user_label;
        this.verified_user_icon = other.verified_user_icon;
        this.tagged = other.tagged;
        this.recipientTagged = other.recipientTagged;
    }

    /**
     * The sender, from what the message records of them. The same object is returned while the
     * sender stays the same, so a badge set on it stays; its other fields follow the message.
     */
    public User getCreatedByUser() {
        if (createdByUser == null || createdByUser.getObjectId() == null || !createdByUser.getObjectId().equals(createdById)) {
            createdByUser = new User();
        }
        createdByUser.setObjectId(createdById);
        createdByUser.setUsername(createdByUsername);
        createdByUser.setFirst_name(firstName);
        createdByUser.setLast_name(lastName);
        createdByUser.setUserImage(userImage);
        createdByUser.setUserImageThumb(userImageThumb);
        createdByUser.setIsVerified(verified);
        createdByUser.setVerified_user_label(verified_user_label);
        createdByUser.setVerified_user_icon(verified_user_icon);
        createdByUser.setTagged(tagged);
        return createdByUser;
    }

    public boolean hasPhoto() {
        return !StringUtils.isBlank(photoUrl) || bitmap != null;
    }

    public String getPhotoThumbUrl() {
        return photoUrl;
    }

    /**
     * The picture of a message still being sent.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Still image of the first YouTube video linked in the text, or null.
     */
    public String getYoutubePreview() {
        if (text == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_LINK.matcher(text);
        return matcher.find() ? "https://img.youtube.com/vi/" + matcher.group(4) + "/0.jpg" : null;
    }

    /**
     * Whether the long text is shown in full; the row flips it in place.
     */
    public AtomicBoolean getIsViewMoreExpanded() {
        return isViewMoreExpanded;
    }

    /**
     * Messages are the same message when their ids are, so a list fetched again updates the rows
     * it already shows.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DirectMessage)) {
            return false;
        }
        DirectMessage other = (DirectMessage) o;
        return objectId != null && objectId.equals(other.objectId);
    }

    @Override
    public int hashCode() {
        return objectId == null ? 0 : objectId.hashCode();
    }
}
