/*
 * Turns an incoming push payload into a system notification whose tap broadcasts to
 * PushNotificationReceiver with the notification type, a from-notification flag and a data bundle.
 * The constructor reads the "alert" text and, if it is non-empty, starts an AsyncTask:
 * onPreExecute maps the payload "type" onto notificationType, doInBackground fetches the matching
 * server object through RestContext and wraps it in a PendingIntent, and onPostExecute posts the
 * notification. currentNotificationType is shared state: it is set by onPreExecute and then read
 * by the fetch helpers and getPendingIntent. Fetch failures mostly yield an intent with no data,
 * so the notification still shows. A null intent suppresses the notification.
 */
package com.obvomex.ObvoMex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.WallMessage;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.receiver.PushNotificationReceiver;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class PushNotificationBuilder {

    private Bundle notificationData;
    private Context context;
    private String notificationMessage;

    public static final String NOTIFICATION_TYPE = "notificationType";
    public static final String NOTIFICATION_DATA = "notificationData";
    public static final String FROM_NOTIFICATION = "from_notifictaion";
    private notificationType currentNotificationType = notificationType.DefaultPush;

    /**
     * Building starts right in the constructor, so creating an instance is enough to post a
     * notification.
     */
    public PushNotificationBuilder(Context context, Bundle notificationData) {
        this.context = context;
        this.notificationData = notificationData;
        this.notificationMessage = notificationData.getString("alert",null);
        buildPushNotification();
    }

    /**
     * A payload with no alert text produces no notification and no network work.
     */
    private void buildPushNotification() {

        if (TextUtils.isEmpty(notificationMessage))
            return;

        PushDataFetcher dataFetcher = new PushDataFetcher();
        dataFetcher.execute();
    }

    /**
     * The request code comes from the rotating id counter, so FLAG_UPDATE_CURRENT replaces extras
     * only on an earlier intent that shares that code. The type travels as its enum ordinal, so
     * the receiver depends on the declaration order of notificationType.
     */
    private PendingIntent getPendingIntent(Context context, Bundle data) {
        Intent intent = new Intent(context.getApplicationContext(), PushNotificationReceiver.class);
        intent.putExtra(NOTIFICATION_TYPE, currentNotificationType.ordinal());
        intent.putExtra(FROM_NOTIFICATION, true);
        intent.putExtra(NOTIFICATION_DATA, data);
        return PendingIntent.getBroadcast(context, getNotificationId(context), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Fetches the fan wall entry named by the fanwall_id field; if the request fails, the
     * notification opens with no data.
     */
    private PendingIntent fetchFanWallData(){
        Response wallMessageResponse = RestContext.getFanWallUserData(notificationData.getString(currentNotificationType.getKey()));
        WallMessage wallMessage = (WallMessage) wallMessageResponse;
        if (!wallMessageResponse.isSuccess()){
            return getPendingIntent(context, null);
        }

        return getPendingIntent(context, wallMessage.toBundle());
    }

    /**
     * Requests the card named by the feed_id field. The device location, and for a signed-in
     * non-guest user the age and lower-cased gender, go along as optional strings that stay null
     * when unknown. Returns null, which means no notification, when the card is a live chat this
     * user created or one that has ended. Any other failure gives an intent without data.
     */
    private PendingIntent fetchSingleCardFromNotificationData() {
        String currentLatitude = null;
        String currentLongitude = null;
        Location userLocation = AppDelegate.getInstance().getCurrentLocation();
        if (userLocation != null) {
            currentLatitude = userLocation.getLatitude() + "";
            currentLongitude = userLocation.getLongitude() + "";
        }
        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
        if (AppDelegate.getInstance() == null)
            return getPendingIntent(context, null);

        String age = null;
        String gender = null;

        if(AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()){
            try {
                if(!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                    // Age is the current date minus the birth year, read back as a year, so only
                    // calendar years count. A parse failure is logged and leaves age null.
                    DateTime dtOrg = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                    DateTime now = DateTime.now();
                    int years = now.minusYears(dtOrg.year().get()).getYear();
                    age = years + "";
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            gender = AppSession.getInstance().getMainUser().getGender();
            if (gender != null)
                gender = gender.toLowerCase();
        }

        Response response = null;
        if (accessToken != null) {
            // String concatenation turns a missing feed_id into the text "null" instead of a null
            // argument.
            response = RestContext.getSingleItem(accessToken.getAccessToken(), notificationData.getString(currentNotificationType.getKey()) + "", "VirtualReality", currentLatitude, currentLongitude, age, gender, false ,context);
        } else {
            return getPendingIntent(context, null);
        }
        if (response == null || !response.isSuccess())
            return getPendingIntent(context, null);

        SingleCard singleCard = (SingleCard) response;
        // Exceptions from these checks are only logged, so a card with missing content falls
        // through to the null-card check below.
        try{
            if (isCreateByThisUser(singleCard))
                return null;

            if (isLiveChatEnded(singleCard))
                return null;
        }catch (Exception e){
            AndroidLogger.logException(e.getMessage());
        }

        if (singleCard.getCard() == null)
            return getPendingIntent(context, null);

        return getPendingIntent(this.context, singleCard.getCard().toBundle());
    }

    /**
     * True when the card's content marks a created live chat whose status flag is false.
     */
    private boolean isLiveChatEnded(SingleCard singleCard) {
        // Live chat ended
        if (singleCard.getCard().getContent().isLive_chat_created() && !singleCard.getCard().getContent().isStatus()) {
            return true;
        }
        return false;
    }

    /**
     * True only when all of these hold: the card is a live chat, its id equals the latest live
     * chat id kept in SharedPref, and the local user's verified value is "true" in any letter
     * case.
     */
    private boolean isCreateByThisUser(SingleCard singleCard) {
        if (!singleCard.getCard().getContent().isLive_chat_created())
            return false;

        String id = SharedPref.getInstance(context.getApplicationContext()).getKeyLatestLiveChatId();

        if (StringUtils.isBlank(id))
            return false;

        if (singleCard.getCard().getId().equals(id) && AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true"))
            return true;

        return false;
    }

    /**
     * Packs what a gift view needs: sender, swag, an ISO date string from DateTime, the message
     * text, send mode turned off, and the whole interaction under arg_item.
     */
    private PendingIntent fetchGiftInfoFromInteraction() {
        Response interactionResponse = RestContext.getInteraction(notificationData.getString(currentNotificationType.getKey()));

        if (!interactionResponse.isSuccess())
            return getPendingIntent(context, null);

        Interaction interaction = DaoConverter.convert(Interaction.class, interactionResponse, AppDelegate.getUserManager().getUser());

        Bundle args = new Bundle();
        args.putBundle("from", GuestUser.from(interaction.getCreatedByUser()).toBundle());
        args.putBundle("swag", interaction.getSwag().toBundle());
        args.putString("gift_date", new DateTime(interaction.getCreateDate()).toString());
        args.putBoolean("send_gift_mode_enabled", false);
        args.putString("gift_message", interaction.getText());
        args.putBundle("arg_item", ConversionHelper.bundleFromObject(interaction));

        return getPendingIntent(context, args);
    }

    /**
     * Two requests: the interaction from the payload's interaction_id and the group from group_id.
     * Both must succeed and a user must be signed in. The bundle carries the group and that
     * interaction id.
     */
    private PendingIntent fetMentionUserInfoFromInteraction() {
        Response interactionResponse = RestContext.getInteraction(notificationData.getString("interaction_id"));
        Response groupResponse = RestContext.getGroup(notificationData.getString(currentNotificationType.getKey()));
        if (!groupResponse.isSuccess() || AppDelegate.getUserManager().getUser() == null || !interactionResponse.isSuccess())
            return getPendingIntent(context, null);

        com.obvomex.ObvoMex.api.model.response.Group group = (com.obvomex.ObvoMex.api.model.response.Group) groupResponse;

        if (group == null)
            return getPendingIntent(context, null);

        Bundle args = new Bundle();
        args.putBundle("arg_item", ConversionHelper.bundleFromObject(group));
        args.putString("interaction_id", notificationData.getString("interaction_id"));
        return getPendingIntent(context, args);
    }

    /**
     * For like events the key is interaction_id. The interaction is fetched first, then its group
     * id selects the group to send along with the interaction id.
     */
    private PendingIntent fetchDiscussionInfoFromInteraction() {
        Response interactionResponse = RestContext.getInteraction(notificationData.getString(currentNotificationType.getKey()));
        if (!interactionResponse.isSuccess())
            return getPendingIntent(context, null);

        Interaction interaction = DaoConverter.convert(Interaction.class, interactionResponse, AppDelegate.getUserManager().getUser());
        if (interaction == null)
            return getPendingIntent(context, null);

        String toUserId = interaction.getGroupId();
        Response groupResponse = RestContext.getGroup(toUserId);
        if (!groupResponse.isSuccess() || AppDelegate.getUserManager().getUser() == null)
            return getPendingIntent(context, null);

        com.obvomex.ObvoMex.api.model.response.Group group = (com.obvomex.ObvoMex.api.model.response.Group) groupResponse;

        if (group == null)
            return getPendingIntent(context, null);

        Bundle args = new Bundle();
        args.putBundle("arg_item", ConversionHelper.bundleFromObject(group));
        args.putString("interaction_id", notificationData.getString(currentNotificationType.getKey()));
        return getPendingIntent(context, args);
    }


    /**
     * The group_id field selects the group, and the group's own bundle becomes the intent data.
     */
    private PendingIntent fetchGroupInfo() {
        Response groupResponse = RestContext.getGroup(notificationData.getString(currentNotificationType.getKey()));
        if (!groupResponse.isSuccess() || AppDelegate.getUserManager().getUser() == null)
            return getPendingIntent(context, null);

        com.obvomex.ObvoMex.api.model.response.Group group = (com.obvomex.ObvoMex.api.model.response.Group) groupResponse;

        if (group == null)
            return getPendingIntent(context, null);
        return getPendingIntent(context, group.toBundle());
    }

    private PendingIntent fetchUserInfoFromInteraction() {
        Response interactionResponse = RestContext.getInteraction(notificationData.getString(currentNotificationType.getKey()));
        if (!interactionResponse.isSuccess())
            return getPendingIntent(context, null);

        Interaction interaction = DaoConverter.convert(Interaction.class, interactionResponse, AppDelegate.getUserManager().getUser());
        if (interaction == null)
            return getPendingIntent(context, null);

        Bundle args = new Bundle();
        args.putBundle("arg_item", ConversionHelper.bundleFromObject(interaction));

        return getPendingIntent(context, args);
    }

    /**
     * Besides building the intent, stores the fetched message locally through insertDirectMessages
     * under the direct_message_id. This only happens after the response type, signed-in user and
     * conversion checks all pass.
     */
    private PendingIntent fetchDirectMessageObject() {
        Response directMessageResponse = RestContext.getDirectMessage(notificationData.getString(currentNotificationType.getKey()));
        if (directMessageResponse == null || !directMessageResponse.isSuccess() || !(directMessageResponse instanceof Directmessage))
            return getPendingIntent(context, null);

        if (AppDelegate.getUserManager().getUser() == null)
            return getPendingIntent(context, null);

        DirectMessage message = DaoConverter.convert(DirectMessage.class, (Directmessage) directMessageResponse, AppDelegate.getUserManager().getUser());
        if (message == null)
            return getPendingIntent(context, null);

        ResponseList<Directmessage> responseList = new ResponseList<>();
        responseList.add((Directmessage) directMessageResponse);
        AppDelegate.getDataContext().insertDirectMessages(responseList, notificationData.getString(currentNotificationType.getKey()));

        return getPendingIntent(context, ConversionHelper.bundleFromObject(message));
    }

    /**
     * Runs the payload work off the main thread. The channel starts as the personal channel and
     * switches to the general one for promotion and live chat pushes before onPostExecute reads
     * it.
     */
    private class PushDataFetcher extends AsyncTask<String, Void, PendingIntent> {

        private String channelID = AppDelegate.getInstance().getCHANNEL_ID_PERSONAL();
        @Override
        protected void onPreExecute() {
            parseNotificationData();
        }

        /**
         * Matches the payload type against each constant's name in declaration order. A missing or
         * unknown type falls back to DefaultPush; for example "SentGift" selects SentGift, whose
         * key is interaction_id.
         */
        private void parseNotificationData() {
            notificationType types[] = notificationType.values();
            String type = notificationData.getString("type");

            if (type == null) {
                currentNotificationType = notificationType.DefaultPush;
                return;
            }

            int typesCount = types.length;
            for (int i = 0; i < typesCount; i++) {
                if (types[i].isThisType(type)) {
                    currentNotificationType = types[i];
                    return;
                }
            }

            currentNotificationType = notificationType.DefaultPush;
        }

        @Override
        protected PendingIntent doInBackground(String... params) {
            PendingIntent pendingIntent = null;
            try{
                // Every case runs its network calls on this background thread. A thrown exception
                // is logged and leaves the result null, so no notification is posted.
                switch (currentNotificationType) {
                    case DirectMessaging:
                        pendingIntent = fetchDirectMessageObject();
                        break;
                    case FollowUser:
                        pendingIntent = fetchUserInfoFromInteraction();
                        break;
                    case LikeDiscussion:
                    case LikeMessage:
                        pendingIntent = fetchDiscussionInfoFromInteraction();
                        break;
                    case SentGift:
                        pendingIntent = fetchGiftInfoFromInteraction();
                        break;
                    case MentionUser:
                    case CreateDiscussion:
                        pendingIntent = fetMentionUserInfoFromInteraction();
                        break;
                    case NewMessageOnDiscussion:
                    case NewReplyMessageOnDiscussion:
                        pendingIntent = fetchGroupInfo();
                        break;
                    case PromoteUsingPush:
                    case LiveChatStarted:
                        channelID = AppDelegate.getInstance().getCHANNEL_ID_GENERAL();
                        pendingIntent = fetchSingleCardFromNotificationData();
                        break;
                    case FanwallExpiration:
                        pendingIntent = fetchFanWallData();
                        break;
                    case DefaultPush:
                        // A plain push forwards the whole original payload as the intent data.
                        pendingIntent = getPendingIntent(context, notificationData);
                        break;
                }
            }catch (Exception e){
                AndroidLogger.logException(e.getMessage());
            }

            return pendingIntent;
        }

        @Override
        protected void onPostExecute(PendingIntent pendingIntent) {
            if (pendingIntent == null)
                return;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder notificationBuilder;

            // On Android O and later a notification needs a channel id; older versions use the
            // channel-less builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new NotificationCompat.Builder(context, channelID);
            } else {
                notificationBuilder = new NotificationCompat.Builder(context);
            }

            notificationBuilder.setContentTitle(context.getString(R.string.client_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                    .setContentText(notificationMessage);

            notificationBuilder.setColor(Color.parseColor("#000000"));

            notificationBuilder.setSmallIcon(AppUtils.getNotificationIcon(context));

            notificationBuilder.setContentIntent(pendingIntent);

            Notification notification = notificationBuilder.build();
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            if (notificationManager != null)
                notificationManager.notify(getNotificationId(context), notification);
        }
    }

    /**
     * Advances a counter kept in SharedPref and returns it, wrapping from 100 back to 0, so ids
     * range over 0 to 100 and a notification 101 calls later can replace an old one. Each
     * notification calls this twice.
     */
    private int getNotificationId(Context context) {
        SharedPref sp = SharedPref.getInstance(context);
        if (sp.getNotificationId() == 100) {
            sp.setNotificationId(0);
        } else {
            sp.setNotificationId(sp.getNotificationId() + 1);
        }
        return sp.getNotificationId();
    }


    /**
     * name is the exact payload "type" string used for matching. key names the payload field
     * holding the id to fetch; for example MentionUser and CreateDiscussion read group_id.
     */
    public enum notificationType {
        DirectMessaging("DirectMessaging", "direct_message_id"),
        FollowUser("FollowUser", "interaction_id"),
        LikeMessage("LikeMessage", "interaction_id"),
        LikeDiscussion("LikeDiscussion", "interaction_id"),
        NewMessageOnDiscussion("NewMessageOnDiscussion","group_id"),
        NewReplyMessageOnDiscussion("NewReplyMessageOnDiscussion", "group_id"),
        CreateDiscussion("CreateDiscussion", "group_id"),
        SentGift("SentGift","interaction_id"),
        FanwallExpiration("FanwallExpiration","fanwall_id"),
        MentionUser("MentionUser","group_id"),
        LiveChatStarted("LiveChatStarted", "feed_id"),
        PromoteUsingPush("PromoteUsingPush", "feed_id"),
        DefaultPush("Default", "");

        private String name;
        private String key;
        private notificationType(String name, String key) {
            this.name = name;
            this.key = key;
        }
        public String getName() {
            return name;
        }

        public boolean isThisType(String typeName) {
            return (typeName != null) && name.equals(typeName);
        }

        public String getKey() {
            return key;
        }

    }

}
