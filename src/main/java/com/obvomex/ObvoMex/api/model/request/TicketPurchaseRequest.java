/*
 * Carries the seat, buyer, payment, address and gift details of a ticket purchase. It serves both
 * as a Gson-serialized request body and as a Parcelable passed between Android components. Public
 * string fields are serialized under their own field names, while the four private fields use
 * explicit @SerializedName keys. Most setters return this so a request can be built by chaining;
 * the boolean and gift-message setters return void. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order.
 */
package com.obvomex.ObvoMex.api.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TicketPurchaseRequest implements Parcelable {

    public String seat_id;
    public String screen_type;
    public String idempotency_key;
    public String stripeToken;
    public String id;
    public String save;
    public String first_name;
    public String last_name;
    public String email;
    public String phone;
    public String gender;
    public String shipping_address;
    public String dob;
    public String country;
    public String city;
    public String state;
    public String zip_code;
    /**
     * The JSON keys are exactly the annotation strings, so renaming one of these fields does not
     * change its wire name.
     */
    @SerializedName("parmanent_add")
    private boolean parmanent_add;
    @SerializedName("is_gifted")
    private boolean is_gifted;
    @SerializedName("send_reciept")
    private boolean send_reciept;
    @SerializedName("gift_msg")
    private String gift_msg;

    public String getGift_msg() {
        return gift_msg;
    }

    public void setGift_msg(String gift_msg) {
        this.gift_msg = gift_msg;
    }

    public boolean isSend_reciept() {
        return send_reciept;
    }

    public void setSend_reciept(boolean send_reciept) {
        this.send_reciept = send_reciept;
    }

    public boolean isIs_gifted() {
        return is_gifted;
    }

    public void setIs_gifted(boolean is_gifted) {
        this.is_gifted = is_gifted;
    }

    public boolean isParmanent_add() {
        return parmanent_add;
    }

    public void setParmanent_add(boolean parmanent_add) {
        this.parmanent_add = parmanent_add;
    }

    /**
     * A no-argument constructor, used for chained building and available to Gson when it
     * deserializes.
     */
    public TicketPurchaseRequest() {}

    /**
     * Reads in the exact order writeToParcel writes: seventeen strings, with dob after zip_code
     * rather than in declaration order, then three booleans as single bytes, then gift_msg. Any
     * mismatch shifts every later value.
     */
    protected TicketPurchaseRequest(Parcel in) {
        seat_id = in.readString();
        screen_type = in.readString();
        idempotency_key = in.readString();
        stripeToken = in.readString();
        id = in.readString();
        save = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        email = in.readString();
        phone = in.readString();
        gender = in.readString();
        shipping_address = in.readString();
        country = in.readString();
        city = in.readString();
        state = in.readString();
        zip_code = in.readString();
        dob = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        parmanent_add = in.readByte() != 0;
        is_gifted = in.readByte() != 0;
        send_reciept = in.readByte() != 0;
        gift_msg = in.readString();
    }

    /**
     * Required by Parcelable. newArray returns an array of the given size with every slot null.
     */
    public static final Creator<TicketPurchaseRequest> CREATOR = new Creator<TicketPurchaseRequest>() {
        @Override
        public TicketPurchaseRequest createFromParcel(Parcel in) {
            return new TicketPurchaseRequest(in);
        }

        @Override
        public TicketPurchaseRequest[] newArray(int size) {
            return new TicketPurchaseRequest[size];
        }
    };

    public String getSeat_id() {
        return seat_id;
    }

    /**
     * Returns this so calls chain, for example new
     * TicketPurchaseRequest().setSeat_id(seat).setId(id).setEmail(mail).
     */
    public TicketPurchaseRequest setSeat_id(String seat_id) {
        this.seat_id = seat_id;
        return this;
    }

    public String getScreen_type() {
        return screen_type;
    }

    public TicketPurchaseRequest setScreen_type(String screen_type) {
        this.screen_type = screen_type;
        return this;
    }

    public String getIdempotency_key() {
        return idempotency_key;
    }

    public TicketPurchaseRequest setIdempotency_key(String idempotency_key) {
        this.idempotency_key = idempotency_key;
        return this;
    }

    public String getStripeToken() {
        return stripeToken;
    }

    public TicketPurchaseRequest setStripeToken(String stripeToken) {
        this.stripeToken = stripeToken;
        return this;
    }

    public String getId() {
        return id;
    }

    public TicketPurchaseRequest setId(String id) {
        this.id = id;
        return this;
    }

    public String getSave() {
        return save;
    }

    public TicketPurchaseRequest setSave(String save) {
        this.save = save;
        return this;
    }

    public String getFirst_name() {
        return first_name;
    }

    public TicketPurchaseRequest setFirst_name(String first_name) {
        this.first_name = first_name;
        return this;
    }

    public String getLast_name() {
        return last_name;
    }

    public TicketPurchaseRequest setLast_name(String last_name) {
        this.last_name = last_name;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public TicketPurchaseRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public TicketPurchaseRequest setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getGender() {
        return gender;
    }

    public TicketPurchaseRequest setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public String getShipping_address() {
        return shipping_address;
    }

    public TicketPurchaseRequest setShipping_address(String shipping_address) {
        this.shipping_address = shipping_address;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public TicketPurchaseRequest setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getCity() {
        return city;
    }

    public TicketPurchaseRequest setCity(String city) {
        this.city = city;
        return this;
    }

    public String getState() {
        return state;
    }

    public TicketPurchaseRequest setState(String state) {
        this.state = state;
        return this;
    }

    public String getZip_code() {
        return zip_code;
    }

    public TicketPurchaseRequest setZip_code(String zip_code) {
        this.zip_code = zip_code;
        return this;
    }

    public String getDob() {
        return dob;
    }

    public TicketPurchaseRequest setDob(String dob) {
        this.dob = dob;
        return this;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor. A new field has to be added at the
        // same position in both methods, or every later field is read from the wrong slot.
        dest.writeString(seat_id);
        dest.writeString(screen_type);
        dest.writeString(idempotency_key);
        dest.writeString(stripeToken);
        dest.writeString(id);
        dest.writeString(save);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(gender);
        dest.writeString(shipping_address);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip_code);
        dest.writeString(dob);
        // Each boolean becomes one byte, 1 for true and 0 for false, which matches the != 0 test
        // on read.
        dest.writeByte((byte) (parmanent_add ? 1 : 0));
        dest.writeByte((byte) (is_gifted ? 1 : 0));
        dest.writeByte((byte) (send_reciept ? 1 : 0));
        // Written last, after the three flag bytes; a null message round-trips as null through
        // writeString and readString.
        dest.writeString(gift_msg);
    }
}
