/*
 * Shows the archived live-video layout and closes its host activity when a local
 * "liveVideoChatEnd" broadcast arrives. The receiver is registered with LocalBroadcastManager in
 * onResume and removed in onPause, so the broadcast only takes effect while the fragment is
 * resumed.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvomex.ObvoMex.R;

public class LiveVideoArchivedFragment extends Fragment {
    private boolean isBroadcastRegistered;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_video_archived_chat, null);
        return view;
    }

    /**
     BroadcastReceiver
     */
    private BroadcastReceiver brodcastReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action finishes the screen; any other intent is ignored.
            if (intent.getAction().equals("liveVideoChatEnd")) {
                finishScreen();
            } else {
                return;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The flag stops the same receiver from being registered twice if onResume runs again
        // without an onPause in between.
        if (!isBroadcastRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("liveVideoChatEnd");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brodcastReceiver, filter);
            isBroadcastRegistered = true;
        }
    }

    private void finishScreen() {
        // With no activity attached there is nothing to finish, so the broadcast is ignored.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isBroadcastRegistered) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brodcastReceiver);
            } catch (Exception e) {}
            // Cleared even if unregistering threw, so the next onResume registers the receiver
            // again.
            isBroadcastRegistered=false;
        }
    }
}
