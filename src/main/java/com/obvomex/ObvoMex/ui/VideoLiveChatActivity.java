/*
 * Shows a full-screen live video screen for a news feed item and picks the fragment that fits the
 * viewer. Setup reads the item from the intent extras, the current user's verified flag and a
 * group stored as JSON in shared preferences. It applies the no-title and fullscreen window
 * settings before super.onCreate and setContentView, then places an archived, broadcasting or
 * streaming fragment. The back key does not close the activity directly; it sends a local
 * broadcast so listeners can end the chat.
 */
package com.obvomex.ObvoMex.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.fragment.LiveVideoArchivedFragment;
import com.obvomex.ObvoMex.ui.fragment.VideoBroadcastingFragment;
import com.obvomex.ObvoMex.ui.fragment.VideoStreamingFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SharedPref;

public class VideoLiveChatActivity extends ParentBaseActivity {

    private NewsFeedItem newsFeedItem;
    private boolean isVerifiedUser;
    private Group mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView because requestWindowFeature must precede
        // content being set. It also fills the fields that addMainFragment reads.
        requestFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_chat);
        ActionBarUtils.hide(this);
        addMainFragment();
    }

    private void requestFullScreen() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(extras.getBundle("newsfeeditem"));
        }

        isVerifiedUser = AppDelegate.getUserManager().getUser().isVarifieduser();
        Gson gson = new Gson();
        // The group saved under group_key, together with the verified flag, decides whether this
        // user is the broadcaster.
        mGroup = gson.fromJson(SharedPref.getInstance(this).getValueByKey("group_key", ""), Group.class);

        // Anyone who is not the verified same user starts with the soft keyboard hidden.
        if (!AppUtils.isSameUser(mGroup) || !isVerifiedUser) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    private void addMainFragment() {

        FragmentManager fm = getFragmentManager();

        Fragment fragment;

        // An ended item (status false) always gets the archive view. A live item gets broadcasting
        // only when the user is both the same user and verified; for example, a live item with an
        // unverified user gets streaming.
        if (!newsFeedItem.getContent().isStatus()) {

            fragment = new LiveVideoArchivedFragment();
        } else {
            if (AppUtils.isSameUser(mGroup) && isVerifiedUser) {

                fragment = new VideoBroadcastingFragment();
            } else {

                fragment = new VideoStreamingFragment();
            }
        }


        // Using replace swaps out any fragment already in the container instead of stacking a
        // second one on top.
        fm.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();

        // Hook up button calls
        if (fragment instanceof VideoBroadcastingFragment) {
            // The end-chat button is shown only to the broadcaster, and the broadcasting fragment
            // itself handles its clicks.
            Button endCallButton = (Button) findViewById(R.id.live_end_chat);
            endCallButton.setVisibility(View.VISIBLE);
            endCallButton.setOnClickListener((VideoBroadcastingFragment) fragment);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity stays open until a receiver of
        // liveVideoChatEnd acts on the broadcast.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("liveVideoChatEnd");
        localBroadcastManager.sendBroadcast(intent);
    }

}
