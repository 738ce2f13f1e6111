/*
 * Fills and shows the info-card overlay for the currently tracked target, or hides it and replays
 * the movie. The constructor looks up every overlay view once from the given layout. showInfoCard
 * is the entry point: a nonzero argument stops the video, and customizeInfoCard then reaches the
 * target through the activity's movies handler and renderer and applies its texts, colours, social
 * icons, click links, media list and backgrounds before the overlay is made visible. A zero
 * argument instead clears the shared static pause flag in VideoRenderer, hides the card and asks
 * the movies handler to replay.
 */
package com.privania.visualintuition.sdk.activities;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privania.visualintuition.sdk.R;
import com.privania.visualintuition.sdk.adapters.MediaAdapter;
import com.privania.visualintuition.sdk.apis.campaign.models.Target;
import com.privania.visualintuition.sdk.apis.infocard.MediaItem;
import com.privania.visualintuition.sdk.listeners.SocialOnClickListener;
import com.privania.visualintuition.sdk.videoplayback.VideoRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InfoCardView {

    private final VICameraActivity activity;
    private final RelativeLayout uiLayoutRL;
    
    private LinearLayout buttonsLl;
    private ImageView closeIv;
    private RecyclerView mediaRv;
    private ImageView facebookIv;
    private ImageView twitterIv;
    private ImageView instagramIv;
    private ImageView youtubeIv;
    private LinearLayout infoCardLl;
    private List<View> bgViews = new ArrayList<>();
    private TextView buyNowTv;
    private TextView titleTv;
    private TextView contentTv;
    private ScrollView contentSv;

    /**
     * Each lookup is made against uiLayoutRL, not the activity, so these IDs must exist in that
     * layout; a missing one leaves its field null.
     */
    InfoCardView(VICameraActivity activity, RelativeLayout uiLayoutRL) {
        this.activity = activity;
        this.uiLayoutRL = uiLayoutRL;
        buttonsLl = (LinearLayout) uiLayoutRL.findViewById(R.id.camera_overlay_buttons_ll);
        closeIv = (ImageView) uiLayoutRL.findViewById(R.id.camera_overlay_close_iv);
        mediaRv = (RecyclerView) uiLayoutRL.findViewById(R.id.camera_overlay_media_rv);
        facebookIv = (ImageView) uiLayoutRL.findViewById(R.id.camera_overlay_facebook_iv);
        twitterIv = (ImageView) uiLayoutRL.findViewById(R.id.camera_overlay_twitter_iv);
        instagramIv = (ImageView) uiLayoutRL.findViewById(R.id.camera_overlay_instagram_iv);
        youtubeIv = (ImageView) uiLayoutRL.findViewById(R.id.camera_overlay_youtube_iv);
        infoCardLl = (LinearLayout) uiLayoutRL.findViewById(R.id.camera_overlay_infocard_ll);
        buyNowTv = (TextView) uiLayoutRL.findViewById(R.id.camera_overlay_buynow_tv);
        titleTv = (TextView) uiLayoutRL.findViewById(R.id.camera_overlay_title_tv);
        contentTv = (TextView) uiLayoutRL.findViewById(R.id.camera_overlay_content_tv);
        contentSv = (ScrollView) uiLayoutRL.findViewById(R.id.camera_overlay_content_sv);
    }

    /**
     * Needs a tracked target. The getter chain from the activity to the target is followed without
     * null checks here, and again in setupMediaList and setupSocialListeners, which each fetch the
     * target anew.
     */
    private void customizeInfoCard() {
        Target target = activity.getMoviesHandler().getRenderer().getTrackableTarget().getTarget();

        setupTexts(target);
        loadSocialImages(target);
        initializeSocialListeners(target);
    }

    private void initializeSocialListeners(Target target) {
        setupSocialListeners();
        setupMediaList();
        setupBackgrounds(target);
    }

    private void loadSocialImages(Target target) {
        loadImage(facebookIv, target.getFacebookIconFile());
        loadImage(twitterIv, target.getTwitterIconFile());
        loadImage(instagramIv, target.getInstagramIconFile());
        loadImage(youtubeIv, target.getYoutubeIconFile());
    }

    /**
     * Color.parseColor throws IllegalArgumentException on an unrecognised colour string, so one
     * bad value from the target stops the remaining setters here and the rest of
     * customizeInfoCard.
     */
    private void setupTexts(Target target) {
        titleTv.setText(target.getTitle());
        contentTv.setText(target.getContent());
        buyNowTv.setText(target.getBuynowText());
        buyNowTv.setTextColor(Color.parseColor(target.getBuynowColor()));
        titleTv.setTextColor(Color.parseColor(target.getTextTitleColor()));
        contentTv.setTextColor(Color.parseColor(target.getTextContentColor()));
        contentSv.setBackgroundColor(Color.parseColor(prepareColor(target.getTextBackgroundColor(), target.getTextBackgroundAlpha())));
    }

    private void setupBackgrounds(Target target) {
        for (View view : bgViews) {
            // Every view in bgViews gets the same colour, built from the target's background
            // colour and alpha.
            view.setBackgroundColor(Color.parseColor(prepareColor(target.getBackgroundColor(), target.getBackgroundAlpha())));
        }
    }

    public void customizeButtonsPanel() {

    }

    // Prefixes the "#RRGGBB" color with an alpha component when one is given
    private String prepareColor(String color, Float alpha) {
        // A null or non-positive alpha leaves the colour unchanged. substring(1) assumes the
        // colour starts with '#'.
        if (alpha != null && alpha > 0) {
            // Alpha is scaled by 255 before conversion to two-digit hex. For example, 0.5 gives
            // 127, hex "7f", so "#FF0000" becomes "#7fFF0000".
            String alphaInHex = String.format("%02x", (int) (alpha * 255));
            String colorToModify = color.substring(1);
            color = "#" + alphaInHex + colorToModify;
        }
        return color;
    }

    private void setupMediaList() {
        Target target = activity.getMoviesHandler().getRenderer().getTrackableTarget().getTarget();
        ArrayList<MediaItem> media = target.getMedia();
        // A horizontal, non-reversed list. The adapter is rebuilt from the target's media each
        // time the card is filled.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mediaRv.setLayoutManager(layoutManager);
        mediaRv.setAdapter(new MediaAdapter(activity, media));
    }

    private void setupSocialListeners() {
        Target target = activity.getMoviesHandler().getRenderer().getTrackableTarget().getTarget();
        // Each icon, and the buy-now text, opens the link from the matching target field through
        // SocialOnClickListener. setOnClickListener replaces any earlier listener, so repeated
        // calls do not stack them.
        facebookIv.setOnClickListener(new SocialOnClickListener(activity, target.getFacebook()));
        twitterIv.setOnClickListener(new SocialOnClickListener(activity, target.getTwitter()));
        instagramIv.setOnClickListener(new SocialOnClickListener(activity, target.getInstagram()));
        youtubeIv.setOnClickListener(new SocialOnClickListener(activity, target.getYoutube()));
        buyNowTv.setOnClickListener(new SocialOnClickListener(activity, target.getBuynowURL()));
    }

    private void replayMovie() {
        VideoRenderer.TRACKING_STATE = 3;
        // The paused state is read before it is cleared, so resumeVideo is called only when the
        // video was actually paused.
        boolean wasPaused = VideoRenderer.IS_PAUSED;
        VideoRenderer.IS_PAUSED = false;

        infoCardLl.setVisibility(View.GONE);

        if (wasPaused)
            activity.resumeVideo();
        activity.getMoviesHandler().replayMovie();
    }
    /**
     * A value of zero takes the replay path. Any other value stops the video, fills the card from
     * the target, then shows it.
     */
    public void showInfoCard(int mediaThumbnailsVisibility) {
        if (mediaThumbnailsVisibility == 0) {
            replayMovie();
        } else {
            activity.stopVideo();
            customizeInfoCard();
            setupInfoCardVisibility();
        }
    }

    private void setupInfoCardVisibility() {
        // The activity's full-screen and flashlight buttons are hidden while the card's buttons,
        // close icon and panel are shown. replayMovie hides only the panel again.
        setVisibility(activity.getViCameraActivityView().openFullScreenButtonIV, View.GONE);
        setVisibility(activity.getViCameraActivityView().closeFullScreenButtonIV, View.GONE);
        setVisibility(activity.getViCameraActivityView().flashlightButtonIV, View.GONE);

        setVisibility(buttonsLl, View.VISIBLE);
        setVisibility(closeIv, View.VISIBLE);
        setVisibility(infoCardLl, View.VISIBLE);
    }

    private void setVisibility(View view, int visibility) {
        // Null views are skipped, so an absent overlay or activity view does not throw.
        if (view == null) return;
        view.setVisibility(visibility);
    }

    private void loadImage(ImageView view, File file) {
        // A null file keeps whatever image the view already shows. A file BitmapFactory cannot
        // decode yields a null bitmap, which clears the image.
        if (file == null) {
            return;
        }
        view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }

    LinearLayout getButtonsLl() {
        return buttonsLl;
    }

    public LinearLayout getInfoCardLl() {
        return infoCardLl;
    }
}
