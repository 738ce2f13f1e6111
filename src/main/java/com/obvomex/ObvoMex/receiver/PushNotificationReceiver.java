package com.obvomex.ObvoMex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.PushNotificationBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * Receives the tap on a notification that PushNotificationBuilder posted and opens what it is
 * about. Extras: PushNotificationBuilder.NOTIFICATION_TYPE (the ordinal of its notificationType),
 * NOTIFICATION_DATA (the bundle fetched for it; null when the fetch failed) and FROM_NOTIFICATION.
 * <p>
 * A gift opens the gift's details and a new follower the follower's profile. A push with a
 * "card_id" has the card opened by the home screen, which looks for such an id when it shows.
 * Everything else starts the app with the three extras, for the first screen to hand on.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    static final String KEY_CARD_ID = "card_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        int typeIndex = intent.getIntExtra(PushNotificationBuilder.NOTIFICATION_TYPE,
                PushNotificationBuilder.notificationType.DefaultPush.ordinal());
        PushNotificationBuilder.notificationType[] types = PushNotificationBuilder.notificationType.values();
        PushNotificationBuilder.notificationType type = typeIndex >= 0 && typeIndex < types.length
                ? types[typeIndex] : PushNotificationBuilder.notificationType.DefaultPush;
        Bundle data = intent.getBundleExtra(PushNotificationBuilder.NOTIFICATION_DATA);

        Intent target = null;
        try {
            if (data != null) {
                switch (type) {
                    case SentGift:
                        target = new Intent(context, ProfileActivity.class)
                                .setAction(ProfileActivity.ACTION_SHOW_GIFT_DETAILS)
                                .putExtras(data);
                        break;
                    case FollowUser:
                        Interaction interaction = (Interaction) ConversionHelper.objectFromBundle(data.getBundle("arg_item"));
                        GuestUser follower = interaction == null ? null : GuestUser.from(interaction.getCreatedByUser());
                        if (follower != null) {
                            target = new Intent(context, ProfileActivity.class).putExtras(follower.toBundle());
                        }
                        break;
                    case DefaultPush:
                        String cardId = data.getString(KEY_CARD_ID);
                        if (!StringUtils.isBlank(cardId)) {
                            ObvomexPrefs.getAppPrefs(context).setCardIDgetfromClevertappn(cardId);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (RuntimeException e) {
            AndroidLogger.logException(e.getMessage());
            target = null;
        }

        if (target == null) {
            target = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (target == null) {
                AndroidLogger.logErrorMessage("No launcher activity to open the notification with");
                return;
            }
            target.putExtra(PushNotificationBuilder.NOTIFICATION_TYPE, type.ordinal());
            target.putExtra(PushNotificationBuilder.FROM_NOTIFICATION, true);
            if (data != null) {
                target.putExtra(PushNotificationBuilder.NOTIFICATION_DATA, data);
            }
        }
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(target);
    }
}
