/*
 * Builds the alert dialogs shown by VICameraActivity. One dialog explains denied permissions and
 * offers to open the settings page or close the activity. An error dialog retries the campaign
 * load when its message equals the internet-connection error string and otherwise closes the
 * activity. None of the dialogs can be cancelled by the user, so each button decides what happens
 * next.
 */
package com.privania.visualintuition.sdk.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.privania.visualintuition.sdk.R;
import com.privania.visualintuition.sdk.activities.VICameraActivity;

public class AlertDialogUtil {

    /**
     * Never assigned in this class, so every dialog passes Java's default int value of 0 to
     * setIcon.
     */
    private static int DEFAULT_ICON_ID;

    /**
     * Cancel finishes the activity; the settings button dismisses the dialog first and then hands
     * off to openSettingsPage.
     */
    public static AlertDialog createPermissionDialog(final VICameraActivity activity) {

        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.permissions_denied))
                .setTitle(activity.getString(R.string.permission_title))
                .setIcon(DEFAULT_ICON_ID)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.openSettingsPage();
                    }
                })
                .create();
    }

    /**
     * Matching is exact string equality against the localized resource, so a message built
     * differently takes the closing branch. A null errorMessage throws at equals.
     */
    public static AlertDialog createErrorDialog(final VICameraActivity activity, final String errorMessage){

        if(errorMessage.equals(activity.getResources().getString(R.string.internet_connection_error))) {
            return new AlertDialog.Builder(activity)
                    .setMessage(errorMessage)
                    .setTitle(activity.getString(R.string.INIT_ERROR))
                    .setIcon(DEFAULT_ICON_ID)
                    .setCancelable(false)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            activity.finish();
                        }
                    })
                    .setPositiveButton(R.string.cta_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Retrying reloads the campaign in the same activity instead of
                            // finishing it, unlike the other branch.
                            activity.loadCampaign();
                        }
                    })
                    .create();
        }

        return new AlertDialog.Builder(activity)
                .setMessage(errorMessage)
                .setTitle(activity.getString(R.string.INIT_ERROR))
                .setIcon(DEFAULT_ICON_ID)
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }
                })
                .setPositiveButton(R.string.cta_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .create();
    }


}
