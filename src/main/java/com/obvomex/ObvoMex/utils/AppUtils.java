package com.obvomex.ObvoMex.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.customgooglevr.activities.VrDetailsActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.Session;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SubscriptionResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.AddNewPlaylist;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivityMovies;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivitySeries;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.EnhancedUserSearchActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.PackageLockedActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.adapter.SpannableStringListener;
import com.obvomex.ObvoMex.ui.custom.CustomDialogClass;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.AccessLevelBottomSheetFragment;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's shared helpers: the community's colours applied to views, screens opened from many
 * places (URLs, players, playlists, subscriptions, forum, search), feature switches, analytics
 * events and small text, number and date conversions.
 */
public class AppUtils {

    /**
     * Set when a purchase page was opened in the device browser; the VIP popups refresh the user
     * when they come back and clear it.
     */
    public static boolean isAlternateBrowserClosed = false;

    private static final long THREE_MINUTES_MILLIS = 3 * 60 * 1000L;
    private static final int REACH_POINTS = 10000;
    private static final Pattern HASH_TAG = Pattern.compile("#(\\w+)");
    private static final String KEY_AAP_SETTING = "aap_setting";
    private static final Pattern MENTION_TAG = Pattern.compile("@\\[([^\\]]+)\\]\\([^)]*\\)");

    private AppUtils() {
    }

    // ---- community colours ------------------------------------------------------------------

    private static Context appContext(Context context) {
        return context != null ? context : AppDelegate.getAppContext();
    }

    private static ObvoMexClient client() {
        return AppSession.getInstance().getObvoMexClient();
    }

