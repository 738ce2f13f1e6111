package com.obvomex.ObvoMex.api.client;

import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.api.model.response.BlockSeatsResponse;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Interaction;
import com.obvomex.ObvoMex.api.model.response.JoinGroup;
import com.obvomex.ObvoMex.api.model.response.ListCardResponse;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MainUserList;
import com.obvomex.ObvoMex.api.model.response.MerchandiseItem;
import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.SubscriptionPackageData;
import com.obvomex.ObvoMex.api.model.response.SubscriptionResponse;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.api.model.response.UserSwagContent;
import com.obvomex.ObvoMex.api.model.response.VariantsAvailabilityBean;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.WallMessage;
import com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.CityList;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.HomeScreenHtmlWidget;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.api.model.response.obvomex.StorePOIInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.overlays.OverlayOrBgBean;

import org.json.JSONObject;

import java.util.List;

/**
 * Every API call the app makes: its HTTP method, its path under the host's "/api" (each "{}" is
 * filled, in order, by the request's path ids) and the parser of its answer. This is the one place
 * the paths are written down; stubs/server routes the same paths.
 * <p>
 * Calls from "OAuthToken" down to "UpdateVideoChatStatus" go to the content host
 * (OBVOMEX_API_HOST_URL, with the OAuth client token); TammAnalyticsEvent goes to the analytics host
 * (OBVOMEX_ANALYTICS_HOST_URL); the others go to the community host (API_HOST_URL, with the user's
 * session).
 */
public enum RequestType {

    // Community host: the community's settings -----------------------------------------------------
    GetCommunity("GET", "/community", one(Community.class)),

    // Community host: sign-in and users ------------------------------------------------------------
    UserLogin("POST", "/users/login", MainUser.class, true),
    RegisterUser("POST", "/users", MainUser.class, true),
    FacebookLogin("POST", "/users/facebook_login", MainUser.class, true),
    FsdFacebookLogin("POST", "/users/fsd_facebook_login", MainUser.class, true),
    OpenIdLogin("POST", "/users/openid_login", MainUser.class, true),
    ResendVerifyLink("POST", "/users/verification_email"),
    CheckNeedPasswordUpdate("GET", "/users/password_check", MainUser.class),
    GetUser("GET", "/users/{}", MainUser.class),
    UpdateUser("PUT", "/users/{}", MainUser.class),
    SearchUsers("GET", "/users", MainUserList.PARSER),
    FollowUser("POST", "/users/{}/follow", GuestUser.class),
    UnfollowUser("DELETE", "/users/{}/follow", GuestUser.class),
    GetFollowers("GET", "/users/{}/followers", MainUserList.PARSER),
    GetFollowing("GET", "/users/{}/following", MainUserList.PARSER),
    IgnoreUser("POST", "/users/{}/ignore"),
    StopIgnoreUser("DELETE", "/users/{}/ignore"),
    ReportUser("POST", "/users/{}/report"),
    UpdateUserAddress("PUT", "/users/me/address"),
    UpdateUserShippingAddress("PUT", "/users/me/shipping_address"),
    GetSelfPublishDetail("GET", "/users/{}/self_publish", VerifyDetailBean.class),

    // Community host: coins, swag and unlocked content ----------------------------------------------
    UnlockContent("POST", "/users/{}/unlocked_contents/{}"),
    UpdateUserSwag("PUT", "/users/{}/swag", UserSwagContent.class),
    UpdateUserScore("PUT", "/users/{}/score", UserSwagContent.class),
    GetUserSwags("GET", "/users/{}/swags", UserSwagContent.PARSER_OF_ARRAY),
    AddUserSwag("POST", "/users/{}/swags", UserSwagContent.class),
    GetSwags("GET", "/swags", APIParsingModule.listOf(SwagContent.class)),
    RedeemReward("POST", "/users/{}/rewards"),
    FeedCompletion("POST", "/cards/{}/completions", FeedCompletionResponse.class),
    PollVote("POST", "/polls/{}/votes", PollsOption.class),

