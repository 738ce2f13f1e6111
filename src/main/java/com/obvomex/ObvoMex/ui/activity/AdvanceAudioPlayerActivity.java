package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The advanced audio player (AAP): hosts AudioPlayerFragment and hands it the extras it was
 * started with. Those are: a card, album or playlist as a ConversionHelper object bundle (a track
 * to play, an album's or a playlist card's tracks); {@link #EXTRA_TAB} (Constants.Albums,
 * Playlists, Favorites, Downloads, All); {@link #EXTRA_ADD_TO_PLAYLIST_ITEM} (a card's bundle, to
 * add it to the playlist picked); {@link #EXTRA_SEARCH} (a search of the tracks).
 */
public class AdvanceAudioPlayerActivity extends BaseActivity {

    public static final String EXTRA_TAB = "aap_tab";
    public static final String EXTRA_ADD_TO_PLAYLIST_ITEM = "aap_add_to_playlist_item";
    public static final String EXTRA_SEARCH = "search_extra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.addToolBar(this);
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        // A restored screen keeps the fragment the system brings back.
        if (savedInstanceState == null) {
            getSegueBuilderTo(AudioPlayerFragment.class).withArgs(getIntent().getExtras()).segueTo();
        }
    }
}
