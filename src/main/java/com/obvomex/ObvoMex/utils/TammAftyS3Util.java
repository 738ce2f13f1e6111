package com.obvomex.ObvoMex.utils;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.Locale;

/**
 * Image addresses on the public S3 bucket (Constants.S3_PUBLIC_FORMAT_ASSETS_URL_PNG, a format with
 * one %s for the image name) and the saving of a user's uploaded images on their profile.
 */
public class TammAftyS3Util {

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private static final String SUFFIX_FULL = "_full";

    /**
     * Told on the main thread how saving an image on the profile went: RESULT_OK or RESULT_FAILED.
     */
    public interface CallbackUpdateUser {
        void onResult(int state);
    }

    private TammAftyS3Util() {
    }

    /**
     * The image stored under the object's id (the thumbnail size).
     */
    public static String getS3Image(String objectId) {
        return getS3Image(objectId, "");
    }

    /**
     * The image stored under the object's id plus suffix, e.g. "_full" for the full size.
     */
    public static String getS3Image(String objectId, String suffix) {
        return String.format(Locale.US, Constants.S3_PUBLIC_FORMAT_ASSETS_URL_PNG, objectId + (suffix == null ? "" : suffix));
    }

    /**
     * The id a user's images are stored under on S3: the user's id.
     */
    public static String getUserId(String userId) {
        return userId;
    }

    /**
     * The user's own full-size picture, or the one stored under the user's id.
     */
    public static String getUserOriginalImage(String imageUrl, String objectId) {
        return !StringUtils.isBlank(imageUrl) ? imageUrl : getS3Image(getUserId(objectId), SUFFIX_FULL);
    }

    public static String getUserThumbImage(String thumbUrl, String objectId) {
        return !StringUtils.isBlank(thumbUrl) ? thumbUrl : getS3Image(getUserId(objectId));
    }

    public static void updateUserProfileImage(String imageUrl, FragmentActivity activity, CallbackUpdateUser callback) {
        updateUser("avatar_org", imageUrl, activity, callback);
    }

    public static void updateUserProfileThumbImage(String imageUrl, FragmentActivity activity, CallbackUpdateUser callback) {
        updateUser("avatar_thumb", imageUrl, activity, callback);
    }

    public static void updateUserProfileBG(String imageUrl, FragmentActivity activity, CallbackUpdateUser callback) {
        updateUser("background", imageUrl, activity, callback);
    }

    /**
     * Saves one image field of the signed-in user (UpdateUser) off the main thread.
     */
    private static void updateUser(final String field, final String imageUrl, final FragmentActivity activity,
                                   final CallbackUpdateUser callback) {
        final MainUser user = AppSession.getInstance().getMainUser();
        if (user == null) {
            deliver(activity, callback, RESULT_FAILED);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int state = RESULT_FAILED;
                try {
                    APIRequest.Builder builder = new APIRequest.Builder();
                    builder.setPathIds(user.getId());
                    APIRequest request = builder.build();
                    request.setKeyValue(field, imageUrl);
                    Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdateUser, request);
                    if (response != null && response.isSuccess()) {
                        state = RESULT_OK;
                    }
                } catch (RuntimeException e) {
                    AndroidLogger.logException(e.getMessage());
                }
                deliver(activity, callback, state);
            }
        }, "update-user-image").start();
    }

    private static void deliver(FragmentActivity activity, final CallbackUpdateUser callback, final int state) {
        if (callback == null || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(state);
            }
        });
    }
}
