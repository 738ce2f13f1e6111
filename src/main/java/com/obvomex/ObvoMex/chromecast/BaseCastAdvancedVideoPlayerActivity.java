package com.obvomex.ObvoMex.chromecast;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.Popup;

/**
 * Base of the video players (feed, movies, series): the cast part they share. It owns the cast
 * buttons (the media route button in the metadata bar, the cast item of the action bar), the cast
 * banner, and forwards the players' cast controls to the one cast session,
 * {@link CastDataProviderSingleton}.
 * <p>
 * With no receiver around (the app has no cast SDK) the buttons stay hidden, there is no session,
 * and the players play locally.
 */
public abstract class BaseCastAdvancedVideoPlayerActivity extends BaseActivity {

    /**
     * Extra: the player was opened from the cast minibar or notification for the card being cast.
     */
    public static final String EXTRA_FROM_VIZBEE = "is_from_vizbee";

    /**
     * Whether the user turned Ooyala captions on; applied again to each new Ooyala video.
     */
    protected boolean isCloseCaptionEnable;
    /**
     * Whether the screen was opened for the card being cast: it neither autoplays nor resumes
     * locally.
     */
    protected boolean isFromVizbee;

    private View castButton;
    private View actionBarCastButton;
    private View rootView;
    private View chromeBannerView;
    private CastInterface castInterface;
    private boolean castButtonEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromVizbee = getIntent() != null && getIntent().getBooleanExtra(EXTRA_FROM_VIZBEE, false);
    }

    @Override
    protected void onDestroy() {
        if (castInterface != null) {
            CastDataProviderSingleton.getInstance().removeDeviceConnectionListener(castInterface);
        }
        super.onDestroy();
    }

    // ---- cast buttons and banner --------------------------------------------------------------

    /**
     * Sets up the cast button of the player's metadata bar (R.id.media_route_button).
     */
    protected void initChromeCast(View metadataBar) {
        castButton = metadataBar == null ? null : metadataBar.findViewById(R.id.media_route_button);
        updateCastButtons();
    }

    /**
     * The screen's root, which shows a "casting" banner on top while a session runs.
     */
    protected void setChromeBannerView(View rootView) {
        this.rootView = rootView;
        setCastBannerVisible(hasChromeCastSession());
    }

    /**
     * Sets up the cast item of the player's action bar; castInterface is the screen the session
     * reports to.
     */
    protected void setVizbeeCastButton(View customActionBar, CastInterface castInterface) {
        this.castInterface = castInterface;
        actionBarCastButton = customActionBar == null ? null : customActionBar.findViewById(R.id.vizbee_cast_button);
        updateCastButtons();
    }

    /**
     * Items that can't be cast (live streams) turn the cast buttons off.
     */
    protected void setCastButtonVisibility(boolean enable) {
        castButtonEnabled = enable;
        updateCastButtons();
    }

    /**
     * In portrait the title of the metadata bar keeps clear of the cast button beside it.
     */
    protected void setCastButtonMargin(boolean isPortrait) {
        View title = findViewById(R.id.text_with_cast_button_layout);
        if (title == null || !(title.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
        boolean castButtonShown = castButton != null && castButton.getVisibility() == View.VISIBLE;
        int margin = isPortrait && castButtonShown ? AppUtils.dpToPx(this, 8) : 0;
        if (params.rightMargin != margin) {
            params.rightMargin = margin;
            title.setLayoutParams(params);
        }
    }

    /**
     * Shows the cast buttons as active (casting) or idle.
     */
    protected void setCastMediaIconState(boolean isCasting) {
        if (castButton != null) {
            castButton.setActivated(isCasting);
        }
        if (actionBarCastButton != null) {
            actionBarCastButton.setActivated(isCasting);
        }
        setCastBannerVisible(isCasting);
    }

    private void setCastBannerVisible(boolean visible) {
        if (visible && chromeBannerView == null && rootView instanceof FrameLayout) {
            TextView banner = new TextView(this);
            banner.setText(R.string.video_casting_banner);
            banner.setTextColor(Color.WHITE);
            banner.setBackgroundColor(Color.BLACK);
            banner.setGravity(Gravity.CENTER);
            int padding = AppUtils.dpToPx(this, 4);
            banner.setPadding(padding, padding, padding, padding);
            ((FrameLayout) rootView).addView(banner, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            chromeBannerView = banner;
        }
        if (chromeBannerView != null) {
            chromeBannerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A cast button shows only for an item that can be cast and while a receiver is around.
     */
    private void updateCastButtons() {
        int visibility = castButtonEnabled && CastDataProviderSingleton.getInstance().isCastConnected()
                ? View.VISIBLE : View.GONE;
        if (castButton != null) {
            castButton.setVisibility(visibility);
        }
        if (actionBarCastButton != null) {
            actionBarCastButton.setVisibility(visibility);
        }
    }

    /**
     * Asks to hear when a receiver connects or disconnects (CastInterface.onCastDeviceConnected
     * and onCastDeviceDisconnected).
     */
    protected void addVizbeeDeviceConnectionStateListener() {
        if (castInterface != null) {
            CastDataProviderSingleton.getInstance().addDeviceConnectionListener(castInterface);
        }
        updateCastButtons();
    }

    // ---- session state ------------------------------------------------------------------------

    protected boolean hasChromeCastSession() {
        return CastDataProviderSingleton.getInstance(this).hasCurrentSession();
    }

    protected boolean checkIsChromeCastPlaying() {
        return hasChromeCastSession() && CastDataProviderSingleton.getInstance().isPlaying();
    }

    protected boolean checkIsCastingPause() {
        return hasChromeCastSession() && CastDataProviderSingleton.getInstance().isPaused();
    }

    /**
     * Back on a screen while its session still runs: the casting UI is shown again. Returns
     * whether there is such a session.
     */
    protected boolean checkNSetResumeSession() {
        boolean resume = hasChromeCastSession();
        CastDataProviderSingleton.getInstance().setShowCastSession(resume);
        setCastMediaIconState(resume);
        return resume;
    }

    /**
     * Where local playback should go on from, in ms: the receiver's position while casting, else 0.
     */
    protected int getResumePlaybackPosition() {
        return hasChromeCastSession() ? (int) getApproximateSeekBarPosition() : 0;
    }

    protected long getApproximateSeekBarPosition() {
        return CastDataProviderSingleton.getInstance().getApproxStreamPosition();
    }

    protected long getStreamDuration() {
        return CastDataProviderSingleton.getInstance().getStreamDuration();
    }

    /**
     * Whether a video may start playing by itself: not while the receiver plays it, and not on a
     * screen opened for the card being cast.
     */
    protected boolean shouldAutoPlay() {
        return !isFromVizbee && !hasChromeCastSession();
    }

    /**
     * Plays an item on the receiver instead of locally when a session runs ("smart play").
     * Returns true when the receiver took it, so the screen does nothing more.
     */
    protected boolean smartPlay(NewsFeedItem item, long position) {
        if (item == null || !hasChromeCastSession()
                || (item.getContent() != null && item.getContent().isEnable_live_streaming())) {
            return false;
        }
        CastDataProviderSingleton.getInstance().loadChromeData();
        CastDataProviderSingleton.getInstance().seekToPosition(position);
        return true;
    }

    // ---- card menu ----------------------------------------------------------------------------

    /**
     * A choice in a card menu shown for the player (Popup.OnPopupItemClickListener of the movie and
     * series players): it goes to the menu's default listener.
     */
    public void onPopupItemClick(int menuId, Object data, Popup.DefaultPopupClickListener defaultPopupClickListener) {
        if (defaultPopupClickListener != null) {
            defaultPopupClickListener.onDefaultPopupClick(menuId, data);
        }
    }

    // ---- controls while casting ---------------------------------------------------------------

    protected void playChromeCast() {
        CastDataProviderSingleton.getInstance().play();
    }

    protected void pauseChromeCast() {
        CastDataProviderSingleton.getInstance().pause();
    }

    protected void plaNextChromeCast() {
        CastDataProviderSingleton.getInstance().playNext();
    }

    protected void playPrevChromeCast() {
        CastDataProviderSingleton.getInstance().playPrevious();
    }
}
