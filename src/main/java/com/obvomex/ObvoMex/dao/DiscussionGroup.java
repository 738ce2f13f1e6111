package com.obvomex.ObvoMex.dao;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * The discussion a chat screen was opened for, when it was handed over in a Bundle under its own
 * key (the chat screen falls back to it when the Bundle holds no UserDiscussionGroup).
 */
public class DiscussionGroup implements Parcelable {

    private static final String TAG = "DiscussionGroup";

    private String objectId;
    private String name;
    private String createdById;
    private Date createdDate;

    private DiscussionGroup(Parcel in) {
        objectId = in.readString();
        name = in.readString();
        createdById = in.readString();
        createdDate = (Date) in.readSerializable();
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getCreatedById() {
        return createdById;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * Null when the Bundle holds none.
     */
    public static DiscussionGroup formBundle(Bundle bundle) {
        return bundle == null ? null : bundle.<DiscussionGroup>getParcelable(TAG);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(name);
        dest.writeString(createdById);
        dest.writeSerializable(createdDate);
    }

    public static final Creator<DiscussionGroup> CREATOR = new Creator<DiscussionGroup>() {
        @Override
        public DiscussionGroup createFromParcel(Parcel in) {
            return new DiscussionGroup(in);
        }

        @Override
        public DiscussionGroup[] newArray(int size) {
            return new DiscussionGroup[size];
        }
    };
}