    private static int parseColor(String color, int fallback) {
        if (StringUtils.isBlank(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * The community's main colour: the client's app theme colour, else the last one saved, else
     * the app's built-in primary colour.
     */
    public static int getObvomexPrimaryColorCms(Context context) {
        Context ctx = appContext(context);
        int fallback = ContextCompat.getColor(ctx, R.color.obvomex_primary_color);
        ObvoMexClient client = client();
        String color = client != null ? client.getAppThemeColor() : null;
        if (StringUtils.isBlank(color)) {
            color = SharedPref.getInstance(ctx).getSavedThemeColor();
        }
        return parseColor(color, fallback);
    }

    /**
     * The main colour as "#RRGGBB", for CSS.
     */
    public static String getObvomexPrimaryColorCmsString(Context context) {
        return String.format("#%06X", 0xFFFFFF & getObvomexPrimaryColorCms(context));
    }

    /**
     * The header colour: the main feed theme's header colour, else the default header colour.
     */
    private static int headerColor(Context context) {
        FeaturedFeeds mainTheme = SharedPref.getInstance(appContext(context)).getMainThemeInfoObject();
        int fallback = Color.parseColor(Constants.DEF_HEADER_COLOR);
        return mainTheme == null ? fallback : parseColor(mainTheme.getHeader_theme_color(), fallback);
    }

    private static boolean isLightColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6;
    }

    /**
     * Text and icons on the header toggle between black and white, whichever reads on the header
     * colour.
     */
    private static int headerTextColor(Context context) {
        return isLightColor(headerColor(context)) ? Color.BLACK : Color.WHITE;
    }

    public static String getHeaderBarColor(Context context) {
        return String.format("#%06X", 0xFFFFFF & headerColor(context));
    }

    public static int getTitleTextColor(Context context) {
        return headerTextColor(context);
    }

    public static void setTextColorOnToggle(Context context, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(headerTextColor(context));
        }
    }

    public static void changeHeaderImageViewTintColor(Context context, ImageView imageView) {
        if (imageView != null) {
            imageView.setColorFilter(headerTextColor(context), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Tints a header icon (navigation or menu icon) with the header text colour.
     */
    public static void changeMenuItemColor(Context context, Drawable drawable) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(headerTextColor(context), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void changeBackColor(Context context, Toolbar toolbar) {
        if (toolbar != null) {
            changeMenuItemColor(context, toolbar.getNavigationIcon());
        }
    }

    public static void changeHeaderDrawableStrokColor(Context context, Drawable drawable) {
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.mutate()).setStroke(dpToPx(context, 1), headerTextColor(context));
        }
    }

    /**
     * Paints the activity's action bar with the header colour, and the status bar to match.
     */
    public static void changeHeaderBackgroundFromApi(Context context) {
        if (context instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(headerColor(context)));
            }
            changeStatusBarStuff((Activity) context);
        }
    }

    public static void changeHeaderBackgroundFromApi(Context context, View view) {
        if (view != null) {
            view.setBackgroundColor(headerColor(context));
        }
    }

    /**
     * Status bar in a darker shade of the header colour, with dark icons on a light header.
     */
    public static void changeStatusBarStuff(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        int color = headerColor(activity);
        activity.getWindow().setStatusBarColor(getDarkerColor(color, 20));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (isLightColor(color)) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Black status bar with light icons, for full-screen video.
     */
    public static void setStatusBarStuffBlack(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().setStatusBarColor(Color.BLACK);
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void changeImageViewTintColor(Context context, ImageView imageView) {
        changeImageViewTintColor(context, imageView, getObvomexPrimaryColorCms(context));
    }

    public static void changeImageViewTintColor(Context context, ImageView imageView, int color) {
        if (imageView != null) {
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void changeIndeterminateProgressColor(Context context, ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }
        int color = getObvomexPrimaryColorCms(context);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Colours the ProgressBar {@code progressBarId} found in a view, activity or dialog.
     */
    public static void setProgressColor(Context context, View root, int progressBarId) {
        if (root != null) {
            View view = root.findViewById(progressBarId);
            if (view instanceof ProgressBar) {
                changeIndeterminateProgressColor(context, (ProgressBar) view);
            }
        }
    }

    public static void setProgressColor(Context context, Activity activity, int progressBarId) {
        if (activity != null) {
            View view = activity.findViewById(progressBarId);
            if (view instanceof ProgressBar) {
                changeIndeterminateProgressColor(context, (ProgressBar) view);
            }
        }
    }

    public static void setProgressColor(Context context, android.app.Dialog dialog, int progressBarId) {
        if (dialog != null) {
            View view = dialog.findViewById(progressBarId);
            if (view instanceof ProgressBar) {
                changeIndeterminateProgressColor(context, (ProgressBar) view);
            }
        }
    }

    /**
     * Fills a shape drawable (or a plain colour drawable) with the main colour and returns it.
     */
    public static Drawable changeDrawableSolidColor(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable mutated = drawable.mutate();
        int color = getObvomexPrimaryColorCms(context);
        if (mutated instanceof GradientDrawable) {
            ((GradientDrawable) mutated).setColor(color);
        } else if (mutated instanceof ColorDrawable) {
            ((ColorDrawable) mutated).setColor(color);
        } else {
            mutated.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return mutated;
    }

    public static void changeDrawableStrokColor(Context context, Drawable drawable) {
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.mutate()).setStroke(dpToPx(context, 1), getObvomexPrimaryColorCms(context));
        }
    }

    /**
     * Loads the layer list {@code layerListResId} and paints its layer {@code layerId} with the
     * main colour.
     */
    public static Drawable changeDrawableLayerList(Context context, int layerListResId, int layerId) {
        Drawable drawable = ContextCompat.getDrawable(appContext(context), layerListResId);
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        if (drawable instanceof LayerDrawable) {
            Drawable layer = ((LayerDrawable) drawable).findDrawableByLayerId(layerId);
            if (layer != null) {
                layer.mutate().setColorFilter(getObvomexPrimaryColorCms(context), PorterDuff.Mode.SRC_IN);
            }
        }
        return drawable;
    }

    /**
     * Cursor and underline of an input in the main colour.
     */
    public static void changeEditTextCursor(Context context, EditText editText) {
        if (editText == null) {
            return;
        }
        int color = getObvomexPrimaryColorCms(context);
        editText.setBackgroundTintList(ColorStateList.valueOf(color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            cursor.setSize(dpToPx(context, 2), (int) editText.getTextSize());
            editText.setTextCursorDrawable(cursor);
        }
    }

    public static void changeSearchViewCursor(Context context, SearchView searchView) {
        if (searchView == null) {
            return;
        }
        View text = searchView.findViewById(R.id.search_src_text);
        if (text instanceof EditText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(headerTextColor(context));
            cursor.setSize(dpToPx(context, 2), (int) ((EditText) text).getTextSize());
            ((EditText) text).setTextCursorDrawable(cursor);
        }
    }

    /**
     * Search text in the header text colour, the hint a little lighter.
     */
    public static void changeSearchViewTextColor(Context context, SearchView searchView) {
        if (searchView == null) {
            return;
        }
        View text = searchView.findViewById(R.id.search_src_text);
        if (text instanceof TextView) {
            int color = headerTextColor(context);
            ((TextView) text).setTextColor(color);
            ((TextView) text).setHintTextColor(Color.argb(150, Color.red(color), Color.green(color), Color.blue(color)));
        }
        View close = searchView.findViewById(R.id.search_close_btn);
        if (close instanceof ImageView) {
            changeHeaderImageViewTintColor(context, (ImageView) close);
        }
    }

    /**
     * Check boxes: {@code checkedColor} when checked, {@code uncheckedColor} otherwise.
     */
    public static ColorStateList getColorStateListCms(int checkedColor, int uncheckedColor) {
        return new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        }, new int[]{checkedColor, uncheckedColor});
    }

    /**
     * {@code color} darkened by {@code percent} percent (30 takes 30% off each channel).
     */
    public static int getDarkerColor(int color, int percent) {
        float factor = Math.max(0, 100 - percent) / 100f;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
    }

    /**
     * A box filled with {@code fillColor} inside a {@code strokeColor} border (home_stroke_size
     * dp), with {@code texture} repeated over it when given.
     */
    public static Drawable getFillDrawable(Context context, int fillColor, int strokeColor, Drawable texture) {
        GradientDrawable box = new GradientDrawable();
        box.setShape(GradientDrawable.RECTANGLE);
        box.setColor(fillColor);
        box.setStroke(getPxFromDip(context, appContext(context).getResources().getInteger(R.integer.home_stroke_size)), strokeColor);
        if (texture == null) {
            return box;
        }
        Drawable pattern = texture.mutate();
        if (pattern instanceof BitmapDrawable) {
            ((BitmapDrawable) pattern).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return new LayerDrawable(new Drawable[]{box, pattern});
    }

    /**
     * A bar with a {@code borderColor} outline that fills with {@code fillColor} as it progresses.
     */
    public static void setProgressDrawable(ProgressBar progressBar, int fillColor, int borderColor) {
        if (progressBar == null) {
            return;
        }
        Context context = progressBar.getContext();
        float radius = dpToPx(context, 4);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radius);
        background.setColor(Color.TRANSPARENT);
        background.setStroke(dpToPx(context, 1), borderColor);
        GradientDrawable fill = new GradientDrawable();
        fill.setCornerRadius(radius);
        fill.setColor(fillColor);
        ClipDrawable progress = new ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, progress});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(layers);
    }

    /**
     * Fills the bar from 0 to {@code progress} over a second.
     */
    public static void progressBarAnimation(ProgressBar progressBar, int progress) {
        if (progressBar == null) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Hides like, comment and share for guests when the community's guest settings turn them off.
     * Any of the views may be null.
     */
    public static void changeLikeCommentShareOnCondition(ImageView like, ImageView comment, ImageView share) {
        MainUser user = AppSession.getInstance().getMainUser();
        ObvoMexClient client = client();
        if (user == null || !user.isGuest() || client == null || client.getGuestUserSettings() == null) {
            return;
        }
        GuestUserSettings settings = client.getGuestUserSettings();
        if (like != null) {
            like.setVisibility(settings.isShow_like() ? View.VISIBLE : View.GONE);
        }
        if (comment != null) {
            comment.setVisibility(settings.isShow_comment() ? View.VISIBLE : View.GONE);
        }
        if (share != null) {
            share.setVisibility(settings.isShow_share() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The large VIP badge of locked cards: the community's VIP icon, else the built-in lock.
     */
    public static void setVIPIconLarge(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        ObvoMexClient client = client();
        SubscriptionControlBean controls = client == null ? null : client.getSubscription_controls();
        if (controls != null && !StringUtils.isBlank(controls.getVip_access_icon())) {
            ImageHelper.displayBadgeImage(controls.getVip_access_icon(), imageView);
        } else {
            imageView.setImageResource(R.drawable.locked_icon);
        }
    }

    /**
     * The verified badge next to a name: the user's verified icon on an ImageView, or as the
     * TextView's end drawable. Hidden when the user has none.
     */
    public static void setVerifiedDrawable(Context context, String verifiedIconUrl, View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            if (StringUtils.isBlank(verifiedIconUrl)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                ImageHelper.displayBadgeImage(verifiedIconUrl, (ImageView) view);
            }
        } else if (view instanceof TextView) {
            final TextView textView = (TextView) view;
            if (StringUtils.isBlank(verifiedIconUrl)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                return;
            }
            final int size = (int) textView.getTextSize();
            ImageLoader loader = ImageLoader.getInstance();
            if (!loader.isInited()) {
                loader.init(ImageLoaderConfiguration.createDefault(textView.getContext().getApplicationContext()));
            }
            loader.loadImage(verifiedIconUrl, ImageHelper.sAudioWaveOption,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                            BitmapDrawable badge = new BitmapDrawable(textView.getResources(), loadedImage);
                            badge.setBounds(0, 0, size, size);
                            textView.setCompoundDrawablePadding(size / 4);
                            textView.setCompoundDrawables(null, null, badge, null);
                        }
                    });
        }
    }

    public static void setUnderline(TextView textView) {
        if (textView != null) {
            textView.setPaintFlags(textView.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /**
     * Shows the downloaded picture at {@code path} (a local file or an address).
     */
    public static void setDownloadedImage(String path, ImageView imageView) {
        if (StringUtils.isBlank(path) || imageView == null) {
            return;
        }
        if (path.startsWith("http")) {
            ImageHelper.displayDefaultImage(path, imageView);
        } else {
            ImageHelper.displayAapLocalImage(path, imageView, null);
        }
    }

    /**
     * The avatar of the signed-in user: the thumbnail, else the full picture, round or square.
     */
    public static void loadThumbnailImage(ImageView imageView, String thumbUrl, String fullUrl, boolean round, boolean squareCorners) {
        String url = StringUtils.isBlank(thumbUrl) ? fullUrl : thumbUrl;
        ImageHelper.displayAvatarImage(url, imageView, round && !squareCorners ? ImageHelper.sAvatarImageOption : ImageHelper.sRectAvatarImageOption);
    }

    /**
     * Fetches the item's thumbnail again when its downloaded copy cannot be read.
     */
    public static void redownloadImage(String path, ImageView imageView, ProgressBar progressBar, NewsFeedItem item, boolean showProgress) {
        if (imageView == null || item == null || item.getContent() == null || item.getContent().getImages() == null
                || item.getContent().getImages().getPromo() == null) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        }
        ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), imageView);
    }

    // ---- toolbar -------------------------------------------------------------------------------

    /**
     * Makes the screen's Toolbar ({@code R.id.toolbar} in its layout) visible and its action
     * bar. Returns it, or null when the layout has none. A window action bar of the theme stays
     * in place.
     */
    public static Toolbar addToolBar(AppCompatActivity activity) {
        if (activity == null) {
            return null;
        }
        View view = activity.findViewById(R.id.toolbar);
        if (!(view instanceof Toolbar)) {
            return null;
        }
        Toolbar toolbar = (Toolbar) view;
        toolbar.setVisibility(View.VISIBLE);
        try {
            activity.setSupportActionBar(toolbar);
        } catch (IllegalStateException e) {
            AndroidLogger.logMessage("The theme's action bar is kept: " + e.getMessage());
        }
        return toolbar;
    }

    /**
     * Takes the default title, logo and up button off the screen's bar, for screens that put
     * their own custom bar in its place.
     */
    public static void removeToolBar(AppCompatActivity activity) {
        addToolBar(activity);
        ActionBar actionBar = activity == null ? null : activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
        }
    }

    // ---- sizes --------------------------------------------------------------------------------

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                appContext(context).getResources().getDisplayMetrics()));
    }

    public static int getPxFromDip(Context context, int dip) {
        return dpToPx(context, dip);
    }

    public static boolean isTablet(Context context) {
        return (appContext(context).getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Grows the view's touch area by 50 px on each side (a parent holds one such area).
     */
    public static void increaseTouchArea(final View view) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.top -= 50;
                rect.left -= 50;
                rect.bottom += 50;
                rect.right += 50;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * Carousel arrows: the left one while items are hidden to the left, the right one while items
     * are hidden to the right.
     */
    public static void handleArrowVisibility(ImageView leftArrow, ImageView rightArrow, RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        if (recyclerView == null || layoutManager == null || recyclerView.getAdapter() == null) {
            return;
        }
        int count = recyclerView.getAdapter().getItemCount();
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        if (leftArrow != null) {
            leftArrow.setVisibility(count > 0 && first > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (rightArrow != null) {
            rightArrow.setVisibility(count > 0 && last >= 0 && last < count - 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Watches {@code rootView} for the soft keyboard: when it closes (the visible height grows by
     * more than a quarter of the screen), the focused input of {@code activity} loses its focus,
     * so no cursor is left blinking in a form.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(Context context, final View rootView,
                                                                                   final Activity activity) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastVisibleHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int height = visible.height();
                int screen = rootView.getRootView().getHeight();
                if (lastVisibleHeight != -1 && height - lastVisibleHeight > screen / 4
                        && activity != null && activity.getCurrentFocus() != null) {
                    activity.getCurrentFocus().clearFocus();
                }
                lastVisibleHeight = height;
            }
        };
    }

    // ---- text ---------------------------------------------------------------------------------

    /**
     * "Email" becomes "Email*" with a small raised star, the mark of a required field.
     */
    public static CharSequence appendSuperScript(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        int start = builder.length();
        builder.append("*");
        builder.setSpan(new SuperscriptSpan(), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.7f), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Analytics property values are cut to the 1024 characters CleverTap accepts.
     */
    public static String checkAndReturenMaxCharaterLimit(String value) {
        if (value == null) {
            return "";
        }
        int max = Constants.CLEVERTAP_EVENT_PROP_VALUE_MAX_CHAR_COUNT;
        return value.length() > max ? value.substring(0, max) : value;
    }

    /**
     * The web addresses in {@code text}, in order.
     */
    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<>();
        if (StringUtils.isBlank(text)) {
            return urls;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    public static boolean isValidUrl(String url) {
        return !StringUtils.isBlank(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /**
     * The hashtag words of {@code text} without the "#": "Go #team #win" gives [team, win].
     */
    public static ArrayList<String> getSubStringWithHashTag(String text) {
        ArrayList<String> tags = new ArrayList<>();
        if (text == null) {
            return tags;
        }
        Matcher matcher = HASH_TAG.matcher(text);
        while (matcher.find()) {
            if (!tags.contains(matcher.group(1))) {
                tags.add(matcher.group(1));
            }
        }
        return tags;
    }

    /**
     * Every start index of {@code subString} in {@code text}.
     */
    public static ArrayList<Integer> getIndexOfSubString(String text, String subString) {
        ArrayList<Integer> indexes = new ArrayList<>();
        if (text == null || StringUtils.isBlank(subString)) {
            return indexes;
        }
        int index = text.indexOf(subString);
        while (index >= 0) {
            indexes.add(index);
            index = text.indexOf(subString, index + subString.length());
        }
        return indexes;
    }

    /**
     * Mentions stored as "@[Name](id)" read as "@Name".
     */
    public static String removeMentionTags(String text) {
        if (text == null) {
            return "";
        }
        return MENTION_TAG.matcher(text).replaceAll("@$1");
    }

    /**
     * The first {@code maxWords} words, followed by "..." when there were more.
     */
    public static String getTruncatedText(String text, int maxWords) {
        if (StringUtils.isBlank(text)) {
            return "";
        }
        String[] words = text.trim().split("\\s+");
        if (words.length <= maxWords) {
            return text.trim();
        }
        return TextUtils.join(" ", Arrays.copyOfRange(words, 0, maxWords)) + "...";
    }

    /**
     * "First Last" when the community asks for real names and they are known, else the
     * username.
     */
    public static String getUserDisplayName(String username, String firstName, String lastName) {
        if (isFirstNameAndLastNameRequired() && !StringUtils.isBlank(firstName)) {
            return StringUtils.isBlank(lastName) ? firstName.trim() : firstName.trim() + " " + lastName.trim();
        }
        return username;
    }

    /**
     * Long text cut to {@code maxLines} lines with a "Show More" link, and a "Show Less" link
     * once opened. The open state is kept in {@code expanded} so recycled rows keep it. Hashtags
     * are clickable when a listener is given.
     */
    public static void makeTextViewResizable(final String text, final Context context, final TextView textView,
                                             final AtomicBoolean expanded, final int maxLines, final String linkColor,
                                             final SpannableStringListener listener, final ListView listView) {
        if (textView == null || text == null) {
            return;
        }
        final int color = parseColor(linkColor, getObvomexPrimaryColorCms(context));
        textView.setText(withHashTags(text, listener, color));
        textView.post(new Runnable() {
            @Override
            public void run() {
                if (textView.getLayout() == null || textView.getLineCount() <= maxLines) {
                    return;
                }
                SpannableStringBuilder builder;
                String link;
                if (expanded != null && expanded.get()) {
                    builder = withHashTags(text, listener, color);
                    link = Constants.SHOW_LESS_TEXT;
                } else {
                    int end = textView.getLayout().getLineEnd(maxLines - 1);
                    String cut = text.substring(0, Math.max(0, Math.min(end, text.length()) - Constants.SHOW_MORE_TEXT.length() - 4));
                    builder = withHashTags(cut.trim(), listener, color);
                    builder.append("...");
                    link = Constants.SHOW_MORE_TEXT;
                }
                builder.append(" ");
                int start = builder.length();
                builder.append(link);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (expanded != null) {
                            expanded.set(!expanded.get());
                        }
                        makeTextViewResizable(text, context, textView, expanded, maxLines, linkColor, listener, listView);
                        if (listView != null) {
                            listView.invalidateViews();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setColor(color);
                        paint.setUnderlineText(false);
                    }
                }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(builder, TextView.BufferType.SPANNABLE);
            }
        });
    }

    private static SpannableStringBuilder withHashTags(String text, final SpannableStringListener listener, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = HASH_TAG.matcher(text);
        while (matcher.find()) {
            final String tag = matcher.group(1);
            if (listener != null) {
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onSpannableClick(tag);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setColor(paint.linkColor);
                        paint.setUnderlineText(false);
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static void copyStringToClipboard(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
        }
    }

    /**
     * Long text goes to the log in 4000-character pieces, the most one log line holds.
     */
    public static void printLongMessage(String tag, String message) {
        if (message == null) {
            return;
        }
        for (int i = 0; i < message.length(); i += 4000) {
            Log.d(tag, message.substring(i, Math.min(message.length(), i + 4000)));
        }
    }

    // ---- numbers, prices, durations and dates ---------------------------------------------------

    /**
     * "$12.50" in the device's locale grouping.
     */
    public static CharSequence formatPrice(float price) {
        DecimalFormat format = new DecimalFormat("#,##0.00");
        return Constants.CURRENCY_$ + format.format(price);
    }

    /**
     * Two decimals, without the currency sign: 25.5 gives "25.50".
     */
    public static String getConcertPrice(double price) {
        return new DecimalFormat("0.00").format(price);
    }

    /**
     * Points with grouping: 12500.0 gives "12,500".
     */
    public static String getFormattedNumber(double number) {
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(number);
    }

    public static float getFileSizeInMB(long bytes) {
        return bytes / (1024f * 1024f);
    }

    /**
     * Track time: 215 seconds gives "3:35", 3725 gives "1:02:05". 0 or less gives "".
     */
    public static String getFormatedDuration(int seconds) {
        if (seconds <= 0) {
            return "";
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * Running time of movies and episodes: 5100 seconds gives "1h 25m", 600 gives "10m", 45
     * gives "45s". 0 or less gives "".
     */
    public static String getFormatedDurationMovieSeries(int seconds) {
        if (seconds <= 0) {
            return "";
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return minutes > 0 ? hours + "h " + minutes + "m" : hours + "h";
        }
        if (minutes > 0) {
            return minutes + "m";
        }
        return seconds + "s";
    }

    /**
     * The expiry of a subscription as "MMM d, yyyy", from epoch milliseconds.
     */
    public static String getExpiryDate(long millis) {
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The expiry of a fixed-period subscription as "MMM d, yyyy", from the server's date text.
     * Unreadable text is returned as it came.
     */
    public static String getExpiryDate(String serverDate) {
        Date date = ConversionHelper.parseObvomexDate(serverDate);
        return date == null ? serverDate : getExpiryDate(date.getTime());
    }

    /**
     * More than three minutes between the two times (either order).
     */
    public static boolean isTimeIsGreatorThanThreeMinute(long time, long otherTime) {
        return Math.abs(time - otherTime) > THREE_MINUTES_MILLIS;
    }

    /**
     * The device's time zone id, e.g. "America/New_York".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    // ---- app, device and storage --------------------------------------------------------------

    /**
     * A meta-data value from the manifest's application entry, or null.
     */
    public static String getMetadata(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(name) != null) {
                return String.valueOf(info.metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            AndroidLogger.logException(e.getMessage());
        }
        return null;
    }

    public static String getPackageId() {
        return AppDelegate.getAppContext().getPackageName();
    }

    public static int getNotificationIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) appContext(context).getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * Moves the file at {@code sourcePath} to {@code destinationDir}/{@code fileName}.
     */
    public static void moveFile(String sourcePath, String fileName, String destinationDir) {
        if (StringUtils.isBlank(sourcePath) || StringUtils.isBlank(destinationDir)) {
            return;
        }
        File source = new File(sourcePath);
        File dir = new File(destinationDir);
        if (!source.exists() || (!dir.exists() && !dir.mkdirs())) {
            return;
        }
        File target = new File(dir, fileName);
        if (source.renameTo(target)) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            source.delete();
        } catch (IOException e) {
            AndroidLogger.logException(e.getMessage());
            closeQuietly(out);
            target.delete();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG to {@code file}.
     */
    public static void saveBitmapToDevice(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        ImageUtils.writeJpeg(bitmap, file);
    }

    /**
     * Upload keys are "{folder}/{id}/{name}" (see AWSImageManager); the id is the part before
     * the file name. A key without one gives "".
     */
    public static String getGroupIdFromfileName(String key) {
        if (StringUtils.isBlank(key)) {
            return "";
        }
        String[] parts = key.split("/");
        return parts.length >= 3 ? parts[parts.length - 2] : "";
    }

    /**
     * Where uploaded files are read from: the store's own address ({@code isPublic} false), as the
     * upload reports it, or the public address the app shows.
     */
    public static String getS3PublicURL(boolean isPublic) {
        return AppDelegate.getAppContext().getString(isPublic ? R.string.S3_PUBLIC_URL : R.string.S3_UPLOAD_URL);
    }

    /**
     * The community web address of a feed card or forum post, or null when the community has no
     * web site. {@code inApp} marks links opened from the app.
     */
    public static String getShareUrl(boolean isFeedCard, String id, boolean inApp) {
        ObvoMexClient client = client();
        if (client == null || StringUtils.isBlank(client.getCommunity_base_url()) || StringUtils.isBlank(id)) {
            return null;
        }
        String base = client.getCommunity_base_url().trim();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (isFeedCard ? "/feed/" : "/forum/") + id + (inApp ? "?type=app" : "");
    }

    /**
     * A location query on community pages: "?lat=..&lon=.." is added when the device position is
     * known.
     */
    public static String setLocationInUrl(Context context, String url) {
        if (StringUtils.isBlank(url)) {
            return url;
        }
        android.location.Location location = AppDelegate.getInstance().getCurrentLocation();
        if (location == null) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
    }

    // ---- feature switches ----------------------------------------------------------------------

    private static boolean flag(int boolResId) {
        return AppDelegate.getAppContext().getResources().getBoolean(boolResId);
    }

    public static boolean isPrivateCommunity() {
        return Constants.IS_PRIVATE_COMMUNITTY;
    }

    public static boolean isUserDOBEnable() {
        return flag(R.bool.IS_USER_DOB_ENABLED);
    }

    public static boolean isUserDOBMandatory() {
        return flag(R.bool.IS_USER_DOB_MANDATORY);
    }

    public static boolean isUserGenderEnable() {
        return flag(R.bool.IS_USER_GENDER_ENABLED);
    }

    public static boolean isUserGenederMandatory() {
        return flag(R.bool.IS_USER_GENDER_MANDATORY);
    }

    public static boolean isUserLocationEnable() {
        return flag(R.bool.IS_USER_LOCATION_ENABLED);
    }

    public static boolean isUserLocationMandatory() {
        return flag(R.bool.IS_USER_LOCATION_MANDATORY);
    }

    public static boolean isFirstNameAndLastNameRequired() {
        return flag(R.bool.IS_FIRST_AND_LAST_NAME_REQUIRED);
    }

    public static boolean isVerifyEmailEnable() {
        return flag(R.bool.IS_VERIFY_EMAIL_ENABLED);
    }

    public static boolean isStrongPasswordActive() {
        return flag(R.bool.IS_STRONG_PASSWORD_ACTIVE);
    }

    /**
     * Whether sign-up asks again about optional fields left blank.
     */
    public static boolean isShowMessage() {
        return flag(R.bool.SHOW_OPTIONAL_FIELDS_MESSAGE);
    }

    public static boolean isNestedCommentsEnabled() {
        return flag(R.bool.IS_NESTED_COMMENTS_ENABLED);
    }

    /**
     * The slanted strip over hero images of the feed.
     */
    public static boolean isSlantEnabled() {
        return flag(R.bool.IS_SLANT_ENABLED);
    }

    public static boolean isDMEnable() {
        return flag(R.bool.IS_DM_ENABLED);
    }

    /**
     * Posts and cards can be filed under groups (filters, tags, the group picker).
     */
    public static boolean isGroupActive() {
        return flag(R.bool.IS_GROUP_ACTIVE);
    }

    /**
     * Only VIP users may open other users' profiles.
     */
    public static boolean isAccessToUserProfileToVip() {
        return flag(R.bool.IS_PROFILE_ACCESS_VIP_ONLY);
    }

    /**
     * The home search looks in the feed, not in the audio player.
     */
    public static boolean isFeedSearch() {
        ObvoMexClient client = client();
        return client == null || client.getHome_screen() == null || client.getHome_screen().isFeed_or_aap_search();
    }

    public static boolean isOoyalaPlayer() {
        ObvoMexClient client = client();
        return client != null && client.getOoyala_player() != null;
    }

    /**
     * The community sells subscription packages (SubscriptionPackagesActivity) instead of the
     * single VIP subscription.
     */
    public static boolean isNewSubscriptionEnable() {
        ObvoMexClient client = client();
        return client != null && client.getNewSubscriptionInfoBean() != null;
    }

    /**
     * The audio player settings of the community: the client settings' "aap_setting", else the JSON
     * kept under "aap_setting" in the preferences; null while there are none.
     */
    public static AapSetting getAapSetting() {
        ObvoMexClient client = client();
        if (client != null && client.getAap_setting() != null) {
            return client.getAap_setting();
        }
        String json = SharedPref.getInstance(AppDelegate.getAppContext()).getValueByKey(KEY_AAP_SETTING, "");
        return ConversionHelper.objectFromJson(json, AapSetting.class);
    }

    /**
     * True when commenting (forum posts with {@code isForum}, else feed cards) is for VIPs only
     * and the signed-in user is not one, so the VIP offer is shown instead.
     */
    public static boolean isVipCommentEnableShowDialog(boolean isForum) {
        MainUser user = AppSession.getInstance().getMainUser();
        ObvoMexClient client = client();
        if (user == null || user.isObvoMexVip() || client == null || client.getSubscription_controls() == null) {
            return false;
        }
        SubscriptionControlBean controls = client.getSubscription_controls();
        return isForum ? controls.isEnable_vips_to_comment() : controls.isRestrictNonVipToCommentOnFeed();
    }

    /**
     * The post belongs to the signed-in user.
     */
    public static boolean isSameUser(Group group) {
        MainUser user = AppSession.getInstance().getMainUser();
        return group != null && group.getCreatedBy() != null && user != null && user.getId() != null
                && user.getId().equals(group.getCreatedBy().getId());
    }

    /**
     * Fragments nested in a tab host get their results with the fragment index in the upper bits
     * of the request code; this matches such a code with the plain one.
     */
    public static boolean isEncodedRequestCode(int requestCode, int plainRequestCode) {
        return requestCode != plainRequestCode && (requestCode & 0xffff) == plainRequestCode;
    }

    /**
     * Starts {@code intent} for a result from the top-level fragment of {@code fragment}, so the
     * result reaches the fragment tree even from a nested fragment.
     */
    public static void startActivity(Fragment fragment, Intent intent, int requestCode) {
        Fragment target = fragment;
        while (target.getParentFragment() != null) {
            target = target.getParentFragment();
        }
        target.startActivityForResult(intent, requestCode);
    }

    // ---- sign-up form ---------------------------------------------------------------------------

    /**
     * For location, birth date and gender (in that order): whether the field is offered, optional
     * and left blank.
     */
    public static boolean[] isShowMessageForNonMandatoryFields(String location, String birthDate, String gender) {
        return new boolean[]{
                isUserLocationEnable() && !isUserLocationMandatory() && StringUtils.isBlank(location),
                isUserDOBEnable() && !isUserDOBMandatory() && StringUtils.isBlank(birthDate),
                isUserGenderEnable() && !isUserGenederMandatory() && StringUtils.isBlank(gender)
        };
    }

    public static int getNoOfBlankFields(boolean[] flags) {
        int count = 0;
        for (boolean flag : flags) {
            if (flag) {
                count++;
            }
        }
        return count;
    }

    /**
     * "You left location and birth date blank. ..." for the fields flagged by
     * {@link #isShowMessageForNonMandatoryFields(String, String, String)}.
     */
    public static String getErrorMessageForNonMandatoryFields(Context context, boolean[] flags) {
        int[] names = {R.string.hint_register_location, R.string.hint_register_birthdate, R.string.hint_register_gender};
        List<String> blank = new ArrayList<>();
        for (int i = 0; i < flags.length && i < names.length; i++) {
            if (flags[i]) {
                blank.add(context.getString(names[i]).toLowerCase(Locale.getDefault()));
            }
        }
        String fields;
        if (blank.size() <= 1) {
            fields = blank.isEmpty() ? "" : blank.get(0);
        } else {
            fields = TextUtils.join(", ", blank.subList(0, blank.size() - 1)) + " " + context.getString(R.string.text_and) + " " + blank.get(blank.size() - 1);
        }
        return context.getString(R.string.optional_fields_blank_message, fields);
    }

    /**
     * The gender to send for the value picked on the form: "Male", "Female" or "Other" as the
     * server knows them.
     */
    public static String getGenderName(Context context, String picked) {
        if (StringUtils.isBlank(picked)) {
            return picked;
        }
        if (picked.equalsIgnoreCase(context.getString(R.string.gender_male)) || picked.equalsIgnoreCase(Constants.Gender.male)) {
            return Constants.Gender.male;
        }
        if (picked.equalsIgnoreCase(context.getString(R.string.gender_female)) || picked.equalsIgnoreCase(Constants.Gender.female)) {
            return Constants.Gender.female;
        }
        return Constants.Gender.other;
    }

    /**
     * The user's gender in the device language.
     */
    public static String getLocalizedGenderName(Context context, MainUser user) {
        String gender = user == null ? null : user.getGender();
        if (StringUtils.isBlank(gender)) {
            return "";
        }
        if (gender.equalsIgnoreCase(Constants.Gender.male)) {
            return context.getString(R.string.gender_male);
        }
        if (gender.equalsIgnoreCase(Constants.Gender.female)) {
            return context.getString(R.string.gender_female);
        }
        return context.getString(R.string.gender_other);
    }

    /**
     * The support addresses of SUPPORT_EMAIL, which may list several separated by commas.
     */
    public static List<String> getSupporterEmails() {
        List<String> emails = new ArrayList<>();
        for (String email : AppDelegate.getAppContext().getString(R.string.SUPPORT_EMAIL).split(",")) {
            if (!StringUtils.isBlank(email)) {
                emails.add(email.trim());
            }
        }
        return emails;
    }

    public static String getSupporterEmailsSeperatedbyComma(List<String> emails) {
        return TextUtils.join(", ", emails);
    }

    /**
     * The support addresses for a sentence: "a@x.com or b@x.com".
     */
    public static String getDisplaySupporterEmails() {
        return TextUtils.join(" " + AppDelegate.getAppContext().getString(R.string.text_or) + " ", getSupporterEmails());
    }

    // ---- names of things ----------------------------------------------------------------------

    private static String aapName(String configured, int defaultResId, Context context) {
        return StringUtils.isBlank(configured) ? appContext(context).getString(defaultResId) : configured;
    }

    /**
     * The community's word for a song ("song", "track", ...).
     */
    public static String getSongDynamicName(Context context) {
        AapSetting setting = getAapSetting();
        return aapName(setting == null ? null : setting.getSong_name(), R.string.aap_song_name, context);
    }

    public static String getSongPluralName(Context context) {
        AapSetting setting = getAapSetting();
        return aapName(setting == null ? null : setting.getSong_name_plural(), R.string.aap_song_name_plural, context);
    }

    public static String getAlbumDynamicName(Context context) {
        AapSetting setting = getAapSetting();
        return aapName(setting == null ? null : setting.getAlbum(), R.string.aap_album_name, context);
    }

    public static String getAlbumPluralDynamicName(Context context) {
        AapSetting setting = getAapSetting();
        return aapName(setting == null ? null : setting.getAlbum_name_plural(), R.string.aap_album_name_plural, context);
    }

    /**
     * "an" before a vowel, else "a": "an album", "a song".
     */
    public static String getSongVowel(String word) {
        if (StringUtils.isBlank(word)) {
            return "a";
        }
        return "aeiou".indexOf(Character.toLowerCase(word.trim().charAt(0))) >= 0 ? "an" : "a";
    }

    /**
     * "There are no songs in this album." for an album or playlist without tracks.
     */
    public static String getSongName(Context context, AudioPlayerFragment.screen_type screenType) {
        String container = screenType == AudioPlayerFragment.screen_type.PLAYLIST
                ? context.getString(R.string.aap_playlist_name) : getAlbumDynamicName(context);
        return context.getString(R.string.aap_no_songs_in, getSongPluralName(context).toLowerCase(Locale.getDefault()),
                container.toLowerCase(Locale.getDefault()));
    }

    /**
     * The community's name for VIP access ("VIP" when it sets none).
     */
    public static String getVIPName(Context context) {
        ObvoMexClient client = client();
        SubscriptionControlBean controls = client == null ? null : client.getSubscription_controls();
        if (controls != null && !StringUtils.isBlank(controls.getVip_access_name())) {
            return controls.getVip_access_name();
        }
        if (controls != null && !StringUtils.isBlank(controls.getSubscription_program_name())) {
            return controls.getSubscription_program_name();
        }
        return Constants.VIP_TEXT;
    }

    /**
     * A supporter level for display: the user's own display text when given, else the level
     * capitalised ("gold" gives "Gold").
     */
    public static String getSupporterLevelDisplay(String level, String displayLevel) {
        if (!StringUtils.isBlank(displayLevel)) {
            return displayLevel;
        }
        return StringUtils.isBlank(level) ? "" : StringUtils.capitalizeFirstLetter(level.trim());
    }

    public static String getSupporterLevelDisplayForHomeScreen(String level) {
        return getSupporterLevelDisplay(level, null);
    }

    /**
     * The sub-header of a card: the community's name under a topic of another name.
     */
    public static String getBylineText(NewsFeedThemeInfo themeInfo) {
        if (themeInfo == null || AppSession.getInstance().getCommunity() == null) {
            return "";
        }
        String community = AppSession.getInstance().getCommunity().getName();
        if (StringUtils.isBlank(community) || community.equalsIgnoreCase(themeInfo.getName())) {
            return "";
        }
        return community;
    }

    /**
     * The main feed's theme as card theme info, for cards (ads) that carry none.
     */
    public static NewsFeedThemeInfo getMainFeedThemeAsNewsFeedThemeInfo(Context context) {
        FeaturedFeeds mainTheme = SharedPref.getInstance(appContext(context)).getMainThemeInfoObject();
        if (mainTheme == null) {
            return null;
        }
        if (mainTheme.getTheme_info() != null) {
            return mainTheme.getTheme_info();
        }
        return ConversionHelper.objectFromJson(ConversionHelper.objectToJson(mainTheme), NewsFeedThemeInfo.class);
    }

    // ---- groups -------------------------------------------------------------------------------

    /**
     * The signed-in user's groups, the list the user keeps (changes to it change the user).
     */
    public static ArrayList<GroupItem> getAllGroupList() {
        MainUser user = AppDelegate.getInstance().getMainUser();
        if (user == null) {
            return new ArrayList<>();
        }
        if (user.getForum_groups() == null) {
            user.setForum_groups(new ArrayList<GroupItem>());
        }
        return user.getForum_groups();
    }

    /**
     * The user's groups that take forum posts.
     */
    public static ArrayList<GroupItem> getAllForumGroupList() {
        ArrayList<GroupItem> list = new ArrayList<>();
        for (GroupItem item : getAllGroupList()) {
            if (item.isForum_enabled()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The user's groups offered as feed filters.
     */
    public static ArrayList<GroupItem> getAllFeedGroupList() {
        return new ArrayList<>(getAllGroupList());
    }

    /**
     * Where the group (matched by CMS id) is in the user's list, or -1.
     */
    public static int getItemPositionFromList(GroupItem groupItem) {
        List<GroupItem> list = getAllGroupList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCms_id() == groupItem.getCms_id()) {
                return i;
            }
        }
        return -1;
    }

    // ---- menus and popups ---------------------------------------------------------------------

    private static List<PopupItem> popupList(Context context, int[] names) {
        List<PopupItem> items = new ArrayList<>();
        for (int id = 0; id < names.length; id++) {
            items.add(new PopupItem(id, appContext(context).getString(names[id]), 0));
        }
        return items;
    }

    /**
     * Edit, Delete, Report and Ignore user, with ids of Constants.CardOptionsPopUp.
     */
    public static List<PopupItem> getCardMenuPopupList(Context context) {
        return popupList(context, new int[]{R.string.popup_edit, R.string.popup_delete, R.string.popup_report,
                R.string.menu_ignore_user});
    }

    /**
     * The same entries for forum posts.
     */
    public static List<PopupItem> getCardMenuPopupListForumPost(Context context) {
        return getCardMenuPopupList(context);
    }

    /**
     * Delete, Remove user, Report, Ignore user and Edit, with ids of Constants.PopupIdRemoveUser.
     */
    public static List<PopupItem> getPopupListRemoveUser(Context context) {
        return popupList(context, new int[]{R.string.popup_delete, R.string.popup_remove_user, R.string.popup_report,
                R.string.menu_ignore_user, R.string.popup_edit});
    }

    /**
     * Drops the entry with id {@code id}, wherever it is in the list.
     */
    public static void removeItem(List<PopupItem> items, int id) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getId() == id) {
                items.remove(i);
            }
        }
    }

    /**
     * Shows {@code items} in a popup next to {@code anchor}, inside {@code container}. The caller
     * sets the click listener on the returned popup.
     */
    public static Popup showPopup(Context context, View container, View anchor, Object data, List<PopupItem> items) {
        Popup popup = new Popup(context);
        popup.displayDialog(container, anchor, true, items, data);
        return popup;
    }

    /**
     * A PopupMenu on {@code anchor} that shows its items' icons.
     */
    public static PopupMenu getPopupMenuWithIconsEnabled(Context context, View anchor) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true);
        }
        return popupMenu;
    }

    public static void hideFromMenu(int itemId, PopupMenu popupMenu) {
        Menu menu = popupMenu.getMenu();
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(false);
        }
    }

    /**
     * The direct-message icon shows only where messages are on; its badge is refreshed.
     */
    public static void setVisibilityOfDMIcon(MenuItem item) {
        if (item == null) {
            return;
        }
        item.setVisible(isDMEnable());
        MenuUtils.updateDMBadge(item);
    }

    /**
     * A one-button message over {@code activity}.
     */
    public static void showAlertDialogOneButton(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .create();
        dialog.show();
        if (dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE) != null) {
            dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setTextColor(getObvomexPrimaryColorCms(activity));
        }
    }

    /**
     * The forum entry of the hamburger menu and home shortcuts.
     */
    public static CTAButtonBean getCTAButtonObjectForForum(Context context, String image) {
        ObvoMexClient client = client();
        String title = client != null && !StringUtils.isBlank(client.getForum_name())
                ? client.getForum_name() : appContext(context).getString(R.string.title_discussions);
        CTAButtonBean button = new CTAButtonBean()
                .withButton_type(Constants.CtaType.FORUM_CTA.getCtaType())
                .withTitle(title)
                .withInclude_in_ham_menu(true);
        button.setShortcut_image(image);
        return button;
    }

    // ---- opening screens ------------------------------------------------------------------------

    private static void start(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    private static void start(Context context, Fragment fragment, Intent intent) {
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivity(intent);
        } else {
            start(context, intent);
        }
    }

    /**
     * Opens {@code content} in the app's browser ({@code openInternally}) or the device's.
     * {@code isUrl} false means the content is HTML/markdown shown in the app. {@code extras} go
     * to the in-app browser (title, colours, a request header).
     */
    public static void openUrl(Context context, String content, boolean openInternally, boolean isUrl, Bundle extras) {
        openUrl(context, false, content, openInternally, isUrl, extras);
    }

    /**
     * As {@link #openUrl(Context, String, boolean, boolean, Bundle)}; {@code restricted} hides the
     * in-app browser's "open in browser" choice. Blank content opens nothing.
     */
    public static void openUrl(Context context, boolean restricted, String content, boolean openInternally, boolean isUrl, Bundle extras) {
        if (context == null || StringUtils.isBlank(content)) {
            return;
        }
        if (openInternally && context instanceof FragmentActivity) {
            Bundle args = extras == null ? new Bundle() : new Bundle(extras);
            args.putBoolean("is_restricted_internal", restricted);
            ApplicationPager.openInternalWebView((FragmentActivity) context, content.trim(), isUrl, args, false, restricted);
            return;
        }
        if (!isUrl) {
            return;
        }
        String url = content.trim();
        if (!url.contains("://") && !url.startsWith("mailto:") && !url.startsWith("tel:")) {
            url = "http://" + url;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A card's call-to-action button: its link, in the app or the browser as the card says.
     */
    public static void openUrlOnCtaClick(Activity activity, NewsFeedItem item) {
        if (item == null || item.getContent() == null) {
            return;
        }
        openUrl(activity, item.getContent().isUse_restricted_internal_browser(), item.getContent().getCta_button_url(),
                !item.getContent().isOpen_externally_on_android(), true, null);
    }

    /**
     * A new mail to the address of a "mailto:" link.
     */
    public static void openMailClient(Activity activity, String mailTo) {
        if (activity == null || StringUtils.isBlank(mailTo)) {
            return;
        }
        Uri uri = Uri.parse(mailTo.startsWith("mailto:") ? mailTo : "mailto:" + mailTo);
        start(activity, Intent.createChooser(new Intent(Intent.ACTION_SENDTO, uri), activity.getString(R.string.app_name)));
    }

    /**
     * The forum.
     */
    public static void openForumScreen(Activity activity) {
        start(activity, new Intent(activity, ForumActivity.class));
    }

    /**
     * The feed with all topics.
     */
    public static void openFeedScreen(Activity activity) {
        start(activity, new Intent(activity, FeedActivity.class));
    }

    /**
     * User search.
     */
    public static void openSearchActivity(Activity activity) {
        Intent intent = new Intent(activity, EnhancedUserSearchActivity.class);
        intent.putExtra("fromCTA", true);
        start(activity, intent);
    }

    /**
     * Opens the forum unless the whole forum is for VIPs and the user is not one; the VIP offer
     * is shown then and false returned.
     */
    public static boolean checkIfEntireForumIsLocked(FragmentActivity activity, BaseActivity baseActivity) {
        ObvoMexClient client = client();
        MainUser user = AppSession.getInstance().getMainUser();
        boolean locked = client != null && client.getCommunity_access_control() != null
                && client.getCommunity_access_control().isAccess_view_forum_comments_to_vip()
                && (user == null || !user.isObvoMexVip());
        if (!locked) {
            return true;
        }
        if (baseActivity != null && !baseActivity.checkGuestUserWithWarning()) {
            return false;
        }
        showVipOffer(activity);
        return false;
    }

    private static void showVipOffer(Activity activity) {
        ObvoMexClient client = client();
        if (isNewSubscriptionEnable() && !client.getNewSubscriptionInfoBean().isEnabled_for_android()) {
            start(activity, new Intent(activity, PackageLockedActivity.class));
        } else {
            new DialogActivity.Builder(activity)
                    .fragmentClass(isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                    .dimBackground(true)
                    .enableCloseButton(true)
                    .show();
        }
    }

    /**
     * The subscription shortcut: the packages screen (new subscriptions), the user's own
     * subscription for a VIP, or the VIP offer. True when a screen opened, so the user is
     * refreshed on return.
     */
    public static boolean showSubscription(BaseActivity activity) {
        if (activity == null || !activity.checkGuestUserWithWarning()) {
            return false;
        }
        MainUser user = AppSession.getInstance().getMainUser();
        if (isNewSubscriptionEnable()) {
            Class<?> screen = client().getNewSubscriptionInfoBean().isEnabled_for_android()
                    ? SubscriptionPackagesActivity.class : PackageLockedActivity.class;
            start(activity, new Intent(activity, screen));
        } else if (user != null && user.isObvoMexVip()) {
            Intent intent = new Intent(activity, ProfileActivity.class);
            intent.setAction(ProfileActivity.ACTION_SHOW_SUBSCRIPTION);
            start(activity, intent);
        } else {
            showVipOffer(activity);
        }
        return true;
    }

    /**
     * The packages screen for a subscriber, with the current subscription. A subscription that
     * cannot be managed here (bought on another platform) opens nothing and returns true, for the
     * caller's explanation.
     */
    public static boolean openPackagePlanActivity(FragmentActivity activity, SubscriptionResponse subscription) {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null && !user.isDisplay_manage_subscription_button()) {
            return true;
        }
        Intent intent = new Intent(activity, SubscriptionPackagesActivity.class);
        intent.putExtra("fromManageScreen", true);
        intent.putExtra(Constants.SUBSCRIPTION_DETAIL, subscription);
        start(activity, intent);
        return false;
    }

    /**
     * The locked-content choices of a card (subscription packages, coins, level) in a bottom
     * sheet.
     */
    public static void setContentLockedOnBottomSheet(Context context, List<?> items, NewsFeedItem item) {
        if (!(context instanceof FragmentActivity) || item == null) {
            return;
        }
        AccessLevelBottomSheetFragment sheet = new AccessLevelBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", new ArrayList<Object>(items));
        bundle.putBundle("bundle_extras_key", item.toBundle());
        sheet.setArguments(bundle);
        sheet.show(((FragmentActivity) context).getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
    }

    /**
     * The card opens in its feed topic's screen: it has a topic other than the main feed and the
     * topic is known.
     */
    public static boolean shouldOpenInFeedtopicScreen(NewsFeedItem item) {
        if (item == null || item.getThemeInfo() == null) {
            return false;
        }
        FeaturedFeeds mainTheme = SharedPref.getInstance(AppDelegate.getAppContext()).getMainThemeInfoObject();
        if (mainTheme != null && mainTheme.get_id() == item.getThemeInfo().getId()) {
            return false;
        }
        return AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId()) != null;
    }

    /**
     * A topic restricted by age or gender is left out for guests, whose age and gender are not
     * known.
     */
    public static boolean isAvailableToUser(FeaturedFeeds feeds) {
        MainUser user = AppSession.getInstance().getMainUser();
        return feeds != null && !(feeds.isRestrictedByAgeOrGender() && (user == null || user.isGuest()));
    }

    /**
     * As {@link #isAvailableToUser(FeaturedFeeds)} for a card; a guest is asked to sign in.
     */
    public static boolean isAvailableToUser(BaseActivity activity, NewsFeedItem item) {
        MainUser user = AppSession.getInstance().getMainUser();
        if (item != null && item.isRestrictedByAgeOrGender() && (user == null || user.isGuest())) {
            if (activity != null) {
                activity.checkGuestUserWithWarning();
            }
            return false;
        }
        return item != null;
    }

    /**
     * Keeps whether the audio player filters by genre: the community turns genres on and the
     * audio player settings ask for the filter. The audio screens read it under
     * "aap_genre_filter_enabled".
     */
    public static void setGenreList(Context context) {
        ObvoMexClient client = client();
        AapSetting setting = getAapSetting();
        boolean enabled = client != null && client.isGenre_enable() && setting != null && setting.isGenre_filter();
        SharedPref.getInstance(appContext(context)).setValueByKey("aap_genre_filter_enabled", String.valueOf(enabled));
    }

    // ---- audio player --------------------------------------------------------------------------

    /**
     * The audio player on its album list; {@code tab} picks the list (0 albums, 1 new releases, 2
     * favourites).
     */
    public static void openAlbumActivity(FragmentActivity activity, int tab) {
        openAlbumActivity(activity, tab, false);
    }

    /**
     * As {@link #openAlbumActivity(FragmentActivity, int)}, with the genre picker first when
     * {@code showGenres}.
     */
    public static void openAlbumActivity(FragmentActivity activity, int tab, boolean showGenres) {
        Bundle bundle = new Bundle();
        bundle.putString("aap_screen", "album");
        bundle.putInt("aap_tab", tab);
        bundle.putBoolean("aap_show_genres", showGenres);
        ApplicationPager.openAdvancedAudioPlayer(activity, bundle);
    }

    /**
     * The audio player on the user's playlists ({@code tab} as Constants.Playlists...).
     */
    public static void openPlaylistActivity(FragmentActivity activity, int tab) {
        Bundle bundle = new Bundle();
        bundle.putString("aap_screen", "playlist");
        bundle.putInt("aap_tab", tab);
        ApplicationPager.openAdvancedAudioPlayer(activity, bundle);
    }

    /**
     * The home or menu shortcut to an audio screen, by the CMS screen number.
     */
    public static void launchAAPTopic(int screen, FragmentActivity activity) {
        switch (screen) {
            case 0:
                openAlbumActivity(activity, 0);
                break;
            case 1:
                openPlaylistActivity(activity, 1);
                break;
            case 2:
                openAlbumActivity(activity, 2);
                break;
            case 3:
                ApplicationPager.openAdvancedAudioPlayerWithDownloads(activity, false);
                break;
            case 4:
                openAlbumActivity(activity, 1);
                break;
            default:
                ApplicationPager.openAdvancedAudioPlayer(activity);
                break;
        }
    }

    /**
     * The choices for a track: add to a playlist, a new playlist, download.
     */
    public static void openPopupAddToPlaylist(Activity activity, NewsFeedItem item, boolean addDownloadAsOption,
                                              AudioPlayerFragment.DownloadListener downloadListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CustomDialogClass dialog = new CustomDialogClass(activity, item, addDownloadAsOption);
        dialog.setDownloadListener(downloadListener);
        dialog.show();
    }

    /**
     * The user's playlists, to add {@code item} to one of them.
     */
    public static void openExistingPlaylistActivity(Activity activity, NewsFeedItem item) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("aap_screen", "playlist");
        bundle.putInt("aap_tab", Constants.Playlists);
        bundle.putBundle("aap_add_to_playlist_item", item.toBundle());
        ApplicationPager.openAdvancedAudioPlayer((FragmentActivity) activity, bundle);
    }

    /**
     * The new-playlist screen, with {@code item} as its first track.
     */
    public static void openCreateNewPlaylist(Activity activity, NewsFeedItem item) {
        Intent intent = new Intent(activity, AddNewPlaylist.class);
        intent.putExtras(item.toBundle());
        start(activity, intent);
    }

    // ---- video players ------------------------------------------------------------------------

    /**
     * The feed video player for a card, or the VR player for a VR video.
     */
    public static void playVideo(NewsFeedItem item, Activity activity, Fragment fragment) {
        playVideo(item, activity, fragment, null);
    }

    /**
     * As {@link #playVideo(NewsFeedItem, Activity, Fragment)}; {@code purchaseProductId} is the
     * in-app product the player unlocks when bought there.
     */
    public static void playVideo(NewsFeedItem item, Activity activity, Fragment fragment, String purchaseProductId) {
        if (item == null || activity == null || item.getContent() == null) {
            return;
        }
        if (item.getContent().isVREnabled()) {
            Intent vrIntent = new Intent(activity, VrDetailsActivity.class);
            vrIntent.putExtra("extra_vr_video_url", item.getContent().getUrl());
            vrIntent.putExtra("extra_stereoscopic_url", item.getContent().getStereoscopic_url());
            vrIntent.putExtra("vr_video_file_title", item.getContent().getTitle());
            vrIntent.putExtra("vr_description", item.getContent().getCaption());
            vrIntent.putExtra("extra_card_id", item.getId());
            vrIntent.putExtra("is_live_streaming", item.getContent().isEnable_live_streaming());
            setExtraIntentInVR(vrIntent, activity);
            start(activity, fragment, vrIntent);
            return;
        }
        Intent intent = new Intent(activity, AdvancedVideoPlayerActivity.class);
        intent.putExtra(AdvancedVideoPlayerActivity.EXTRA_NEWS_FEED_ITEM, item.toBundle());
        intent.putExtra(AdvancedVideoPlayerActivity.EXTRA_URL, item.getContent().getUrl());
        intent.putExtra("video_fragment_layout_type", AppDelegate.getInstance().isMetaDataEnabled() ? 1 : 0);
        if (purchaseProductId != null) {
            intent.putExtra("purchase_product_id", purchaseProductId);
        }
        start(activity, fragment, intent);
    }

    /**
     * The movie player for a movie card.
     */
    public static void playVideoForMovies(int position, NewsFeedItem item, Activity activity, Fragment fragment, String purchaseProductId) {
        playVideoForMoviesFeed(position, item, activity, fragment, purchaseProductId);
    }

    /**
     * The movie player for a movie or movie-extra card from a feed; an extra opens its
     * movie.
     */
    public static void playVideoForMoviesFeed(int position, NewsFeedItem item, Activity activity, Fragment fragment, String purchaseProductId) {
        if (item == null || activity == null || item.getContent() == null) {
            return;
        }
        long movieId = "movieextra".equalsIgnoreCase(item.getType()) ? item.getContent().getMovie_id() : item.getContent().get_id();
        Intent intent = new Intent(activity, AdvancedVideoPlayerActivityMovies.class);
        intent.putExtra("movie_id", movieId);
        intent.putExtra("newsfeeditem", item.toBundle());
        intent.putExtra("extra_movie_from_feed", true);
        intent.putExtra("item_position", position);
        if (purchaseProductId != null) {
            intent.putExtra("purchase_product_id", purchaseProductId);
        }
        start(activity, fragment, intent);
    }

    /**
     * The series player for an episode or season extra from a feed, playing that item.
     */
    public static void playVideoPlayerForSeriesFromFeed(NewsFeedItem item, Activity activity, Fragment fragment) {
        if (item == null || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AdvancedVideoPlayerActivitySeries.class);
        intent.putExtra("seasonepisode", item.toBundle());
        if (item.getContent() != null) {
            intent.putExtra(Constants.SERIES_ID, item.getContent().getSeries_id());
            intent.putExtra(AdvancedVideoPlayerActivitySeries.SEASON_ID, item.getContent().getSeason_id());
        }
        intent.putExtra(Constants.IS_FROM_EXTRAS, Constants.SEASON_EXTRA.equalsIgnoreCase(item.getType()));
        start(activity, fragment, intent);
    }

    /**
     * A show from its id: "shows" opens the series player on the series, anything else the
     * movie player. {@code response} carries the card that was tapped.
     */
    public static void playVideoForMoviesAndSeries(String type, long id, int position, NewsFeedResponse response, Activity activity,
                                                   Fragment fragment, String title, String purchaseProductId) {
        if (activity == null) {
            return;
        }
        Intent intent;
        if ("shows".equalsIgnoreCase(type)) {
            intent = new Intent(activity, AdvancedVideoPlayerActivitySeries.class);
            intent.putExtra(Constants.SERIES_ID, id);
            intent.putExtra(Constants.SERIES_TITLE, title);
            intent.putExtra("item_position", position);
        } else {
            intent = new Intent(activity, AdvancedVideoPlayerActivityMovies.class);
            intent.putExtra("movie_id", id);
            intent.putExtra("item_position", position);
            if (response != null && response.getCard() != null) {
                intent.putExtra("newsfeeditem", response.getCard().toBundle());
            }
        }
        if (purchaseProductId != null) {
            intent.putExtra("purchase_product_id", purchaseProductId);
        }
        start(activity, fragment, intent);
    }

    /**
     * What every VR screen needs besides its content: the community colours and name and the
     * dialog font settings.
     */
    public static void setExtraIntentInVR(Intent intent, Context context) {
        Context ctx = appContext(context);
        intent.putExtra("obvomex_primary_color_cms", getObvomexPrimaryColorCms(ctx));
        intent.putExtra("client_name", ctx.getString(R.string.client_name));
        intent.putExtra("fixed_font_size_for_dialogue", Constants.fixedFontSizeForDialogue);
        intent.putExtra("dialogue_font_size", Constants.DIALOGUE_FONT_SIZE);
        intent.putExtra("aap_enable_vr", Constants.IS_AAP_ENABLED);
    }

    // ---- billing ------------------------------------------------------------------------------

    /**
     * The VIP subscriptions the community offers (monthly, yearly, fixed period).
     */
    public static void requestSkuDetailsForSubscrition(BaseActivity activity, BillingManager billingManager, int token) {
        if (activity == null || billingManager == null) {
            return;
        }
        ObvoMexClient client = client();
        SubscriptionControlBean controls = client == null ? null : client.getSubscription_controls();
        ArrayList<String> skus = new ArrayList<>();
        boolean fixed = false;
        if (controls != null && controls.isMonthlySubscriptionEnable()) {
            skus.add(activity.getString(R.string.IAP_VIP_MONTHLY));
        }
        if (controls != null && controls.isYearlySubscriptionEnable()) {
            skus.add(activity.getString(R.string.IAP_VIP_YEARLY));
        }
        if (controls != null && controls.isFixed_price_enabled()) {
            fixed = true;
            skus.add(activity.getString(R.string.IAP_VIP_NON_RENEWABLE));
        }
        if (!skus.isEmpty()) {
            billingManager.requestSkuDetails(token, skus, "subs", fixed);
        }
    }

    /**
     * Asks the store for the user's subscriptions.
     */
    public static void requestPurchase(BillingManager billingManager, int token) {
        if (billingManager != null) {
            billingManager.requestGetPurchases(token, "subs", null);
        }
    }

    /**
     * Connects to the store again after its service went away.
     */
    public static void resumeBillingService(BaseActivity activity) {
        if (activity != null && activity.getBillingManager() != null) {
            activity.getBillingManager().unbind();
            activity.getBillingManager().bind();
        }
    }

    public static BillingManager.Sku getselectedSku(String productId, List<BillingManager.Sku> skus) {
        if (skus == null || productId == null) {
            return null;
        }
        for (BillingManager.Sku sku : skus) {
            if (productId.equals(sku.getSku())) {
                return sku;
            }
        }
        return null;
    }

    // ---- user ---------------------------------------------------------------------------------

    /**
     * Reloads the signed-in user from the server in the background and tells the screens
     * (USER_CHANGED).
     */
    public static void updateUser(final BaseActivity activity) {
        final MainUser user = AppSession.getInstance().getMainUser();
        if (activity == null || user == null || StringUtils.isBlank(user.getId())) {
            return;
        }
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = RestContext.getUser(user.getId());
                if (response != null && response.isSuccess() && response instanceof MainUser) {
                    MainUser updated = (MainUser) response;
                    AppSession.getInstance().setMainUser(updated);
                    AppDelegate.getUserManager().setUser(updated);
                    Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.USER_CHANGED");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * Starts timing the app session (time on app) if none runs.
     */
    public static void startTassSession(Context context) {
        if (!Session.getInstance().isRunning()) {
            Session.getInstance().setStartTime();
        }
    }

    /**
     * A user just signed in: the session is timed from now on for that user.
     */
    public static void startTassSession(MainUser user) {
        Session.getInstance().end();
        Session.getInstance().setStartTime();
        if (user != null) {
            HashMap<String, Object> props = new HashMap<>();
            props.put(Constants.EVENT_PROP_REGISTERED_STATUS, registeredStatus(user));
            AppDelegate.getInstance().getAnalyticsProvider().recordEvent(Constants.EVENT_NAME_SESSIONS, props);
        }
    }

    /**
     * Records once, when the score first reaches 10,000 points.
     */
    public static void adjustEventReach10KPoint(Context context, double score) {
        SharedPref prefs = SharedPref.getInstance(appContext(context));
        if (score < REACH_POINTS || "true".equals(prefs.getValueByKey(Constants.IS_REACH_10K_POINTS, "false"))) {
            return;
        }
        prefs.setValueByKey(Constants.IS_REACH_10K_POINTS, "true");
        HashMap<String, Object> props = new HashMap<>();
        props.put("Points", (long) score);
        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Reached 10K Points", props);
    }

    // ---- analytics ----------------------------------------------------------------------------

    private static String registeredStatus(MainUser user) {
        return user == null || user.isGuest() ? Constants.REGISTERED_STATUS_GUEST : Constants.REGISTERED_STATUS_REGISTERED;
    }

    private static HashMap<String, Object> feedProps(Context context, NewsFeedItem item) {
        HashMap<String, Object> props = new HashMap<>();
        props.put(Constants.EVENT_PROP_FEED_CONTENT_NAME, checkAndReturenMaxCharaterLimit(item.getDisplayTitle(appContext(context))));
        props.put(Constants.EVENT_PROP_CONTENT_TYPE, item.getTypeForClevertap());
        props.put(Constants.EVENT_PROP_REGISTERED_STATUS, registeredStatus(AppSession.getInstance().getMainUser()));
        if (item.getThemeInfo() != null && item.getThemeInfo().getName() != null) {
            props.put(Constants.EVENT_PROP_FEEDTOPIC_NAME, item.getThemeInfo().getName());
        }
        setCleverTabMetaTags(props, client(), item);
        return props;
    }

    private static HashMap<String, Object> forumProps(Group group) {
        HashMap<String, Object> props = new HashMap<>();
        props.put(Constants.EVENT_PROP_FORUM_POST_NAME, checkAndReturenMaxCharaterLimit(group.getName()));
        props.put(Constants.EVENT_PROP_CONTENT_TYPE, group.hasVideo() ? Constants.FORUM_POST_CONTENT_TYPE_VEDIO
                : group.hasPhoto() ? Constants.FORUM_POST_CONTENT_TYPE_PHOTO : Constants.FORUM_POST_CONTENT_TYPE_TEXT);
        props.put(Constants.EVENT_PROP_REGISTERED_STATUS, registeredStatus(AppSession.getInstance().getMainUser()));
        if (group.getCreatedBy() != null && group.getCreatedBy().getDisplayName() != null) {
            props.put(Constants.EVENT_PROP_PUBLISHER, group.getCreatedBy().getDisplayName());
        }
        return props;
    }

    private static void record(String event, HashMap<String, Object> props) {
        if (AppDelegate.getInstance().getAnalyticsProvider() != null) {
            AppDelegate.getInstance().getAnalyticsProvider().recordEvent(event, props);
        }
    }

    /**
     * Adds the client and the card's own analytics tags to {@code props}.
     */
    public static void setCleverTabMetaTags(HashMap<String, Object> props, ObvoMexClient client, NewsFeedItem item) {
        if (props == null) {
            return;
        }
        if (client != null && client.getName() != null) {
            props.put("Client", client.getName());
        }
        if (item == null || item.getClevertap_meta_tags() == null) {
            return;
        }
        JsonElement tags = JsonParser.parseString(ConversionHelper.objectToJson(item.getClevertap_meta_tags()));
        if (tags.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) tags).entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    props.put(entry.getKey(), checkAndReturenMaxCharaterLimit(entry.getValue().getAsString()));
                }
            }
        }
    }

    public static HashMap<String, Object> getEventPropsImpressions(Context context, Group group, NewsFeedItem item) {
        return item != null ? feedProps(context, item) : group != null ? forumProps(group) : new HashMap<String, Object>();
    }

    public static HashMap<String, Object> getEventPropsCommented(Context context, Group group, NewsFeedItem item) {
        return getEventPropsImpressions(context, group, item);
    }

    /**
     * A card or forum post was opened or acted on.
     */
    public static void sendEngagedevent(Context context, Group group, NewsFeedItem item) {
        if (item != null) {
            record(Constants.EVENT_NAME_FEED_CONTENT_INTERACTIONS, feedProps(context, item));
        } else if (group != null) {
            record(Constants.EVENT_NAME_FORUM_POST_INTERACTIONS, forumProps(group));
        }
    }

    public static void sendLikedevent(Context context, Group group, NewsFeedItem item) {
        if (item != null) {
            record(Constants.EVENT_NAME_FEED_CONTENT_LIKED, feedProps(context, item));
        } else if (group != null) {
            record(Constants.EVENT_NAME_FORUM_POST_LIKED, forumProps(group));
        }
    }

    public static void sendSharedEvent(Context context, Group group, NewsFeedItem item, String sharedVia) {
        HashMap<String, Object> props;
        String event;
        if (item != null) {
            props = feedProps(context, item);
            event = Constants.EVENT_NAME_FEED_CONTENT_SHARED;
        } else if (group != null) {
            props = forumProps(group);
            event = Constants.EVENT_NAME_FORUM_POST_SHARED;
        } else {
            return;
        }
        props.put(Constants.EVENT_PROP_SHARED_VIA, sharedVia);
        record(event, props);
    }

    public static void sendFeedTopicViewEvent(String topicName) {
        HashMap<String, Object> props = new HashMap<>();
        props.put(Constants.EVENT_PROP_FEEDTOPIC_NAME, topicName == null ? "" : topicName);
        props.put(Constants.EVENT_PROP_REGISTERED_STATUS, registeredStatus(AppSession.getInstance().getMainUser()));
        record(Constants.EVENT_NAME_FEEDTOPIC_VIEWD, props);
    }

    /**
     * A live text chat was started (by its verified host) or joined.
     */
    public static void sendLivetextChatEvent(Context context, boolean isVerifiedUser, NewsFeedItem item) {
        HashMap<String, Object> props = new HashMap<>();
        if (item != null) {
            props.put(Constants.EVENT_PROP_LIVE_CHAT_TEXT, checkAndReturenMaxCharaterLimit(item.getDisplayTitle(appContext(context))));
        }
        props.put(Constants.EVENT_PROP_REGISTERED_STATUS, registeredStatus(AppSession.getInstance().getMainUser()));
        record(isVerifiedUser ? Constants.LIVE_TEXT_CHAT_VARIFIED : Constants.LIVE_TEXT_CHAT_NONVARIFIED, props);
    }

    private static HashMap<String, Object> coverPhotoProps(CoverPhotoBean photo) {
        HashMap<String, Object> props = new HashMap<>();
        props.put(Constants.EVENT_PROP_FEED_CONTENT_NAME, checkAndReturenMaxCharaterLimit(
                StringUtils.isBlank(photo.getImage_caption()) ? CoverPhotoBean.TYPE + " " + photo.get_id() : photo.getImage_caption()));
        props.put(Constants.EVENT_PROP_CONTENT_TYPE, CoverPhotoBean.TYPE);
        props.put(Constants.EVENT_PROP_REGISTERED_STATUS, registeredStatus(AppSession.getInstance().getMainUser()));
        return props;
    }

    public static void sendInteractionEventForCoverPhoto(CoverPhotoBean photo) {
        if (photo != null) {
            record(Constants.EVENT_NAME_FEED_CONTENT_INTERACTIONS, coverPhotoProps(photo));
        }
    }

    public static void sendLikeeventForCoverPhoto(CoverPhotoBean photo) {
        if (photo != null) {
            record(Constants.EVENT_NAME_FEED_CONTENT_LIKED, coverPhotoProps(photo));
        }
    }

    /**
     * The charge of a store purchase, as CleverTap records it.
     */
    public static HashMap<String, Object> getChargedDetail(Object amount, String currencyCode, String paymentMode, String chargeId) {
        HashMap<String, Object> charge = new HashMap<>();
        charge.put("Amount", amount);
        charge.put("Currency", currencyCode);
        charge.put("Payment Mode", paymentMode);
        charge.put("Charged ID", chargeId);
        return charge;
    }

    /**
     * The bought item of a charge: its kind, name, quantity and (for subscriptions) expiry.
     */
    public static ArrayList<HashMap<String, Object>> getItemDetail(String productType, String name, int quantity, String expiryDate) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("Product Type", productType);
        if (name != null) {
            item.put("Name", checkAndReturenMaxCharaterLimit(name));
        }
        item.put("Quantity", quantity);
        if (expiryDate != null) {
            item.put("Expiry Date", expiryDate);
        }
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        items.add(item);
        return items;
    }

    private static void amplitude(String event, NewsFeedItem item) {
        if (!Constants.IS_LINKIN_PARK_ENABLE || item == null) {
            return;
        }
        JSONObject props = new JSONObject();
        try {
            props.put("card id", item.getId());
            props.put("title", item.getDisplayTitle(AppDelegate.getAppContext()));
            props.put("type", item.getType());
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
        }
        Amplitude.getInstance().logEvent(event, props);
    }

    public static void attachAmplitudeAnalyticsVideo(NewsFeedItem item) {
        amplitude("play video", item);
    }

    public static void attachAmplitudeAnalyticsAudio(NewsFeedItem item) {
        amplitude("play audio", item);
    }

    public static void attachAmplitudeAnalyticsBuy(NewsFeedItem item) {
        amplitude("buy", item);
    }

    public static void attachAmplitudeAnalyticsViewedScreen(String screen) {
        if (!Constants.IS_LINKIN_PARK_ENABLE) {
            return;
        }
        JSONObject props = new JSONObject();
        try {
            props.put("screen", screen);
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
        }
        Amplitude.getInstance().logEvent("viewed screen", props);
    }
}
