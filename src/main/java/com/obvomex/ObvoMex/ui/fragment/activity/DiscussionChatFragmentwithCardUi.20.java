package com.obvomex.ObvoMex.ui.fragment.activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    private DiscussionMessageAdapter mAdapter;
    private Group forumPostCard;
    private NewsFeedItem newsFeedItem;
    private CoverPhotoBean coverPhotoBean;
    private AudioPlayerInterface audioPlayerInterface;
    private static ImageView cardivLike;
    private static TextView like_comment_textView;
    private ImageView ivAudioPlayerState;
    private RoundProgress roundProgress;
    private NewsFeedItem currentPlayingSong;
    private long songTotalDuration, currentSongDuration;
    private Queue<DiscussionMessage> deleteUserMsgQueue = new LinkedList<>();


    /**
     * This asks for confirmation. OK removes the message's author from its group; cancel does
     * nothing.
     */
    private void showRemoveUserFromDiscussionDialog(final DiscussionMessage message) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(getString(R.string.menu_remove_message_from_discussion_msg))
                ;
        alert.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The message is queued before the removal request starts. The queue is first-in
                // first-out, so several removals keep the order in which they were confirmed.
                deleteUserMsgQueue.add(message);
                removeUserFromDiscussion(message.getGroupId(), message.getCreatedById());
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.app.AlertDialog dialog = alert.create();
        dialog.show();

        // The buttons are styled only after show(), once the dialog's views exist. The null check
        // covers a dialog that has no such button.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null)
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null)
            negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
    }


    /**
     * Only the first non-null card type is updated, checked in this order: feed item, cover photo,
     * forum post. Feed and forum entries in the tracker change only if they already exist. The
     * cover photo entry is always rewritten from the bean's new totals.
     */
    private void updateTotalComments(int deleteCount) {
        if (newsFeedItem != null) {
            LikeAndCommentTracker.LikeAndComments obj = LikeAndCommentTracker.getInstance().getItem(newsFeedItem.getId());
            if (obj != null) {
                obj.comments--;
            }
            newsFeedItem.decreaseTotalComments(deleteCount);
            updateLikeAndCommentsforFeeds(newsFeedItem, cardivLike, like_comment_textView);

        } else if (coverPhotoBean != null) {
            LikeAndCommentTracker obj = LikeAndCommentTracker.getInstance();
            coverPhotoBean.decreaseTotalComments(deleteCount);

            obj.addItem(coverPhotoBean.get_id(), coverPhotoBean.getLikes_count(), coverPhotoBean.getTotalComments(), coverPhotoBean.getAftyDiscussionId(), true, coverPhotoBean.getHas_liked());

            setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), cardivLike, like_comment_textView);

        } else if (forumPostCard != null) {

            LikeAndCommentTracker.LikeAndComments obj = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
            if (obj != null) {
                obj.comments--;
            }
            forumPostCard.decreaseTotalComments(deleteCount);

            updateLikeAndCommentsforGroup(forumPostCard, cardivLike, like_comment_textView);

        }
    }

    /**
     * This is a single-button notice that shows the given text under the client name title.
     */
    private void showUserRemoveSuccessfullAlert(String successMessage) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(successMessage)
                ;
        alert.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.app.AlertDialog dialog = alert.create();
        dialog.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null)
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
    }

    @Override
    public void onDissmissProgress() {
        onSongResume();
    }

    @Override
    public void onPreparedAudio(Audio audio, int duration) {
        // The app audio player is shared, and it reports on every playlist item. Its events only
        // count here when the playing item has the same id as this screen's feed item.
        if (currentPlayingSong != null && newsFeedItem != null)
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                // Progress is kept in units of duration/100, with integer division, so the ring's
                // max and its position share one scale. For example, a duration of 183000 gives a
                // max of 1830, and 199 gives 1.
                songTotalDuration = (duration/100);
                roundProgress.setMax(songTotalDuration);
            }
    }

    @Override
    public void onPlayingNextSong(int position) {
        try {
            // This assumes the playlist holds NewsFeedItem entries. A bad cast or a bad position
            // is caught below and only logged. The progress is reset on every track change, not
            // just for this item.
            currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist().get(position);
            roundProgress.setProgress(0);
            if (currentPlayingSong != null && newsFeedItem != null)
                if (!currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                    if (ivAudioPlayerState != null) {
                        ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                    }
                    mAdapter.notifyDataSetChanged();
                }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    public void refreshSong() {
        // Nothing is done unless the app audio flag is on and the player has a current audio.
        if (Constants.IS_AAP_ENABLED) {
            if (audioPlayerInterface != null && audioPlayerInterface.getCurrentAudio() != null) {
                if (currentPlayingSong != null && newsFeedItem != null)
                    if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                        if (audioPlayerInterface.isPlaying()) {
                            currentPlayingSong.getContent().setPlaying(true);
                            if (ivAudioPlayerState != null) {
                                ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
                            }
                        } else {
                            currentPlayingSong.getContent().setPlaying(false);
                            if (ivAudioPlayerState != null) {
                                ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                            }
                        }
                        // The ring is restored from the paused position, so a song paused
                        // elsewhere shows where it stopped.
                        seekPositionChange(audioPlayerInterface.getPausedSongCurrentDuration());
                        mAdapter.notifyDataSetChanged();
                    }
            }
        }
    }

    @Override
    public void onSongResume() {
        if (currentPlayingSong != null && newsFeedItem != null)
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                currentPlayingSong.getContent().setPlaying(true);
                if (ivAudioPlayerState != null) {
                    ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
                }
                mAdapter.notifyDataSetChanged();
            }
    }

    @Override
    public void onSongPause() {
        if (currentPlayingSong != null && newsFeedItem != null)
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                currentPlayingSong.getContent().setPlaying(false);
                if (ivAudioPlayerState != null) {
                    ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                }
                mAdapter.notifyDataSetChanged();
            }
    }

    @Override
    public void onTimeChange(long duration) {
        seekPositionChange(duration);
    }

    private void seekPositionChange(final long duration) {
        if (currentPlayingSong != null && newsFeedItem != null)
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                roundProgress.setMax(audioPlayerInterface.getPlayer().getSongDuration() / 100);
                // This uses the same /100 scale as the max set just above. If only one of the two
                // were changed, the ring would never fill, or would fill too early.
                currentSongDuration = (duration / 100);
                // The ring and the adapter are only touched on the UI thread, whichever thread
                // delivered the time change.
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        roundProgress.setProgress(currentSongDuration);
                        roundProgress.postInvalidateDelayed(500);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
    }

    /**
     * This registers the fragment for callbacks on the shared player and picks up the song that is
     * already playing. It returns quietly when there is no app audio setting. Any failure, such as
     * no current audio, is swallowed, and it is logged only when it has a message.
     */
    public void getCurrentAAPPlayingSong(NewsFeedItem newsFeedItem) {
        try {
            if (AppUtils.getAapSetting() == null)
                return;
            if (AppUtils.getAapSetting().is_aap_enable()) {
                // The application context is passed, so the player is not tied to this activity's
                // lifetime.
                audioPlayerInterface = AudioPlayerInterface.getInstance(getActivity().getApplicationContext());
                audioPlayerInterface.addAudioPlayerCallback(this);

                currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist().get(audioPlayerInterface.getCurrentAudio().getPosition());
                refreshSong();
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                AndroidLogger.logException(ex.getMessage());
            }

        }
    }

    /**
     * Content fields are added only for a cover photo. A blank caption is sent as an empty name. A
     * longer caption is cut to 1024 characters, so a 1500-character caption sends only its first
     * 1024. "Shared Via" is always set.
     */
    public HashMap<String, Object> getEventProps(String source) {

        HashMap<String, Object> props = new HashMap<>();
        if (coverPhotoBean != null) {
            String contentType = "photogallery";
            props.put("Content Type", contentType);
            String contentName = "";
            if (!StringUtils.isBlank(coverPhotoBean.getImage_caption())) {
                contentName = coverPhotoBean.getImage_caption();
                if (contentName.length() > 1024)
                    contentName = contentName.substring(0, 1024);
            }
            props.put("Feed Content Name", contentName);
        }
        props.put("Shared Via", source);

        return props;
    }

    /**
     * requestSync blocks, so the call runs on a worker thread. Every change to the UI and to the
     * saved user is posted back to the UI thread. The progress dialog is dismissed on both
     * outcomes.
     */
    private void requestIgnoreUser(final DiscussionMessage directMessage) {

        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                final GuestUser guestUser = GuestUser.from(directMessage.getCreatedByUser());
                builder.setPathIds(guestUser.getId());
                if (AppDelegate.getAPIClient().requestSync(RequestType.IgnoreUser, builder.build()).isSuccess()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The ignored user is added and saved only after the server reports
                            // success.
                            AppDelegate.getUserManager().getUser().getIgnoredUsers().add(guestUser.getId());
                            AppDelegate.getUserManager().save();
                            if (forumPostCard != null) {
                                // If the ignored user wrote the forum post shown here, the whole
                                // screen closes instead of just dropping their messages.
                                if (forumPostCard.getCreatedBy().get_id().equalsIgnoreCase(guestUser.get_id())) {
                                    if (getActivity() != null && !getActivity().isFinishing())
                                        getActivity().finish();
                                }
                                // The ignore broadcast is only sent when the screen shows a forum
                                // post.
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_ignore"));
                            }

                            SharedPref.getInstance(getActivity()).setUserIgnorAction(true);

                            // Messages from the ignored user are removed from the local store, the
                            // initial list and the adapter, so no copy of them is left to
                            // reappear.
                            AppDelegate.getDataContext().removeDiscussionMessageByUserId(guestUser.getId());
                            removeDeletedMesssageFromInitialMessageList(guestUser.getId());
                            mAdapter.removeListObject(guestUser.getId());
                            dismissProgressDialog();
                            // If nothing is left to show, a refresh is started to reload the
                            // discussion.
                            if (mAdapter.isEmpty()) {
                                startRefreshing();
                            }
                            showAlert(getString(R.string.message_user_has_been_ignored));
                        }

                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showAlert(getString(R.string.warning_msg_change_not_effected));
                        }

                    });
                }
            }
        }).start();
    }
    private void showAlert(String msg) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(msg);
        alert.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog dialog = alert.create();
        dialog.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            positiveButton.setAllCaps(false);
        }
    }

    /**
     * The confirmation names the author's display name. Only the positive button sends the ignore
     * request.
     */
    private void showIgnoreUserDialog(final DiscussionMessage directMessage) {

        GuestUser guestUser = GuestUser.from(directMessage.getCreatedByUser());

        android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(getString(R.string.ignore_user_confirmation_msg, guestUser.getDisplayName()));

        alertBuilder.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestIgnoreUser(directMessage);
            }
        });

        alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.app.AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();

        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            positiveButton.setAllCaps(false);
        }
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            negativeButton.setAllCaps(false);
        }
    }

    private void playFeedAudio(final NewsFeedItem item, View view) {

        // The current song is only switched when the overloaded playFeedAudio(item) returns true.
        // A different previous item has its playing, buffering and running flags cleared first, so
        // its row stops showing playback.
        if (playFeedAudio(item)) {
            if (currentPlayingSong != null)
                if (!currentPlayingSong.getId().equals(item.getId())) {
                    currentPlayingSong.getContent().setIsBuffering(false);
                    currentPlayingSong.getContent().setPlaying(false);
                    currentPlayingSong.getContent().setRunningMediaState(false);
                    refershChild();
                }
            currentPlayingSong = item;
            setFeedAudioPlayerListener(feedAudioPlayerListener);
        }
    }

    /**
     * Each callback records player state on currentPlayingSong's content and redraws the rows,
     * which read those flags.
     */
    @Override
    public void setFeedAudioPlayerListener(FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {
        super.setFeedAudioPlayerListener(new FeedAudioPlayer.FeedAudioPlayerListener() {

            @Override
            public void onPreparedAudio(int duration) {
                currentPlayingSong.getContent().setRunningMediaState(true);
                currentPlayingSong.getContent().setProgressMaxTime(duration);
                currentPlayingSong.getContent().setPlaying(true);
                dismissProgressBar();
            }

            @Override
            public void onCompletedAudio() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(false);
                    currentPlayingSong.getContent().setIsBuffering(false);
                    currentPlayingSong.getContent().setPlaying(false);
                    refershChild();
                }
            }

            @Override
            public void onPaused() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(false);
                    refershChild();
                }
            }

            @Override
            public void onConnectionError() {
            }

            @Override
            public void onPlaying() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(true);
                    refershChild();
                }
            }

            @Override
            public void onTimeChanged(final long time) {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setProgressTimeChanged(time);
                    // Only this callback posts its redraw to the UI thread. The others call
                    // refershChild directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refershChild();
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                // "audio" fills the placeholder in the error text.
                showAlert(String.format(getString(R.string.msg_error_playing_audio), "audio"), R.string.error_title, null);
            }

            @Override
            public void onBufferingStatusChanged(boolean isBuffering) {
                // The buffering state is shown through the item's buffering flag rather than a
                // separate view.
                if (isBuffering)
                    showProgressBar();
                else {
                    dismissProgressBar();
                }
            }

            private void dismissProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(false);
                    refershChild();
                }
            }

            private void showProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(true);
                    refershChild();
                }
            }
        });

    }

}
