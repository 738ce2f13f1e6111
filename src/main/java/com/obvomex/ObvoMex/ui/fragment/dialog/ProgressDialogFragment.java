package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A modal "please wait" spinner with a message. The screen that showed it dismisses it with
 * attemptDismiss.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String TAG = "ProgressDialogFragment";
    private static final String ARG_MESSAGE = "message";

    /**
     * Shows a new spinner with the message over activity. The transaction allows state loss, so a
     * call after the activity saved its state does not throw.
     */
    public static ProgressDialogFragment show(FragmentActivity activity, int messageResId) {
        return show(activity, messageResId, false);
    }

    /**
     * As show(activity, messageResId); a cancelable spinner goes away with the back button.
     */
    public static ProgressDialogFragment show(FragmentActivity activity, int messageResId, boolean cancelable) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, messageResId);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(isCancelable());
        int message = getArguments() == null ? 0 : getArguments().getInt(ARG_MESSAGE);
        if (message != 0) {
            dialog.setMessage(getString(message));
        }
        return dialog;
    }

    /**
     * Shows another message in the spinner that is already up.
     */
    public void showUpdate(int messageResId) {
        if (getArguments() != null) {
            getArguments().putInt(ARG_MESSAGE, messageResId);
        }
        if (getDialog() instanceof ProgressDialog && isAdded()) {
            ((ProgressDialog) getDialog()).setMessage(getString(messageResId));
        }
    }

    /**
     * Takes the spinner away. False when that could not be done now (the fragment is not known to
     * a fragment manager yet), so the caller keeps it and tries again later.
     */
    public boolean attemptDismiss() {
        if (getFragmentManager() == null) {
            return false;
        }
        try {
            dismissAllowingStateLoss();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
