package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, Popup.OnPopupItemClickListener, Observer
{

	private AdvancedVideoPlayerMoviesExtrasAdapter adapter;

	private View listTop;

	private ListView avpVideoList;

	/**
	 * Starts on the movie tab, so paging stays off until the extras tab is selected.
	 */
	private boolean isMovieTabSelected = true;

	private boolean isExtraAvailable = true;

	private Intent intent;

	private boolean playerClicked = false;

	/**
	 * -1 means no movie id was passed in the intent.
	 */
	private long _movieId = -1;
	
	private  Bitmap thumb;

	private String url;

	private TextView tvGenre;

	private ImageView toolbar_btn_back, series_image_image_view, play_icon;

	private TextView custom_header_title;

	private ProgressBar progressBar;

	private View progressBarLoadingMore;

	public Configuration configuration;

	private FeaturedFeeds mainFeedThemeInfo;

	private TextView season_extra_name, season_name;

	private MovieThemeInfo movieThemeInfo;


	private NewsFeedItem newsFeedItem;



	private void directTapPlay()
	{

		// Casting restarts only for a direct tap that did not come through the player view, and
		// only when the list has at least one item. An empty list does nothing.
		if(!playerClicked) //Direct tap play
		{
			if(adapter.getAllItems().size()>0)
			{
				restartCasting(true);
			}
		}
	}

	private void updateMovieExtraTab()
	{
		try
		{
			// Tab colours are only touched when extras exist. Color.parseColor throws on a
			// malformed theme colour, and the catch below leaves the tabs partly styled.
			if(isExtraAvailable)
			{
				GradientDrawable drawable7 = (GradientDrawable) season_extra_name.getBackground();
				if(movieThemeInfo!=null && movieThemeInfo.getSelected_tab_color()!=null)
				{
					drawable7.setColor(Color.parseColor(movieThemeInfo.getSelected_tab_color()));
				}
				else
				{
					drawable7.setColor(Color.parseColor("#1894c7"));
					drawable7.setStroke(1, Color.parseColor("#1894c7"));
				}
				// The other tab is drawn as an outline only: it takes the theme or default colour
				// as a 1px stroke over a fully transparent fill.
				GradientDrawable drawable8 = (GradientDrawable) season_name.getBackground();
				if(movieThemeInfo!=null && movieThemeInfo.getSelected_tab_color()!=null)
				{
					drawable8.setStroke(1, Color.parseColor( movieThemeInfo.getSelected_tab_color()));
					drawable8.setColor(Color.parseColor("#00000000"));
				}
				else
				{
					drawable8.setStroke(1, Color.parseColor("#1894c7"));
					drawable8.setColor(Color.parseColor("#00000000"));
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void loadSeasonImage()
	{
		// Any null in the content, images or thumbnail chain lands in the catch and is only
		// logged, so the image stays as it was.
		try 
		{
			// The play icon is shown even when there is no thumbnail URL to load.
			play_icon.setVisibility(View.VISIBLE);
			if(newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl()!=null && !newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl().isEmpty())
			{
				ImageHelper.displayMovieImage(newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl(), series_image_image_view, new SimpleImageLoadingListener() 
				{

					@Override
					public void onLoadingStarted(String imageUri, View view)
					{
						super.onLoadingStarted(imageUri, view);
						// The previous image is cleared before loading so an old picture is not
						// shown under the spinner.
						series_image_image_view.setImageResource(android.R.color.transparent);
						progressBar.setVisibility(View.VISIBLE);
						progressBar.bringToFront();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						super.onLoadingComplete(imageUri, view, loadedImage);
						progressBar.setVisibility(View.GONE);
						// A null bitmap leaves the cleared (transparent) image in place.
						if (loadedImage == null)
						{
							return;
						}
						series_image_image_view.setImageBitmap(loadedImage);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view)
					{
						super.onLoadingCancelled(imageUri, view);
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						super.onLoadingFailed(imageUri, view, failReason);
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		}
		catch (Exception e)
		{
			AndroidLogger.logException(e.getMessage());
		}
	}


	private void setVisiblePlayIcon()
	{
		play_icon.setVisibility(View.VISIBLE);
	}

	private void initVideoList(int position)
	{
		listTop = findViewById(R.id.list_top_bar);
		avpVideoList = (ListView) findViewById(R.id.series_episode_list);
		avpVideoList.setAdapter(adapter);
		adapter.setRowColor(Color.parseColor("#000000"));
		adapter.setDividerColor(Color.parseColor("#a3161616"));
		avpVideoList.setBackgroundColor(Color.parseColor("#000000"));
		avpVideoList.setOnItemClickListener(this);
		avpVideoList.setOnScrollListener(new EndlessScrollListener(3) {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {

				// related videos are paged only on the extras tab
				if(!isMovieTabSelected){
					boolean hasNextPage = adapter.getPagination() != null && !StringUtils.isBlank(adapter.getPagination().getNext());
					if(hasNextPage){
						fetchRelatedVideos();
					}
				}
			}
		});
		progressBarLoadingMore = getLayoutInflater().inflate(R.layout.progress_bar_loading_layout, null);
		ProgressBar bar = (ProgressBar) progressBarLoadingMore.findViewById(R.id.progressBar1);
		AppUtils.changeIndeterminateProgressColor(this,bar);
		AppUtils.changeStatusBarStuff(this);
		bar.setIndeterminate(true);
		avpVideoList.addFooterView(progressBarLoadingMore);
		// The footer stays attached but hidden until a page load shows it.
		progressBarLoadingMore.setVisibility(View.GONE);
	}

	private void setCustomActionBar()
	{



		View actionBarView = LayoutInflater.from(this).inflate(R.layout.movies_custom_action_bar, null);
		tvGenre = (TextView) actionBarView.findViewById(R.id.tvGenre);

		ActionBarUtils.setCustomView(this, actionBarView);
		ActionBarUtils.setDisplayShowCustomEnabled(this, true);
		// The custom view's parent is read only after setCustomView has attached it to the
		// toolbar.
		Toolbar parent = (Toolbar) actionBarView.getParent();
		// Zero padding and insets let the custom view span the full toolbar width.
		parent.setPadding(0, 0, 0, 0);
		parent.setContentInsetsAbsolute(0,0);

		ActionBarUtils.setTitle(this, getString(R.string.movies_text));
		ActionBarUtils.setCustomHeaderTitle(this,getString(R.string.movies_text),true);


		toolbar_btn_back = (ImageView) actionBarView.findViewById(R.id.toolbar_btn_back);

		toolbar_btn_back.setOnClickListener(this);

		custom_header_title = (TextView) actionBarView.findViewById(R.id.custom_header_title);

		// The client's heading label replaces the default title only when it is non-null and not
		// blank.
		if(!(AppSession.getInstance().getObvoMexClient().getMovie_heading_label()==null
				||AppSession.getInstance().getObvoMexClient().getMovie_heading_label().trim().isEmpty()))
		{
			custom_header_title.setText(AppSession.getInstance().getObvoMexClient().getMovie_heading_label());
		}

		try
		{
			actionBarView.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.parseColor((mainFeedThemeInfo.getHeader_theme_color())));

		}
		catch(Exception e)
		{
			// Black is used when there is no theme info or its header colour cannot be parsed.
			actionBarView.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.parseColor(("#000000")));
		}


		AppUtils.changeHeaderImageViewTintColor(this,toolbar_btn_back);
		AppUtils.setTextColorOnToggle(this,custom_header_title);
		AppUtils.setTextColorOnToggle(this,tvGenre);
		AppUtils.changeHeaderBackgroundFromApi(this, actionBarView.findViewById(R.id.home_button_feeds));

		setVizbeeCastButton(actionBarView, this);
		AppUtils.changeStatusBarStuff(this);
	}

	private void getIntentDataSeries()
	{

		configuration = this.getResources().getConfiguration();

		intent = getIntent();
		if (intent != null)
		{
			try
			{
				// Defaults to -1 when the extra is absent, matching the field's initial value.
				_movieId = intent.getLongExtra("movie_id",-1);
				thumb =  ThumbnailUtils.createVideoThumbnail( url , MediaStore.Video.Thumbnails.MINI_KIND);

			}
			catch (Exception e)
			{
				AndroidLogger.logException(e.getMessage());
			}
		}

	}

}
