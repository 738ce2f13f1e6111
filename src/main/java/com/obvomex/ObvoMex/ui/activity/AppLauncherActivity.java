package com.obvomex.ObvoMex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: loads the community's settings (the client's, then the community's),
 * then opens the main screen for the stored user. Without one, a guest browses when login can be skipped or the home
 * screen offers login and register; otherwise the sign-in choices
 * come first.
 */
public class AppLauncherActivity extends ParentBaseActivity {

    /**
     * The intent of a screen that BaseActivity sent here for want of a session (a push tapped
     * while the app was not running); it opens again over the main screen.
     */
    public static final String EXTRA_SENT_SCREEN = "sent_screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_launcher);
        loadClientSettings();
    }

    private void loadClientSettings() {
        RestContext.getClientSettingsAsync(new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (isFinishing()) {
                    return;
                }
                if (response != null && response.isSuccess() && response instanceof ObvoMexClient) {
                    AppSession.getInstance().setObvoMexClient((ObvoMexClient) response);
                    loadCommunity();
                } else {
                    showRetry(response);
                }
            }
        });
    }

    /**
     * The community's settings, which the screens read from AppSession.
     */
    private void loadCommunity() {
        RestContext.getCommunityAsync(new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess() && response instanceof ResponseList && !((ResponseList<?>) response).isEmpty()) {
                    AppSession.getInstance().setCommunity((Community) ((ResponseList<?>) response).get(0));
                    route();
                } else {
                    showRetry(response);
                }
            }
        });
    }

    private void showRetry(Response response) {
        String message = response != null && response.hasNoConnection() ? getString(R.string.warning_internet)
                : getErrorText(response);
        if (StringUtils.isBlank(message)) {
            message = getString(R.string.warning_msg_unidentified_server_error);
        }
        showDialogWithOneButton(message, getString(R.string.baseui_retry), new IDialogListener() {
            @Override
            public void onDialogAction(String tag, String action) {
                loadClientSettings();
            }
        }, false);
    }

    private void route() {
        MainUser user = AppDelegate.getUserManager().getUser();
        if (user != null) {
            AppSession.getInstance().setMainUser(user);
            openMainScreen(this);
        } else if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION || Constants.IS_HOME_ENABLED) {
            AppSession.getInstance().setMainUser(newGuest());
            openMainScreen(this);
        } else {
            startActivity(new Intent(this, TransparentActivity.class));
            finish();
            return;
        }
        Intent sent = getIntent().getParcelableExtra(EXTRA_SENT_SCREEN);
        if (sent != null && !sent.getComponent().getClassName().equals(mainScreen().getName())) {
            startActivity(sent);
        }
        finish();
    }

    /**
     * A guest of this device: no account, only the device id as guest_uuid. Not stored, so the
     * next start asks again.
     */
    private static MainUser newGuest() {
        JSONObject json = new JSONObject();
        try {
            json.put("is_guest", true);
            json.put("guest_uuid", AppDelegate.getUserManager().getUDID());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ConversionHelper.objectFromJson(json.toString(), MainUser.class);
    }

    /**
     * The main screen: the home screen, or the feed when the build has no home.
     */
    public static void openMainScreen(Activity activity) {
        Intent intent = new Intent(activity, mainScreen());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    private static Class<? extends Activity> mainScreen() {
        return Constants.IS_HOME_ENABLED ? HomeActivity.class : FeedActivity.class;
    }
}
