/*
 * Represents a user profile that is passed between Android components as a Parcelable, either
 * directly or wrapped in a Bundle under the key held in TAG. Identity rests only on objectId:
 * equals and hashCode ignore every other field. Image URLs are built by TammAftyS3Util from the
 * stored image names plus objectId. getDisplayName chooses between the first/last name and the
 * username based on an AppUtils setting, and the verified flag is kept as a string that
 * isVarifieduser interprets.
 */
package com.obvomex.ObvoMex.dao;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAftyS3Util;

public class User implements Parcelable {

    /**
     * Serves as the Bundle key shared by toBundle and formBundle.
     */
    private static final String TAG = "User";
    private Long id;
    private String objectId;
    private String username;
    private String email;
    private String first_name;
    private String last_name;
    /**
     * Kept as text; isVarifieduser accepts "true" or "1" in any case as verified.
     */
    private String isVerified;
    private Badge badge;
    private String userImage;
    private String userImageThumb;
    @Expose
    protected boolean tagged;
    private String verified_user_label;
    private String verified_user_icon;


    public String getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(String isVerified) {
        this.isVerified = isVerified;
    }

    public boolean getTagged() {
        return tagged;
    }

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    public User(Long id, String objectId, String username, String email, String first_name,
                String last_name, String userImage, String userImageThumb) {
        this.id = id;
        this.objectId = objectId;
        this.username = username;
        this.email = email;
        this.first_name = first_name;
        this.last_name = last_name;
        this.userImage = userImage;
        this.userImageThumb = userImageThumb;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        // TextUtils.equals treats two null objectIds as equal, so any two users without an
        // objectId compare equal.
        if (!TextUtils.equals(objectId, user.objectId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null objectId hashes to 0, which keeps hashCode consistent with the null-tolerant
        // equals.
        return objectId == null ? 0 : objectId.hashCode();
    }

    public Badge getBadge() {
        return badge;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }

    public String getPhotoUrl() {
        return TammAftyS3Util.getUserOriginalImage(userImage, objectId);
    }

    public String getPhotoThumbUrl() {
        return TammAftyS3Util.getUserThumbImage(userImageThumb, objectId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method requires the same change in the other.
     */
    protected User(android.os.Parcel in) {
        // A leading flag byte marks whether id is present: 0 means null, and any other value means
        // a long follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        objectId = in.readString();
        username = in.readString();
        email = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        isVerified = in.readString();
        // Badge is restored with its own class loader, so it must itself be Parcelable.
        badge = in.readParcelable(Badge.class.getClassLoader());
        userImage = in.readString();
        userImageThumb = in.readString();
        verified_user_label = in.readString();
        verified_user_icon = in.readString();
        // tagged travels as an int; only 1 reads back as true.
        tagged = in.readInt() == 1 ? true : false;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Writes the presence byte that the parcel constructor checks before reading id, so a null
        // id survives the round trip.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(objectId);
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(isVerified);
        dest.writeParcelable(badge, flags);
        dest.writeString(userImage);
        dest.writeString(userImageThumb);
        dest.writeString(verified_user_label);
        dest.writeString(verified_user_icon);
        dest.writeInt(tagged ? 1 : 0);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(android.os.Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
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
    public static User formBundle(Bundle bundle) {
        return bundle.getParcelable(TAG);
    }

    public void setUserImage(String URL) {
        this.userImage = URL;
    }

    public void setUserImageThumb(String URL) {
        this.userImageThumb = URL;
    }

    public String getUserImageThumb() {
        return userImageThumb;
    }

    public String getUserImage() {
        return userImage;
    }

    public boolean isVarifieduser() {
        // For example, "TRUE" or "1" gives true, while "yes", a blank string or null gives false;
        // the blank check comes first so a null value is never dereferenced.
        return !StringUtils.isBlank(isVerified) && (isVerified.equalsIgnoreCase("true") || isVerified.equalsIgnoreCase("1"));
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    /**
     * When AppUtils requires first and last names, "Ann" and "Lee" give "Ann Lee" and "Ann" alone
     * gives "Ann". A last name alone is not used: displayName is still empty at that point, so the
     * result falls back to username, as it does whenever the setting is off.
     */
    public final String getDisplayName() {
        String displayName = "";
        if (AppUtils.isFirstNameAndLastNameRequired()) {
            if (!StringUtils.isBlank(first_name) && !StringUtils.isBlank(last_name)) {
                displayName += first_name + " " + last_name;
            } else if (!StringUtils.isBlank(first_name)) {
                displayName += first_name;
            } else if (!StringUtils.isBlank(displayName)) {
            } else {
                displayName = username;
            }
        } else {
            displayName = username;
        }
        return displayName;
    }

    /**
     * Joins the non-empty name parts and trims the result, so first "Ann" with no last name gives
     * "Ann", and both empty gives "".
     */
    public final String getFullName() {
        final StringBuilder fullName = new StringBuilder();
        if (!TextUtils.isEmpty(first_name)) {
            fullName.append(first_name).append(" ");
        }

        if (!TextUtils.isEmpty(last_name)) {
            fullName.append(last_name);
        }

        return fullName.toString().trim();
    }

    /**
     * A stored label takes precedence. Otherwise the label comes from the tv_verified_label string
     * resource, using the application context when a null context is passed.
     */
    public String getVerified_user_label(Context context) {
        if (!StringUtils.isBlank(verified_user_label)) return verified_user_label;
        context = context == null ? AppDelegate.getAppContext() : context;
        return context.getString(R.string.tv_verified_label);
    }

    public String getVerified_user_label() {
        return verified_user_label;
    }

    public void setVerified_user_label(String verified_user_label) {
        this.verified_user_label = verified_user_label;
    }

    public String getVerified_user_icon() {
        return verified_user_icon;
    }

    public void setVerified_user_icon(String verified_user_icon) {
        this.verified_user_icon = verified_user_icon;
    }
}
