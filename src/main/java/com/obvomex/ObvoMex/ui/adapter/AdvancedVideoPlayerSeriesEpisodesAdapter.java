/*
 * Binds a list of NewsFeedItem rows for a series episode list, or for an extras list when
 * isViewExtras is set, and tracks which row is playing and which row has its learn-more panel
 * open. getView reuses a holder stored in the view tag, then calls setTitleAndTopic for text,
 * theme colors, metadata, images and the learn-more toggle, and setSubscriberInfo for lock cards
 * and the play-button tint. expandedPosition and the two current-position fields are shared
 * between binding and click listeners, and every change to them goes through notifyDataSetChanged
 * so recycled rows are rebound from that state. isMovieTabSelected picks which current-position
 * field getCurrentVideoPosition, hasNextVideo, hasPreviousVideo, setListBgColor and the play tint
 * read. dividerColor is static and is read only when a row holder is built, so setDividerColor has
 * to run before rows are first inflated for the color to reach them.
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
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The row's look comes from three sources: the optional MovieThemeInfo set through setMovieTheme,
 * the CMS primary color from AppUtils, and the int colors passed to the setters further down.
 */
public class AdvancedVideoPlayerSeriesEpisodesAdapter extends BaseListAdapter<NewsFeedItem> {

    /**
     * Top spacing in pixels for every row except the first. getDimension returns a float, and the
     * cast truncates it.
     */
    private final int padding;
    /**
     * Index of the one row whose learn-more panel is open, or -1 for none. A single int means
     * opening a row implicitly closes any other once the list is rebound.
     */
    public int expandedPosition = -1;
    private NewsFeedPagination pagination;
    private MovieThemeInfo movieThemeInfo = null;
    /**
     * Index of the playing row for each tab, or -1. setCurrentVideoPosition sets one of these and
     * resets the other to -1, so at most one holds a real index.
     */
    private int currentVideoPositionMovie = -1;
    private int currentVideoPositionExtra = -1;
    /**
     * Selects which of the two position fields the navigation helpers, the list background and the
     * play-button tint read.
     */
    private boolean isMovieTabSelected;
    /**
     * Used by setListBgColor, for the case where the active tab's current position is 0.
     */
    private int highlightingColor;
    private int avpColor;
    /**
     * Static, so one value is shared by every instance of this adapter. VideoRowHolder copies it
     * onto its dividers only in its constructor.
     */
    private static int dividerColor;
    private Context mContext;

    /**
     * Decides which row layout is inflated and hides the episode-number labels.
     */
    public boolean isViewExtras;

    /**
     * With this constructor isViewExtras keeps its default of false, so rows use the episode
     * layout.
     */
    public AdvancedVideoPlayerSeriesEpisodesAdapter(Context context) {
        super(context);
        this.mContext = context;
        padding = (int) context.getResources().getDimension(R.dimen.avp_list_item_padding);
    }

