package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.client.IClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.joda.time.DateTime;

/**
 * Sends the app's own analytics events (TAMM) to the analytics host
 * (Constants.OBVOMEX_ANALYTICS_HOST_URL): impressions, likes, comments, posts, registrations.
 * Fire and forget: the call runs in the background and its answer is not read.
 */
public class TammAnalyticsManager {

    private static IClient analyticsClient;

    private TammAnalyticsManager() {
    }

    /**
     * @param category  event group, e.g. "feed_forum", "user", "post_gift_directmsg"
     * @param event     e.g. "FeedImpression", "ForumLike", "Registration"
     * @param isGuest   the event is a guest's; guestUuid then names the guest
     * @param itemId    the card or post concerned, if any
     * @param isPurchase the event is a purchase; productId, price, currency and orderId describe it
     */
    public static void callNewTammAnalytics(String category, String event, boolean isGuest, String itemId,
                                            boolean isPurchase, String productId, String price,
                                            String guestUuid, String currency, String orderId) {
        callNewTammAnalytics(category, event, isGuest, itemId, isPurchase, productId, price, guestUuid,
                currency, orderId, null);
    }

    /**
     * @param count how many items the event covers (impressions of a page of cards)
     */
    public static void callNewTammAnalytics(String category, String event, boolean isGuest, String itemId,
                                            boolean isPurchase, String productId, String price,
                                            String guestUuid, String currency, String orderId, String count) {
        try {
            APIRequest request = new APIRequest();
            request.setKeyValue("category", category);
            request.setKeyValue("event", event);
            request.setKeyValue("platform", Constants.ANDROID_DEVICE_TYPE);
            request.setKeyValue("community_id", Constants.DEFAULT_COMMUNITY_ID);
            request.setKeyValue("time", DateTime.now().toString());
            request.setKeyValue("is_guest", isGuest);
            MainUser user = AppSession.getInstance().getMainUser();
            putIfPresent(request, "user_id", user == null ? null : user.getId());
            putIfPresent(request, "guest_uuid", guestUuid);
            putIfPresent(request, "item_id", itemId);
            if (isPurchase) {
                request.setKeyValue("is_purchase", true);
                putIfPresent(request, "product_id", productId);
                putIfPresent(request, "price", price);
                putIfPresent(request, "currency", currency);
                putIfPresent(request, "order_id", orderId);
            }
            putIfPresent(request, "count", count);
            getClient().request(RequestType.TammAnalyticsEvent, request);
        } catch (RuntimeException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    private static void putIfPresent(APIRequest request, String key, String value) {
        if (!StringUtils.isBlank(value)) {
            request.setKeyValue(key, value);
        }
    }

    private static synchronized IClient getClient() {
        if (analyticsClient == null) {
            analyticsClient = new IClient(AppDelegate.getAppContext(), Constants.OBVOMEX_ANALYTICS_HOST_URL);
        }
        return analyticsClient;
    }
}
