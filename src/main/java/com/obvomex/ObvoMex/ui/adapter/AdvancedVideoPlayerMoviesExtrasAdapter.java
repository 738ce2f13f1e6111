/*
 * Binds news-feed items into rows of a list that serves both a movie tab and an extras tab of a
 * video player, reusing each inflated row through a holder kept in the view's tag. getView sets
 * row padding, calls setTitleAndTopic for metadata, theme colours and the learn-more panel, then
 * calls setSubscriberInfo for lock cards and the play-button tint. Two current-video indexes, one
 * per tab, are chosen by isMovieTabSelected and drive the play-button highlight and the
 * next/previous checks. Only one learn-more panel is open at a time; its row index is kept in
 * expandedPosition and re-applied on every rebind after notifyDataSetChanged. Theme colours come
 * from an optional MovieThemeInfo, with checkIfNullColor turning null or empty colour strings into
 * white.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.activity.WhoWatchedActivity;
import com.obvomex.ObvoMex.ui.widget.FriendsWhoViewedLL;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * getItem and getCount come from BaseListAdapter, so row positions here are indexes into that base
 * list.
 */
public class AdvancedVideoPlayerMoviesExtrasAdapter extends BaseListAdapter<NewsFeedItem> {
    /**
     * When true, the learn-more panel hides its rating line. It is set by the two-argument
     * constructor or written directly, since it is public.
     */
    public boolean isViewExtras;
    private Context mContext;
    /**
     * NONE equals 0. getView also uses it as a zero padding value and to test for the first row.
     */
    private static final int MOVIE_SECTION = 1;
    private static final int EXTRAS_SECTION = 2;
    private static final int NONE = 0;
    private boolean isMovieTabSelected;
    /**
     * Only stored and returned through its getter and setter. Nothing in this adapter reads it
     * while rendering.
     */
    private int whichSectionIsInPlayingMode = NONE; //0 = nothing is selected , 1 = Movie tab,  2= extras tabs
    /**
     * Set by setRowColor and setHighlightedColor. Both are read only by setListBgColor.
     */
    private int avpColor;
    private int highlightingColor;
    /**
     * A value of -1 means nothing is playing in that tab. setCurrentVideoPosition resets the other
     * tab's index to -1, so at most one of the two is non-negative after each call.
     */
    private int currentVideoPositionMovie = -1;
    private int currentVideoPositionExtra = -1;
    /**
     * Resolved once per adapter from a dimension resource and truncated to whole pixels by the int
     * cast.
     */
    private final int padding;
    private NewsFeedPagination pagination;
    /**
     * Static, so it is shared by every adapter instance. It is read only when a VideoRowHolder is
     * built, so a row inflated before setDividerColor keeps its old divider colour.
     */
    private static int dividerColor;

    /**
     * While null, no theme colours are applied and the layout's own colours stay in place.
     */
    private MovieThemeInfo movieThemeInfo = null;
    /**
     * Holds the index of the row whose learn-more panel is open, or -1 if none is open. Because
     * there is one slot, opening a panel on another row closes the previous one on the next
     * rebind.
     */
    public int expandedPosition = -1;

    public int getWhichSectionIsInPlayingMode() {
        return whichSectionIsInPlayingMode;
    }

    public void setWhichSectionIsInPlayingMode(int whichSectionIsInPlayingMode) {
        this.whichSectionIsInPlayingMode = whichSectionIsInPlayingMode;
    }

    public boolean isMovieTabSelected() {
        return isMovieTabSelected;
    }

