package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The news feed: one card per feed item, in the card style of the client (old or new layouts),
 * for every card type the feed serves, and the Facebook native ads placed between them. Taps on
 * a card's parts go to the screen's OnSubItemClickListener with the tapped view; the screen tells
 * the parts apart by view id. Rows are recycled per card type.
 * <p>
 * It also keeps the feed's paging (the next page link of the last page read).
 */
public class NewsFeedAdapter extends FeedForumParentAdapter<NewsFeedItem> {

    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    public enum FeedType {
        FEATURED_FEED,
        REGULAR_FEED
    }

    /**
     * Told about an inline-played audio card's progress ring while its row is bound: the ring of
     * the card that is playing (onSongChangeProgress), or of a card that is not
     * (onSongProgressSetZero).
     */
    public interface SongChangeProgress {
        void onSongChangeProgress(View view);

        void onSongProgressSetZero(View view);
    }

    // Row types, one per holder class (and layout pair).
    private static final int TYPE_DISCUSSION = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_ADVANCE_AUDIO = 3;
    private static final int TYPE_ADVANCE_AUDIO_PLAYLIST = 4;
    private static final int TYPE_SOCIAL_ITEM = 5;
    private static final int TYPE_CLIENT_CHALLENGE = 6;
    private static final int TYPE_ARTICLE = 7;
    private static final int TYPE_PRODUCT = 8;
    private static final int TYPE_REWARD = 9;
    private static final int TYPE_PHOTO = 10;
    private static final int TYPE_PHOTO_GALLERY = 11;
    private static final int TYPE_COMIC = 12;
    private static final int TYPE_QUIZ = 13;
    private static final int TYPE_POLL = 14;
    private static final int TYPE_GIF = 15;
    private static final int TYPE_MOVIE = 16;
    private static final int TYPE_SERIES = 17;
    private static final int TYPE_DEAL = 18;
    private static final int TYPE_FACEBOOK_AD = 19;
    // Advertisement cards use the alternate layout of their card type, so they get rows of their own.
    private static final int TYPE_VIDEO_AD = 20;
    private static final int TYPE_ARTICLE_AD = 21;
    private static final int TYPE_PHOTO_AD = 22;
    private static final int TYPE_GIF_AD = 23;
    private static final int TYPE_COUNT = 24;

    private final SongChangeProgress songChangeProgress;
    private NewsFeedPagination pagination;

    public NewsFeedAdapter(Context context, SongChangeProgress songChangeProgress, ListView listView) {
        super(context, listView);
        this.songChangeProgress = songChangeProgress;
    }

    // ------------------------------------------------------------------------------- the list

    @Override
    public NewsFeedItem getItem(int position) {
        return (NewsFeedItem) super.getItem(position);
    }

    /**
     * The card with this id, or null when the list has none.
     */
    public NewsFeedItem getItem(String id) {
        if (id == null) {
            return null;
        }
        for (Response response : getAllItems()) {
            if (response instanceof NewsFeedItem && id.equals(((NewsFeedItem) response).getId())) {
                return (NewsFeedItem) response;
            }
        }
        return null;
    }

