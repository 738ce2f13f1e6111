package com.obvomex.ObvoMex.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.chromecast.CastInterface;

import java.util.Locale;

/**
 * The controls laid over the video players: play/pause, previous and next, a seek bar with the
 * times, full screen, a live label, and a replay button when a video ends with nothing to go on to.
 * It drives a {@link MediaPlayerControl} (the player screen); while that screen casts (a
 * {@link CastInterface} with a connected device) the buttons and the seek bar drive the cast
 * instead.
 * <p>
 * Shown with {@link #show()}, it hides itself after a few seconds while the video plays. The
 * metadata overlay given by {@link #setMetaDataOverlay} shows and hides with it. The player tells
 * it about the end of a video through {@link #onCompleteListener}.
 */
public class CustomMediaController extends FrameLayout {

    /**
     * The player screen as the controller sees it.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean isFullScreen();

        void toggleFullScreen();

        void onPlayNext();

        void onPlayPrevious();

        void onReplay();

        void onReplayAnimationStart();

        void onReplayAnimationEnd();

        /**
         * The user paused with the pause button.
         */
        void onPauseButtonClicked();

        /**
         * The item playing now (a NewsFeedItem for the app's players).
         */
        Object getCurrentPlayingMedia();

        int getListCount();

        /**
         * Called once per video as playback passes 25, 50, 75 and 100 percent.
         */
        void fireAnalyticEvent(int percentageOfDuration);
    }

    /**
     * Hears playback that the controller itself resumes.
     */
    public interface OnAutoPlayListener {
        /**
         * The controller started the video again by itself, after the user let go of the seek bar.
         */
        void onAutoResume();
    }

    private static final int DEFAULT_TIMEOUT_MS = 3000;
    private static final int PROGRESS_UPDATE_MS = 1000;
    private static final int REPLAY_ANIMATION_MS = 500;
    private static final int SEEK_BAR_MAX = 1000;
    private static final int[] ANALYTIC_PERCENTAGES = {25, 50, 75};

    /**
     * The end of the current video: goes on to the next item or offers a replay.
     */
    public final MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            onMediaCompleted();
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (isMediaPlaying()) {
                hide();
            }
        }
    };
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgressController();
            if (showing) {
                handler.postDelayed(this, PROGRESS_UPDATE_MS);
            }
        }
    };

    private MediaPlayerControl mediaPlayer;
    private View metaDataOverlay;
    private View liveLabel;
    private ImageButton pauseButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton replayButton;
    private ImageButton fullScreenButton;
    private SeekBar seekBar;
    private TextView currentTime;
    private TextView endTime;

    private boolean showing;
    private boolean dragging;
    private boolean resumeAfterDrag;
    private boolean canShowPause = true;
    private boolean isLiveVideo;
    private boolean isSingleVideo;
    private boolean inMoviesSeries;
    private int currentIndex;
    private int itemCount;
    /**
     * Cast progress in ms, set by setChromeProgress; shown instead of the local position while
     * casting.
     */
    private long chromeProgress;
    /**
     * The media whose percentages have been reported, and how far: 0, 25, 50, 75 or 100.
     */
    private Object reportedMedia;
    private int reportedPercentage;

    public CustomMediaController(Context context) {
        this(context, null);
    }

    public CustomMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.custom_media_controller, this, true);
        liveLabel = findViewById(R.id.media_controller_live);
        pauseButton = findViewById(R.id.media_controller_pause);
        prevButton = findViewById(R.id.media_controller_prev);
        nextButton = findViewById(R.id.media_controller_next);
        replayButton = findViewById(R.id.media_controller_replay);
        fullScreenButton = findViewById(R.id.media_controller_fullscreen);
        seekBar = findViewById(R.id.media_controller_progress);
        currentTime = findViewById(R.id.media_controller_time_current);
        endTime = findViewById(R.id.media_controller_time);

        seekBar.setMax(SEEK_BAR_MAX);
        seekBar.setOnSeekBarChangeListener(seekListener);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                show();
            }
        });
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) return;
                hideReplay();
                if (isCasting()) {
                    ((CastInterface) mediaPlayer).onPrevBtnClikedForCasting();
                } else {
                    mediaPlayer.onPlayPrevious();
                }
                show();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) return;
                hideReplay();
                if (isCasting()) {
                    ((CastInterface) mediaPlayer).onNextBtnClickedForCasting();
                } else {
                    mediaPlayer.onPlayNext();
                }
                show();
            }
        });
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReplay();
                if (mediaPlayer != null) {
                    mediaPlayer.onReplay();
                }
                show();
            }
        });
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.toggleFullScreen();
                    updateFullScreen();
                }
                show();
            }
        });
        setVisibility(View.GONE);
    }

    // ---- set up -------------------------------------------------------------------------------

    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        updatePausePlay();
        updateFullScreen();
        updateNavigationButtons();
    }

    /**
     * The player's metadata bar, shown and hidden together with the controls.
     */
    public void setMetaDataOverlay(View metaDataOverlay) {
        this.metaDataOverlay = metaDataOverlay;
    }

    /**
     * The position of the playing item in its list and the list's size; previous and next show only
     * for a list of two or more.
     */
    public void setCurrentPlayingIndex(int index, int count) {
        this.currentIndex = index;
        this.itemCount = count;
        updateNavigationButtons();
    }

    /**
     * A video played on its own: no previous or next.
     */
    public void setIsSingleVideo(boolean isSingleVideo) {
        this.isSingleVideo = isSingleVideo;
        updateNavigationButtons();
    }

    /**
     * In the movie and series players a finished video goes on only to a later item of the list;
     * after the last one a replay is offered (the feed player's list wraps round).
     */
    public void setInMoviesSeries(boolean inMoviesSeries) {
        this.inMoviesSeries = inMoviesSeries;
    }

    /**
     * A live stream shows the live label and has no times or seek bar.
     */
    public void setLiveVideo(boolean isLiveVideo) {
        this.isLiveVideo = isLiveVideo;
        seekBar.setVisibility(isLiveVideo ? View.INVISIBLE : View.VISIBLE);
        currentTime.setVisibility(isLiveVideo ? View.INVISIBLE : View.VISIBLE);
        endTime.setVisibility(isLiveVideo ? View.INVISIBLE : View.VISIBLE);
        showHeader();
    }

    /**
     * Whether the pause button may be offered; false while the video buffers.
     */
    public void canShowPause(boolean canShowPause) {
        this.canShowPause = canShowPause;
        updatePausePlay();
    }

    // ---- showing ------------------------------------------------------------------------------

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        show(DEFAULT_TIMEOUT_MS);
    }

    /**
     * Shows the controls (and the metadata overlay); while the video plays they go again after
     * timeoutMs.
     */
    public void show(int timeoutMs) {
        if (!showing) {
            showing = true;
            setVisibility(View.VISIBLE);
            if (metaDataOverlay != null) {
                metaDataOverlay.setVisibility(View.VISIBLE);
            }
        }
        updatePausePlay();
        updateFullScreen();
        updateNavigationButtons();
        showHeader();
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        handler.removeCallbacks(hideRunnable);
        if (timeoutMs > 0) {
            handler.postDelayed(hideRunnable, timeoutMs);
        }
    }

    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideRunnable);
        setVisibility(View.GONE);
        if (metaDataOverlay != null) {
            metaDataOverlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The top row: the live label for a live stream.
     */
    public void showHeader() {
        liveLabel.setVisibility(isLiveVideo ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            show();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    // ---- state of the controls ----------------------------------------------------------------

    public void updatePausePlay() {
        boolean playing = isMediaPlaying();
        pauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        pauseButton.setEnabled(!playing || canShowPause && (mediaPlayer == null || mediaPlayer.canPause()));
    }

    public void updateFullScreen() {
        boolean fullScreen = mediaPlayer != null && mediaPlayer.isFullScreen();
        fullScreenButton.setImageResource(fullScreen ? android.R.drawable.ic_menu_close_clear_cancel
                : android.R.drawable.ic_menu_crop);
    }

    private void updateNavigationButtons() {
        boolean hasList = !isSingleVideo && itemCount > 1;
        prevButton.setVisibility(hasList ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(hasList ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Moves the seek bar and the times to the playing position, and reports the percentages passed.
     */
    public void updateProgressController() {
        if (mediaPlayer == null || dragging) {
            return;
        }
        long position;
        long duration;
        if (isCasting()) {
            position = chromeProgress;
            duration = ((CastInterface) mediaPlayer).chromeGetStreamDuration();
        } else {
            position = mediaPlayer.getCurrentPosition();
            duration = mediaPlayer.getDuration();
        }
        if (duration > 0) {
            seekBar.setProgress((int) (SEEK_BAR_MAX * Math.min(position, duration) / duration));
            reportPercentage((int) (100 * Math.min(position, duration) / duration));
        } else {
            seekBar.setProgress(0);
        }
        seekBar.setSecondaryProgress(mediaPlayer.getBufferPercentage() * SEEK_BAR_MAX / 100);
        currentTime.setText(stringForTime(position));
        endTime.setText(stringForTime(duration));
        updatePausePlay();
    }

    /**
     * Progress of the cast stream in ms; reset puts the bar back to the start for a new item.
     */
    public void setChromeProgress(long position, boolean reset) {
        chromeProgress = reset ? 0 : Math.max(0, position);
        if (reset) {
            seekBar.setProgress(0);
            currentTime.setText(stringForTime(0));
        }
        updateProgressController();
    }

    private void reportPercentage(int percentage) {
        Object media = mediaPlayer.getCurrentPlayingMedia();
        if (media != reportedMedia) {
            reportedMedia = media;
            reportedPercentage = 0;
        }
        for (int mark : ANALYTIC_PERCENTAGES) {
            if (percentage >= mark && reportedPercentage < mark) {
                reportedPercentage = mark;
                mediaPlayer.fireAnalyticEvent(mark);
            }
        }
    }

    // ---- actions ------------------------------------------------------------------------------

    private void doPauseResume() {
        if (mediaPlayer == null) {
            return;
        }
        hideReplay();
        if (isCasting()) {
            CastInterface cast = (CastInterface) mediaPlayer;
            if (cast.isChromeCastPlaying()) {
                cast.pauseCasting();
            } else {
                cast.playCasting();
            }
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.onPauseButtonClicked();
        } else {
            mediaPlayer.start();
        }
        updatePausePlay();
    }

    private void onMediaCompleted() {
        if (mediaPlayer == null) {
            return;
        }
        Object media = mediaPlayer.getCurrentPlayingMedia();
        if (media != reportedMedia) {
            reportedMedia = media;
            reportedPercentage = 0;
        }
        if (reportedPercentage < 100) {
            reportedPercentage = 100;
            mediaPlayer.fireAnalyticEvent(100);
        }
        updatePausePlay();
        if (isLiveVideo) {
            show(0);
            return;
        }
        boolean hasList = !isSingleVideo && itemCount > 1 && mediaPlayer.getListCount() > 1;
        boolean hasNext = hasList && (!inMoviesSeries || currentIndex < itemCount - 1);
        if (hasNext) {
            mediaPlayer.onPlayNext();
        } else {
            showReplay();
        }
    }

    /**
     * Fades the replay button in over the play button, with the controls kept up.
     */
    private void showReplay() {
        show(0);
        pauseButton.setVisibility(View.GONE);
        replayButton.setVisibility(View.VISIBLE);
        replayButton.setAlpha(0f);
        mediaPlayer.onReplayAnimationStart();
        replayButton.animate().alpha(1f).setDuration(REPLAY_ANIMATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                replayButton.animate().setListener(null);
                if (mediaPlayer != null) {
                    mediaPlayer.onReplayAnimationEnd();
                }
            }
        });
    }

    private void hideReplay() {
        if (replayButton.getVisibility() == View.VISIBLE) {
            replayButton.animate().cancel();
            replayButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
    }

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (mediaPlayer == null) return;
            dragging = true;
            show(0);
            resumeAfterDrag = !isCasting() && mediaPlayer.isPlaying();
            if (resumeAfterDrag) {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser || mediaPlayer == null) {
                return;
            }
            currentTime.setText(stringForTime(positionForProgress(progress)));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (mediaPlayer == null) return;
            dragging = false;
            hideReplay();
            long position = positionForProgress(bar.getProgress());
            if (isCasting()) {
                ((CastInterface) mediaPlayer).seekToChromeCastingPos(position);
            } else {
                mediaPlayer.seekTo(position);
                if (resumeAfterDrag) {
                    mediaPlayer.start();
                    if (mediaPlayer instanceof OnAutoPlayListener) {
                        ((OnAutoPlayListener) mediaPlayer).onAutoResume();
                    }
                }
            }
            resumeAfterDrag = false;
            updateProgressController();
            show();
        }
    };

    private long positionForProgress(int progress) {
        long duration = isCasting() ? ((CastInterface) mediaPlayer).chromeGetStreamDuration() : mediaPlayer.getDuration();
        return duration * progress / SEEK_BAR_MAX;
    }

    // ---- helpers ------------------------------------------------------------------------------

    private boolean isCasting() {
        return mediaPlayer instanceof CastInterface && ((CastInterface) mediaPlayer).isChromeCastConnected();
    }

    private boolean isMediaPlaying() {
        if (mediaPlayer == null) {
            return false;
        }
        if (isCasting()) {
            return ((CastInterface) mediaPlayer).isChromeCastPlaying();
        }
        return mediaPlayer.isPlaying();
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour on.
     */
    private static String stringForTime(long timeMs) {
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