    public void setMovieTabSelected(boolean movieTabSelected) {
        isMovieTabSelected = movieTabSelected;
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    public AdvancedVideoPlayerMoviesExtrasAdapter(Context context) {
        super(context);
        this.mContext = context;
        // getDimension returns a float in pixels, so a fractional dimension is truncated here.
        padding = (int) context.getResources().getDimension(R.dimen.avp_list_item_padding);
    }

    public AdvancedVideoPlayerMoviesExtrasAdapter(Context context, boolean isViewExtras) {
        super(context);
        this.mContext = context;
        padding = (int) context.getResources().getDimension(R.dimen.avp_list_item_padding);
        // Same setup as the one-argument constructor, plus the extras flag that changes the
        // learn-more panel.
        this.isViewExtras = isViewExtras;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoRowHolder holder;
        View rootView = convertView;
        // A fresh row is inflated only when no recycled view is supplied. Otherwise the holder
        // built earlier is taken back from the tag, so a row's views are looked up once.
        if (rootView == null) {

            rootView = View.inflate(getContext(), R.layout.item_episode_video_list_movies_extra, null);
            holder = new VideoRowHolder(rootView);
            rootView.setTag(holder);
        } else {
            holder = (VideoRowHolder) rootView.getTag();
        }

        // Recycled rows can land at any position, so both branches set the padding explicitly.
        // Position 0 gets none and every other row gets the dimension value on top.
        if (position == NONE) { //padding on top of the first item in the list 1st, only
            rootView.setPadding(NONE, NONE, NONE, NONE);
        } else {
            rootView.setPadding(NONE, padding, NONE, NONE);
        }

        // Metadata and panel state are bound before the lock cards and play tint. The theme row
        // background is applied after both.
        NewsFeedItem item = getItem(position);
        setTitleAndTopic(item, holder, position);
        setSubscriberInfo(item, holder, position);

        if (movieThemeInfo != null) {
            // checkIfNullColor turns a missing row colour into white before parsing.
            holder.rowBg.setBackgroundColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getRow_bg_Color())));
        }
        // Checked for null because findViewById in the holder returns null if the layout lacks
        // this id.
        if (holder.learn_more_text_in_list_item != null) {
            holder.learn_more_text_in_list_item.setVisibility(item.shouldShowLearnMoreButton() ? View.VISIBLE : View.GONE);
        }
        return rootView;
    }

    public void setMovieTheme(MovieThemeInfo themeInfo) {
        this.movieThemeInfo = themeInfo;
    }


    private
    void setTitleAndTopic(NewsFeedItem item, VideoRowHolder viewHolder, int position) {
        // The whole method runs inside one try. An exception stops binding at that step, and the
        // later views keep whatever state the recycled row had.
        try {
            if (item != null) {
                if (item.getContent() != null) {
                    viewHolder.tvTitle.setText(item.getContent().getTitle());
                }

            }
            if (movieThemeInfo != null) {
                try {
                    viewHolder.tvTitle.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getTitle_color())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            try {
                // A rating counts as present only if it is non-null and not blank after trimming.
                // Then both the rating container and its text are shown.
                if (item.getContent().getRating() != null && !item.getContent().getRating().trim().isEmpty()) {
                    viewHolder.rating_layout.setVisibility(View.VISIBLE);
                    viewHolder.episode_number.setVisibility(View.VISIBLE);
                    if (movieThemeInfo != null) {
                        viewHolder.episode_number.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getCategory_title_color())));
                    }
                    viewHolder.episode_number.setText(item.getContent().getRating() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A duration of 0 hides the duration text later. Any other value is formatted by
            // AppUtils and shown together with the two separator lines.
            int dur = item.getContent().getDuration();
            if (dur != 0) {
                viewHolder.video_duration.setText(AppUtils.getFormatedDurationMovieSeries(dur));
                viewHolder.video_duration.setVisibility(View.VISIBLE);
                viewHolder.duration_right_side_line.setVisibility(View.VISIBLE);
                viewHolder.date_left_side_line.setVisibility(View.VISIBLE);
            }
            if (movieThemeInfo != null) {
                viewHolder.video_duration.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getDuration_color())));
            }

            if (item.getContent().getRelease_date() != null && !item.getContent().getRelease_date().trim().isEmpty()) {
                viewHolder.date_layout.setVisibility(View.VISIBLE);
                viewHolder.video_date.setVisibility(View.VISIBLE);
                viewHolder.video_date.setText(item.getContent().getRelease_date() + "");
                if (movieThemeInfo != null) {
                    viewHolder.video_date.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getDate_color())));
                }
            }
            // Missing values are hidden explicitly here. A recycled row may still show the rating
            // or date container from the item it held before.
            if (item.getContent().getRating() == null || item.getContent().getRating().trim().isEmpty()) {
                viewHolder.rating_layout.setVisibility(View.GONE);

            }
            if (item.getContent().getRelease_date() == null || item.getContent().getRelease_date().trim().isEmpty()) {
                viewHolder.date_layout.setVisibility(View.GONE);

            }
            // With no duration, one separator line is hidden. If a rating exists, the right-side
            // line is hidden and the date branch is skipped. Only when there is no rating but a
            // date exists is the left-side line hidden. Example: duration 0, rating "PG" and a
            // non-blank date leaves the right line hidden and the left line as it was.
            if (dur == 0) {
                viewHolder.video_duration.setVisibility(View.GONE);
                if (item.getContent().getRating() != null && !item.getContent().getRating().trim().isEmpty()) {
                    viewHolder.rating_layout.setVisibility(View.VISIBLE);

                    viewHolder.duration_right_side_line.setVisibility(View.GONE);
                } else if (item.getContent().getRelease_date() != null && !item.getContent().getRelease_date().trim().isEmpty()) {
                    viewHolder.date_layout.setVisibility(View.VISIBLE);

                    viewHolder.date_left_side_line.setVisibility(View.GONE);
                }

            }
            // The friends-who-viewed count, button and icon appear only for a non-guest user, an
            // item with a non-zero friend view count and the feature enabled in the client's
            // series settings. Every other case hides all three views.
            if (!AppSession.getInstance().getMainUser().isGuest()) {

                if (item.getFriend_view_count() != 0) {
                    if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isFriends_who_viewed_enabled()) {
                        viewHolder.tvCount.setVisibility(View.VISIBLE);
                        viewHolder.layoutViewWho.setVisibility(View.VISIBLE);
                        viewHolder.viewUserIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tvCount.setVisibility(View.GONE);

                        viewHolder.layoutViewWho.setVisibility(View.GONE);
                        viewHolder.viewUserIcon.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.tvCount.setVisibility(View.GONE);

                    viewHolder.layoutViewWho.setVisibility(View.GONE);
                    viewHolder.viewUserIcon.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tvCount.setVisibility(View.GONE);
                viewHolder.layoutViewWho.setVisibility(View.GONE);
                viewHolder.viewUserIcon.setVisibility(View.GONE);
            }


            // The custom widget receives the raw count whatever the visibility decision above.
            viewHolder.layout_who_view.checkifFriendsWhoViewdEnabled(item.getFriend_view_count());
            viewHolder.tvCount.setText(item.getFriend_view_count() + "");
            if (movieThemeInfo != null) {
                viewHolder.tvCount.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getNumber_of_views_color())));
            }
            // Both branches apply the same primary colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                viewHolder.learn_more_text_in_list_item.setTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));
            } else {

                viewHolder.learn_more_text_in_list_item.setTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));
            }
            if (movieThemeInfo != null) {
                viewHolder.video_duration.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getDuration_color())));
                viewHolder.video_date.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getDate_color())));
                viewHolder.tvTitle.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getTitle_color())));
            }
            // The panel's visibility is re-derived from expandedPosition on every bind. A recycled
            // view therefore never shows the panel of the row it held before, and the open row's
            // content is refilled from its current item.
            if (expandedPosition == position) {
                setLearnMoreDetailsForEpisodes(item, viewHolder, position);
                viewHolder.learn_more_description.setVisibility(View.VISIBLE);
            } else {
                viewHolder.learn_more_description.setVisibility(View.GONE);
            }
            if (movieThemeInfo != null) {
                viewHolder.learn_more_description.setBackgroundColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getRow_bg_Color())));
            }
            if (movieThemeInfo != null) {
                viewHolder.learn_more_description.setBackgroundColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getRow_bg_Color())));
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    viewHolder.profile_place_holder_image.setColorFilter(AppUtils.getObvomexPrimaryColorCms(mContext), PorterDuff.Mode.SRC_IN);

                } else {

                    viewHolder.profile_place_holder_image.setColorFilter(AppUtils.getObvomexPrimaryColorCms(mContext));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Toggles this row's panel. Collapsing clears expandedPosition, and expanding fills
            // the panel and stores this position. notifyDataSetChanged then rebinds every visible
            // row, which closes a panel open elsewhere. Example: row 2 open, tap row 5,
            // expandedPosition becomes 5, and row 2 is hidden on rebind.
            viewHolder.learn_more_text_in_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view != null) {
                        if (viewHolder.learn_more_description.getVisibility() == View.VISIBLE) {
                            viewHolder.learn_more_description.setVisibility(View.GONE);
                            viewHolder.learn_more_description.setTag(position);
                            expandedPosition = -1;
                        } else {
                            setLearnMoreDetailsForEpisodes(item, viewHolder, position);
                            viewHolder.learn_more_description.setVisibility(View.VISIBLE);
                            viewHolder.learn_more_description.setTag(null);
                            expandedPosition = position;
                            viewHolder.divider_learn_more.setVisibility(View.VISIBLE);
                        }

                        notifyDataSetChanged();
                    }
                }
            });
            // Any null link in this getter chain throws into the outer catch and skips the rest of
            // the binding.
            if (item.getContent().getImages().getThumbnail().getOriginalUrl() != null) {
                ImageHelper.displayAvpDefaultImage(item.getContent().getImages().getThumbnail().getOriginalUrl(), viewHolder.ivLogo);
            }

           try{
               // The new banner image is loaded and shown only when the item enables it. Otherwise
               // the view is hidden, so a recycled row does not keep a banner.
               if (item.getContent().is_new_banner_enabled()) {
                   ImageHelper.displayMovieImage(item.getContent().getNew_banner_image(), viewHolder.newImageView, new SimpleImageLoadingListener());
                   viewHolder.newImageView.setVisibility(View.VISIBLE);

               } else {
                   viewHolder.newImageView.setVisibility(View.GONE);

               }
           }catch(Exception e){e.printStackTrace();}
            try {
                // The icon is tinted only when the theme gives a non-empty views colour. A string
                // that Color.parseColor rejects is caught here.
                if(movieThemeInfo!=null&&movieThemeInfo.getNumber_of_views_color()!=null&&!movieThemeInfo.getNumber_of_views_color().isEmpty())
                viewHolder.viewUserIcon.setColorFilter(Color.parseColor(movieThemeInfo.getNumber_of_views_color()));

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Items with theme info and a discussion image URL reload the content thumbnail.
            // Single-video items replace the title and thumbnail from their own fields instead.
            if (item != null && item.getThemeInfo() != null) {
                if (item.getAftyDiscussionImageUrl() != null) {
                    ImageHelper.displayAvpDefaultImage(item.getContent().getImages().getThumbnail().getOriginalUrl(), viewHolder.ivLogo);
                }

            } else if (item != null && item.isSingleVideoItem()) {
                if (item.getSingleVideoTitle() != null)
                    viewHolder.tvTitle.setText(item.getSingleVideoTitle());

                item.getSingleVideoTopic();
                // An in-memory bitmap takes precedence. The URL is loaded only when no bitmap is
                // held.
                if (item.getSingleVideoThumb() != null) {
                    viewHolder.ivLogo.setImageBitmap(item.getSingleVideoThumb());
                } else {
                    ImageHelper.displayAvpDefaultImage(item.getSingleVideoThumbUrl(), viewHolder.ivLogo);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the learn-more panel and wires its close and who-watched buttons. It is called from
     * getView for the expanded row and from the toggle click before the panel is shown.
     */
    private void setLearnMoreDetailsForEpisodes(NewsFeedItem item, VideoRowHolder viewHolder, int position) {
        if (item != null) {
            try {
                viewHolder.video_name_learnMoreLayout.setText(item.getContent().getTitle());
                // A count of exactly 1 picks the singular string resource and every other count, 0
                // included, picks the plural. Example: 1 gives "1 " followed by the singular text,
                // and 3 gives "3 " followed by the plural text.
                viewHolder.number_of_friends_who_viewed_text.setText(item.getFriend_view_count() + " " + (item.getFriend_view_count() == 1 ? getContext().getString(R.string.friend_also_watch_this) : getContext().getString(R.string.friends_also_watch_this)));
                if (movieThemeInfo != null) {
                    viewHolder.video_name_learnMoreLayout.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getTitle_color())));
                }

                try {
                    // In extras mode the rating line is hidden. Otherwise it shows the content
                    // rating with the category title colour.
                    if (isViewExtras) {
                        viewHolder.video_episode_number_learnMoreLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.video_episode_number_learnMoreLayout.setVisibility(View.VISIBLE);
                        viewHolder.video_episode_number_learnMoreLayout.setText(item.getContent().getRating() + "");
                        if (movieThemeInfo != null) {
                            viewHolder.video_episode_number_learnMoreLayout.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getCategory_title_color())));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The raw release date is passed through DateUtils.seasonReleaseDate before
                // display, unlike the row's date field, which shows it as received.
                viewHolder.video_date_learnMoreLayout.setText(DateUtils.seasonReleaseDate(item.getContent().getRelease_date()));
                if (movieThemeInfo != null) {
                    viewHolder.video_date_learnMoreLayout.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getDate_color())));
                }

                int dur = item.getContent().getDuration();
                // Shown here even for a duration of 0, unlike the row line, which hides zero
                // durations.
                viewHolder.season_duration.setText(AppUtils.getFormatedDurationMovieSeries(dur));

                if (movieThemeInfo != null) {
                    viewHolder.season_duration.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getDuration_color())));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    viewHolder.number_of_friends_who_viewed_text.setTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));
                } else {
                    viewHolder.number_of_friends_who_viewed_text.setTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));
                }


                String captiontxt;

                // A caption that is null, empty or the literal text "null" in any case falls back
                // to a string resource. Any other caption is trimmed, so a caption of only spaces
                // ends up as empty text.
                if (item.getContent().getCaption() == null || item.getContent().getCaption().equalsIgnoreCase("null") || item.getContent().getCaption().isEmpty()) {
                    captiontxt = mContext.getString(R.string.empty_caption_in_video);
                } else {
                    captiontxt = item.getContent().getCaption().trim();
                }
                if (movieThemeInfo != null) {
                    viewHolder.learn_more_description.setBackgroundColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getRow_bg_Color())));

                }
                viewHolder.video_description_learnMoreLayout.setText(captiontxt);
                try {
                    if (movieThemeInfo != null) {
                        viewHolder.video_description_learnMoreLayout.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getCaption_text_color())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Closing hides only this row's panel and clears expandedPosition without
                // notifying the adapter, so other rows are not rebound.
                viewHolder.closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.learn_more_description.setVisibility(View.GONE);
                        viewHolder.learn_more_description.setTag(null);
                        expandedPosition = -1;

                    }
                });
                // Opens WhoWatchedActivity for this row's item.
                viewHolder.viewWho.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WhoWatchedActivity.start(mContext, item);
                    }
                });
                if (movieThemeInfo != null) {
                    if (movieThemeInfo != null) {
                        viewHolder.video_name_learnMoreLayout.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getTitle_color())));
                    }
                    if (movieThemeInfo != null) {
                        viewHolder.video_date_learnMoreLayout.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getDate_color())));
                    }

                    // The button background must be a GradientDrawable, or the cast throws into
                    // the surrounding catch. The theme border colour is drawn with a stroke 2
                    // pixels wide.
                    GradientDrawable gd = (GradientDrawable) viewHolder.viewWho.getBackground();

                    if (movieThemeInfo != null) {
                        gd.setStroke(2, Color.parseColor(checkIfNullColor(movieThemeInfo.getView_who_border_color())));
                    }
                    if (movieThemeInfo != null) {
                        viewHolder.viewWho.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getView_who_text_color())));
                    }
                    try {
                        if (movieThemeInfo != null) {
                            viewHolder.video_description_learnMoreLayout.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getCaption_text_color())));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after the theme block, so the stroke, fill and text colour set here are
                // what the button ends up with, whatever theme is set.
                GradientDrawable gd = (GradientDrawable) viewHolder.viewWho.getBackground();

                // Resources.getColor with a theme argument exists from API 23. Older releases use
                // the single-argument form, which gives the same colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gd.setStroke(2, AppUtils.getObvomexPrimaryColorCms(mContext));
                    gd.setColor(mContext.getResources().getColor(R.color._mm_black_87, null));

                    viewHolder.viewWho.setTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));
                } else {
                    gd.setStroke(2, AppUtils.getObvomexPrimaryColorCms(mContext));
                    gd.setColor(mContext.getResources().getColor(R.color._mm_black_87));
                    viewHolder.viewWho.setTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Stores the index in the slot of the tab that is selected now, clears the other tab's slot,
     * then rebinds so the play-button tint moves to the new row. Call setMovieTabSelected first if
     * the tab is changing.
     */
    public void setCurrentVideoPosition(int position) {
        if (isMovieTabSelected) {
            currentVideoPositionMovie = position;
            currentVideoPositionExtra = -1;
        } else {
            currentVideoPositionExtra = position;
            currentVideoPositionMovie = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when nothing is playing in the selected tab.
     */
    public int getCurrentVideoPosition() {
        if (isMovieTabSelected) {
            return currentVideoPositionMovie;
        } else {
            return currentVideoPositionExtra;
        }
    }

    /**
     * True while the current index is below the last position. Example: with 5 rows, index 3 gives
     * 4 > 3, true, and index 4 gives false. An index of -1 gives true for any non-empty list.
     */
    public boolean hasNextVideo() {
        if (isMovieTabSelected) {
            return getCount() - 1 > currentVideoPositionMovie;
        } else {
            return getCount() - 1 > currentVideoPositionExtra;
        }
    }

    /**
     * True only for an index of 1 or more, so both 0 and -1 give false.
     */
    public boolean hasPreviousVideo() {
        if (isMovieTabSelected) {
            return currentVideoPositionMovie - 1 >= 0;
        } else {
            return currentVideoPositionExtra - 1 >= 0;
        }
    }

    public void setHighlightedColor(int color) {
        this.highlightingColor = color;
    }

    public void setRowColor(int color) {
        this.avpColor = color;
    }

    /**
     * Only checks whether the first row is the current video in the selected tab. The highlight
     * colour is used in that case and the row colour otherwise. Example: movie tab with
     * currentVideoPositionMovie 0 paints the view with highlightingColor.
     */
    public void setListBgColor(View view) {
        if (view != null) {
            if (isMovieTabSelected) {
                view.setBackgroundColor((currentVideoPositionMovie == 0) ? highlightingColor : avpColor);
            } else {
                view.setBackgroundColor((currentVideoPositionExtra == 0) ? highlightingColor : avpColor);
            }
        }
    }
    /**
     * Adds the title, topic, logo, row background and dividers to the shared holder. The dividers
     * are tinted with the static dividerColor once, when the holder is created.
     */
    private static class VideoRowHolder extends EpisodesViewHolder{
        private final TextView tvTitle;
        private final TextView tvTopic;
        public final ImageView ivLogo;
        private final View rowDivider;
        private final View rowBg;
        /**
         * Shadows the parent field of the same name. Both are assigned from the same view id, so
         * they refer to the same view.
         */
        private final View divider_learn_more;

        private VideoRowHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.meta_data_title);
            tvTopic = (TextView) view.findViewById(R.id.meta_data_feed_topic);
            ivLogo = (ImageView) view.findViewById(R.id.meta_data_logo);
            rowBg = view.findViewById(R.id.row_root_layour);
            rowDivider = view.findViewById(R.id.divider);
            rowDivider.setBackgroundColor(dividerColor);
            divider_learn_more=view.findViewById(R.id.divider_learn_more);
            divider_learn_more.setBackgroundColor(dividerColor);

        }
    }
    /**
     * Looks up every view the row binding uses, once per inflated row. findViewById returns null
     * for ids missing from a layout, which is why the adapter null-checks views such as
     * locked_layout and the learn-more text.
     */
    public static class EpisodesViewHolder {
         ImageView ivPlayBtnSingle;
         ImageView newImageView;
        TextView video_duration;
        TextView video_date;
         TextView tvCount;
        protected TextView episode_number;
         View learn_more_description;
        protected TextView video_name_learnMoreLayout;
        protected TextView video_episode_number_learnMoreLayout;
        protected TextView video_date_learnMoreLayout;
        protected TextView number_of_friends_who_viewed_text;
        protected ImageView closeBtn;
        protected TextView viewWho;
        protected View layoutViewWho;
        protected FriendsWhoViewedLL layout_who_view;
        protected EditText video_description_learnMoreLayout;
        protected TextView season_duration;
        public TextView learn_more_text_in_list_item;
        protected View divider_learn_more;
        protected ImageView viewUserIcon;
        protected ImageView profile_place_holder_image;
        protected LinearLayout date_layout;
        protected LinearLayout rating_layout;
        protected View duration_right_side_line;
        protected View date_left_side_line;
        View rootView;
        protected View locked_layout;
        /**
         * Keeps the row root and casts each found view to the type the binding expects.
         */
        public EpisodesViewHolder(View convertView) {
            rootView = convertView;
            newImageView=(ImageView)convertView.findViewById(R.id.newImageView);
            ivPlayBtnSingle = (ImageView) convertView.findViewById(R.id.btn_play);
            video_duration = (TextView) convertView.findViewById(R.id.video_duration);
            episode_number= (TextView) convertView.findViewById(R.id.episode_number);
            video_date = (TextView) convertView.findViewById(R.id.video_date);
            learn_more_text_in_list_item = (TextView) convertView.findViewById(R.id.learn_more_text_in_list_item);
            tvCount = (TextView) convertView.findViewById(R.id.tvCount);
            profile_place_holder_image = (ImageView) convertView.findViewById(R.id.profile_place_holder_image);
            layoutViewWho = convertView.findViewById(R.id.btn_who_view);
            viewWho = (TextView) convertView.findViewById(R.id.view_who_btn);

            video_name_learnMoreLayout =(TextView) convertView.findViewById(R.id.video_name);
            video_episode_number_learnMoreLayout= (TextView) convertView.findViewById(R.id.video_rating);
            video_date_learnMoreLayout=(TextView)convertView.findViewById(R.id.video_date_learn);
            number_of_friends_who_viewed_text=(TextView)convertView.findViewById(R.id.number_of_friends_who_viewed_text);
            closeBtn=(ImageView) convertView.findViewById(R.id.close_btn);
            video_description_learnMoreLayout=(EditText)convertView.findViewById(R.id.video_description);
            learn_more_description=convertView.findViewById(R.id.learn_more_description);
            divider_learn_more=convertView.findViewById(R.id.divider_learn_more);
            season_duration=(TextView)convertView.findViewById(R.id.season_duration);
            viewUserIcon=(ImageView)convertView.findViewById(R.id.viewUserIcon);
            layout_who_view=(FriendsWhoViewedLL)convertView.findViewById(R.id.layout_who_view);
            date_layout=(LinearLayout)convertView.findViewById(R.id.date_layout);
            rating_layout=(LinearLayout)convertView.findViewById(R.id.rating_layout);

            duration_right_side_line=convertView.findViewById(R.id.duration_right_side_line);
            date_left_side_line=convertView.findViewById(R.id.date_left_side_line);
            locked_layout = convertView.findViewById(R.id.locked_layout);
        }

    }
    /**
     * Builds a fresh list of lock cards for the item. Type 2 cards stand for subscription and
     * access text, and the type 1 card stands for coins. The lock layout is hidden first and shown
     * again by any lock condition, so recycled rows start unlocked.
     */
    public void setSubscriberInfo(NewsFeedItem item, EpisodesViewHolder viewHolder, int pos) {
        if(viewHolder.locked_layout!=null) {
            viewHolder.locked_layout.setVisibility(View.GONE);
        }
        ArrayList<LockedContentCard> cardDetails = new ArrayList<>();
        if(item.getAccess()!=null) {
            List<String> access_levels = item.getAccess().getAccessLevels();
            // Any non-empty access-level list shows the lock. A subscription card is added only
            // when the list contains "VIP". It carries the client's small subscription icon if one
            // is set, and the title "VIP" otherwise. Example: levels containing "VIP" and a blank
            // icon give a card titled "VIP".
            if (access_levels.size() > 0) {
                if(viewHolder.locked_layout!=null)
                viewHolder.locked_layout.setVisibility(View.VISIBLE);
                LockedContentCard lockedContentCardSubscription = new LockedContentCard();
                lockedContentCardSubscription.setItemType(2);
                SubscriptionControlBean controls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                if (controls != null && access_levels.contains("VIP")) {
                    if (!StringUtils.isBlank(controls.getSubscription_small_icon())) {
                        lockedContentCardSubscription.setVipIconUrl(controls.getSubscription_small_icon());
                    } else if (access_levels.contains("VIP"))
                        lockedContentCardSubscription.setTitle("VIP");
                } else if (access_levels.contains("VIP"))
                    lockedContentCardSubscription.setTitle("VIP");
                if (access_levels.contains("VIP"))
                    cardDetails.add(lockedContentCardSubscription);

                // The user access text becomes a card of its own when it is non-empty.
                if (!TextUtils.isEmpty(item.getAccess().getUserAccessLevelText())) {
                    LockedContentCard lockedContentCardSubscribe = new LockedContentCard();
                    lockedContentCardSubscribe.setItemType(2);
                    lockedContentCardSubscribe.setTitle(item.getAccess().getUserAccessLevelText());
                    cardDetails.add(lockedContentCardSubscribe);

                }
            }
        }

        final LockedContentCard lockedContentCardCoin = new LockedContentCard();
        lockedContentCardCoin.setItemType(1);
        int unlockType = item.getUnlockType();
         // A coin price is shown for live-chat or self-published content only when the local
         // user's verified flag equals "true" in any case and the access coin cost is above 0.
         if((item.getContent().isLive_chat_created()||item.getContent().isSelf_published())&&AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true")&&item.getAccess()!=null&&item.getAccess().getCoinAccessCost()>0){
                if(viewHolder.locked_layout!=null)
                    viewHolder.locked_layout.setVisibility(View.VISIBLE);
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    lockedContentCardCoin.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                }
                lockedContentCardCoin.setCoinAmount(StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));

            }
         // For unlock types 1 and 4, the coin amount is reset here, replacing any value set just
         // above. Reward items use the content point cost. Other items use the access coin cost,
         // or null when there is no access data.
         if (unlockType == 1 || unlockType == 4) {
            if(viewHolder.locked_layout!=null)
                viewHolder.locked_layout.setVisibility(View.VISIBLE);
        if (AppSession.getInstance().getObvoMexClient() != null) {
            lockedContentCardCoin.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
        }

        // reward items are priced in points, everything else in coins
        lockedContentCardCoin.setCoinAmount("reward".equals(item.getType())
                ? StringUtils.formatRelativeNumber(item.getContent().getPointCost())
                : item.getAccess() != null ? StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()) : null);

    }
        // TextUtils.isEmpty treats null as empty, so the coin card joins the list only when one of
        // the branches above set an amount.
        if (!TextUtils.isEmpty(lockedContentCardCoin.getCoinAmount())) {
        cardDetails.add(lockedContentCardCoin);
    }

        // The list built in this call is stored in the tag and captured by the click handler. The
        // bottom sheet therefore gets the cards for the item now bound to this row.
        if(viewHolder.locked_layout!=null) {
        viewHolder.locked_layout.setTag(cardDetails);

        viewHolder.locked_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setContentLockedOnBottomSheet(mContext, cardDetails, item);
            }
        });
    }
        // The row playing in the selected tab gets the primary colour. Other rows get the theme's
        // play-button colour, and with no theme they keep the filter they already had. The button
        // is then shown in every case where it exists.
        if (viewHolder.ivPlayBtnSingle != null) {
            int color = AppUtils.getObvomexPrimaryColorCms(mContext);
        if(isMovieTabSelected) {
            if (pos == currentVideoPositionMovie) {
                    viewHolder.ivPlayBtnSingle.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            } else {
                if (movieThemeInfo != null) {
                    viewHolder.ivPlayBtnSingle.setColorFilter(Color.parseColor(checkIfNullColor(movieThemeInfo.getPlay_button_color())), PorterDuff.Mode.SRC_IN);
                }
            }
        }else {
                if (pos == currentVideoPositionExtra) {
                    viewHolder.ivPlayBtnSingle.setColorFilter(color, PorterDuff.Mode.SRC_IN);

                } else {
                    if (movieThemeInfo != null) {
                        viewHolder.ivPlayBtnSingle.setColorFilter(Color.parseColor(checkIfNullColor(movieThemeInfo.getPlay_button_color())), PorterDuff.Mode.SRC_IN);
                    }
                }
            }
            viewHolder.ivPlayBtnSingle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the shared static field, so it affects every instance's rows inflated afterwards.
     */
    public void setDividerColor(int dividerColorCMS) {
        dividerColor = dividerColorCMS;

    }
/**
 * Returns the white "#FFFFFF" for null or empty input and any other string unchanged. Callers then
 * hand the result to Color.parseColor.
 */
private String checkIfNullColor(String color){
        if(color==null||color.isEmpty()){
            return "#FFFFFF";
        }
        return color;

}
    public void handleVisibilityForRatingDateDuration(){

    }

}
