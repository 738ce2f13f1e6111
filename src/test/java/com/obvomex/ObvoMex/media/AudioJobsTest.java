package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppTestSupport;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.Playlist;
import com.obvomex.ObvoMex.ui.activity.AddNewPlaylist;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.custom.CustomDialogClass;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Audio playback, add to playlist / new playlist: an audio card of the home screen opens the advanced audio
 * player, which plays it through the ExoPlayer stand-in; its row menu makes a new playlist with the track, kept on the
 * device and listed where the app lists playlists.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
    }

    @Test
    public void audioCardPlaysItsTrackInTheAudioPlayer() throws Exception {
        AppTestSupport.register("listener");
        HomeActivity home = MediaTestSupport.home();
        MediaTestSupport.tapHomeCard(home, "803");
        AdvanceAudioPlayerActivity player = AppTestSupport.open(AdvanceAudioPlayerActivity.class);

        AudioPlayerInterface audio = AudioPlayerInterface.getInstance(player);
        AppTestSupport.waitUntil("the card's track", () -> "Ember (demo)".equals(MediaTestSupport.text(player, R.id.aap_player_title)));
        AppTestSupport.waitUntil("the track plays", audio::isPlaying);
        assertEquals("the client's player title", "Obvomex Radio", player.getSupportActionBar().getTitle().toString());
        RecyclerView list = player.findViewById(R.id.aap_track_list);
        AppTestSupport.waitUntil("the other tracks", () -> list.getAdapter().getItemCount() >= 2);
        long before = audio.getPausedSongCurrentDuration();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the position runs", audio.getPausedSongCurrentDuration() >= before + 2000);

        player.findViewById(R.id.aap_player_play).performClick();
        assertFalse("paused", audio.isPlaying());
        player.findViewById(R.id.aap_player_play).performClick();
        assertTrue("playing again", audio.isPlaying());
    }

    @Test
    public void trackIsAddedToANewPlaylistThatThePlayerThenLists() throws Exception {
        AppTestSupport.register("listener");
        HomeActivity home = MediaTestSupport.home();
        MediaTestSupport.tapHomeCard(home, "804");
        AdvanceAudioPlayerActivity player = AppTestSupport.open(AdvanceAudioPlayerActivity.class);
        RecyclerView list = player.findViewById(R.id.aap_track_list);
        AppTestSupport.waitUntil("the track list", () -> list.getChildCount() > 0);

        list.getChildAt(0).findViewById(R.id.iv_more_options).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue("the playlist options", options instanceof CustomDialogClass && options.isShowing());
        assertEquals("no playlist yet", View.GONE, options.findViewById(R.id.existingPlaylist).getVisibility());
        options.findViewById(R.id.newPlaylist).performClick();

        String name = "Road songs " + System.nanoTime();
        AddNewPlaylist form = AppTestSupport.open(AddNewPlaylist.class);
        assertEquals("Northern Lights (radio edit)", MediaTestSupport.text(form, R.id.textview_row_title));
        ((EditText) form.findViewById(R.id.etAddPlaylistName)).setText(name);
        ((EditText) form.findViewById(R.id.etAddDescription)).setText("For the van");
        form.getSupportActionBar().getCustomView().findViewById(R.id.tvDone).performClick();
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Song added to the playlist.", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the form closes", form.isFinishing());

        Playlist saved = null;
        for (Playlist p : AppDelegate.getDataContext().getListOfPlaylist()) {
            if (name.equals(p.getName())) saved = p;
        }
        assertNotNull("the playlist is kept", saved);
        assertEquals("For the van", saved.getDescription());
        assertEquals("the card", "804", saved.getSongIds());
        assertNotNull("its song is kept", AppDelegate.getDataContext().getSong("804"));

        // the row menu now offers the playlists there are, which the player lists
        list.getChildAt(0).findViewById(R.id.iv_more_options).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, again.findViewById(R.id.existingPlaylist).getVisibility());
        again.findViewById(R.id.existingPlaylist).performClick();
        AdvanceAudioPlayerActivity playlists = AppTestSupport.open(AdvanceAudioPlayerActivity.class);
        ListView names = playlists.findViewById(R.id.aap_playlist_list);
        View row = MediaTestSupport.row(names, name);
        assertNotNull("the playlist is listed", row);
        names.performItemClick(row, 0, 0);
        assertEquals("its track is read back", "[ObvoMex, This Song is already in " + name + "., OK]",
                MediaTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
    }
}
