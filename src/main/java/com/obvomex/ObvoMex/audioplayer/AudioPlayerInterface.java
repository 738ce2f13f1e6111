package com.obvomex.ObvoMex.audioplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.audioplayer.HybridMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's audio player (AAP), one for the app: it plays a playlist of track cards one after
 * the other and tells every registered {@link AudioPlayerCallback} what it does, so the feed
 * cards, the player screen and the video players (which pause it) stay in step. Use it from the
 * main thread; the callbacks come on the main thread. Times are in milliseconds.
 */
public class AudioPlayerInterface {

    /**
     * Hears the audio player. index and position are places in getOriginalPlaylist().
     */
    public interface AudioPlayerCallback {
        /**
         * The track at index starts loading; the one before it has stopped.
         */
        void onPlayingNextSong(int index);

        /**
         * The track is loaded and starts; duration in ms (0 when unknown).
         */
        void onPreparedAudio(Audio audio, int duration);

        void onSongResume();

        void onSongPause();

        /**
         * The playing track is at this position (about once a second).
         */
        void onTimeChange(long position);

        void onBufferingUpdate(int percent);

        /**
         * The track waits for data.
         */
        void onShowProgress();

        /**
         * The track has its data again.
         */
        void onDissmissProgress();

        /**
         * The next track started by itself, after the one before it ended.
         */
        void onAutoResume();

        /**
         * Nothing plays any more at index (the playlist ended, or its track could not be played).
         */
        void resetPlayerInfo(int index);

        void onError(String message);

        /**
         * A track on the network cannot be played while the device is offline.
         */
        void onConectionError();

        /**
         * The track to play is locked for this user. True when this callback takes care of it
         * (shows how to unlock it): the player then stops there. Otherwise a track reached by
         * itself is skipped.
         */
        boolean doHandleLockAudio();
    }

    private static final long TICK_MS = 1000;

    private static AudioPlayerInterface instance;

