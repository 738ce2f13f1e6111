package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import java.util.List;

/**
 * Chat screen for a discussion group with its post shown as a card. It handles taps on the card
 * (menu, media, like, author) and the edit, delete, report and ignore actions.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {
    /**
     * INSTANCE_ID gives each fragment instance its own tag for like requests.
     */
    private final String TAG_LIKE_GROUP = "discussionsfragment_like_group" + INSTANCE_ID;
    private static TextView tvLike_Count;
    private static TextView tvComment_Count;
    private static ImageView cardivLike;
    private static TextView like_comment_textView;
    private Group forumPostCard;
    private View bottomSeperatorLine;
    private Activity mActivity;
    private DiscussionMessageAdapter mAdapter;
    private TextView noItemTextView;


    public void onClick(View v, Group model) {
        switch (v.getId()) {
            case R.id.ivCardActionMenu:
                getBaseActivity().showCardMenu(model, getmListView(), v, this);
                break;
            case R.id.ivDiscussionImage:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), model, null);
                AppUtils.sendEngagedevent(getActivity(), model, null);
                if (model.hasVideo()) {
                    Intent intent = new Intent(mActivity, InternalVideoPlayer.class);
                    intent.putExtra("url", model.getVideoFullUrl());
                    intent.putExtra("card_content_id",model.getId());
                    startActivity(intent);
                } else {
                    showImage(model);
                }
                break;
            case R.id.ivLike:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                // Liking your own post, or a post already liked, sends no request, so the count is
                // never raised twice for the same user.
                if (model.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId()) || model.isLikedBy())
                    return;
                likeGroup(model.getId(), model);

                // The like is shown at once and rolled back if the server call fails
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // requestSync blocks, so it runs on this worker thread; anything that
                        // touches views or the adapter has to go back through runOnUiThread.
                        Response response = requestLikeGroupSync(model);
                        if (!response.isSuccess()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The rollback runs on the UI thread because it updates views
                                    // and the adapter.
                                    removelikeGroup(model.getId(), model);
                                }
                            });
                        } else {
                            // The shared tracker is updated only after the server confirms the
                            // like. It is keyed by the header card's id and is skipped when there
                            // is no header card or no tracked entry for it.
                            if (forumPostCard != null) {
                                LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                                if (likeAndComments != null) {
                                    likeAndComments.likes += 1;
                                    likeAndComments.isLikedByMainUser = true;
                                    likeAndComments.hasLiked = 1;
                                }
                            }
                            TammAnalyticsManager.callNewTammAnalytics("feed_forum",
                                    "ForumLike",
                                    false, null, false, null,
                                    null, null, null, null);
                            // Coins are credited only when the client has a coin_earned
                            // configuration.
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike(), 0, true, 11, new OnResultListener<Response>() {
                                    @Override
                                    public void onResult(final Response response) {
                                        if (!response.isSuccess()) {
                                            getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                        }
                                    }
                                });
                            }
                        }
                    }
                }).start();
                break;
            case R.id.iv_more_options:
                if (getBaseActivity().checkGuestUserWithWarning())
                    showMoreOptionsPopup(v, model);
                break;

            case R.id.ivUserPicture:
            case R.id.tvUserName:

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), model, null);
                AppUtils.sendEngagedevent(getActivity(), model, null);
                // Analytics and engagement events are sent before the guest check, so a guest's
                // tap is still recorded.
                if (!getBaseActivity().checkGuestUserWithWarning()) return;

                MainUser user = AppSession.getInstance().getMainUser();
                // Without a signed-in main user the tap does nothing.
                if (user == null){
                    break;
                }

                // When profile access is limited to VIP users, a non-VIP user gets the
                // subscription popup instead of the profile; which popup is chosen depends on the
                // new-subscription flag.
                if (AppUtils.isAccessToUserProfileToVip() && !user.isObvoMexVip()) {
                    new DialogActivity.Builder(getActivity())
                            .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                } else {
                    ApplicationPager.openProfile(getActivity(), model.getCreatedBy().toBundle());
                }
                break;

            default:
                break;
        }
    }

    private void showMoreOptionsPopup(View v, final Group model) {

        List<PopupItem> list = AppUtils.getCardMenuPopupListForumPost(getContext());
        if (getBaseActivity().checkGuestUserWithWarning()) {

            // The owner of a post may edit or delete it but not report or ignore themselves;
            // anyone else may report or ignore but not edit or delete. Ids are compared ignoring
            // case.
            if (model.getCreatedBy().getId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())) {
                AppUtils.removeItem(list, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                AppUtils.removeItem(list, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());

            } else {
                AppUtils.removeItem(list, Constants.CardOptionsPopUp.MENU_EDIT.ordinal());
                AppUtils.removeItem(list, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
            }
            // Verified authors can be neither reported nor ignored
            if (model.getCreatedBy() != null && !StringUtils.isBlank(model.getCreatedBy().getVerified())) {
                // The verified flag is a string; only "true" or "1", in any case, counts as
                // verified.
                if (model.getCreatedBy().getVerified().equalsIgnoreCase("true") || model.getCreatedBy().getVerified().equalsIgnoreCase("1")) {
                    AppUtils.removeItem(list, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                    AppUtils.removeItem(list, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
                }
            }

        }
        AppUtils.showPopup(getActivity(), getmListView(), v, model, list)
                .setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
                    @Override
                    public void onPopupItemClick(int position, Object obj, Popup.DefaultPopupClickListener defaultPopupClickListener) {
                        // The position is turned into a CardOptionsPopUp constant by ordinal, so
                        // it must lie within values(); any other value throws
                        // ArrayIndexOutOfBoundsException.
                        switch (Constants.CardOptionsPopUp.values()[position]) {
                            case MENU_EDIT:
                                editUserDiscussion(model);
                                break;
                            case MENU_DELETE:
                                deleteUserDiscussion(model);
                                break;
                            case MENU_REPORT:
                                reportGroupRequest(model);
                                break;
                            case MENU_START_IGNORE_USER:
                                showIgnoreUserDialog(model.getCreatedBy());
                                break;
                            default:
                                break;
                        }

                    }
                });
    }

    private void showIgnoreUserDialog(final GuestUser model) {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(getString(R.string.ignore_user_confirmation_msg, model.getDisplayName()));
        dialog.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmation dialog is closed before the ignore request starts.
                dialog.dismiss();
                requestIgnoreUser(model);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.app.AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        // AlertDialog creates its buttons only when the dialog is shown, so getButton is called
        // after show() and may still return null.
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnPositive != null) {
            btnPositive.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btnPositive.setAllCaps(false);
        }
        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btnNegative != null) {
            btnNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btnNegative.setAllCaps(false);
        }
    }

    private void requestIgnoreUser(final GuestUser model) {
        // The progress dialog is dismissed on both the failure and the success path.
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                // The author's id is passed as the path id of the IgnoreUser request.
                builder.setPathIds(model.getId());
                Response response = AppDelegate.getAPIClient().requestSync(RequestType.IgnoreUser, builder.build());
                if (!response.isSuccess()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            dismissProgressDialog();
                            showAlert(getString(R.string.warning_msg_change_not_effected));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // On success the ignored id is added to the local user and saved, the
                            // host activity is finished unless already finishing, the
                            // action_ignore broadcast is sent and the author's cached discussion
                            // messages are removed.
                            AppDelegate.getUserManager().getUser().getIgnoredUsers().add(model.getId());
                            AppDelegate.getUserManager().save();


                            if (getActivity() != null && !getActivity().isFinishing())
                                getActivity().finish();
                            // The application context is used so the broadcast does not depend on
                            // the activity that was just finished.
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_ignore"));
                            SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                            AppDelegate.getDataContext().removeDiscussionMessageByUserId(model.getId());

                            dismissProgressDialog();
                            showAlert(getString(R.string.message_user_has_been_ignored));
                        }
                    });
                }
            }
        }).start();
    }

    private void deleteUserDiscussion(final Group model) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
                .setNeutralButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Local interactions for the group are deleted right after the delete
                        // request is issued, without waiting for or checking its result here.
                        showProgressDialog(R.string.dialog_msg_wait);
                        deleteGroupRequest(model);
                        AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(model.getId());
                    }
                }).setNegativeButton(R.string.button_no, null).create();
        alertDialog.show();

        // The android.app.AlertDialog button constants are the DialogInterface values, so they
        // work with this androidx dialog.
        Button neutralButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL);
        if (neutralButton != null) {
            neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            neutralButton.setAllCaps(false);
        }

        Button negativeButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            negativeButton.setAllCaps(false);
        }
    }

    private void editUserDiscussion(final Group model) {
        Intent intent = new Intent(getActivity(), NewDiscussionActivity.class);
        intent.putExtra(NewDiscussionActivity.GROUP, model.toBundle());
        startActivityForResult(intent, NewDiscussionActivity.REQUEST_CODE_EDIT);
    }

    private void showImage(Group model) {
        final String url = model.getImgFullUrl();
        // A post without an image URL ignores the tap.
        if (url == null) {
            return;
        }
        final Intent intent = new Intent(getActivity(), ImageViewActivity.class);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }


    private void likeGroup(final String id, Group group) {
        AppUtils.sendLikedevent(mActivity, group, null);
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(), group, null);

        // Both callers pass the group's own id, so the count always changes here.
        if (group.getId().equals(id)) {
            group.increaseLikeCount();
        }
        // The shared like icon and summary views are refreshed, then the list is redrawn.
        updateLikeAndCommentsforGroup(group, cardivLike, like_comment_textView);
        mAdapter.notifyDataSetChanged();

    }

    private void removelikeGroup(final String id, Group group) {
        if (group.getId().equals(id)) {
            group.decreaseLikeCount();
        }
        updateLikeAndCommentsforGroup(group, cardivLike, like_comment_textView);
        mAdapter.notifyDataSetChanged();
    }

    private void reportGroupRequest(Group model) {
        RestContext.reportGroup(model.getId());
    }

    private Response requestLikeGroupSync(final Group model) {
        RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
        builder.setPathIds(model.getId());
        return AppDelegate.getAPIClient().requestSync(RequestType.LikeGroup, builder.build(), TAG_LIKE_GROUP);
    }


    private void updateLikeAndCommentsforGroup(final Group group, final ImageView likeIv,
                                               final TextView commentView) {
        AppSession.getInstance().getMainUser();
        int noOfLikes = group.getLikes_count();
        boolean isLiked = group.isLikedBy();
        FeaturedFeeds featurePost = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
        if (isLiked) {
            // Theme colours go through Color.parseColor, which throws IllegalArgumentException on
            // a string it cannot read, such as one without a leading '#'.
            if (featurePost != null && !StringUtils.isBlank(featurePost.getCard_abutton_color())) {
                likeIv.setColorFilter(Color.parseColor(featurePost.getCard_abutton_color()));
            } else
               likeIv.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()));

        } else if (likeIv != null) {
            if (featurePost != null && !StringUtils.isBlank(featurePost.getCard_sub_text_color())) {
                likeIv.setColorFilter(Color.parseColor(featurePost.getCard_sub_text_color()));
            } else
                likeIv.setColorFilter(getActivity().getResources().getColor(android.R.color.darker_gray));
        }

        if (likeIv != null)
            likeIv.invalidate();

        int commentCount = group.getMessagesCount();

        // With no comments, the empty-state text is shown and the separator, summary line and
        // comment counter are hidden.
        if (commentCount == 0) {
            if (noItemTextView != null)
                noItemTextView.setVisibility(View.VISIBLE);

            bottomSeperatorLine.setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);
            if (tvComment_Count != null)
                tvComment_Count.setVisibility(View.GONE);
        } else {
            commentView.setVisibility(View.VISIBLE);
            // The plural form is chosen from the raw count, while the shown number comes from
            // formatRelativeNumber. Html.fromHtml lets the plural strings carry markup.
            commentView.setText(Html.fromHtml(mActivity.getResources()
                    .getQuantityString(R.plurals.comments,
                            commentCount, StringUtils.formatRelativeNumber(commentCount))));

            if (tvComment_Count != null) {
                tvComment_Count.setVisibility(View.VISIBLE);
                tvComment_Count.setText(StringUtils.formatRelativeNumber(commentCount));
            }

        }
        // Likes bring back the summary line even when there are no comments. For example, 3 likes
        // and 0 comments shows only the likes text, while 3 likes and 2 comments shows the likes
        // text, a space and then the comments text.
        if (noOfLikes > 0) {
            commentView.setVisibility(View.VISIBLE);
            if (commentCount > 0) {
                commentView.setText(Html.fromHtml(mActivity.getResources()
                        .getQuantityString(R.plurals.likes,
                                noOfLikes, StringUtils.formatRelativeNumber(noOfLikes))
                        + " " + mActivity.getResources()
                        .getQuantityString(R.plurals.comments,
                                commentCount, StringUtils.formatRelativeNumber(commentCount))));
            } else {
                commentView.setText(Html.fromHtml(mActivity.getResources()
                        .getQuantityString(R.plurals.likes,
                                noOfLikes, StringUtils.formatRelativeNumber(noOfLikes))));
            }

            if (tvLike_Count != null) {
                tvLike_Count.setVisibility(View.VISIBLE);
                tvLike_Count.setText(StringUtils.formatRelativeNumber(noOfLikes));
            }
        } else {
            if (tvLike_Count != null) {
                tvLike_Count.setVisibility(View.GONE);
            }
        }

    }


    private void updateLikeAndCommentsforFeeds(NewsFeedItem feeds, final ImageView likeIv,
                                               final TextView commentView, TextView tvLikeCount,
                                               TextView tvCommentCount) {

        // The summary line is always hidden for feed items. Zero counts use INVISIBLE rather than
        // GONE, so the counters keep their space in the layout.
        commentView.setVisibility(View.GONE);

        if (tvLikeCount != null) {
            if (feeds.getLikes_count() == 0) {
                tvLikeCount.setVisibility(View.INVISIBLE);
            } else {
                tvLikeCount.setVisibility(View.VISIBLE);
                // The like count is shown as a plain number, while the comment count goes through
                // formatRelativeNumber.
                tvLikeCount.setText(String.valueOf(feeds.getLikes_count()));
            }
        }

        if (tvCommentCount != null) {
            if (feeds.getTotalComments() == 0) {
                tvCommentCount.setVisibility(View.INVISIBLE);
            } else {
                tvCommentCount.setVisibility(View.VISIBLE);
                tvCommentCount.setText(StringUtils.formatRelativeNumber(feeds.getTotalComments()));
            }
        }

    }

}
