package com.obvomex.ObvoMex.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A badge a user shows beside their name (bought as swag), with its picture.
 */
public class Badge implements Parcelable {

    private String objectId;
    private String sku;
    private String imageThumbUrl;

    public Badge(String objectId, String sku, String imageThumbUrl) {
        this.objectId = objectId;
        this.sku = sku;
        this.imageThumbUrl = imageThumbUrl;
    }

    protected Badge(Parcel in) {
        objectId = in.readString();
        sku = in.readString();
        imageThumbUrl = in.readString();
    }

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(sku);
        dest.writeString(imageThumbUrl);
    }

    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };
}
