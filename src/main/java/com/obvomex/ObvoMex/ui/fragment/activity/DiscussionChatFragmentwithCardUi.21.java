package com.obvomex.ObvoMex.ui.fragment.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.List;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
		implements  AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener,BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    private String replytoID;
	public static boolean isreplyRefresh = false;
	public enum CardLayout { OLD_CARD, NEW_CARD }


	@Override
	public void onResetUiAfterDeletingFile(NewsFeedItem currentPlayingSong) {
		// The item passed in is reset here. The current-song field is handled separately below and
		// may be a different object.
		currentPlayingSong.isExistingFile = false;
		currentPlayingSong.audioToken = 0;
		currentPlayingSong.setIsDownloading(false);

		if (this.currentPlayingSong!=null) {
			this.currentPlayingSong.setPercent(0);
			changeButtonText(this.currentPlayingSong);
		}
		refershChild();
	}

	@Override
	public void onStartDownload() {
		if(downloadProgressBar!=null)
			downloadProgressBar.setVisibility(View.VISIBLE);
		if(this.currentPlayingSong!=null) {
			this.currentPlayingSong.setIsDownloading(true);
			this.currentPlayingSong.setPercent(0);
		}
		refershChild();
	}

	@Override
	public void updateDownloadedItem(NewsFeedItem item) {
		if(this.currentPlayingSong!=null)
			this.currentPlayingSong.setIsDownloading(true);
		refershChild();
	}

	@Override
	public void onDownloadingError(NewsFeedItem newsItem) {
		// A null item is ignored completely, and the current song's progress is left as it was.
		if(newsItem==null)
			return;

		if(this.currentPlayingSong!=null){
			this.currentPlayingSong.setPercent(0);
			this.currentPlayingSong.setIsDownloading(false);
		}
		refershChild();
	}

	@Override
	public void onDownloadProcess(long id, NewsFeedItem newsItem, int percent, long downloadedLength) {
		super.onDownloadProcess(id, newsItem, percent, downloadedLength);
			newsItem.setPercent(percent);
			newsItem.setIsDownloading(true);

		if(this.currentPlayingSong!=null){
			this.currentPlayingSong.setPercent(percent);
			this.currentPlayingSong.setIsDownloading(true);
		}
		refershChild();

	}

	@Override
	public void onDownloadFinished(long id, NewsFeedItem newsItem) {
		super.onDownloadFinished(id, newsItem);
			newsItem.setPercent(100);
			// The item stays flagged as downloading at 100 percent. refershChild then keeps the
			// bar visible at 100 instead of resetting it to 0.
			newsItem.setIsDownloading(true);
		if(this.currentPlayingSong!=null){
			this.currentPlayingSong.setPercent(100);
			this.currentPlayingSong.setIsDownloading(true);
		}
		refershChild();
	}

	private void refershChild() {
		if (getActivity()==null)
			return;
		// Download and player callbacks can arrive off the main thread, so all view changes are
		// posted to the UI thread. A detached fragment has no activity, and the update is dropped.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The field is read when the runnable runs, not when it was posted.
				// killFeedAudioPlayer may have cleared it in between.
				if(currentPlayingSong==null)
					return;
				if(!currentPlayingSong.getContent().isPlaying()){
					if(ivAudioPlayerState !=null)
						ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
				}else{
					if(ivAudioPlayerState !=null)
						ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
				}

				if(currentPlayingSong.getContent().isBufering()){
					if(ivAudioPlayerState !=null)
						ivAudioPlayerState.setVisibility(View.GONE);
					if(audioProgressBar!=null)
						audioProgressBar.setVisibility(View.VISIBLE);
				}else{
					if(ivAudioPlayerState !=null)
						ivAudioPlayerState.setVisibility(View.VISIBLE);
					if(audioProgressBar!=null)
						audioProgressBar.setVisibility(View.GONE);
				}

				// getProgressMaxTime is in milliseconds, so it is divided by 1000 to get seconds
				// (215000 becomes 215). When it is 0 or less, nothing is playing yet and the
				// item's own getDuration is used.
				int duration = currentPlayingSong.getContent().getProgressMaxTime()>0?(int) (currentPlayingSong.getContent().getProgressMaxTime()/1000):currentPlayingSong.getContent().getDuration();

				String timeString = AppUtils.getFormatedDuration(duration);
				if(tvAudioDuration!=null){
					if(!StringUtils.isBlank(timeString)) {
						tvAudioDuration.setText(timeString);
						tvAudioDuration.setVisibility(View.VISIBLE);
					}else{
						tvAudioDuration.setText("");
						tvAudioDuration.setVisibility(View.GONE);
					}
				}

				if(roundProgress!=null && currentPlayingSong.getContent().isRunningMediaState()){
					// A max of 100 is treated as "not set yet". It is replaced once with the
					// track's max time, and later calls leave it alone. A track whose max time is
					// exactly 100 keeps being reassigned, which changes nothing.
					if(roundProgress.getMax() == 100)
						roundProgress.setMax(currentPlayingSong.getContent().getProgressMaxTime());
					roundProgress.setProgress(currentPlayingSong.getContent().getProgressTimeChanged());
				}


				if(Constants.IS_AAP_ENABLED){
					// Once the bar is visible at 100 it is frozen and no later state can reset it.
					// The return comes after the icon, duration and round-progress updates, so
					// those still apply.
					if(downloadProgressBar.getProgress() == 100 && downloadProgressBar.getVisibility() == View.VISIBLE){
						return;
					}else if(currentPlayingSong.isDownloading()){
						downloadProgressBar.setVisibility(View.VISIBLE);
						downloadProgressBar.setProgress(currentPlayingSong.getPercent());
					}else{
						downloadProgressBar.setProgress(0);
					}
				}
			}
		});

	}


	@Override
	protected void killFeedAudioPlayer() {
		super.killFeedAudioPlayer();
		// With IS_AAP_ENABLED the current item is kept after the player is killed, so later
		// download callbacks can still update its progress.
		if(!Constants.IS_AAP_ENABLED)
		currentPlayingSong = null;
	}


	/* Instance members */
	private UserDiscussionGroup mGroup;
	private NewsFeedItem newsFeedItem;
	private CoverPhotoBean coverPhotoBean;
	private Group forumPostCard;
	private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
	private GalleryDetailTheme galleryDetailTheme;
	public CardLayout cardLayoutView;
	private List<DiscussionMessage> initialList;
	private DiscussionMessageAdapter mAdapter;
	private TextView footerViewPreviousComments;
	private View footerUpperSeperatorLine;
	private View footerBottomSeperatorLine;
	private TextView viewPreviousComments;
	private TextView noItemTextView;
	private View bottomSeperatorLine;
	private View upperSeperatorLine;

    private int lastPosition;

    private String lastSyncMessageDate = null;
	public boolean IS_LIVE_CHAT_ENABLED = false;
    private String messageOrderType  = "chronological";
    private ImageView chron;
    private ImageView upvote;
    private String rootMessageIdOfReply;
    private NewsFeedItem currentPlayingSong;
	private RoundProgress roundProgress;
	/**
	 * INSTANCE_ID keeps the delete request tag distinct for each fragment instance.
	 */
	private final String TAG_GROUP_DELETE_API = "discussionsfragment_requests_delete_group" + INSTANCE_ID;
	private TextView tvAudioDuration;
	private ImageView ivAudioPlayerState;
	private ProgressBar audioProgressBar;
	private ProgressBar downloadProgressBar;
	private void deleteGroupRequest(Group group) {
		APIRequest.Builder builder = RequestBuilder.getBuilder();
		builder.setPathIds(group.getId());
		AppDelegate.getAPIClient().request(RequestType.DeleteSelfForum, builder.build(), TAG_GROUP_DELETE_API);
	}
	private boolean ispreviousCommentsTextClicked = false;

	private void makeVisibilityOffForAllMoreLables() {
		// In live chat the more-comments labels are left unchanged.
		if(IS_LIVE_CHAT_ENABLED)
			return;
		footerViewPreviousComments.setVisibility(View.GONE);
		footerBottomSeperatorLine.setVisibility(View.GONE);
		footerUpperSeperatorLine.setVisibility(View.GONE);
		viewPreviousComments.setVisibility(View.GONE);
		bottomSeperatorLine.setVisibility(View.GONE);
	}

	private void changeVisibilityOfNoTextLable(boolean status){

        if(noItemTextView!= null)
            noItemTextView.setVisibility(status?View.VISIBLE:View.GONE);
    }

	private void handleVisibilityOfMoreTextAccordingOrderType(){
		if(IS_LIVE_CHAT_ENABLED)
			return;
		// Every order except "upvoting" shows the header link. Upvoting shows the footer link,
		// since it pages from the bottom.
		if(!messageOrderType.equals("upvoting")){
			viewPreviousComments.setVisibility(View.VISIBLE);
			bottomSeperatorLine.setVisibility(View.VISIBLE);
			footerViewPreviousComments.setVisibility(View.GONE);
			footerBottomSeperatorLine.setVisibility(View.GONE);
			footerUpperSeperatorLine.setVisibility(View.GONE);
		}else {
			footerViewPreviousComments.setVisibility(View.VISIBLE);
			footerBottomSeperatorLine.setVisibility(View.VISIBLE);
			footerUpperSeperatorLine.setVisibility(View.VISIBLE);
			viewPreviousComments.setVisibility(View.GONE);
			bottomSeperatorLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Card sources are checked in a fixed order: news feed item, then cover photo, then forum
	 * post. Null is returned when none is set. Color.parseColor throws IllegalArgumentException on
	 * a malformed color string.
	 */
	private View getCardViewAccordingCardOject(){
		View cardView = null;
		if(newsFeedItem != null) {
					cardView = getView(newsFeedItem);
					if(newsFeedItem.getThemeInfo() != null){
						String seperatorLineColor = newsFeedItem.getThemeInfo().getCard_shadow_color();
						if(!StringUtils.isBlank(seperatorLineColor)) {
							upperSeperatorLine.setBackgroundColor(Color.parseColor(seperatorLineColor));
							bottomSeperatorLine.setBackgroundColor(Color.parseColor(seperatorLineColor));
							footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(seperatorLineColor));
							footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(seperatorLineColor));
						}
					}

		}else if(coverPhotoBean != null){
					cardView = getView(coverPhotoBean);
					if(galleryDetailTheme != null && !StringUtils.isBlank(galleryDetailTheme.getList_seperator_color())){

						upperSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
						bottomSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
						footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
						footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
					}
		}else if(forumPostCard != null){
					cardView = getView(null,forumPostCard);
					FeaturedFeeds cmsThemeObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
					if(cmsThemeObject != null  && !StringUtils.isBlank(cmsThemeObject.getCard_shadow_color())){

						upperSeperatorLine.setBackgroundColor(Color.parseColor(cmsThemeObject.getCard_shadow_color()));
						bottomSeperatorLine.setBackgroundColor(Color.parseColor(cmsThemeObject.getCard_shadow_color()));
						footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(cmsThemeObject.getCard_shadow_color()));
						footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(cmsThemeObject.getCard_shadow_color()));
					}
		}
		return cardView;
	}

	private void onOrderButtonClicked(String selection){
		showProgressDialog(R.string.dialog_msg_wait);
		makeVisibilityOffForAllMoreLables();
		ispreviousCommentsTextClicked = false;
		messageOrderType = selection;

		if(initialList != null)
			initialList.clear();
		OverScrollListView messagesList = (OverScrollListView) this.mListView;
		// In chronological order the list follows new items at the bottom. In any other order,
		// overscrolling past the bottom triggers paging instead.
		if(messageOrderType.equals("chronological")){
			messagesList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			startScrollListener.setIsListenToBottomScrollOver(false);
			chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
			AppUtils.changeHeaderImageViewTintColor(getContext(),upvote);
		}else{
			messagesList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
			startScrollListener.setIsListenToBottomScrollOver(true);
			upvote.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
			AppUtils.changeHeaderImageViewTintColor(getContext(),chron);
		}
		messagesList.setOverScrollMode(((View) messagesList).OVER_SCROLL_NEVER);
		if(!ispreviousCommentsTextClicked)
			mAdapter.setFixedCount(true);
		else
			mAdapter.setFixedCount(false);
		// The stored messages, adapter rows and sync marker are all cleared before fetchData.
		// Otherwise messages loaded in the old order would be mixed into the new one.
		AppDelegate.getDataContext().clearUserMessageDataBaseBasedOnGroupId(mGroup.getObjectId());
        mAdapter.clear();
        mAdapter.setLastSyncMessageDetail();
        lastSyncMessageDate = null;
		fetchData();
	}

	private void onViewMoreCommentClicked(OverScrollListView messagesList){
		// The first click only expands to the already fetched initialList. Later clicks fetch
		// further pages, and lastPosition records where the list ended before the new rows arrive.
		if(!ispreviousCommentsTextClicked) {
			mAdapter.setFixedCount(false);
			mAdapter.clear();
			mAdapter.addOrUpdateItems(initialList);
			messagesList.setOverScrollMode(((View) messagesList).OVER_SCROLL_NEVER);
			ispreviousCommentsTextClicked = true;
		}else{

			lastPosition = mAdapter.getCount();
            loadMore();
		}
	}

	/**
	 * The same priority applies here, and a news item without a theme falls back to the main feed
	 * theme. Every color used must be a parseable color string, or Color.parseColor throws.
	 */
	private void setThemeOfList(OverScrollListView messagesList,View view){
		if(newsFeedItem != null){
			NewsFeedThemeInfo theme = newsFeedItem.getThemeInfo() ;
			if(theme == null)
				theme = mainFeedAsNewsFeedThemeInfo;
			if(theme != null){
				viewPreviousComments.setTextColor(Color.parseColor(theme.getCard_text_color()));
				footerViewPreviousComments.setTextColor(Color.parseColor(theme.getCard_text_color()));
				noItemTextView.setTextColor(Color.parseColor(theme.getCard_text_color()));
				messagesList.setBackgroundColor(Color.parseColor(theme.getCard_bg_color()));
                mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(theme.getCard_bg_color()));
				view.setBackgroundColor(Color.parseColor(theme.getBackground_color()));
			}
		}else if(galleryDetailTheme != null){
			viewPreviousComments.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
			footerViewPreviousComments.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
			noItemTextView.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
			messagesList.setBackgroundColor(Color.parseColor(galleryDetailTheme.getBackground_color()));
            mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(galleryDetailTheme.getBackground_color()));
			// For gallery themes the outer background takes the list separator color.
			view.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
		}else {
			FeaturedFeeds cmsThemeObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
			if(cmsThemeObject != null ){
				viewPreviousComments.setTextColor(Color.parseColor(cmsThemeObject.getCard_text_color()));
				footerViewPreviousComments.setTextColor(Color.parseColor(cmsThemeObject.getCard_text_color()));
				noItemTextView.setTextColor(Color.parseColor(cmsThemeObject.getCard_text_color()));
				messagesList.setBackgroundColor(Color.parseColor(cmsThemeObject.getCard_bg_color()));
                mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(cmsThemeObject.getCard_bg_color()));
				view.setBackgroundColor(Color.parseColor(cmsThemeObject.getBackground_color()));
			}
		}
	}

	private View getSeperatorLine(){
		View viewLine = new View(getContext());
		// getDimension returns pixels as a float, which is truncated here.
		int height = (int)getResources().getDimension(R.dimen.comments_screen_seperator_line_height);
		LinearLayout.LayoutParams viewLineObject = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
		viewLine.setLayoutParams(viewLineObject);
		viewLine.setBackgroundColor(getResources().getColor(R.color.default_shadow_color));
        return viewLine;
	}

	private TextView getNoTextViewObject(String message,boolean applyBoldFont){
		TextView textView = new TextView(getContext());
		int pading = (int)getResources().getDimension(R.dimen.core_space);
		LinearLayout.LayoutParams noTextObject = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		noTextObject.setMargins(pading, pading, pading, pading);
		textView.setLayoutParams(noTextObject);
		// As written, the flag only centers the text. The typeface stays normal.
		if(applyBoldFont)
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setText(message);
		textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
		// The size is in dip, so the text does not follow the user's font scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView.setTextColor(Color.parseColor("#7a787a"));
		if(cardLayoutView == CardLayout.NEW_CARD)
			FontManager.setFont(getContext(),"Roboto-Light.ttf",textView);
		return textView;
	}
	private LinearLayout getRootLinearLayout(){
		LinearLayout rootViewOfMessageFragment = new LinearLayout(getContext());
		// AbsListView params are the type a view needs when it is hosted directly by a ListView.
		AbsListView.LayoutParams rootViewObject = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		rootViewOfMessageFragment.setLayoutParams(rootViewObject);
		rootViewOfMessageFragment.setOrientation(LinearLayout.VERTICAL);


		return rootViewOfMessageFragment;
	}

	private void reloadListWithExistingData() {
		List<DiscussionMessage> messageList = AppDelegate.getDataContext().getAllmessages(mGroup.getObjectId());
		if(mAdapter != null){
			int listPosition = mListView.getFirstVisiblePosition();
			// This static flag is set before the items are added and is shared by every instance
			// of this fragment.
			isreplyRefresh = true;
			mAdapter.addOrUpdateItems(messageList);
			// The first visible position is captured before the update and restored after it, so
			// refreshing replies does not move the list.
			scrollListToPosition(listPosition);
			// A null message list is counted as 0 items.
			handleVisibilityOfLables(messageList!=null?messageList.size():0);
		}
	}

	@Override
	protected void setRootMessageIdNull() {
		rootMessageIdOfReply = null;
		replytoID=null;
	}
}
