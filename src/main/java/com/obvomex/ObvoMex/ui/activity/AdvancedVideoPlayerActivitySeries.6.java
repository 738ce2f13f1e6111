package com.obvomex.ObvoMex.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.FilterRecyclerViewAdapterSeries;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.VizbeeProxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements
        View.OnClickListener,  AdapterView.OnItemClickListener, DrawerLayout.DrawerListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener, BillingManager.BillingListener,
        AudioPlayerInterface.AudioPlayerCallback, CastInterface,
        ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener,
        CustomMediaController.MediaPlayerControl,
        CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback,
        Popup.OnPopupItemClickListener, Observer {
    protected FilterRecyclerViewAdapterSeries filterRecyclerViewAdapter;

    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;

    private NewsFeedItem newsFeedItem;
    private MovieThemeInfo movieThemeInfo;
    private DrawerLayout drawerLayout;
    private TextView tvGenre;
    private long id = -1;
    private View loaderView;
    private View progressBarLoadingMore;
    private View listTop;
    private TextView season_name, season_extra_name;
    private boolean isSeasonTabSelected = true;
    private String selectedSeasonTitle = null;
    private ImageView series_image_image_view;
    private LinearLayout season_down_carrot;
    private ListView avpVideoList;
    private ProgressBar progressBar;
    private FeaturedFeeds mainFeedThemeInfo;
    private boolean isExtraAvailable = true;
    private TextView custom_header_title;
    private ImageView toolbar_btn_back;
    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;

    /**
     * Returns ids of all items that need to be unlocked using IAP.
     * Purchased items are not considered.
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> items) {
        ArrayList<String> result = new ArrayList<>();

        HashMap<String, BillingManager.Sku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();

        for (NewsFeedItem item : items) {
            String ppv_product_id = item.getProductId();
            // Items with a null or empty product id need no purchase and are skipped. When the
            // purchased map is null, every item with an id is returned. The list is not
            // de-duplicated, so two items sharing a product id add it twice.
            if (ppv_product_id == null || ppv_product_id.equals("") || (purchasedItems != null && purchasedItems.containsKey(ppv_product_id)))
                continue;
            result.add(ppv_product_id);
        }

        return result;
    }

    private void updateExtraSelectedTab() {

        try {
            // Without an extras tab there is nothing to highlight.
            if (!isExtraAvailable) {
                return;
            }
            // Both backgrounds must be GradientDrawables. Any exception, including a bad theme
            // color, is caught, and the tabs keep whatever look they had.
            final GradientDrawable drawableSeasonExtra = (GradientDrawable) season_extra_name.getBackground();
            if (movieThemeInfo != null && movieThemeInfo.getSelected_tab_color() != null) {
                drawableSeasonExtra.setColor(Color.parseColor(movieThemeInfo.getSelected_tab_color()));
            } else {
                drawableSeasonExtra.setColor(Color.parseColor("#1894c7"));
                drawableSeasonExtra.setStroke(1, Color.parseColor("#1894c7"));
            }

            GradientDrawable drawableSeason = (GradientDrawable) season_name.getBackground();

            if (movieThemeInfo != null && movieThemeInfo.getSelected_tab_color() != null) {
                drawableSeason.setStroke(1, Color.parseColor(movieThemeInfo.getSelected_tab_color()));
                // A fully transparent fill leaves the season tab as a 1 px outline while the
                // extras tab is filled.
                drawableSeason.setColor(Color.parseColor("#00000000"));

            } else {
                drawableSeason.setStroke(1, Color.parseColor("#1894c7"));
                drawableSeason.setColor(Color.parseColor("#00000000"));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadSeasonImage() {
        try {
            // The image is requested only for a non-empty thumbnail URL. A null anywhere along
            // this chain is caught below, so no request is made and the progress bar is left as it
            // was.
            if (newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl() != null && !newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl().isEmpty()) {

                ImageHelper.displayMovieImage(newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl(),
                        series_image_image_view, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                                // Clears the previous picture so a stale season image is not shown
                                // while the new one loads.
                                series_image_image_view.setImageResource(android.R.color.transparent);


                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.bringToFront();
                                Log.e("onLoadingStarted", "" + newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl());
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                progressBar.setVisibility(View.GONE);
                                series_image_image_view.setVisibility(View.VISIBLE);
                                // The player background becomes transparent once loading ends,
                                // even when no bitmap arrived.
                                ooyalaPlayerLayout.setBackgroundColor(0);
                                // A null bitmap leaves the transparent placeholder in place.
                                if (loadedImage == null) {
                                    return;
                                }
                                Log.e("onLoadingComplete", "" + newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl());
                                series_image_image_view.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                super.onLoadingCancelled(imageUri, view);
                                progressBar.setVisibility(View.GONE);
                                Log.e("onLoadingCancelled", "" + newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl());
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                progressBar.setVisibility(View.GONE);
                                Log.e("onLoadingFailed", "" + newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl());
                            }

                        });


            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private void initVideoList(int resetCount) {

        listTop = findViewById(R.id.list_top_bar);

        avpVideoList = (ListView) findViewById(R.id.series_episode_list);
        AppDelegate.getInstance().getAvpColor();
        // The adapter must be set before the row and divider colors below are applied to it.
        avpVideoList.setAdapter(adapter);
        adapter.setRowColor(Color.parseColor("#000000"));
        adapter.setDividerColor(Color.parseColor("#a3161616"));
        avpVideoList.setBackgroundColor(Color.parseColor("#000000"));
        avpVideoList.setOnItemClickListener(this);

        avpVideoList.setOnScrollListener(new EndlessScrollListener(3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // More rows are fetched only while the pagination has a non-blank next link. The
                // selected tab decides whether episodes or extras are extended.
                if (adapter.getPagination() != null && !StringUtils.isBlank(adapter.getPagination().getNext())) {
                    if (isSeasonTabSelected) {
                        fetchRelatedVideos();
                    } else {
                        requestExtrasList();
                    }
                }
            }
        });

        // Inflated without a parent, so the list supplies its layout params when it is added as a
        // footer.
        progressBarLoadingMore = this.getLayoutInflater().inflate(R.layout.progress_bar_loading_layout, null);
        AppUtils.changeStatusBarStuff(this);
        ProgressBar progressBar1 = (ProgressBar) progressBarLoadingMore.findViewById(R.id.progressBar1);
        AppUtils.changeIndeterminateProgressColor(this, progressBar1);
        progressBar1.setIndeterminate(true);
        // The footer is added only once, so repeated calls do not stack loading footers. It starts
        // hidden and is shown only while a page loads.
        if (this.avpVideoList.getFooterViewsCount() == 0) {
            this.avpVideoList.addFooterView(progressBarLoadingMore);
        }
        progressBarLoadingMore.setVisibility(View.GONE);
    }

    private void setCustomActionBar() {
        final View cusAb = LayoutInflater.from(this).inflate(
                R.layout.mgm_custom_action_bar, null);
        tvGenre = (TextView) cusAb.findViewById(R.id.tvGenre);
        ImageView downCarrotImage = (ImageView) cusAb.findViewById(R.id.down_carrot_img);
        downCarrotImage.setVisibility(View.VISIBLE);
        ActionBarUtils.setCustomView(this, cusAb);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);

        Toolbar parent = (Toolbar) cusAb.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(this, getString(R.string.epishods_plural));
        ActionBarUtils.setCustomHeaderTitle(this, getString(R.string.epishods_plural), true);
        if (VizbeeProxy.isVizbeeButtonVisible(cusAb)) {
            // The label gets a fifth of the screen width when the cast button shares the bar,
            // otherwise a quarter. On a 1080 px wide screen that is 216 or 270 px.
            tvGenre.setMaxWidth((getResources().getDisplayMetrics().widthPixels / 5));
        } else
            tvGenre.setMaxWidth((getResources().getDisplayMetrics().widthPixels / 4));
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ps.setMargins(0, 1, 0, 0);
        tvGenre.setLayoutParams(ps);
        season_down_carrot = (LinearLayout) cusAb.findViewById(R.id.season_down_carrot);

        // The season picker and drawer are usable only with two or more filter entries. With no
        // adapter or a single entry, the drawer is locked closed and the picker is hidden.
        if (this.filterRecyclerViewAdapter == null || this.filterRecyclerViewAdapter.getItemCount() <= 1) {
            season_down_carrot.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            season_down_carrot.setVisibility(View.VISIBLE);
            this.season_down_carrot.setOnClickListener(this);
        }


        // Reapplies the stored title now that tvGenre exists. Earlier calls did nothing while
        // tvGenre was still null.
        this.setSelectedSeasonTitle(selectedSeasonTitle);
        if (newsFeedItem == null) {
            tvGenre.setVisibility(View.GONE);
        } else {
            tvGenre.setVisibility(View.VISIBLE);
        }

        toolbar_btn_back = (ImageView) cusAb.findViewById(R.id.toolbar_btn_back);
        toolbar_btn_back.setOnClickListener(this);

        custom_header_title = (TextView) cusAb.findViewById(R.id.custom_header_title);

        // The client's episode heading replaces the default title only when it is non-blank after
        // trimming.
        if (AppSession.getInstance().getObvoMexClient().getEpisode_heading_label() != null && !AppSession.getInstance().getObvoMexClient().getEpisode_heading_label().trim().isEmpty()) {
            custom_header_title.setText(AppSession.getInstance().getObvoMexClient().getEpisode_heading_label());
        }
        // A null theme, a null color or an unparsable color string throws here, and the header
        // falls back to black.
        try {
            cusAb.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.parseColor(mainFeedThemeInfo.getHeader_theme_color()));
        } catch (Exception e) {
            cusAb.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.BLACK);
        }

        AppUtils.changeHeaderImageViewTintColor(this, toolbar_btn_back);
        AppUtils.setTextColorOnToggle(this, custom_header_title);
        AppUtils.setTextColorOnToggle(this, tvGenre);
        AppUtils.changeHeaderImageViewTintColor(this, downCarrotImage);
        AppUtils.changeHeaderBackgroundFromApi(this, cusAb.findViewById(R.id.home_button_feeds));
        setVizbeeCastButton(cusAb, this);
        AppUtils.changeStatusBarStuff(this);
    }

    /**
     * Returns "1" when there is no adapter, no pagination or no next link. Otherwise it returns
     * the "page" query parameter of the next link, so "...?page=3" gives "3", and a next link
     * without that parameter gives null.
     */
    private String getPageNumberAlbum() {
        String pageNumber = "1";
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            String queryString = Uri.parse(adapter.getPagination().getNext()).getQueryParameter("page");
            pageNumber = queryString;
        }
        return pageNumber;
    }


    private void setSelectedSeasonTitle(String title) {
        try {
            if (tvGenre != null) {
                if (title != null && !title.isEmpty()) {
                    tvGenre.setText(title);
                } else {
                    // Fallback label when no season title has been chosen yet.
                    tvGenre.setText("Season");
                }

                // Forces a redraw with the new text.
                tvGenre.invalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void setLoaderVisible(boolean loaderVisible) {


        if (loaderVisible) {
            loaderView.setVisibility(View.VISIBLE);
            // Keeps the loader above its sibling views while it is visible.
            loaderView.bringToFront();
        } else {
            loaderView.setVisibility(View.GONE);
        }
    }


}
