/*
 * Represents a discussion group with a cached summary of its most recent message, passed between
 * Android components as a Parcelable or inside a Bundle under the key held in TAG. Identity is
 * objectId alone, used by both equals and hashCode. setLastMessageData copies the summary fields
 * from a DiscussionMessage, and getDisplayName builds a name from that message's author fields
 * through AppUtils. Photo URLs come from TammAftyS3Util keyed by objectId, and getSimpleGroup
 * produces a lightweight Group from the id, name and creator.
 */
package com.obvomex.ObvoMex.dao;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.TammAftyS3Util;

import java.util.Date;

public class UserDiscussionGroup implements Parcelable {

    private static final String TAG = "UserDiscussionGroup";
    /**
     * id is not written to the parcel, so a copy rebuilt through CREATOR has a null id.
     */
    private Long id;
    private Date createdDate;
    private String createdBy;
    private String objectId;
    private String name;
    private Date lastMessageDate;
    private int messagesCount;
    /**
     * The full constructor does not set createdByUser; it is assigned through its setter and
     * carried through the parcel.
     */
    private User createdByUser;
    private Date lastMessageCteatedDate;
    private String lastMessageId;
    private String lastMessageCreatedUserName;
    private String lastMessageCreatedFirstName;
    private String lastMessageCreatedLastName;
    private boolean lastMessageHasRead;
    private boolean isLiveChat;


    /**
     * Builds a new Group on each call from objectId, name and createdBy only; changes to the Group
     * are not reflected here.
     */
    public final Group getSimpleGroup() {

        return new Group(objectId, name, createdBy);
    }

    public UserDiscussionGroup() {
    }

    public UserDiscussionGroup(Long id) {
        this.id = id;
    }

