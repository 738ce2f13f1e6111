/*
 * Stand-in for the app's community API server (the app's own backend, which can't be had): a small
 * working replacement on the JDK's HTTP server, keeping the community's state in memory, seeded
 * from seed.json. It answers the same routes on http (the app's API_HOST_URL) and https
 * (OBVOMEX_API_HOST_URL): the API under /api, and the site the app reads beside it (stored files,
 * ads pages, web pages, AR campaigns, analytics, OpenID sign-in).
 * Started by stubs/server/start; see that script for the settings.
 */
package communityserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static communityserver.Router.Access.CLIENT;
import static communityserver.Router.Access.PUBLIC;
import static communityserver.Router.Access.USER;

public final class CommunityServer {

    /**
     * Every endpoint, in one place: method, path ({name} = a path id, {name...} = the rest of the
     * path), who may call it, and its handler. API paths are under /api (the app writes the same
     * paths down in its RequestType enum); the site's (files, pages, AR, analytics) are not. The
     * first route that matches wins.
     */
    static List<Router.Route> routes(Store store) {
        Views views = new Views(store);
        UsersApi users = new UsersApi(store, views);
        RewardsApi rewards = new RewardsApi(store, views);
        GroupsApi groups = new GroupsApi(store, views);
        InboxApi inbox = new InboxApi(store, views, groups);
        ContentApi content = new ContentApi(store, views);
        LiveApi live = new LiveApi(store, views);
        CommerceApi commerce = new CommerceApi(store, views);
        SiteApi site = new SiteApi(store, views);
        return List.of(
                // community and sessions
                api("GET", "/community", PUBLIC, users::community),
                api("POST", "/users/login", PUBLIC, users::login),
                api("POST", "/users", PUBLIC, users::register),
                api("POST", "/users/facebook_login", PUBLIC, users::facebookLogin),
                api("POST", "/users/fsd_facebook_login", PUBLIC, users::facebookLogin),
                api("POST", "/users/openid_login", PUBLIC, users::openIdLogin),
                api("POST", "/users/verification_email", USER, users::resendVerification),
                api("GET", "/users/password_check", USER, users::passwordCheck),
                // the user's own records (before /users/{id})
                api("PUT", "/users/me/address", USER, users::updateAddress),
                api("PUT", "/users/me/shipping_address", USER, users::updateShippingAddress),
                api("GET", "/users/me/discussions", USER, groups::discussions),
                api("POST", "/users/me/discussions/{id}", USER, groups::join),
                api("DELETE", "/users/me/discussions/{id}", USER, groups::leave),
                api("POST", "/users/me/subscriptions", USER, commerce::reportSubscription),
                api("POST", "/users/me/package_purchases", USER, commerce::reportPackagePurchase),
                api("GET", "/users/me/alternate_subscription", USER, commerce::alternateSubscription),
                api("GET", "/users/me/credit_cards", USER, commerce::creditCards),
                api("POST", "/users/me/credit_cards", USER, commerce::saveCreditCard),
                api("DELETE", "/users/me/credit_cards/{id}", USER, commerce::deleteCreditCard),
                // users and their relations
                api("GET", "/users", USER, users::search),
                api("GET", "/users/{id}", PUBLIC, users::get),
                api("PUT", "/users/{id}", USER, users::update),
                api("POST", "/users/{id}/follow", USER, users::follow),
                api("DELETE", "/users/{id}/follow", USER, users::unfollow),
                api("GET", "/users/{id}/followers", PUBLIC, users::followers),
                api("GET", "/users/{id}/following", PUBLIC, users::following),
                api("POST", "/users/{id}/ignore", USER, users::ignore),
                api("DELETE", "/users/{id}/ignore", USER, users::stopIgnoring),
                api("POST", "/users/{id}/report", USER, users::report),
                api("GET", "/users/{id}/self_publish", USER, users::selfPublishDetail),
                api("GET", "/users/{id}/groups", PUBLIC, groups::ofUser),
                api("GET", "/users/{id}/forum_groups", USER, groups::userForumGroups),
                api("POST", "/users/{user}/blocked_groups/{group}", USER, groups::blockUser),
                // coins, swags, unlocked content, rewards, challenges, polls
                api("PUT", "/users/{id}/swag", USER, rewards::changeCoins),
                api("PUT", "/users/{id}/score", USER, rewards::changeScore),
                api("GET", "/users/{id}/swags", USER, rewards::userSwags),
                api("POST", "/users/{id}/swags", USER, rewards::addSwag),
                api("GET", "/swags", PUBLIC, rewards::swags),
                api("POST", "/users/{id}/unlocked_contents/{content}", USER, rewards::unlock),
                api("POST", "/users/{id}/rewards", USER, rewards::redeem),
                api("POST", "/cards/{id}/completions", USER, rewards::complete),
                api("POST", "/polls/{id}/votes", USER, rewards::vote),
                // discussion groups and their messages
                api("GET", "/groups", PUBLIC, groups::all),
                api("GET", "/groups/popular", PUBLIC, groups::popular),
                api("GET", "/groups/following", USER, groups::following),
                api("GET", "/groups/near_me", USER, groups::nearMe),
                api("GET", "/groups/search", PUBLIC, groups::search),
                api("POST", "/groups", USER, groups::create),
                api("GET", "/groups/{id}", PUBLIC, groups::get),
                api("PUT", "/groups/{id}", USER, groups::update),
                api("DELETE", "/groups/{id}", USER, groups::delete),
                api("PUT", "/groups/{id}/media_status", USER, groups::mediaStatus),
                api("POST", "/groups/{id}/like", USER, groups::like),
                api("POST", "/groups/{id}/ignore", USER, groups::ignore),
                api("POST", "/groups/{id}/report", USER, groups::report),
                api("POST", "/cards/{id}/discussion", USER, groups::cardDiscussion),
                api("GET", "/groups/{id}/messages", PUBLIC, groups::messages),
                api("POST", "/groups/{id}/messages", USER, groups::send),
                api("GET", "/groups/{id}/messages/{message}/replies", PUBLIC, groups::replies),
                api("POST", "/groups/{id}/messages/{message}/replies", USER, groups::reply),
                api("PUT", "/messages/{id}", USER, groups::edit),
                api("DELETE", "/messages/{id}", USER, groups::deleteMessage),
                api("POST", "/messages/{id}/like", USER, groups::likeMessage),
                api("POST", "/messages/{id}/dislike", USER, groups::dislikeMessage),
                api("POST", "/messages/{id}/report", USER, groups::reportMessage),
                api("POST", "/fan_wall/messages", USER, groups::wallPost),
                api("GET", "/fan_wall/messages/{id}", USER, groups::wallMessage),
                // forum groups
                api("GET", "/forum_groups", PUBLIC, groups::forumGroups),
                api("POST", "/forum_groups/members", USER, groups::joinForumGroup),
                api("DELETE", "/forum_groups/members", USER, groups::leaveForumGroup),
                // notifications and direct messages
                api("GET", "/interactions", USER, inbox::interactions),
                api("PUT", "/interactions/read", USER, inbox::readAll),
                api("GET", "/interactions/{id}", USER, inbox::interaction),
                api("PUT", "/interactions/{id}/read", USER, inbox::read),
                api("GET", "/direct_messages", USER, inbox::directMessages),
                api("GET", "/direct_messages/{id}", USER, inbox::directMessage),
                api("POST", "/direct_messages", USER, inbox::sendDirectMessage),
                // holds and payments
                api("POST", "/seat_blocks", USER, commerce::holdSeats),
                api("DELETE", "/seat_blocks/{id}", USER, commerce::releaseSeats),
                api("POST", "/merchandise_blocks", USER, commerce::holdMerchandise),
                api("DELETE", "/merchandise_blocks/{id}", USER, commerce::releaseMerchandise),
                api("POST", "/payments", USER, commerce::pay),
                api("POST", "/payments/zero_price", USER, commerce::payNothing),
                // content host: the OAuth client token, then the client's settings and content
                api("POST", "/oauth/token", PUBLIC, content::token),
                api("GET", "/client", CLIENT, content::client),
                api("GET", "/feed_filters", CLIENT, content::feedFilters),
                api("GET", "/featured_feeds", CLIENT, content::featuredFeeds),
                api("GET", "/featured_feeds/{id}/feeds", CLIENT, content::topicFeeds),
                api("GET", "/feeds", CLIENT, content::feeds),
                api("GET", "/cards/{id}", CLIENT, content::card),
                api("POST", "/cards/{id}/views", CLIENT, content::view),
                api("POST", "/cards/{id}/like", CLIENT, content::like),
                api("GET", "/cards/{id}/concerts", CLIENT, commerce::concerts),
                api("POST", "/photos/{id}/like", CLIENT, content::likePhoto),
                api("GET", "/home_screen/feeds", CLIENT, content::homeScreenFeeds),
                api("GET", "/home_screen/cta_rows", CLIENT, content::ctaRows),
                api("GET", "/home_screen/cta_buttons", CLIENT, content::ctaButtons),
                api("GET", "/home_screen/html_widget", CLIENT, content::htmlWidget),
                api("GET", "/articles/{id}", CLIENT, content::article),
                api("GET", "/movies/{id}", CLIENT, content::movie),
                api("GET", "/series/{id}/seasons", CLIENT, content::seasons),
                api("GET", "/seasons/{id}/episodes", CLIENT, content::episodes),
                api("GET", "/videos/{id}/extras", CLIENT, content::extras),
                api("GET", "/deals/{id}", CLIENT, content::deal),
                api("POST", "/feed_ads/analytics", CLIENT, content::feedAdsAnalytics),
                api("GET", "/cities", CLIENT, content::cities),
                api("GET", "/stores/{username}", CLIENT, content::store),
                api("GET", "/overlays", CLIENT, content::overlays),
                api("PUT", "/overlays/{id}/count", CLIENT, content::overlayUsed),
                api("GET", "/subscriptions", CLIENT, commerce::subscription),
                api("GET", "/package_plans", CLIENT, commerce::packagePlans),
                api("GET", "/merchandise/availability", CLIENT, commerce::availability),
                api("GET", "/merchandise/{id}", CLIENT, commerce::product),
                api("POST", "/live_chats", CLIENT, live::liveChat),
                api("GET", "/live_chats/{id}", CLIENT, live::liveChatStatus),
                api("PUT", "/live_chats/{id}/end", CLIENT, live::endLiveChat),
                api("PUT", "/live_chats/{id}/status", CLIENT, live::liveChatHeartbeat),
                api("PUT", "/live_videos/{id}/status", CLIENT, live::liveVideoOnAir),
                api("POST", "/self_published_posts", CLIENT, live::publish),
                api("PUT", "/self_published_posts/{id}", CLIENT, live::editPost),
                // the site: stored files ("S3"), ads pages, web pages, AR, analytics, email verification, OpenID sign-in
                site("GET", "/s3/ads/{client}/{file}", site::adsPage),
                site("PUT", "/s3/{key...}", site::putFile),
                site("GET", "/s3/{key...}", site::getFile),
                site("GET", "/pages/articles/{id}", site::articlePage),
                site("POST", "/pages/forgot_password", site::forgotPassword),
                site("GET", "/pages/{name}", site::page),
                site("GET", "/preview/get_link_details", site::linkDetails),
                site("GET", "/ar/{app}", site::arCampaigns),
                site("GET", "/youtube/watch", site::youtubeWatch),
                site("POST", "/analytics/events", site::analyticsEvent),
                site("GET", "/analytics/events", site::analyticsEvents),
                site("GET", "/users/confirmation", users::confirmEmail),
                site("GET", "/oauth/authorize", site::authorizePage),
                site("POST", "/oauth/authorize", site::authorize),
                site("POST", "/oauth/token", site::token));
    }

