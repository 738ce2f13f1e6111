package com.obvomex.ObvoMex.api.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Merchandise held for the user while they pay; purchase_id releases or buys it.
 */
public class MerchandiseResponseBean extends Response implements Parcelable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String purchase_id;

    public MerchandiseResponseBean() {
    }

    protected MerchandiseResponseBean(Parcel in) {
        purchase_id = in.readString();
    }

    public String getPurchaseId() {
        return purchase_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(purchase_id);
    }

    public static final Creator<MerchandiseResponseBean> CREATOR = new Creator<MerchandiseResponseBean>() {
        @Override
        public MerchandiseResponseBean createFromParcel(Parcel in) {
            return new MerchandiseResponseBean(in);
        }

        @Override
        public MerchandiseResponseBean[] newArray(int size) {
            return new MerchandiseResponseBean[size];
        }
    };
}
