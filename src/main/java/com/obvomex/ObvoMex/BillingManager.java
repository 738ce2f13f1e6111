package com.obvomex.ObvoMex;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's in-app billing over Google Play Billing, one per activity (BaseActivity.getBillingManager()).
 * <p>
 * A screen registers its BillingListener under an int token (its hashCode) and passes the same token with each
 * request; answers go to that listener only, always on the main thread, and in the order the requests were made.
 * Requests made before the store is connected wait for the connection (a request connects by itself when nothing
 * has called bind()). onReady tells a listener that billing is ready for it: it is sent once to each registered
 * listener, when the store is first connected while it is registered, unless a request of its own came first (that
 * request's answer then shows billing is ready). So screens binding and unbinding do not make earlier listeners ask
 * again.
 */
public class BillingManager {

    public interface BillingListener {

        /** Billing is connected; the listener may now ask for SKU details and purchases. */
        void onReady();

        /** Store details of the products asked for; an empty list when the store knows none or cannot answer. */
        void onSkuDetails(List<Sku> skus);

        /** The "inapp" products the user owns, by product id; empty when the store cannot answer. */
        void onGetPurchases(HashMap<String, Sku> purchases);

        /** A purchase made in a flow this listener started, or an owned subscription it asked for. */
        void onPurchase(Purchase purchase);

        /** A purchase flow ended without a purchase; errorCode is a BillingClient.BillingResponseCode. */
        void onPurchaseError(int errorCode);

        void onPurchaseConsumed(Purchase purchase);

        void onPurchaseConsumeError(int errorCode);
    }

    /** Told when the connection to the billing service is lost, so the screen can bind again. */
    public interface DeadObjectNotify {
        void findDeadObject();
    }

    private static final String TAG = "BillingManager: ";

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, BillingListener> listeners = new LinkedHashMap<>();
    /** Tokens of listeners that had onReady or had a request served. */
    private final Set<Integer> served = new HashSet<>();
    private final LinkedList<Request> queue = new LinkedList<>();
    /** Details of every product the store described, for the purchase flow. */
    private final HashMap<String, SkuDetails> skuDetailsCache = new HashMap<>();

    private Connection connection;
    private Request running;
    private boolean bound;
    private DeadObjectNotify deadObjectNotify;
    /** Token of the listener whose purchase flow is open, or null. */
    private Integer purchaseFlowToken;

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    public void addListener(final int token, final BillingListener listener) {
        onMain(() -> listeners.put(token, listener));
    }

    public void removeListener(final int token) {
        onMain(() -> {
            listeners.remove(token);
            served.remove(token);
            // Its waiting requests are dropped.
            for (Request request : new ArrayList<>(queue)) {
                if (request.token == token) {
                    queue.remove(request);
                }
            }
        });
    }

    public void setDeadObjectNotify(final DeadObjectNotify notify) {
        onMain(() -> deadObjectNotify = notify);
    }

    /** Connects to the billing service, or, when connected, sends onReady to listeners that have not had it. */
    public void bind() {
        onMain(() -> {
            bound = true;
            if (connection == null) {
                connect();
            } else if (connection.ready) {
                mainHandler.post(this::tellReady);
            }
        });
    }

    /** Closes the connection. Requests still waiting are kept and run on the next connection. */
    public void unbind() {
        onMain(() -> {
            bound = false;
            disconnect();
        });
    }

    /**
     * Asks the store for the details (price, title...) of products of the given type. With fixedSubscription a
     * "subs" request also asks for the same ids as "inapp" products: the fixed-period VIP plan is sold as a
     * one-time product beside the subscriptions.
     */
    public void requestSkuDetails(int token, ArrayList<String> skus, String type, boolean fixedSubscription) {
        List<String> types = new ArrayList<>();
        types.add(type);
        if (fixedSubscription && SkuType.SUBS.equals(type)) {
            types.add(SkuType.INAPP);
        }
        enqueue(new SkuDetailsRequest(token, skus == null ? new ArrayList<String>() : new ArrayList<>(skus), types));
    }

    /** Opens the store's purchase flow for the product; the outcome comes as onPurchase or onPurchaseError. */
    public void requestPurchase(int token, String sku, String type) {
        enqueue(new PurchaseRequest(token, sku, type));
    }

    /**
     * The user's purchases of the given type. "inapp": the owned products come as onGetPurchases. "subs": each
     * owned subscription comes as onPurchase, and nothing comes when there is none. The store gives all purchases
     * in one answer, so continuationToken (null from every caller) is not needed.
     */
    public void requestGetPurchases(int token, String type, String continuationToken) {
        enqueue(new PurchasesRequest(token, type, false));
    }

    /**
     * Every owned subscription as onPurchase, or one onPurchase(null) when there is none or the store cannot
     * answer, so the caller always hears back.
     */
    public void requestGetSubsPurchasesAll(int token, String type, String continuationToken) {
        enqueue(new PurchasesRequest(token, type, true));
    }

    /** Uses up a bought "inapp" product (coins) so it can be bought again; answers onPurchaseConsumed or onPurchaseConsumeError. */
    public void requestConsume(int token, Purchase purchase) {
        enqueue(new ConsumeRequest(token, purchase));
    }

    // ---- connection ------------------------------------------------------------------------------------------

    private void connect() {
        connection = new Connection();
        connection.client = BillingClient.newBuilder(activity)
                .setListener(connection)
                .enablePendingPurchases()
                .build();
        connection.client.startConnection(connection);
    }

    private void disconnect() {
        if (connection != null) {
            connection.client.endConnection();
            connection = null;
        }
        purchaseFlowToken = null;
        if (running != null) {
            queue.addFirst(running);
            running = null;
        }
    }

    private void onConnected(Connection c) {
        c.ready = true;
        tellReady();
        runNext();
    }

    private void onConnectionFailed(BillingResult result) {
        AndroidLogger.logErrorMessage(TAG + "billing setup failed: " + result);
        disconnect();
        List<Request> failed = new ArrayList<>(queue);
        queue.clear();
        for (Request request : failed) {
            request.fail(result.getResponseCode());
        }
    }

    /** The service went away: waiting requests stay queued; the screen is told, or the manager connects again. */
    private void onConnectionLost() {
        AndroidLogger.logErrorMessage(TAG + "billing service disconnected");
        disconnect();
        if (deadObjectNotify != null) {
            deadObjectNotify.findDeadObject();
        } else if (bound || !queue.isEmpty()) {
            connect();
        }
    }

    private void tellReady() {
        if (connection == null || !connection.ready) {
            return;
        }
        for (Map.Entry<Integer, BillingListener> entry : new ArrayList<>(listeners.entrySet())) {
            int token = entry.getKey();
            if (served.contains(token) || hasQueued(token) || listeners.get(token) != entry.getValue()) {
                continue;
            }
            served.add(token);
            entry.getValue().onReady();
        }
    }

    private boolean hasQueued(int token) {
        for (Request request : queue) {
            if (request.token == token) {
                return true;
            }
        }
        return false;
    }

    // ---- requests --------------------------------------------------------------------------------------------

    private void enqueue(final Request request) {
        onMain(() -> {
            queue.add(request);
            if (connection == null) {
                connect();
            } else {
                mainHandler.post(this::runNext);
            }
        });
    }

    private void runNext() {
        if (running != null || connection == null || !connection.ready || queue.isEmpty()) {
            return;
        }
        running = queue.poll();
        served.add(running.token);
        running.connection = connection;
        running.run(connection.client);
    }

    /** Whether the request is the one running on the current connection (answers of a closed one are dropped). */
    private boolean current(Request request) {
        return running == request && request.connection == connection;
    }

    /** Called by a request when it has answered; false when the answer is to be dropped. */
    private boolean finish(Request request) {
        if (!current(request)) {
            return false;
        }
        running = null;
        mainHandler.post(this::runNext);
        return true;
    }

    /** A request met a lost connection: it is tried once more on the next connection, then fails. */
    private void retryOrFail(Request request, int code) {
        if (!current(request)) {
            return;
        }
        running = null;
        if (request.retried) {
            request.fail(code);
            mainHandler.post(this::runNext);
            return;
        }
        request.retried = true;
        queue.addFirst(request);
        onConnectionLost();
    }

    private BillingListener listener(int token) {
        return listeners.get(token);
    }

    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void acknowledge(Connection c, com.android.billingclient.api.Purchase purchase) {
        if (purchase.isAcknowledged()) {
            return;
        }
        c.client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                result -> {
                    if (result.getResponseCode() != BillingResponseCode.OK) {
                        AndroidLogger.logErrorMessage(TAG + "acknowledge failed: " + result);
                    }
                });
    }

    private static String accountId() {
        MainUser user = AppSession.getInstance().getMainUser();
        return user == null ? null : user.getEmail();
    }

    /** One connection of one BillingClient; callbacks of a connection that was replaced are ignored. */
    private class Connection implements BillingClientStateListener, PurchasesUpdatedListener {
        BillingClient client;
        boolean ready;

        @Override
        public void onBillingSetupFinished(final BillingResult result) {
            onMain(() -> {
                if (connection != Connection.this) {
                    return;
                }
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    onConnected(Connection.this);
                } else {
                    onConnectionFailed(result);
                }
            });
        }

        @Override
        public void onBillingServiceDisconnected() {
            onMain(() -> {
                if (connection == Connection.this) {
                    onConnectionLost();
                }
            });
        }

        /**
         * The end of a purchase flow, told to the listener that started it. A purchase no registered listener
         * started (its screen closed, or a pending purchase completing later) is only acknowledged: the screens
         * find it in their next purchases request.
         */
        @Override
        public void onPurchasesUpdated(final BillingResult result, final List<com.android.billingclient.api.Purchase> purchases) {
            onMain(() -> {
                if (connection != Connection.this) {
                    return;
                }
                BillingListener owner = purchaseFlowToken == null ? null : listener(purchaseFlowToken);
                purchaseFlowToken = null;
                if (result.getResponseCode() != BillingResponseCode.OK || purchases == null) {
                    AndroidLogger.logMessage(TAG + "purchase flow ended: " + result);
                    if (owner != null) {
                        owner.onPurchaseError(result.getResponseCode());
                    }
                    return;
                }
                for (com.android.billingclient.api.Purchase purchase : purchases) {
                    // A pending purchase is not paid yet; it is reported once it completes.
                    if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    acknowledge(Connection.this, purchase);
                    if (owner == null) {
                        AndroidLogger.logMessage(TAG + "purchase with no listener: " + purchase.getSkus());
                        continue;
                    }
                    for (Purchase bought : Purchase.from(purchase)) {
                        owner.onPurchase(bought);
                    }
                }
            });
        }
    }

    private abstract class Request {
        final int token;
        Connection connection;
        boolean retried;

        Request(int token) {
            this.token = token;
        }

        abstract void run(BillingClient client);

        /** Answers the listener as for a store that could not serve the request. */
        abstract void fail(int code);
    }

    private class SkuDetailsRequest extends Request {
        private final ArrayList<String> skus;
        private final List<String> types;
        private final ArrayList<Sku> found = new ArrayList<>();

        SkuDetailsRequest(int token, ArrayList<String> skus, List<String> types) {
            super(token);
            this.skus = skus;
            this.types = types;
        }

        @Override
        void run(BillingClient client) {
            found.clear();
            if (skus.isEmpty()) {
                answer();
                return;
            }
            query(client, 0);
        }

        private void query(final BillingClient client, final int typeIndex) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(types.get(typeIndex)).build();
            client.querySkuDetailsAsync(params, (result, details) -> onMain(() -> {
                if (!current(SkuDetailsRequest.this)) {
                    return;
                }
                if (result.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                    retryOrFail(SkuDetailsRequest.this, result.getResponseCode());
                    return;
                }
                if (result.getResponseCode() != BillingResponseCode.OK) {
                    AndroidLogger.logErrorMessage(TAG + "SKU details failed: " + result);
                } else if (details != null) {
                    for (SkuDetails detail : details) {
                        skuDetailsCache.put(detail.getSku(), detail);
                        found.add(Sku.from(detail));
                    }
                }
                if (typeIndex + 1 < types.size()) {
                    query(client, typeIndex + 1);
                } else {
                    answer();
                }
            }));
        }

        private void answer() {
            if (finish(this) && listener(token) != null) {
                listener(token).onSkuDetails(new ArrayList<>(found));
            }
        }

        @Override
        void fail(int code) {
            if (listener(token) != null) {
                listener(token).onSkuDetails(new ArrayList<Sku>());
            }
        }
    }

    private class PurchaseRequest extends Request {
        private final String sku;
        private final String type;

        PurchaseRequest(int token, String sku, String type) {
            super(token);
            this.sku = sku;
            this.type = type;
        }

        @Override
        void run(final BillingClient client) {
            if (sku == null || sku.isEmpty()) {
                finish(this);
                fail(BillingResponseCode.DEVELOPER_ERROR);
                return;
            }
            SkuDetails details = skuDetailsCache.get(sku);
            if (details != null) {
                launch(client, details);
                return;
            }
            // The flow needs the store's details of the product.
            ArrayList<String> ids = new ArrayList<>();
            ids.add(sku);
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(ids).setType(type).build();
            client.querySkuDetailsAsync(params, (result, list) -> onMain(() -> {
                if (!current(PurchaseRequest.this)) {
                    return;
                }
                if (result.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                    retryOrFail(PurchaseRequest.this, result.getResponseCode());
                    return;
                }
                SkuDetails found = null;
                if (list != null) {
                    for (SkuDetails detail : list) {
                        skuDetailsCache.put(detail.getSku(), detail);
                        if (sku.equals(detail.getSku())) {
                            found = detail;
                        }
                    }
                }
                if (found == null) {
                    AndroidLogger.logErrorMessage(TAG + "no store details for " + sku + ": " + result);
                    if (finish(PurchaseRequest.this)) {
                        fail(result.getResponseCode() == BillingResponseCode.OK
                                ? BillingResponseCode.ITEM_UNAVAILABLE : result.getResponseCode());
                    }
                    return;
                }
                launch(client, found);
            }));
        }

        private void launch(BillingClient client, SkuDetails details) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(details);
            // PurchaseUtils accepts a restored subscription only when it was bought for the signed-in user's email.
            String accountId = accountId();
            if (accountId != null) {
                builder.setObfuscatedAccountId(accountId);
            }
            BillingResult result = client.launchBillingFlow(activity, builder.build());
            if (result.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                retryOrFail(this, result.getResponseCode());
                return;
            }
            finish(this);
            if (result.getResponseCode() == BillingResponseCode.OK) {
                purchaseFlowToken = token;
            } else {
                AndroidLogger.logErrorMessage(TAG + "purchase flow did not open: " + result);
                fail(result.getResponseCode());
            }
        }

        @Override
        void fail(int code) {
            if (listener(token) != null) {
                listener(token).onPurchaseError(code);
            }
        }
    }

    private class PurchasesRequest extends Request {
        private final String type;
        private final boolean answerAlways;

        PurchasesRequest(int token, String type, boolean answerAlways) {
            super(token);
            this.type = type;
            this.answerAlways = answerAlways;
        }

        @Override
        void run(BillingClient client) {
            client.queryPurchasesAsync(type, (result, purchases) -> onMain(() -> {
                if (result.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                    retryOrFail(PurchasesRequest.this, result.getResponseCode());
                    return;
                }
                Connection c = PurchasesRequest.this.connection;
                if (!finish(PurchasesRequest.this)) {
                    return;
                }
                if (result.getResponseCode() != BillingResponseCode.OK) {
                    AndroidLogger.logErrorMessage(TAG + "purchases query failed: " + result);
                    fail(result.getResponseCode());
                    return;
                }
                List<Purchase> owned = new ArrayList<>();
                for (com.android.billingclient.api.Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                        acknowledge(c, purchase);
                        owned.addAll(Purchase.from(purchase));
                    }
                }
                answer(owned);
            }));
        }

        private void answer(List<Purchase> owned) {
            BillingListener l = listener(token);
            if (l == null) {
                return;
            }
            if (SkuType.SUBS.equals(type)) {
                if (owned.isEmpty() && answerAlways) {
                    l.onPurchase(null);
                }
                for (Purchase purchase : owned) {
                    l.onPurchase(purchase);
                }
                return;
            }
            HashMap<String, Sku> items = new HashMap<>();
            for (Purchase purchase : owned) {
                Sku sku = new Sku();
                sku.setSku(purchase.getProductId());
                sku.setType(type);
                items.put(purchase.getProductId(), sku);
            }
            l.onGetPurchases(items);
        }

        @Override
        void fail(int code) {
            // As far as the app can tell, nothing is owned.
            answer(new ArrayList<Purchase>());
        }
    }

    private class ConsumeRequest extends Request {
        private final Purchase purchase;

        ConsumeRequest(int token, Purchase purchase) {
            super(token);
            this.purchase = purchase;
        }

        @Override
        void run(BillingClient client) {
            if (purchase == null || purchase.getPurchaseToken() == null) {
                finish(this);
                fail(BillingResponseCode.DEVELOPER_ERROR);
                return;
            }
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    (result, purchaseToken) -> onMain(() -> {
                        if (result.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                            retryOrFail(ConsumeRequest.this, result.getResponseCode());
                            return;
                        }
                        if (!finish(ConsumeRequest.this)) {
                            return;
                        }
                        if (result.getResponseCode() != BillingResponseCode.OK) {
                            AndroidLogger.logErrorMessage(TAG + "consume failed: " + result);
                            fail(result.getResponseCode());
                        } else if (listener(token) != null) {
                            listener(token).onPurchaseConsumed(purchase);
                        }
                    }));
        }

        @Override
        void fail(int code) {
            if (listener(token) != null) {
                listener(token).onPurchaseConsumeError(code);
            }
        }
    }

    // ---- models ----------------------------------------------------------------------------------------------

    /**
     * A product: as the store describes it (from SkuDetails), or made by a screen for a row of its own (coins,
     * alternative purchase), or only an id in the owned-items map.
     */
    public static class Sku implements Parcelable {
        private String sku;
        private String type;
        private String price;
        private double priceAmmount;
        private String price_currency_code;
        private String title;
        private String description;
        private double coinAmmount;

        public Sku() {
        }

        static Sku from(SkuDetails details) {
            Sku sku = new Sku();
            sku.sku = details.getSku();
            sku.type = details.getType();
            sku.price = details.getPrice();
            sku.priceAmmount = details.getPriceAmountMicros() / 1000000d;
            sku.price_currency_code = details.getPriceCurrencyCode();
            sku.title = details.getTitle();
            sku.description = details.getDescription();
            return sku;
        }

        protected Sku(Parcel in) {
            sku = in.readString();
            type = in.readString();
            price = in.readString();
            priceAmmount = in.readDouble();
            price_currency_code = in.readString();
            title = in.readString();
            description = in.readString();
            coinAmmount = in.readDouble();
        }

        public static final Creator<Sku> CREATOR = new Creator<Sku>() {
            @Override
            public Sku createFromParcel(Parcel in) {
                return new Sku(in);
            }

            @Override
            public Sku[] newArray(int size) {
                return new Sku[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sku);
            dest.writeString(type);
            dest.writeString(price);
            dest.writeDouble(priceAmmount);
            dest.writeString(price_currency_code);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeDouble(coinAmmount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /** The product id. */
        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        /** The product id, as the purchase flow takes it. */
        public String getProductId() {
            return sku;
        }

        /** "subs" or "inapp" for store products; screens use other values for their own rows. */
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /** The price as the store shows it, with its currency. */
        public String getPrice() {
            return price;
        }

        /** The price as a number, in the currency of getPrice_currency_code(). */
        public double getPriceAmmount() {
            return priceAmmount;
        }

        public String getPrice_currency_code() {
            return price_currency_code;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        /** The coins a row stands for (coin unlock rows, coin packs). */
        public double getCoinAmmount() {
            return coinAmmount;
        }

        public void setCoinAmmount(double coinAmmount) {
            this.coinAmmount = coinAmmount;
        }
    }

    /** A paid purchase of one product. */
    public static class Purchase {
        private String productId;
        private String orderId;
        private String purchaseToken;
        private String developerPayload;

        static List<Purchase> from(com.android.billingclient.api.Purchase purchase) {
            List<Purchase> list = new ArrayList<>();
            AccountIdentifiers account = purchase.getAccountIdentifiers();
            for (String sku : purchase.getSkus()) {
                Purchase p = new Purchase();
                p.productId = sku;
                p.orderId = purchase.getOrderId();
                p.purchaseToken = purchase.getPurchaseToken();
                p.developerPayload = account == null ? null : account.getObfuscatedAccountId();
                list.add(p);
            }
            return list;
        }

        public String getProductId() {
            return productId;
        }

        public String getOrderId() {
            return orderId;
        }

        /** The store's proof of the purchase, sent to the server as the receipt. */
        public String getPurchaseToken() {
            return purchaseToken;
        }

        /** The account the purchase was made for: the email of the user signed in at the time. */
        public String getDeveloperPayload() {
            return developerPayload;
        }
    }
}