    // Community host: discussion groups and their messages -----------------------------------------
    GetAllGroups("GET", "/groups", APIParsingModule.listOf(Group.class)),
    GetAllPapularGroups("GET", "/groups/popular", APIParsingModule.listOf(Group.class)),
    GetFollowingGroups("GET", "/groups/following", APIParsingModule.listOf(Group.class)),
    GetNearMeGroups("GET", "/groups/near_me", APIParsingModule.listOf(Group.class)),
    GetSerchedGroups("GET", "/groups/search", APIParsingModule.listOf(Group.class)),
    GetOwnUserGroup("GET", "/users/{}/groups", APIParsingModule.listOf(Group.class)),
    GetUserDiscussions("GET", "/users/me/discussions", APIParsingModule.listOf(Group.class)),
    GetGroup("GET", "/groups/{}", Group.class),
    PutGroup("POST", "/groups", Group.class),
    PutAltGroup("POST", "/cards/{}/discussion", Group.class),
    UpdateGroup("PUT", "/groups/{}", Group.class),
    UpdateGroupMediaStatus("PUT", "/groups/{}/media_status"),
    DeleteSelfForum("DELETE", "/groups/{}"),
    LikeGroup("POST", "/groups/{}/like", Group.class),
    IgnoreGroup("POST", "/groups/{}/ignore"),
    ReportGroup("POST", "/groups/{}/report"),
    AddUserGroup("POST", "/users/me/discussions/{}"),
    RemoveUserGroup("DELETE", "/users/me/discussions/{}"),
    BlockUserFromDiscussion("POST", "/users/{}/blocked_groups/{}"),
    GetGroupMessages("GET", "/groups/{}/messages", APIParsingModule.listOf(DiscussionMessage.class)),
    GetReplyMessages("GET", "/groups/{}/messages/{}/replies", APIParsingModule.listOf(DiscussionMessage.class)),
    SendMessage("POST", "/groups/{}/messages", one(DiscussionMessage.class)),
    SendReplyMessage("POST", "/groups/{}/messages/{}/replies", one(DiscussionMessage.class)),
    UpdateMessage("PUT", "/messages/{}", one(DiscussionMessage.class)),
    LikeMessage("POST", "/messages/{}/like"),
    DislikeMessage("POST", "/messages/{}/dislike"),
    RemoveMessage("DELETE", "/messages/{}"),
    ReportMessage("POST", "/messages/{}/report"),
    PutWallMessage("POST", "/fan_wall/messages", Group.class),
    GetWallMessage("GET", "/fan_wall/messages/{}", WallMessage.class),

    // Community host: forum groups (topics a user joins) --------------------------------------------
    GetAllForumGroup("GET", "/forum_groups", APIParsingModule.listOf(GroupItem.class)),
    GetMyForumGroup("GET", "/users/{}/forum_groups", APIParsingModule.listOf(GroupItem.class)),
    JoinForumGroup("POST", "/forum_groups/members", JoinGroup.class),
    LeftForumGroup("DELETE", "/forum_groups/members"),

    // Community host: activity notifications and direct messages -----------------------------------
    GetInteractions("GET", "/interactions", APIParsingModule.listOf(Interaction.class)),
    GetInteraction("GET", "/interactions/{}", Interaction.class),
    ReadInteraction("PUT", "/interactions/{}/read"),
    ReadAllInteractions("PUT", "/interactions/read"),
    GetDirectMessages("GET", "/direct_messages", APIParsingModule.listOf(Directmessage.class)),
    GetDirectMessage("GET", "/direct_messages/{}", Directmessage.class),
    SendDirectMessage("POST", "/direct_messages", Directmessage.class),

    // Community host: subscriptions, payments, cards and tickets ------------------------------------
    SendPurchaseDetails("POST", "/users/me/subscriptions", UserSubscription.class),
    SaveOneTimeSubscription("POST", "/users/me/package_purchases", UserSubscription.class),
    GetAlternateSubscriptionInfo("GET", "/users/me/alternate_subscription", AlternateSubscritionObject.class),
    GetCreditCards("GET", "/users/me/credit_cards", ListCardResponse.class),
    SaveCreditCard("POST", "/users/me/credit_cards", AddCardResponse.class),
    DeleteCreditCard("DELETE", "/users/me/credit_cards/{}"),
    MakePayment("POST", "/payments"),
    MakeZeroPricePayment("POST", "/payments/zero_price"),
    BlockSeats("POST", "/seat_blocks", BlockSeatsResponse.class),
    UnblockSeats("DELETE", "/seat_blocks/{}", BlockSeatsResponse.class),
    BlockMerchandise("POST", "/merchandise_blocks", MerchandiseResponseBean.class),
    UnblockMerchandise("DELETE", "/merchandise_blocks/{}"),

