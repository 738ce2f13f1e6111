package com.obvomex.ObvoMex.api.model.request;

import android.content.Context;
import android.text.Editable;
import android.util.Patterns;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point for building requests. getBuilder() gives a plain APIRequest.Builder; the nested
 * builders name the fields of one kind of call. The sign-in builders check what they are given
 * and throw ErrorFilling from build() listing every field that failed.
 */
public final class RequestBuilder {

    /**
     * InvalidData.getErrorId() values.
     */
    public static final int ERROR_EMAIL_REQUIRED = 10;
    public static final int ERROR_EMAIL_INVALID = 11;
    public static final int ERROR_USERNAME_REQUIRED = 20;
    public static final int ERROR_PASSWORD_REQUIRED = 30;
    public static final int ERROR_FIRST_NAME_REQUIRED = 40;
    public static final int ERROR_LAST_NAME_REQUIRED = 41;
    public static final int ERROR_GENDER_REQUIRED = 50;
    public static final int ERROR_LOCATION_REQUIRED = 51;
    public static final int ERROR_BIRTHDATE_REQUIRED = 52;
    public static final int ERROR_GROUP_NAME = 60;
    public static final int ERROR_PROVIDER_REQUIRED = 70;
    public static final int ERROR_USER_REQUIRED = 80;

    private RequestBuilder() {
    }

    public static APIRequest.Builder getBuilder() {
        return new APIRequest.Builder();
    }

    public static PageBuilder getPageBuilder() {
        return new PageBuilder();
    }

    public static SwagBuilder getSwagBuilder() {
        return new SwagBuilder();
    }

    public static GroupBuilder getGroupBuilder() {
        return new GroupBuilder();
    }

    public static FanWallPostBuilder getFanWallPostBuilder() {
        return new FanWallPostBuilder();
    }

    public static UserBuilder getUserBuilder() {
        return new UserBuilder();
    }

    public static FBUserBuilder getFBUserBuilder() {
        return new FBUserBuilder();
    }

    public static UserBuilderFsdFacebook getUserBuilderFsdFacebook() {
        return new UserBuilderFsdFacebook();
    }

