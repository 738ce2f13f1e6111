package com.obvomex.ObvoMex.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.data.InteractionType;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

/**
 * A notification kept on the device (table INTERACTION): who did what (type, the name of an
 * InteractionType constant) to whom, about which post (group), gift (swag, as JSON) or coins.
 */
public class Interaction {

    private transient Long id;
    @Expose
    @SerializedName("object_id")
    private String objectId;
    @Expose
    private String type;
    @Expose
    private int action;
    @Expose
    @SerializedName("create_date")
    private Date createDate;
    @Expose
    @SerializedName("created_by_id")
    private String createdById;
    @Expose
    @SerializedName("created_by_username")
    private String createdByUsername;
    @Expose
    @SerializedName("created_by_first_name")
    private String createdByFirstName;
    @Expose
    @SerializedName("created_by_last_name")
    private String createdByLastName;
    @Expose
    @SerializedName("created_by_image_thumb")
    private String createdByImageThumb;
    @Expose
    @SerializedName("recipient_id")
    private String recipientId;
    @Expose
    @SerializedName("recipient_username")
    private String recipientUsername;
    @Expose
    @SerializedName("recipient_first_name")
    private String recipientFirstName;
    @Expose
    @SerializedName("recipient_last_name")
    private String recipientLastName;
    @Expose
    @SerializedName("recipient_image_thumb")
    private String recipientImageThumb;
    @Expose
    @SerializedName("group_id")
    private String groupId;
    @Expose
    @SerializedName("group_name")
    private String groupName;
    @Expose
    @SerializedName("forum_group_name")
    private String forumGroupName;
    @Expose
    @SerializedName("has_read")
    private boolean hasRead;
    @Expose
    private int milestone;
    @Expose
    private double quantity;
    @Expose
    private String referer;
    @Expose
    @SerializedName("swag_json")
    private String swagJson;
    @Expose
    private String text;
    @Expose
    @SerializedName("user_points")
    private double userPoints;

    public Interaction() {
    }

    public Interaction(Long id, String objectId, String type, int action, Date createDate, String createdById, String createdByUsername, String createdByFirstName, String createdByLastName, String createdByImageThumb, String recipientId, String recipientUsername, String recipientFirstName, String recipientLastName, String recipientImageThumb, String groupId, String groupName, String forumGroupName, boolean hasRead, int milestone, double quantity, String referer, String swagJson, String text, double userPoints) {
        this.id = id;
        this.objectId = objectId;
        this.type = type;
        this.action = action;
        this.createDate = createDate;
        this.createdById = createdById;
        this.createdByUsername = createdByUsername;
        this.createdByFirstName = createdByFirstName;
        this.createdByLastName = createdByLastName;
        this.createdByImageThumb = createdByImageThumb;
        this.recipientId = recipientId;
        this.recipientUsername = recipientUsername;
        this.recipientFirstName = recipientFirstName;
        this.recipientLastName = recipientLastName;
        this.recipientImageThumb = recipientImageThumb;
        this.groupId = groupId;
        this.groupName = groupName;
        this.forumGroupName = forumGroupName;
        this.hasRead = hasRead;
        this.milestone = milestone;
        this.quantity = quantity;
        this.referer = referer;
        this.swagJson = swagJson;
        this.text = text;
        this.userPoints = userPoints;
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

    public String getType() {
        return type;
    }

    public int getAction() {
        return action;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getCreatedById() {
        return createdById;
    }

    public String getCreatedByUsername() {
        return createdByUsername;
    }

    public String getCreatedByFirstName() {
        return createdByFirstName;
    }

    public String getCreatedByLastName() {
        return createdByLastName;
    }

    public String getCreatedByImageThumb() {
        return createdByImageThumb;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public String getRecipientUsername() {
        return recipientUsername;
    }

    public String getRecipientFirstName() {
        return recipientFirstName;
    }

    public String getRecipientLastName() {
        return recipientLastName;
    }

    public String getRecipientImageThumb() {
        return recipientImageThumb;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getForumGroupName() {
        return forumGroupName;
    }

    public boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public int getMilestone() {
        return milestone;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getReferer() {
        return referer;
    }

    public String getSwagJson() {
        return swagJson;
    }

    public String getText() {
        return text;
    }

    public double getUserPoints() {
        return userPoints;
    }

    /**
     * The kind of notification; null when the stored name is no InteractionType.
     */
    public InteractionType getDeclaredType() {
        if (type == null) {
            return null;
        }
        try {
            return InteractionType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Who caused the notification.
     */
    public User getCreatedByUser() {
        return new User(null, createdById, createdByUsername, null, createdByFirstName, createdByLastName, null, createdByImageThumb);
    }

    /**
     * The other user of the notification as seen by the user with id myId: the recipient when
     * myId caused it, else whoever did.
     */
    public User getOwner(String myId) {
        if (myId != null && myId.equals(createdById)) {
            return new User(null, recipientId, recipientUsername, null, recipientFirstName, recipientLastName, null, recipientImageThumb);
        }
        return getCreatedByUser();
    }

    /**
     * The gift of a gift notification, or null.
     */
    public SwagContent getSwag() {
        return ConversionHelper.objectFromJson(swagJson, SwagContent.class);
    }
}
