package com.obvomex.ObvoMex.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Album;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Playlist;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DaoMaster;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.dao.SongDao;
import com.obvomex.ObvoMex.data.DataContext;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.adapter.AudioPlayerAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The advanced audio player's screen, hosted by AdvanceAudioPlayerActivity: one list
 * (all tracks or a search, a track to play, an album's or a playlist's tracks, the albums, the
 * user's playlists, the liked tracks or the downloads, as the host's extras say) and the controls
 * of the app's audio player (AudioPlayerInterface), which plays the list from the row tapped.
 * A row's menu adds the track to a playlist or downloads it.
 */
public class AudioPlayerFragment extends BaseFragment implements AudioPlayerInterface.AudioPlayerCallback,
        BaseFragment.DownloaderListener, AudioPlayerAdapter.OnItemClickListener {

    /**
     * What the audio player's playlist was taken from.
     */
    public enum screen_type {CARD, ALBUM, PLAYLIST}

    /**
     * Told that the user chose to download a track.
     */
    public interface DownloadListener {
        void onDownload(NewsFeedItem item);
    }

    /**
     * What the screen lists.
     */
    private enum ListType {TRACKS, ALBUMS, ALBUM_TRACKS, PLAYLIST_TRACKS, PLAYLISTS, MY_PLAYLIST, FAVORITES, DOWNLOADS}

    /**
     * The feed is read this many pages at most.
     */
    private static final int MAX_PAGES = 20;

    private ListType listType = ListType.TRACKS;
    private String query;
    private Album album;
    private Playlist playlistCard;
    private com.obvomex.ObvoMex.dao.Playlist myPlaylist;
    /**
     * The track to play as soon as the list is there.
     */
    private NewsFeedItem trackToPlay;
    /**
     * The track to add to the playlist the user picks.
     */
    private NewsFeedItem itemToAdd;

    private AudioPlayerInterface audioPlayer;
    private AudioPlayerAdapter adapter;
    private List<com.obvomex.ObvoMex.dao.Playlist> playlists = new ArrayList<>();
    private RecyclerView trackList;
    private ListView playlistList;
    private TextView emptyText;
    private ProgressBar listLoader;
    private TextView tvTitle;
    private TextView tvPosition;
    private TextView tvDuration;
    private ImageView ivPlay;
    private ProgressBar buffering;
    private SeekBar seekBar;
    private boolean seeking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDownloder();
        readArguments();
    }

    private void readArguments() {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Object object = ConversionHelper.objectFromBundle(args);
        query = args.getString(AdvanceAudioPlayerActivity.EXTRA_SEARCH);
        Bundle addBundle = args.getBundle(AdvanceAudioPlayerActivity.EXTRA_ADD_TO_PLAYLIST_ITEM);
        int tab = args.getInt(AdvanceAudioPlayerActivity.EXTRA_TAB, Constants.All);
        if (addBundle != null) {
            itemToAdd = ConversionHelper.objectFromBundle(addBundle);
            listType = ListType.PLAYLISTS;
        } else if (object instanceof NewsFeedItem) {
            trackToPlay = (NewsFeedItem) object;
        } else if (object instanceof Album) {
            album = (Album) object;
            listType = ListType.ALBUM_TRACKS;
        } else if (object instanceof Playlist) {
            playlistCard = (Playlist) object;
            listType = ListType.PLAYLIST_TRACKS;
        } else if (tab == Constants.Albums) {
            listType = ListType.ALBUMS;
        } else if (tab == Constants.Playlists) {
            listType = ListType.PLAYLISTS;
        } else if (tab == Constants.Favorites) {
            listType = ListType.FAVORITES;
        } else if (tab == Constants.Downloads) {
            listType = ListType.DOWNLOADS;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        trackList = view.findViewById(R.id.aap_track_list);
        playlistList = view.findViewById(R.id.aap_playlist_list);
        emptyText = view.findViewById(R.id.aap_empty_text);
        listLoader = view.findViewById(R.id.aap_list_loader);
        tvTitle = view.findViewById(R.id.aap_player_title);
        tvPosition = view.findViewById(R.id.aap_player_position);
        tvDuration = view.findViewById(R.id.aap_player_duration);
        ivPlay = view.findViewById(R.id.aap_player_play);
        buffering = view.findViewById(R.id.aap_player_buffering);
        seekBar = view.findViewById(R.id.aap_player_seekbar);

        AapSetting setting = AppUtils.getAapSetting();
        boolean moreControls = setting == null || setting.isAdd_to_playlist() || setting.isDownload();
        adapter = new AudioPlayerAdapter(getActivity(), listType == ListType.DOWNLOADS, listType == ListType.DOWNLOADS,
                moreControls && listType != ListType.ALBUMS);
        adapter.setHighlightedColor(AppUtils.getObvomexPrimaryColorCms(getActivity()) & 0x33FFFFFF);
        adapter.setItemClickListener(this);
        trackList.setLayoutManager(new LinearLayoutManager(getActivity()));
        trackList.setAdapter(adapter);
        playlistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                onPlaylistPicked(playlists.get(position));
            }
        });

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPauseClicked();
            }
        });
        view.findViewById(R.id.aap_player_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioPlayer.playNext();
            }
        });
        view.findViewById(R.id.aap_player_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioPlayer.playPrevious();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    tvPosition.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                audioPlayer.seekTo(bar.getProgress());
            }
        });

        audioPlayer = AudioPlayerInterface.getInstance(getApplicationContext());
        audioPlayer.addAudioPlayerCallback(this);
        showPlayerState();
        loadList();
    }

    @Override
    public void onDestroyView() {
        if (audioPlayer != null) {
            audioPlayer.removeAudioPlayerCallback(this);
        }
        super.onDestroyView();
    }

    @Override
    protected CharSequence getTitle() {
        switch (listType) {
            case ALBUMS:
                return getString(R.string.aap_title_albums);
            case ALBUM_TRACKS:
                return album.getTitle();
            case PLAYLIST_TRACKS:
                return playlistCard.getContent() == null ? null : playlistCard.getContent().getTitle();
            case PLAYLISTS:
                return getString(itemToAdd != null ? R.string.aap_title_add_to_playlist : R.string.aap_title_playlists);
            case MY_PLAYLIST:
                return myPlaylist.getName();
            case FAVORITES:
                return getString(R.string.aap_title_favorites);
            case DOWNLOADS:
                return getString(R.string.aap_title_downloads);
            default:
                if (!StringUtils.isBlank(query)) {
                    return getString(R.string.search_results);
                }
                AapSetting setting = AppUtils.getAapSetting();
                return setting == null ? null : setting.getPlayer_title();
        }
    }

    /**
     * The screen type of the list shown, for the player's playlist.
     */
    private screen_type getScreenType() {
        switch (listType) {
            case ALBUM_TRACKS:
                return screen_type.ALBUM;
            case PLAYLIST_TRACKS:
            case MY_PLAYLIST:
                return screen_type.PLAYLIST;
            default:
                return screen_type.CARD;
        }
    }

    // ---- the list ---------------------------------------------------------------------------------

    private void loadList() {
        trackList.setVisibility(listType == ListType.PLAYLISTS ? View.GONE : View.VISIBLE);
        playlistList.setVisibility(listType == ListType.PLAYLISTS ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(View.GONE);
        switch (listType) {
            case PLAYLISTS:
                showPlaylists();
                break;
            case MY_PLAYLIST:
                showTracks(getPlaylistTracks(myPlaylist));
                break;
            case DOWNLOADS:
                showTracks(getDownloadedTracks());
                break;
            default:
                loadFeedTracks();
                break;
        }
    }

    private void showPlaylists() {
        playlists = AppDelegate.getDataContext().getListOfPlaylist();
        List<String> names = new ArrayList<>();
        for (com.obvomex.ObvoMex.dao.Playlist playlist : playlists) {
            names.add(playlist.getName());
        }
        playlistList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        if (playlists.isEmpty()) {
            emptyText.setText(R.string.aap_no_playlists);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void onPlaylistPicked(com.obvomex.ObvoMex.dao.Playlist playlist) {
        if (itemToAdd != null) {
            addToPlaylist(playlist, itemToAdd);
            return;
        }
        myPlaylist = playlist;
        listType = ListType.MY_PLAYLIST;
        getBaseActivity().setTitle(getTitle());
        loadList();
    }

    /**
     * The tracks of a playlist on the device, in the order they were added.
     */
    private static List<NewsFeedItem> getPlaylistTracks(com.obvomex.ObvoMex.dao.Playlist playlist) {
        List<NewsFeedItem> tracks = new ArrayList<>();
        if (StringUtils.isBlank(playlist.getSongIds())) {
            return tracks;
        }
        for (String songId : playlist.getSongIds().split(",")) {
            Song song = AppDelegate.getDataContext().getSong(songId.trim());
            NewsFeedItem item = song == null ? null : ConversionHelper.objectFromJson(song.getItem(), NewsFeedItem.class);
            if (item != null) {
                tracks.add(item);
            }
        }
        return tracks;
    }

    /**
     * The tracks downloaded to the device, newest download first.
     */
    private List<NewsFeedItem> getDownloadedTracks() {
        List<NewsFeedItem> tracks = new ArrayList<>();
        List<Song> songs = getDownloadedSongs();
        for (int i = songs.size() - 1; i >= 0; i--) {
            Song song = songs.get(i);
            NewsFeedItem item = ConversionHelper.objectFromJson(song.getItem(), NewsFeedItem.class);
            if (item != null && checkExistingFile(item, true)) {
                tracks.add(item);
            }
        }
        return tracks;
    }

    /**
     * The songs stored as downloaded, oldest first. DataContext has no query for them, so they are
     * read from its database through a session of their own.
     */
    private List<Song> getDownloadedSongs() {
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(getApplicationContext(), DataContext.DATABASE_NAME, null)
                .getReadableDatabase();
        try {
            return new DaoMaster(db).newSession().getSongDao().queryBuilder()
                    .where(SongDao.Properties.Downloaded.eq(true))
                    .orderAsc(SongDao.Properties.Id)
                    .list();
        } finally {
            db.close();
        }
    }

    /**
     * Reads the feed's audio cards page by page in the background and keeps those this list
     * shows.
     */
    private void loadFeedTracks() {
        listLoader.setVisibility(View.VISIBLE);
        final String searchQuery = listType == ListType.TRACKS ? query : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<NewsFeedItem> tracks = new ArrayList<>();
                String failure = null;
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                if (accessToken == null) {
                    failure = getString(R.string.error_access_token_not_found);
                } else {
                    String page = "1";
                    for (int count = 0; page != null && count < MAX_PAGES; count++) {
                        NewsFeedResponse response = requestPage(accessToken.getAccessToken(), page, searchQuery);
                        if (response == null || !response.isSuccess()) {
                            failure = response == null ? getString(R.string.internet_connection_error)
                                    : response.getRestError() == null ? null : response.getRestError().getMessage();
                            break;
                        }
                        if (response.getCards() != null) {
                            for (NewsFeedItem item : response.getCards()) {
                                if (belongsToList(item)) {
                                    tracks.add(item);
                                }
                            }
                        }
                        page = nextPage(response);
                    }
                }
                final String error = failure;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAlive()) {
                            return;
                        }
                        listLoader.setVisibility(View.GONE);
                        if (error != null) {
                            showWarning(error);
                        }
                        showTracks(sortForList(tracks));
                    }
                });
            }
        }, "aap-tracks").start();
    }

    private static NewsFeedResponse requestPage(String accessToken, String page, String searchQuery) {
        Location location = AppDelegate.getInstance().getCurrentLocation();
        String latitude = location == null ? null : String.valueOf(location.getLatitude());
        String longitude = location == null ? null : String.valueOf(location.getLongitude());
        String gender = null;
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null && !user.isGuest() && !StringUtils.isBlank(user.getGender())) {
            gender = user.getGender().toLowerCase();
        }
        try {
            return (NewsFeedResponse) RestContext.getNewsFeedWithFilter(accessToken, page,
                    Arrays.asList(NewsFeedItem.ITEM_TYPE_AUDIO_TRACK), searchQuery, latitude, longitude, null, gender,
                    false, true, AppDelegate.getAppContext(), false);
        } catch (RuntimeException e) {
            AndroidLogger.logException(e.getMessage());
            return null;
        }
    }

    /**
     * The page after this one (the "page" of the next link), or null at the end.
     */
    private static String nextPage(NewsFeedResponse response) {
        if (response.getPagination() == null || StringUtils.isBlank(response.getPagination().getNext())) {
            return null;
        }
        String next = response.getPagination().getNext();
        String page = Uri.parse(next).getQueryParameter("page");
        return page != null ? page : next;
    }

    private boolean belongsToList(NewsFeedItem item) {
        NewsFeedItemContent content = item.getContent();
        if (content == null) {
            return false;
        }
        switch (listType) {
            case ALBUMS:
                return item.isAudioAlbum();
            case ALBUM_TRACKS:
                return isTrack(item) && inCollection(content, album.getContent(), album.getTitle());
            case PLAYLIST_TRACKS:
                return isTrack(item) && playlistCard.getContent() != null
                        && inCollection(content, playlistCard.getContent(), playlistCard.getContent().getTitle());
            case FAVORITES:
                MainUser user = AppSession.getInstance().getMainUser();
                return isTrack(item) && item.isLikedBy(user == null ? null : user.getId());
            default:
                return isTrack(item);
        }
    }

    private static boolean isTrack(NewsFeedItem item) {
        return !item.isAudioAlbum() && !item.isAudioPlaylist();
    }

    /**
     * Whether a track's content names the album or playlist card as the collection it is in: by
     * the card's content id when the track's album carries it, else by title.
     */
    private static boolean inCollection(NewsFeedItemContent track, NewsFeedItemContent collection, String title) {
        Album trackAlbum = track.getAlbum();
        if (trackAlbum == null) {
            return false;
        }
        if (trackAlbum.getContent() != null && collection != null && trackAlbum.getContent().getId() != 0) {
            return trackAlbum.getContent().getId() == collection.getId();
        }
        return !StringUtils.isBlank(title) && title.equalsIgnoreCase(trackAlbum.getTitle());
    }

    private List<NewsFeedItem> sortForList(List<NewsFeedItem> items) {
        if (listType == ListType.ALBUMS) {
            final Context context = AppDelegate.getAppContext();
            Collections.sort(items, new Comparator<NewsFeedItem>() {
                @Override
                public int compare(NewsFeedItem a, NewsFeedItem b) {
                    return String.valueOf(a.getDisplayTitle(context)).compareToIgnoreCase(String.valueOf(b.getDisplayTitle(context)));
                }
            });
        }
        return items;
    }

    private void showTracks(List<NewsFeedItem> tracks) {
        if (trackToPlay != null) {
            tracks = withTrackFirst(tracks, trackToPlay);
        }
        adapter.removeAll();
        for (NewsFeedItem track : tracks) {
            checkExistingFile(track, true);
            adapter.add(track);
        }
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            emptyText.setText(listType == ListType.ALBUM_TRACKS || listType == ListType.PLAYLIST_TRACKS
                    || listType == ListType.MY_PLAYLIST
                    ? AppUtils.getSongName(getActivity(), getScreenType()) : getString(R.string.aap_no_tracks));
            emptyText.setVisibility(View.VISIBLE);
        }
        if (trackToPlay != null) {
            NewsFeedItem track = trackToPlay;
            trackToPlay = null;
            Audio current = audioPlayer.getCurrentAudio();
            if (current != null && track.getId().equals(current.getId()) && audioPlayer.isPlaying()) {
                // Opened again for the track that plays: it goes on.
                showPlayerState();
            } else {
                audioPlayer.play(adapter.getItems(), 0, getScreenType());
            }
        } else {
            highlightCurrentTrack();
        }
    }

    private static List<NewsFeedItem> withTrackFirst(List<NewsFeedItem> tracks, NewsFeedItem first) {
        List<NewsFeedItem> ordered = new ArrayList<>();
        ordered.add(first);
        for (NewsFeedItem track : tracks) {
            if (!first.getId().equals(track.getId())) {
                ordered.add(track);
            }
        }
        return ordered;
    }

    // ---- rows -------------------------------------------------------------------------------------

    @Override
    public void onItemClick(View view, int position) {
        if (position >= adapter.getItemCount() || adapter.getItems().get(position) == null) {
            return;
        }
        NewsFeedItem item = adapter.getItem(position);
        if (view.getId() == R.id.iv_more_options) {
            AapSetting setting = AppUtils.getAapSetting();
            boolean download = (setting == null || setting.isDownload()) && !checkExistingFile(item, false);
            AppUtils.openPopupAddToPlaylist(getActivity(), item, download, downloadListener);
        } else if (view.getId() == R.id.ivDelete) {
            // A downloaded track offers to delete it (BaseFragment.downloadSong).
            downloadSong(item);
        } else if (listType == ListType.ALBUMS) {
            getBaseActivity().openPlayerForAlbum(item, getActivity());
        } else if (ContentAccessUtil.userHasAccess(getBaseActivity(), item, null)) {
            audioPlayer.play(adapter.getItems(), position, getScreenType());
        }
    }

    /**
     * Whether the song of the card is downloaded and on the device; with markItem the card is
     * marked so (full download bar, the date it was downloaded).
     */
    public boolean checkExistingFile(NewsFeedItem item, boolean markItem) {
        boolean onDevice = item != null && AudioPlayerInterface.getDownloadedSong(item.getId()) != null;
        if (onDevice && markItem) {
            checkExistingFile(item);
        }
        return onDevice;
    }

    /**
     * Adds the track to a playlist on the device (as AddNewPlaylist does for a new one), then
     * closes the screen.
     */
    private void addToPlaylist(com.obvomex.ObvoMex.dao.Playlist playlist, NewsFeedItem item) {
        String songIds = playlist.getSongIds();
        List<String> ids = StringUtils.isBlank(songIds) ? new ArrayList<String>() : Arrays.asList(songIds.split(","));
        if (ids.contains(item.getId())) {
            showWarningDialog(getString(R.string.aap_already_in_playlist, AppUtils.getSongDynamicName(getActivity()), playlist.getName()));
            return;
        }
        String newIds = StringUtils.isBlank(songIds) ? item.getId() : songIds + "," + item.getId();
        AppDelegate.getDataContext().insertPlaylist(new com.obvomex.ObvoMex.dao.Playlist(playlist.getId(), playlist.getName(),
                newIds, playlist.getDescription(), playlist.getImagePath(), playlist.getCreatedDate()));
        Song song = AppDelegate.getDataContext().getSong(item.getId());
        if (song != null) {
            song.setCount(song.getCount() + 1);
            AppDelegate.getDataContext().insertSongs(song);
        } else {
            AppDelegate.getDataContext().insertSongs(new Song(item.getId(), ConversionHelper.objectToJson(item), false, 1, null, -1, -1, null));
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(String.format(getString(R.string.song_successfully_added), AppUtils.getSongDynamicName(getActivity())))
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finishActivity();
                    }
                })
                .show();
    }

    // ---- the player -------------------------------------------------------------------------------

    private void onPlayPauseClicked() {
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        } else if (audioPlayer.getCurrentAudio() != null) {
            audioPlayer.resume();
        } else if (adapter.getItemCount() > 0 && listType != ListType.ALBUMS) {
            onItemClick(trackList, 0);
        }
    }

    /**
     * Shows the track the player has (playing or paused), and marks its row.
     */
    private void showPlayerState() {
        Audio audio = audioPlayer.getCurrentAudio();
        tvTitle.setText(audio == null ? "" : audio.getTitle());
        int duration = audioPlayer.getPausedSongTotalDuration();
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress((int) audioPlayer.getPausedSongCurrentDuration());
        tvDuration.setText(formatTime(duration));
        tvPosition.setText(formatTime(audioPlayer.getPausedSongCurrentDuration()));
        ivPlay.setImageResource(audioPlayer.isPlaying() ? R.drawable.media_pause_icon : R.drawable.media_play_icon);
        highlightCurrentTrack();
    }

    private void highlightCurrentTrack() {
        Audio audio = audioPlayer.getCurrentAudio();
        if (audio == null || adapter == null) {
            return;
        }
        List<NewsFeedItem> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && audio.getId() != null && audio.getId().equals(items.get(i).getId())) {
                adapter.setCurrentAudioPosition(i);
                return;
            }
        }
    }

    private static String formatTime(long milliseconds) {
        String text = AppUtils.getFormatedDuration((int) (milliseconds / 1000));
        return StringUtils.isBlank(text) ? "0:00" : text;
    }

    @Override
    public void onPlayingNextSong(int index) {
        if (!isAlive()) {
            return;
        }
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        showPlayerState();
    }

    @Override
    public void onPreparedAudio(Audio audio, int duration) {
        if (!isAlive()) {
            return;
        }
        seekBar.setMax(duration);
        tvDuration.setText(formatTime(duration));
    }

    @Override
    public void onSongResume() {
        if (isAlive()) {
            ivPlay.setImageResource(R.drawable.media_pause_icon);
        }
    }

    @Override
    public void onSongPause() {
        if (isAlive()) {
            ivPlay.setImageResource(R.drawable.media_play_icon);
        }
    }

    @Override
    public void onTimeChange(long position) {
        if (isAlive() && !seeking) {
            seekBar.setProgress((int) position);
            tvPosition.setText(formatTime(position));
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (isAlive()) {
            seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
        }
    }

    @Override
    public void onShowProgress() {
        if (isAlive()) {
            buffering.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDissmissProgress() {
        if (isAlive()) {
            buffering.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAutoResume() {
        if (isAlive()) {
            showPlayerState();
        }
    }

    @Override
    public void resetPlayerInfo(int index) {
        if (isAlive()) {
            buffering.setVisibility(View.GONE);
            showPlayerState();
        }
    }

    @Override
    public void onConectionError() {
        if (isAlive()) {
            showWarning(R.string.internet_connection_error);
        }
    }

    /**
     * A locked track is shown the way to unlock it while this screen is in front.
     */
    @Override
    public boolean doHandleLockAudio() {
        Audio audio = audioPlayer.getCurrentAudio();
        if (!isAlive() || !isResumed() || audio == null) {
            return false;
        }
        ContentAccessUtil.userHasAccess(getBaseActivity(), audioPlayer.getOriginalPlaylist().get(audio.getPosition()), null);
        return true;
    }

    /**
     * An error of the player or of a download.
     */
    @Override
    public void onError(String message) {
        if (isAlive()) {
            showWarning(message);
        }
    }

    // ---- downloads --------------------------------------------------------------------------------

    /**
     * The user chose to download the track (CustomDialogClass).
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownload(NewsFeedItem item) {
            downloadSong(item);
        }
    };

    @Override
    public void onStartDownload() {
    }

    @Override
    public void onDownloadProcess(long downloadId, NewsFeedItem item, int percent, long downloadedBytes) {
        super.onDownloadProcess(downloadId, item, percent, downloadedBytes);
        adapter.updateDownloading(item, percent, true);
    }

    @Override
    public void onDownloadFinished(long downloadId, NewsFeedItem item) {
        super.onDownloadFinished(downloadId, item);
        adapter.updateDownloading(item, 100, true);
    }

    @Override
    public void onDownloadingError(NewsFeedItem item) {
        adapter.updateDownloading(item, 0, false);
    }

    @Override
    public void onDownloadCompletion() {
        adapter.updateDownloadeditem(this);
    }

    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem item) {
        item.isExistingFile = false;
        item.audioToken = 0;
        item.setIsDownloading(false);
        if (listType == ListType.DOWNLOADS) {
            showTracks(getDownloadedTracks());
        } else {
            adapter.updateDownloading(item, 0, false);
        }
    }

    @Override
    public void showDownloadingOptions() {
    }

    @Override
    public void updateDownloadedItem(NewsFeedItem item) {
        adapter.notifyDataSetChanged();
    }
}