    private static boolean isBlank(CharSequence value) {
        return value == null || value.toString().trim().length() == 0;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    /**
     * A page of a list: search text and forum group filter go in the query.
     */
    public static class PageBuilder extends APIRequest.Builder {

        public void setQ(String q) {
            setQueryParameter("q", q);
        }

        /**
         * Sent comma-separated; an empty or null list sends no filter.
         */
        public void setGroupIds(ArrayList<String> groupIds) {
            if (groupIds == null || groupIds.isEmpty()) {
                setQueryParameter("group_ids", null);
            } else {
                setQueryParameter("group_ids", android.text.TextUtils.join(",", groupIds));
            }
        }
    }

    /**
     * Changes to a user's swag (coins, score, items).
     */
    public static class SwagBuilder extends APIRequest.Builder {

        public void setPoints(double points) {
            setKeyValue("points", points);
        }

        public void setQuantity(int quantity) {
            setKeyValue("quantity", quantity);
        }

        public void setType(int type) {
            setKeyValue("type", type);
        }

        public void setUserActions(int userAction) {
            setKeyValue("user_action", userAction);
        }

        public void setOrderType(String orderType) {
            setKeyValue("order_type", orderType);
        }

        public void setDeviceType(String deviceType) {
            setKeyValue("device_type", deviceType);
        }
    }

    /**
     * A fan wall message shown for duration seconds.
     */
    public static class FanWallPostBuilder extends APIRequest.Builder {

        public void setText(String text) {
            setKeyValue("text", text);
        }

        public void setDuration(long durationSeconds) {
            setKeyValue("duration", durationSeconds);
        }
    }

    /**
     * A forum post (group). Its text travels as "name".
     */
    public static class GroupBuilder extends APIRequest.Builder {

        /**
         * The text may be empty (a picture-only post) but must be given.
         */
        public void setName(String name) throws ErrorFilling {
            if (name == null) {
                List<InvalidData> errors = new ArrayList<>();
                errors.add(new InvalidData(ERROR_GROUP_NAME, "name", null));
                throw new ErrorFilling(errors);
            }
            setKeyValue("name", name);
        }

        public void setCreatedBy(String userId) {
            setKeyValue("created_by", userId);
        }

        public void setForumGroupIds(ArrayList<String> forumGroupIds) {
            setKeyValue("forum_groups", new JSONArray(forumGroupIds));
        }

        public void setIsActive(boolean isActive) {
            setKeyValue("is_active", isActive);
        }

        public void setThumbImageHeight(String height) {
            setKeyValue("image_height", height);
        }

        public void setThumbImageWidth(String width) {
            setKeyValue("image_width", width);
        }
    }

    /**
     * Common part of the sign-in builders: the device fields, and the list of fields that failed
     * their check, which build() turns into an ErrorFilling.
     */
    private abstract static class CheckedBuilder {
        protected final APIRequest request = new APIRequest();
        protected final List<InvalidData> errors = new ArrayList<>();

        public void setDeviceId(String deviceId) {
            request.setKeyValue("device_id", deviceId);
        }

        public void setDeviceType(String deviceType) {
            request.setKeyValue("device_type", deviceType);
        }

        public void setNotificationToken(String notificationToken) {
            request.setKeyValue("notification_token", notificationToken);
        }

        public void setTimeZone(String timeZone) {
            request.setKeyValue("time_zone", timeZone);
        }

        protected void fail(int errorId, String field, Context context, int messageRes) {
            errors.add(new InvalidData(errorId, field, context == null ? null : context.getString(messageRes)));
        }

        /**
         * Adds the failures that only show once all fields are in.
         */
        protected void check(List<InvalidData> failures) {
        }

        public APIRequest build() throws ErrorFilling {
            List<InvalidData> failures = new ArrayList<>(errors);
            check(failures);
            if (!failures.isEmpty()) {
                throw new ErrorFilling(failures);
            }
            return request;
        }
    }

    /**
     * Email sign-up and login. The user's fields go in a "user" object; the device fields at the
     * top level.
     */
    public static class UserBuilder extends CheckedBuilder {
        private final JSONObject user = new JSONObject();

        public UserBuilder() {
            request.setKeyValue("user", user);
        }

        private boolean require(Context context, CharSequence value, int errorId, String field, int messageRes) {
            if (isBlank(value)) {
                fail(errorId, field, context, messageRes);
                return false;
            }
            return true;
        }

        public void setEmail(Context context, String email) {
            if (require(context, email, ERROR_EMAIL_REQUIRED, "email", R.string.error_required_email)) {
                if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
                    fail(ERROR_EMAIL_INVALID, "email", context, R.string.error_invalid_email);
                } else {
                    put(user, "email", email.trim());
                }
            }
        }

        /**
         * Same as setEmail, for the build that signs in with the email as typed, whatever its
         * form.
         */
        public void setEmailForMaroon5(Context context, String email) {
            if (require(context, email, ERROR_EMAIL_REQUIRED, "email", R.string.error_required_email)) {
                put(user, "email", email.trim());
            }
        }

        public void setUsername(Context context, String username) {
            if (require(context, username, ERROR_USERNAME_REQUIRED, "username", R.string.error_required_username)) {
                put(user, "username", username.trim());
            }
        }

        public void setUsernameLogin(Context context, String username) {
            setUsername(context, username);
        }

        public void setPassword(Context context, String password) {
            if (require(context, password, ERROR_PASSWORD_REQUIRED, "password", R.string.error_required_password)) {
                put(user, "password", password);
            }
        }

        public void setPasswordLogin(Context context, Editable password) {
            setPassword(context, password == null ? null : password.toString());
        }

        public void setFirstName(Context context, String firstName) {
            if (require(context, firstName, ERROR_FIRST_NAME_REQUIRED, "first_name", R.string.error_required_first_name)) {
                put(user, "first_name", firstName.trim());
            }
        }

        public void setLastName(Context context, String lastName) {
            if (require(context, lastName, ERROR_LAST_NAME_REQUIRED, "last_name", R.string.error_required_last_name)) {
                put(user, "last_name", lastName.trim());
            }
        }

        public void setGender(Context context, String gender) {
            if (require(context, gender, ERROR_GENDER_REQUIRED, "gender", R.string.error_required_gender)) {
                put(user, "gender", gender);
            }
        }

        /**
         * A blank location is a failure only where the community makes it mandatory; sign-up
         * checks the optional one with its own prompt.
         */
        public void setLocation(Context context, String location) {
            if (!AppUtils.isUserLocationMandatory() && isBlank(location)) {
                return;
            }
            if (require(context, location, ERROR_LOCATION_REQUIRED, "location", R.string.error_required_location)) {
                put(user, "location", location.trim());
            }
        }

        public void setBirthdate(String birthdate, FragmentActivity activity) {
            if (require(activity, birthdate, ERROR_BIRTHDATE_REQUIRED, "birth_date", R.string.error_required_birthdate)) {
                put(user, "birth_date", birthdate);
            }
        }

        public void setCommunityId(String communityId) {
            put(user, "community_id", communityId);
        }

        public void setDynamicFieldValues(JSONObject values) {
            put(user, "dynamic_field_values", values);
        }

        public void setAdditionalPolicyCheck(String checked) {
            put(user, "additional_policy_check", checked);
        }

        public void setEmailOptinCheck(String checked) {
            put(user, "email_optin_check", checked);
        }

        public void setIsDailyDigestEnabled(boolean enabled) {
            put(user, "is_daily_digest_enabled", enabled);
        }
    }

    /**
     * Sign-in through a social or OpenID provider: either the provider's token object or the
     * authorization code of the web flow must be given.
     */
    public static class FBUserBuilder extends CheckedBuilder {
        private boolean hasCredential;

        public void setProvider(JSONObject provider) {
            request.setKeyValue("provider", provider);
            hasCredential |= provider != null;
        }

        public void setProviderName(String providerName) {
            request.setKeyValue("provider_name", providerName);
        }

        public void setAuthorizationCode(String code) {
            request.setKeyValue("code", code);
            hasCredential |= !isBlank(code);
        }

        @Override
        protected void check(List<InvalidData> failures) {
            if (!hasCredential) {
                failures.add(new InvalidData(ERROR_PROVIDER_REQUIRED, "provider", null));
            }
        }
    }

    /**
     * Sign-in with the profile and tokens that the web ("FSD") Facebook flow returned.
     */
    public static class UserBuilderFsdFacebook extends CheckedBuilder {
        private boolean hasUser;

        public void setUser(JSONObject user) {
            request.setKeyValue("user", user);
            hasUser = user != null;
        }

        public void setCode(String code) {
            request.setKeyValue("code", code);
        }

        public void setAccessToken(String accessToken) {
            request.setKeyValue("access_token", accessToken);
        }

        public void setRefreshToken(String refreshToken) {
            request.setKeyValue("refresh_token", refreshToken);
        }

        @Override
        protected void check(List<InvalidData> failures) {
            if (!hasUser) {
                failures.add(new InvalidData(ERROR_USER_REQUIRED, "user", null));
            }
        }
    }
}
