package com.example.oyalalib;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.PlayerDomain;

import java.util.Observable;
import java.util.Observer;

/**
 * Wraps one Ooyala player shown in a CustomOoyalaPlayerLayout. The activity observes the player and hands each
 * state change back through update(), which drives the activity's controller, its spinner, the caption buttons
 * and the completion listener. The wrapper keeps what the activity asked for: whether playback was requested,
 * whether captions are on, and whether the player is shown.
 */
public class Ooyala {

    private static final float CAPTIONS_ON_ALPHA = 1f;
    private static final float CAPTIONS_OFF_ALPHA = 0.5f;

    private final OoyalaPlayer player;
    private final CustomOoyalaPlayerLayout playerLayout;
    private MediaPlayer.OnCompletionListener onVideoCompleteListener;
    private ImageView closed_captioning_button;
    private ImageView closed_captioning_button_portrait;
    private boolean closedCaptioningEnabled;
    // Playback asked for by start() or resume(); cleared by pause, stop, completion and errors.
    private boolean playRequested;
    // startPlaying() has been sent to the controller for the current item.
    private boolean playbackStarted;

    /**
     * @param activity receives the player's state changes (and passes them to update()) and the layout's touches
     */
    public <A extends Observer & CustomOoyalaPlayerLayout.PlayerTouchListener> Ooyala(A activity,
            CustomOoyalaPlayerLayout playerLayout, String apiKey, String domain) {
        this.playerLayout = playerLayout;
        player = new OoyalaPlayer(apiKey, new PlayerDomain(domain));
        player.addObserver(activity);
        playerLayout.setPlayerTouchListener(activity);
    }

    public OoyalaPlayer getPlayer() {
        return player;
    }

    /** Loads the item behind this embed code; playback starts once start() is called and the item is ready. */
    public void setEmbedCode(String embedCode) {
        playRequested = false;
        playbackStarted = false;
        player.setEmbedCode(embedCode);
    }

    public void setOnVideoCompleteListener(MediaPlayer.OnCompletionListener onVideoCompleteListener) {
        this.onVideoCompleteListener = onVideoCompleteListener;
    }

    public void start() {
        playRequested = true;
        player.play();
    }

    /** Plays again after the activity paused playback (for example behind an overlay). */
    public void resume() {
        start();
    }

    public void pause() {
        playRequested = false;
        player.pause();
    }

    /** Stops playback and rewinds, so the next start plays the item from the beginning. */
    public void stopOoyalaPlayer() {
        playRequested = false;
        player.pause();
        player.seek(0);
    }

    public boolean isPlaying() {
        return player.getState() == OoyalaPlayer.State.PLAYING;
    }

    public void seekTo(int positionMillis) {
        player.seek(positionMillis);
    }

    public int getCurrentPosition() {
        return player.getPlayheadTime();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public boolean isClosedCaptioningEnabled() {
        return closedCaptioningEnabled;
    }

    /** Turns captions on or off; both caption buttons show the state (full alpha when on). */
    public void setClosedCaptioningEnabled(boolean enabled) {
        closedCaptioningEnabled = enabled;
        showCaptionState(closed_captioning_button);
        showCaptionState(closed_captioning_button_portrait);
    }

    public void setClosed_captioning_button(ImageView closed_captioning_button) {
        this.closed_captioning_button = closed_captioning_button;
        showCaptionState(closed_captioning_button);
    }

    public void setClosed_captioning_button_portrait(ImageView closed_captioning_button_portrait) {
        this.closed_captioning_button_portrait = closed_captioning_button_portrait;
        showCaptionState(closed_captioning_button_portrait);
    }

    public void setOoyalaPlayerLayoutVisibilty(boolean visible) {
        playerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from the activity's Observer.update for each player notification. The spinner shows only while an
     * item loads. The controller is told when playback first starts, whether pause can be offered, and to redraw;
     * it is brought up when playback stops (pause, end or error) so the user sees why.
     */
    public void update(Observable observable, Object data, OyalaController controller, ProgressBar progressBar) {
        OoyalaPlayer.State state = player.getState();
        progressBar.setVisibility(state == OoyalaPlayer.State.LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case READY:
                if (playRequested) {
                    player.play();
                }
                break;
            case PLAYING:
                if (!playbackStarted) {
                    playbackStarted = true;
                    controller.startPlaying();
                }
                controller.canShowPause(true);
                break;
            case COMPLETED:
                playRequested = false;
                playbackStarted = false;
                controller.canShowPause(false);
                if (onVideoCompleteListener != null) {
                    onVideoCompleteListener.onCompletion(null);
                }
                break;
            case ERROR:
                playRequested = false;
                controller.canShowPause(false);
                break;
            default:
                break;
        }
        controller.updatePausePlay();
        controller.updateProgressController();
        boolean stopped = state == OoyalaPlayer.State.PAUSED || state == OoyalaPlayer.State.COMPLETED
                || state == OoyalaPlayer.State.ERROR;
        if (stopped && !controller.isShowing()) {
            controller.show();
        }
    }

    private void showCaptionState(ImageView button) {
        if (button != null) {
            button.setAlpha(closedCaptioningEnabled ? CAPTIONS_ON_ALPHA : CAPTIONS_OFF_ALPHA);
        }
    }
}
