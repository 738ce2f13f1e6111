package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A concert date of a ticket card, and the order being made for it: how many tickets, as a gift
 * or not, and which buyer details the order form asks for (name, email, phone, gender, age,
 * shipping address: each "mandatory", "optional" or "disable", as PersonalInformationActivity reads them).
 */
public class Concert implements Parcelable {

    @Expose
    private String id;
    @Expose
    private String address;
    @Expose
    @SerializedName("venue_name")
    private String venueName;
    @Expose
    @SerializedName("start_time")
    private String startTime;
    @Expose
    private String price;
    @Expose
    @SerializedName("ticket_availability")
    private TicketAvailability ticketAvailability;

    @Expose
    @SerializedName("name_setting")
    private String name;
    @Expose
    @SerializedName("email_setting")
    private String email;
    @Expose
    @SerializedName("phone_setting")
    private String phone;
    @Expose
    @SerializedName("gender_setting")
    private String gender;
    @Expose
    @SerializedName("age_setting")
    private String age;
    @Expose
    @SerializedName("shipping_address_setting")
    private String shippingAddress;
    private int selectedTicketCount;
    private int totalTicket;
    private boolean aGift;
    private String giftComments;
    private boolean sendReceipt;

    public Concert() {
    }

    protected Concert(Parcel in) {
        id = in.readString();
        address = in.readString();
        venueName = in.readString();
        startTime = in.readString();
        price = in.readString();
        ticketAvailability = (TicketAvailability) in.readSerializable();
        name = in.readString();
        email = in.readString();
        phone = in.readString();
        gender = in.readString();
        age = in.readString();
        shippingAddress = in.readString();
        selectedTicketCount = in.readInt();
        totalTicket = in.readInt();
        aGift = in.readInt() != 0;
        giftComments = in.readString();
        sendReceipt = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(address);
        dest.writeString(venueName);
        dest.writeString(startTime);
        dest.writeString(price);
        dest.writeSerializable(ticketAvailability);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(gender);
        dest.writeString(age);
        dest.writeString(shippingAddress);
        dest.writeInt(selectedTicketCount);
        dest.writeInt(totalTicket);
        dest.writeInt(aGift ? 1 : 0);
        dest.writeString(giftComments);
        dest.writeInt(sendReceipt ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Concert> CREATOR = new Creator<Concert>() {
        @Override
        public Concert createFromParcel(Parcel in) {
            return new Concert(in);
        }

        @Override
        public Concert[] newArray(int size) {
            return new Concert[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getVenueName() {
        return venueName;
    }

    /**
     * In the server's date format.
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * Price of one ticket, as a decimal number.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public TicketAvailability getTicketAvailability() {
        return ticketAvailability;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public int getSelectedTicketCount() {
        return selectedTicketCount;
    }

    public void setSelectedTicketCount(int selectedTicketCount) {
        this.selectedTicketCount = selectedTicketCount;
    }

    public void setTotalTicket(int totalTicket) {
        this.totalTicket = totalTicket;
    }

    public boolean isAGift() {
        return aGift;
    }

    public void setAGift(boolean aGift) {
        this.aGift = aGift;
    }

    public String getGiftComments() {
        return giftComments;
    }

    public void setGiftComments(String giftComments) {
        this.giftComments = giftComments;
    }

    /**
     * For a gift: whether the buyer also gets the receipt.
     */
    public boolean isSendReceipt() {
        return sendReceipt;
    }

    public void setSendReceipt(boolean sendReceipt) {
        this.sendReceipt = sendReceipt;
    }

    /**
     * How many more tickets of this date the user may buy.
     */
    public static class TicketAvailability implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        @SerializedName("remaining_ticket_per_user")
        private int remainingTicketPerUser;

        public int getRemainingTicketPerUser() {
            return remainingTicketPerUser;
        }
    }
}
