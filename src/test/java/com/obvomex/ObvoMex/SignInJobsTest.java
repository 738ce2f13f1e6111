package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.ui.activity.ActivityVerifyEmail;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedListActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.FragmentHostActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.OpenIdLoginActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.ui.custom.CTAButtonView;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.ui.home.MosaicHomeFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Guest gate, login, register, Facebook login, OpenID login, verify email, home: each from the
 * launcher, through the home's own buttons and the sign-in form.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    private static final String AFTER_PARTY = "After-party (21+)";

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
    }

    // ---- login ---------------------------------------------------------------------------------

    @Test
    public void guestLogsInFromTheHomeAndTheHomeShowsTheUser() throws Exception {
        HomeActivity home = guestHome();
        UserFormFragment form = tapLogin(home);
        logIn(form, "alice", "alice-pass");

        HomeActivity userHome = AppTestSupport.open(HomeActivity.class);
        assertTrue(home.isFinishing());
        MainUser alice = AppSession.getInstance().getMainUser();
        assertEquals("alice", alice.getUsername());
        assertFalse(alice.isGuest());
        assertEquals("alice", AppDelegate.getUserManager().getUser().getUsername());
        AppTestSupport.waitUntil("the user's status bar", () -> shown(userHome, R.id.layout_registered_user));
        assertFalse(shown(userHome, R.id.layout_guest_user));
        assertEquals(StringUtils.formatRelativeNumber(alice.getScore(), 1000L, 1), text(userHome, R.id.textview_points));
        assertEquals("points are shortened without losing a digit", "4.1K", StringUtils.formatRelativeNumber(4100, 1000L, 1));
        assertFalse(text(userHome, R.id.textview_min_level).isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheLoginErrorAndKeepsTheGuest() throws Exception {
        HomeActivity home = guestHome();
        UserFormFragment form = tapLogin(home);
        logIn(form, "alice", "not-her-password");

        // The server answers 401; the form shows its invalid-login dialog with register / forgot / try again.
        ButtonDialogFragment dialog = buttonDialog(home);
        assertEquals(home.getString(R.string.warning_msg_login_invalid_user_error), dialogMessage(dialog));
        assertNotNull(dialog.getView().findViewWithTag("forgot_pwd"));
        assertTrue(AppSession.getInstance().getMainUser().isGuest());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // "Register now" in that dialog turns the form over to the registration form.
        dialog.getView().findViewWithTag("register").performClick();
        UserFormFragment register = shownForm(home, R.id.registerLayout);
        assertNotNull(register);
    }

    @Test
    public void accountMadeWithFacebookIsToldToLogInWithFacebook() throws Exception {
        HomeActivity home = guestHome();
        UserFormFragment form = tapLogin(home);
        logIn(form, "erin", "any-password");

        // The server's 401 says UsesFacebookLogin; the form tells her so instead of the invalid-login dialog.
        GatesTestSupport.dialogSaying(home.getString(R.string.warning_msg_login_invalid_user_error_facebook, home.getString(R.string.client_name)));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment"));
        assertTrue(AppSession.getInstance().getMainUser().isGuest());
    }

    // ---- register, verify email ---------------------------------------------------------------------

    @Test
    public void newUserRegistersAndLandsOnTheVerifyEmailScreen() throws Exception {
        HomeActivity home = guestHome();
        String name = register(home);

        ActivityVerifyEmail verify = AppTestSupport.open(ActivityVerifyEmail.class);
        assertTrue(home.isFinishing());
        MainUser user = AppSession.getInstance().getMainUser();
        assertEquals(name, user.getUsername());
        assertFalse(user.isGuest());
        assertEquals(name, AppDelegate.getUserManager().getUser().getUsername());
        // The client's post-registration message.
        assertEquals(AppSession.getInstance().getObvoMexClient().getPostRegistrationMessage(verify),
                ((TextView) verify.findViewById(R.id.text_verify_message)).getText().toString());
    }

    @Test
    public void registerFormChecksItsFieldsBeforeAnyRequest() throws Exception {
        HomeActivity home = guestHome();
        UserFormFragment form = tapRegister(home);
        type(form, R.id.etRegisterEmail, "not-an-email");
        form.getView().findViewById(R.id.register).performClick();

        AppTestSupport.waitUntil("the form's warning", () -> ShadowDialog.getLatestDialog() != null);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(home.getString(R.string.error_required_username)));
        assertTrue(message, message.contains(home.getString(R.string.error_invalid_email)));
        assertTrue(message, message.contains(home.getString(R.string.error_required_password)));
        // Nothing was sent: no optional-fields prompt, no progress, no next screen, still a guest.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment"));
        assertFalse(home.isShowingProgress());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(AppSession.getInstance().getMainUser().isGuest());
    }

    @Test
    public void takenUsernameShowsTheServersMessage() throws Exception {
        HomeActivity home = guestHome();
        UserFormFragment form = tapRegister(home);
        type(form, R.id.etRegisterUsername, "alice");
        type(form, R.id.etRegisterEmail, "other" + System.nanoTime() + "@example.org");
        type(form, R.id.etRegisterPassword, "secret-42");
        form.getView().findViewById(R.id.register).performClick();
        buttonDialog(home).getView().findViewWithTag("continue").performClick();

        AppTestSupport.waitUntil("the server's answer", () -> ShadowDialog.getLatestDialog() != null && !home.isShowingProgress());
        assertEquals("Username has already been taken.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(AppSession.getInstance().getMainUser().isGuest());
    }

    @Test
    public void verifyEmailResendsTheLinkThenContinuesToTheHome() throws Exception {
        String name = register(guestHome());
        ActivityVerifyEmail verify = AppTestSupport.open(ActivityVerifyEmail.class);

        verify.findViewById(R.id.link_resend_verify_link).performClick();
        assertEquals(verify.getString(R.string.message_success_resend_verification_link), dialogMessage(buttonDialog(verify)));

        verify.findViewById(R.id.button_countinue).performClick();
        assertTrue(verify.isFinishing());
        Robolectric.buildActivity(AppLauncherActivity.class, nextStarted(AppLauncherActivity.class)).setup();
        HomeActivity home = AppTestSupport.open(HomeActivity.class);
        assertEquals(name, AppSession.getInstance().getMainUser().getUsername());
        AppTestSupport.waitUntil("the new user's status bar", () -> shown(home, R.id.layout_registered_user));
    }

    @Test
    public void verifyEmailKeepsBackAndTakesTheVerifiedBroadcastAsContinue() throws Exception {
        register(guestHome());
        ActivityVerifyEmail verify = AppTestSupport.open(ActivityVerifyEmail.class);
        verify.onBackPressed();
        assertFalse(verify.isFinishing());

        verify.sendBroadcast(new Intent(Constants.EMAIL_VERIFIED).setPackage(verify.getPackageName()));
        AppTestSupport.waitUntil("the screen to close", verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertNotNull(nextStarted(AppLauncherActivity.class));
    }

    @Test
    public void newUserOpensTheMailedLinkAndThenMayPostInTheForum() throws Exception {
        AppTestSupport.online();
        MainUser user = AppTestSupport.register("mailed");
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        AppUtils.openForumScreen(AppTestSupport.open(HomeActivity.class));
        ForumActivity forum = AppTestSupport.open(ForumActivity.class);
        shadowOf(forum).clickMenuItem(R.id.menu_new);
        ReminderVerifyEmailActivity reminder = AppTestSupport.open(ReminderVerifyEmailActivity.class);

        // The server's log stands in for the mail (README): the user opens the link it holds for their address.
        String page = browse(mailedLink(user.getEmail()), null);
        assertTrue(page, page.contains("Email verified"));
        reminder.findViewById(R.id.button_countinue).performClick();
        AppTestSupport.waitUntil("the reminder to close", reminder::isFinishing);
        assertTrue(AppSession.getInstance().getMainUser().isEmailVerified());

        shadowOf(forum).clickMenuItem(R.id.menu_new);
        AppTestSupport.open(NewDiscussionActivity.class);
    }

    // ---- guest gate ------------------------------------------------------------------------------

    @Test
    public void guestIsTurnedToSignInAndBackWithTheUser() throws Exception {
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        ActivityController<HomeActivity> below = Robolectric.buildActivity(HomeActivity.class, nextStarted(HomeActivity.class)).setup();
        HomeActivity home = below.get();
        ctaTile(home, AFTER_PARTY).performClick();
        below.pause();

        TransparentActivity gate = AppTestSupport.open(TransparentActivity.class);
        assertTrue(gate.getIntent().getBooleanExtra("SplashContainerFragmentGuestSignIn", false));
        // The link was not opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(AppSession.getInstance().getMainUser().isGuest());

        gate.findViewById(R.id.sign_in_login).performClick();
        UserFormFragment form = shownForm(gate, R.id.loginLayout);
        logIn(form, "alice", "alice-pass");
        AppTestSupport.waitUntil("the gate to close", gate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        assertEquals("alice", AppSession.getInstance().getMainUser().getUsername());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> TransparentActivity.ACTION_USER_CHANGED.equals(i.getAction())));
        // Back on the home, the status bar is the user's.
        below.resume();
        AppTestSupport.waitUntil("the user's status bar", () -> shown(home, R.id.layout_registered_user));
        assertFalse(shown(home, R.id.layout_guest_user));
    }

    @Test
    public void signedInUserPassesTheGate() throws Exception {
        AppTestSupport.signIn("alice", "alice-pass");
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        HomeActivity home = AppTestSupport.open(HomeActivity.class);
        ctaTile(home, AFTER_PARTY).performClick();

        Intent next = nextStarted(FragmentHostActivity.class);
        assertEquals("http://localhost:8180/pages/afterparty", next.getStringExtra(WebViewFragment.EXTRA_KEY_URL));
    }

    // ---- Facebook, OpenID -------------------------------------------------------------------------

    @Test
    public void facebookLoginEndsInErrorAndTheGuestStaysSignedOut() throws Exception {
        HomeActivity home = guestHome();
        UserFormFragment form = tapLogin(home);
        // fb_login_option 0: the SDK's login, not the web (FSD) page.
        assertEquals(0, AppSession.getInstance().getObvoMexClient().getFb_login_option());
        View facebook = form.getView().findViewById(R.id.btnLoginFacebookConnectLayout);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        facebook.performClick();
        AppTestSupport.waitUntil("the SDK's error", () -> ShadowLog.getLogsForTag("UserFormFragment").stream()
                .anyMatch(l -> l.msg.startsWith("Facebook login is not available")));

        assertTrue(AppSession.getInstance().getMainUser().isGuest());
        assertNull(AppDelegate.getUserManager().getUser());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(home.isShowingProgress());
        assertTrue(form.isVisible());
    }

    @Test
    public void openIdIsOffSoLoginGoesToTheEmailForm() throws Exception {
        assertFalse(RuntimeEnvironment.getApplication().getResources().getBoolean(R.bool.IS_OPENID_ENABLED));
        HomeActivity home = guestHome();
        assertNotEquals(home.getString(R.string.OPENID_BUTTON_TEXT), text(home, R.id.button_login));
        assertTrue(shown(home, R.id.button_register));

        UserFormFragment form = tapLogin(home);
        assertEquals(View.GONE, form.getView().findViewById(R.id.registerLayout).getVisibility());
        // No OpenIdLoginActivity (request 23) was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void openIdLoginThroughTheServersPagesSignsTheUserIn() throws Exception {
        HomeActivity home = guestHome();
        Fragment mosaic = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            mosaic = f instanceof MosaicHomeFragment ? f : mosaic;
        }
        // As the home's login button starts it when OpenID is on.
        mosaic.startActivityForResult(new Intent(home, OpenIdLoginActivity.class), 23);
        OpenIdLoginActivity login = AppTestSupport.open(OpenIdLoginActivity.class);

        // The web view's part: the server's sign-in page, filled in and sent; its redirect comes back to the app.
        WebView web = login.findViewById(R.id.webView);
        String authorize = shadowOf(web).getLastLoadedUrl();
        assertTrue(browse(authorize, null).contains("Sign in to"));
        String back = browse("http://localhost:8180/oauth/authorize", Uri.parse(authorize).getEncodedQuery() + "&username=alice&password=alice-pass");
        assertTrue(back, back.startsWith(login.getString(R.string.OPENID_REDIRECT_URI) + "?code="));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
        AppTestSupport.waitUntil("the code exchanged", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        shadowOf(home).receiveResult(login.getIntent(), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        AppTestSupport.waitUntil("alice signed in", () -> "alice".equals(AppSession.getInstance().getMainUser().getUsername()));
        assertFalse(AppSession.getInstance().getMainUser().isGuest());
        AppTestSupport.waitUntil("the user's status bar", () -> shown(home, R.id.layout_registered_user));

        // Logging out forgets the OpenID token too, so the next login shows the sign-in page again.
        home.logoutAndGoToLoginScreen();
        OpenIdLoginActivity again = Robolectric.buildActivity(OpenIdLoginActivity.class).setup().get();
        String page = shadowOf((WebView) again.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(String.valueOf(page), page != null && page.startsWith(again.getString(R.string.OPENID_AUTHORIZATION_ENDPOINT) + "?"));
    }

    // ---- home --------------------------------------------------------------------------------------

    @Test
    public void homeShowsTheSeededCarouselTopicsCtasAndWidget() throws Exception {
        AppTestSupport.signIn("alice", "alice-pass");
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        HomeActivity home = AppTestSupport.open(HomeActivity.class);

        CarousalView carousel = home.findViewById(R.id.carousal_view_home);
        AppTestSupport.waitUntil("the carousel", () -> texts(carousel).contains("Tour 2025 announced"));
        assertTrue(texts(carousel).contains("Tour 2025 shirt"));

        List<String> tiles = new ArrayList<>();
        AppTestSupport.waitUntil("the CTA rows", () -> {
            tiles.clear();
            for (CTAButtonView tile : ctaTiles(home.findViewById(R.id.homeScreenMainView))) {
                tiles.add(GatesTestSupport.texts(tile).trim());
            }
            return tiles.contains("Tour Dates");
        });
        assertTrue(tiles.toString(), tiles.contains("Latest News") && tiles.contains("Fan Forum") && tiles.contains(AFTER_PARTY));

        WebView widget = home.findViewById(R.id.html_widget_web_view);
        AppTestSupport.waitUntil("the HTML widget", () -> shadowOf(widget).getLastLoadData() != null);
        assertTrue(shadowOf(widget).getLastLoadData().data.contains("Tour 2025"));

        // The topics are in the menu behind the home icon.
        shadowOf(home).clickMenuItem(android.R.id.home);
        Intent menu = nextStarted(FeaturedFeedListActivity.class);
        assertEquals(HomeActivity.class.getName(), menu.getStringExtra("extra_from_class"));
        assertTrue(shown(home, R.id.layout_registered_user));
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private static HomeActivity guestHome() throws Exception {
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        return AppTestSupport.open(HomeActivity.class);
    }

    /** The home's login button takes its taps through a touch listener: a finger down and up. */
    private static UserFormFragment tapLogin(HomeActivity home) throws Exception {
        tap(home.findViewById(R.id.button_login));
        return shownForm(home, R.id.loginLayout);
    }

    private static UserFormFragment tapRegister(HomeActivity home) throws Exception {
        tap(home.findViewById(R.id.button_register));
        return shownForm(home, R.id.registerLayout);
    }

    /** Fills the registration form with a new user and sends it, past the optional-fields prompt. */
    private static String register(HomeActivity home) throws Exception {
        UserFormFragment form = tapRegister(home);
        String name = "fan" + System.nanoTime() % 1000000000L;
        type(form, R.id.etRegisterUsername, name);
        type(form, R.id.etRegisterEmail, name + "@example.org");
        type(form, R.id.etRegisterPassword, "secret-42");
        form.getView().findViewById(R.id.register).performClick();
        ButtonDialogFragment optional = buttonDialog(home);
        assertTrue(dialogMessage(optional), !dialogMessage(optional).isEmpty());
        optional.getView().findViewWithTag("continue").performClick();
        return name;
    }

    private static void tap(View view) throws Exception {
        assertNotNull(view);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Types the user name and password in the login form and taps Log in. */
    private static void logIn(UserFormFragment form, String username, String password) {
        type(form, R.id.etLoginUserNameOrEmail, username);
        type(form, R.id.etLoginPassword, password);
        form.getView().findViewById(R.id.login).performClick();
    }

    private static void type(UserFormFragment form, int id, String text) {
        ((EditText) form.getView().findViewById(id)).setText(text);
    }

    private static UserFormFragment shownForm(FragmentActivity host, int section) throws Exception {
        UserFormFragment[] form = new UserFormFragment[1];
        AppTestSupport.waitUntil("the user form", () -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserFormFragment && f.getView() != null
                        && f.getView().findViewById(section).getVisibility() == View.VISIBLE) {
                    form[0] = (UserFormFragment) f;
                    return true;
                }
            }
            return false;
        });
        return form[0];
    }

    private static ButtonDialogFragment buttonDialog(FragmentActivity activity) throws Exception {
        ButtonDialogFragment[] dialog = new ButtonDialogFragment[1];
        AppTestSupport.waitUntil("a dialog", () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment");
            dialog[0] = f instanceof ButtonDialogFragment && f.getView() != null ? (ButtonDialogFragment) f : null;
            return dialog[0] != null;
        });
        return dialog[0];
    }

    private static String dialogMessage(ButtonDialogFragment dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.frg_dialog_message)).getText().toString();
    }

    /** The next screen the app started, which must be of this class. */
    private static Intent nextStarted(Class<? extends Activity> screen) throws Exception {
        Intent[] next = new Intent[1];
        AppTestSupport.waitUntil("a " + screen.getSimpleName(),
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The last verification link the server mailed to the address: its log stands in for the mail. */
    private static String mailedLink(String email) throws Exception {
        String link = null;
        for (String line : Files.readAllLines(Paths.get("target/server/server.log"))) {
            link = line.startsWith("verification email to " + email + ": ") ? line.substring(line.indexOf(": ") + 2) : link;
        }
        assertNotNull("no verification link for " + email, link);
        return link;
    }

    /** What a browser gets: the page, or where a redirect sends it; with a form, the form is posted. */
    private static String browse(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        if (status / 100 == 3) {
            return connection.getHeaderField("Location");
        }
        try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static CTAButtonView ctaTile(HomeActivity home, String title) throws Exception {
        CTAButtonView[] tile = new CTAButtonView[1];
        AppTestSupport.waitUntil("the tile " + title, () -> {
            for (CTAButtonView t : ctaTiles(home.findViewById(R.id.homeScreenMainView))) {
                if (title.equals(t.getCtaButtonBean().getTitle())) {
                    tile[0] = t;
                    return true;
                }
            }
            return false;
        });
        return tile[0];
    }

    private static List<CTAButtonView> ctaTiles(View root) {
        List<CTAButtonView> out = new ArrayList<>();
        if (root instanceof CTAButtonView) {
            out.add((CTAButtonView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(ctaTiles(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    private static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
