package com.obvomex.ObvoMex.uiModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice made for a product being bought: the variant's name ("Size", "Quantity") and the
 * value picked for it ("M", "2").
 */
public class VariantSelModel implements Parcelable {

    public static final Creator<VariantSelModel> CREATOR = new Creator<VariantSelModel>() {
        @Override
        public VariantSelModel createFromParcel(Parcel in) {
            return new VariantSelModel(in);
        }

        @Override
        public VariantSelModel[] newArray(int size) {
            return new VariantSelModel[size];
        }
    };

    private String variantName;
    private String variantTitle;

    public VariantSelModel() {
    }

    private VariantSelModel(Parcel in) {
        variantName = in.readString();
        variantTitle = in.readString();
    }

    public String getVariantName() {
        return variantName;
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }

    public String getVariantTitle() {
        return variantTitle;
    }

    public void setVariantTitle(String variantTitle) {
        this.variantTitle = variantTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(variantName);
        dest.writeString(variantTitle);
    }
}
