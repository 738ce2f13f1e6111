package com.obvomex.ObvoMex.api.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Concert seats held for the user while they pay; seat_id releases or buys them.
 */
public class BlockSeatsResponse extends Response implements Parcelable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String seat_id;

    public BlockSeatsResponse() {
    }

    protected BlockSeatsResponse(Parcel in) {
        seat_id = in.readString();
    }

    public String getSeat_id() {
        return seat_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seat_id);
    }

    public static final Creator<BlockSeatsResponse> CREATOR = new Creator<BlockSeatsResponse>() {
        @Override
        public BlockSeatsResponse createFromParcel(Parcel in) {
            return new BlockSeatsResponse(in);
        }

        @Override
        public BlockSeatsResponse[] newArray(int size) {
            return new BlockSeatsResponse[size];
        }
    };
}
