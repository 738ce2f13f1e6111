package com.obvomex.ObvoMex.ui.fragment.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.IClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.data.loader.RefreshableListAdapter;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the chat screens: a message list filled by a loader over the local messages, an input
 * (MakeMoji) that sends text with an optional image and YouTube or Vimeo link, a reply / edit bar,
 * and the live-chat host's panel for the next unapproved question.
 * <p>
 * The list: the subclass makes the loader (onCreateLoader) and the adapter (setAdapter); every
 * batch the loader delivers goes to the adapter. The first delivery (what is stored on the
 * device) is followed by fetchData, which asks the server; the refresh ends with the next
 * delivery, or with a failed message request. Dragging past the top of the list (past the bottom
 * once setIsListenToBottomScrollOver(true)) asks for more with loadMore.
 */
public abstract class BaseChatFragment<T> extends BaseFragment implements LoaderManager.LoaderCallbacks<List<T>> {

    private static final int LOADER_MESSAGES = 0;
    private static final int REQUEST_PICK_IMAGE = 7301;
    private static final int MAX_IMAGE_SIZE = 1280;

    private static final Pattern YOUTUBE_LINK = Pattern.compile(
            "(https?://)?(www\\.|m\\.)?(youtube\\.com/(watch\\?\\S*v=|embed/|shorts/)|youtu\\.be/)[\\w-]+\\S*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern VIMEO_LINK = Pattern.compile(
            "(https?://)?(www\\.|player\\.)?vimeo\\.com/(video/)?\\d+\\S*", Pattern.CASE_INSENSITIVE);
    private static final Pattern MENTION = Pattern.compile("@[\\w.]+");

    /**
     * The message list (an OverScrollListView).
     */
    protected ListView mListView;
    /**
     * The container popups of the list are shown over (the list itself).
     */
    protected View listView;
    /**
     * "Loading more" spinner; the subclass puts it where it shows (it is made without a parent).
     */
    protected View mLoadMoreFooterProgress;
    protected TextView tvNoContent;
    protected View mojiInputLayout;
    protected View replyToLayout;
    protected TextView labelReplyTo;
    protected ChatScrollListener startScrollListener;

    // The live-chat host's panel for the next unapproved question.
    protected View mUnApprovedMsgLay;
    protected ImageView authorImage;
    protected TextView username;
    protected TextView messageText;
    protected View chatBubbleLayout;
    protected ImageView previewImage;
    protected Button btnSkip;
    protected Button btnAnswer;

    private View attachedImageLayout;
    private ImageView attachedImageView;
    private View chatDisabledView;
    private EditText inputText;

    private ListAdapter chatAdapter;
    private Bitmap attachedImage;
    private boolean fromForum;
    private boolean fromCommentScreen;
    private boolean mentionEnabled;
    private int mentionColor;
    private boolean boxFilledForEdit;
    private boolean dataRequested;
    private boolean refreshing;

    /**
     * A failed page of messages ends the refresh the list is waiting for.
     */
    private final IClient.IClientAPIListener pageFailureListener = new IClient.IClientAPIListener() {
        @Override
        public void onResponse(String tag, Response response) {
            RequestType type = response.getRequestType();
            if (refreshing && !response.isSuccess()
                    && (type == RequestType.GetGroupMessages || type == RequestType.GetReplyMessages)) {
                stopRefreshing();
                if (isAlive()) {
                    showResponseError(response);
                }
            }
        }
    };

    // ---- what the chat screen supplies ------------------------------------------------------------

    /**
     * The hint of the message input.
     */
    protected abstract int getHintID();

    /**
     * Asks the server for the messages (first page); called once the stored ones are shown.
     */
    protected abstract void fetchData();

    /**
     * Asks for older messages; false when there is nothing more to ask for.
     */
    protected abstract boolean loadMore();

    /**
     * The user sends text (with the YouTube and Vimeo links found in it) and the attached image
     * (null when none).
     */
    public abstract void onSendMessage(String text, String youtubeUrl, String vimeoUrl, Bitmap image);

