/*
 * Stand-in for the app's community API server (the app's own backend, which can't be had): a small
 * working replacement on the JDK's HTTP server, keeping the community's state in memory. It answers
 * the same routes on http (the app's API_HOST_URL) and https (OBVOMEX_API_HOST_URL).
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
     * Every endpoint, in one place: method, path under /api ({name} = a path id), who may call
     * it, and its handler. The app side writes the same paths down in its RequestType enum.
     */
    static List<Router.Route> routes(Store store) {
        UsersApi users = new UsersApi(store);
        ContentApi content = new ContentApi(store);
        return List.of(
                // OAuth client token for the content calls
                new Router.Route("POST", "/oauth/token", PUBLIC, content::token),
                // users and sessions
                new Router.Route("POST", "/users/login", PUBLIC, users::login),
                new Router.Route("POST", "/users", PUBLIC, users::register),
                new Router.Route("POST", "/users/verification_email", USER, users::resendVerification),
                new Router.Route("GET", "/users/{id}", USER, users::get),
                // the client's settings and content
                new Router.Route("GET", "/client", CLIENT, content::client),
                new Router.Route("GET", "/feed_filters", CLIENT, content::feedFilters),
                new Router.Route("GET", "/featured_feeds", CLIENT, content::featuredFeeds),
                new Router.Route("GET", "/featured_feeds/{id}/feeds", CLIENT, content::topicFeeds),
                new Router.Route("GET", "/feeds", CLIENT, content::feeds),
                new Router.Route("GET", "/cards/{id}", CLIENT, content::card),
                new Router.Route("GET", "/home_screen/feeds", CLIENT, content::homeScreenFeeds),
                new Router.Route("GET", "/home_screen/cta_rows", CLIENT, content::ctaRows),
                new Router.Route("GET", "/home_screen/cta_buttons", CLIENT, content::ctaButtons),
                new Router.Route("GET", "/home_screen/html_widget", CLIENT, content::htmlWidget));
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
        http.createContext(Router.PREFIX + "/", router);
        http.setExecutor(Executors.newFixedThreadPool(8));

        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, password)));
        https.createContext(Router.PREFIX + "/", router);
        https.setExecutor(Executors.newFixedThreadPool(8));

        http.start();
        https.start();
        stopWhenRemoved(keystore);
        System.out.println("community server: http://localhost:" + httpPort + Router.PREFIX
                + " and https://localhost:" + httpsPort + Router.PREFIX + ", seed " + seed);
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
