package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;

/**
 * The sign-in choices (log in, register) over the screen below. With
 * SplashContainerFragmentGuestSignIn=true it is the guest gate: "not now" goes back, and a
 * sign-in returns RESULT_OK to the screen the guest was on, which hears USER_CHANGED. Without it
 * the launcher sent a user who must sign in: a sign-in opens the main screen.
 */
public class TransparentActivity extends BaseActivity implements UserFormFragment.UserFormDelegate {

    public static final String EXTRA_GUEST_SIGN_IN = "SplashContainerFragmentGuestSignIn";
    public static final String ACTION_USER_CHANGED = "com.obvomex.ObvoMex.intent.action.USER_CHANGED";

    private static final int REQUEST_CODE_OPEN_ID = 23;

    private View choices;
    private boolean guestSignIn;

    /**
     * The sign-in itself needs no user.
     */
    @Override
    protected boolean requiresSession() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        guestSignIn = getIntent().getBooleanExtra(EXTRA_GUEST_SIGN_IN, false);

        choices = findViewById(R.id.sign_in_choices);
        View login = findViewById(R.id.sign_in_login);
        View register = findViewById(R.id.sign_in_register);
        int color = AppUtils.getObvomexPrimaryColorCms(this);
        login.setBackgroundColor(color);
        register.setBackgroundColor(color);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserForm(UserFormFragment.STATE_REGISTER_FORM);
            }
        });
        // Only one login button with OpenID, as on the home screen.
        if (Constants.IS_OPENID_ENABLED && !AppUtils.isPrivateCommunity()) {
            register.setVisibility(View.GONE);
        }
        findViewById(R.id.sign_in_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean formShown = getSupportFragmentManager().getBackStackEntryCount() > 0;
                choices.setVisibility(formShown ? View.GONE : View.VISIBLE);
                findViewById(R.id.toolbar).setVisibility(formShown ? View.VISIBLE : View.GONE);
                // The form hides the screen below; the choices let it show through.
                findViewById(R.id.base_fragment_container).setBackgroundColor(formShown ? Color.WHITE : Color.TRANSPARENT);
            }
        });
    }

    private void onLoginClicked() {
        if (!Constants.IS_OPENID_ENABLED || AppUtils.isPrivateCommunity()) {
            showUserForm(UserFormFragment.STATE_LOGIN_FORM);
        } else {
            startActivityForResult(new Intent(this, OpenIdLoginActivity.class), REQUEST_CODE_OPEN_ID);
        }
    }

    private void showUserForm(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt(UserFormFragment.EXTRA_STATE, state);
        getSegueBuilderTo(UserFormFragment.class).withArgs(bundle).addToBackStack().segueTo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OPEN_ID && resultCode == RESULT_OK && data != null) {
            loginWithOpenId(data.getStringExtra("code"));
        }
    }

    /**
     * The authorization code of the OpenID provider signs in to the server.
     */
    private void loginWithOpenId(String code) {
        try {
            RequestBuilder.FBUserBuilder builder = RequestBuilder.getFBUserBuilder();
            builder.setProviderName(getString(R.string.OAUTH_PROVIDER));
            builder.setAuthorizationCode(code);
            builder.setDeviceId(AppDelegate.getUserManager().getUDID());
            builder.setDeviceType("android");
            if (AppDelegate.getInstance().isGCMEnabled()) {
                builder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }
            APIRequest request = builder.build();
            showProgressDialog(R.string.dialog_msg_wait);
            RestContext.loginUserWithOpenIdAsync(request, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    dismissProgressDialog();
                    if (!response.isSuccess()) {
                        showResponseError(response);
                        return;
                    }
                    MainUser user = (MainUser) response;
                    AppDelegate.getUserManager().setUser(user);
                    AppSession.getInstance().setMainUser(user);
                    onRetriveNewUser(user);
                }
            });
        } catch (ErrorFilling errorFilling) {
            showErrorMessage(errorFilling);
        }
    }

    // ---- UserFormFragment.UserFormDelegate -------------------------------------------------------

    /**
     * Signed in (UserFormFragment has stored the user): the screens are told; the gate goes back
     * to the guest's screen, the launcher's sign-in to the main screen.
     */
    @Override
    public void onRetriveNewUser(MainUser userResponse) {
        sendBroadcast(new Intent(ACTION_USER_CHANGED).setPackage(getPackageName()));
        if (guestSignIn) {
            setResult(RESULT_OK);
        } else {
            AppLauncherActivity.openMainScreen(this);
        }
        finish();
    }

    @Override
    public void onRegisterRequested() {
        showUserForm(UserFormFragment.STATE_REGISTER_FORM);
    }

    @Override
    public void onForgotPaswordRequested() {
        Bundle extras = new Bundle();
        extras.putString(WebViewFragment.EXTRA_KEY_PAGE_TITLE, getString(R.string.forgot_password_title));
        ApplicationPager.openInternalWebView(this, getString(R.string.FORGOT_PASSWORD_URL), true, extras, false, true);
    }
}
