/*
 * Carries one product picked for purchase between Android components as a Parcelable: title,
 * description, image, quantity, a Concert, a list of VariantSelModel selections, gift comments and
 * two flags. writeToParcel and the private Parcel constructor form a pair that must handle the
 * same fields in the same order and types, and CREATOR is how the platform rebuilds an instance
 * from that stream. Apart from that pairing the class is a plain mutable holder with getters and
 * setters.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvomex.ObvoMex.uiModel.VariantSelModel;

import java.util.ArrayList;

public class ProductForPurchase implements Parcelable {

    /**
     * Required by Parcelable: the platform calls createFromParcel to rebuild an instance and
     * newArray to allocate a typed array of the given size.
     */
    public static final Creator<ProductForPurchase> CREATOR = new Creator<ProductForPurchase>() {
        @Override
        public ProductForPurchase createFromParcel(Parcel in) {
            return new ProductForPurchase(in);
        }

        @Override
        public ProductForPurchase[] newArray(int size) {
            return new ProductForPurchase[size];
        }
    };
    private String product_title;
    private String description;
    private String image_url;
    private int quantity;
    private Concert concert;
    private ArrayList<VariantSelModel> arlModel;
    private boolean isAGift = false;
    private String giftComments = null;

    public ProductForPurchase() {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them: three strings, the int, the
     * Concert, the typed list, giftComments, then the gift byte and the receipt byte. Adding,
     * removing or reordering a field on one side without the other shifts every later read onto
     * the wrong data.
     */
    private ProductForPurchase(Parcel in) {
        product_title = in.readString();
        description = in.readString();
        image_url = in.readString();
        quantity = in.readInt();
        // Passes Concert's class loader so the nested Parcelable can be resolved when it is read.
        concert = in.readParcelable(Concert.class.getClassLoader());
        // Pairs with writeTypedList; a list written as null comes back as null rather than empty.
        arlModel = in.createTypedArrayList(VariantSelModel.CREATOR);
        giftComments = in.readString();
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        isAGift = in.readByte() != 0;
        sendReceipt = in.readByte() != 0;
    }

    /**
     * Although declared after the constructor, this initializer still runs before any constructor
     * body, so the false default is applied first and then overwritten by the Parcel constructor.
     */
    private boolean sendReceipt = false;

    public boolean isSendReceipt() {
        return sendReceipt;
    }

    public void setSendReceipt(boolean sendReceipt) {
        this.sendReceipt = sendReceipt;
    }

    public String getGiftComments() {
        return giftComments;
    }

    public void setGiftComments(String giftComments) {
        this.giftComments = giftComments;
    }

    public boolean isAGift() {
        return isAGift;
    }

    public void setAGift(boolean AGift) {
        isAGift = AGift;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are flattened into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(product_title);
        parcel.writeString(description);
        parcel.writeString(image_url);
        parcel.writeInt(quantity);
        parcel.writeParcelable(concert, i);
        parcel.writeTypedList(arlModel);
        parcel.writeString(giftComments);
        // 1 stands for true and 0 for false, matching the byte checks in the Parcel constructor;
        // the getter returns the same field.
        parcel.writeByte((byte) (isAGift() ? 1 : 0));
        parcel.writeByte((byte) (sendReceipt ? 1 : 0));

    }

    public ArrayList<VariantSelModel> getArlModel() {
        return arlModel;
    }

    public void setArlModel(ArrayList<VariantSelModel> arlModel) {
        this.arlModel = arlModel;
    }

    public String getProduct_title() {
        return product_title;
    }

    public void setProduct_title(String product_title) {
        this.product_title = product_title;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Concert getConcert() {
        return concert;
    }

    public void setConcert(Concert concert) {
        this.concert = concert;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
