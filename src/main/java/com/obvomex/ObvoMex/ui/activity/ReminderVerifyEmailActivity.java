package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The user tried something that needs a verified email address. The link can be sent
 * again; "Continue" asks the server whether the address is verified by now and, when it is, keeps
 * that on the signed-in user and closes.
 */
public class ReminderVerifyEmailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mail);
        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);

        MainUser user = AppSession.getInstance().getMainUser();
        String email = user == null || user.getEmail() == null ? "" : user.getEmail();
        ((TextView) findViewById(R.id.textthankyou)).setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        ((TextView) findViewById(R.id.text_verify_message)).setText(getString(R.string.screensa_verify_reminder, email));
        TextView resend = (TextView) findViewById(R.id.link_resend_verify_link);
        resend.setText(R.string.screensa_verify_resend);
        resend.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        resend.setOnClickListener(this);
        Button buttonContinue = (Button) findViewById(R.id.button_countinue);
        buttonContinue.setOnClickListener(this);

        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        if (client != null && !StringUtils.isBlank(client.getWebsite_login_logo())) {
            ImageHelper.displayDefaultImage(client.getWebsite_login_logo(), (ImageView) findViewById(R.id.logo));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.link_resend_verify_link) {
            showProgressDialog(R.string.dialog_msg_wait);
            RestContext.resendVerifyLinkAsynk(new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        showWarningDialog(getString(R.string.message_success_resend_verification_link));
                    } else {
                        showResponseError(response);
                    }
                }
            });
        } else if (v.getId() == R.id.button_countinue) {
            checkVerified();
        }
    }

    private void checkVerified() {
        final MainUser user = AppSession.getInstance().getMainUser();
        if (user == null) {
            finish();
            return;
        }
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = RestContext.getUser(user.getId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (!response.isSuccess()) {
                            showResponseError(response);
                        } else if (((MainUser) response).isEmailVerified()) {
                            // the server's copy of the user, verified, becomes the signed-in one
                            MainUser verified = (MainUser) response;
                            AppDelegate.getUserManager().setUser(verified);
                            AppSession.getInstance().setMainUser(verified);
                            finish();
                        } else {
                            showWarningDialog(getString(R.string.screensa_verify_not_yet));
                        }
                    }
                });
            }
        }, "verify-email-check").start();
    }
}
