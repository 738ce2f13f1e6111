package com.privania.visualintuition.sdk.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.privania.visualintuition.sdk.activities.VICameraActivity;

/**
 * Opens a social or buy-now link of the info card in whatever app handles it. An empty link does
 * nothing.
 */
public class SocialOnClickListener implements View.OnClickListener {

    private final VICameraActivity activity;
    private final String url;

    public SocialOnClickListener(VICameraActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        if (url == null || url.isEmpty()) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(SocialOnClickListener.class.getName(), e.toString());
        }
    }
}
