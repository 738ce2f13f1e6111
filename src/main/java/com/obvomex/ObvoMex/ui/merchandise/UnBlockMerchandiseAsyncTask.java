package com.obvomex.ObvoMex.ui.merchandise;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * Releases held (blocked) merchandise on the server behind a progress dialog, when the user backs
 * out of the order or the hold runs out. It then clears the shared countdown and finishes the
 * activity with result code 5, which closes the purchase screens below it too.
 */
public class UnBlockMerchandiseAsyncTask extends AsyncTask<Void, Void, Response> {

    private final String purchaseId;
    private final FragmentActivity activity;
    private final boolean isBackPressed;
    private ProgressDialogFragment mProgressDialogFragment;

    /**
     * @param purchaseId    the hold's purchase id
     * @param isBackPressed true when the user backed out, false when the hold ran out
     */
    public UnBlockMerchandiseAsyncTask(String purchaseId, FragmentActivity activity, boolean isBackPressed) {
        this.purchaseId = purchaseId;
        this.activity = activity;
        this.isBackPressed = isBackPressed;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activity != null) {
            mProgressDialogFragment = ProgressDialogFragment.show(activity, R.string.dialog_msg_wait);
        }
    }

    @Override
    protected Response doInBackground(Void... voids) {
        try {
            return RestContext.unBlockMerchandise(purchaseId);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mProgressDialogFragment != null) {
            mProgressDialogFragment.attemptDismiss();
            mProgressDialogFragment = null;
        }
        // Whatever the server answered (a hold it no longer knows is gone anyway), the order ends.
        if (response == null || !response.isSuccess()) {
            AndroidLogger.logMessage("Merchandise " + purchaseId + " not released (back pressed: " + isBackPressed + ")");
        }
        if (activity != null) {
            CountDownSingleton.getInstance().init("", false);
            CountDownSingleton.getInstance().stopTimer(false);
            activity.setResult(5, new Intent());
            activity.finish();
        }
    }
}
