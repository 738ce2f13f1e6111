package com.obvomex.ObvoMex.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.request.volley.multipart.MultipartModel;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's API calls by purpose. Methods returning a Response block and are called off the main
 * thread; *Async methods (and those taking an OnResultListener) run in the background and answer
 * on the main thread; void methods without a listener run in the background and hand their answer
 * to the client's registered listeners, tagged with the request type's name.
 * <p>
 * Content calls go to the content host (AppDelegate.getObvoMexApiClient) with an OAuth client
 * token as the "access_token" query parameter: the caller's, or ObvoMexOAuthManager's. Audience
 * targeting goes as "latitude", "longitude", "age" and "gender". Community calls go to
 * AppDelegate.getAPIClient with the user's session.
 */
public final class RestContext {

    private static final String ACTION_USER_DISCUSSION_GROUPS = "com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS";
    private static final String ACTION_GROUP_REPORTED = "com.obvomex.ObvoMex.intent.action.GROUP_REPORTED";
    private static final String ACTION_MESSAGE_REPORTED = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_REPORTED";
    private static final String ACTION_USER_REPORTED = "com.obvomex.ObvoMex.intent.action.USER_REPORTED";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "rest-context");
        thread.setDaemon(true);
        return thread;
    });

    private RestContext() {
    }

    // Sign-in and users --------------------------------------------------------------------------

    public static void loginUserAsync(FragmentActivity activity, RequestBuilder.UserBuilder userBuilder, OnResultListener<Response> listener) {
        communityAsync(RequestType.UserLogin, built(userBuilder), listener);
    }

    public static void registerUserAsync(FragmentActivity activity, RequestBuilder.UserBuilder userBuilder, OnResultListener<Response> listener) {
        communityAsync(RequestType.RegisterUser, built(userBuilder), listener);
    }

    public static void loginUserWithFBAsync(APIRequest request, OnResultListener<Response> listener) {
        communityAsync(RequestType.FacebookLogin, request, listener);
    }

    public static void loginUserAsyncFsdFacebook(FragmentActivity activity, RequestBuilder.UserBuilderFsdFacebook builder, OnResultListener<Response> listener) {
        communityAsync(RequestType.FsdFacebookLogin, built(builder), listener);
    }

    public static void loginUserWithOpenIdAsync(APIRequest request, OnResultListener<Response> listener) {
        communityAsync(RequestType.OpenIdLogin, request, listener);
    }

    public static void resendVerifyLinkAsynk(OnResultListener<Response> listener) {
        communityAsync(RequestType.ResendVerifyLink, new APIRequest(), listener);
    }

    public static Response getUser(String userId) {
        return community(RequestType.GetUser, ids(userId));
    }

    /**
     * Reports the user; USER_REPORTED is announced once the server has the report.
     */
    public static void reportUser(String userId, String reason) {
        APIRequest.Builder builder = ids(userId);
        put(builder, "reason", reason);
        communityThen(RequestType.ReportUser, builder.build(), announcing(ACTION_USER_REPORTED));
    }

    public static void updateUserShippingAddress(APIRequest request, OnResultListener<Response> listener) {
        communityAsync(RequestType.UpdateUserShippingAddress, request, listener);
    }

    public static void updateUserAddress(APIRequest request, OnResultListener<Response> listener) {
        communityAsync(RequestType.UpdateUserAddress, request, listener);
    }

    public static void requestSelfPublishVerifiedUSerdDetail(String userId, OnResultListener<Response> listener) {
        communityAsync(RequestType.GetSelfPublishDetail, ids(userId).build(), listener);
    }

    // Discussion groups and messages -----------------------------------------------------------------

    public static Response getGroup(String groupId) {
        return community(RequestType.GetGroup, ids(groupId));
    }

    /**
     * Opens the discussion under a card (or returns the one it has).
     */
    public static Response createAltGroup(Context context, NewsFeedItem item) {
        APIRequest.Builder builder = ids(item.getId());
        put(builder, "name", item.getDisplayTitle(context));
        put(builder, "card_type", item.getType());
        return community(RequestType.PutAltGroup, builder);
    }

    /**
     * The user joins the discussion; once the server has it, the local list of the user's
     * discussions follows and USER_DISCUSSION_GROUPS is announced.
     */
    public static void addUserGroup(final String groupId) {
        communityThen(RequestType.AddUserGroup, ids(groupId).build(), new Runnable() {
            @Override
            public void run() {
                AppDelegate.getDataContext().addUserGroup(groupId);
                announce(ACTION_USER_DISCUSSION_GROUPS);
            }
        });
    }

    public static void removeUserGroup(final String groupId) {
        communityThen(RequestType.RemoveUserGroup, ids(groupId).build(), new Runnable() {
            @Override
            public void run() {
                AppDelegate.getDataContext().removeUserGroup(groupId);
                announce(ACTION_USER_DISCUSSION_GROUPS);
            }
        });
    }

    /**
     * Reports the discussion; GROUP_REPORTED is announced once the server has the report.
     */
    public static void reportGroup(String groupId) {
        communityThen(RequestType.ReportGroup, ids(groupId).build(), announcing(ACTION_GROUP_REPORTED));
    }

    public static void deleteSelfForumGroup(String groupId) {
        communityInBackground(RequestType.DeleteSelfForum, ids(groupId).build());
    }

    public static void changeStatusOfImageForForumPost(String groupId, boolean hasImage, boolean hasVideo) {
        community(RequestType.UpdateGroupMediaStatus, mediaStatus(groupId, hasImage, hasVideo));
    }

    public static void changeStatusOfImageForForumPostAsync(String groupId, boolean hasImage, boolean hasVideo) {
        communityInBackground(RequestType.UpdateGroupMediaStatus, mediaStatus(groupId, hasImage, hasVideo).build());
    }

    /**
     * The discussions the user takes part in: they replace the local list, and
     * USER_DISCUSSION_GROUPS is announced.
     */
    public static void getUserDiscussions(boolean onlyUnread) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        if (onlyUnread) {
            builder.setQueryParameter("unread", "true");
        }
        final APIRequest request = builder.build();
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                Response response = AppDelegate.getAPIClient().requestSync(RequestType.GetUserDiscussions, request);
                if (!response.isSuccess()) {
                    return;
                }
                List<Group> groups = new ArrayList<>();
                for (Object item : (ResponseList<?>) response) {
                    if (item instanceof Group) {
                        groups.add((Group) item);
                    }
                }
                AppDelegate.getDataContext().setUserGroups(groups);
                announce(ACTION_USER_DISCUSSION_GROUPS);
            }
        });
    }

    /**
     * The first page of a discussion's messages, in the given order ("chronological" or
     * "upvoting").
     */
    public static void getUserGroupMessages(String groupId, String order, boolean refresh) {
        APIRequest.Builder builder = ids(groupId);
        builder.setQueryParameter("order", order);
        communityInBackground(RequestType.GetGroupMessages, withGroup(builder, groupId, refresh));
    }

    /**
     * The messages before the last one the list has synced.
     */
    public static void getUserGroupMessages(String groupId, DiscussionMessageAdapter.LastSyncMessageDetail lastSync, String order) {
        APIRequest.Builder builder = ids(groupId);
        builder.setQueryParameter("order", order);
        if (lastSync != null) {
            builder.setQueryParameter("before", lastSync.lastSyncDate);
        }
        communityInBackground(RequestType.GetGroupMessages, withGroup(builder, groupId, false));
    }

    public static void getUserGroupReplyMessages(String rootMessageId, String groupId, String lastReplyMessageId, String order) {
        APIRequest.Builder builder = ids(groupId, rootMessageId);
        builder.setQueryParameter("order", order);
        builder.setQueryParameter("after", lastReplyMessageId);
        communityInBackground(RequestType.GetReplyMessages, withGroup(builder, groupId, false));
    }

    public static void likeMessage(String messageId, String action) {
        APIRequest.Builder builder = ids(messageId);
        put(builder, "action", action);
        communityInBackground(RequestType.LikeMessage, builder.build());
    }

    public static void dislikeMessage(String messageId, String action) {
        APIRequest.Builder builder = ids(messageId);
        put(builder, "action", action);
        communityInBackground(RequestType.DislikeMessage, builder.build());
    }

    public static void removeMessage(String messageId) {
        communityInBackground(RequestType.RemoveMessage, ids(messageId).build());
    }

    /**
     * Reports the message; DISCUSSION_MESSAGE_REPORTED is announced once the server has the
     * report.
     */
    public static void reportMessage(String messageId) {
        communityThen(RequestType.ReportMessage, ids(messageId).build(), announcing(ACTION_MESSAGE_REPORTED));
    }

    public static Response getFanWallUserData(String wallMessageId) {
        return community(RequestType.GetWallMessage, ids(wallMessageId));
    }

    // Notifications and direct messages ----------------------------------------------------------

    public static void getInteractions(int page) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPage(String.valueOf(page));
        Bundle metadata = new Bundle();
        metadata.putInt("page", page);
        builder.setMetadata(metadata);
        communityInBackground(RequestType.GetInteractions, builder.build());
    }

    public static Response getInteraction(String interactionId) {
        return community(RequestType.GetInteraction, ids(interactionId));
    }

    public static void readMyActivityNotification(String interactionId) {
        communityInBackground(RequestType.ReadInteraction, ids(interactionId).build());
    }

    public static void readAllMyActivityNotifications() {
        communityInBackground(RequestType.ReadAllInteractions, new APIRequest());
    }

    public static void getDirectMessages() {
        communityInBackground(RequestType.GetDirectMessages, new APIRequest());
    }

    public static Response getDirectMessage(String directMessageId) {
        return community(RequestType.GetDirectMessage, ids(directMessageId));
    }

    /**
     * Sends text to the user; the message the server keeps comes back with the sender's local id
     * under "localId" in the request metadata.
     */
    public static void sendDirectMessage(String recipientId, String text, String localId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        Bundle metadata = new Bundle();
        metadata.putString("localId", localId);
        builder.setMetadata(metadata);
        put(builder, "recipient_id", recipientId);
        put(builder, "text", text);
        communityInBackground(RequestType.SendDirectMessage, builder.build());
    }

    // Coins, rewards, polls ----------------------------------------------------------------------

    public static void redeemUserRewardAsync(String userId, NewsFeedItem item, OnResultListener<Response> listener) {
        APIRequest.Builder builder = ids(userId);
        put(builder, "card_id", item.getId());
        communityAsync(RequestType.RedeemReward, builder.build(), listener);
    }

    public static void pollsVotyeAsync(long pollOptionId, String userId, NewsFeedItem item, OnResultListener<Response> listener) {
        APIRequest.Builder builder = ids(item.getId());
        put(builder, "poll_option_id", pollOptionId);
        put(builder, "user_id", userId);
        communityAsync(RequestType.PollVote, builder.build(), listener);
    }

    public static void feedCompletionAsync(String cardId, String cardType, OnResultListener<Response> listener) {
        APIRequest.Builder builder = ids(cardId);
        put(builder, "card_type", cardType);
        communityAsync(RequestType.FeedCompletion, builder.build(), listener);
    }

    // Subscriptions and payments -----------------------------------------------------------------

    /**
     * Reports a store purchase (receipt = purchase token) to the server.
     */
    public static void sendingPurchaseDetails(String receipt, int subscriptionType, String productName, String couponCode,
                                              String fixedPriceStartDate, String fixedPriceEndDate, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        put(builder, "receipt", receipt);
        put(builder, "subscription_type", subscriptionType);
        put(builder, "product_name", productName);
        put(builder, "coupon_code", couponCode);
        put(builder, "fixed_price_start_date", fixedPriceStartDate);
        put(builder, "fixed_price_end_date", fixedPriceEndDate);
        put(builder, "payment_mode", "Android Play Store");
        communityAsync(RequestType.SendPurchaseDetails, builder.build(), listener);
    }

    /**
     * Reports the one-time purchase of a subscription package.
     */
    public static void saveUserSubscriptionServerOneTimeAsync(String packageId, boolean merchandiseEnabled, String title, String receipt,
                                                              Object planType, String productId, String fixedPeriodStartDate,
                                                              Object fixedPeriodEndDate, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        put(builder, "package_id", packageId);
        put(builder, "merchandise_enabled", merchandiseEnabled);
        put(builder, "title", title);
        put(builder, "receipt", receipt);
        put(builder, "plan_type", planType == null ? null : String.valueOf(planType));
        put(builder, "product_id", productId);
        put(builder, "fixed_period_start_date", fixedPeriodStartDate);
        put(builder, "fixed_period_end_date", fixedPeriodEndDate == null ? null : String.valueOf(fixedPeriodEndDate));
        communityAsync(RequestType.SaveOneTimeSubscription, builder.build(), listener);
    }

    public static Response getAlternateSubscriptionInfo() {
        return community(RequestType.GetAlternateSubscriptionInfo, RequestBuilder.getBuilder());
    }

    public static Response getSubscription() {
        return content(RequestType.GetSubscription, RequestBuilder.getBuilder());
    }

    public static Response getCreditCards() {
        return community(RequestType.GetCreditCards, RequestBuilder.getBuilder());
    }

    public static Response saveCreditCard(String cardToken, boolean saveCard) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        put(builder, "card_token", cardToken);
        put(builder, "save", saveCard);
        return community(RequestType.SaveCreditCard, builder);
    }

    public static Response deleteCreditCard(String cardId) {
        return community(RequestType.DeleteCreditCard, ids(cardId));
    }

    public static Response makePayment(TicketPurchaseRequest request) {
        return community(RequestType.MakePayment, ticket(request));
    }

    public static Response makePaymentForZeroPrice(TicketPurchaseRequest request) {
        return community(RequestType.MakeZeroPricePayment, ticket(request));
    }

    public static Response unBlockSeats(String blockedSeatId) {
        return community(RequestType.UnblockSeats, ids(blockedSeatId));
    }

    /**
     * Holds count seats of a concert for the user while the order is filled in.
     */
    public static void blockSeatsAsync(String concertId, int count, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        put(builder, "concert_id", concertId);
        put(builder, "count", count);
        communityAsync(RequestType.BlockSeats, builder.build(), listener);
    }

    /**
     * Holds the quantity (as typed) of one variant combination of a product; the answer's
     * purchase id names the hold.
     */
    public static void blockMerchandiseAsync(int variantCombinationId, String quantity, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        put(builder, "variant_combination_id", variantCombinationId);
        put(builder, "quantity", quantity);
        communityAsync(RequestType.BlockMerchandise, builder.build(), listener);
    }

    public static Response unBlockMerchandise(String purchaseId) {
        return community(RequestType.UnblockMerchandise, ids(purchaseId));
    }

    /**
     * The subscription packages on sale.
     */
    public static Response getSubscriptionPackages() {
        return content(RequestType.GetSubscriptionPackages, RequestBuilder.getBuilder());
    }

    // Content: home screen -----------------------------------------------------------------------

    /**
     * The community's settings (AppSession's community): a list holding them.
     */
    public static void getCommunityAsync(OnResultListener<Response> listener) {
        communityAsync(RequestType.GetCommunity, new APIRequest(), listener);
    }

    /**
     * The client's (app's) settings.
     */
    public static Response getClientSettings() {
        return content(RequestType.GetClient, RequestBuilder.getBuilder());
    }

    public static void getClientSettingsAsync(OnResultListener<Response> listener) {
        async(new Callable<Response>() {
            @Override
            public Response call() {
                return getClientSettings();
            }
        }, listener);
    }

    /**
     * The filters of one feed; -1 for all feeds.
     */
    public static void getFeedFiltersAsync(int feedId, OnResultListener<Response> listener) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setQueryParameter("feed_id", String.valueOf(feedId));
        contentAsync(RequestType.GetFeedFilters, builder, listener);
    }

    public static Response getHomeScreenFeeds(String accessToken, String latitude, String longitude, String age, String gender) {
        return content(RequestType.GetHomeScreenFeeds, audience(RequestBuilder.getBuilder(), latitude, longitude, age, gender), accessToken);
    }

    public static void getFeaturedFeedListAsync(String latitude, String longitude, String age, String gender, final OnResultListener<Response> listener) {
        contentAsync(RequestType.GetFeaturedFeedList, audience(RequestBuilder.getBuilder(), latitude, longitude, age, gender), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // Kept for the screens that look a topic up by id (AppSession.getFeaturedFeedByID).
                if (response.isSuccess()) {
                    AppSession.getInstance().setFeaturedFeedsResponse(response);
                }
                if (listener != null) {
                    listener.onResult(response);
                }
            }
        });
    }

    public static void getCTARowDataAsync(String latitude, String longitude, String age, String gender, OnResultListener<Response> listener) {
        contentAsync(RequestType.GetCTARows, audience(RequestBuilder.getBuilder(), latitude, longitude, age, gender), listener);
    }

    public static void getCTAButtonDataAsync(String latitude, String longitude, String age, String gender, OnResultListener<Response> listener) {
        contentAsync(RequestType.GetCTAButtons, audience(RequestBuilder.getBuilder(), latitude, longitude, age, gender), listener);
    }

    public static void getHtmlWidget(String latitude, String longitude, String age, String gender, OnResultListener<Response> listener) {
        contentAsync(RequestType.GetHtmlWidget, audience(RequestBuilder.getBuilder(), latitude, longitude, age, gender), listener);
    }

    public static Response requestGetCities() {
        return content(RequestType.GetCities, RequestBuilder.getBuilder());
    }

    // Content: feeds and cards -------------------------------------------------------------------

    public static void getSingleCardAsync(String cardId, FragmentActivity activity, OnResultListener<Response> listener) {
        contentAsync(RequestType.GetSingleCard, ids(cardId), listener);
    }

    public static Response getSingleItem(String accessToken, String cardId, String cardType, String latitude, String longitude,
                                         String age, String gender, boolean countView, Context context) {
        APIRequest.Builder builder = audience(ids(cardId), latitude, longitude, age, gender);
        builder.setQueryParameter("type", cardType);
        if (countView) {
            builder.setQueryParameter("count_view", "true");
        }
        return content(RequestType.GetSingleCard, builder, accessToken);
    }

    /**
     * A page of the main feed, or of the topic a FeaturedFeedActivity shows. cardTypes limits the
     * card types, query searches them.
     */
    public static Response getNewsFeedWithFilter(String accessToken, String page, List<String> cardTypes, String query,
                                                 String latitude, String longitude, String age, String gender,
                                                 boolean liveOnly, boolean audioPlayerEnabled, Context context, boolean fromFeedScreen) {
        APIRequest.Builder builder = feedPage(page, cardTypes, query, latitude, longitude, age, gender);
        if (fromFeedScreen) {
            builder.setQueryParameter("group_ids", feedGroupFilter(context));
        }
        if (liveOnly) {
            builder.setQueryParameter("live_only", "true");
        }
        if (audioPlayerEnabled) {
            builder.setQueryParameter("aap_enabled", "true");
        }
        int topic = context instanceof FeaturedFeedActivity ? ((FeaturedFeedActivity) context).getFeaturedFeedId() : -1;
        if (topic != -1) {
            builder.setPathIds(String.valueOf(topic));
            return content(RequestType.GetFeaturedFeed, builder, accessToken);
        }
        return content(RequestType.GetNewsFeed, builder, accessToken);
    }

    /**
     * A page of one featured feed (topic).
     */
    public static Response getFeaturedFeedsWithFilter(String accessToken, String page, int featuredFeedId, List<String> cardTypes,
                                                      String query, String latitude, String longitude, String age, String gender,
                                                      boolean liveOnly, Context context, boolean fromFeedScreen) {
        APIRequest.Builder builder = feedPage(page, cardTypes, query, latitude, longitude, age, gender);
        builder.setPathIds(String.valueOf(featuredFeedId));
        if (liveOnly) {
            builder.setQueryParameter("live_only", "true");
        }
        return content(RequestType.GetFeaturedFeed, builder, accessToken);
    }

    public static Response getArticleDetail(FragmentActivity activity, String accessToken, String articleId) {
        return content(RequestType.GetArticleDetail, ids(articleId), accessToken);
    }

    public static Response getMovieDetailsWithFilter(String accessToken, String movieId, String page, String latitude, String longitude,
                                                     String age, String gender, Context context) {
        return content(RequestType.GetMovieDetails, paged(movieId, page, latitude, longitude, age, gender), accessToken);
    }

    public static Response getSeasonsWithFilter(String accessToken, String seriesId, String page, String latitude, String longitude,
                                                String age, String gender, Context context) {
        return content(RequestType.GetSeasons, paged(seriesId, page, latitude, longitude, age, gender), accessToken);
    }

    public static Response getEpisodesWithFilters(String accessToken, String seriesId, String page, String latitude, String longitude,
                                                  String age, String gender, Context context) {
        return content(RequestType.GetEpisodes, paged(seriesId, page, latitude, longitude, age, gender), accessToken);
    }

    public static Response getSeasonExtrasWithFilter(String accessToken, String seriesId, String page, String latitude, String longitude,
                                                     String age, String gender, Context context) {
        return content(RequestType.GetSeasonExtras, paged(seriesId, page, latitude, longitude, age, gender), accessToken);
    }

    public static Response viewMovieItem(Context context, NewsFeedItem item) {
        return content(RequestType.ViewCard, ids(item.getId()));
    }

    public static Response likeNewsFeedItem(Context context, NewsFeedItem item) {
        return content(RequestType.LikeCard, userScoped(ids(item.getId())));
    }

    public static Response likePhotoGalleryItem(CoverPhotoBean photo) {
        return content(RequestType.LikePhoto, userScoped(ids(String.valueOf(photo.get_id()))));
    }

    /**
     * Whether the user may open a card limited to forum groups: a card with locked groups opens
     * only for members of one of them.
     */
    public static boolean isCardValidateAsGroups(NewsFeedItem item) {
        if (item == null || item.getForum_groups() == null) {
            return true;
        }
        boolean locked = false;
        MainUser user = AppSession.getInstance().getMainUser();
        for (GroupItem group : item.getForum_groups()) {
            if (!group.isLocked()) {
                continue;
            }
            locked = true;
            if (user != null && user.getForum_groups() != null) {
                for (Object joined : user.getForum_groups()) {
                    if (joined instanceof GroupItem && ((GroupItem) joined).getCms_id() == group.getCms_id()) {
                        return true;
                    }
                }
            }
        }
        return !locked;
    }

    /**
     * The concerts (dates and places) of a concert ticket card's content.
     */
    public static void getConcertsAsync(String contentId, OnResultListener<Response> listener) {
        contentAsync(RequestType.GetConcerts, ids(contentId), listener);
    }

    public static Response GetDealDetail(String dealId) {
        return content(RequestType.GetDealDetail, ids(dealId));
    }

    public static void getPOIInfoAsync(String username, OnResultListener<Response> listener) {
        contentAsync(RequestType.GetPOIInfo, ids(username), listener);
    }

    /**
     * Counts impressions or interactions of ad cards.
     */
    public static void postFeedAdsAnalytics(List<String> cardIds, String event) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        put(builder, "card_ids", new JSONArray(cardIds));
        put(builder, "event", event);
        content(RequestType.PostFeedAdsAnalytics, builder);
    }

    /**
     * The overlays and backgrounds the overlay editor offers for a picture.
     */
    public static void getOverlaysAsync(OnResultListener<Response> listener) {
        contentAsync(RequestType.GetOverlays, RequestBuilder.getBuilder(), listener);
    }

    public static Response updateOverlayCount(OAuthAccessToken accessToken, String overlayId) {
        return content(RequestType.UpdateOverlayCount, ids(overlayId), accessToken == null ? null : accessToken.getAccessToken());
    }

    public static Response getMerchandiseProductDetail(String accessToken, String productId) {
        return content(RequestType.GetMerchandiseProduct, ids(productId), accessToken);
    }

    public static Response getMerchandiseAvailability(List<String> variantCombinationIds) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setQueryParameter("combinations", android.text.TextUtils.join(",", variantCombinationIds));
        return content(RequestType.GetMerchandiseAvailability, builder);
    }

    // Content: the user's own posts --------------------------------------------------------------

    /**
     * Publishes a photo (type 2), video (3) or audio file (1): the file goes to the file store
     * (S3_UPLOAD_URL) first, then the post with its address, title, caption, topic and who may
     * open it. The answer is the new card.
     */
    public static void selfPublishPostAsync(final int type, final String filePath, final String title, final String caption,
                                            final int featuredFeedId, final MultipartModel access, OnResultListener<Response> listener) {
        async(new Callable<Response>() {
            @Override
            public Response call() throws IOException {
                MainUser user = AppSession.getInstance().getMainUser();
                String name = new File(filePath).getName();
                String key = "self_published/" + (user == null ? "guest" : user.getId()) + "/" + System.currentTimeMillis() + "_"
                        + name.replaceAll("[^A-Za-z0-9._-]", "_");
                String url = upload(filePath, key);
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                put(builder, "type", type);
                put(builder, "url", url);
                put(builder, "title", title);
                put(builder, "caption", caption);
                put(builder, "featured_feed_id", featuredFeedId);
                if (access != null) {
                    put(builder, "vip_access", access.isVip_access());
                    put(builder, "platinum_access", access.isPlatinum_access());
                    put(builder, "gold_access", access.isGold_access());
                    put(builder, "silver_access", access.isSilver_access());
                    put(builder, "bronze_access", access.isBronze_access());
                    put(builder, "coin_access", access.isCoin_access());
                    put(builder, "coin_access_cost", access.getCoin_access_cost());
                }
                return content(RequestType.SelfPublishPost, builder);
            }
        }, listener);
    }

    /**
     * New title and caption of one of the user's own posts.
     */
    public static void updateSelfPublishedPostAsync(String cardId, String title, String caption, OnResultListener<Response> listener) {
        APIRequest.Builder builder = ids(cardId);
        put(builder, "title", title);
        put(builder, "caption", caption);
        contentAsync(RequestType.UpdateSelfPublishedPost, builder, listener);
    }

    // Content: live chats and live video ---------------------------------------------------------

    /**
     * Creates a live chat (type 4) or live video chat (type 5) card for a content item, with its
     * access levels.
     */
    public static Response loadChatCard(String accessToken, String status, String contentId, boolean vipAccess, boolean platinumAccess,
                                        boolean goldAccess, boolean silverAccess, boolean bronzeAccess, boolean coinAccess,
                                        int coinAccessCost, int featuredFeedId, int type) {
        APIRequest.Builder builder = liveChat(status, contentId, vipAccess, platinumAccess, goldAccess, silverAccess, bronzeAccess,
                coinAccess, coinAccessCost, featuredFeedId, type);
        return content(RequestType.LoadChatCard, builder, accessToken);
    }

    /**
     * Self-published live chat or live video, with its stream and where to share it.
     */
    public static Response loadChatCard(String watchUri, String accessToken, String status, String contentId, boolean vipAccess,
                                        boolean platinumAccess, boolean goldAccess, boolean silverAccess, boolean bronzeAccess,
                                        boolean coinAccess, int coinAccessCost, int featuredFeedId, int type,
                                        Boolean shareOnFacebook, Boolean shareOnTwitter, Boolean sendPushNotification,
                                        String facebookText, String twitterText, String pushNotificationText) {
        APIRequest.Builder builder = liveChat(status, contentId, vipAccess, platinumAccess, goldAccess, silverAccess, bronzeAccess,
                coinAccess, coinAccessCost, featuredFeedId, type);
        put(builder, "watch_uri", watchUri);
        put(builder, "share_on_facebook", Boolean.TRUE.equals(shareOnFacebook));
        put(builder, "share_on_twitter", Boolean.TRUE.equals(shareOnTwitter));
        put(builder, "send_push_notification", Boolean.TRUE.equals(sendPushNotification));
        put(builder, "facebook_text", facebookText);
        put(builder, "twitter_text", twitterText);
        put(builder, "push_notification_text", pushNotificationText);
        return content(RequestType.LoadChatCard, builder, accessToken);
    }

    /**
     * Ends the live chat of a content item.
     */
    public static Response endChat(String accessToken, String status, String contentId, boolean vipAccess, boolean platinumAccess,
                                   boolean goldAccess, boolean silverAccess, boolean bronzeAccess, boolean coinAccess,
                                   int coinAccessCost, int featuredFeedId, int type) {
        APIRequest.Builder builder = liveChat(status, contentId, vipAccess, platinumAccess, goldAccess, silverAccess, bronzeAccess,
                coinAccess, coinAccessCost, featuredFeedId, type);
        builder.setPathIds(contentId);
        return content(RequestType.EndLiveChat, builder, accessToken);
    }

    public static Response checkLiveChatStatus(String accessToken, String contentId) {
        return content(RequestType.GetLiveChatStatus, ids(contentId), accessToken);
    }

    public static Response updateLiveChatStatus(String accessToken, String contentId) {
        return content(RequestType.UpdateLiveChatStatus, ids(contentId), accessToken);
    }

    public static Response updateStatusOfVideoChat(String accessToken, String cardId) {
        return content(RequestType.UpdateVideoChatStatus, ids(cardId), accessToken);
    }

    // Plumbing -----------------------------------------------------------------------------------

    private static APIRequest.Builder ids(String... ids) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(ids);
        return builder;
    }

    /**
     * A body field; null values are left out.
     */
    private static void put(APIRequest.Builder builder, String key, Object value) {
        if (value == null) {
            return;
        }
        APIRequest request = builder.build();
        request.setKeyValue(key, value);
    }

    private static APIRequest.Builder audience(APIRequest.Builder builder, String latitude, String longitude, String age, String gender) {
        builder.setQueryParameter("latitude", latitude);
        builder.setQueryParameter("longitude", longitude);
        builder.setQueryParameter("age", age);
        builder.setQueryParameter("gender", gender);
        return builder;
    }

    private static APIRequest.Builder paged(String id, String page, String latitude, String longitude, String age, String gender) {
        APIRequest.Builder builder = audience(ids(id), latitude, longitude, age, gender);
        builder.setPage(page);
        return builder;
    }

    private static APIRequest.Builder feedPage(String page, List<String> cardTypes, String query, String latitude, String longitude,
                                               String age, String gender) {
        APIRequest.Builder builder = audience(RequestBuilder.getBuilder(), latitude, longitude, age, gender);
        builder.setPage(page);
        if (cardTypes != null && !cardTypes.isEmpty()) {
            builder.setQueryParameter("card_types", android.text.TextUtils.join(",", cardTypes));
        }
        builder.setQueryParameter("q", query == null || query.trim().isEmpty() ? null : query.trim());
        return builder;
    }

    /**
     * The feed screen's group filter (GroupNavigationFragment keeps the chosen groups' cms ids in
     * SharedPref, each wrapped in underscores), comma-separated; null when none is chosen.
     */
    private static String feedGroupFilter(Context context) {
        if (context == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String id : SharedPref.getInstance(context).getGroupList(false).split("_")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids.isEmpty() ? null : android.text.TextUtils.join(",", ids);
    }

    /**
     * Content calls that act for the signed-in user name them.
     */
    private static APIRequest.Builder userScoped(APIRequest.Builder builder) {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null) {
            put(builder, "user_id", user.getId());
        }
        return builder;
    }

    private static APIRequest.Builder mediaStatus(String groupId, boolean hasImage, boolean hasVideo) {
        APIRequest.Builder builder = ids(groupId);
        put(builder, "has_image", hasImage);
        put(builder, "has_video", hasVideo);
        return builder;
    }

    /**
     * Messages answers carry the group id in their metadata, for the listener that stores them.
     */
    private static APIRequest withGroup(APIRequest.Builder builder, String groupId, boolean refresh) {
        Bundle metadata = new Bundle();
        metadata.putString("groupID", groupId);
        metadata.putBoolean("refresh", refresh);
        builder.setMetadata(metadata);
        return builder.build();
    }

    private static APIRequest.Builder liveChat(String status, String contentId, boolean vipAccess, boolean platinumAccess,
                                               boolean goldAccess, boolean silverAccess, boolean bronzeAccess, boolean coinAccess,
                                               int coinAccessCost, int featuredFeedId, int type) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        put(builder, "status", status);
        put(builder, "content_id", contentId);
        put(builder, "vip_access", vipAccess);
        put(builder, "platinum_access", platinumAccess);
        put(builder, "gold_access", goldAccess);
        put(builder, "silver_access", silverAccess);
        put(builder, "bronze_access", bronzeAccess);
        put(builder, "coin_access", coinAccess);
        put(builder, "coin_access_cost", coinAccessCost);
        put(builder, "featured_feed_id", featuredFeedId);
        put(builder, "type", type);
        return builder;
    }

    private static APIRequest.Builder ticket(TicketPurchaseRequest request) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        try {
            JSONObject json = new JSONObject(new Gson().toJson(request));
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(builder, key, json.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return builder;
    }

    /**
     * A sign-in builder's request; callers have already built it once to check the fields.
     */
    private static APIRequest built(RequestBuilder.UserBuilder builder) {
        try {
            return builder.build();
        } catch (ErrorFilling e) {
            throw new IllegalStateException(e);
        }
    }

    private static APIRequest built(RequestBuilder.UserBuilderFsdFacebook builder) {
        try {
            return builder.build();
        } catch (ErrorFilling e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * PUTs the file to the file store under key and returns its address; a refused upload
     * throws.
     */
    private static String upload(String path, String key) throws IOException {
        String base = AppDelegate.getAppContext().getString(R.string.S3_UPLOAD_URL);
        String url = (base.endsWith("/") ? base : base + "/") + key;
        File file = new File(path);
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", contentType == null ? "application/octet-stream" : contentType);
            connection.setFixedLengthStreamingMode(file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("The file store answered " + code + " for " + key);
            }
            return url;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A broadcast to the app's own receivers.
     */
    private static void announce(String action) {
        Context context = AppDelegate.getAppContext();
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }

    private static Runnable announcing(final String action) {
        return new Runnable() {
            @Override
            public void run() {
                announce(action);
            }
        };
    }

    /**
     * A community call in the background; when it succeeds, then runs (on that thread).
     */
    private static void communityThen(final RequestType type, final APIRequest request, final Runnable then) {
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                if (AppDelegate.getAPIClient().requestSync(type, request).isSuccess()) {
                    then.run();
                }
            }
        });
    }

    private static Response community(RequestType type, APIRequest.Builder builder) {
        return AppDelegate.getAPIClient().requestSync(type, builder.build());
    }

    private static void communityInBackground(RequestType type, APIRequest request) {
        AppDelegate.getAPIClient().request(type, request);
    }

    private static void communityAsync(final RequestType type, final APIRequest request, OnResultListener<Response> listener) {
        async(new Callable<Response>() {
            @Override
            public Response call() {
                return AppDelegate.getAPIClient().requestSync(type, request);
            }
        }, listener);
    }

    /**
     * A content call with the caller's token. A token the server refuses is forgotten, so the
     * next ObvoMexOAuthManager.getAccessToken gets a new one.
     */
    private static Response content(RequestType type, APIRequest.Builder builder, String accessToken) {
        builder.setQueryParameter("access_token", accessToken);
        Response response = AppDelegate.getObvoMexApiClient().requestSync(type, builder.build());
        if (response.getHttpStatusCode() == RestError.ERROR_AUTH_FAILURE) {
            ObvoMexOAuthManager.clearAccessToken();
        }
        return response;
    }

    /**
     * A content call with ObvoMexOAuthManager's token; a token the server no longer takes is
     * dropped and the call made once more with a new one.
     */
    private static Response content(RequestType type, APIRequest.Builder builder) {
        for (int attempt = 0; ; attempt++) {
            OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
            if (token == null) {
                Response failed = new Response.OKResponse();
                failed.setRestError(new RestError(RestError.ERROR_AUTH_FAILURE, "No access token for the content server."));
                failed.setRequestType(type);
                return failed;
            }
            Response response = content(type, builder, token.getAccessToken());
            if (response.getHttpStatusCode() != RestError.ERROR_AUTH_FAILURE || attempt > 0) {
                return response;
            }
        }
    }

    private static void contentAsync(final RequestType type, final APIRequest.Builder builder, OnResultListener<Response> listener) {
        async(new Callable<Response>() {
            @Override
            public Response call() {
                return content(type, builder);
            }
        }, listener);
    }

    /**
     * Runs the call in the background and hands its Response to the listener on the main thread.
     */
    private static void async(final Callable<Response> call, final OnResultListener<Response> listener) {
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                Response result;
                try {
                    result = call.call();
                } catch (Exception e) {
                    result = new Response.RestErrorResponse(e);
                }
                final Response response = result;
                if (listener != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(response);
                        }
                    });
                }
            }
        });
    }
}
