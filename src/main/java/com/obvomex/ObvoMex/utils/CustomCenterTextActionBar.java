package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvomex.ObvoMex.R;

/**
 * A custom action bar view made from a layout, with its title (custom_header_title) centred on
 * the whole bar rather than between the bar's other views.
 */
public class CustomCenterTextActionBar extends FrameLayout {

    public CustomCenterTextActionBar(Context context, int layoutId) {
        super(context);
        View.inflate(context, layoutId, this);
        View title = findViewById(R.id.custom_header_title);
        if (title != null && title.getParent() != this) {
            ((ViewGroup) title.getParent()).removeView(title);
            addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