    /**
     * Where the card with item's id is in the list (the player holds its own copies of cards);
     * -1 when it is not there.
     */
    public int getItemPosition(NewsFeedItem item) {
        if (item == null) {
            return -1;
        }
        List<Response> items = getAllItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof NewsFeedItem && item.getId() != null
                    && item.getId().equals(((NewsFeedItem) items.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The paging of the last page read; null before the first page and after a reset.
     */
    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    /**
     * Back to the regular feed's cards: a featured feed's styling (the shared featured feed type
     * and the text views it colours) no longer applies to the rows built from now on.
     */
    public void resetAdapterToNormalViews() {
        setFeedType(FeedType.REGULAR_FEED);
        textviews.clear();
    }

    /**
     * Takes the like and comment counts a detail screen left in the LikeAndCommentTracker for
     * cards of this list, and shows them.
     */
    public void updateLikeAndComment() {
        LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
        for (Response response : getAllItems()) {
            if (!(response instanceof NewsFeedItem)) {
                continue;
            }
            NewsFeedItem item = (NewsFeedItem) response;
            LikeAndCommentTracker.LikeAndComments counts = tracker.getItem(item.getId());
            if (counts != null) {
                item.setLikes_count(counts.likes);
                item.setTotalComments(counts.comments);
                item.setHas_liked(counts.hasLiked);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A tapped #hashtag searches the feed for it.
     */
    @Override
    public void onSpannableClick(String hashTag) {
        if (songChangeProgress instanceof androidx.appcompat.widget.SearchView.OnQueryTextListener) {
            ((androidx.appcompat.widget.SearchView.OnQueryTextListener) songChangeProgress).onQueryTextSubmit("#" + hashTag);
        }
    }

    // ------------------------------------------------------------------------------- row types

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        NewsFeedItem item = getItem(position);
        String type = item.getType() == null ? "" : item.getType().toLowerCase(Locale.ROOT);
        switch (type) {
            case "video":
                return TYPE_VIDEO;
            case "videoadvertisement":
                return TYPE_VIDEO_AD;
            case "audiotrack":
                if (Constants.IS_AAP_ENABLED) {
                    return item.isAudioAlbum() || item.isAudioPlaylist() ? TYPE_ADVANCE_AUDIO_PLAYLIST : TYPE_ADVANCE_AUDIO;
                }
                return TYPE_AUDIO;
            case "socialitem":
                return TYPE_SOCIAL_ITEM;
            case "clientchallenge":
                return TYPE_CLIENT_CHALLENGE;
            case "article":
                return TYPE_ARTICLE;
            case "articleadvertisement":
                return TYPE_ARTICLE_AD;
            case "product":
                return TYPE_PRODUCT;
            case "reward":
                return TYPE_REWARD;
            case "photo":
                return item.getContent() != null && item.getContent().getChild_card_type() == 1 ? TYPE_PHOTO_GALLERY : TYPE_PHOTO;
            case "photoadvertisement":
                return TYPE_PHOTO_AD;
            case "comic":
                return TYPE_COMIC;
            case "quiz":
                return TYPE_QUIZ;
            case "poll":
                return TYPE_POLL;
            case "gif":
                return TYPE_GIF;
            case "gifadvertisement":
                return TYPE_GIF_AD;
            case "movie":
            case "movieextra":
            case "seasonepisode":
            case "episode":
                return TYPE_MOVIE;
            case "season":
            case "series":
            case "seasonextra":
                return TYPE_SERIES;
            case "deal":
                return TYPE_DEAL;
            case "facebookadvertisement":
                return TYPE_FACEBOOK_AD;
            default:
                return TYPE_DISCUSSION;
        }
    }

    /**
     * Advertisement cards take the alternate layout: time in tvTime, no top-right menu.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_VIDEO:
                return getVideoView(position, convertView, parent, false);
            case TYPE_VIDEO_AD:
                return getVideoView(position, convertView, parent, true);
            case TYPE_ARTICLE_AD:
                return getNewsArticleView(position, convertView, parent, true);
            case TYPE_PHOTO_AD:
                return getPhotoView(position, convertView, parent, true);
            case TYPE_GIF_AD:
                return getGIFView(position, convertView, parent, true);
            case TYPE_AUDIO:
                return getAudioView(position, convertView);
            case TYPE_ADVANCE_AUDIO:
                return getAdvanceAudioView(position, convertView);
            case TYPE_ADVANCE_AUDIO_PLAYLIST:
                return getAdvanceAudioPlaylistView(position, convertView);
            case TYPE_SOCIAL_ITEM:
                return getSocialItemView(position, convertView);
            case TYPE_CLIENT_CHALLENGE:
                return getClientChallengeView(position, convertView);
            case TYPE_ARTICLE:
                return getNewsArticleView(position, convertView, parent, false);
            case TYPE_PRODUCT:
                return getMerchandiseView(position, convertView);
            case TYPE_REWARD:
                return getRewardView(position, convertView);
            case TYPE_PHOTO:
                return getPhotoView(position, convertView, parent, false);
            case TYPE_PHOTO_GALLERY:
                return getPhotoGalleryView(position, convertView);
            case TYPE_COMIC:
                return getComicView(position, convertView);
            case TYPE_QUIZ:
                return getTriviaView(position, convertView);
            case TYPE_POLL:
                return getPollView(position, convertView);
            case TYPE_GIF:
                return getGIFView(position, convertView, parent, false);
            case TYPE_MOVIE:
                return getMovieView(position, convertView);
            case TYPE_SERIES:
                return getSeriesView(position, convertView);
            case TYPE_DEAL:
                return getDealsView(position, convertView);
            case TYPE_FACEBOOK_AD:
                return getFacebookAdsView(position, convertView, parent, false, AppDelegate.getNativeAdsManager());
            default:
                return getDiscussionView(position, convertView);
        }
    }

    // ------------------------------------------------------------------------------- helpers

    private int layout(int oldLayout, int newLayout) {
        return cardLayoutType == CardLayout.NEW_CARD ? newLayout : oldLayout;
    }

    /**
     * One listener per bind, carrying this row's card and position.
     */
    private View.OnClickListener redirect(final NewsFeedItem element, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, element, position);
            }
        };
    }

    private static void setOnClick(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Shows text, or hides the view when the text is blank.
     */
    private static void showText(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        if (text == null || StringUtils.isBlank(text.toString())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    /**
     * Themes the card and its buttons: all at once on new cards, one by one on old cards.
     */
    private void themeCard(NewsFeedItem element, BaseViewHolder holder, Button... buttons) {
        if (cardLayoutType == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(element, holder, buttons);
        } else if (buttons.length == 0) {
            populateThemeInfo(element, holder, null);
        } else {
            for (Button button : buttons) {
                populateThemeInfo(element, holder, button);
            }
        }
    }

    /**
     * The more-options menu is offered on self-published cards to their verified publishers.
     */
    private void bindMoreOptions(final NewsFeedItem element, final BaseViewHolder holder, final int position) {
        if (holder.ivMoreOptions == null) {
            return;
        }
        MainUser user = AppSession.getInstance().getMainUser();
        if (element.getContent().isSelf_published() && user != null && !StringUtils.isBlank(user.getVerified())
                && user.getVerified().equalsIgnoreCase("true")) {
            holder.ivMoreOptions.setVisibility(View.VISIBLE);
            holder.ivMoreOptions.setOnClickListener(redirect(element, position));
            if (cardThemeAttr != null && cardThemeAttr.getCard_title_color() != null) {
                AppUtils.changeImageViewTintColor(getContext(), holder.ivMoreOptions, Color.parseColor(cardThemeAttr.getCard_title_color()));
            } else {
                AppUtils.changeImageViewTintColor(getContext(), holder.ivMoreOptions);
            }
        } else {
            holder.ivMoreOptions.setVisibility(View.GONE);
        }
    }

    private static void showEdited(NewsFeedItem element, ImageView ivEdited) {
        if (ivEdited != null) {
            ivEdited.setVisibility(element.getLastUpdateTime() != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads the client's icon into iconView; a failed load keeps the layout's icon.
     */
    private static void loadIcon(String url, final ImageView iconView) {
        if (StringUtils.isBlank(url) || iconView == null) {
            return;
        }
        ImageLoader.getInstance().loadImage(url, ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    iconView.setImageBitmap(loadedImage);
                }
            }
        });
    }

    private String getCoinsName() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        if (client != null && !StringUtils.isBlank(client.getCoins_name())) {
            return client.getCoins_name();
        }
        return getContext().getString(R.string.label_coins);
    }

    private static String promoImage(NewsFeedItem element) {
        if (element.getContent().getImages() != null && element.getContent().getImages().getPromo() != null) {
            return element.getContent().getImages().getPromo().getOriginalUrl();
        }
        return element.getAftyDiscussionImageUrl();
    }

    // ------------------------------------------------------------------------------- discussion

    private View getDiscussionView(final int position, View convertView) {
        final DiscussionViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_newsfeed_discussion, R.layout.item_newsfeed_discussion_new), null);
            holder = new DiscussionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DiscussionViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);
        View.OnClickListener listener = redirect(element, position);

        populateUserInfo(element, holder);
        populateDiscussionDetails(element, holder, position);
        populateCardImageInfo(element, holder, position);
        themeCard(element, holder, holder.btnCallToAction, holder.btnJoinLiveChat);

        String caption = element.getContent().getCaption();
        holder.btnCallToAction.setVisibility(View.GONE);
        if (element.getContent().isLive_chat_created()) {
            // A live chat card: joining goes through the live chat button while the chat runs.
            holder.tvDiscussionTitle.setVisibility(View.GONE);
            holder.btnJoinLiveChat.setBackgroundColor(getThemeColor());
            holder.btnJoinLiveChat.setVisibility(element.getContent().isStatus() ? View.VISIBLE : View.GONE);
        } else {
            holder.btnJoinLiveChat.setVisibility(View.GONE);
            showText(holder.tvDiscussionTitle, element.getContent().getTitle() == null ? null
                    : getSpannableString(element.getContent().getTitle(), this));
        }
        if (StringUtils.isBlank(caption)) {
            holder.tvDiscussionCaption.setVisibility(View.GONE);
        } else {
            holder.tvDiscussionCaption.setVisibility(View.VISIBLE);
            holder.tvDiscussionCaption.setText(caption);
            createCaptionWithShowMoreShowLess(holder.tvDiscussionCaption, element, this);
        }

        setOnClick(listener, holder.cardLayout, holder.btnJoinLiveChat, holder.ivCardActionMenu);
        bindMoreOptions(element, holder, position);
        setTextColor(holder.localTextViews, holder);
        return convertView;
    }

    // ------------------------------------------------------------------------------- audio

    /**
     * An audio track played inline in the feed (advanced audio player off).
     */
    private View getAudioView(final int position, View convertView) {
        final AudioTrackViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_newsfeed_audio, R.layout.item_newsfeed_audio_new), null);
            holder = new AudioTrackViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AudioTrackViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);
        View.OnClickListener listener = redirect(element, position);

        populateUserInfo(element, holder);
        populateDiscussionDetails(element, holder, position);
        themeCard(element, holder, holder.btnBuy);
        holder.ivCardActionMenu.setVisibility(View.VISIBLE);
        ImageHelper.displayDefaultImage(promoImage(element), holder.ivAudioImage);
        holder.tvAudioName.setText(element.getContent().getName());
        showText(holder.tvCaption, element.getContent().getCaption());

        // A card with a store link offers buying the track.
        holder.btnBuy.setVisibility(StringUtils.isBlank(element.getContent().getGooglePlayUrl()) ? View.GONE : View.VISIBLE);

        holder.ivAudioPlayerState.setImageResource(element.getContent().isPlaying() ? R.drawable.media_pause_icon : R.drawable.media_play_icon);
        // While buffering, the play/pause icon gives way to the spinner.
        boolean buffering = element.getContent().isBufering();
        holder.ivAudioPlayerState.setVisibility(buffering ? View.GONE : View.VISIBLE);
        holder.audioProgressBar.setVisibility(buffering ? View.VISIBLE : View.GONE);

        // A known progress max (ms) wins over the stored duration (s).
        int duration = element.getContent().getProgressMaxTime() > 0
                ? element.getContent().getProgressMaxTime() / 1000 : element.getContent().getDuration();
        showText(holder.tvAudioDuration, AppUtils.getFormatedDuration(duration));

        bindProgressRing(element, holder.roundProgressWav);

        // The screen finds this card's ring on the tapped view.
        holder.audioImageLayout.setTag(holder.roundProgressWav);
        setOnClick(listener, holder.audioImageLayout, holder.ivCardActionMenu, holder.btnBuy);
        setTextColor(holder.localTextViews, holder);
        return convertView;
    }

    /**
     * The ring follows the card while it plays; a card that does not play shows an empty ring
     * (rows are recycled).
     */
    private void bindProgressRing(NewsFeedItem element, RoundProgress ring) {
        if (ring == null) {
            return;
        }
        if (element.getContent().isRunningMediaState()) {
            if (songChangeProgress != null) {
                songChangeProgress.onSongChangeProgress(ring);
            }
            ring.setMax(element.getContent().getProgressMaxTime());
            ring.setProgress(element.getContent().getProgressTimeChanged());
        } else {
            if (songChangeProgress != null) {
                songChangeProgress.onSongProgressSetZero(ring);
            }
            ring.setProgress(0);
        }
    }

    /**
     * An audio track for the advanced audio player: play now, add to playlist, download or buy,
     * as the client's player settings offer them.
     */
    private View getAdvanceAudioView(final int position, View convertView) {
        final AdvanceAudioTrackViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_newsfeed_advance_audio, R.layout.item_newsfeed_advance_audio_new), null);
            holder = new AdvanceAudioTrackViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AdvanceAudioTrackViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);
        View.OnClickListener listener = redirect(element, position);

        // A card being downloaded shows how far it got and offers to stop.
        if (!element.isDownloading()) {
            holder.btnDownload.setText(getContext().getString(R.string.text_start_download));
            holder.downloadProgressBar.setVisibility(View.GONE);
        } else {
            holder.downloadProgressBar.setVisibility(View.VISIBLE);
            holder.downloadProgressBar.setProgress(Math.max(0, element.getPercent()));
            holder.btnDownload.setText(getContext().getString(R.string.text_stop_download));
        }

        populateUserInfo(element, holder);
        populateDiscussionDetails(element, holder, position);
        themeCard(element, holder, holder.btnAddToPlaylist, holder.btnPlayNow, holder.btnBuy, holder.btnDownload);
        holder.ivCardActionMenu.setVisibility(View.VISIBLE);
        ImageHelper.displayAapThumbImage(promoImage(element), holder.ivAudioImage);

        holder.tvAudioName.setText(element.getContent().getName());
        String albumName = element.getContent().getAlbum() != null ? element.getContent().getAlbum().getTitle() : null;
        holder.tvAlbumNameAAP.setText(StringUtils.isBlank(albumName) ? "" : albumName);
        holder.ivAudioPlayerState.setImageResource(element.getContent().isPlaying() ? R.drawable.media_pause_icon : R.drawable.media_play_icon);

        String releaseDate = DateUtils.formatReleaseDate(element.getContent().getRelease_date());
        showText(holder.tvReleaseDate, StringUtils.isBlank(releaseDate) ? null
                : getContext().getString(R.string.released_date) + " " + releaseDate);
        showText(holder.tvAudioDuration, AppUtils.getFormatedDuration(element.getContent().getDuration()));

        boolean isAddToPlaylist = false;
        boolean isPlayNow = false;
        boolean isDownload = false;
        if (AppUtils.getAapSetting() != null) {
            isAddToPlaylist = AppUtils.getAapSetting().isAdd_to_playlist();
            isPlayNow = AppUtils.getAapSetting().isPlay_now();
            isDownload = AppUtils.getAapSetting().isDownload() && element.getPercent() < 100;
        }
        holder.btnAddToPlaylist.setVisibility(isAddToPlaylist ? View.VISIBLE : View.GONE);
        holder.btnPlayNow.setVisibility(isPlayNow && !isDownload ? View.VISIBLE : View.GONE);
        holder.btnDownload.setVisibility(isDownload ? View.VISIBLE : View.GONE);
        // A store link wins over playing and downloading here.
        if (!StringUtils.isBlank(element.getContent().getGooglePlayUrl())) {
            holder.btnBuy.setVisibility(View.VISIBLE);
            holder.btnPlayNow.setVisibility(View.GONE);
            holder.btnDownload.setVisibility(View.GONE);
        } else {
            holder.btnBuy.setVisibility(View.GONE);
        }

        // The player settings show either the description or the wave form.
        if (AppUtils.getAapSetting() != null && AppUtils.getAapSetting().isWaveform_or_description() == 1) {
            holder.tvAudioDescri.setVisibility(View.VISIBLE);
            holder.tvAudioDescri.setText(!StringUtils.isBlank(element.getContent().getAap_description())
                    ? element.getContent().getAap_description() : element.getContent().getCaption());
            holder.waveFormLayout.setVisibility(View.GONE);
        } else {
            holder.tvAudioDescri.setVisibility(View.GONE);
            holder.waveFormLayout.setVisibility(View.VISIBLE);
        }

        bindProgressRing(element, holder.roundProgressWav);
        // Either way of playing the track lets the screen find this card's ring.
        holder.audioImageLayout.setTag(holder.roundProgressWav);
        holder.btnPlayNow.setTag(holder.roundProgressWav);
        setOnClick(listener, holder.audioImageLayout, holder.cardLayout, holder.btnAddToPlaylist, holder.btnPlayNow,
                holder.btnDownload, holder.btnBuy, holder.ivCardActionMenu);
        bindMoreOptions(element, holder, position);
        showEdited(element, holder.ivEdited);
        setTextColor(holder.localTextViews, holder);
        return convertView;
    }

    /**
     * An album or playlist, opened in the advanced audio player.
     */
    private View getAdvanceAudioPlaylistView(final int position, View convertView) {
        final AdvanceAudioPlaylistViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_newsfeed_audio_playlist, R.layout.item_newsfeed_audio_playlist_new), null);
            holder = new AdvanceAudioPlaylistViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AdvanceAudioPlaylistViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);
        View.OnClickListener listener = redirect(element, position);

        populateUserInfo(element, holder);
        populateDiscussionDetails(element, holder, position);
        themeCard(element, holder, holder.btnListenToPlaylist);
        ImageHelper.displayAapThumbImage(promoImage(element), holder.ivAudioImage);
        holder.ivCardActionMenu.setVisibility(View.GONE);

        holder.tvPlaylistName.setText(element.getContent().getTitle());
        if (element.isAudioAlbum()) {
            holder.btnListenToPlaylist.setText(String.format(getContext().getString(R.string.listen_to_album), AppUtils.getAlbumDynamicName(getContext())));
        } else {
            holder.btnListenToPlaylist.setText(getContext().getString(R.string.listen_to_playlist));
        }
        String releaseDate = DateUtils.formatReleaseDate(element.getCardDateAsString());
        String songOrTrackText = AppDelegate.getInstance().getSongName(getContext());
        holder.tvSongCountAndReleaseDate.setVisibility(View.VISIBLE);
        if (!StringUtils.isBlank(releaseDate)) {
            holder.tvSongCountAndReleaseDate.setText(getContext().getString(R.string.song_value_date_text, 1, songOrTrackText, releaseDate));
        } else {
            holder.tvSongCountAndReleaseDate.setText("1 " + songOrTrackText);
        }

        setOnClick(listener, holder.btnListenToPlaylist, holder.audioImageLayout);
        setTextColor(holder.localTextViews, holder);
        return convertView;
    }

    // ------------------------------------------------------------------------------- social

    private View getSocialItemView(final int position, View convertView) {
        final SocialItemViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_newsfeed_socialitem, R.layout.item_newsfeed_socialitem_new), null);
            holder = new SocialItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SocialItemViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);
        View.OnClickListener listener = redirect(element, position);

        // The avatar is the social network's, set below.
        populateUserInfo(element, holder, false);
        populateDiscussionDetails(element, holder, position);
        populateCardImageInfo(element, holder, position);
        showText(holder.tvTitle, element.getContent().getTitle());
        showText(holder.tvCaption, element.getContent().getCaption());

        boolean square = feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE;
        ImageView userPic = square ? holder.ivUserPictureSquare : holder.ivUserPicture;
        holder.ivUserPicture.setVisibility(square ? View.GONE : View.VISIBLE);
        holder.ivUserPictureSquare.setVisibility(square ? View.VISIBLE : View.GONE);
        String network = element.getContent().getNetwork() == null ? "" : element.getContent().getNetwork();
        switch (network) {
            case "instagram":
                userPic.setImageResource(square ? R.drawable.insta_square_icn : R.drawable.insta_round_icn);
                break;
            case "twitter":
                userPic.setImageResource(square ? R.drawable.card_avatar_twitter_square : R.drawable.card_avatar_twitter);
                break;
            case "facebook":
                userPic.setImageResource(square ? R.drawable.card_avatar_facebook_square : R.drawable.card_avatar_facebook);
                break;
            case "tumblr":
                userPic.setImageResource(square ? R.drawable.tumbler_square : R.drawable.tumbler);
                break;
            default:
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), userPic, imageOptions);
                break;
        }

        setOnClick(listener, holder.socialItemLayout, holder.tvTitle, holder.tvCaption, holder.ivCardActionMenu);
        themeCard(element, holder);
        setTextColor(holder.localTextViews, holder);
        return convertView;
    }

    // ------------------------------------------------------------------------------- challenge

    /**
     * A client challenge; child card type 1 is a referral card, opened from its button.
     */
    private View getClientChallengeView(final int position, View convertView) {
        final ClientChallengeViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_newsfeed_challenge, R.layout.item_newsfeed_challenge_new), null);
            holder = new ClientChallengeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClientChallengeViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);
        View.OnClickListener listener = redirect(element, position);
        boolean isReferral = element.getContent().getChild_card_type() == 1;

        populateUserInfo(element, holder);
        populateDiscussionDetails(element, holder, position);
        populateCardImageInfo(element, holder, position);
        themeCard(element, holder, holder.btnCallToAction);
        holder.tvTitle.setText(element.getContent().getTitle());
        holder.tvCaption.setText(element.getContent().getCaption());

        if (isReferral) {
            holder.btnCallToAction.setText(AppDelegate.getInstance().getReferralProgramCtaText());
            holder.btnCallToAction.setVisibility(View.VISIBLE);
            holder.challengeCoinLayout.setVisibility(View.GONE);
            holder.tvInstantReward.setVisibility(View.GONE);
            holder.ivCardActionMenu.setVisibility(View.GONE);
        } else {
            holder.ivCardActionMenu.setVisibility(View.VISIBLE);
            holder.btnCallToAction.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(element.getContent().getCallToAction())) {
                holder.btnCallToAction.setText(element.getContent().getCallToAction());
            } else {
                holder.btnCallToAction.setText(holder.defaultCallToAction);
            }
            // What completing the challenge earns: its coins, and an instant reward if it has one.
            int points = element.getContent().getTotal_points();
            if (points > 0) {
                holder.challengeCoinLayout.setVisibility(View.VISIBLE);
                holder.tvChallengeCoinAmount.setVisibility(View.VISIBLE);
                holder.tvChallengeCoinAmount.setText(StringUtils.formatRelativeNumber(points) + " " + getCoinsName());
                holder.ivChallengeCoinIcon.setVisibility(View.VISIBLE);
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), holder.ivChallengeCoinIcon);
                }
            } else {
                holder.challengeCoinLayout.setVisibility(View.GONE);
            }
            boolean instantReward = element.getContent().isInstantRewardEnable() && !StringUtils.isBlank(element.getContent().getInstantReward());
            holder.tvPlusSign.setVisibility(instantReward && points > 0 ? View.VISIBLE : View.GONE);
            showText(holder.tvInstantReward, instantReward ? element.getContent().getInstantReward() : null);
        }

        setOnClick(listener, holder.cardLayout, holder.btnCallToAction, holder.ivCardActionMenu);
        setTextColor(holder.localTextViews, holder);
        return convertView;
    }

    // ------------------------------------------------------------------------------- product

    /**
     * A product for sale; a product on timed sale also shows the time left (kept ticking by
     * SaleTimerTask through this holder).
     */
    private View getMerchandiseView(final int position, View convertView) {
        final MerchandiseViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_newsfeed_merchandise, R.layout.item_newsfeed_merchandise_new), null);
            holder = new MerchandiseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MerchandiseViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);
        View.OnClickListener listener = redirect(element, position);

        populateUserInfo(element, holder);
        populateDiscussionDetails(element, holder, position);
        populateCardImageInfo(element, holder, position);
        themeCard(element, holder, holder.btnBuy);
        holder.tvTitle.setText(element.getContent().getTitle());
        showText(holder.tvCaption, element.getContent().getCaption());
        if (!StringUtils.isBlank(element.getContent().getCallToAction())) {
            holder.btnBuy.setText(element.getContent().getCallToAction());
        }
        holder.btnBuy.setMaxWidth(Resources.getSystem().getDisplayMetrics().widthPixels / 2);

        // The sale state as of now; the timer task updates it every second.
        if (element.getContent().isEnable_sale_time()) {
            setVisible(holder.sale_layout, true);
            setVisible(holder.text_sell_end, true);
            if (element.isSaleEnded()) {
                setVisible(holder.timeLayout, false);
                if (holder.text_sell_end != null) {
                    holder.text_sell_end.setText(getContext().getString(R.string.sell_ended));
                }
                holder.btnBuy.setEnabled(false);
                holder.btnBuy.setAlpha(0.7f);
            } else {
                setVisible(holder.timeLayout, true);
                if (holder.text_sell_end != null) {
                    holder.text_sell_end.setText(getContext().getString(R.string.sale_ends_in));
                }
                holder.btnBuy.setEnabled(true);
                holder.btnBuy.setAlpha(1f);
            }
        } else {
            setVisible(holder.sale_layout, false);
            holder.btnBuy.setEnabled(true);
            holder.btnBuy.setAlpha(1f);
        }

        setOnClick(listener, holder.btnBuy, holder.merchandiseLayout, holder.tvTitle, holder.tvCaption, holder.ivCardActionMenu);
        setTextColor(holder.localTextViews, holder);
        return convertView;
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ------------------------------------------------------------------------------- reward

    private View getRewardView(final int position, View convertView) {
        final RewardViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_newsfeed_reward, R.layout.item_newsfeed_reward_new), null);
            holder = new RewardViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RewardViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);
        View.OnClickListener listener = redirect(element, position);

        populateUserInfo(element, holder);
        populateDiscussionDetails(element, holder, position);
        populateCardImageInfo(element, holder, position);
        holder.ivCardActionMenu.setVisibility(View.GONE);
        holder.tvTitle.setText(element.getContent().getTitle());
        holder.tvCaption.setText(element.getContent().getCaption());

        final MainUser user = AppSession.getInstance().getMainUser();
        final String rewardId = String.valueOf(element.getContent().getId());
        if (element.getContent().display_quantity_available()) {
            holder.availableredumptions.setVisibility(View.VISIBLE);
            holder.availableredumptions.setText(getContext().getString(R.string.remaining,
                    String.format(Locale.getDefault(), "%,d", element.getContent().getQuantity_available())));
        } else {
            holder.availableredumptions.setVisibility(View.GONE);
        }
        if (AppSession.getInstance().getObvoMexClient() != null) {
            ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), holder.redeem_button_coin_icon);
        }

        // A redeemed virtual prize (no follow-up link) is viewed again instead of paid for.
        boolean virtualPrize = StringUtils.isBlank(element.getContent().getFollow_up_ext_url())
                && !StringUtils.isBlank(element.getContent().getVirtualPrizeUrl());
        if (user.hasUnlockedContent(rewardId) && virtualPrize) {
            holder.redeem_button_coin_icon.setVisibility(View.GONE);
            holder.redeem_button_redeem_lable.setVisibility(View.GONE);
            holder.redeem_button_coin_amount.setText(getContext().getString(R.string.text_view_reward));
        } else {
            holder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
            holder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
            holder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(element.getContent().getPointCost()));
        }

        int buttonColor = getThemeColor();
        if (element.getThemeInfo() != null && !StringUtils.isBlank(element.getThemeInfo().getCard_title_color())) {
            buttonColor = Color.parseColor(element.getThemeInfo().getCard_title_color());
            holder.availableredumptions.setTextColor(buttonColor);
        } else {
            holder.availableredumptions.setTextColor(Color.parseColor("#545454"));
        }
        holder.redeem_button_redeem_lable.setTextColor(buttonColor);
        holder.redeem_button_coin_amount.setTextColor(buttonColor);
        GradientDrawable outline = new GradientDrawable();
        outline.setShape(GradientDrawable.RECTANGLE);
        outline.setCornerRadius(1);
        outline.setStroke(3, buttonColor);
        outline.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        holder.btnReward.setBackground(outline);

        // A user who has redeemed the reward as often as allowed sees the button dimmed.
        if (virtualPrize) {
            holder.btnReward.setAlpha(1f);
        } else {
            int redemptions = ObvomexPrefs.getAppPrefs(getContext())
                    .getNoOfRedumptionPerUserPerRewardCard(signedInUserId(), rewardId);
            holder.btnReward.setAlpha(redemptions >= element.getContent().getMax_redemption_per_user() ? 0.6f : 1f);
        }

        setOnClick(listener, holder.cardLayout, holder.btnReward);
        setTextColor(holder.localTextViews, holder);
        themeCard(element, holder);
        return convertView;
    }

    // ------------------------------------------------------------------------------- gallery

    private View getPhotoGalleryView(final int position, View convertView) {
        final PhotoGalleryViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_news_feed_photogallery, R.layout.item_news_feed_photogallery_new), null);
            holder = new PhotoGalleryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoGalleryViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);
        View.OnClickListener listener = redirect(element, position);

        // 16:9 slides across the card.
        holder.slideViewPager.getLayoutParams().height = (int) (width * 0.5625);

        populateUserInfo(element, holder);
        populateDiscussionDetails(element, holder, position);
        themeCard(element, holder, holder.btnViewGallery, holder.btnCallToActionGallery);
        holder.ivCardActionMenu.setVisibility(View.VISIBLE);
        showText(holder.tvGalleryTitle, element.getContent().getTitle());
        showText(holder.tvGalleryCaption, element.getContent().getCaption());

        String photoLabel = element.getContent().getGallery_images_count() == 1
                ? getContext().getString(R.string.photo) : getContext().getString(R.string.photos);
        holder.btnViewGallery.setVisibility(View.VISIBLE);
        holder.btnViewGallery.setText(!StringUtils.isBlank(element.getContent().getCallToAction())
                ? element.getContent().getCallToAction()
                : getContext().getString(R.string.view_gallery) + " " + element.getContent().getGallery_images_count() + " " + photoLabel);
        holder.btnViewGallery.setMaxWidth(Resources.getSystem().getDisplayMetrics().widthPixels / 2);
        if (!StringUtils.isBlank(element.getContent().getCta_button_url())) {
            holder.btnCallToActionGallery.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(element.getContent().getCta_button_text())) {
                holder.btnCallToActionGallery.setText(element.getContent().getCta_button_text());
            }
        } else {
            holder.btnCallToActionGallery.setVisibility(View.GONE);
        }

        List<CoverPhotoBean> covers = element.getContent().getCover_images() == null
                ? new ArrayList<CoverPhotoBean>() : element.getContent().getCover_images();
        holder.slideViewPager.setAdapter(new GallerySliderAdapter(covers));
        holder.slideViewPager.setPagingEnabled(true);
        final ImageView[] dots = buildDots(holder.dotLayout, covers.size());
        holder.dotLayout.setVisibility(covers.size() > 1 ? View.VISIBLE : View.GONE);
        holder.slideViewPager.clearOnPageChangeListeners();
        holder.slideViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                selectDot(dots, page);
            }
        });

        setOnClick(listener, holder.btnViewGallery, holder.btnCallToActionGallery, holder.ivCardActionMenu, holder.cardLayout);
        setTextColor(holder.localTextViews, holder);
        return convertView;
    }

    private ImageView[] buildDots(LinearLayout dotLayout, int count) {
        dotLayout.removeAllViews();
        ImageView[] dots = new ImageView[count];
        int margin = (int) getContext().getResources().getDimension(R.dimen.space_between_viewpager_dots);
        for (int i = 0; i < count; i++) {
            dots[i] = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            dotLayout.addView(dots[i], params);
        }
        selectDot(dots, 0);
        return dots;
    }

    /**
     * The current page's dot in the community colour, the others in the card's sub-text colour
     * (or grey).
     */
    private void selectDot(ImageView[] dots, int selected) {
        int other = cardThemeAttr != null && !StringUtils.isBlank(cardThemeAttr.getCard_sub_text_color())
                ? Color.parseColor(cardThemeAttr.getCard_sub_text_color()) : Color.LTGRAY;
        for (int i = 0; i < dots.length; i++) {
            Drawable dot;
            if (i == selected) {
                dot = AppUtils.changeDrawableSolidColor(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.selected_item_dot).mutate());
            } else {
                dot = ContextCompat.getDrawable(getContext(), R.drawable.non_selected_item_dot).mutate();
                dot.setColorFilter(other, PorterDuff.Mode.SRC_ATOP);
            }
            dots[i].setImageDrawable(dot);
        }
    }

    /**
     * The cover images of a gallery card, one per page.
     */
    private class GallerySliderAdapter extends PagerAdapter {
        private final List<CoverPhotoBean> covers;

        GallerySliderAdapter(List<CoverPhotoBean> covers) {
            this.covers = covers;
        }

        @Override
        public int getCount() {
            return covers.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = View.inflate(container.getContext(), R.layout.fragment_item_gallery_image, null);
            ImageView image = (ImageView) page.findViewById(R.id.item_gallery_image);
            final ProgressBar progress = (ProgressBar) page.findViewById(R.id.pbImageLoadingGallery);
            String url = covers.get(position).getThumbnail_url();
            if (!StringUtils.isBlank(url)) {
                progress.setVisibility(View.VISIBLE);
                ImageHelper.displayDefaultImageWithListener(url, image, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progress.setVisibility(View.GONE);
                    }
                });
            } else {
                progress.setVisibility(View.GONE);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    // ------------------------------------------------------------------------------- comic

    private View getComicView(final int position, View convertView) {
        final ComicViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_newsfeed_comic, R.layout.item_newsfeed_comic_new), null);
            holder = new ComicViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ComicViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);
        View.OnClickListener listener = redirect(element, position);

        populateUserInfo(element, holder);
        populateDiscussionDetails(element, holder, position);
        populateCardImageInfo(element, holder, position);
        themeCard(element, holder, holder.btnCallToAction);
        showText(holder.tvTitle, element.getContent().getTitle());
        showText(holder.tvCaption, element.getContent().getCaption());

        // The button shows only when the comic has somewhere to open: a valid link or content.
        if ((!StringUtils.isBlank(element.getContent().getUrl()) && AppUtils.isValidUrl(element.getContent().getUrl()))
                || !StringUtils.isBlank(element.getContent().getInternalContent())) {
            holder.btnCallToAction.setText(StringUtils.isBlank(element.getContent().getCallToAction())
                    ? "Read Comic" : element.getContent().getCallToAction());
            holder.btnCallToAction.setVisibility(View.VISIBLE);
        } else {
            holder.btnCallToAction.setVisibility(View.GONE);
        }

        setOnClick(listener, holder.articleLayout, holder.btnCallToAction, holder.tvTitle, holder.tvCaption, holder.ivCardActionMenu);
        setTextColor(holder.localTextViews, holder);
        return convertView;
    }

    // ------------------------------------------------------------------------------- quiz

    private View getTriviaView(final int position, View convertView) {
        final TriviaViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_newsfeed_quiz, R.layout.item_newsfeed_quiz_new), null);
            holder = new TriviaViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TriviaViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);
        View.OnClickListener listener = redirect(element, position);

        populateUserInfo(element, holder);
        populateDiscussionDetails(element, holder, position);
        populateCardImageInfo(element, holder, position);
        themeCard(element, holder, holder.btnStartQuiz, holder.btnCompletedQuiz);
        holder.ivCardActionMenu.setVisibility(View.VISIBLE);
        showText(holder.tvQuizTitle, element.getContent().getTitle());
        showText(holder.tvQuizCaption, element.getContent().getCaption());

        // A quiz the user has finished offers its completed state, unless it can be taken again
        // for an instant reward.
        boolean completed = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(element.getId()));
        boolean canRetake = element.getContent().isInstantRewardEnable() && !StringUtils.isBlank(element.getContent().getInstantReward());
        holder.btnStartQuiz.setVisibility(!completed || canRetake ? View.VISIBLE : View.GONE);
        holder.btnCompletedQuiz.setVisibility(completed && !canRetake ? View.VISIBLE : View.GONE);
        if (!StringUtils.isBlank(element.getContent().getCallToAction())) {
            holder.btnStartQuiz.setText(element.getContent().getCallToAction());
        }

        int points = element.getContent().getTotal_points();
        if (points > 0 && !completed) {
            holder.tvQuizEarnText.setVisibility(View.VISIBLE);
            holder.tvQuizRewardPoint.setVisibility(View.VISIBLE);
            holder.tvQuizRewardPoint.setText(StringUtils.formatRelativeNumber(points) + " " + getCoinsName());
            holder.ivquizCoinIcon.setVisibility(View.VISIBLE);
            if (AppSession.getInstance().getObvoMexClient() != null) {
                ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), holder.ivquizCoinIcon);
            }
        } else {
            holder.tvQuizEarnText.setVisibility(View.GONE);
            holder.tvQuizRewardPoint.setVisibility(View.GONE);
            holder.ivquizCoinIcon.setVisibility(View.GONE);
        }

        setOnClick(listener, holder.btnStartQuiz, holder.btnCompletedQuiz, holder.ivCardActionMenu);
        setTextColor(holder.localTextViews, holder);
        return convertView;
    }

    // ------------------------------------------------------------------------------- poll

    private View getPollView(final int position, View convertView) {
        final PollsViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_newsfeed_polls, R.layout.item_newsfeed_polls_new), null);
            holder = new PollsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PollsViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);

        populateUserInfo(element, holder);
        populateDiscussionDetails(element, holder, position);
        populateCardImageInfo(element, holder, position);
        themeCard(element, holder, holder.btnVote, holder.btnVoted);
        holder.ivCardActionMenu.setVisibility(View.VISIBLE);
        showText(holder.tvQuizCaption, element.getContent().getCaption());
        holder.btnVoted.setMaxWidth(Resources.getSystem().getDisplayMetrics().widthPixels / 2);

        final boolean voted = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(element.getId()));
        int points = element.getContent().getTotal_points();
        if (voted) {
            // The results: the share of every option, with the user's own choice highlighted.
            holder.tvPollTitle.setText(getContext().getString(R.string.poll_result_label) + " " + element.getContent().getTitle());
            holder.tvPollEarnText.setVisibility(View.GONE);
            holder.ivPollCoin.setVisibility(View.GONE);
            showText(holder.tvpollRewardpoints, points > 0 ? getContext().getString(R.string.earned_label) + " "
                    + StringUtils.formatRelativeNumber(points) + " " + getCoinsName().toUpperCase() + "!" : null);
            holder.btnVote.setVisibility(View.GONE);
            holder.btnVoted.setVisibility(View.VISIBLE);
            holder.btnVoted.setText(element.getContent().isAllow_ad_followup()
                    ? getContext().getString(R.string.earn_more_point) : getContext().getString(R.string.voted_text));
        } else {
            holder.tvPollTitle.setText(element.getContent().getTitle());
            if (points > 0) {
                holder.tvPollEarnText.setVisibility(View.VISIBLE);
                holder.ivPollCoin.setVisibility(View.VISIBLE);
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), holder.ivPollCoin);
                }
                showText(holder.tvpollRewardpoints, StringUtils.formatRelativeNumber(points) + " " + getCoinsName());
            } else {
                holder.tvPollEarnText.setVisibility(View.GONE);
                holder.ivPollCoin.setVisibility(View.GONE);
                holder.tvpollRewardpoints.setVisibility(View.GONE);
            }
            holder.btnVote.setVisibility(View.VISIBLE);
            holder.btnVoted.setVisibility(View.GONE);
        }

        final List<PollsOptionContent> options = element.getContent().getOptions() == null
                ? new ArrayList<PollsOptionContent>() : element.getContent().getOptions();
        final long storedChoice = ObvomexPrefs.getAppPrefs(getContext())
                .getChoosenPollOptionId(signedInUserId(), element.getId());
        for (int i = 0; i < holder.optionHolders.length; i++) {
            final PollOptionHolder option = holder.optionHolders[i];
            if (option == null) {
                continue;
            }
            if (i >= options.size()) {
                option.pollOptionView.setVisibility(View.GONE);
                continue;
            }
            PollsOptionContent content = options.get(i);
            option.pollOptionView.setVisibility(View.VISIBLE);
            option.pollDescription.setText(content.getDescription());
            if (option.ivOptionImage != null) {
                if (!StringUtils.isBlank(content.getImage())) {
                    option.ivOptionImage.setVisibility(View.VISIBLE);
                    ImageHelper.displayDefaultImage(content.getImage(), option.ivOptionImage);
                } else {
                    option.ivOptionImage.setVisibility(View.GONE);
                }
            }
            option.ivTickImage.setImageDrawable(pollTick(element.getContent().getIndexOfChoosenPollOptionId() == i));
            if (voted) {
                option.percentageDisplay.setProgressDrawable(storedChoice == content.get_id()
                        ? AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_percentage_progress_bar_blue, android.R.id.progress)
                        : ContextCompat.getDrawable(getContext(), R.drawable.poll_percentage_progress_bar_grey));
                option.percentageDisplay.setProgress(content.getPercentage());
                option.tvPercentage.setText(content.getPercentage() + "%");
                option.ivTickImage.setVisibility(View.INVISIBLE);
                option.tvPercentage.setVisibility(View.VISIBLE);
                option.percentageDisplay.setVisibility(View.VISIBLE);
            } else {
                option.ivTickImage.setVisibility(View.VISIBLE);
                option.tvPercentage.setVisibility(View.GONE);
                option.percentageDisplay.setVisibility(View.GONE);
            }
            final int index = i;
            option.pollOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing is for signed-in users who have not voted yet.
                    if (voted || Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION || AppSession.getInstance().getMainUser().isGuest()) {
                        return;
                    }
                    element.getContent().setChoosen_poll_option_id(options.get(index).get_id());
                    for (int j = 0; j < holder.optionHolders.length; j++) {
                        if (holder.optionHolders[j] != null) {
                            holder.optionHolders[j].ivTickImage.setImageDrawable(pollTick(j == index));
                        }
                    }
                }
            });
        }

        View.OnClickListener listener = redirect(element, position);
        // The vote itself is the screen's: it checks an option was chosen and sends it.
        setOnClick(listener, holder.btnVote, holder.btnVoted, holder.ivCardActionMenu);
        setTextColor(holder.localTextViews, holder);
        return convertView;
    }

    /**
     * The signed-in user's id, under which redemptions and poll choices are kept; null for a guest.
     */
    private static String signedInUserId() {
        return AppDelegate.getUserManager().getUser() == null ? null : AppDelegate.getUserManager().getUser().getId();
    }

    private Drawable pollTick(boolean checked) {
        return ContextCompat.getDrawable(getContext(), checked ? R.drawable.poll_checkbox_selected_bg : R.drawable.poll_checkbox_unselected_bg);
    }

    // ------------------------------------------------------------------------------- movie / series

    private View getMovieView(final int position, View convertView) {
        final MovieViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_newsfeed_movie, R.layout.item_newsfeed_movie_new), null);
            holder = new MovieViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MovieViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);
        View.OnClickListener listener = redirect(element, position);

        populateUserInfo(element, holder);
        populateDiscussionDetails(element, holder, position);
        populateCardImageInfo(element, holder, position);
        themeCard(element, holder, holder.callToActionButton);
        holder.callToActionButton.setVisibility(View.GONE);
        holder.ivCardActionMenu.setVisibility(View.VISIBLE);
        holder.tvVideoTitle.setText(element.getContent().getTitle());
        showText(holder.tvVideoCaption, element.getContent().getCaption());

        ObvoMexClient client = AppDelegate.getInstance().getObvomexClient();
        if (element.getContent().isVREnabled()) {
            holder.vrVidIcon.setVisibility(View.VISIBLE);
            loadIcon(client.getVr_video_icon(), holder.vrVidIcon);
        } else {
            holder.vrVidIcon.setVisibility(View.GONE);
        }
        if (element.getContent().isEnable_live_streaming()) {
            holder.liveVrConatiner.setVisibility(View.VISIBLE);
            loadIcon(client.getLive_streaming_icon(), holder.liveStreamingIcon);
        } else {
            holder.liveVrConatiner.setVisibility(View.GONE);
        }
        bindWhoViewed(element, holder.layoutWhoView, holder.viewCountImage, holder.viewCount, listener);

        setOnClick(listener, holder.videoLayout, holder.ivCardActionMenu);
        setTextColor(holder.localTextViews, holder);
        return convertView;
    }

    /**
     * How many friends watched it, for signed-in users when the client shows it.
     */
    private void bindWhoViewed(NewsFeedItem element, com.obvomex.ObvoMex.ui.widget.FriendsWhoViewedLL layoutWhoView,
                               ImageView viewCountImage, TextView viewCount, View.OnClickListener listener) {
        if (layoutWhoView == null) {
            return;
        }
        layoutWhoView.checkifFriendsWhoViewdEnabled(element.getFriend_view_count());
        boolean shown = layoutWhoView.getVisibility() == View.VISIBLE;
        setVisible(viewCountImage, shown);
        if (viewCount != null) {
            viewCount.setVisibility(shown ? View.VISIBLE : View.GONE);
            viewCount.setText(String.valueOf(element.getFriend_view_count()));
        }
        layoutWhoView.setOnClickListener(listener);
    }

    private View getSeriesView(final int position, View convertView) {
        final SeriesViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_newsfeed_series, R.layout.item_newsfeed_series_new), null);
            holder = new SeriesViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SeriesViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);
        View.OnClickListener listener = redirect(element, position);

        populateUserInfo(element, holder);
        populateDiscussionDetails(element, holder, position);
        populateCardImageInfo(element, holder, position);
        themeCard(element, holder, holder.btnCallToActionViewSeries);
        holder.ivCardActionMenu.setVisibility(View.VISIBLE);
        showText(holder.tvTitle, element.getContent().getTitle());
        showText(holder.tvCaption, element.getContent().getCaption());
        // A series opens from its button.
        holder.btnCallToActionViewSeries.setVisibility("series".equalsIgnoreCase(element.getType()) ? View.VISIBLE : View.GONE);
        if (element.getContent().isVr_photo()) {
            holder.vrPanoImage.setVisibility(View.VISIBLE);
            loadIcon(AppDelegate.getInstance().getObvomexClient().getVr_photo_icon(), holder.vrPanoImage);
        } else {
            holder.vrPanoImage.setVisibility(View.GONE);
        }
        bindWhoViewed(element, holder.layoutWhoView, holder.viewCountImage, holder.viewCount, listener);

        setOnClick(listener, holder.photoLayout, holder.btnCallToActionViewSeries, holder.ivCardActionMenu);
        setTextColor(holder.localTextViews, holder);
        return convertView;
    }

    // ------------------------------------------------------------------------------- deal

    private View getDealsView(final int position, View convertView) {
        final DealsViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout(R.layout.item_newsfeed_deals, R.layout.item_newsfeed_deals_new), null);
            holder = new DealsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DealsViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = getItem(position);
        View.OnClickListener listener = redirect(element, position);

        populateUserInfo(element, holder);
        populateDiscussionDetails(element, holder, position);
        populateCardImageInfo(element, holder, position);
        themeCard(element, holder, holder.viewDeatil);
        holder.tvDealsTitle.setText(element.getContent().getTitle());
        showText(holder.tvDealCaption, element.getContent().getCaption() == null ? null : element.getContent().getCaption().trim());
        holder.buttonLayout.setVisibility(View.VISIBLE);
        holder.viewDeatil.setText(StringUtils.isBlank(element.getContent().getCallToAction())
                ? getContext().getString(R.string.cta_lable_view_detail) : element.getContent().getCallToAction());
        holder.distance.setLinksClickable(false);

        setOnClick(listener, holder.tvDealsTitle, holder.tvDealCaption, holder.viewDeatil, holder.cardLayout, holder.ivCardActionMenu);
        setTextColor(holder.localTextViews, holder);
        return convertView;
    }

    // ------------------------------------------------------------------------------- holders

    class DiscussionViewHolder extends BaseViewHolder {
        TextView tvDiscussionTitle;
        TextView tvDiscussionCaption;
        Button btnJoinLiveChat;
        Button btnCallToAction;

        DiscussionViewHolder(View v) {
            super(v);
            tvDiscussionTitle = (TextView) v.findViewById(R.id.tvDiscussionTitle);
            tvDiscussionCaption = (TextView) v.findViewById(R.id.tvDiscussionCaption);
            btnJoinLiveChat = (Button) v.findViewById(R.id.btnJoinLiveChat);
            btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
            register(this, tvDiscussionTitle, tvDiscussionCaption);
        }
    }

    /**
     * Inline-played audio track.
     */
    public class AudioTrackViewHolder extends BaseViewHolder {
        View audioImageLayout;
        ImageView ivAudioImage;
        ImageView ivAudioPlayerState;
        RoundProgress roundProgressWav;
        ProgressBar audioProgressBar;
        TextView tvAudioName;
        TextView tvCaption;
        TextView tvAudioDuration;
        Button btnBuy;

        AudioTrackViewHolder(View v) {
            super(v);
            audioImageLayout = v.findViewById(R.id.audioImageLayout);
            ivAudioImage = (ImageView) v.findViewById(R.id.ivAudioImage);
            ivAudioPlayerState = (ImageView) v.findViewById(R.id.ivAudioPlayerState);
            roundProgressWav = (RoundProgress) v.findViewById(R.id.blue_progress_bar);
            audioProgressBar = (ProgressBar) v.findViewById(R.id.pbImageLoading_audio);
            tvAudioName = (TextView) v.findViewById(R.id.tvAudioName);
            tvCaption = (TextView) v.findViewById(R.id.tvCaption);
            tvAudioDuration = (TextView) v.findViewById(R.id.tvAudioDuration);
            btnBuy = (Button) v.findViewById(R.id.btnBuy);
            register(this, tvAudioName, tvCaption, tvAudioDuration);
        }
    }

    /**
     * Album or playlist card of the advanced audio player.
     */
    public class AdvanceAudioPlaylistViewHolder extends BaseViewHolder {
        View audioImageLayout;
        ImageView ivAudioImage;
        ImageView ivAudioPlayerState;
        TextView tvPlaylistName;
        TextView tvSongCountAndReleaseDate;
        Button btnListenToPlaylist;

        AdvanceAudioPlaylistViewHolder(View v) {
            super(v);
            audioImageLayout = v.findViewById(R.id.audioImageLayoutAAP);
            ivAudioImage = (ImageView) v.findViewById(R.id.ivAudioImageAAP);
            ivAudioPlayerState = (ImageView) v.findViewById(R.id.ivAudioPlayerStateAAP);
            tvPlaylistName = (TextView) v.findViewById(R.id.tvPlaylistName);
            tvSongCountAndReleaseDate = (TextView) v.findViewById(R.id.tvSongCountAndReleaseDate);
            btnListenToPlaylist = (Button) v.findViewById(R.id.btnListenToPlaylist);
            register(this, tvPlaylistName, tvSongCountAndReleaseDate);
        }
    }

    /**
     * Track card of the advanced audio player.
     */
    public class AdvanceAudioTrackViewHolder extends BaseViewHolder {
        View audioImageLayout;
        Button btnAddToPlaylist;
        Button btnBuy;
        Button btnDownload;
        Button btnPlayNow;
        ProgressBar downloadProgressBar;
        ImageView ivAudioImage;
        ImageView ivAudioPlayerState;
        ImageView ivEdited;
        View waveFormLayout;
        RoundProgress roundProgressWav;
        TextView tvAlbumNameAAP;
        TextView tvAudioDescri;
        TextView tvAudioDuration;
        TextView tvAudioName;
        TextView tvReleaseDate;

        AdvanceAudioTrackViewHolder(View v) {
            super(v);
            audioImageLayout = v.findViewById(R.id.audioImageLayout);
            ivAudioImage = (ImageView) v.findViewById(R.id.ivAudioImage);
            ivAudioPlayerState = (ImageView) v.findViewById(R.id.ivAudioPlayerState);
            roundProgressWav = (RoundProgress) v.findViewById(R.id.blue_progress_bar);
            tvAudioName = (TextView) v.findViewById(R.id.tvAudioName);
            tvAlbumNameAAP = (TextView) v.findViewById(R.id.tvAlbumName);
            tvAudioDuration = (TextView) v.findViewById(R.id.tvAudioDuration);
            tvReleaseDate = (TextView) v.findViewById(R.id.tvReleaseDate);
            btnAddToPlaylist = (Button) v.findViewById(R.id.btnAddToPlaylist);
            btnPlayNow = (Button) v.findViewById(R.id.btnPlayNow);
            btnBuy = (Button) v.findViewById(R.id.btnBuy);
            btnDownload = (Button) v.findViewById(R.id.btn_download);
            downloadProgressBar = (ProgressBar) v.findViewById(R.id.progress_download);
            tvAudioDescri = (TextView) v.findViewById(R.id.tvAudioDescri);
            waveFormLayout = v.findViewById(R.id.waveFormLayout);
            ivEdited = (ImageView) v.findViewById(R.id.iv_edited);
            register(this, tvAudioName, tvAlbumNameAAP, tvAudioDescri, tvAudioDuration, tvReleaseDate);
        }
    }

    class SocialItemViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View socialItemLayout;

        SocialItemViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitlesocial);
            tvCaption = (TextView) v.findViewById(R.id.tvCaptionsocial);
            socialItemLayout = v.findViewById(R.id.socialItemLayout);
            register(this, tvTitle, tvCaption);
        }
    }

    class ClientChallengeViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View challengeCoinLayout;
        TextView tvChallengeCoinAmount;
        TextView tvInstantReward;
        TextView tvPlusSign;
        ImageView ivChallengeCoinIcon;
        Button btnCallToAction;
        CharSequence defaultCallToAction;

        ClientChallengeViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvChallengeTitle);
            tvCaption = (TextView) v.findViewById(R.id.tvChallengeCaption);
            challengeCoinLayout = v.findViewById(R.id.challengeCoinLayout);
            tvChallengeCoinAmount = (TextView) v.findViewById(R.id.tvChallengeCoinAmount);
            tvInstantReward = (TextView) v.findViewById(R.id.tvInstantReward);
            tvPlusSign = (TextView) v.findViewById(R.id.tvPlusSign);
            ivChallengeCoinIcon = (ImageView) v.findViewById(R.id.ivChallengeCoinIcon);
            btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
            defaultCallToAction = btnCallToAction.getText();
            register(this, tvTitle, tvCaption);
        }
    }

    /**
     * Product card. Its sale views are public: SaleTimerTask counts the time left down on them.
     */
    public class MerchandiseViewHolder extends BaseViewHolder {
        public TextView tvTitle;
        public TextView tvCaption;
        public View merchandiseLayout;
        public Button btnBuy;
        public View sale_layout;
        public View timeLayout;
        public TextView text_sell_end;
        public TextView tvDay;
        public TextView tvHour;
        public TextView tvMin;
        public TextView tvSec;
        public TextView labelDay;
        public TextView labelHour;
        public TextView labelMin;
        public TextView lableSec;

        MerchandiseViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitleMerchandise);
            tvCaption = (TextView) v.findViewById(R.id.tvCaptionMerchandise);
            merchandiseLayout = v.findViewById(R.id.merchandiseLayout);
            btnBuy = (Button) v.findViewById(R.id.btnBuy);
            sale_layout = v.findViewById(R.id.sale_layout);
            timeLayout = v.findViewById(R.id.timeLayout);
            text_sell_end = (TextView) v.findViewById(R.id.text_sell_end);
            tvDay = (TextView) v.findViewById(R.id.tvDay);
            tvHour = (TextView) v.findViewById(R.id.tvHour);
            tvMin = (TextView) v.findViewById(R.id.tvMin);
            tvSec = (TextView) v.findViewById(R.id.tvSec);
            labelDay = (TextView) v.findViewById(R.id.labelDay);
            labelHour = (TextView) v.findViewById(R.id.labelHour);
            labelMin = (TextView) v.findViewById(R.id.labelMin);
            lableSec = (TextView) v.findViewById(R.id.lableSec);
            register(this, tvTitle, tvCaption);
        }
    }

    class RewardViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        TextView availableredumptions;
        LinearLayout btnReward;
        TextView redeem_button_coin_amount;
        TextView redeem_button_redeem_lable;
        ImageView redeem_button_coin_icon;

        RewardViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvCaption = (TextView) v.findViewById(R.id.tvCaption);
            availableredumptions = (TextView) v.findViewById(R.id.tvno_of_redempton_available);
            btnReward = (LinearLayout) v.findViewById(R.id.btnReward);
            redeem_button_coin_amount = (TextView) v.findViewById(R.id.redeem_button_coin_amount);
            redeem_button_redeem_lable = (TextView) v.findViewById(R.id.redeem_button_redeem_lable);
            redeem_button_coin_icon = (ImageView) v.findViewById(R.id.redeem_button_coin_icon);
            register(this, tvTitle, tvCaption);
        }
    }

    class ComicViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View articleLayout;
        Button btnCallToAction;

        ComicViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvCaption = (TextView) v.findViewById(R.id.tvCaption);
            articleLayout = v.findViewById(R.id.articleLayout);
            btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
            register(this, tvTitle, tvCaption);
        }
    }

    class TriviaViewHolder extends BaseViewHolder {
        TextView tvQuizTitle;
        TextView tvQuizCaption;
        TextView tvQuizEarnText;
        TextView tvQuizRewardPoint;
        ImageView ivquizCoinIcon;
        Button btnStartQuiz;
        Button btnCompletedQuiz;

        TriviaViewHolder(View v) {
            super(v);
            tvQuizTitle = (TextView) v.findViewById(R.id.tvQuizTitle);
            tvQuizCaption = (TextView) v.findViewById(R.id.tvQuizCaption);
            tvQuizRewardPoint = (TextView) v.findViewById(R.id.tvQuizCoinAmount);
            tvQuizEarnText = (TextView) v.findViewById(R.id.tvquizEarnText);
            ivquizCoinIcon = (ImageView) v.findViewById(R.id.ivquizCoinIcon);
            btnStartQuiz = (Button) v.findViewById(R.id.btnStartQuiz);
            btnCompletedQuiz = (Button) v.findViewById(R.id.btnCompleteQuiz);
            register(this, tvQuizTitle, tvQuizCaption);
        }
    }

    /**
     * The views of one answer of a poll.
     */
    static class PollOptionHolder {
        View pollOptionView;
        TextView pollDescription;
        ImageView ivOptionImage;
        ImageView ivTickImage;
        ProgressBar percentageDisplay;
        TextView tvPercentage;
    }

    class PollsViewHolder extends BaseViewHolder {
        TextView tvPollTitle;
        TextView tvQuizCaption;
        TextView tvPollEarnText;
        TextView tvpollRewardpoints;
        ImageView ivPollCoin;
        LinearLayout pollsOptionLayout;
        Button btnVote;
        Button btnVoted;
        /**
         * One per answer row of the layout (four).
         */
        PollOptionHolder[] optionHolders;

        PollsViewHolder(View v) {
            super(v);
            tvPollTitle = (TextView) v.findViewById(R.id.tvPollsTitle);
            tvQuizCaption = (TextView) v.findViewById(R.id.tvQuizCaption);
            tvpollRewardpoints = (TextView) v.findViewById(R.id.tvpollCoinAmount);
            tvPollEarnText = (TextView) v.findViewById(R.id.tvpollEarnText);
            ivPollCoin = (ImageView) v.findViewById(R.id.ivpollCoinIcon);
            btnVote = (Button) v.findViewById(R.id.btnvote);
            btnVoted = (Button) v.findViewById(R.id.btnvoted);
            pollsOptionLayout = (LinearLayout) v.findViewById(R.id.poll_options_layout);
            optionHolders = new PollOptionHolder[pollsOptionLayout.getChildCount()];
            for (int i = 0; i < optionHolders.length; i++) {
                PollOptionHolder option = new PollOptionHolder();
                option.pollOptionView = pollsOptionLayout.getChildAt(i);
                option.pollDescription = (TextView) option.pollOptionView.findViewById(R.id.tvpoll_option_name);
                option.percentageDisplay = (ProgressBar) option.pollOptionView.findViewById(R.id.poll_option_result_percentage_view);
                option.tvPercentage = (TextView) option.pollOptionView.findViewById(R.id.tvpoll_option_result_percetage);
                option.ivTickImage = (ImageView) option.pollOptionView.findViewById(R.id.poll_option_tick_image);
                option.ivOptionImage = (ImageView) option.pollOptionView.findViewById(R.id.ivImage);
                optionHolders[i] = option;
            }
            register(this, tvPollTitle, tvQuizCaption, tvpollRewardpoints, tvPollEarnText);
        }
    }

    class MovieViewHolder extends BaseViewHolder {
        TextView tvVideoTitle;
        TextView tvVideoCaption;
        View videoLayout;
        LinearLayout liveVrConatiner;
        ImageView liveStreamingIcon;
        Button callToActionButton;
        ImageView vrVidIcon;
        com.obvomex.ObvoMex.ui.widget.FriendsWhoViewedLL layoutWhoView;
        ImageView viewCountImage;
        TextView viewCount;

        MovieViewHolder(View v) {
            super(v);
            layoutWhoView = (com.obvomex.ObvoMex.ui.widget.FriendsWhoViewedLL) v.findViewById(R.id.layout_who_view);
            viewCountImage = (ImageView) v.findViewById(R.id.viewUserIcon);
            viewCount = (TextView) v.findViewById(R.id.tvCount);
            tvVideoTitle = (TextView) v.findViewById(R.id.tvVideoTitle);
            tvVideoCaption = (TextView) v.findViewById(R.id.tvVideoCaption);
            videoLayout = v.findViewById(R.id.video_layout);
            liveVrConatiner = (LinearLayout) v.findViewById(R.id.live_stream_container);
            liveStreamingIcon = (ImageView) v.findViewById(R.id.live_stream_red);
            callToActionButton = (Button) v.findViewById(R.id.btnCallToActionVideo);
            vrVidIcon = (ImageView) v.findViewById(R.id.vr_vid_icon);
            register(this, tvVideoTitle, tvVideoCaption);
        }
    }

    class DealsViewHolder extends BaseViewHolder {
        TextView tvDealsTitle;
        TextView tvDealCaption;
        TextView distance;
        Button viewDeatil;
        View buttonLayout;

        DealsViewHolder(View v) {
            super(v);
            tvDealsTitle = (TextView) v.findViewById(R.id.tvQuizTitle);
            tvDealCaption = (TextView) v.findViewById(R.id.tvQuizCaption);
            distance = (TextView) v.findViewById(R.id.textDistance);
            viewDeatil = (Button) v.findViewById(R.id.btnviewDetail);
            buttonLayout = v.findViewById(R.id.button_layout);
            register(this, tvDealsTitle, tvDealCaption, distance);
        }
    }

    /**
     * A holder's own text views are coloured with its card: on a featured feed with every card of
     * the adapter (textviews), otherwise on their own (localTextViews).
     */
    private void register(BaseViewHolder holder, TextView... views) {
        for (TextView view : views) {
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(view);
            } else {
                holder.localTextViews.add(view);
            }
        }
    }
}
