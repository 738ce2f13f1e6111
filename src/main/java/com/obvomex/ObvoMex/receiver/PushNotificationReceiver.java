package com.obvomex.ObvoMex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.PushNotificationBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * Receives the tap on a notification that PushNotificationBuilder posted and opens what it is
 * about. Extras: PushNotificationBuilder.NOTIFICATION_TYPE (the ordinal of its notificationType),
 * NOTIFICATION_DATA (the bundle fetched for it; null when the fetch failed) and FROM_NOTIFICATION.
 * <p>
 * A gift opens the gift's details, a new follower the follower's profile, a direct message the
 * conversation with its sender, a discussion's like, mention or message that discussion's chat
 * (with its card when the discussion is a card's: the group's alt_id), a fan wall expiry the forum.
 * A promoted or live-chat card, or a push with a "card_id", has the card opened by the home screen,
 * which looks for such an id when it shows, as a tap on the card there opens it. Without data (the
 * fetch failed) or for anything else the app is started.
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
                    case DirectMessaging:
                        DirectMessage message = ConversionHelper.objectFromBundle(data);
                        if (message != null) {
                            ApplicationPager.openConversationChat(context, GuestUser.from(message.getCreatedByUser()), message.getCreatedById());
                            return;
                        }
                        break;
                    case LikeMessage:
                    case LikeDiscussion:
                    case MentionUser:
                    case CreateDiscussion:
                        data = data.getBundle("arg_item");
                        // the group, as the next two carry it
                    case NewMessageOnDiscussion:
                    case NewReplyMessageOnDiscussion:
                        Group group = ConversionHelper.objectFromBundle(data);
                        if (group != null) {
                            openDiscussion(context, group, goAsync());
                            return;
                        }
                        break;
                    case FanwallExpiration:
                        ApplicationPager.openForumActivity(context);
                        return;
                    case PromoteUsingPush:
                    case LiveChatStarted:
                    case DefaultPush:
                        NewsFeedItem card = ConversionHelper.objectFromBundle(data);
                        String cardId = card != null ? card.getId() : data.getString(KEY_CARD_ID);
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
        }
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(target);
    }

    /**
     * The discussion's chat, as My activity's notifications open it: a card's discussion with the
     * card, fetched first (off the main thread; pending ends the broadcast then), others without.
     */
    private static void openDiscussion(final Context context, final Group group, final PendingResult pending) {
        if (StringUtils.isBlank(group.getAlt_id())) {
            ApplicationPager.openDiscussionChatOnlyWithCardUi(context, group);
            pending.finish();
            return;
        }
        RestContext.getSingleCardAsync(group.getAlt_id(), null, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                Bundle bundle = new Bundle();
                bundle.putBundle("group", group.toBundle());
                if (response instanceof SingleCard && ((SingleCard) response).getCard() != null) {
                    bundle.putBundle("newsfeeditem", ((SingleCard) response).getCard().toBundle());
                }
                ApplicationPager.openDiscussionChatWithCardUi(context, bundle);
                pending.finish();
            }
        });
    }
}
