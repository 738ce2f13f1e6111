package com.obvomex.ObvoMex.utils;

import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;

/**
 * Null-safe shortcuts to the support action bar of an activity, and the header colour and title
 * the screens give it. Every method does nothing when the activity or its action bar is missing.
 */
public class ActionBarUtils {

    private ActionBarUtils() {
    }

    private static ActionBar actionBar(AppCompatActivity activity) {
        return activity == null ? null : activity.getSupportActionBar();
    }

    public static void show(AppCompatActivity activity) {
        ActionBar actionBar = actionBar(activity);
        if (actionBar != null) {
            actionBar.show();
        }
    }

    public static void hide(AppCompatActivity activity) {
        ActionBar actionBar = actionBar(activity);
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public static void setTitle(AppCompatActivity activity, String title) {
        ActionBar actionBar = actionBar(activity);
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public static void setDisplayHomeAsUpEnabled(AppCompatActivity activity, boolean enabled) {
        ActionBar actionBar = actionBar(activity);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public static void setHomeButtonEnabled(AppCompatActivity activity, boolean enabled) {
        ActionBar actionBar = actionBar(activity);
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enabled);
        }
    }

    public static void setDisplayShowTitleEnabled(AppCompatActivity activity, boolean enabled) {
        ActionBar actionBar = actionBar(activity);
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(enabled);
        }
    }

    public static void setDisplayShowCustomEnabled(AppCompatActivity activity, boolean enabled) {
        ActionBar actionBar = actionBar(activity);
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(enabled);
        }
    }

    /**
     * Puts {@code view} into the bar, filling its width. The bar is a Toolbar, which becomes the
     * view's parent.
     */
    public static void setCustomView(AppCompatActivity activity, View view) {
        ActionBar actionBar = actionBar(activity);
        if (actionBar != null) {
            actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Shows the app icon as the bar's logo, or hides it.
     */
    public static void showLogo(AppCompatActivity activity, boolean show) {
        ActionBar actionBar = actionBar(activity);
        if (actionBar != null) {
            if (show) {
                actionBar.setLogo(activity.getApplicationInfo().icon);
            }
            actionBar.setDisplayUseLogoEnabled(show);
            actionBar.setDisplayShowHomeEnabled(show);
        }
    }

    /**
     * Paints the bar and the status bar with a "#RRGGBB" colour; an unreadable colour changes
     * nothing.
     */
    public static void setColor(AppCompatActivity activity, String color) {
        if (StringUtils.isBlank(color)) {
            return;
        }
        try {
            applyColor(activity, Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            // not a colour
        }
    }

    /**
     * Paints the bar with the community's theme colour (the default header colour when the
     * community sets none).
     */
    public static void makeActionBarThemeColored(AppCompatActivity activity) {
        if (activity != null) {
            applyColor(activity, AppUtils.getObvomexPrimaryColorCms(activity));
        }
    }

    private static void applyColor(AppCompatActivity activity, int color) {
        ActionBar actionBar = actionBar(activity);
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(AppUtils.getDarkerColor(color, 20));
        }
    }

    /**
     * The header title of the bar's custom view (the TextView {@code custom_header_title}), or the
     * bar's own title when the custom view has none.
     */
    public static void setCustomHeaderTitle(AppCompatActivity activity, String title, boolean show) {
        ActionBar actionBar = actionBar(activity);
        if (actionBar == null) {
            return;
        }
        View customView = actionBar.getCustomView();
        TextView titleView = customView == null ? null : (TextView) customView.findViewById(R.id.custom_header_title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            actionBar.setTitle(show ? title : "");
            actionBar.setDisplayShowTitleEnabled(show);
        }
    }

    /**
     * As {@link #setCustomHeaderTitle(AppCompatActivity, String, boolean)} with a string
     * resource; 0 means no title.
     */
    public static void setCustomHeaderTitle(AppCompatActivity activity, int titleResId, boolean show) {
        String title = (activity == null || titleResId == 0) ? "" : activity.getString(titleResId);
        setCustomHeaderTitle(activity, title, show);
    }

    /**
     * The header title of a toolbar: its {@code custom_header_title} TextView, or its own title.
     */
    public static void setCustomHeaderTitle(Toolbar toolbar, String title, boolean show) {
        if (toolbar == null) {
            return;
        }
        TextView titleView = (TextView) toolbar.findViewById(R.id.custom_header_title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            toolbar.setTitle(show ? title : "");
        }
    }

    /**
     * The topic logo of the bar's custom view: the round {@code custom_header_logo}, or the square
     * {@code custom_header_logo_rect} when the topic shape is square. The other one is hidden.
     */
    public static void setCustomHeaderLOGO(AppCompatActivity activity, String url, boolean show,
                                           ObvoMexClient.SHAPE_FEED_TOPIC shape, DisplayImageOptions options) {
        ActionBar actionBar = actionBar(activity);
        View customView = actionBar == null ? null : actionBar.getCustomView();
        if (customView == null) {
            return;
        }
        ImageView round = (ImageView) customView.findViewById(R.id.custom_header_logo);
        ImageView square = (ImageView) customView.findViewById(R.id.custom_header_logo_rect);
        boolean isSquare = shape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE;
        ImageView target = isSquare ? square : round;
        ImageView other = isSquare ? round : square;
        if (other != null) {
            other.setVisibility(View.GONE);
        }
        if (target != null) {
            target.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                ImageHelper.displayAvatarImage(url, target, options);
            }
        }
    }

    /**
     * {@code pattern} repeated over a {@code color} ground, for list dividers of themed feeds.
     */
    public static Drawable getBgPattern(int color, Drawable pattern) {
        if (pattern instanceof BitmapDrawable) {
            ((BitmapDrawable) pattern).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        if (pattern == null) {
            return new ColorDrawable(color);
        }
        return new LayerDrawable(new Drawable[]{new ColorDrawable(color), pattern});
    }
}