    /**
     * Takes every stored field except createdByUser. The last-message fields can also be filled
     * afterwards with setLastMessageData.
     */
    public UserDiscussionGroup(Long id, Date createdDate, String createdBy, String objectId,
                               String name, Date lastMessageDate, int messagesCount,
                               boolean isLiveChat, String lastMessageId,
                               Date lastMessageCteatedDate, String lastMessageCreatedUserName,
                               String lastMessageCreatedFirstName, String lastMessageCreatedLastName,
                               boolean lastMessageHasRead) {
        this.id = id;
        this.createdDate = createdDate;
        this.createdBy = createdBy;
        this.objectId = objectId;
        this.name = name;
        this.lastMessageDate = lastMessageDate;
        this.messagesCount = messagesCount;
        this.isLiveChat = isLiveChat;

        this.lastMessageId = lastMessageId;
        this.lastMessageCteatedDate = lastMessageCteatedDate;
        this.lastMessageCreatedUserName = lastMessageCreatedUserName;
        this.lastMessageCreatedFirstName = lastMessageCreatedFirstName;
        this.lastMessageCreatedLastName = lastMessageCreatedLastName;
        this.lastMessageHasRead = lastMessageHasRead;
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

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(Date lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }

    /**
     * The full-size image uses the "_full" suffix on objectId, while getPhotoThumbUrl uses
     * objectId without a suffix.
     */
    public String getPhotoUrl() {
        return TammAftyS3Util.getS3Image(objectId, "_full");
    }

    public String getPhotoThumbUrl() {
        return TammAftyS3Util.getS3Image(objectId);
    }

    public User getCreatedByUser() {
        return createdByUser;
    }

    public void setCreatedByUser(User createdByUser) {
        this.createdByUser = createdByUser;
    }

    public boolean isLiveChat() {
        return isLiveChat;
    }

    public void setLiveChat(boolean isLiveChat) {
        this.isLiveChat = isLiveChat;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserDiscussionGroup that = (UserDiscussionGroup) o;

        // Equality compares objectId only, so two groups with the same objectId but different
        // names or message data are equal.
        if (!objectId.equals(that.objectId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Derived from objectId alone to stay consistent with equals.
        return objectId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The write order here must match the read order in the parcel constructor field by field,
        // since Parcel values carry no names.
        dest.writeString(this.objectId);
        // Dates travel as Serializable and are cast back to Date on read.
        dest.writeSerializable(this.createdDate);
        dest.writeString(this.createdBy);
        dest.writeString(this.name);
        dest.writeSerializable(this.lastMessageDate);
        dest.writeInt(this.messagesCount);
        // createdByUser uses User's own Parcelable format and is read back with User's class
        // loader.
        dest.writeParcelable(this.createdByUser, flags);
        // Booleans are written as 1 or 0 and read back as true for any nonzero value.
        dest.writeInt(this.isLiveChat ? 1 : 0);
        dest.writeString(lastMessageId);
        dest.writeSerializable(this.lastMessageCteatedDate);
        dest.writeString(this.lastMessageCreatedUserName);
        dest.writeString(this.lastMessageCreatedFirstName);
        dest.writeString(this.lastMessageCreatedLastName);
        dest.writeInt(this.lastMessageHasRead ? 1 : 0);
    }

    /**
     * Private, so parcels are turned back into objects only through CREATOR.
     */
    private UserDiscussionGroup(android.os.Parcel in) {
        this.objectId = in.readString();
        this.createdDate = (Date) in.readSerializable();
        this.createdBy = in.readString();
        this.name = in.readString();
        this.lastMessageDate = (Date) in.readSerializable();
        this.messagesCount = in.readInt();
        this.createdByUser = in.readParcelable(User.class.getClassLoader());
        this.isLiveChat = in.readInt() != 0;
        this.lastMessageId = in.readString();
        this.lastMessageCteatedDate = (Date) in.readSerializable();
        this.lastMessageCreatedUserName = in.readString();
        this.lastMessageCreatedFirstName = in.readString();
        this.lastMessageCreatedLastName = in.readString();
        this.lastMessageHasRead = in.readInt() != 0;
    }

    public static final Parcelable.Creator<UserDiscussionGroup> CREATOR = new Parcelable.Creator<UserDiscussionGroup>() {
        @Override
        public UserDiscussionGroup createFromParcel(android.os.Parcel source) {
            return new UserDiscussionGroup(source);
        }

        @Override
        public UserDiscussionGroup[] newArray(int size) {
            return new UserDiscussionGroup[size];
        }
    };

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(TAG, this);
        return bundle;
    }

    /**
     * Returns null when the bundle has no entry under TAG.
     */
    public static UserDiscussionGroup formBundle(Bundle bundle) {
        return bundle.getParcelable(TAG);
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public Date getLastMessageCteatedDate() {
        return lastMessageCteatedDate;
    }

    public void setLastMessageCteatedDate(Date lastMessageCteatedDate) {
        this.lastMessageCteatedDate = lastMessageCteatedDate;
    }

    public boolean isLastMessageHasRead() {
        return lastMessageHasRead;
    }

    public void setLastMessageHasRead(boolean lastMessageHasRead) {
        this.lastMessageHasRead = lastMessageHasRead;
    }

    public String getLastMessageCreatedUserName() {
        return lastMessageCreatedUserName;
    }

    public void setLastMessageCreatedUserName(String lastMessageCreatedUserName) {
        this.lastMessageCreatedUserName = lastMessageCreatedUserName;
    }

    public String getLastMessageCreatedFirstName() {
        return lastMessageCreatedFirstName;
    }

    public void setLastMessageCreatedFirstName(String lastMessageCreatedFirstName) {
        this.lastMessageCreatedFirstName = lastMessageCreatedFirstName;
    }

    public String getLastMessageCreatedLastName() {
        return lastMessageCreatedLastName;
    }

    public void setLastMessageCreatedLastName(String lastMessageCreatedLastName) {
        this.lastMessageCreatedLastName = lastMessageCreatedLastName;
    }

    /**
     * discussionMessage must be non-null. Only the six last-message fields are overwritten;
     * lastMessageDate and messagesCount keep their previous values.
     */
    public void setLastMessageData(DiscussionMessage discussionMessage) {
        this.lastMessageId = discussionMessage.getObjectId();
        this.lastMessageCteatedDate = discussionMessage.getCreatedDate();
        this.lastMessageHasRead = discussionMessage.getHasRead();
        this.lastMessageCreatedUserName = discussionMessage.getCreatedByUsername();
        this.lastMessageCreatedFirstName = discussionMessage.getFirstName();
        this.lastMessageCreatedLastName = discussionMessage.getLastName();
    }

    /**
     * Names the author of the last message, not the group, by passing that author's username and
     * first and last names to AppUtils.
     */
    public String getDisplayName() {
        return AppUtils.getUserDisplayName(lastMessageCreatedUserName, lastMessageCreatedFirstName, lastMessageCreatedLastName);
    }
}
