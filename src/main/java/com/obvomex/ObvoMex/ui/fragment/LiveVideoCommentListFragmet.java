package com.obvomex.ObvoMex.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.MessagesService;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.adapter.LiveVideoChatAdapter;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The comments of a live video: the discussion of the video's card, newest first, new
 * ones arriving as they are written; the user writes below. The discussion is the "group"
 * argument, else the discussion of the host's card ("newsfeeditem" extra), else the group stored
 * under SharedPref "group_key" by the screen that opened the video.
 */
public class LiveVideoCommentListFragmet extends BaseChatFragment<DiscussionMessage> {

    private static final String ACTION_MESSAGES = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES";

    private UserDiscussionGroup group;
    private LiveVideoChatAdapter adapter;

    /**
     * A message sent from here came back from the server: its local copy takes the server's id.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MessagesService.ACTION_COMMENTED_AFTER_REPORTED.equals(intent.getAction())) {
                showWarningDialog(intent.getStringExtra(SocketIOService.KEY_ERROR));
                return;
            }
            String localId = intent.getStringExtra("localId");
            DiscussionMessage message = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
            if (adapter != null && message != null && !StringUtils.isBlank(localId)
                    && group.getObjectId() != null && group.getObjectId().equals(message.getGroupId())) {
                adapter.updateItemId(localId, message);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = findGroup();
        setFromForum(false);
        setFromCommentScreen(true);
    }

    private UserDiscussionGroup findGroup() {
        Group restGroup = null;
        if (getArguments() != null && getArguments().getBundle("group") != null) {
            restGroup = ConversionHelper.objectFromBundle(getArguments().getBundle("group"));
        }
        UserDiscussionGroup discussion = new UserDiscussionGroup();
        if (restGroup == null) {
            NewsFeedItem card = getActivity().getIntent().getExtras() == null ? null
                    : (NewsFeedItem) ConversionHelper.objectFromBundle(getActivity().getIntent().getExtras().getBundle("newsfeeditem"));
            if (card != null && !StringUtils.isBlank(card.getAftyDiscussionId())) {
                discussion.setObjectId(card.getAftyDiscussionId());
                discussion.setName(card.getDisplayTitle(getActivity()));
                return discussion;
            }
            restGroup = new Gson().fromJson(SharedPref.getInstance(getActivity()).getValueByKey("group_key", ""), Group.class);
        }
        if (restGroup != null) {
            discussion.setObjectId(restGroup.getId());
            discussion.setName(restGroup.getName());
            discussion.setCreatedDate(restGroup.getCreateDate());
            if (restGroup.getCreatedBy() != null) {
                discussion.setCreatedBy(restGroup.getCreatedBy().getId());
            }
        }
        return discussion;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new LiveVideoChatAdapter(getActivity(), group, this);
        setAdapter(adapter);
        mListView.setStackFromBottom(false);
        notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(MessagesService.ACTION_MESSAGE_ADDED);
        filter.addAction(MessagesService.ACTION_COMMENTED_AFTER_REPORTED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(messageReceiver, filter);
        }
        if (!StringUtils.isBlank(group.getObjectId())) {
            SocketIOService.Launcher.startListenGroupChat(getActivity(), group.getObjectId(), group.getName());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(messageReceiver);
        if (!StringUtils.isBlank(group.getObjectId())) {
            SocketIOService.Launcher.stopListenGroupChat(getActivity(), group.getObjectId(), group.getName());
        }
    }

    /**
     * Called by the adapter on every change: the empty text follows the list.
     */
    public void notifyDataSetChanged() {
        if (tvNoContent == null || adapter == null) {
            return;
        }
        tvNoContent.setText(R.string.no_comments_available);
        tvNoContent.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getHintID() {
        return R.string.message_hint;
    }

    @Override
    protected void fetchData() {
        if (StringUtils.isBlank(group.getObjectId())) {
            return;
        }
        startRefreshing();
        RestContext.getUserGroupMessages(group.getObjectId(), "chronological", false);
    }

    /**
     * The stream shows the latest page and what comes after it.
     */
    @Override
    protected boolean loadMore() {
        return false;
    }

    @Override
    public void onSendMessage(String text, String youtubeUrl, String vimeoUrl, Bitmap image) {
        if (StringUtils.isBlank(group.getObjectId())) {
            return;
        }
        User localUser = AppDelegate.getDataContext().getLocalUser();
        boolean verified = localUser != null && "true".equalsIgnoreCase(localUser.getIsVerified());
        String localId = adapter.addLocalMessage(text, image, verified);
        MessagesService.sendDiscussionMessage(getActivity(), group.getObjectId(), text, youtubeUrl, vimeoUrl, localId);
        scrollListToBottom();
    }

    @Override
    protected void onEditClosed() {
        // comments of a live video are not edited
    }

    @Override
    protected void onImageRemoved() {
        // the image only goes with the message being written
    }

    @Override
    protected void setRootMessageIdNull() {
        // comments of a live video are not answered one by one
    }

    @Override
    public Loader<List<DiscussionMessage>> onCreateLoader(int id, Bundle args) {
        return new GroupMessagesLoader(getActivity(), group.getObjectId());
    }

    /**
     * The discussion's stored messages, newest first, loaded again when the group's messages
     * change (DISCUSSION_MESSAGES).
     */
    private static class GroupMessagesLoader extends BaseLoader<DiscussionMessage> {
        private final String groupId;

        GroupMessagesLoader(Context context, String groupId) {
            super(context);
            this.groupId = groupId;
        }

        @Override
        protected BroadcastReceiver createObserver() {
            return new BaseObserver<List<DiscussionMessage>>(this, ACTION_MESSAGES) {
                @Override
                protected boolean isChanged(Intent intent) {
                    return groupId != null && groupId.equals(intent.getStringExtra("groupID"));
                }
            };
        }

        @Override
        public List<DiscussionMessage> loadInBackground() {
            if (StringUtils.isBlank(groupId)) {
                return new ArrayList<>();
            }
            List<DiscussionMessage> messages = AppDelegate.getDataContext().getAllmessages(groupId);
            Collections.reverse(messages);
            return messages;
        }
    }
}
