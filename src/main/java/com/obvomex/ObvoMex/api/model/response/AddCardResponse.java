package com.obvomex.ObvoMex.api.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A payment card saved for the user (only its last digits and expiry are known to the app).
 */
public class AddCardResponse extends Response implements Parcelable {
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("card_type")
    private String cardType;
    @Expose
    @SerializedName("card_last4")
    private String cardLast4;
    @Expose
    @SerializedName("exp_month")
    private int expMonth;
    @Expose
    @SerializedName("exp_year")
    private int expYear;
    @Expose
    @SerializedName("name_on_card")
    private String nameOnCard;

    public AddCardResponse() {
    }

    protected AddCardResponse(Parcel in) {
        id = in.readString();
        cardType = in.readString();
        cardLast4 = in.readString();
        expMonth = in.readInt();
        expYear = in.readInt();
        nameOnCard = in.readString();
    }

    public String getId() {
        return id;
    }

    /**
     * Brand as the payment provider names it, e.g. "Visa".
     */
    public String getCardType() {
        return cardType;
    }

    public String getCardLast4() {
        return cardLast4;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(cardType);
        dest.writeString(cardLast4);
        dest.writeInt(expMonth);
        dest.writeInt(expYear);
        dest.writeString(nameOnCard);
    }

    public static final Creator<AddCardResponse> CREATOR = new Creator<AddCardResponse>() {
        @Override
        public AddCardResponse createFromParcel(Parcel in) {
            return new AddCardResponse(in);
        }

        @Override
        public AddCardResponse[] newArray(int size) {
            return new AddCardResponse[size];
        }
    };
}
