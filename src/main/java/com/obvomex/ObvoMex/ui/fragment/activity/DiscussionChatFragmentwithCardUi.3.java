package com.obvomex.ObvoMex.ui.fragment.activity;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.MessagesService;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DiscussionMenuHelper;
import com.obvomex.ObvoMex.utils.MessagePopupMenuHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    private DiscussionMessageAdapter mAdapter;
    private ImageView chron, upvote;
    private TextView noItemTextView;
    private boolean isEditingComment;
    private DiscussionMessage editedDiscussionMessage;
    private UserDiscussionGroup mGroup;

    private MutableLiveData<Object> connectSocketLiveData;

    private String lastSyncMessageDate = null;

    /**
     * Whether the user belongs to the group whose messages are shown.
     */
    private boolean isInGroup = false;

    private DiscussionMenuHelper mMenuHelper;
    private MessagePopupMenuHelper mMessageMenuHelper;
    private Group
            forumPostCard;
    private NewsFeedItem newsFeedItem;

    public boolean IS_LIVE_CHAT_ENABLED = false;


    private boolean isVerified, isApproved = false;
    private String replytoID, rootMessageIdOfReply;
    private String messageIdApproved = "";
    private boolean tempStatus = false;
    private boolean chatEnabled;
    private List<DiscussionMessage> initialList;

    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(mApiListaner);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED");
        intentFilter.addAction("action_network_change");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DELETE_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_REMOVED_FROM_DISCUSSION_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.REPLY_DISCUSSION_MESSAGE_ADDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.message_count_recieved");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.EDIT_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED");


        // Registered in onStart and unregistered in onStop, so broadcasts are only handled while
        // the fragment is visible.
        getActivity().registerReceiver(mNotificationReceiver, intentFilter);
        // Sets a fresh value on every start, so active observers are notified each time.
        connectSocketLiveData.setValue(new Object());


    }

    private void startListenGroupChat() {
        // Connects the socket first when it is down, so listening is requested on a connected
        // service.
        if (!SocketIOService.isSocketConnected()) {
            SocketIOService.Launcher.connect(AppDelegate.getInstance().getContext());
        }
        SocketIOService.Launcher.startListenGroupChat(getActivity(), mGroup.getObjectId(), mGroup.getName());
    }

    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
        // Inside this branch IS_LIVE_CHAT_ENABLED is true, so the up arrow is hidden. Every other
        // case shows it and clears the title.
        if (IS_LIVE_CHAT_ENABLED && isVerified && !tempStatus) {
            ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), !IS_LIVE_CHAT_ENABLED);
        } else {
            ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
            ActionBarUtils.setTitle(getBaseActivity(), "");
        }
        disableChatLayout(forumPostCard);

    }


    private boolean ispreviousCommentsTextClicked = false;
    private String messageOrderType = "chronological"; // or "upvoting"

    @Override
    protected CharSequence getTitle() {
        if (IS_LIVE_CHAT_ENABLED && chatEnabled) {
            return getString(R.string.livechat);
        } else {
            return getString(R.string.discussion_title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // A blank flag counts as not verified. Any case of "true" counts as verified.
        // onPrepareOptionsMenu and onSendMessage both rely on this value being set here.
        if (!(StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified()))) {
            isVerified = AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true");
        } else {
            isVerified = false;
        }
        // Live chat for a verified user, or an ended (not chatEnabled) live chat, uses the live
        // chat bar. A plain discussion uses the bar with ordering toggles. Only an active live
        // chat for an unverified user falls through to the menu helper.
        if ((isVerified && IS_LIVE_CHAT_ENABLED)) {
            setCustomActionBar();
        } else if (IS_LIVE_CHAT_ENABLED && !chatEnabled) {
            setCustomActionBar();
        } else if (!IS_LIVE_CHAT_ENABLED) {

            BaseActivity baseActivity = (BaseActivity) getBaseActivity();
            if (baseActivity == null) {
                return;
            }
            View customView = baseActivity.getLayoutInflater().inflate(R.layout.discussionchatcustomactionbar, null);
            TextView title = (TextView) customView.findViewById(R.id.custom_header_title);
            int width = getResources().getDisplayMetrics().widthPixels;
            // Caps the title at half the screen width, e.g. 1080 px gives 540 px, which leaves
            // room for the ordering icons.
            title.setMaxWidth((int) (width * 0.5));// displaying only half of the width
            ActionBarUtils.setCustomView(baseActivity, customView);
            ActionBarUtils.setDisplayShowCustomEnabled(baseActivity, true);
            // This relies on setCustomView having attached the inflated view directly to a
            // Toolbar. Otherwise the cast or getParent fails.
            Toolbar toolbar = (Toolbar) customView.getParent();
            toolbar.setContentInsetsAbsolute(0, 0);
            AppUtils.changeMenuItemColor(getContext(), toolbar.getNavigationIcon());
            AppUtils.setTextColorOnToggle(getContext(), customView.findViewById(R.id.custom_header_title));
            AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());
            chron = customView.findViewById(R.id.toolbar_chron);
            upvote = customView.findViewById(R.id.toolbar_upvote);

            AppUtils.changeHeaderImageViewTintColor(getContext(), chron);
            AppUtils.changeHeaderImageViewTintColor(getContext(), upvote);

            final ImageView imageViewBack = customView.findViewById(R.id.toolbar_btn_back);

            imageViewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            // Tints the active ordering icon with the primary colour and resets the other one to
            // the header tint.
            if (messageOrderType.equals("chronological")) {
                chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
                AppUtils.changeHeaderImageViewTintColor(getContext(), upvote);
            } else if (messageOrderType.equals("upvoting")) {
                upvote.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
                AppUtils.changeHeaderImageViewTintColor(getContext(), chron);
            }


            TextView text = (TextView) customView.findViewById(R.id.custom_header_title);
            text.setText(getTitle());
            hideOrShowActionIcon();

            chron.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOrderButtonClicked("chronological");
                }
            });

            upvote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOrderButtonClicked("upvoting");
                }
            });

        } else {
            mMenuHelper.onCreateOptionMenu(menu, inflater);
        }

    }

    private void setCustomActionBar() {
        BaseActivity baseActivity = (BaseActivity) getBaseActivity();
        if (baseActivity == null) {
            return;
        }
        View customView = baseActivity.getLayoutInflater().inflate(R.layout.custom_action_bar_live_chat, null);
        ActionBarUtils.setCustomView(baseActivity, customView);
        ActionBarUtils.setDisplayShowCustomEnabled(baseActivity, true);
        // An active chat shows the end button with no up arrow. An ended chat shows the up arrow,
        // hides the end button and titles the bar with the archived label.
        if (chatEnabled) {
            ActionBarUtils.setDisplayHomeAsUpEnabled(baseActivity, false);
            customView.findViewById(R.id.custom_bar_live_chat_end).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endChat();
                }
            });
        } else {
            ActionBarUtils.setDisplayHomeAsUpEnabled(baseActivity, true);
            try {
                // Any failure, such as a missing news feed item or content, falls back to the
                // label with a trailing space.
                String date = getDate(newsFeedItem.getContent().getTitle());
                if (date != null)
                    ((TextView) customView.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable) + " " + date);
                else
                    ((TextView) customView.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable) + " ");
            } catch (Exception e) {
                ((TextView) customView.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable) + " ");
            }
            getNoTextField().setText(getString(R.string.loading_convertation));
            customView.findViewById(R.id.custom_bar_live_chat_end).setVisibility(View.INVISIBLE);

        }
        Toolbar toolbar = (Toolbar) customView.getParent();
        toolbar.setContentInsetsAbsolute(0, 0);

        AppUtils.changeMenuItemColor(getContext(), toolbar.getNavigationIcon());
        AppUtils.setTextColorOnToggle(getContext(), customView.findViewById(R.id.custom_bar_title));
        AppUtils.setTextColorOnToggle(getContext(), customView.findViewById(R.id.custom_bar_live_chat_end));
        AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());
    }

    // Extracts a "from <month> <day>, <year>" fragment from the title
    private String getDate(String t) {
        if (t == null) return null;
        // The first word may be any word characters, while the two other parts must be digits.
        // Only the first match is returned.
        Pattern pattern = Pattern.compile("from\\s\\w+\\s\\d+,\\s\\d+");
        Matcher matcher = pattern.matcher(t);
        if (matcher.find()) {
            return matcher.group();
        } else return null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if ((isVerified && IS_LIVE_CHAT_ENABLED))
            return;
        if (IS_LIVE_CHAT_ENABLED && !chatEnabled)
            return;
        if (IS_LIVE_CHAT_ENABLED && isVerified && !tempStatus) {
            mMenuHelper.removeMenu(menu);
        } else if (IS_LIVE_CHAT_ENABLED) {
            mMenuHelper.updateMenu(menu, isInGroup);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu helper sees every selected id before leave and end chat are handled here.
        mMenuHelper.onItemSelected(item.getItemId());
        if (item.getItemId() == R.id.menu_leave) {
            getActivity().onBackPressed();
        }
        if (item.getItemId() == R.id.end_chat) {
            endChat();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // Errors here, such as the receiver not being registered, are logged so that the
            // socket listener below is still stopped.
            getActivity().unregisterReceiver(mNotificationReceiver);
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }

        SocketIOService.Launcher.stopListenGroupChat(getActivity(), mGroup.getObjectId(), mGroup.getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The item listener is detached before the adapter reference is dropped.
        mAdapter.setOnSubItemClickListener(null);
        mAdapter = null;
        mGroup = null;
        mMenuHelper = null;
        mMessageMenuHelper = null;
    }

    @Override
    protected boolean loadMore() {
        // An empty or released adapter has no sync point, so nothing is requested.
        if (mAdapter != null && !mAdapter.isEmpty()) {

            DiscussionMessageAdapter.LastSyncMessageDetail mLastSyncMessageDetail = mAdapter.getLastSyncedId();

            // If the adapter's last sync date matches the one the previous request used, another
            // request would fetch the same page. Paging stops here: the "more" labels are hidden
            // and false is returned.
            if (lastSyncMessageDate != null) {
                if (mLastSyncMessageDetail.lastSyncDate != null &&
                        mLastSyncMessageDetail.lastSyncDate.equals(lastSyncMessageDate)) {
                    makeVisibilityOffForAllMoreLables();
                    return false;
                }
            }

            // The date is recorded before the request is sent, so the next loadMore call can tell
            // whether anything new arrived.
            lastSyncMessageDate = mLastSyncMessageDetail.lastSyncDate;
            // The current messageOrderType is passed, so extra pages follow the ordering chosen in
            // the toolbar.
            RestContext.getUserGroupMessages(mGroup.getObjectId(), mLastSyncMessageDetail, messageOrderType);
            startRefreshing();
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onSendMessage(String text, String youtubeUrl, String vimeoUrl, Bitmap image) {
        if (IS_LIVE_CHAT_ENABLED) {
            User localUser = AppDelegate.getInstance().getDataContext().getLocalUser();
            if (localUser != null && !localUser.getIsVerified().equalsIgnoreCase("true")) {
                text = "kMessage#UnApproved$" + "=Key" + text;
            } else if (localUser != null && localUser.getIsVerified().equalsIgnoreCase("true")) {
                if (isApproved) {
                    // A pending approval embeds messageIdApproved between the marker strings.
                    // isApproved is then cleared, so only the next verified message carries it.
                    text = "kMessage#Approved$" + "=Key" + "<!<@aam<#<" + messageIdApproved + ">!>@aam>#>" + text;
                    isApproved = false;
                } else {
                    text = "kMessage#Approved$" + "=Key" + text;
                }
            }
        }
        // The edit path updates the existing message in place. isBitmapSet tells the service
        // whether a new image came with the edit, and the edit state is reset afterwards.
        if (isEditingComment) {
            boolean isBitmapSet = false;
            if (image != null) {
                editedDiscussionMessage.setBitmap(image);
                isBitmapSet = true;
            }
            editedDiscussionMessage.setText(text);
            editedDiscussionMessage.setActualText(text);
            editedDiscussionMessage.setVerified_user_label(AppSession.getInstance().getMainUser().getVerified_user_label());
            editedDiscussionMessage.setVerified_user_icon(AppSession.getInstance().getMainUser().getVerified_user_icon());
            mAdapter.addOrUpdateItem(editedDiscussionMessage);
            MessagesService.updateDiscussionMessage(getActivity(), editedDiscussionMessage.getObjectId(), editedDiscussionMessage.getText(), youtubeUrl, vimeoUrl, isBitmapSet);
            isEditingComment = false;
            editedDiscussionMessage = null;
        } else {
            String messageID;
            // initialList is only passed until the previous comments text has been clicked.
            if (!ispreviousCommentsTextClicked) {
                messageID = mAdapter.addLocalMessage(text, image, isVerified, initialList,
                        rootMessageIdOfReply, replytoID);
            } else {
                //in case user click on previous comment text
                messageID = mAdapter.addLocalMessage(text, image, isVerified, rootMessageIdOfReply, replytoID);
            }

            if (noItemTextView != null)
                noItemTextView.setVisibility(View.GONE);

            // A message is sent as a reply only when nested comments are enabled and a root id is
            // set. The root id is then cleared so the next message goes to the group.
            if (AppUtils.isNestedCommentsEnabled() && !StringUtils.isBlank(rootMessageIdOfReply)) {
                MessagesService.sendReplyDiscussionMessage(getActivity(), rootMessageIdOfReply,
                        mGroup.getObjectId(), replytoID, text, youtubeUrl, vimeoUrl, messageID);
                setRootMessageIdNull();
            } else {
                MessagesService.sendDiscussionMessage(getActivity(), mGroup.getObjectId(),
                        text, youtubeUrl, vimeoUrl, messageID);
            }

            if (newsFeedItem != null) {
                // The ad's comment count is pushed as the stored total plus this one message.
                updateLikeCommentCountsForAds((newsFeedItem.getTotalComments() + 1));
            }
            changeCommentCount(false, true, 1);
            if (IS_LIVE_CHAT_ENABLED && text.contains("kMessage#UnApproved$" + "=Key"))
                showInfoDialog(R.string.livechat, R.string.unapproved_questionSubmitted);

            scrollListToBottom();
        }
    }

}
