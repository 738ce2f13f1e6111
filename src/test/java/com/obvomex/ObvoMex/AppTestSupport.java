package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannableStringBuilder;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.SharedPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the server stand-in is up (started as the README starts it), the main looper runs while
 * the app's background requests come back, and the next screen the app starts is opened from its Intent.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts stubs/server the way the README and CI do, unless it already answers. */
    public static void serverUp() throws Exception {
        if (answers()) return;
        Process p = new ProcessBuilder("stubs/server/start").directory(new File(System.getProperty("user.dir")))
                .inheritIO().start();
        assertEquals("stubs/server/start", 0, p.waitFor());
    }

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8180/api/client").openConnection();
            c.setConnectTimeout(1000);
            return c.getResponseCode() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds (the app's requests answer on it), at most 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /**
     * The device is online as a phone with internet is: Robolectric's default network has no
     * NET_CAPABILITY_INTERNET, which the app's network check (AppUtils.isNetworkAvailable) asks for.
     */
    public static void online() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Loads the client's settings into the session, as the launcher does. */
    private static void loadClientSettings() throws InterruptedException {
        Response[] answer = new Response[1];
        RestContext.getClientSettingsAsync(r -> answer[0] = r);
        waitUntil("the client settings", () -> answer[0] != null);
        AppSession.getInstance().setObvoMexClient((ObvoMexClient) answer[0]);
    }

    /** Registers a new user (the server gives signup coins, score 0: Bronze) as the register form does, and keeps them as it does. */
    public static MainUser register(String prefix) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        loadClientSettings();
        Response[] answer = new Response[1];
        String name = prefix + System.nanoTime();
        RequestBuilder.UserBuilder user = RequestBuilder.getUserBuilder();
        user.setUsername(context, name);
        user.setPassword(context, name + "-pass");
        user.setEmail(context, name + "@example.org");
        user.setDeviceId(AppDelegate.getUserManager().getUDID());
        user.setDeviceType("android");
        user.build();
        RestContext.registerUserAsync(null, user, r -> answer[0] = r);
        waitUntil("the registration", () -> answer[0] != null);
        assertTrue("registration of " + name + ": " + answer[0], answer[0].isSuccess());
        MainUser registered = (MainUser) answer[0];
        AppDelegate.getUserManager().setUser(registered);
        AppSession.getInstance().setMainUser(registered);
        return registered;
    }

    /** Signs up a new user of their own (prefix + a unique number) with the app's request, then signs them in. */
    public static MainUser signUp(String prefix, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = prefix + System.nanoTime();
        RequestBuilder.UserBuilder user = RequestBuilder.getUserBuilder();
        user.setUsername(context, name);
        user.setEmail(context, name + "@example.org");
        user.setPassword(context, password);
        user.setDeviceId(AppDelegate.getUserManager().getUDID());
        user.setDeviceType("android");
        user.setCommunityId(Constants.DEFAULT_COMMUNITY_ID);
        Response[] answer = new Response[1];
        RestContext.registerUserAsync(null, user, r -> answer[0] = r);
        waitUntil("the sign-up", () -> answer[0] != null);
        assertTrue("sign-up of " + name, answer[0].isSuccess());
        return signIn(name, password);
    }

    /**
     * Signs a seeded user in with the app's own login request, as the login form sends it, and keeps the user as the
     * form does (UserManager and AppSession); the client's settings are loaded as the launcher loads them.
     */
    public static MainUser signIn(String username, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        loadClientSettings();
        Response[] answer = new Response[1];
        RequestBuilder.UserBuilder user = RequestBuilder.getUserBuilder();
        user.setUsernameLogin(context, username);
        user.setPasswordLogin(context, new SpannableStringBuilder(password));
        user.setDeviceId(AppDelegate.getUserManager().getUDID());
        user.setDeviceType("android");
        user.setCommunityId(Constants.DEFAULT_COMMUNITY_ID);
        RestContext.loginUserAsync(null, user, r -> answer[0] = r);
        waitUntil("the login", () -> answer[0] != null);
        assertTrue("login of " + username, answer[0].isSuccess());
        MainUser signedIn = (MainUser) answer[0];
        AppDelegate.getUserManager().setUser(signedIn);
        AppSession.getInstance().setMainUser(signedIn);
        return signedIn;
    }

    private static String postsAuthor;
    private static String postsToken;
    private static final Set<String> POSTS_BEFORE = new HashSet<>();

    /**
     * Notes the signed-in user's forum posts as they are now: the posts the user adds in this test are deleted after
     * it (TestObvoMexAppDelegate.afterTest) with the app's own delete, so the test leaves the forum as it found it.
     */
    public static void deleteNewPostsAfterTest() {
        postsAuthor = AppSession.getInstance().getMainUser().getId();
        postsToken = SharedPref.getInstance(RuntimeEnvironment.getApplication()).getAccessToken();
        POSTS_BEFORE.clear();
        POSTS_BEFORE.addAll(ownPosts());
    }

    /** Deletes, as their author, the posts added since deleteNewPostsAfterTest; waits until the server has none of them. */
    static void deleteNewPosts() throws InterruptedException {
        if (postsAuthor == null) return;
        try {
            SharedPref.getInstance(RuntimeEnvironment.getApplication()).setAccessToken(postsToken);
            for (String id : ownPosts()) {
                if (!POSTS_BEFORE.contains(id)) RestContext.deleteSelfForumGroup(id);
            }
            waitUntil("the test's forum posts deleted", () -> POSTS_BEFORE.containsAll(ownPosts()));
        } finally {
            postsAuthor = null;
        }
    }

    /** The ids of the noted user's newest posts (the first page of their profile's list). */
    @SuppressWarnings("unchecked")
    private static Set<String> ownPosts() {
        APIRequest.Builder request = RequestBuilder.getBuilder();
        request.setPathIds(postsAuthor);
        Set<String> ids = new HashSet<>();
        for (Group post : (ResponseList<Group>) AppDelegate.getAPIClient().requestSync(RequestType.GetOwnUserGroup, request.build())) {
            ids.add(post.getId());
        }
        return ids;
    }

    /** The next screen the app started: it must be of this class; it is created from that Intent and shown. */
    public static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil("a " + screen.getSimpleName(), () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }
}