    private static Router.Route api(String method, String path, Router.Access access, Router.Handler handler) {
        return new Router.Route(method, Router.API + path, access, handler);
    }

    private static Router.Route site(String method, String path, Router.Handler handler) {
        return new Router.Route(method, path, PUBLIC, handler);
    }

    public static void main(String[] args) throws Exception {
        Path seed = Path.of(setting("server.seed", "stubs/server/seed.json"));
        int httpPort = Integer.parseInt(setting("server.httpPort", "8180"));
        int httpsPort = Integer.parseInt(setting("server.httpsPort", "8443"));
        Path keystore = Path.of(setting("server.keystore", "target/server/keystore.p12"));
        char[] password = setting("server.keystorePassword", "changeit").toCharArray();

        Store store = new Store(seed);
        Router router = new Router(routes(store), store);
        InetAddress loopback = InetAddress.getLoopbackAddress();

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", router);
        http.setExecutor(Executors.newFixedThreadPool(8));

        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, password)));
        https.createContext("/", router);
        https.setExecutor(Executors.newFixedThreadPool(8));

        http.start();
        https.start();
        stopWhenRemoved(keystore);
        System.out.println("community server: http://localhost:" + httpPort + Router.API
                + " and https://localhost:" + httpsPort + Router.API + ", seed " + seed);
    }

    /**
     * Stops the server once its key is gone (target/ cleaned), so that the next start makes a new
     * key and the app's truststore and the served certificate stay a pair.
     */
    private static void stopWhenRemoved(Path keystore) {
        Thread watch = new Thread(() -> {
            while (Files.exists(keystore)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            System.out.println("community server: " + keystore + " was removed; stopping");
            System.exit(0);
        }, "keystore-watch");
        watch.setDaemon(true);
        watch.start();
    }

    private static SSLContext sslContext(Path keystore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static String setting(String name, String fallback) {
        return System.getProperty(name, fallback);
    }
}
