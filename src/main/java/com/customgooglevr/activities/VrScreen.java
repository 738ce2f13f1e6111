package com.customgooglevr.activities;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Builds the plain page the VR screens show: a title bar, then images and texts one under the other. Parts whose
 * value is missing are left out. There is no VR viewer, so the page shows the content's details instead.
 */
class VrScreen {

    private final Activity activity;
    private final LinearLayout content;
    private final int padding;

    VrScreen(Activity activity) {
        this.activity = activity;
        padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics()));
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);
        activity.setContentView(scrollView);
    }

    /** The title on a bar of the given colour ("#rrggbb"); a missing or unreadable colour leaves the bar plain. */
    void addTitle(String title, String colour) {
        TextView titleView = addText(title);
        if (titleView == null) {
            return;
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        if (!TextUtils.isEmpty(colour)) {
            try {
                titleView.setBackgroundColor(Color.parseColor(colour));
                titleView.setTextColor(Color.WHITE);
            } catch (IllegalArgumentException e) {
                // Not a colour: the bar keeps the theme's look.
            }
        }
    }

    /** An image loaded from the URL, the full width of the page. */
    void addImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        content.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Picasso.with(activity).load(url).into(imageView);
    }

    TextView addText(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setPadding(padding, padding, padding, padding);
        content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }
}
