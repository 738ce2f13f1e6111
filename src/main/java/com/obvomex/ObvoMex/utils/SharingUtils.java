package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * Shares forum posts by mail, text message, Facebook and Twitter through the apps (or web
 * pages) of the device.
 */
public class SharingUtils {

    private SharingUtils() {
    }

    private static void start(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * A new mail with the post's title as subject and its community link as text.
     */
    public static void shareViaEmail(Group group, Activity activity) {
        if (group == null || activity == null) {
            return;
        }
        String url = AppUtils.getShareUrl(false, group.getId(), false);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, group.getName());
        intent.putExtra(Intent.EXTRA_TEXT, StringUtils.isBlank(group.getName()) ? url : group.getName() + "\n" + url);
        start(activity, Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    /**
     * A text message with {@code message}, to {@code phoneNumber} when given.
     */
    public static void shareViaSMS(String message, String phoneNumber, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phoneNumber == null ? "" : phoneNumber)));
        intent.putExtra("sms_body", message);
        start(activity, intent);
    }

    /**
     * Facebook's share page for the link.
     */
    public static void shareViaFBGroup(Activity activity, String url, String imageUrl) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        start(activity, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url))));
    }

    /**
     * Twitter's tweet page with the link.
     */
    public static void shareViaTwitterGroup(Activity activity, String url, String imageUrl) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        start(activity, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://twitter.com/intent/tweet?url=" + Uri.encode(url))));
    }
}
