package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A Facebook user whose account lacks a user name or an email (MainUser.isNotUpdatedProfile)
 * gives them here before using the app. In: the user (its bundle as the extras), "isNewUser",
 * "isGuest". The fields are saved with UpdateUser; the saved user is the signed-in user and the
 * app starts again at the launcher.
 */
public class ProfileCompletionActivity extends BaseActivity {

    public static final String EXTRA_IS_NEW_USER = "isNewUser";
    public static final String EXTRA_IS_GUEST = "isGuest";

    private MainUser user;
    private EditText usernameText;
    private EditText emailText;

    @Override
    protected boolean requiresSession() {
        // the user comes with the intent
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screensa_form);
        AppUtils.addToolBar(this);
        ActionBarUtils.setTitle(this, getString(R.string.screensa_profile_completion_title));

        Object extrasUser = ConversionHelper.objectFromBundle(getIntent().getExtras());
        user = extrasUser instanceof MainUser ? (MainUser) extrasUser : AppSession.getInstance().getMainUser();
        if (user == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.screensa_form_message)).setText(R.string.screensa_profile_completion_message);
        LinearLayout fields = (LinearLayout) findViewById(R.id.screensa_form_fields);
        usernameText = field(fields, R.string.hint_register_username, InputType.TYPE_CLASS_TEXT);
        emailText = field(fields, R.string.hint_register_email, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // a Facebook account starts with its Facebook id as the user name
        String fbId = ObvomexPrefs.getAppPrefs(this).getValueByKey("fb_id", null);
        if (!StringUtils.isBlank(user.getUsername()) && !user.getUsername().equals(fbId)) {
            usernameText.setText(user.getUsername());
        }
        if (!StringUtils.isBlank(user.getEmail())) {
            emailText.setText(user.getEmail());
        }

        Button save = (Button) findViewById(R.id.screensa_form_button);
        save.setText(R.string.title_done);
        save.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private EditText field(LinearLayout fields, int hintResId, int inputType) {
        EditText editText = new EditText(this);
        editText.setHint(hintResId);
        editText.setInputType(inputType);
        editText.setSingleLine(true);
        fields.addView(editText);
        return editText;
    }

    private void save() {
        String username = usernameText.getText().toString().trim();
        String email = emailText.getText().toString().trim();
        if (username.isEmpty()) {
            usernameText.setError(getString(R.string.error_required_username));
            return;
        }
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError(getString(email.isEmpty() ? R.string.error_required_email : R.string.error_invalid_email));
            return;
        }
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(user.getId());
        final APIRequest request = builder.build();
        request.setKeyValue("username", username);
        request.setKeyValue("email", email);
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdateUser, request);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (response.isSuccess()) {
                            onSaved((MainUser) response);
                        } else {
                            showResponseError(response);
                        }
                    }
                });
            }
        }, "profile-completion").start();
    }

    private void onSaved(MainUser saved) {
        AppDelegate.getUserManager().setUser(saved);
        AppSession.getInstance().setMainUser(saved);
        AppDelegate.getInstance().setThisAsNewUser(getIntent().getBooleanExtra(EXTRA_IS_NEW_USER, false));
        SharedPref.getInstance(this).setProfileUpdate(true);
        Intent intent = new Intent(this, AppLauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