    /**
     * What the playlist was taken from: feed cards, an album or a playlist.
     */
    public AudioPlayerFragment.screen_type currentScreentype = AudioPlayerFragment.screen_type.CARD;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AudioPlayerCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<NewsFeedItem> originalPlaylist = new ArrayList<>();
    private Audio currentAudio;
    private SongPlayer player;
    private boolean started;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player == null || !player.prepared || !isPlaying()) {
                return;
            }
            long position = player.getSongPosition();
            int buffered = player.mediaPlayer.getBufferPercent();
            for (AudioPlayerCallback callback : callbacks) {
                callback.onTimeChange(position);
                callback.onBufferingUpdate(buffered);
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    private AudioPlayerInterface(Context context) {
        this.context = context;
    }

    public static synchronized AudioPlayerInterface getInstance(Context context) {
        if (instance == null) {
            Context application = context.getApplicationContext();
            instance = new AudioPlayerInterface(application != null ? application : context);
        }
        return instance;
    }

    public void addAudioPlayerCallback(AudioPlayerCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeAudioPlayerCallback(AudioPlayerCallback callback) {
        callbacks.remove(callback);
    }

    // ---- playing ----------------------------------------------------------------------------------

    /**
     * Takes these tracks as the playlist and plays the one at position.
     */
    public void play(List<NewsFeedItem> playlist, int position, AudioPlayerFragment.screen_type screenType) {
        releasePlayer();
        originalPlaylist.clear();
        if (playlist != null) {
            originalPlaylist.addAll(playlist);
        }
        currentScreentype = screenType;
        start(position, false);
    }

    /**
     * Plays the track at position of the current playlist.
     */
    public void playAt(int position) {
        start(position, false);
    }

    public void playNext() {
        if (currentAudio != null && currentAudio.getPosition() + 1 < originalPlaylist.size()) {
            start(currentAudio.getPosition() + 1, false);
        }
    }

    /**
     * Back to the start of the track when it has played a while, else to the track before.
     */
    public void playPrevious() {
        if (currentAudio == null) {
            return;
        }
        if (player != null && player.getSongPosition() > 3000) {
            seekTo(0);
        } else if (currentAudio.getPosition() > 0) {
            start(currentAudio.getPosition() - 1, false);
        }
    }

    public void pause() {
        if (player == null || player.released || !player.mediaPlayer.isPlaying()) {
            return;
        }
        player.mediaPlayer.pause();
        handler.removeCallbacks(ticker);
        AppDelegate.getInstance().setAapPlaying(false);
        for (AudioPlayerCallback callback : callbacks) {
            callback.onSongPause();
        }
    }

    /**
     * Goes on with the current track (from its start when it had ended, anew when it could not be
     * played).
     */
    public void resume() {
        if (player == null || player.released) {
            if (currentAudio != null) {
                start(currentAudio.getPosition(), false);
            }
            return;
        }
        if (player.mediaPlayer.isPlaying()) {
            return;
        }
        if (player.completed) {
            player.completed = false;
            player.mediaPlayer.seekTo(0);
        }
        player.mediaPlayer.play();
        AppDelegate.getInstance().setAapPlaying(true);
        startTicker();
        for (AudioPlayerCallback callback : callbacks) {
            callback.onSongResume();
        }
    }

    public void seekTo(int position) {
        if (player == null || player.released) {
            return;
        }
        player.completed = false;
        player.mediaPlayer.seekTo(position);
        for (AudioPlayerCallback callback : callbacks) {
            callback.onTimeChange(position);
        }
    }

    /**
     * Whether a track plays (or is about to, while it loads).
     */
    public boolean isPlaying() {
        return player != null && !player.released && !player.completed && player.mediaPlayer.isPlaying();
    }

    /**
     * Whether a track was started since the app started.
     */
    public boolean isStarted() {
        return started;
    }

    public Audio getCurrentAudio() {
        return currentAudio;
    }

    public List<NewsFeedItem> getOriginalPlaylist() {
        return originalPlaylist;
    }

    /**
     * The player of the current track (kept, released, when it stopped); null before the first
     * one.
     */
    public SongPlayer getPlayer() {
        return player;
    }

    /**
     * Where the current track is, also while it is paused.
     */
    public long getPausedSongCurrentDuration() {
        return player == null ? 0 : player.getSongPosition();
    }

    /**
     * The length of the current track, also while it is paused.
     */
    public int getPausedSongTotalDuration() {
        return player == null ? 0 : player.getSongDuration();
    }

    private void start(int position, boolean automatic) {
        releasePlayer();
        for (int index = position; index >= 0 && index < originalPlaylist.size(); index++) {
            NewsFeedItem item = originalPlaylist.get(index);
            currentAudio = new Audio(index, item.getId(), item.getContent() == null ? null : item.getContent().getName(),
                    getAudioSource(item));
            if (!isLocked(item)) {
                startTrack(item, automatic);
                return;
            }
            if (askToHandleLock() || !automatic) {
                resetPlayerInfo(index);
                return;
            }
        }
        if (currentAudio != null) {
            resetPlayerInfo(currentAudio.getPosition());
        }
    }

    private void startTrack(NewsFeedItem item, boolean automatic) {
        final Audio audio = currentAudio;
        if (StringUtils.isBlank(audio.getSource())) {
            onTrackError(audio, null);
            return;
        }
        if (!audio.isLocal() && !AppDelegate.getInstance().isOnline()) {
            for (AudioPlayerCallback callback : callbacks) {
                callback.onConectionError();
            }
            resetPlayerInfo(audio.getPosition());
            return;
        }
        int cardDuration = item.getContent() == null ? 0 : item.getContent().getDuration() * 1000;
        final SongPlayer songPlayer = new SongPlayer(HybridMediaPlayer.getInstance(context), cardDuration);
        player = songPlayer;
        started = true;
        songPlayer.mediaPlayer.setOnBufferingListener(new HybridMediaPlayer.OnBufferingListener() {
            @Override
            public void onBuffer(boolean buffering) {
                if (songPlayer != player) {
                    return;
                }
                for (AudioPlayerCallback callback : callbacks) {
                    if (buffering) {
                        callback.onShowProgress();
                    } else {
                        callback.onDissmissProgress();
                    }
                }
            }
        });
        songPlayer.mediaPlayer.setOnPreparedListener(new HybridMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(HybridMediaPlayer mediaPlayer) {
                if (songPlayer != player) {
                    return;
                }
                // Ready again after a seek or a rebuffer: only the spinner goes.
                boolean first = !songPlayer.prepared;
                songPlayer.prepared = true;
                for (AudioPlayerCallback callback : callbacks) {
                    callback.onDissmissProgress();
                    if (first) {
                        callback.onPreparedAudio(audio, songPlayer.getSongDuration());
                        if (isPlaying()) {
                            callback.onSongResume();
                        }
                    }
                }
                startTicker();
            }
        });
        songPlayer.mediaPlayer.setOnCompletionListener(new HybridMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(HybridMediaPlayer mediaPlayer) {
                if (songPlayer == player) {
                    onTrackCompleted(audio);
                }
            }
        });
        songPlayer.mediaPlayer.setOnErrorListener(new HybridMediaPlayer.OnErrorListener() {
            @Override
            public void onError(Exception error, HybridMediaPlayer mediaPlayer) {
                if (songPlayer == player) {
                    onTrackError(audio, error);
                }
            }
        });
        songPlayer.mediaPlayer.setDataSource(audio.getSource());
        songPlayer.mediaPlayer.prepare();
        songPlayer.mediaPlayer.play();
        AppDelegate.getInstance().setAapPlaying(true);
        MusicBar.getMusicBarInstance(context).showMusicBar();
        for (AudioPlayerCallback callback : callbacks) {
            callback.onPlayingNextSong(audio.getPosition());
            if (automatic) {
                callback.onAutoResume();
            }
            callback.onShowProgress();
        }
    }

    private void onTrackCompleted(Audio audio) {
        handler.removeCallbacks(ticker);
        player.completed = true;
        for (AudioPlayerCallback callback : callbacks) {
            callback.onTimeChange(player.getSongDuration());
        }
        if (audio.getPosition() + 1 < originalPlaylist.size()) {
            start(audio.getPosition() + 1, true);
            return;
        }
        // The last track ended: it stays the current one, paused at its end.
        player.mediaPlayer.pause();
        AppDelegate.getInstance().setAapPlaying(false);
        for (AudioPlayerCallback callback : callbacks) {
            callback.onSongPause();
        }
        resetPlayerInfo(audio.getPosition());
    }

    private void onTrackError(Audio audio, Exception error) {
        releasePlayer();
        boolean offline = !audio.isLocal() && !AppDelegate.getInstance().isOnline();
        String message = String.format(context.getString(R.string.msg_error_playing_audio),
                AppUtils.getSongDynamicName(context));
        for (AudioPlayerCallback callback : callbacks) {
            callback.onDissmissProgress();
            if (offline) {
                callback.onConectionError();
            } else {
                callback.onError(message);
            }
        }
        resetPlayerInfo(audio.getPosition());
    }

    private void resetPlayerInfo(int index) {
        for (AudioPlayerCallback callback : callbacks) {
            callback.resetPlayerInfo(index);
        }
    }

    private boolean askToHandleLock() {
        boolean handled = false;
        for (AudioPlayerCallback callback : callbacks) {
            handled |= callback.doHandleLockAudio();
        }
        return handled;
    }

    private void startTicker() {
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    private void releasePlayer() {
        handler.removeCallbacks(ticker);
        if (player != null && !player.released) {
            player.released = true;
            player.mediaPlayer.release();
            AppDelegate.getInstance().setAapPlaying(false);
        }
    }

    // ---- tracks -----------------------------------------------------------------------------------

    /**
     * Whether this user may not play the track: the unlock types ContentAccessUtil turns away,
     * and content restricted by age or gender for a guest (unless guests may skip signing in).
     */
    public static boolean isLocked(NewsFeedItem item) {
        switch (item.getUnlockType()) {
            case NewsFeedItem.UNLOCK_TYPE_COIN:
            case NewsFeedItem.UNLOCK_TYPE_VIP:
            case NewsFeedItem.UNLOCK_TYPE_USER_LEVEL:
            case NewsFeedItem.UNLOCK_TYPE_VIP_OR_COIN:
            case NewsFeedItem.UNLOCK_TYPE_IN_APP_PURCHASE:
            case NewsFeedItem.UNLOCK_TYPE_IN_APP_PURCHASE_AND_VIP:
            case NewsFeedItem.UNLOCK_TYPE_VIP_OR_USER_LEVEL:
            case NewsFeedItem.UNLOCK_TYPE_CONTENT_NOT_ACCESBLE:
                return true;
            default:
                MainUser user = AppSession.getInstance().getMainUser();
                return (user == null || user.isGuest()) && item.isRestrictedByAgeOrGender()
                        && !Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION;
        }
    }

    /**
     * The stored song of this card when it is downloaded and its file is on the device, else null.
     */
    public static Song getDownloadedSong(String songId) {
        if (songId == null || AppDelegate.getDataContext() == null) {
            return null;
        }
        Song song = AppDelegate.getDataContext().getSong(songId);
        if (song != null && song.isDownloaded() && song.getFilePath() != null && new File(song.getFilePath()).exists()) {
            return song;
        }
        return null;
    }

    /**
     * What a track plays from: its downloaded file when there is one, else its URL.
     */
    public static String getAudioSource(NewsFeedItem item) {
        Song song = getDownloadedSong(item.getId());
        if (song != null) {
            return song.getFilePath();
        }
        return item.getContent() == null ? null : item.getContent().getUrl();
    }

    /**
     * The player of one track.
     */
    public static class SongPlayer {
        private final HybridMediaPlayer mediaPlayer;
        /**
         * The length the track's card gives, for when the media does not tell it.
         */
        private final int cardDuration;
        private boolean prepared;
        private boolean completed;
        private boolean released;

        SongPlayer(HybridMediaPlayer mediaPlayer, int cardDuration) {
            this.mediaPlayer = mediaPlayer;
            this.cardDuration = cardDuration;
        }

        /**
         * The track's length in ms; 0 when neither the media nor the card tells it.
         */
        public int getSongDuration() {
            int duration = mediaPlayer.getDuration();
            // ExoMediaPlayer reports an unknown duration as -1.
            return duration > 1 ? duration : cardDuration;
        }

        public int getSongPosition() {
            return mediaPlayer.getCurrentPosition();
        }
    }
}