    // Content host ------------------------------------------------------------------------------------
    OAuthToken("POST", "/oauth/token", OAuthAccessToken.class),
    GetClient("GET", "/client", ObvoMexClient.class),
    GetFeedFilters("GET", "/feed_filters", FeedFilterObject.class),
    GetFeaturedFeedList("GET", "/featured_feeds", FeaturedFeedsMain.class),
    GetFeaturedFeed("GET", "/featured_feeds/{}/feeds", NewsFeedResponse.class),
    GetNewsFeed("GET", "/feeds", NewsFeedResponse.class),
    GetSingleCard("GET", "/cards/{}", SingleCard.class),
    GetHomeScreenFeeds("GET", "/home_screen/feeds", NewsFeedResponse.class),
    GetCTARows("GET", "/home_screen/cta_rows", APIParsingModule.listOf(CTARowBean.class)),
    GetCTAButtons("GET", "/home_screen/cta_buttons", CTAButtonBean.PARSER_OF_ARRAY),
    GetHtmlWidget("GET", "/home_screen/html_widget", HomeScreenHtmlWidget.class),
    GetArticleDetail("GET", "/articles/{}", NewsFeedResponse.class),
    GetMovieDetails("GET", "/movies/{}", NewsFeedResponse.class),
    GetSeasons("GET", "/series/{}/seasons", NewsFeedResponse.class),
    GetEpisodes("GET", "/seasons/{}/episodes", NewsFeedResponse.class),
    GetSeasonExtras("GET", "/videos/{}/extras", NewsFeedResponse.class),
    ViewCard("POST", "/cards/{}/views"),
    LikeCard("POST", "/cards/{}/like"),
    LikePhoto("POST", "/photos/{}/like"),
    PostFeedAdsAnalytics("POST", "/feed_ads/analytics"),
    GetDealDetail("GET", "/deals/{}", DealDetailBean.class),
    GetCities("GET", "/cities", CityList.class),
    GetPOIInfo("GET", "/stores/{}", StorePOIInfo.class),
    GetSubscription("GET", "/subscriptions", SubscriptionResponse.class),
    GetSubscriptionPackages("GET", "/package_plans", SubscriptionPackageData.class),
    GetConcerts("GET", "/cards/{}/concerts", APIParsingModule.listOf(Concert.class)),
    GetMerchandiseProduct("GET", "/merchandise/{}", MerchandiseItem.class),
    GetMerchandiseAvailability("GET", "/merchandise/availability", VariantsAvailabilityBean.class),
    GetOverlays("GET", "/overlays", APIParsingModule.listOf(OverlayOrBgBean.class)),
    UpdateOverlayCount("PUT", "/overlays/{}/count"),
    SelfPublishPost("POST", "/self_published_posts", SingleCard.class),
    UpdateSelfPublishedPost("PUT", "/self_published_posts/{}", SingleCard.class),
    LoadChatCard("POST", "/live_chats", NewsFeedResponse.class),
    GetLiveChatStatus("GET", "/live_chats/{}", LiveChatStatusResponse.class),
    EndLiveChat("PUT", "/live_chats/{}/end", NewsFeedResponse.class),
    UpdateLiveChatStatus("PUT", "/live_chats/{}/status"),
    UpdateVideoChatStatus("PUT", "/live_videos/{}/status"),

    // Analytics host ----------------------------------------------------------------------------------
    TammAnalyticsEvent("POST", "/events");

    private final String method;
    private final String path;
    private final APIParsingModule<? extends Response> parser;
    private final boolean startsSession;

    /**
     * A call whose answer carries nothing to read.
     */
    RequestType(String method, String path) {
        this(method, path, Response.PARSER, false);
    }

    RequestType(String method, String path, Class<? extends Response> model) {
        this(method, path, APIParsingModule.of(model), false);
    }

    RequestType(String method, String path, Class<? extends Response> model, boolean startsSession) {
        this(method, path, APIParsingModule.of(model), startsSession);
    }

    RequestType(String method, String path, APIParsingModule<? extends Response> parser) {
        this(method, path, parser, false);
    }

    RequestType(String method, String path, APIParsingModule<? extends Response> parser, boolean startsSession) {
        this.method = method;
        this.path = path;
        this.parser = parser;
        this.startsSession = startsSession;
    }

    /**
     * Parser of a reply that is one M which is not a Response: a list holding it.
     */
    private static <M> APIParsingModule<ResponseList<M>> one(final Class<M> type) {
        return new APIParsingModule<ResponseList<M>>() {
            @Override
            public ResponseList<M> parse(RequestType requestType, JSONObject json, RestError restError) {
                ResponseList<M> list = new ResponseList<M>();
                list.setRestError(restError);
                if (restError == null && json != null) {
                    list.add(parseGson(json, null, type));
                }
                return list;
            }
        };
    }

    public String getMethod() {
        return method;
    }

    /**
     * The path with its "{}" placeholders filled by the ids, in order. Ids are URL-encoded; a
     * missing id leaves the segment empty.
     */
    public String getPath(List<String> pathIds) {
        StringBuilder out = new StringBuilder();
        int id = 0;
        int from = 0;
        int at;
        while ((at = path.indexOf("{}", from)) >= 0) {
            out.append(path, from, at);
            String value = id < pathIds.size() ? pathIds.get(id) : null;
            out.append(value == null ? "" : android.net.Uri.encode(value));
            id++;
            from = at + 2;
        }
        return out.append(path.substring(from)).toString();
    }

    public APIParsingModule<? extends Response> getParser() {
        return parser;
    }

    /**
     * Whether a successful answer signs a user in: its "auth_token" becomes the session token.
     */
    public boolean startsSession() {
        return startsSession;
    }
}