    /**
     * The reply / edit bar was closed: no message is being edited any more.
     */
    protected abstract void onEditClosed();

    /**
     * The user took the attached image away.
     */
    protected abstract void onImageRemoved();

    /**
     * The next message is no reply.
     */
    protected abstract void setRootMessageIdNull();

    // ---- lifecycle ----------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screensa_fragment_chat, container, false);
        mListView = (ListView) view.findViewById(R.id.screensa_chat_list);
        listView = mListView;
        tvNoContent = (TextView) view.findViewById(R.id.screensa_chat_no_content);
        mojiInputLayout = view.findViewById(R.id.screensa_chat_input);
        inputText = (EditText) MakeMojiProxy.getEditText(mojiInputLayout);
        replyToLayout = view.findViewById(R.id.screensa_chat_reply_layout);
        labelReplyTo = (TextView) view.findViewById(R.id.screensa_chat_reply_label);
        attachedImageLayout = view.findViewById(R.id.screensa_chat_image_layout);
        attachedImageView = (ImageView) view.findViewById(R.id.screensa_chat_image);
        chatDisabledView = view.findViewById(R.id.screensa_chat_disabled);

        mUnApprovedMsgLay = view.findViewById(R.id.screensa_chat_unapproved_layout);
        authorImage = (ImageView) view.findViewById(R.id.screensa_chat_unapproved_avatar);
        username = (TextView) view.findViewById(R.id.screensa_chat_unapproved_username);
        messageText = (TextView) view.findViewById(R.id.screensa_chat_unapproved_text);
        chatBubbleLayout = view.findViewById(R.id.screensa_chat_unapproved_bubble);
        previewImage = (ImageView) view.findViewById(R.id.screensa_chat_unapproved_image);
        btnSkip = (Button) view.findViewById(R.id.screensa_chat_unapproved_skip);
        btnAnswer = (Button) view.findViewById(R.id.screensa_chat_unapproved_answer);

        ProgressBar progressBar = new ProgressBar(inflater.getContext());
        progressBar.setIndeterminate(true);
        mLoadMoreFooterProgress = progressBar;
        mLoadMoreFooterProgress.setVisibility(View.GONE);