    public AdvancedVideoPlayerSeriesEpisodesAdapter(Context context, boolean isViewExtras) {
        super(context);
        this.mContext = context;
        padding = (int) context.getResources().getDimension(R.dimen.avp_list_item_padding);
        this.isViewExtras = isViewExtras;
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    public void setMovieTabSelected(boolean isMovieTabSelected) {
        this.isMovieTabSelected = isMovieTabSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoRowHolder viewHolder;

        if (convertView == null) {

            // The layout is picked only when a new view is created, and a recycled convertView
            // keeps the layout it was built with. isViewExtras therefore needs to stay fixed for
            // the adapter's lifetime.
            convertView = View.inflate(getContext(), (isViewExtras) ? R.layout.item_season_extras_video_list : R.layout.item_episode_video_list_, null);

            viewHolder = new VideoRowHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoRowHolder) convertView.getTag();
        }

        // Every row except the first gets top padding. This must be reset on every bind because a
        // view recycled from position 0 would otherwise keep zero padding.
        if (position == 0) {
            convertView.setPadding(0, 0, 0, 0);
        } else {
            convertView.setPadding(0, padding, 0, 0);
        }

        NewsFeedItem item = getItem(position);
        setTitleAndTopic(item, viewHolder, position);

        setSubscriberInfo(item, viewHolder, position);

        // A null or empty row color falls back to white through checkIfNullColor.
        if (movieThemeInfo != null)
            viewHolder.rowBg.setBackgroundColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getRow_bg_Color())));

        // findViewById returns null when the inflated layout lacks the view, so the link is only
        // touched when present. Its visibility follows the item's own flag.
        if (viewHolder.learn_more_text_in_list_item != null)
            viewHolder.learn_more_text_in_list_item.setVisibility((item.shouldShowLearnMoreButton()) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    public void setMovieTheme(MovieThemeInfo movieThemeInfo) {
        this.movieThemeInfo = movieThemeInfo;
    }

    /**
     * Binds the title, theme text colors, episode, duration and date metadata, and the
     * friends-who-viewed count. It also handles the learn-more panel and toggle, thumbnails and
     * the "new" banner, plus the overrides for theme and single-video items.
     */
    private void setTitleAndTopic(NewsFeedItem item, VideoRowHolder viewHolder, int position) {

        if (item != null && item.getContent() != null) {
            try {
                viewHolder.tvTitle.setText(item.getContent().getTitle());
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        // All five theme colors share one try. If one color string fails to parse, the colors
        // after it in this group are skipped and the views keep whatever color they had.
        if (movieThemeInfo != null) {
            try {
                viewHolder.tvTitle.setTextColor(Color.parseColor(movieThemeInfo.getTitle_color()));
                viewHolder.video_duration.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getDuration_color())));
                viewHolder.episode_number.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getEpisode_number_color())));
                viewHolder.video_date.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getDate_color()).trim()));
                viewHolder.tvCount.setTextColor(Color.parseColor(movieThemeInfo.getNumber_of_views_color()));
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }

        // Everything below sits in one try. An exception at any step, such as a null content or
        // thumbnail in the image chain, is logged and leaves the rest of this row's binding
        // undone.
        try {
            setEpisodeNoAndDate(viewHolder, item);

            // The count, the who-viewed layout and the user icon are hidden for guest users, for a
            // zero friend count, or when the client's series settings turn friends-who-viewed off.
            // Otherwise all three are shown.
            if (AppSession.getInstance().getMainUser().isGuest() || item.getFriend_view_count() == 0 || !AppSession.getInstance().getObvoMexClient().getSeries_setting().isFriends_who_viewed_enabled()) {

                viewHolder.tvCount.setVisibility(View.GONE);
                viewHolder.layoutViewWho.setVisibility(View.GONE);
                viewHolder.viewUserIcon.setVisibility(View.GONE);
            } else {
                viewHolder.tvCount.setVisibility(View.VISIBLE);
                viewHolder.layoutViewWho.setVisibility(View.VISIBLE);
                viewHolder.viewUserIcon.setVisibility(View.VISIBLE);
            }
            // The custom layout receives the raw count in both cases.
            viewHolder.layout_who_view.checkifFriendsWhoViewdEnabled(item.getFriend_view_count());
            viewHolder.tvCount.setText(item.getFriend_view_count() + "");

            // Both SDK branches apply the same CMS primary color to the learn-more link.
            if (Build.VERSION.SDK_INT >= 23) {
                viewHolder.learn_more_text_in_list_item.setTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));
            } else {
                viewHolder.learn_more_text_in_list_item.setTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));
            }
            // Date and title colors are applied again here through checkIfNullColor. A null or
            // empty theme color now gives white, where the earlier block would have thrown on it.
            if (movieThemeInfo != null) {
                viewHolder.video_date.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getDate_color())));
                viewHolder.tvTitle.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getTitle_color())));
            }
            // Panel visibility is rebuilt from expandedPosition on every bind. Without this, a
            // recycled view could show the panel that belonged to another row.
            if (expandedPosition == position) {
                setLearnMoreDetailsForEpisodes(item, viewHolder, position);
                viewHolder.learn_more_description.setVisibility(View.VISIBLE);
            } else {
                viewHolder.learn_more_description.setVisibility(View.GONE);
            }
            if (movieThemeInfo != null)
                viewHolder.learn_more_description.setBackgroundColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getRow_bg_Color())));
            // A new listener is set on each bind and captures this row's item, holder and
            // position. That replaces whatever listener a recycled view carried for its previous
            // row.
            viewHolder.learn_more_text_in_list_item.setOnClickListener(new View.OnClickListener() {
                                                                           @Override
                                                                           public void onClick(View v) {
                                                                               if (v != null) {
                                                                                   // Toggles the panel. Collapsing sets
                                                                                   // expandedPosition to -1. Expanding fills the
                                                                                   // details first, then records this row as the
                                                                                   // expanded one.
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

                                                                                   // Rebinding every visible row lets the check against
                                                                                   // expandedPosition close a panel that was open on
                                                                                   // another row. For example, opening row 4 while row
                                                                                   // 2 is open leaves only row 4 expanded.
                                                                                   notifyDataSetChanged();
                                                                               }
                                                                           }
                                                                       }
            );

            // The default thumbnail is requested only when the content's thumbnail URL is
            // non-null.
            if (item.getContent().getImages().getThumbnail().getOriginalUrl() != null)
                ImageHelper.displayAvpDefaultImage(item.getContent().getImages().getThumbnail().getOriginalUrl(), viewHolder.ivLogo);

            // The banner has its own try, so a failure here does not skip the steps that follow.
            try {
                if (item.getContent().is_new_banner_enabled()) {
                    ImageHelper.displayMovieImage(item.getContent().getNew_banner_image(), viewHolder.newImageView, new SimpleImageLoadingListener());
                    viewHolder.newImageView.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.newImageView.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            try {
                // The view-count icon is tinted only when the theme gives a non-empty views color.
                // A parse failure only prints the stack trace.
                if (movieThemeInfo != null
                        && movieThemeInfo.getNumber_of_views_color() != null
                        && !movieThemeInfo.getNumber_of_views_color().isEmpty())
                    viewHolder.viewUserIcon.setColorFilter(Color.parseColor(movieThemeInfo.getNumber_of_views_color()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Items with theme info reload the content thumbnail when a discussion image URL
            // exists. Single-video items instead override the title with the trimmed single-video
            // title and the logo with their own image, preferring a ready bitmap over loading the
            // URL.
            if (item.getThemeInfo() != null) {
                if (item.getAftyDiscussionImageUrl() != null)
                    ImageHelper.displayAvpDefaultImage(item.getContent().getImages().getThumbnail().getOriginalUrl(), viewHolder.ivLogo);
            } else if (item.isSingleVideoItem()) {
                if (item.getSingleVideoTitle() != null)
                    viewHolder.tvTitle.setText(item.getSingleVideoTitle().trim());

                if (item.getSingleVideoThumb() != null)
                    viewHolder.ivLogo.setImageBitmap(item.getSingleVideoThumb());
                else
                    ImageHelper.displayAvpDefaultImage(item.getSingleVideoThumbUrl(), viewHolder.ivLogo);
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Fills the expanded learn-more panel. It is called both while binding the row that matches
     * expandedPosition and from the learn-more click before the panel is shown. A null item leaves
     * the panel untouched.
     */
    private void setLearnMoreDetailsForEpisodes(final NewsFeedItem item, final VideoRowHolder viewHolder, final int position) {
        if (item != null) {
            try {
                // Close hides the panel and clears expandedPosition without calling
                // notifyDataSetChanged, so no other row is rebound.
                viewHolder.closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.learn_more_description.setVisibility(View.GONE);
                        viewHolder.learn_more_description.setTag(null);
                        expandedPosition = -1;
                    }
                });

                viewHolder.video_name_learnMoreLayout.setText(item.getContent().getTitle());
                // The singular string is used only for a count of exactly 1. For example, 1 gives
                // "1" plus friend_also_watch_this, while 0 and 3 use friends_also_watch_this.
                viewHolder.number_of_friends_who_viewed_text.setText(item.getFriend_view_count() + " " + (item.getFriend_view_count() == 1 ? getContext().getString(R.string.friend_also_watch_this) : getContext().getString(R.string.friends_also_watch_this)));
                try {
                    if (Build.VERSION.SDK_INT >= 23) {
                        viewHolder.profile_place_holder_image.setColorFilter(AppUtils.getObvomexPrimaryColorCms(mContext));
                    } else {
                        viewHolder.profile_place_holder_image.setColorFilter(AppUtils.getObvomexPrimaryColorCms(mContext));
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
                viewHolder.video_name_learnMoreLayout.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getTitle_color())));
                try {
                    // Extras rows never show an episode number. Episode rows show the episode_name
                    // string followed by the number, colored from the theme.
                    if (isViewExtras) {
                        viewHolder.video_episode_number_learnMoreLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.video_episode_number_learnMoreLayout.setVisibility(View.VISIBLE);
                        viewHolder.video_episode_number_learnMoreLayout.setText(getContext().getString(R.string.epishod_name) + " " + item.getContent().getEpisode_number());
                        viewHolder.video_episode_number_learnMoreLayout.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getEpisode_number_color())));
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                viewHolder.video_date_learnMoreLayout.setText(item.getContent().getRelease_date() + "");
                viewHolder.video_date_learnMoreLayout.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getDate_color())));
                // The whole duration in minutes. For example, 5430 seconds gives 90, shown as "90"
                // followed by mins_text.
                int minutes = item.getContent().getDuration() / 60;
                viewHolder.season_duration.setText(minutes + " " + getContext().getString(R.string.mins_text));
                viewHolder.season_duration.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getDuration_color())));
                if (Build.VERSION.SDK_INT >= 23) {
                    viewHolder.number_of_friends_who_viewed_text.setTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));
                } else {
                    viewHolder.number_of_friends_who_viewed_text.setTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));
                }
                String captionText;
                // A null caption, an empty one, or the literal text "null" in any letter case
                // falls back to the empty_caption_in_video string.
                if (item.getContent().getCaption() != null && !item.getContent().getCaption().equalsIgnoreCase("null") && !item.getContent().getCaption().isEmpty()) {
                    captionText = item.getContent().getCaption();
                } else {
                    captionText = mContext.getString(R.string.empty_caption_in_video);
                }
                viewHolder.learn_more_description.setBackgroundColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getRow_bg_Color())));
                viewHolder.video_description_learnMoreLayout.setText(captionText);
                try {
                    viewHolder.video_description_learnMoreLayout.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getCaption_text_color())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Opens WhoWatchedActivity for this row's item.
                viewHolder.viewWho.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WhoWatchedActivity.start(mContext, item);
                    }
                });

                // Applies theme colors to the title, date, view-who border and text, and caption.
                if (movieThemeInfo != null) {
                    viewHolder.video_name_learnMoreLayout.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getTitle_color())));
                    viewHolder.video_date_learnMoreLayout.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getDate_color())));
                    // The cast requires the view-who background to be a GradientDrawable. Any
                    // other drawable type throws, and the outer catch logs it.
                    GradientDrawable gradientDrawable = ((GradientDrawable) viewHolder.viewWho.getBackground());
                    gradientDrawable.setStroke(2, Color.parseColor(checkIfNullColor(movieThemeInfo.getView_who_border_color())));
                    viewHolder.viewWho.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getView_who_text_color())));

                    try {
                        viewHolder.video_description_learnMoreLayout.setTextColor(Color.parseColor(checkIfNullColor(movieThemeInfo.getCaption_text_color())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // This block runs after the theme block, so the stroke and text color it sets
                // replace the theme's view-who colors. It also fills the button with black_87.
                GradientDrawable gradientDrawable = ((GradientDrawable) viewHolder.viewWho.getBackground());
                if (Build.VERSION.SDK_INT >= 23) {
                    gradientDrawable.setStroke(2, AppUtils.getObvomexPrimaryColorCms(mContext));
                    // getColor(int, Theme) is only available from API 23, which is why the version
                    // check exists here. Older versions use the single-argument form.
                    gradientDrawable.setColor(mContext.getResources().getColor(R.color._mm_black_87, null));
                    viewHolder.viewWho.setTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));
                } else {
                    gradientDrawable.setStroke(2, AppUtils.getObvomexPrimaryColorCms(mContext));
                    gradientDrawable.setColor(mContext.getResources().getColor(R.color._mm_black_87));
                    viewHolder.viewWho.setTextColor(AppUtils.getObvomexPrimaryColorCms(mContext));
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Records the playing row for the active tab, clears the other tab's field to -1, and rebinds
     * the list so play-button tints move to the new row.
     */
    public void setCurrentVideoPosition(int position) {
        if (isMovieTabSelected) {
            currentVideoPositionMovie = position;
            currentVideoPositionExtra = -1;
        } else {
            currentVideoPositionMovie = -1;
            currentVideoPositionExtra = position;
        }
        notifyDataSetChanged();
    }

    public int getCurrentVideoPosition() {
        // Returns -1 when nothing is playing in the active tab.
        return isMovieTabSelected ? currentVideoPositionMovie : currentVideoPositionExtra;
    }

    /**
     * True while a row exists after the current one. With 5 rows, position 3 gives 4 > 3, which is
     * true, and position 4 gives 4 > 4, which is false. With no position set and an empty list, -1
     * > -1 is false.
     */
    public boolean hasNextVideo() {
        return isMovieTabSelected ? (getCount() - 1 > currentVideoPositionMovie) :
                (getCount() - 1 > currentVideoPositionExtra);
    }

    /**
     * True only from position 1 upward. Position 0 gives -1 >= 0, which is false, and so does an
     * unset -1.
     */
    public boolean hasPreviousVideo() {
        return isMovieTabSelected ? ((currentVideoPositionMovie - 1) >= 0) :
                ((currentVideoPositionExtra - 1) >= 0);
    }

    public void setHighlightedColor(int avpColorDefault) {
        this.highlightingColor = avpColorDefault;
    }

    public void setRowColor(int avpColorDefault) {
        this.avpColor = avpColorDefault;
    }

    /**
     * A null root is ignored. Otherwise the root gets highlightingColor when the active tab's
     * current position is 0, and avpColor in every other case, including -1.
     */
    public void setListBgColor(View rootView) {
        if (rootView != null) {
            if (isMovieTabSelected) {
                rootView.setBackgroundColor(currentVideoPositionMovie == 0 ? highlightingColor : avpColor);
            } else {
                rootView.setBackgroundColor(currentVideoPositionExtra == 0 ? highlightingColor : avpColor);
            }
        }
    }

    /**
     * Because the field is static, this affects every instance. Views already built keep their old
     * divider color until new holders are created.
     */
    public void setDividerColor(int avpColorDefault) {
        dividerColor = avpColorDefault;
    }


    /**
     * Builds the list of lock cards for the item, shows the lock layout when there is something to
     * show, and wires the layout to open the bottom sheet with those cards. After that it tints
     * the play button by play state, whether or not the item has access data.
     */
    public void setSubscriberInfo(NewsFeedItem item, EpisodesViewHolder viewHolders, int position) {

        // Hidden first so a recycled row does not keep the lock shown from its previous item. It
        // is made visible again only by the access branches below.
        if (viewHolders.locked_layout != null)
            viewHolders.locked_layout.setVisibility(View.GONE);
        final ArrayList<LockedContentCard> lockedItems = new ArrayList<>();

        // Items without access data get no lock cards and no lock listener.
        if (item.getAccess() != null) {
            List<String> accessLevels = item.getAccess().getAccessLevels();
            if (accessLevels.size() > 0) {

                if (viewHolders.locked_layout != null)
                    viewHolders.locked_layout.setVisibility(View.VISIBLE);

                LockedContentCard accessCard = new LockedContentCard();

                // Access-level cards use item type 2, and the coins card below uses type 1.
                accessCard.setItemType(2);

                SubscriptionControlBean subscription_controls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                // A VIP card prefers the subscription's small icon, chosen by whether the item is
                // locked for trial users. With no subscription controls or a blank icon URL, it
                // falls back to the text "VIP".
                if (subscription_controls != null && accessLevels.contains("VIP")) {
                    String vipIconUrl = subscription_controls.getSubscription_small_icon(item.getAccess().isLockedForTrialUser());
                    if (!StringUtils.isBlank(vipIconUrl)) {
                        accessCard.setVipIconUrl(vipIconUrl);
                    } else {
                        if (accessLevels.contains("VIP")) {
                            accessCard.setTitle("VIP");
                        }
                    }
                } else {
                    if (accessLevels.contains("VIP")) {
                        accessCard.setTitle("VIP");
                    }
                }

                // The access card is added only for VIP. Other access levels only produce the
                // extra card for the user's access-level text when that text is non-empty.
                if (accessLevels.contains("VIP"))
                    lockedItems.add(accessCard);

                if (!TextUtils.isEmpty(item.getAccess().getUserAccessLevelText()))

                {
                    LockedContentCard accessTrialLevel = new LockedContentCard();
                    accessTrialLevel.setItemType(2);
                    accessTrialLevel.setTitle(item.getAccess().getUserAccessLevelText());
                    lockedItems.add(accessTrialLevel);
                }

            }

            // A coins card is always built, but it is added only if one of the branches below
            // gives it an amount.
            LockedContentCard coinsCard = new LockedContentCard();
            coinsCard.setItemType(1);

            int unlockType = item.getUnlockType();

            // Live-chat or self-published content shows its coin cost only to a local user whose
            // verified flag equals "true" in any letter case, and only when that cost is above 0.
            if (item.getContent().isLive_chat_created() || item.getContent().isSelf_published()) {
                if (AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true")) {
                    if (item.getAccess().getCoinAccessCost() > 0) {
                        if (viewHolders.locked_layout != null)
                            viewHolders.locked_layout.setVisibility(View.VISIBLE);

                        if (AppSession.getInstance().getObvoMexClient() != null)
                            coinsCard.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());

                        coinsCard.setCoinAmount(StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));
                    }
                }
            }

            // Unlock types 1 and 4 set the amount and overwrite any amount set above. Reward items
            // use the content's point cost, and other items use the access coin cost.
            if (unlockType == 1 || unlockType == 4) {

                if (viewHolders.locked_layout != null)
                    viewHolders.locked_layout.setVisibility(View.VISIBLE);

                if (AppSession.getInstance().getObvoMexClient() != null)
                    coinsCard.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());

                coinsCard.setCoinAmount("reward".equals(item.getType()) ? StringUtils.formatRelativeNumber(item.getContent().getPointCost()) : StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));
            }


            // An empty or null amount means no coin card.
            if (!TextUtils.isEmpty(coinsCard.getCoinAmount()))
                lockedItems.add(coinsCard);

            // The card list is stored in the tag and captured by the listener, so the bottom sheet
            // receives the cards built for this bind.
            if (viewHolders.locked_layout != null) {
                viewHolders.locked_layout.setTag(lockedItems);
                viewHolders.locked_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.setContentLockedOnBottomSheet(mContext, lockedItems, item);
                    }
                });
            }
        }

        // In the active tab, the current row's play button gets the CMS primary color with SRC_IN.
        // Other rows get the theme's play color, or white if that color is empty. With no theme,
        // the filter is cleared.
        if (viewHolders.ivPlayBtnSingle != null) {
            int primaryColor = AppUtils.getObvomexPrimaryColorCms(mContext);
            if (isMovieTabSelected) {
                if (position == currentVideoPositionMovie) {
                    viewHolders.ivPlayBtnSingle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                } else {
                    if (movieThemeInfo != null)
                        viewHolders.ivPlayBtnSingle.setColorFilter(Color.parseColor(checkIfNullColor(movieThemeInfo.getPlay_button_color())), PorterDuff.Mode.SRC_IN);
                    else
                        viewHolders.ivPlayBtnSingle.clearColorFilter();
                }
            } else {
                if (position == currentVideoPositionExtra) {
                    viewHolders.ivPlayBtnSingle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                } else {
                    if (movieThemeInfo != null)
                        viewHolders.ivPlayBtnSingle.setColorFilter(Color.parseColor(checkIfNullColor(movieThemeInfo.getPlay_button_color())), PorterDuff.Mode.SRC_IN);
                    else
                        viewHolders.ivPlayBtnSingle.clearColorFilter();
                }
            }
            viewHolders.ivPlayBtnSingle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty gives white ("#ffffff"). Any other string is returned unchanged, so a
     * malformed value still reaches Color.parseColor as is.
     */
    private String checkIfNullColor(String color) {
        if (color == null || color.isEmpty())
            return "#ffffff";
        else
            return color;
    }

    // Fills the episode label, duration and release date slots in order; the rating row shows only if any slot is filled.
    private void setEpisodeNoAndDate(VideoRowHolder convertView, NewsFeedItem item) {
        // Slots follow list order, not meaning. When the episode entry is absent, as on extras
        // rows, the duration fills the episode_number view and the date fills the duration view.
        // For example, a duration plus a date shows the duration in slot 0, the date in slot 1,
        // and leaves the date layout hidden.
        ArrayList<String> tempList = new ArrayList<>();
        String episodeNumeber = item.getContent().getEpisode_number();
        // The label prefix comes from the client's episode listing label when it is non-blank, and
        // otherwise from the epishod_name string.
        if (!isViewExtras && !StringUtils.isBlank(episodeNumeber)) {
            String labelName;
            if (AppSession.getInstance().getObvoMexClient().getEpisode_listing_label() != null && !AppSession.getInstance().getObvoMexClient().getEpisode_listing_label().trim().isEmpty()) {
                labelName = AppSession.getInstance().getObvoMexClient().getEpisode_listing_label() + " " + item.getContent().getEpisode_number();
            } else {
                labelName = getContext().getString(R.string.epishod_name) + " " + item.getContent().getEpisode_number();
            }
            tempList.add(labelName);
        }


        String timeDuration = AppUtils.getFormatedDurationMovieSeries(item.getContent().getDuration());
        if (!StringUtils.isBlank(timeDuration)) {
            tempList.add(timeDuration);
        }

        String date = item.getContent().getRelease_date();
        if (!StringUtils.isBlank(date)) {
            tempList.add(date);
        }
        // All three slots are hidden first so a recycled row never keeps a value from its previous
        // item.
        convertView.episode_number.setVisibility(View.GONE);
        convertView.video_duration_layout_episodes.setVisibility(View.GONE);
        convertView.video_date_layout_episodes.setVisibility(View.GONE);
        boolean isItemAvailable = false;
        for (int i = 0; i < tempList.size(); i++) {
            String item1 = tempList.get(i);
            if (StringUtils.isBlank(item1)) {
                break;
            }
            isItemAvailable = true;
            switch (i) {
                case 0:
                    convertView.episode_number.setVisibility(View.VISIBLE);
                    convertView.episode_number.setText(item1);
                    break;
                case 1:
                    convertView.video_duration_layout_episodes.setVisibility(View.VISIBLE);
                    convertView.video_duration.setText(item1);
                    break;
                case 2:
                    convertView.video_date_layout_episodes.setVisibility(View.VISIBLE);
                    convertView.video_date.setText(item1);
                    break;

            }
        }
        // The whole metadata row is hidden when none of the three values is available.
        convertView.video_rating_layout.setVisibility(isItemAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds the title, logo, row background and dividers to the shared holder. Both dividers take
     * the static dividerColor once, at construction.
     */
    private static class VideoRowHolder extends EpisodesViewHolder {
        private final TextView tvTitle;
        public final ImageView ivLogo;
        private final View rowBg;
        private final View rowDivider;
        /**
         * This field hides the base class field of the same name. Both are looked up from the same
         * id, so they reach the same view.
         */
        private final View divider_learn_more;

        private VideoRowHolder(View convertView) {
            super(convertView);
            tvTitle = (TextView) convertView.findViewById(R.id.meta_data_title);
            ivLogo = (ImageView) convertView.findViewById(R.id.meta_data_logo);
            rowBg = convertView.findViewById(R.id.row_root_layour);
            rowDivider = convertView.findViewById(R.id.divider);
            rowDivider.setBackgroundColor(dividerColor);
            divider_learn_more = convertView.findViewById(R.id.divider_learn_more);
            divider_learn_more.setBackgroundColor(dividerColor);
        }
    }


    /**
     * Looks up every row view once and keeps the references for reuse. A view the inflated layout
     * lacks stays null, which is why some callers check for null before using it.
     */
    public static class EpisodesViewHolder {
        TextView tvCount, video_name_learnMoreLayout, video_date_learnMoreLayout, viewWho, number_of_friends_who_viewed_text, video_episode_number_learnMoreLayout
                , video_duration, episode_number, video_date, learn_more_text_in_list_item, season_duration;
        ImageView ivPlayBtnSingle, closeBtn, profile_place_holder_image, newImageView, viewUserIcon;
        LinearLayout video_duration_layout_episodes, video_date_layout_episodes, video_rating_layout;
        View layoutViewWho, learn_more_description, divider_learn_more, locked_layout;
        View rootView;
        EditText video_description_learnMoreLayout;
        FriendsWhoViewedLL layout_who_view;


        public EpisodesViewHolder(View rootView) {
            this.rootView = rootView;
            newImageView = (ImageView) rootView.findViewById(R.id.newImageView);
            ivPlayBtnSingle = (ImageView) rootView.findViewById(R.id.btn_play);
            video_duration = (TextView) rootView.findViewById(R.id.video_duration);
            episode_number = (TextView) rootView.findViewById(R.id.episode_number);
            video_date = (TextView) rootView.findViewById(R.id.video_date);
            learn_more_text_in_list_item = (TextView) rootView.findViewById(R.id.learn_more_text_in_list_item);
            tvCount = (TextView) rootView.findViewById(R.id.tvCount);
            layoutViewWho = rootView.findViewById(R.id.btn_who_view);
            viewWho = (TextView) rootView.findViewById(R.id.view_who_btn);
            video_name_learnMoreLayout = (TextView) rootView.findViewById(R.id.video_name);
            video_episode_number_learnMoreLayout = (TextView) rootView.findViewById(R.id.video_rating);
            video_date_learnMoreLayout = (TextView) rootView.findViewById(R.id.video_date_learn);
            number_of_friends_who_viewed_text = (TextView) rootView.findViewById(R.id.number_of_friends_who_viewed_text);
            profile_place_holder_image = (ImageView) rootView.findViewById(R.id.profile_place_holder_image);
            closeBtn = (ImageView) rootView.findViewById(R.id.close_btn);
            video_description_learnMoreLayout = (EditText) rootView.findViewById(R.id.video_description);
            learn_more_description = rootView.findViewById(R.id.learn_more_description);
            divider_learn_more = rootView.findViewById(R.id.divider_learn_more);
            season_duration = (TextView) rootView.findViewById(R.id.season_duration);
            viewUserIcon = (ImageView) rootView.findViewById(R.id.viewUserIcon);
            layout_who_view = (FriendsWhoViewedLL) rootView.findViewById(R.id.layout_who_view);
            video_duration_layout_episodes = (LinearLayout) rootView.findViewById(R.id.video_duration_layout);
            video_date_layout_episodes = (LinearLayout) rootView.findViewById(R.id.video_date_layout);
            video_rating_layout = (LinearLayout) rootView.findViewById(R.id.video_rating_layout);
            locked_layout = rootView.findViewById(R.id.locked_layout);
        }
    }

}
