package com.customgooglevr.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A VR (panorama) photo card: its title on the app's theme colour, the panorama image as a flat picture, and the
 * app's VR notice (icon and text). Viewing it in a Cardboard headset needs a VR viewer, which the app does not have.
 */
public class CardBoardInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        VrScreen screen = new VrScreen(this);
        screen.addTitle(intent.getStringExtra("vr_video_file_title"), intent.getStringExtra("app_theme_color"));
        if (intent.getBooleanExtra("is_vr_image_enabled", false)) {
            screen.addImage(intent.getStringExtra("vr_pano_image_url"));
        }
        screen.addImage(intent.getStringExtra("vr_alert_icon"));
        screen.addText(intent.getStringExtra("vr_alert_description"));
    }
}