        startScrollListener = new ChatScrollListener();
        ((OverScrollListView) mListView).setOnOverScrollListener(startScrollListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputText.setHint(getHintID());
        MakeMojiProxy.setCameraClickListenerOnMojiInputLayout(getActivity(), mojiInputLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        }, fromForum, fromCommentScreen, AppUtils.isVipCommentEnableShowDialog(fromForum));
        MakeMojiProxy.setSendClickProxyOnMojiInputLayout(mojiInputLayout, new MakeMojiProxy.SendClickProxy() {
            @Override
            public boolean onClick(String plainText, Spanned spanned) {
                send(plainText);
                // send clears the input when the message went
                return false;
            }
        });
        MakeMojiProxy.setClearDrawable(mojiInputLayout, inputText);
        view.findViewById(R.id.screensa_chat_reply_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeReplyBar();
            }
        });
        view.findViewById(R.id.screensa_chat_image_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAttachedImage();
                onImageRemoved();
            }
        });
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mentionEnabled) {
                    colorMentions(s);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(LOADER_MESSAGES, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(pageFailureListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(pageFailureListener);
    }

    // ---- the list -----------------------------------------------------------------------------

    /**
     * The list's adapter; the loader's batches go to it (a RefreshableListAdapter or a
     * BaseSubListAdapter, which update the messages they already show).
     */
    protected void setAdapter(ListAdapter adapter) {
        chatAdapter = adapter;
        mListView.setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
        if (data != null && chatAdapter instanceof RefreshableListAdapter) {
            ((RefreshableListAdapter<T>) chatAdapter).addOrUpdateItems(data);
        } else if (data != null && chatAdapter instanceof BaseSubListAdapter) {
            ((BaseSubListAdapter<T>) chatAdapter).addOrUpdateItems(data);
        }
        if (chatAdapter != null) {
            tvNoContent.setVisibility(chatAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (!dataRequested) {
            dataRequested = true;
            fetchData();
        } else if (refreshing) {
            stopRefreshing();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<T>> loader) {
    }

    public ViewGroup getmListView() {
        return mListView;
    }

    /**
     * The text shown while the list has no messages.
     */
    public TextView getNoTextField() {
        return tvNoContent;
    }

    /**
     * Messages are being asked for: the "loading more" spinner shows under a list that has some.
     */
    protected void startRefreshing() {
        refreshing = true;
        if (mLoadMoreFooterProgress != null && mListView != null && mListView.getCount() > 0) {
            mLoadMoreFooterProgress.setVisibility(View.VISIBLE);
        }
    }

    private void stopRefreshing() {
        refreshing = false;
        if (mLoadMoreFooterProgress != null) {
            mLoadMoreFooterProgress.setVisibility(View.GONE);
        }
        dismissProgressDialog();
    }

    public void scrollListToBottom() {
        if (mListView != null && mListView.getCount() > 0) {
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    public void animateScrollListToBottom() {
        if (mListView != null && mListView.getCount() > 0) {
            mListView.smoothScrollToPosition(mListView.getCount() - 1);
        }
    }

    public void scrollListToPosition(int position) {
        if (mListView != null && mListView.getCount() > 0) {
            mListView.setSelection(Math.max(0, Math.min(position, mListView.getCount() - 1)));
        }
    }

    /**
     * Asks loadMore for more messages when the user drags past the top of the list, or past its
     * bottom once setIsListenToBottomScrollOver(true) (lists that start with the best messages).
     */
    public class ChatScrollListener implements OverScrollListView.OnOverScrollListener {
        private boolean listenToBottomScrollOver;

        public void setIsListenToBottomScrollOver(boolean listen) {
            this.listenToBottomScrollOver = listen;
        }

        @Override
        public void onOverScrolled(boolean atTop) {
            if (!refreshing && atTop != listenToBottomScrollOver) {
                loadMore();
            }
        }
    }

    // ---- the input ------------------------------------------------------------------------------

    /**
     * Sends the text with the attached image; nothing happens when both are empty.
     */
    protected void send(String text) {
        String message = text == null ? "" : text.trim();
        if (message.isEmpty() && attachedImage == null) {
            return;
        }
        onSendMessage(message, findLink(YOUTUBE_LINK, message), findLink(VIMEO_LINK, message), attachedImage);
        clearChatBox();
    }

    private static String findLink(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        String link = matcher.group();
        return link.startsWith("http") ? link : "https://" + link;
    }

    /**
     * Empties the input and the attached image and closes the reply bar.
     */
    protected void clearChatBox() {
        if (inputText != null) {
            inputText.setText("");
        }
        removeAttachedImage();
        if (replyToLayout != null) {
            replyToLayout.setVisibility(View.GONE);
        }
        boxFilledForEdit = false;
        setRootMessageIdNull();
    }

    /**
     * The input holds this text (a message being edited).
     */
    protected void setCommentBoxText(String text) {
        if (inputText == null) {
            return;
        }
        inputText.setText(MakeMojiProxy.fromPlainTextWithNoHtml(text));
        inputText.setSelection(inputText.length());
        boxFilledForEdit = true;
    }

    /**
     * Shows the image of the message being edited; a blank URL shows none.
     */
    protected void setEditedImage(String url) {
        attachedImage = null;
        if (StringUtils.isBlank(url)) {
            attachedImageLayout.setVisibility(View.GONE);
            return;
        }
        attachedImageLayout.setVisibility(View.VISIBLE);
        ImageHelper.displayPhotoImage(url, attachedImageView);
    }

    public void requestFocus() {
        if (inputText != null) {
            inputText.requestFocus();
        }
    }

    /**
     * The reply bar names the author of the message answered.
     */
    protected void onReplyClick(DiscussionMessage message) {
        labelReplyTo.setHint(getString(R.string.screensa_replying_to, message.getCreatedByUsername()));
        replyToLayout.setVisibility(View.VISIBLE);
        requestFocus();
        if (getActivity() != null) {
            KeyBoard.show(getActivity());
        }
    }

    private void closeReplyBar() {
        replyToLayout.setVisibility(View.GONE);
        if (boxFilledForEdit) {
            // the input held the edited message: it goes with the edit
            inputText.setText("");
            removeAttachedImage();
            boxFilledForEdit = false;
        }
        setRootMessageIdNull();
        onEditClosed();
    }

    /**
     * Puts "@username " into the input at the cursor.
     */
    protected void addMentionText(String username, String fullName) {
        if (inputText == null || StringUtils.isBlank(username)) {
            return;
        }
        String mention = "@" + username + " ";
        int at = Math.max(0, inputText.getSelectionStart());
        Editable text = inputText.getText();
        if (at > 0 && !Character.isWhitespace(text.charAt(at - 1))) {
            mention = " " + mention;
        }
        text.insert(at, mention);
        requestFocus();
    }

    /**
     * @names typed in the input are drawn in the mention colour.
     */
    protected void setMentionEnabled() {
        mentionEnabled = true;
        if (mentionColor == 0) {
            mentionColor = AppUtils.getObvomexPrimaryColorCms(getContext());
        }
        if (inputText != null) {
            colorMentions(inputText.getText());
        }
    }

    protected void setMentionColor(int color) {
        mentionColor = color;
        if (mentionEnabled && inputText != null) {
            colorMentions(inputText.getText());
        }
    }

    private void colorMentions(Editable text) {
        for (MentionSpan span : text.getSpans(0, text.length(), MentionSpan.class)) {
            text.removeSpan(span);
        }
        Matcher matcher = MENTION.matcher(text);
        while (matcher.find()) {
            text.setSpan(new MentionSpan(mentionColor), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static class MentionSpan extends ForegroundColorSpan {
        MentionSpan(int color) {
            super(color);
        }
    }

    public void setFromForum(boolean fromForum) {
        this.fromForum = fromForum;
    }

    public void setFromCommentScreen(boolean fromCommentScreen) {
        this.fromCommentScreen = fromCommentScreen;
    }

    /**
     * The user may read but not write: the input gives way to a notice.
     */
    protected void disableChatLayout() {
        if (mojiInputLayout == null) {
            return;
        }
        KeyBoard.hide(getActivity());
        clearChatBox();
        mojiInputLayout.setVisibility(View.GONE);
        chatDisabledView.setVisibility(View.VISIBLE);
    }

    /**
     * No writing in the discussion of a user the signed-in user ignores.
     */
    protected void disableChatLayout(Group group) {
        MainUser user = AppDelegate.getUserManager().getUser();
        if (group == null || group.getCreatedBy() == null || user == null) {
            return;
        }
        if (user.getIgnoredUsers().contains(group.getCreatedBy().getId())) {
            disableChatLayout();
        }
    }

    /**
     * The chat is over: no input at all.
     */
    protected void removeChatLayout() {
        if (mojiInputLayout == null) {
            return;
        }
        clearChatBox();
        mojiInputLayout.setVisibility(View.GONE);
        chatDisabledView.setVisibility(View.GONE);
    }

    protected void showInfoDialog(int titleResId, int messageResId) {
        if (!isAlive()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    // ---- the attached image ------------------------------------------------------------------------

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (android.content.ActivityNotFoundException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = decodeImage(data.getData());
        if (bitmap == null) {
            showWarning(R.string.screensa_image_not_read);
            return;
        }
        attachedImage = bitmap;
        attachedImageView.setImageBitmap(bitmap);
        attachedImageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The picked image, scaled down to at most MAX_IMAGE_SIZE a side; null when it can't be read.
     */
    private Bitmap decodeImage(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            in = getActivity().getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            AndroidLogger.logException(e.getMessage());
            return null;
        }
    }

    private void removeAttachedImage() {
        attachedImage = null;
        if (attachedImageLayout != null) {
            attachedImageLayout.setVisibility(View.GONE);
            attachedImageView.setImageDrawable(null);
        }
    }
}
