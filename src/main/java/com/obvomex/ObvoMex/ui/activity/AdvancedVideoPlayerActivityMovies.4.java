package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo;
import com.obvomex.youtube_extractor.YouTubeExtractionCallback;
import com.obvomex.youtube_extractor.YoutubeExtractor;
import java.util.Observer;

public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener,
		Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick,
		CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener,
		Popup.OnPopupItemClickListener, Observer
{
	private ImageView play_icon;
	private ProgressBar progressBar;

	private VideoPlayer player;
	private Ooyala mOoyala;
	private LinearLayout season_detail_parent_layout;
	private ImageView series_image_image_view;
	private TextView learn_more;
	private DisplayImageOptions imageOptions;
	private boolean askedUserAccessBeforeVideoPlay;
	private ListView avpVideoList;
	private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
	private boolean isMediaPlayerPrepared;
	private boolean isReplayAnimationOnGoing;
	private CustomMediaController controller;
	private String parentVideoId;
	private NewsFeedItem newsFeedItem;

	/**
	 * Meta Data Card
	 */
	private View metadataBar, metaDataControls;
	private View metaDataTopRightLayout;
	private NewsFeedAdapter.CardLayout cardLayoutType;
	private ImageView ivMetaDataActionMenu, ivMetaDataComment;
	private FeaturedFeeds mainFeedThemeInfo;
	private Uri contentUri;
	private String url;

	private PlayerType currentVideoPlayerType;

	public Configuration configuration;
	private Intent intent;

	public ImageView ivMetaDataLike;

	/**
	 * the topic shape for the shown video
	 */

	private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;

	/**
	 * Cleared by the first startVideoPlayer call, so later calls rebuild the list.
	 */
	private boolean isFirstVideo = true;

	/**
	 * 0 until something plays, then 1 for the movie tab or 2 for the other tab.
	 */
	private int whichSectionIsInPlayingMode = 0;

	private boolean isMovieTabSelected = true;

	/**
	 * Selects which engine shows the video: the Ooyala layout or the in-app VideoPlayer.
	 */
	private enum PlayerType
	{
		OOYALA, AVP;
	}

	/**
	 * Fills the metadata overlay found in the given container
	 */
	private void setMetaData(View container)
	{
		ImageView ivLogo = (CircularImageView) container
				.findViewById(R.id.meta_data_logo);
		ImageView ivFeedTopicRectLogo = (ImageView) container
				.findViewById(R.id.meta_data_logo_rect);
		// For square topics the rectangular view takes over as ivLogo, so the image below loads
		// into whichever view is visible.
		if (this.feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE)
		{
			ivLogo.setVisibility(View.GONE);
			ivFeedTopicRectLogo.setVisibility(View.VISIBLE);
			ivLogo = ivFeedTopicRectLogo;
		}
		else
		{
			((CircularImageView) ivLogo).setBorderWidth(0);
			ivLogo.setVisibility(View.VISIBLE);
			ivFeedTopicRectLogo.setVisibility(View.GONE);
		}
		TextView tvTitle = (TextView) container
				.findViewById(R.id.meta_data_title);
		tvTitle.setText(newsFeedItem.getContent()
				.getTitle());
		TextView tvFeedTopic = (TextView) container
				.findViewById(R.id.meta_data_feed_topic);
		try
		{
			// The topic name and logo come from the item's theme first and then from the main feed
			// theme. Each missing field there falls back to the community, and the community alone
			// is used when neither theme exists.
			if (newsFeedItem.getThemeInfo() != null)
			{

				tvFeedTopic.setText(newsFeedItem.getThemeInfo().getName());
				ImageHelper.displayAvatarImage(newsFeedItem.getThemeInfo()
						.getLogo_image(), ivLogo, imageOptions);
			}
			else
			{
				if (mainFeedThemeInfo != null)
				{
					tvFeedTopic
							.setText(mainFeedThemeInfo.getName() != null ? mainFeedThemeInfo
									.getName() : AppSession.getInstance()
									.getCommunity().getName());
					ImageHelper
							.displayAvatarImage(mainFeedThemeInfo.getLogo_image() != null ? mainFeedThemeInfo.getLogo_image() :
								AppSession.getInstance().getCommunity().getIconUrl(), ivLogo, imageOptions);
				}

				else
				{
					tvFeedTopic.setText(AppSession.getInstance().getCommunity()
							.getName());
					ImageHelper.displayAvatarImage(AppSession.getInstance()
							.getCommunity().getIconUrl(), ivLogo, imageOptions);
				}
			}
		}
		catch (Exception e)
		{
			AndroidLogger.logException(e.getMessage());
		}
		// The overlay container is bound as an episode row at position 0 so it shows the same
		// subscriber info as the list.
		adapter.setSubscriberInfo(newsFeedItem,	new AdvancedVideoPlayerMoviesExtrasAdapter.EpisodesViewHolder(container), 0);

		metaDataTopRightLayout = container.findViewById(R.id.locked_layout);
		ivMetaDataLike = (ImageView) container.findViewById(R.id.iv_metadata_Like);
		ivMetaDataLike.setOnClickListener(this);

		try
		{
			ivMetaDataComment = (ImageView) container.findViewById(R.id.iv_metadata_Comment);
			ivMetaDataComment.setOnClickListener(this);
			ivMetaDataActionMenu = (ImageView) container.findViewById(R.id.iv_meta_data_CardActionMenu);
			ivMetaDataActionMenu.setOnClickListener(this);
			if (AppSession.getInstance().getObvoMexClient().getClient_icon() != null){
				// An icon_value of 1 selects the new icon set; any other value keeps the classic
				// icons.
				boolean isConfiguratedNewIcons = AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1;
				if (isConfiguratedNewIcons)
				{
					ivMetaDataLike
							.setImageResource(R.drawable.like_new);
					ivMetaDataComment
							.setImageResource(R.drawable.comment_new);
					ivMetaDataActionMenu
							.setImageResource(R.drawable.share_new);
				}
				else
				{
					ivMetaDataLike
							.setImageResource(R.drawable.discussion_post_icon_like);
					ivMetaDataComment
							.setImageResource(R.drawable.discussion_post_icon_comment);
					ivMetaDataActionMenu
							.setImageResource(R.drawable.icon_menu);
				}
			}
			if (this.cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD
					&& newsFeedItem.getThemeInfo() != null
					&& newsFeedItem.getThemeInfo().getHeader_text_color() != null)
			{
				// Color.parseColor throws on an unparsable colour string. The catch below then
				// leaves the default text colour.
				tvFeedTopic.setTextColor(Color.parseColor(newsFeedItem
						.getThemeInfo().getHeader_text_color()));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void startVideoPlayer(final NewsFeedItem feed,
			final Bundle savedInstanceState)
	{
		// Being offline only shows a warning; the method still goes on to try to play.
		if (!AppDelegate.getInstance().isOnline()){
			showWarning(R.string.warning_msg_undefined_error);
		}
		// Both engines are stopped before the next video. player is nulled so the next
		// preparePlayer starts from a fresh instance.
		if (mOoyala != null){
			mOoyala.stopOoyalaPlayer();
		}
		if (player != null){
			player.releasePlayer();
			player = null;
		}
		if (avpVideoList != null){
			avpVideoList.smoothScrollToPosition(adapter
					.getCurrentVideoPosition());
		}
		// The list is rebuilt for every video after the first, because the first one is shown by
		// the initial setup.
		if (!isFirstVideo){
			initList();
		}
		isFirstVideo = false;
		// Without access, nothing is played and askedUserAccessBeforeVideoPlay is set. On an empty
		// list, position -1 leaves no row marked as current.
		if (!userHasAccess(feed, true))
		{
			askedUserAccessBeforeVideoPlay = true;
			if (adapter.getCount() == 0)
			{
				adapter.setCurrentVideoPosition(-1);
				adapter.notifyDataSetChanged();
			}
		}
		else
		{

			try
			{
				ImageLoader.getInstance().cancelDisplayTask(
						series_image_image_view);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			newsFeedItem = feed;
			// newsFeedItem is already switched to the new feed when smartPlay runs, so an early
			// return here leaves it pointing at that feed. The header, player type and views below
			// are not updated.
			if(smartPlay(newsFeedItem,getCurrentPosition()))
				return;
			if (series_image_image_view != null
					&& series_image_image_view.getVisibility() == View.VISIBLE)
			{
				series_image_image_view.setVisibility(View.GONE);
			}
			populateDiscussionDetails(feed);
			setPlayerType(newsFeedItem);
			setupPlayersVisibility();
			learn_more.setVisibility(View.GONE);
			season_detail_parent_layout.setVisibility(View.GONE);
			if (play_icon != null){
				play_icon.setVisibility(View.GONE);
			}
			parentVideoId = feed.getId();

			String contentUrl = newsFeedItem.getContent().getUrl();

			if (contentUrl != null && contentUrl.contains("vimeo"))
			{
				try
				{
					setProgressBarVisibilty(true);
				}
				catch (Exception e)
				{
					AndroidLogger.logException(e.getMessage());
				}
				// the vimeo lookup and the youtu.be check use the url field, not the content url
				VimeoExtractor.getInstance().fetchVideoWithURL(url, null,
						new OnVimeoExtractionListener()
				{
					@Override
					public void onSuccess(VimeoVideo video)
					{
						// playableUrl is set only when a stream was found. Playback is attempted
						// on the UI thread either way.
						String videoUrl = video.getBestStream();
						if (videoUrl != null)
						{
							newsFeedItem.playableUrl = videoUrl;
							setProgressBarVisibilty(false);
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									playVideoAfterUrl(savedInstanceState);
								}
							});

						}
						else
						{
							dismissProgressDialog();
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									playVideoAfterUrl(savedInstanceState);
								}
							});
						}

					}

					@Override
					public void onFailure(Throwable throwable)
					{

					}
				});
			}
			else if (contentUrl != null && contentUrl.contains("youtube"))
			{
				try
				{
					setProgressBarVisibilty(true);
				}
				catch (Exception e)
				{
					AndroidLogger.logException(e.getMessage());
				}
				extractYouTubeUrl(newsFeedItem, this, contentUrl, savedInstanceState);
			}
			else if (url != null && url.contains("youtu.be"))
			{
				try
				{
					setProgressBarVisibilty(true);
				}
				catch (Exception e)
				{
					AndroidLogger.logException(e.getMessage());
				}
				extractYouTubeUrl(newsFeedItem, this, contentUrl, savedInstanceState);
			}
			else
			{
				playVideoAfterUrl(savedInstanceState);
			}

		}

	}

	/**
	 * play current episode
	 */
	private void playVideoAfterUrl(Bundle savedInstanceState)
	{
		isReplayAnimationOnGoing=false;
		Bundle b = new Bundle();
		// Playback happens inside this activity when AVP is enabled or the item asks for vr_player
		// 3. Otherwise it is handed to InternalVideoPlayer through intent extras.
		if (AppDelegate.getInstance().isAvpEnabled() || (newsFeedItem != null &&
				newsFeedItem.getContent().getVr_player() != null &&
				newsFeedItem.getContent().getVr_player() == 3))
		{
			if (this.newsFeedItem.getContent().getUrl()
					.contains("youtube")
					|| this.newsFeedItem.getContent().getUrl()
							.contains("youtu.be")
					|| this.newsFeedItem.getContent().getUrl()
							.contains("vimeo"))
			{
				// If extraction produced no playableUrl, contentUri keeps whatever value it had
				// from the previous video.
				if (this.newsFeedItem.playableUrl != null)
					contentUri = Uri.parse(newsFeedItem.playableUrl);
			}
			else if (this.newsFeedItem.getContent().getUrl() != null
					&& !this.newsFeedItem.getContent().getUrl().isEmpty())
			{
				contentUri = Uri.parse(newsFeedItem.getContent().getUrl());

			}

			// A saved instance state overrides the resume position. Bundle.getInt returns 0 when
			// "videoPosition" is absent, so playback restarts from the beginning in that case.
			long playbackPosition = getResumePlaybackPosition();
			if (savedInstanceState != null)
			{
				playbackPosition = savedInstanceState
						.getInt("videoPosition");
			}
			else
			{
				// Only a fresh start, not a restore, resets the prepared flag and re-shows the
				// metadata overlay.
				isMediaPlayerPrepared = false;
				setProgressBarVisibilty(false);
				populateDiscussionDetails(newsFeedItem);
				if (controller.isShowing())
					controller.hide();
				showMetaData(true);
			}
			setPlayerType(newsFeedItem);
			// Activity.runOnUiThread runs the task at once when called on the UI thread and posts
			// it otherwise. From an extractor callback thread, preparePlayer may therefore run
			// after startVideo below.
			if (currentVideoPlayerType == PlayerType.AVP)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						preparePlayer(contentUri, true);
					}
				});
			}
			setupPlayersVisibility();
			// While a Chromecast session exists, the video is not started locally.
			if (!hasChromeCastSession())
				startVideo(playbackPosition);
			 setProgressBarVisibilty(false);
			try
			{
				progressBar.setVisibility(View.GONE);
				play_icon.setVisibility(View.GONE);
			}
			catch (Exception e)
			{
				AndroidLogger.logException(e.getMessage());
			}
			// Section 1 marks the movie tab as playing and 2 marks the other tab.
			if (isMovieTabSelected){
				whichSectionIsInPlayingMode = 1;
			}
			else
			{
				whichSectionIsInPlayingMode = 2;
			}
			adapter.setWhichSectionIsInPlayingMode(whichSectionIsInPlayingMode);
			adapter.setMovieTabSelected(isMovieTabSelected);
			// Rotation follows the sensor once a video is playing.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			updateLayout();
			startUpdateThread();
			// Views are recorded only for signed-in, non-guest users.
			if (newsFeedItem != null
					&& !AppSession.getInstance().getMainUser().isGuest())
			{

				requestViewGroup(newsFeedItem);
			}
		}
		else
		{
			intent = new Intent(this,InternalVideoPlayer.class);
			b.putString("url",newsFeedItem.playableUrl);
			b.putString("card_content_id",newsFeedItem.getContent().getId()+"");
			b.putString("labelText",newsFeedItem.getMeta_tags().getLableValue("")+"");
			b.putBoolean("islivevideo", newsFeedItem.getContent().isEnable_live_streaming());
			intent.putExtras(b);
			if (newsFeedItem != null
					&& !AppSession.getInstance().getMainUser().isGuest())
			{

				requestViewGroup(newsFeedItem);
			}
			startActivity(intent);
		}
	}

	/**
	 * Set Progress bar visibility on Ui Thread
	 */
	private void setProgressBarVisibilty(final boolean willShow)
	{
		if (willShow)
		{
			this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The spinner stays hidden while the cast session view is shown.
					if (!CastDataProviderSingleton.getInstance().isShowCastSession()){
						progressBar.setVisibility(View.VISIBLE);
					}
						else {
						progressBar.setVisibility(View.GONE);
					}
				}
			});
		}
		else
		{
			this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					progressBar.setVisibility(View.GONE);
					AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivityMovies.this);
				}
			});
		}
	}

	/**
	 * force extraction to extract video url
	 */
	private void extractYouTubeUrl(final NewsFeedItem feed,
			final Context context, final String youTubeUrl,
			final Bundle savedInstanceState)
	{
		YoutubeExtractor extractor = new YoutubeExtractor(youTubeUrl,
				new YouTubeExtractionCallback()
		{
			@Override
			public void onUrlExtracted(String video360pUrl)
			{
				// An empty or null result keeps any earlier playableUrl. Playback is attempted
				// whether extraction succeeds or fails.
				if (!TextUtils.isEmpty(video360pUrl))
				{
					feed.playableUrl = video360pUrl;
				}
				setProgressBarVisibilty(false);
				playVideoAfterUrl(savedInstanceState);
			}

			@Override
			public void onFailed(String errorMessage)
			{
				try
				{
					dismissProgressDialog();
					playVideoAfterUrl(savedInstanceState);
				}
				catch (Exception e)
				{
					AndroidLogger.logException(e.getMessage());
				}
			}
		});
		extractor.extract();
	}

	/**
	 * Function to toggle MetaData layout
	 */
	private void showMetaData(boolean alwaysShow)
	{
		if (metadataBar == null)
			return;

		// The visibility is saved before updateMetaDataBar runs and put back afterwards. That way
		// only alwaysShow, or a controller that is already showing, can make the bar appear.
		int visibility = metadataBar.getVisibility();
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			updateMetaDataBar(true);
		}
		else
		{
			updateMetaDataBar(false);
		}

		metadataBar.setVisibility(visibility);
		controller.setMetaDataOverlay(metadataBar);
		if (newsFeedItem != null)
		{
			controller.setLiveVideo(newsFeedItem.getContent().isEnable_live_streaming());
		}
		if (controller.isShowing() || alwaysShow)
		{
			if (alwaysShow)
			{
				changeVisiblityWithAnimation(true);
			}
			else
			{
				metadataBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Update Layout View For meta data bar
	 */
	public void updateMetaDataBar(boolean isPortrait)
	{
		// Portrait shows the top-right lock area and hides the overlay controls; landscape does
		// the reverse.
		if (isPortrait)
		{
			metaDataControls.setVisibility(View.GONE);
			if (metaDataTopRightLayout != null)
				metaDataTopRightLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			metaDataControls.setVisibility(View.VISIBLE);
			if (metaDataTopRightLayout != null)
				metaDataTopRightLayout.setVisibility(View.GONE);
		}
		setCastButtonMargin(isPortrait);
		controller.showHeader();
		controller.updateFullScreen();
	}

}
