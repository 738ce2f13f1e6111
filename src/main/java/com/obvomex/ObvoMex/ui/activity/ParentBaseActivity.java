package com.obvomex.ObvoMex.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * What every screen of the app can do: the guest gate, the "please wait" spinner and the message
 * dialogs, including the server's error text. The dialog methods may be called from any thread.
 */
public class ParentBaseActivity extends AppCompatActivity {

    /**
     * Told when the OK button of a warning dialog of this activity is pressed, when the activity
     * implements it.
     */
    public interface AlertButtonListener {
        void onClickOk();

        View getChromeView();

        void setMetaData();
    }

    /**
     * The support address in the server's texts, for the community's own.
     */
    public static final String SUPPORT_EMAIL_PLACEHOLDER = "customer.support@obvomex.com";

    private ProgressDialogFragment mProgressDialogFragment;

    /**
     * True when login can be skipped or the user is not a guest. A guest (or nobody) gets the
     * sign-in choices (TransparentActivity) and false.
     */
    public boolean checkGuestUserWithWarning() {
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
            return true;
        }
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null && !user.isGuest()) {
            return true;
        }
        Intent intent = new Intent(this, TransparentActivity.class);
        intent.putExtra(TransparentActivity.EXTRA_GUEST_SIGN_IN, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        return false;
    }

    // ---- progress ---------------------------------------------------------------------------------

    /**
     * One spinner per screen; a second call only changes its message.
     */
    public void showProgressDialog(int messageResId) {
        showProgressDialog(messageResId, false);
    }

    /**
     * As showProgressDialog(int); a cancelable spinner goes away with the back button.
     */
    public void showProgressDialog(final int messageResId, final boolean cancelable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(messageResId, cancelable);
                }
            });
            return;
        }
        if (isFinishing()) {
            return;
        }
        // A cancelable spinner the user closed is no longer known to any fragment manager.
        if (mProgressDialogFragment == null || mProgressDialogFragment.getFragmentManager() == null) {
            mProgressDialogFragment = ProgressDialogFragment.show(this, messageResId, cancelable);
        } else {
            mProgressDialogFragment.showUpdate(messageResId);
        }
    }

    public void dismissProgressDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });
            return;
        }
        if (mProgressDialogFragment != null && (mProgressDialogFragment.getFragmentManager() == null
                || mProgressDialogFragment.attemptDismiss())) {
            mProgressDialogFragment = null;
        }
    }

    public boolean isShowingProgress() {
        return mProgressDialogFragment != null && mProgressDialogFragment.getFragmentManager() != null;
    }

    // ---- dialogs ----------------------------------------------------------------------------------

    public void showWarningDialog(int messageResId) {
        showWarningDialog(getString(messageResId));
    }

    /**
     * The message with an OK button, under the client's name.
     */
    public void showWarningDialog(String message) {
        showMessageDialog(getString(R.string.client_name), message, getString(R.string.button_ok), null, true, true);
    }

    /**
     * A message the server sent (or one about the server failing), with an OK button.
     */
    public void showMsgServerError(String message) {
        showMessageDialog(getString(R.string.client_name), message, getString(R.string.button_ok), null, true, false);
    }

    /**
     * As showMsgServerError(String); with fillSupportEmails, the support address the server's
     * blocked-user texts name is replaced by the community's supporter addresses.
     */
    public void showMsgServerError(String message, boolean fillSupportEmails) {
        if (fillSupportEmails && message != null && message.contains(SUPPORT_EMAIL_PLACEHOLDER)) {
            message = message.replace(SUPPORT_EMAIL_PLACEHOLDER,
                    AppUtils.getSupporterEmailsSeperatedbyComma(AppUtils.getSupporterEmails()));
        }
        showMsgServerError(message);
    }

    public void showDialogWithOneButton(String message) {
        showDialogWithOneButton(message, getString(R.string.button_ok), null);
    }

    /**
     * The message with one button; listener (may be null) gets ("dialog", "ok") when it is
     * pressed.
     */
    public void showDialogWithOneButton(String message, String buttonText, IDialogListener listener) {
        showDialogWithOneButton(message, buttonText, listener, true);
    }

    public void showDialogWithOneButton(String message, String buttonText, IDialogListener listener, boolean cancelable) {
        showMessageDialog(getString(R.string.client_name), message, buttonText, listener, cancelable, false);
    }

    /**
     * The server's error text of a failed answer: "error", "message", "errors" or "status" of
     * its JSON body, or the body itself. Without a connection, the no-internet warning.
     */
    public void showResponseError(Response response) {
        if (response == null || response.isSuccess()) {
            return;
        }
        if (response.hasNoConnection()) {
            showWarningDialog(R.string.warning_internet);
            return;
        }
        String message = getErrorText(response);
        if (StringUtils.isBlank(message)) {
            message = getString(R.string.warning_msg_unidentified_server_error);
        }
        showMsgServerError(message);
    }

    /**
     * The readable error of a failed answer, or null when its body says nothing.
     */
    public static String getErrorText(Response response) {
        if (response == null || response.getRestError() == null) {
            return null;
        }
        String body = response.getRestError().getErrorMsg();
        if (StringUtils.isBlank(body)) {
            return null;
        }
        String text = body.trim();
        if (!text.startsWith("{") && !text.startsWith("[")) {
            return text;
        }
        try {
            return readError(text.startsWith("{") ? new JSONObject(text) : new JSONArray(text));
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
            return null;
        }
    }

    private static String readError(Object value) throws Exception {
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.startsWith("{")) {
                // "errors" may hold a JSON object written as a string.
                return readError(new JSONObject(text));
            }
            return text;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            return array.length() == 0 ? null : readError(array.get(0));
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (String key : new String[]{"error", "message", "errors", "status"}) {
                if (object.has(key) && !object.isNull(key)) {
                    String found = readError(object.get(key));
                    if (!StringUtils.isBlank(found)) {
                        return found;
                    }
                }
            }
            // A field error, e.g. {"username": {"message": "..."}}.
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                Object field = object.get(keys.next());
                if (field instanceof JSONObject || field instanceof JSONArray) {
                    String found = readError(field);
                    if (!StringUtils.isBlank(found)) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A question with two buttons; listener (may be null) gets ("dialog", "cancel") or
     * ("dialog", "ok").
     */
    public void showDialog(final String message, final String negativeText, final String positiveText,
                           final IDialogListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(message, negativeText, positiveText, listener);
                }
            });
            return;
        }
        if (isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.client_name))
                .setMessage(message)
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDialogAction("dialog", "cancel");
                        }
                    }
                })
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDialogAction("dialog", "ok");
                        }
                    }
                })
                .create();
        dialog.show();
        colorButtons(dialog);
    }

    private void colorButtons(AlertDialog dialog) {
        int color = AppUtils.getObvomexPrimaryColorCms(this);
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }

    private void showMessageDialog(final String title, final String message, final String buttonText,
                                   final IDialogListener listener, final boolean cancelable, final boolean warning) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessageDialog(title, message, buttonText, listener, cancelable, warning);
                }
            });
            return;
        }
        if (isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDialogAction("dialog", "ok");
                        }
                        if (warning && ParentBaseActivity.this instanceof AlertButtonListener) {
                            ((AlertButtonListener) ParentBaseActivity.this).onClickOk();
                        }
                    }
                })
                .create();
        dialog.show();
        colorButtons(dialog);
    }
}
