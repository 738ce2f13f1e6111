package com.obvomex.ObvoMex.ui.fragment.activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener,
        IDialogListener, Popup.DefaultPopupClickListener {

    private DiscussionMessageAdapter mAdapter;
    private boolean chatEnabled;
    private boolean isApproved = false;
    private String messageIdApproved = "";
    private boolean tempStatus = false;

    private NewsFeedItem newsFeedItem;

    /**
     * Chooses between the old and new discussion card layouts in getDiscussionView.
     */
    public enum CardLayout {
        OLD_CARD, NEW_CARD
    }

    private void showUnapprovedView(final DiscussionMessage message) {
        ImageHelper.displayAvatarImage(message.getCreatedByUser().getPhotoThumbUrl(), authorImage);

        username.setText(message.getCreatedByUsername());

        String messageText1 = message.getText();
        // Strip the approval marker keys before showing the message
        if (messageText1.contains("kMessage#UnApproved$=Key")) {
            messageText1 = messageText1.replace("kMessage#UnApproved$=Key", "");
        } else if (messageText1.contains("kMessage#Approved$=Key")) {
            messageText1 = messageText1.replace("kMessage#Approved$=Key", "");
        }
        if (MakeMojiProxy.isEnabled())
            MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(messageText1), messageText);
        else
            messageText.setText(messageText1);

        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        if (message.getCreatedById().equals(AppSession.getInstance().getMainUser().getId())) {
            chatBubbleLayout.setBackgroundResource(R.drawable.bg_sent_message);
            messageText.setTextColor(getContext().getResources().getColor(R.color.sent_message_color));
        } else {
            chatBubbleLayout.setBackgroundResource(R.drawable.bg_received_message);
            messageText.setTextColor(getContext().getResources().getColor(R.color.received_message_color));
        }

        // The preview is made visible whenever the message has a photo, but the thumbnail loads
        // only when the full photo URL is non-null.
        if (message.hasPhoto()) {
            final String photoUrl = message.getPhotoUrl();
            previewImage.setVisibility(View.VISIBLE);
            if (photoUrl != null)
                ImageHelper.displayPhotoImage(message.getPhotoThumbUrl(), previewImage);
        }

        // The YouTube preview is consulted only for photo-less messages. With neither a photo nor
        // a preview, the image is hidden.
        if (!message.hasPhoto()) {
            String photoUrl = message.getYoutubePreview();
            if (photoUrl != null) {
                previewImage.setVisibility(View.VISIBLE);
                ImageHelper.displayPhotoImage(photoUrl, previewImage);
            } else {
                previewImage.setVisibility(View.GONE);
            }
        }
        authorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuestUser user = GuestUser.from(message.getCreatedByUser());
                ApplicationPager.openProfile(getActivity(), user.toBundle());
            }
        });

        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(message);
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping drops the head of the unapproved list, so the message shown here is
                // taken to be the first entry. The guard makes an empty or null list a no-op
                // before the conversation is removed.
                if (mAdapter.getUnApprovedList() != null && mAdapter.getUnApprovedList().size() > 0) {
                    mAdapter.getUnApprovedList().remove(0);
                }

                showKeyBoard(false);
                clearChatBox();
                removeConversation(message);
            }
        });

        btnAnswer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records which message is being answered and opens the keyboard for the reply.
                // Nothing in this listener clears these fields again.
                isApproved = true;
                showKeyBoard(true);
                messageIdApproved = message.getObjectId();
            }
        });
    }

    private void endChat() {
        showDialog(getString(R.string.end_live_chat_msg));
    }


    /**
     * The network call runs off the main thread. Dialog and send work that touches views goes back
     * through runOnUiThread.
     */
    private void executeChatCardApi() {
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                if (accessToken == null) {
                    showWarningDialog(getString(R.string.warning_access_token));
                    return;
                }

                Response response = RestContext.loadChatCard(accessToken.getAccessToken(), "0", newsFeedItem.getContent().getId() + "",
                        false, false, false, false, false, false, 0, -1, 4);
                // A failed response dismisses the progress dialog and reports the error before
                // returning, so no end marker is sent.
                if (!response.isSuccess()) {
                    dismissProgressDialog();
                    showResponseError(response);
                    return;
                }
                NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                if (newsFeedResponse == null) {
                    dismissProgressDialog();
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The end-of-chat marker is sent as an ordinary chat message, so it
                            // must be posted on the UI thread.
                            send("kMessage#End$#Chat$=Key");
                        }
                    });
                }
                dismissProgressDialog();
            }
        }).start();
    }

    private void showDialog(String message) {

        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                getString(R.string.client_name),
                message,
                "ButtonDialogFragment"
        );

        builder.addButton("cancel", getString(R.string.cancel_btn_text));
        builder.addButton("ok", getString(R.string.button_ok));
        builder.setListener(this);
        builder.showDialog(getActivity());
    }

    /**
     * Does nothing while chat is still enabled. The dialog is posted through a Handler on the
     * calling thread's looper, so it shows after the current work finishes.
     */
    public void showEndChatDialog(final String msg) {

        if (chatEnabled) {
            return;
        }

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                        getString(R.string.client_name),
                        msg,
                        "ButtonDialogFragment"
                );
                builder.addButton("ok", getString(R.string.button_ok));
                // This dialog has its own listener, so its "ok" closes the activity and never
                // reaches onDialogAction, which would otherwise start the end-chat API call.
                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String action) {
                        if (!StringUtils.isBlank(action) && action.equals("ok")) {
                            getActivity().finish();
                        }
                    }
                });
                builder.showDialog(getActivity());
            }
        });
    }


    /**
     * Verified users skip the dialog and go straight to the feed with the back stack cleared.
     * Everyone else sees a dialog whose "success" action is handled in onDialogAction.
     */
    public void showSuccessEndDialog(String msg) {

        User user = AppDelegate.getInstance().getDataContext().getLocalUser();
        if (user != null && user.getIsVerified().equalsIgnoreCase("true")) {
            Intent intent = new Intent(getActivity(), FeedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
            return;
        }

        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                getString(R.string.client_name),
                msg,
                "ButtonDialogFragment"
        );

        builder.addButton("success", getString(R.string.button_ok));
        builder.setListener(this);
        builder.showDialog(getActivity());
    }

    /**
     * Action keys map to the buttons built in showDialog ("cancel", "ok") and showSuccessEndDialog
     * ("success"). Blank or unknown actions are ignored.
     */
    @Override
    public void onDialogAction(String tag, String action) {

        if (StringUtils.isBlank(action)) {
            return;
        }

        if (action.equals("cancel")) {
            return;
        } else if (action.equals("ok")) {
            executeChatCardApi();
        } else if (action.equals("success")) {
            // The chat layout is removed only for cards whose live chat has been created.
            if (newsFeedItem != null && newsFeedItem.getContent().isLive_chat_created()) {
                removeChatLayout();
                tempStatus = true;
            }
        }
    }

    private View upperSeperatorLine;
    private View bottomSeperatorLine;
    // Footer Line
    private View footerUpperSeperatorLine;
    private View footerBottomSeperatorLine;

    private TextView viewPreviousComments;
    private TextView footerViewPreviousComments;
    private TextView noItemTextView;
    private LinearLayout listHeaderLayout;
    private LinearLayout listFooterLayout;

    public CardLayout cardLayoutView;


    private void addCardUi(final View rootView) {

        // Each separator is a separate View instance because one View can have only one parent.
        // Reusing an instance in both header and footer would throw.
        upperSeperatorLine = getSeperatorLine();
        bottomSeperatorLine = getSeperatorLine();

        footerUpperSeperatorLine = getSeperatorLine();
        footerBottomSeperatorLine = getSeperatorLine();

        View cardView = getCardViewAccordingCardOject();
        // Intialisation

        if (cardView != null) {
            cardView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            noItemTextView = getNoTextViewObject(getString(R.string.start_convertation), true);
            viewPreviousComments = getNoTextViewObject(getString(R.string.view_previous_comments), false);
            listHeaderLayout = getRootLinearLayout();
            // Header child order is fixed: card, separator, empty-state text, "view previous"
            // label, separator.
            listHeaderLayout.addView(cardView, 0);
            listHeaderLayout.addView(upperSeperatorLine, 1);
            listHeaderLayout.addView(noItemTextView, 2);
            listHeaderLayout.addView(viewPreviousComments, 3);
            listHeaderLayout.addView(bottomSeperatorLine, 4);

            footerViewPreviousComments = getNoTextViewObject(getString(R.string.view_more_comments), false);
            listFooterLayout = getRootLinearLayout();
            // The load-more progress view is moved into this footer, so it must not already belong
            // to another parent, or addView throws.
            listFooterLayout.addView(mLoadMoreFooterProgress, 0);
            listFooterLayout.addView(footerUpperSeperatorLine, 1);
            listFooterLayout.addView(footerViewPreviousComments, 2);
            listFooterLayout.addView(footerBottomSeperatorLine, 3);
            // All "more" labels start hidden and are only revealed by later state changes.
            makeVisibilityOffForAllMoreLables();
            final OverScrollListView listView = (OverScrollListView) mListView;
            // Header and footer are added as selectable rows. On older Android versions ListView
            // accepts them only before an adapter is set.
            listView.addHeaderView(listHeaderLayout, null, true);
            listView.addFooterView(listFooterLayout, null, true);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // Apply theme
            setThemeOfList(listView, rootView);

            viewPreviousComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewMoreCommentClicked(listView);
                }
            });

            // Footer view for More comments
            footerViewPreviousComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewMoreCommentClicked(listView);
                }
            });
        }
    }

    public View getView(NewsFeedItem feedItem) {
        // Matching is case-insensitive. Any unknown type falls back to the discussion card.
        switch (feedItem.getType().toLowerCase()) {
            case "discussion":
                return getDiscussionView(feedItem);

            case "video":
                return getVideoView(feedItem, false);

            case "audiotrack":
                // The IS_AAP_ENABLED switch picks the advanced audio views, with albums and
                // playlists getting the playlist variant.
                if (Constants.IS_AAP_ENABLED) {
                    if (feedItem.isAudioAlbum() || feedItem.isAudioPlaylist()) {
                        return getAdvanceAudioPlaylistView(feedItem);
                    } else {
                        return getAdvanceAudioView(feedItem);
                    }
                } else {
                    return getAudioView(feedItem);
                }

            case "socialitem":
                return getSocialItemView(feedItem);

            case "clientchallenge":
                return getClientChallengeView(feedItem);

            case "article":
                return getNewsArticleView(feedItem, false);

            case "product":
                return getMerchandiseView(feedItem);

            case "reward":
                return getRewardView(feedItem);

            case "photo":
                if (feedItem.getContent() != null) {
                    // A child card type of 1 selects the gallery view. Any other value, or missing
                    // content, uses the single-photo view.
                    if (feedItem.getContent().getChild_card_type() == 1) {
                        return getPhotoGalleryView(feedItem);
                    } else {
                        return getPhotoView(feedItem, false);
                    }
                } else {
                    return getPhotoView(feedItem, false);
                }

            case "comic":
                return getComicView(feedItem);

            case "quiz":
                return getTriviaView(feedItem);
            case "poll":
                return getPollView(feedItem);
            case "gif":
                return getGIFView(feedItem, false);
            case "movie":
                return getMovieView(feedItem);
            case "movieextra":
                return getMovieView(feedItem);
            case "seasonepisode":
            case "episode":
                return getMovieView(feedItem);
            case "season":
                return getSeriesView(feedItem);
            case "series":
            case "seasonextra":
                return getSeriesView(feedItem);

            case "deal":
                return getDealsView(feedItem);

            case "articleadvertisement":
                return getNewsArticleView(feedItem, true);

            case "gifadvertisement":
                return getGIFView(feedItem, true);
            case "photoadvertisement":
                return getPhotoView(feedItem, true);
            case "videoadvertisement":
                return getVideoView(feedItem, true);

            default:
                return getDiscussionView(feedItem);
        }
    }

    private View getDiscussionView(NewsFeedItem feedItem) {
        // NEW_CARD selects the new discussion layout. Any other value, including null, uses the
        // old one.
        View v = View.inflate(getContext(), this.cardLayoutView == CardLayout.NEW_CARD
                ? R.layout.item_newsfeed_discussion_new : R.layout.item_newsfeed_discussion, null);

        DiscussionViewHolder viewHolder = new DiscussionViewHolder(v);
        v.setTag(viewHolder);

        if (viewHolder.cardLayout != null) {
            // Bottom padding is zeroed so the card sits directly on the separator added under it
            // in the list header.
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }

        // Setting live chat button color
        viewHolder.btnJoinLiveChat.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        populateUserInfo(feedItem, viewHolder);
        populateDiscussionDetails(feedItem, viewHolder, v);
        populateCardImageInfo(feedItem, viewHolder, v);
        populateThemeInfo(feedItem, viewHolder, null);

        String caption = feedItem.getContent().getCaption();
        // Live-chat cards hide the title and action menu and disable comment taps. The comment
        // icon shows only on the new layout.
        if (feedItem.getContent().isLive_chat_created()) {
            viewHolder.tvDiscussionTitle.setVisibility(View.GONE);
            if (this.cardLayoutView == CardLayout.NEW_CARD) {
                viewHolder.ivComment.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivComment.setVisibility(View.GONE);
            }
            viewHolder.ivCardActionMenu.setVisibility(View.GONE);
            viewHolder.tvComment.setOnClickListener(null);


            // When status is false, the join button is hidden and the caption loses its trailing
            // ten characters.
            if (feedItem.getContent().isStatus()) {
                viewHolder.btnCallToAction.setVisibility(View.GONE);
            } else {
                viewHolder.btnJoinLiveChat.setVisibility(View.GONE);

                // Drop the trailing time part of the caption
                if (caption.length() >= 10 && (caption.contains("am") || caption.contains("pm"))) {
                    // String.replace drops every occurrence of the last ten characters, not just
                    // the tail, so identical text earlier in the caption is removed too. For
                    // example, a 25-character caption has characters 15 to 24 taken as the
                    // pattern. The trim runs only when the caption has at least 10 characters and
                    // contains "am" or "pm" anywhere.
                    caption = caption.replace(caption.substring(caption.length() - 10, caption.length()), "");
                }
            }
        } else {
            viewHolder.ivCardActionMenu.setVisibility(View.GONE);
            viewHolder.tvDiscussionTitle.setText(feedItem.getContent().getTitle());
            viewHolder.btnCallToAction.setVisibility(View.GONE);
        }

        // Every branch ends with the call-to-action hidden, whatever was set above.
        viewHolder.btnCallToAction.setVisibility(View.GONE);

        // An empty or null caption hides the caption view instead of showing blank space.
        if (TextUtils.isEmpty(caption)) {
            viewHolder.tvDiscussionCaption.setVisibility(View.GONE);
        } else {
            viewHolder.tvDiscussionCaption.setVisibility(View.VISIBLE);
            viewHolder.tvDiscussionCaption.setText(caption);
        }



        // Only views registered in localTextViews get the card's text color.
        setTextColor(viewHolder.localTextViews, feedItem);
        return v;
    }

    /**
     * Both buttons start hidden. getDiscussionView only hides them further, so nothing shown here
     * makes them visible again.
     */
    private static class DiscussionViewHolder extends BaseViewHolder {
        TextView tvDiscussionTitle;
        TextView tvDiscussionCaption;
        Button btnJoinLiveChat;
        Button btnCallToAction;

        private DiscussionViewHolder(View v) {
            super(v);
            tvDiscussionTitle = (TextView) v.findViewById(R.id.tvDiscussionTitle);
            tvDiscussionCaption = (TextView) v.findViewById(R.id.tvDiscussionCaption);
            btnJoinLiveChat = (Button) v.findViewById(R.id.btnJoinLiveChat);
            btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
            btnCallToAction.setVisibility(View.GONE);
            btnJoinLiveChat.setVisibility(View.GONE);
            // Title and caption are registered so setTextColor recolors them with the rest of the
            // card's text.
            localTextViews.add(tvDiscussionTitle);
            localTextViews.add(tvDiscussionCaption);
        }
    }


}
