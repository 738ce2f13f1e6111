package com.customgooglevr.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Details of a VR (360°) video card: its title on the theme colour, its thumbnail, the live-streaming icon for a
 * live stream, its description, and the app's VR notice (icon and text). Playing the video needs a VR viewer, which
 * the app does not have.
 */
public class VrDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        VrScreen screen = new VrScreen(this);
        screen.addTitle(intent.getStringExtra("vr_video_file_title"), intent.getStringExtra("primary_color"));
        screen.addImage(intent.getStringExtra("vr_thumbnail_url"));
        if (intent.getBooleanExtra("is_live_streaming", false)) {
            screen.addImage(intent.getStringExtra("live_streaming_icon"));
        }
        screen.addText(intent.getStringExtra("vr_description"));
        screen.addImage(intent.getStringExtra("vr_alert_icon"));
        screen.addText(intent.getStringExtra("vr_alert_description"));
    }
}
