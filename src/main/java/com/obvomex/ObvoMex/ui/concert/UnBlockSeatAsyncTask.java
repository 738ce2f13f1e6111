/*
 * Releases a blocked seat on the server in the background while a progress dialog covers the
 * screen, then closes the calling activity. onPreExecute shows the progress dialog and
 * doInBackground calls the REST unblock for the stored seat id. onPostExecute then dismisses the
 * progress dialog and finishes the activity with result code 5, whatever the server answered.
 */
package com.obvomex.ObvoMex.ui.concert;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.Validator;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

public class UnBlockSeatAsyncTask extends AsyncTask<Void, Void, Response> {

    private final String blockedSeatId;
    private ProgressDialogFragment mProgressDialogFragment;
    private FragmentActivity activity;
    private boolean isBackPressed;

    public UnBlockSeatAsyncTask(String blockedSeatId, FragmentActivity activity, boolean isBackPressed) {
        this.blockedSeatId = blockedSeatId;
        this.activity = activity;
        this.isBackPressed = isBackPressed;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog(R.string.dialog_msg_wait);
    }

    @Override
    protected Response doInBackground(Void... voids) {
        Response mResponse = null;
        try {
            // Any exception leaves the result null, which onPostExecute handles in its last
            // branch.
            mResponse = RestContext.unBlockSeats(blockedSeatId);
        } catch (Exception e) {
        }
        return mResponse;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dismissProgressDialog();
        // Every branch (success, 404 or no response) resets the countdown and finishes the
        // activity in the same way.
        if (response != null && response.isSuccess()) {
            comeToFeedMerchandiseActivity();
        } else if (response != null && response.getHttpStatusCode() == 404) {
            comeToFeedMerchandiseActivity();
        } else {
            comeToFeedMerchandiseActivity();
        }

    }

    /**
     * Builds a dialog titled with the client name string and one button keyed "ok"; an
     * IllegalStateException while showing it is logged instead of thrown.
     */
    public void showDialogWithOneButton(String message, String positiveButton, IDialogListener listener, boolean isCancelAble) {
        try {
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                    Validator.getString(R.string.client_name), message,
                    "ButtonDialogFragment"); // Title, Message, Tag
            builder.addButton("ok", positiveButton);
            builder.setCancelable(isCancelAble);
            if (listener != null) {
                builder.setListener(listener);
            }
            builder.showDialog(activity);
        } catch (IllegalStateException ex) {
            AndroidLogger.logException(ex.getMessage());
        }
    }

    /**
     * Does nothing without an activity; otherwise it reinitializes and stops the shared countdown
     * timer, then returns result code 5 with an empty intent before finishing.
     */
    private void comeToFeedMerchandiseActivity() {
        if (activity != null) {
            CountDownSingleton.getInstance().init("", false);
            CountDownSingleton.getInstance().stopTimer(false);
            Intent intent = new Intent();
            activity.setResult(5, intent);
            activity.finish();
        }
    }

    public final synchronized void showProgressDialog(int stringResourceId) {
        // The first call creates the dialog; later calls only change the message of the one
        // already showing.
        if (mProgressDialogFragment == null) {

            mProgressDialogFragment = ProgressDialogFragment.show(activity,
                    stringResourceId);
        } else {
            mProgressDialogFragment.showUpdate(stringResourceId);
        }
    }

    public final synchronized void dismissProgressDialog() {

        if (mProgressDialogFragment != null) {
            // The reference is cleared only when the dismiss succeeds, so a failed attempt keeps
            // the fragment for a later call.
            if (mProgressDialogFragment.attemptDismiss()) {
                mProgressDialogFragment = null;
            }
        }
    }
}
