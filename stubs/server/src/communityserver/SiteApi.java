/* Stand-in for the app's community API server: the file store ("S3"), the ads pages, web pages, the AR campaigns, analytics, OpenID sign-in. */
package communityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.Map;

/**
 * What the app reads outside the API: stored files (uploads are PUT, reads are GET, as on S3), the
 * manual ads pages (worked out from the ad cards), web pages (help, terms, privacy, the forum as a
 * page, articles, forgotten password), link previews of web pages, the AR campaigns and their
 * files, analytics events, and the OpenID sign-in page with its token exchange.
 */
final class SiteApi {
    static final int ADS_PAGE_SIZE = 5;

    private final Store store;
    private final Views views;

    SiteApi(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    // Files --------------------------------------------------------------------------------------

    /** PUT /s3/{key...}: stores the body under the key, with its content type. */
    Object putFile(Call call) {
        String key = call.id("key");
        if (key.contains("..") || key.startsWith("ads/")) {
            throw ApiError.text(403, "AccessDenied: " + key);
        }
        if (call.bytes.length == 0) {
            throw ApiError.text(400, "The file is empty.");
        }
        String type = call.header("Content-Type");
        store.putFile(key, type == null ? "application/octet-stream" : type, call.bytes);
        return new Router.Raw(200, "text/plain; charset=utf-8", new byte[0]);
    }

    /** GET /s3/{key...}: a stored file. */
    Object getFile(Call call) {
        Store.StoredFile file = store.file(call.id("key"));
        if (file == null) {
            throw ApiError.text(404, "NoSuchKey: " + call.id("key"));
        }
        return new Router.Raw(200, file.contentType(), file.bytes());
    }

    /**
     * GET /s3/ads/{client}/{page}.json: a page of the community's own ad cards, with the ads
     * settings, in the form ManualAdPoolManager reads.
     */
    Object adsPage(Call call) {
        String file = call.id("file");
        if (!Json.str(store.client, "id").equals(call.id("client")) || !file.matches("\\d+\\.json")) {
            throw ApiError.text(404, "NoSuchKey: ads/" + call.id("client") + "/" + file);
        }
        int page = Integer.parseInt(file.substring(0, file.length() - 5));
        List<JsonObject> ads = store.rows("cards", c -> Json.bool(c, "$ad") && !Json.bool(c, "$deleted"));
        ads.sort(Json.byTime("start_date").reversed());
        int from = (page - 1) * ADS_PAGE_SIZE;
        if (page < 1 || from >= Math.max(ads.size(), 1)) {
            throw ApiError.text(404, "NoSuchKey: ads/" + call.id("client") + "/" + file);
        }
        int to = Math.min(from + ADS_PAGE_SIZE, ads.size());
        JsonObject out = new JsonObject();
        out.add("manual_ads", Json.object(store.ads, "manual_ads").deepCopy());
        out.add("programmatic_ads", Json.object(store.ads, "programmatic_ads").deepCopy());
        out.add("ads", views.cards(ads.subList(from, to), null));
        out.addProperty("next_page", to < ads.size() ? page + 1 : null);
        return Router.Raw.json(out);
    }

    // Pages --------------------------------------------------------------------------------------

    /** GET /pages/{name}: help, terms, privacy (as stored), the forum (its latest posts), forgot_password (a form). */
    Object page(Call call) {
        String name = call.id("name");
        if ("forum".equals(name)) {
            return Router.Raw.html(forumPage());
        }
        if ("forgot_password".equals(name)) {
            return Router.Raw.html(forgotPasswordPage(null));
        }
        JsonObject page = Json.object(store.pages, name);
        if (page == null) {
            throw ApiError.text(404, "No page " + name);
        }
        return Router.Raw.html(html(Json.str(page, "title"), Json.str(page, "body_html")));
    }

    /**
     * POST /pages/forgot_password (form "email"): records a reset request for the account with
     * that email; the answer is the same whether or not there is one.
     */
    Object forgotPassword(Call call) {
        String email = call.param("email");
        if (email == null || !email.contains("@")) {
            return Router.Raw.html(forgotPasswordPage("Enter the email address of your account."));
        }
        JsonObject user = store.userByEmail(email);
        if (user != null) {
            JsonObject reset = new JsonObject();
            reset.addProperty("$user", Json.str(user, "_id"));
            reset.addProperty("$token", store.newToken());
            reset.addProperty("expires_at", Json.iso(Instant.now().plusSeconds(3600)));
            store.insert("password_resets", reset);
        }
        return Router.Raw.html(html("Check your email", "<p>If an account uses " + escape(email)
                + ", a link to choose a new password is on its way. It works for one hour.</p>"));
    }

    /**
     * GET /youtube/watch?v=: the stand-in for YouTube's watch page (YOUTUBE_WATCH_URL), carrying the video's player
     * response (its streams and details) as the page's ytInitialPlayerResponse; an unknown video is unplayable.
     */
    Object youtubeWatch(Call call) {
        JsonObject response = Json.object(store.youtube, String.valueOf(call.param("v")));
        if (response == null) {
            response = new JsonObject();
            JsonObject status = new JsonObject();
            status.addProperty("status", "ERROR");
            status.addProperty("reason", "Video unavailable");
            response.add("playabilityStatus", status);
        }
        return Router.Raw.html("<!DOCTYPE html><html><head><title>YouTube</title></head><body><script>"
                + "var ytInitialPlayerResponse = " + response + ";</script></body></html>");
    }

    /** GET /pages/articles/{id}: an article card as a page. */
    Object articlePage(Call call) {
        JsonObject card = views.cardByIdOrContent(call.id("id"));
        if (card == null || Json.bool(card, "$deleted")) {
            throw ApiError.text(404, "No article " + call.id("id"));
        }
        JsonObject content = Json.object(card, "content");
        String body = Json.str(content, "internal_content") != null ? Json.str(content, "internal_content")
                : "<p>" + escape(Json.str(content, "caption")) + "</p>";
        return Router.Raw.html(html(Json.str(content, "title"), body));
    }

    // Link previews ------------------------------------------------------------------------------

    private static final int PREVIEW_MAX_BYTES = 512 * 1024;
    private final java.net.http.HttpClient previewClient = java.net.http.HttpClient.newBuilder()
            .version(java.net.http.HttpClient.Version.HTTP_1_1).followRedirects(java.net.http.HttpClient.Redirect.NORMAL)
            .connectTimeout(java.time.Duration.ofSeconds(5)).build();

    /**
     * GET /preview/get_link_details?url=: the preview of a web page, read from the page itself
     * ({"data": {url, title, description, image, icon}}): its og: tags, else its title, first
     * paragraph and first picture; the icon its link rel="icon", else /favicon.ico. 404 when the
     * page cannot be read.
     */
    Object linkDetails(Call call) {
        String url = call.param("url");
        java.net.URI uri;
        try {
            uri = url == null ? null : new java.net.URI(url.trim());
        } catch (java.net.URISyntaxException e) {
            uri = null;
        }
        if (uri == null || uri.getHost() == null || !List.of("http", "https").contains(String.valueOf(uri.getScheme()).toLowerCase())) {
            throw ApiError.fields(422, Map.of("url", "Not a web address."));
        }
        String page;
        java.net.URI at;
        try {
            java.util.concurrent.CompletableFuture<java.net.http.HttpResponse<byte[]>> fetch = previewClient.sendAsync(
                    java.net.http.HttpRequest.newBuilder(uri).timeout(java.time.Duration.ofSeconds(10)).GET().build(),
                    java.net.http.HttpResponse.BodyHandlers.ofByteArray());
            // The router holds the community's lock while a handler runs; waiting on it lets it go,
            // so the page may be one of this server's own.
            while (!fetch.isDone()) {
                store.wait(20);
            }
            java.net.http.HttpResponse<byte[]> answer = fetch.get();
            if (answer.statusCode() / 100 != 2) {
                throw ApiError.status(404, "The page answered " + answer.statusCode());
            }
            byte[] bytes = answer.body();
            page = new String(bytes, 0, Math.min(bytes.length, PREVIEW_MAX_BYTES), StandardCharsets.UTF_8);
            at = answer.uri();
        } catch (java.util.concurrent.ExecutionException e) {
            throw ApiError.status(404, "The page cannot be read: " + e.getCause().getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw ApiError.status(404, "The page cannot be read.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", url.trim());
        data.addProperty("title", firstOf(meta(page, "og:title"), text(match(page, "<title[^>]*>(.*?)</title>"))));
        data.addProperty("description", firstOf(meta(page, "og:description"), meta(page, "description"),
                text(match(page, "<p[^>]*>(.*?)</p>"))));
        String image = firstOf(meta(page, "og:image"), match(page, "<img[^>]*\\ssrc=[\"']([^\"']+)[\"']"));
        data.addProperty("image", image == null ? null : at.resolve(image.trim()).toString());
        String icon = match(page, "<link[^>]*rel=[\"'](?:shortcut )?icon[\"'][^>]*href=[\"']([^\"']+)[\"']");
        data.addProperty("icon", at.resolve(icon == null ? "/favicon.ico" : icon.trim()).toString());
        return Json.wrap("data", data);
    }

    /** The content of a meta tag with this property or name. */
    private static String meta(String page, String name) {
        java.util.regex.Matcher tags = java.util.regex.Pattern.compile("<meta\\s[^>]*>", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(page);
        while (tags.find()) {
            String tag = tags.group();
            if (name.equalsIgnoreCase(match(tag, "(?:property|name)=[\"']([^\"']+)[\"']"))) {
                return unescape(match(tag, "content=[\"']([^\"']*)[\"']"));
            }
        }
        return null;
    }

    private static String match(String text, String regex) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.CASE_INSENSITIVE
                | java.util.regex.Pattern.DOTALL).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** HTML to its plain text, spaces collapsed; null when nothing is left. */
    private static String text(String html) {
        if (html == null) {
            return null;
        }
        String plain = unescape(html.replaceAll("<[^>]*>", " ")).replaceAll("\\s+", " ").trim();
        return plain.isEmpty() ? null : plain;
    }

    private static String unescape(String s) {
        return s == null ? null : s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    private static String firstOf(String... values) {
        for (String value : values) {
            if (value != null && !value.isBlank()) {
                return value.trim();
            }
        }
        return null;
    }

    // AR -----------------------------------------------------------------------------------------

    /** GET /ar/{app}: the app's AR campaigns; their files are stored files. */
    Object arCampaigns(Call call) {
        JsonArray campaigns = Json.array(store.arCampaigns, call.id("app"));
        if (!store.arCampaigns.has(call.id("app"))) {
            throw ApiError.status(404, "No AR campaigns for " + call.id("app"));
        }
        return Json.wrap("campaigns", campaigns.deepCopy());
    }

    // Analytics ----------------------------------------------------------------------------------

    /** POST /analytics/events {"category", "event", ...}: one analytics event, recorded. */
    Object analyticsEvent(Call call) {
        if (call.param("event") == null || call.param("category") == null) {
            throw ApiError.fields(422, Map.of(call.param("event") == null ? "event" : "category", "Missing."));
        }
        JsonObject event = call.body.deepCopy();
        event.addProperty("kind", "tamm");
        event.remove("_id");
        store.insert("events", event);
        JsonObject out = new JsonObject();
        out.addProperty("recorded", Json.str(event, "_id"));
        return out;
    }

    /**
     * GET /analytics/events?event=&user_id=: the recorded events, oldest first (the analytics
     * host's read side), those of an event name and a user when asked.
     */
    Object analyticsEvents(Call call) {
        String name = call.param("event");
        String user = call.param("user_id");
        JsonArray out = new JsonArray();
        for (JsonObject event : store.rows("events", e -> "tamm".equals(Json.str(e, "kind"))
                && (name == null || name.equals(Json.str(e, "event"))) && (user == null || user.equals(Json.str(e, "user_id"))))) {
            out.add(event.deepCopy());
        }
        return Json.wrap("events", out);
    }

    // OpenID sign-in -------------------------------------------------------------------------------

    /** GET /oauth/authorize?client_id=&redirect_uri=&state=&response_type=code: the sign-in page. */
    Object authorizePage(Call call) {
        openIdClient(call);
        return Router.Raw.html(signInPage(call, null));
    }

    /** POST /oauth/authorize (form): signs the user in and sends the browser back with a one-time code. */
    Object authorize(Call call) {
        JsonObject client = openIdClient(call);
        JsonObject user = store.userByName(call.param("username"));
        if (user == null || !store.checkPassword(user, call.param("password"))) {
            return Router.Raw.html(signInPage(call, "Invalid username or password."));
        }
        String code = store.issueAuthorizationCode(Json.str(user, "_id"), Json.str(client, "client_id"), call.param("redirect_uri"));
        String state = call.param("state");
        String target = call.param("redirect_uri") + (call.param("redirect_uri").contains("?") ? "&" : "?") + "code=" + code
                + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8));
        return Router.Raw.redirect(target);
    }

    /**
     * POST /oauth/token {"grant_type": "authorization_code", "code", "client_id",
     * "client_secret", "redirect_uri"}: the code's access token (the code stays good for the
     * app's sign-in call).
     */
    Object token(Call call) {
        if (!"authorization_code".equals(call.param("grant_type"))) {
            throw ApiError.oauth(400, "unsupported_grant_type", "Only authorization_code is supported here.");
        }
        JsonObject client = openIdClient(call);
        if (!store.isClient(Json.str(client, "client_id"), call.param("client_secret"))) {
            throw ApiError.oauth(401, "invalid_client", "Client authentication failed.");
        }
        JsonObject grant = store.peekAuthorizationCode(call.param("code"));
        if (grant == null || !Json.str(client, "client_id").equals(Json.str(grant, "client_id"))) {
            throw ApiError.oauth(400, "invalid_grant", "The code is invalid, used or expired.");
        }
        JsonObject out = new JsonObject();
        out.addProperty("access_token", store.openSession(store.user(Json.str(grant, "user_id"))));
        out.addProperty("token_type", "Bearer");
        out.addProperty("expires_in", 3600);
        return out;
    }

    // ------------------------------------------------------------------------------------------

    private JsonObject openIdClient(Call call) {
        JsonObject client = store.oauthClient(call.param("client_id"));
        if (client == null || !"openid".equals(Json.str(client, "kind"))) {
            throw ApiError.oauth(400, "invalid_client", "Unknown client.");
        }
        String redirect = call.param("redirect_uri");
        if (redirect != null && !Json.arrayContains(Json.array(client, "redirect_uris"), redirect)) {
            throw ApiError.oauth(400, "invalid_request", "The redirect_uri is not registered.");
        }
        return client;
    }

    private String signInPage(Call call, String problem) {
        StringBuilder form = new StringBuilder();
        if (problem != null) {
            form.append("<p style=\"color:#b00\">").append(escape(problem)).append("</p>");
        }
        form.append("<form method=\"post\" action=\"/oauth/authorize\">");
        for (String hidden : new String[]{"client_id", "redirect_uri", "state", "response_type", "scope"}) {
            if (call.param(hidden) != null) {
                form.append("<input type=\"hidden\" name=\"").append(hidden).append("\" value=\"").append(escape(call.param(hidden))).append("\">");
            }
        }
        form.append("<p><input name=\"username\" placeholder=\"Username\"></p><p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>")
                .append("<p><button type=\"submit\">Sign in</button></p></form>");
        return html("Sign in to " + Json.str(store.community, "name"), form.toString());
    }

    private String forgotPasswordPage(String problem) {
        return html("Forgot your password?", (problem == null ? "" : "<p style=\"color:#b00\">" + escape(problem) + "</p>")
                + "<form method=\"post\" action=\"/pages/forgot_password\"><p>Enter your account's email address and we will send"
                + " you a link to choose a new password.</p><p><input name=\"email\" type=\"email\" placeholder=\"Email\"></p>"
                + "<p><button type=\"submit\">Send the link</button></p></form>");
    }

    private String forumPage() {
        List<JsonObject> posts = store.rows("groups", g -> "discussion".equals(Json.str(g, "type")) && Json.bool(g, "is_active")
                && !Json.bool(g, "$deleted") && views.mayRead(null, g));
        posts.sort(Json.byTime("created_at").reversed());
        StringBuilder list = new StringBuilder("<ul>");
        for (JsonObject post : posts.subList(0, Math.min(20, posts.size()))) {
            JsonObject shown = views.group(post, null);
            JsonObject author = Json.object(shown, "created_by");
            list.append("<li><b>").append(escape(author == null ? "" : Json.str(author, "username"))).append("</b>: ")
                    .append(escape(Json.str(post, "name"))).append(" <small>(").append(shown.get("messages_count"))
                    .append(" comments, ").append(shown.get("likes_count")).append(" likes)</small></li>");
        }
        return html(Json.str(store.client, "forum_name"), list.append("</ul>").toString());
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1>" + (body == null ? "" : body) + "</body></html>";
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
