/*
 * Shows the post-registration email verification screen with a themed logo, a message, a continue
 * button and a resend-link action. Continuing is triggered either by the button or by an
 * email-verified broadcast that arrives while the activity is resumed. It sets new-user and login
 * flags, then routes to community browsing or finishes back. Resending shows a progress dialog
 * that the REST callback dismisses before an alert reports success or failure. The back key is
 * swallowed, so continue is the way off this screen.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ThemeUtils;

import java.util.List;

public class ActivityVerifyEmail extends AppCompatActivity implements View.OnClickListener {

    private ProgressDialogFragment mProgressDialogFragment;

    /**
     * Registered only between onResume and onPause, so a verification broadcast sent while the
     * screen is paused is not received. The action must match exactly.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("com.geekchat.intent.action.EMAIL_VERIFIED")) {
                onContinueCalled();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_mail);

        ImageView imageViewLogo = (ImageView) findViewById(R.id.logo);
        TextView textViewtextthankyou = (TextView) findViewById(R.id.textthankyou);
        TextView textViewVerifyMessage = (TextView) findViewById(R.id.text_verify_message);
        Button buttonCountinue = (Button) findViewById(R.id.button_countinue);
        TextView textResendLink = (TextView) findViewById(R.id.link_resend_verify_link);

        // The heading, the link and the continue button all take the same primary colour from
        // AppUtils.
        textViewtextthankyou.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        setPostRegistrationText(textViewVerifyMessage);
        textResendLink.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        textResendLink.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        AppUtils.setUnderline(textResendLink);
        textResendLink.setOnClickListener(this);
        buttonCountinue.setOnClickListener(this);


        setImage(imageViewLogo);
        ThemeUtils.setviewBackgroundTheme(this, buttonCountinue, 0, 2, 0, 0, AppUtils.getObvomexPrimaryColorCms(this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.geekchat.intent.action.EMAIL_VERIFIED");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and ContextCompat
        // applies the flag across API levels.
        ContextCompat.registerReceiver(this, contentChangedReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so every unregister follows a register in the
        // lifecycle.
        unregisterReceiver(contentChangedReceiver);
    }

    /**
     * Picks the logo in order: the client's login logo when it is non-blank, else the session
     * community's icon, else the URL stays empty.
     */
    private void setImage(ImageView iconImageView) {
        String imageUrl = "";
        final ObvoMexClient clientCms = AppDelegate.getInstance().getObvomexClient();
        if (clientCms != null && !StringUtils.isBlank(clientCms.getWebsite_login_logo())) {
            imageUrl = clientCms.getWebsite_login_logo();
        } else if (AppSession.getInstance().getCommunity() != null) {
            imageUrl = AppSession.getInstance().getCommunity().getIconUrl();
        }
        ImageHelper.displayDefaultImage(imageUrl, iconImageView);
    }

    private void setPostRegistrationText(TextView textViewVerifyMessage) {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        final ObvoMexClient clientCms = AppDelegate.getInstance().getObvomexClient();

        String textPostRegistration = getString(R.string.verify_email_post_registration_message);

        if (clientCms != null) {
            textPostRegistration = clientCms.getPostRegistrationMessage(this);
        }
        if (textPostRegistration.contains("####")) {
            textPostRegistration = textPostRegistration.replace("####", mainUser != null && mainUser.getEmail() != null ? mainUser.getEmail() : "");
        }
        textViewVerifyMessage.setText(textPostRegistration);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_countinue:
                onContinueCalled();
                break;

            case R.id.link_resend_verify_link:
                // The dialog is shown before the request starts, and the request's callback is
                // what dismisses it.
                showProgressDialog(R.string.dialog_msg_wait);
                resendVerificationLink();
                break;

        }
    }

    private void onContinueCalled() {

        // These flags are set before navigating, so the screens that follow see a new user coming
        // from login.
        AppDelegate.getInstance().setThisAsNewUser(true);
        SharedPref.getInstance(this).setReferrralProgramLaunched(false);
        SharedPref.getInstance(ActivityVerifyEmail.this).setFromLogin(true);
        AppDelegate.getUserManager().setFacebookConnected(true);

        List<Community> communitySubscription = AppSession.getInstance().getMainUser().getCommunitySubscriptions();
        // In the umbrella build, a user with no community subscriptions (null or empty list) goes
        // to community browsing with its done option, and this screen finishes.
        if (Constants.IS_UMBRELLA_APP && (communitySubscription == null || communitySubscription.size() == 0)) {
            Intent intent = new Intent(ActivityVerifyEmail.this, BrowseCommunitiesActivity.class);
            intent.putExtra("browse_community_show_done", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // When this activity is alone in its task, the launcher is started first so finishing
            // does not leave the task empty.
            if (isTaskRoot()) {
                Intent intent = new Intent(ActivityVerifyEmail.this, AppLauncherActivity.class);
                startActivity(intent);
            }
            // A caller that started this screen for a result gets RESULT_OK only when the app
            // reports a new user; otherwise it gets the default result.
            if (AppDelegate.getInstance().isNewUser()) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    private void resendVerificationLink() {
        RestContext.resendVerifyLinkAsynk(new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // The progress dialog is dismissed first on every outcome, and a failed resend
                // shows the reset-password failure text.
                dismissProgressDialog();
                if (!result.isSuccess()) {
                    showAlertDialog(getString(R.string.message_reset_password_fail));
                } else {
                    showAlertDialog(getString(R.string.message_success_resend_verification_link));
                }
            }
        });

    }


    /**
     * Left empty on purpose to block back navigation, so the user cannot skip the verification
     * step.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Reuses the existing dialog: a second call while one is showing updates its message instead
     * of opening another.
     */
    public final synchronized void showProgressDialog(int messageResId) {
        if (mProgressDialogFragment == null) {
            mProgressDialogFragment = ProgressDialogFragment.show(this, messageResId);
        } else {
            mProgressDialogFragment.showUpdate(messageResId);
        }
    }

    /**
     * The reference is cleared only when attemptDismiss reports success; otherwise it is kept, so
     * later calls still reach that dialog.
     */
    public final synchronized void dismissProgressDialog() {
        if (mProgressDialogFragment != null) {
            if (mProgressDialogFragment.attemptDismiss()) {
                mProgressDialogFragment = null;
            }
        }
    }


    private void showAlertDialog(final String message) {
        // Builds a dialog titled with the client name and tagged ButtonDialogFragment, with a
        // single OK button whose id is ok.
        ButtonDialogFragment.Builder b = new ButtonDialogFragment.Builder(getString(R.string.client_name),
                message,
                "ButtonDialogFragment");
        b.addButton("ok", getString(R.string.button_ok));
        b.showDialog(this);
    }
}
