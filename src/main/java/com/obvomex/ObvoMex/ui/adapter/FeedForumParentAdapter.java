/*
 * Binds feed items to list rows, as the shared base for feed and forum adapters. Each get...View
 * method inflates a GIF, video, photo, article or native-ad row, or reuses the recycled one
 * through the holder stored in its tag, then fills the header, the like and comment bar, the
 * media, the theme and the text in that order. populateThemeInfo stores the item's theme in
 * cardThemeAttr, and setTextColor and the caption builder read it afterwards, so it has to run
 * before them. View holders read the static feed type, themeAttr and the divider while they are
 * being built, so those setters must be called before rows are first created. Locked items get a
 * blurred image, an access overlay chosen by unlock type, and a list of locked-content cards that
 * a tap opens in a bottom sheet.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.Advertiser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContentImages;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.programmaticadmanager.ProgrammaticAdPoolManager;
import com.obvomex.ObvoMex.ui.SensibleLinkMovementMethod;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.ui.widget.CustomViewPager;
import com.obvomex.ObvoMex.ui.widget.FriendsWhoViewedLL;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.RoundedFacebookLogo;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Every row-building method here casts getItem(position) to NewsFeedItem, so the data set must
 * hold NewsFeedItem objects at the positions these methods bind. The class implements
 * SpannableStringListener so that hashtag spans and captions can pass the adapter itself as their
 * click listener.
 */
public abstract class FeedForumParentAdapter<T extends Response> extends BaseListAdapter<Response> implements SpannableStringListener {

    /**
     * The field is static, so one value is shared by every adapter instance and by all of their
     * view holders. Holders read it in their constructors to decide which text-view list they
     * join, and setTextColor, the discussion bar and the metadata title read it again on every
     * bind.
     */
    protected static NewsFeedAdapter.FeedType feedType = NewsFeedAdapter.FeedType.REGULAR_FEED;
    /**
     * Width in pixels of the activity's default display, taken once in the constructor. It is the
     * target width for card images and is halved for call-to-action buttons, so a rotation does
     * not update it for an existing adapter.
     */
    protected final int width;
    /**
     * Theme built from the main feed configuration. Ad cards always use it in place of their own
     * theme, the ad holder colors itself from it, and the caption builder falls back to it for the
     * link color.
     */
    private final NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    /**
     * Drawable applied to each row's divider when a holder is created. If it is still null at that
     * moment, the divider of that row view stays hidden for as long as the view is reused.
     */
    protected Drawable listViewDivider;
    /**
     * Chosen once from the IS_CARD_LAYOUT_NEW boolean resource. It selects both the layout
     * inflated for each row and which of the paired old-card or new-card populate methods runs.
     */
    protected NewsFeedAdapter.CardLayout cardLayoutType;
    protected boolean doShowTimeStamp;
    /**
     * Feed-level theme supplied from outside. In the featured feed it drives text colors and card
     * backgrounds, and in headers and the like bar it is the fallback when an item carries no
     * theme of its own.
     */
    protected NewsFeedThemeInfo themeAttr = null;
    /**
     * Text views collected from every holder built while the feed type is featured. The featured
     * branch of setTextColor recolors this whole list, not just the current row's views, and the
     * list only grows as new holders are created.
     */
    public List<TextView> textviews = new ArrayList<>();
    /**
     * Label placed after coin amounts in the lock overlay: the lower-cased label_coins string,
     * unless the client configuration supplies a non-blank coin name.
     */
    protected String coinsStr;
    /**
     * Avatar display options that match the configured topic shape: the rectangular options for
     * SQUARE and the round options for any other shape.
     */
    protected DisplayImageOptions imageOptions;
    protected ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    /**
     * Theme of the card most recently passed through populateThemeInfo, or null when that card had
     * none. There is one field for the whole adapter, so it only reflects the row being bound at
     * the moment.
     */
    protected NewsFeedThemeInfo cardThemeAttr;
    protected Activity mActivity;
    /**
     * When set, video cards use the metadata layout and skip the header, like bar, theme and
     * text-color steps of the regular video card.
     */
    private boolean isMetaDataEnabled;
    /**
     * Records whether setSocialImage chose the photo rather than the thumbnail. Because all rows
     * share the field, it is copied to a final local before the asynchronous load starts.
     */
    private boolean isPhotourl = false;
    /**
     * List view handed on to the caption resize helper. It stays null when the one-argument
     * constructor is used.
     */
    private ListView listView = null;

    /**
     * Reads the coin label, avatar shape, metadata and timestamp flags and the screen width once,
     * so later changes to the session configuration are not picked up by an existing adapter. The
     * context is cast to Activity, so it must be one.
     */
    public FeedForumParentAdapter(Context context) {
        super(context);
        this.mActivity = (Activity) context;
        this.cardLayoutType = context.getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW) ? NewsFeedAdapter.CardLayout.NEW_CARD : NewsFeedAdapter.CardLayout.OLD_CARD;
        // Starts from the localized label and replaces it only when the client object exists and
        // its coin name is not blank. For example, a coin name "gems" gives "gems", while a blank
        // coin name keeps the lower-cased resource label.
        coinsStr = context.getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null &&
                !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsStr = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        // Precondition: the session must already hold a client object, because its shape is read
        // directly here.
        feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            imageOptions = ImageHelper.sRectAvatarImageOption;
        } else {
            imageOptions = ImageHelper.sAvatarImageOption;

        }
        isMetaDataEnabled = AppDelegate.getInstance().isMetaDataEnabled();
        doShowTimeStamp = AppDelegate.getInstance().doShowTimeStamp();

        // Need to calculate width in feed item
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // For example, widthPixels of 1080 on a 1080-pixel-wide screen gives call-to-action
        // buttons a maximum width of 540 pixels.
        width = outMetrics.widthPixels;
        mainFeedAsNewsFeedThemeInfo = AppUtils.getMainFeedThemeAsNewsFeedThemeInfo(context);
    }

    /**
     * Performs the same setup as the one-argument constructor and also keeps the list view that
     * createCaptionWithShowMoreShowLess passes to the caption helper.
     */
    public FeedForumParentAdapter(Context context, ListView listView) {
        super(context);
        this.mActivity = (Activity) context;
        this.listView = listView;
        this.cardLayoutType = context.getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW) ? NewsFeedAdapter.CardLayout.NEW_CARD : NewsFeedAdapter.CardLayout.OLD_CARD;
        coinsStr = context.getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null &&
                !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsStr = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            imageOptions = ImageHelper.sRectAvatarImageOption;
        } else {
            imageOptions = ImageHelper.sAvatarImageOption;

        }


        isMetaDataEnabled = AppDelegate.getInstance().isMetaDataEnabled();
        doShowTimeStamp = AppDelegate.getInstance().doShowTimeStamp();

        // Need to calculate width in feed item
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        mainFeedAsNewsFeedThemeInfo = AppUtils.getMainFeedThemeAsNewsFeedThemeInfo(context);

    }

    /**
     * Overwrites the header of an ad card with advertiser details and does nothing for any other
     * card. Callers run it after the theme header has been filled, so for ads the advertiser
     * title, the sponsored line and the avatar replace the theme's name, byline and logo.
     */
    public static void setCardProfileBarInCaseOfAd(
            NewsFeedItem element,
            TextView tvSubTitle,
            TextView tvTitle,
            ImageView ivUserPicture,
            DisplayImageOptions imageOption
    ) {
        if (element.isAdCard()) {
            String imageUrl = null;
            Advertiser advertiser = element.getContent().getAdvertiser();
            if (advertiser != null) {
                Advertiser ad = element.getContent().getAdvertiser();
                // The title comes from getAdvertiserDisplayName. Without an advertiser the
                // community name is used and imageUrl stays null, which later sends the avatar to
                // the community icon.
                tvTitle.setText(getAdvertiserDisplayName(ad));
                imageUrl = ad.getImage();
            } else {
                tvTitle.setText(AppSession.getInstance().getCommunity().getName());
            }

            String sponsoredText = null;
            // The sponsored line shows only when sponsoring is enabled and the text is not blank.
            // If either condition fails the subtitle is hidden, so sponsoring enabled with an
            // empty text still gives GONE.
            if (element.getContent().isEnableSponsored()) {
                sponsoredText = element.getContent().getSponsored_text();

            }
            if (!StringUtils.isBlank(sponsoredText)) {
                tvSubTitle.setVisibility(View.VISIBLE);
                tvSubTitle.setText(sponsoredText);
            } else {
                tvSubTitle.setVisibility(View.GONE);
            }
            String avatarUrl = StringUtils.isBlank(imageUrl) ? AppSession.getInstance().getCommunity().getIconUrl() : imageUrl;
            ImageHelper.displayAvatarImage(avatarUrl, ivUserPicture, imageOption);
        }
    }

    /**
     * Picks a display name in this order: the advertiser's name if it is not blank; otherwise,
     * when first and last names are required, "first last", then the first name alone, then the
     * user name; otherwise the user name. A result that is still blank becomes the community name.
     * For example, a blank name with first "A" and last "B" under the required setting gives "A
     * B".
     */
    public static final String getAdvertiserDisplayName(Advertiser advertiser) {
        String displayName = "";
        if (!StringUtils.isBlank(advertiser.getName())) {
            displayName = advertiser.getName();
            return displayName;
        }

        if (AppUtils.isFirstNameAndLastNameRequired()) {
            if (!StringUtils.isBlank(advertiser.getFirst_name()) &&
                    !StringUtils.isBlank(advertiser.getLast_name())) {
                displayName = advertiser.getFirst_name() + " " + advertiser.getLast_name();
            } else if (!StringUtils.isBlank(advertiser.getFirst_name())) {
                displayName = advertiser.getFirst_name();
            } else if (StringUtils.isBlank("")) {
                displayName = advertiser.getUser_name();
            }

        } else {
            displayName = advertiser.getUser_name();
        }

        if (StringUtils.isBlank(displayName)) {
            displayName = AppSession.getInstance().getCommunity().getName();
        }
        return displayName;
    }

    /**
     * The feed type is only changed for the old card layout.
     */
    public void setFeedType(NewsFeedAdapter.FeedType feedType) {
        // The assignment writes the static field, so a call on one adapter changes the feed type
        // seen by every adapter instance and by every holder built afterwards. With the new card
        // layout the call is ignored and the earlier value stays.
        if (cardLayoutType != NewsFeedAdapter.CardLayout.NEW_CARD) {
            FeedForumParentAdapter.feedType = feedType;
        }
    }

    /**
     * Returns the static value, which any adapter instance may have set.
     */
    public NewsFeedAdapter.FeedType getFeedType() {
        return feedType;
    }

    /**
     * For the featured feed this must be set before rows are created, because holder construction
     * reads it to color the card background and shadow.
     */
    public void setThemeAttr(NewsFeedThemeInfo themeAttr) {
        this.themeAttr = themeAttr;
    }

    /**
     * Read only when a holder is created, so rows that were built earlier keep their divider
     * state.
     */
    public void setListViewDivider(Drawable listViewDivider) {
        this.listViewDivider = listViewDivider;
    }

    /**
     * Builds a GIF card row. It reuses the holder from the recycled view's tag, fills the header,
     * like bar, image, theme, call-to-action, title and caption, routes the call-to-action to
     * redirectToSubItemClick with the row position, and applies text colors last. Any convertView
     * passed in must carry a GIFViewHolder, since its tag is cast to that type.
     */
    protected View getGIFView(final int position, View convertView, ViewGroup parent, boolean doAlternateLayout) {
        GIFViewHolder viewHolder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD ?
                    R.layout.item_news_feed_gif_new : R.layout.item_news_feed_gif, null);
            viewHolder = new GIFViewHolder(convertView, doAlternateLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GIFViewHolder) convertView.getTag();
        }

        final NewsFeedItem element = (NewsFeedItem) getItem(position);

        populateUserInfo(element, viewHolder);

        populateDiscussionDetails(element, viewHolder, position);


        populateGIFInfo(element, viewHolder, position);

        // Runs before the caption and setTextColor below, because both read the cardThemeAttr that
        // this call sets.
        populateThemeInfo(element, viewHolder, viewHolder.callToActionGIF);

        // The button is shown only when the item has a call-to-action URL. Its label is replaced
        // only when a non-blank text is given; otherwise it keeps whatever label the reused view
        // already had.
        if (!StringUtils.isBlank(element.getContent().getCta_button_url())) {
            viewHolder.callToActionGIF.setVisibility(View.VISIBLE);
            // Caps the button at half the screen width, for example 540 pixels on a 1080-pixel
            // screen.
            viewHolder.callToActionGIF.setMaxWidth(width / 2);
            if (!StringUtils.isBlank(element.getContent().getCta_button_text())) {
                viewHolder.callToActionGIF.setText(element.getContent().getCta_button_text());
            }
        } else {
            viewHolder.callToActionGIF.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(element.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            // The title becomes a spannable whose hashtags are clickable and report back to this
            // adapter.
            viewHolder.tvTitle.setText(getSpannableString(element.getContent().getTitle(), this));
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(element.getContent().getCaption())) {
            viewHolder.tvDescription.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(element.getContent().getCaption()))
                viewHolder.tvDescription.setText(element.getContent().getCaption());

            // Rebuilds the caption with expand and collapse handling after the plain text is set.
            // It takes its link color from the cardThemeAttr that populateThemeInfo set above.
            createCaptionWithShowMoreShowLess(viewHolder.tvDescription, element, this);
        } else {
            viewHolder.tvDescription.setVisibility(View.GONE);
        }

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, element, position);

            }
        };

        viewHolder.callToActionGIF.setOnClickListener(listener);
        // Applied last, so the fonts, colors and link handling it sets override anything set while
        // the row was being filled.
        setTextColor(viewHolder.localTextViews, viewHolder);
        return convertView;
    }

    /**
     * Colors the text views of one row. New-card layouts go to setTextColorForNewCard, except the
     * three audio holder types, which always take this old-card path. In the featured feed the
     * shared textviews list is recolored from themeAttr; otherwise the row's own list uses the
     * card theme, or fixed colors when no card theme has a title color.
     */
    protected void setTextColor(ArrayList<TextView> list, BaseViewHolder viewHolder) {
        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD && !(viewHolder instanceof NewsFeedAdapter.AudioTrackViewHolder) && !(viewHolder instanceof NewsFeedAdapter.AdvanceAudioPlaylistViewHolder) && !(viewHolder instanceof NewsFeedAdapter.AdvanceAudioTrackViewHolder)) {
            setTextColorForNewCard(list);
        } else {
            try {
                if (getFeedType() == NewsFeedAdapter.FeedType.FEATURED_FEED) {
                    if (themeAttr != null && !TextUtils.isEmpty(themeAttr.getCard_title_color())) {
                        for (TextView textView : textviews) {
                            if (textView != null) {
                                // Caption-style views take the card text color when one is set.
                                // Every other view, including captions when no text color is set,
                                // takes the card title color.
                                if (themeAttr.getCard_text_color() != null &&
                                        (textView.getId() == R.id.tvCaption || textView.getId() == R.id.tvVideoCaption || textView.getId() == R.id.tvChallengeCaption || textView.getId() == R.id.tvDiscussionCaption || textView.getId() == R.id.tvQuizCaption || textView.getId() == R.id.tvCaptionArticle || textView.getId() == R.id.tvCaptionMerchandise || textView.getId() == R.id.tvCaptionsocial || textView.getId() == R.id.tvAlbumName || textView.getId() == R.id.tvGalleryCaption)) {
                                    textView.setTextColor(Color.parseColor(themeAttr.getCard_text_color()));
                                } else {
                                    textView.setTextColor(Color.parseColor(themeAttr.getCard_title_color()));
                                }

                                // Turns on web, email and map linking and a movement method that
                                // can report whether a tap hit a link. The link color is applied
                                // only when the configured value starts with "#".
                                textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                                textView.setMovementMethod(new SensibleLinkMovementMethod());
                                if (themeAttr.getCard_link_color() != null && themeAttr.getCard_link_color().startsWith("#")) {
                                    textView.setLinkTextColor(Color.parseColor(themeAttr.getCard_link_color()));
                                }
                            }
                        }

                    }
                } else if (cardThemeAttr != null && !TextUtils.isEmpty(cardThemeAttr.getCard_title_color())) {
                    // Non-featured feeds with a themed card recolor only the views of the current
                    // row.
                    for (TextView textView : list) {
                        if (textView != null) {
                            if (cardThemeAttr.getCard_text_color() != null &&
                                    (textView.getId() == R.id.tvCaption || textView.getId() == R.id.tvVideoCaption || textView.getId() == R.id.tvChallengeCaption || textView.getId() == R.id.tvDiscussionCaption || textView.getId() == R.id.tvQuizCaption || textView.getId() == R.id.tvCaptionArticle || textView.getId() == R.id.tvCaptionMerchandise || textView.getId() == R.id.tvCaptionsocial || textView.getId() == R.id.tvGalleryCaption || textView.getId() == R.id.tvAlbumName)) {
                                textView.setTextColor(Color.parseColor(cardThemeAttr.getCard_text_color()));
                            } else {
                                textView.setTextColor(Color.parseColor(cardThemeAttr.getCard_title_color()));
                            }

                            textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                            textView.setMovementMethod(new SensibleLinkMovementMethod());
                            if (cardThemeAttr.getCard_link_color() != null && cardThemeAttr.getCard_link_color().startsWith("#")) {
                                textView.setLinkTextColor(Color.parseColor(cardThemeAttr.getCard_link_color()));
                            }
                        }
                    }
                } else {
                    // Without a card theme, caption-style views get #7a787a, all other views get
                    // #545454, and links take the app theme color.
                    for (TextView textView : list) {
                        if (textView != null) {
                            if (textView.getId() == R.id.tvCaption || textView.getId() == R.id.tvVideoCaption || textView.getId() == R.id.tvChallengeCaption || textView.getId() == R.id.tvDiscussionCaption || textView.getId() == R.id.tvQuizCaption || textView.getId() == R.id.tvCaptionArticle || textView.getId() == R.id.tvCaptionMerchandise || textView.getId() == R.id.tvCaptionsocial || textView.getId() == R.id.tvGalleryCaption || textView.getId() == R.id.tvAlbumName) {
                                textView.setTextColor(Color.parseColor("#7a787a"));
                            } else {
                                textView.setTextColor(Color.parseColor("#545454"));
                            }
                            textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                            textView.setMovementMethod(new SensibleLinkMovementMethod());
                            textView.setLinkTextColor(getThemeColor());
                        }
                    }
                }

            } catch (Exception ignored) {
                // Any exception, for example from Color.parseColor on a malformed or null color
                // string, ends the loop at that view and leaves the remaining views with their
                // previous colors.
                ignored.printStackTrace();
            }
        }
    }

    /**
     * New-card variant of the same three-way choice that also sets fonts: titles get
     * Roboto-Medium, while captions, header text and other views get Roboto-Light. Header views
     * (user name, level, time, coin amount, division and level) take the header text color. The
     * user name and user level views are left out of autolinking and the link movement method.
     */
    private void setTextColorForNewCard(ArrayList<TextView> list) {
        try {
            if (getFeedType() == NewsFeedAdapter.FeedType.FEATURED_FEED) {
                if (themeAttr != null && !TextUtils.isEmpty(themeAttr.getCard_title_color())) {
                    for (TextView textView : textviews) {
                        if (textView != null) {
                            if (themeAttr.getCard_text_color() != null &&
                                    (textView.getId() == R.id.tvCaption || textView.getId() == R.id.tvVideoCaption ||
                                            textView.getId() == R.id.tvChallengeCaption || textView.getId() == R.id.tvDiscussionCaption || textView.getId() == R.id.tvQuizCaption || textView.getId() == R.id.tvCaptionArticle || textView.getId() == R.id.tvCaptionMerchandise || textView.getId() == R.id.tvCaptionsocial || textView.getId() == R.id.tvAlbumName || textView.getId() == R.id.tvGalleryCaption)) {
                                textView.setTextColor(Color.parseColor(themeAttr.getCard_text_color()));
                                FontManager.setFont(getContext(), "Roboto-Light.ttf", textView);
                            } else if ((textView.getId() == R.id.tvTitle ||
                                    textView.getId() == R.id.tvVideoTitle ||
                                    textView.getId() == R.id.tvPollsTitle ||
                                    textView.getId() == R.id.tvChallengeTitle ||
                                    textView.getId() == R.id.tvDiscussionTitle ||
                                    textView.getId() == R.id.tvQuizTitle ||
                                    textView.getId() == R.id.tvGIFTitle ||
                                    textView.getId() == R.id.tvTitleArticle ||
                                    textView.getId() == R.id.tvTitleMerchandise ||
                                    textView.getId() == R.id.tvTitlesocial ||
                                    textView.getId() == R.id.tvGalleryTitle)
                            ) {
                                FontManager.setFont(getContext(), "Roboto-Medium.ttf", textView);
                                textView.setTextColor(Color.parseColor(themeAttr.getCard_title_color()));
                            } else if (textView.getId() == R.id.tvUserName || textView.getId() == R.id.tvUserLevel
                                    || textView.getId() == R.id.ivtvTime || textView.getId() == R.id.tvCoinAmount ||
                                    textView.getId() == R.id.tvDivisionView || textView.getId() == R.id.tvLevel) {
                                // Header views change font and color only when a header color is
                                // configured; otherwise they keep the font and color they already
                                // had.
                                if (themeAttr.getHeader_text_color() != null) {
                                    FontManager.setFont(getContext(), "Roboto-Light.ttf", textView);
                                    textView.setTextColor(Color.parseColor(themeAttr.getHeader_text_color()));
                                }

                            } else {
                                // The enclosing check already requires a non-empty title color, so
                                // the remaining views always reach this branch with a color to
                                // apply.
                                if (themeAttr.getCard_title_color() != null) {
                                    FontManager.setFont(getContext(), "Roboto-Light.ttf", textView);
                                    textView.setTextColor(Color.parseColor(themeAttr.getCard_title_color()));
                                }
                            }

                            if (textView.getId() != R.id.tvUserLevel && textView.getId() != R.id.tvUserName) {
                                textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                                textView.setMovementMethod(new SensibleLinkMovementMethod());
                                if (themeAttr.getCard_link_color() != null && themeAttr.getCard_link_color().startsWith("#")) {
                                    textView.setLinkTextColor(Color.parseColor(themeAttr.getCard_link_color()));
                                }
                            }
                        }
                    }

                }
            } else if (cardThemeAttr != null && !TextUtils.isEmpty(cardThemeAttr.getCard_title_color())) {
                // For a non-featured card whose theme has a title color, the current row's views
                // are styled from cardThemeAttr. Header views always get Roboto-Light here, even
                // when no header color is set.
                for (TextView textView : list) {
                    if (textView != null) {
                        if (cardThemeAttr.getCard_text_color() != null &&
                                (textView.getId() == R.id.tvCaption || textView.getId() == R.id.tvVideoCaption ||
                                        textView.getId() == R.id.tvChallengeCaption || textView.getId() == R.id.tvDiscussionCaption || textView.getId() == R.id.tvQuizCaption || textView.getId() == R.id.tvCaptionArticle || textView.getId() == R.id.tvCaptionMerchandise || textView.getId() == R.id.tvCaptionsocial || textView.getId() == R.id.tvGalleryCaption || textView.getId() == R.id.tvAlbumName)) {
                            FontManager.setFont(getContext(), "Roboto-Light.ttf", textView);
                            textView.setTextColor(Color.parseColor(cardThemeAttr.getCard_text_color()));
                        } else if ((textView.getId() == R.id.tvTitle ||
                                textView.getId() == R.id.tvVideoTitle ||
                                textView.getId() == R.id.tvPollsTitle ||
                                textView.getId() == R.id.tvChallengeTitle ||
                                textView.getId() == R.id.tvDiscussionTitle ||
                                textView.getId() == R.id.tvGIFTitle ||
                                textView.getId() == R.id.tvQuizTitle ||
                                textView.getId() == R.id.tvTitleArticle ||
                                textView.getId() == R.id.tvTitleMerchandise ||
                                textView.getId() == R.id.tvTitlesocial ||
                                textView.getId() == R.id.tvGalleryTitle)
                        ) {
                            FontManager.setFont(getContext(), "Roboto-Medium.ttf", textView);
                            textView.setTextColor(Color.parseColor(cardThemeAttr.getCard_title_color()));
                        } else if (textView.getId() == R.id.tvUserName || textView.getId() == R.id.tvUserLevel
                                || textView.getId() == R.id.ivtvTime || textView.getId() == R.id.tvCoinAmount ||
                                textView.getId() == R.id.tvDivisionView || textView.getId() == R.id.tvLevel) {
                            FontManager.setFont(getContext(), "Roboto-Light.ttf", textView);
                            if (cardThemeAttr.getHeader_text_color() != null) {
                                textView.setTextColor(Color.parseColor(cardThemeAttr.getHeader_text_color()));
                            }

                        } else {
                            if (cardThemeAttr.getCard_title_color() != null) {
                                FontManager.setFont(getContext(), "Roboto-Light.ttf", textView);
                                textView.setTextColor(Color.parseColor(cardThemeAttr.getCard_title_color()));
                            }
                        }

                        if (textView.getId() != R.id.tvUserLevel && textView.getId() != R.id.tvUserName) {
                            textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                            textView.setMovementMethod(new SensibleLinkMovementMethod());
                            if (cardThemeAttr.getCard_link_color() != null && cardThemeAttr.getCard_link_color().startsWith("#")) {
                                textView.setLinkTextColor(Color.parseColor(cardThemeAttr.getCard_link_color()));
                            }
                        }
                    }
                }
            } else {
                // With no usable theme, fonts are still set: titles get #545454, while captions
                // and any view not listed get #7a787a.
                for (TextView textView : list) {
                    if (textView != null) {
                        if (textView.getId() == R.id.tvCaption || textView.getId() == R.id.tvVideoCaption ||
                                textView.getId() == R.id.tvChallengeCaption || textView.getId() == R.id.tvDiscussionCaption || textView.getId() == R.id.tvQuizCaption
                                || textView.getId() == R.id.tvCaptionArticle || textView.getId() == R.id.tvCaptionMerchandise || textView.getId() == R.id.tvCaptionsocial
                                || textView.getId() == R.id.tvGalleryCaption || textView.getId() == R.id.tvAlbumName) {
                            FontManager.setFont(getContext(), "Roboto-Light.ttf", textView);
                            textView.setTextColor(Color.parseColor("#7a787a"));
                        } else if ((textView.getId() == R.id.tvTitle ||
                                textView.getId() == R.id.tvVideoTitle ||
                                textView.getId() == R.id.tvPollsTitle ||
                                textView.getId() == R.id.tvChallengeTitle ||
                                textView.getId() == R.id.tvDiscussionTitle ||
                                textView.getId() == R.id.tvQuizTitle ||
                                textView.getId() == R.id.tvTitleArticle ||
                                textView.getId() == R.id.tvTitleMerchandise ||
                                textView.getId() == R.id.tvTitlesocial ||
                                textView.getId() == R.id.tvGalleryTitle)
                        ) {
                            FontManager.setFont(getContext(), "Roboto-Medium.ttf", textView);
                            textView.setTextColor(Color.parseColor("#545454"));
                        } else {
                            FontManager.setFont(getContext(), "Roboto-Light.ttf", textView);
                            textView.setTextColor(Color.parseColor("#7a787a"));
                        }

                        if (textView.getId() != R.id.tvUserLevel && textView.getId() != R.id.tvUserName) {
                            textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                            textView.setMovementMethod(new SensibleLinkMovementMethod());
                            textView.setLinkTextColor(getThemeColor());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged through AndroidLogger with only the exception message, and the
            // views after the failing one keep their old styling.
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Shows either a blurred still or the animated GIF. For unlock types 1 to 5, a bitmap is
     * loaded with Glide, blurred and shown under the access overlay, with the community hero image
     * as the fallback when the item has no URL. Other types load the URL as a GIF scaled into a
     * square as wide as the screen. When there is no URL at all, both image views are hidden.
     */
    protected void populateGIFInfo(final NewsFeedItem element, final BaseViewHolder viewHolder, final int position) {
        // This local width comes from Resources.getSystem display metrics, not from the activity
        // display used for the field it hides.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        AppUtils.changeIndeterminateProgressColor(getContext(), viewHolder.pbImageLoading);
        viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
        // The overlay is hidden first so that a recycled row does not keep the previous item's
        // lock overlay. showAccessLevelOverlay turns it on again only after the blurred bitmap
        // arrives.
        viewHolder.access_level_overlay.setVisibility(View.GONE);
        ((GIFViewHolder) viewHolder).blurGifImage.setTag(element);
        // The item is stored as the blur view's tag so that a late-arriving bitmap can be checked
        // against the item the row now shows.
        String url = element.getAftyDiscussionImageUrl();

        // Locked content shows a blurred still image instead of the animation
        if (element.getUnlockType() == 2
                || element.getUnlockType() == 4
                || element.getUnlockType() == 1
                || element.getUnlockType() == 3
                || element.getUnlockType() == 5) {

            if (StringUtils.isBlank(url)) {
                url = AppSession.getInstance().getCommunity().getHeroImageUrl();
            }
            final GIFViewHolder gifViewHolder = (GIFViewHolder) viewHolder;
            gifViewHolder.blurGifImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, element, position);
                }
            });
            if (!StringUtils.isBlank(url)) {
                gifViewHolder.blurGifImage.setVisibility(View.VISIBLE);
                gifViewHolder.gifImage.setVisibility(View.GONE);
                SimpleTarget target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // If the row has been rebound to another item while the bitmap was
                        // loading, the tag no longer matches and the result is dropped, so an old
                        // image never lands on a new card.
                        if (gifViewHolder.blurGifImage.getTag() != element) return;
                        viewHolder.pbImageLoading.setVisibility(View.GONE);
                        // The minimum height is 200 pixels, raised to the bitmap height when that
                        // is larger, and set to the screen width for square bitmaps. For example,
                        // 300x150 gives 200, 400x600 gives 600, and 500x500 on a 1080-pixel screen
                        // gives 1080.
                        int height = 200;
                        if (resource.getHeight() > height)
                            height = resource.getHeight();
                        if (resource.getHeight() == resource.getWidth())
                            height = width;

                        ((GIFViewHolder) viewHolder).blurGifImage.setMinimumHeight(height);
                        // Blurs using the application context from AppDelegate rather than the
                        // adapter context.
                        Bitmap blurImage = ImageUtils.blur(AppDelegate.getInstance().getContext(), resource);
                        ((GIFViewHolder) viewHolder).blurGifImage.setImageBitmap(blurImage);
                        showAccessLevelOverlay(element, viewHolder);
                    }
                };
                // Loads as a bitmap into a SimpleTarget instead of directly into the ImageView, so
                // the tag check above decides whether the result is used. DiskCacheStrategy.SOURCE
                // caches the original download.
                Glide.with(getContext())
                        .load(url)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(target);
            } else {
                gifViewHolder.blurGifImage.setVisibility(View.GONE);
                gifViewHolder.gifImage.setVisibility(View.GONE);
            }

        } else {
            if (!StringUtils.isBlank(url)) {
                final GIFViewHolder gifViewHolder = (GIFViewHolder) viewHolder;
                gifViewHolder.blurGifImage.setVisibility(View.GONE);
                gifViewHolder.gifImage.setVisibility(View.VISIBLE);
                viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
                // In the animated path, Glide decodes a GIF sized width by width with fitCenter.
                // The listener only hides the spinner on success and on failure, and it returns
                // false so that Glide still handles the result in its default way.
                Glide.with(getContext())
                        .load(url)
                        .asGif()
                        .override(width, width)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<String, GifDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                                viewHolder.pbImageLoading.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                viewHolder.pbImageLoading.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(gifViewHolder.gifImage);
            } else {
                GIFViewHolder gifViewHolder = (GIFViewHolder) viewHolder;
                gifViewHolder.blurGifImage.setVisibility(View.GONE);
                gifViewHolder.gifImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the lock overlay from getUnlockType1. Type 2 shows the VIP-only text with the large
     * VIP icon; 4, 5, 7 and 8 show a plain locked message; 1 and 6 show a price; 3 shows the
     * access-level text. Any other value leaves the texts as they were, yet the overlay is still
     * made visible at the end.
     */
    protected void showAccessLevelOverlay(NewsFeedItem element, BaseViewHolder viewHolder) {

        int type = element.getUnlockType1();
        if (type == 2) {
            viewHolder.vip_only_text.setText(String.format(getContext().getString(R.string.vip_only_text), AppUtils.getVIPName(getContext())));
            viewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
            viewHolder.tap_to_join_text.setVisibility(View.VISIBLE);
            AppUtils.setVIPIconLarge(viewHolder.ivVipIconOverlay);
        } else if (type == 4 || type == 5 || type == 7 || type == 8) {
            viewHolder.vip_only_text.setText(getContext().getString(R.string.content_is_locked) + " " + getContext().getString(R.string.tap_to_unlock));
            viewHolder.ivVipIconOverlay.setVisibility(View.GONE);
            viewHolder.tap_to_join_text.setVisibility(View.GONE);
        } else if (type == 1 || type == 6) {
            viewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
            viewHolder.tap_to_join_text.setVisibility(View.VISIBLE);
            String coinstext = "";
            // Type 6 hides the icon and the join text and shows the SKU price followed by the
            // purchase prompt. When the item has no SKU, the currency symbol of the default locale
            // takes the price's place.
            if (type == 6) {
                viewHolder.tap_to_join_text.setVisibility(View.GONE);
                viewHolder.ivVipIconOverlay.setVisibility(View.GONE);
                BillingManager.Sku sku = element.getSku();
                if (sku != null) {
                    viewHolder.vip_only_text.setText(sku.getPrice() + " - " + getContext().getString(R.string.tap_to_purchase));
                } else {
                    viewHolder.vip_only_text.setText(getCurrency() + " - " + getContext().getString(R.string.tap_to_purchase));
                }
            } else {

                // Type 1 shows the coin icon and "<amount> <coin label>". If the client object is
                // missing, the icon is not loaded and the label part stays empty.
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), viewHolder.ivVipIconOverlay);
                    coinstext = coinsStr;
                }
                viewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
                String coins = "";
                // Comparing with the literal first means a null type falls through to the access
                // coin cost. Reward items use the content's point cost, and both amounts are
                // formatted with formatRelativeNumber.
                if ("reward".equals(element.getType())) {
                    coins = StringUtils.formatRelativeNumber(element.getContent().getPointCost());
                } else {
                    coins = StringUtils.formatRelativeNumber(element.getAccess().getCoinAccessCost());
                }
                viewHolder.vip_only_text.setText(coins + " " + coinstext);
                viewHolder.tap_to_join_text.setText(getContext().getString(R.string.tap_to_unlock));
            }
        } else if (type == 3) {
            // Type 3 joins the access-level display text and the unlock prompt with a comma, and
            // hides the icon and the join text.
            viewHolder.vip_only_text.setText(element.getAccess().getAccessLevelDisplayText(getContext()) + ", " + getContext().getString(R.string.tap_to_unlock));
            viewHolder.ivVipIconOverlay.setVisibility(View.GONE);
            viewHolder.tap_to_join_text.setVisibility(View.GONE);
        }

        viewHolder.access_level_overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the currency symbol for the country of the default locale. Currency.getInstance
     * throws IllegalArgumentException when that locale has no supported country.
     */
    protected String getCurrency() {
        return Currency.getInstance(Locale.getDefault()).getSymbol();
    }

    /**
     * Wraps the text in a builder and marks every occurrence of every hashtag with a clickable
     * span that has no underline. A tap calls listener.onSpannableClick with the tag text, and a
     * null listener leaves the spans with no effect.
     */
    protected SpannableStringBuilder getSpannableString(String content, final SpannableStringListener listener) {
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        ArrayList<String> subStrings = AppUtils.getSubStringWithHashTag(content);
        for (int count = 0; count < subStrings.size(); count++) {
            final String stringWithHasTag = subStrings.get(count);
            // Occurrences are searched with a "#" prefix, so the tag strings come back without it
            // and each span covers the "#" plus the tag.
            ArrayList<Integer> indexes = AppUtils.getIndexOfSubString(content, "#" + stringWithHasTag);

            for (int i = 0; i < indexes.size(); i++) {
                // A new span object is created for each occurrence, because setting the same span
                // object again would move it instead of adding a second range.
                ClickableSpan hashSpam = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onSpannableClick(stringWithHasTag);
                        }

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };
                // The end index adds one for the "#": "#team" found at index 3, with tag "team",
                // spans 3 to 8.
                sb.setSpan(hashSpam, indexes.get(i), indexes.get(i) + stringWithHasTag.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    /**
     * Convenience form that always shows the avatar.
     */
    protected void populateUserInfo(final NewsFeedItem element, final BaseViewHolder viewHolder) {

        populateUserInfo(element, viewHolder, true);
    }

    /**
     * Fills the card header: the theme's logo and name, or the community icon and the client
     * header title, then the byline, the timestamp and the locked-content badge. Every header part
     * routes taps to redirectToSubItemClick with position -1. New-card layouts are handed to
     * populateUserInfoForNewCard, and in both cases group tags are set afterwards when groups are
     * active.
     */
    protected void populateUserInfo(final NewsFeedItem element, final BaseViewHolder viewHolder, boolean showAvatar) {

        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            populateUserInfoForNewCard(element, viewHolder, showAvatar);
        } else {
            viewHolder.ivUserPicture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, element, -1);
                }
            });
            viewHolder.ivUserPictureSquare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, element, -1);
                }
            });
            viewHolder.userTitleLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, element, -1);
                }
            });
            viewHolder.tvUserName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, element, -1);
                }
            });

            viewHolder.tvUserSubHeaderText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, element, -1);
                }
            });
            // Theme precedence is the item's own theme, then themeAttr. Ad cards are forced to the
            // main-feed theme just below, whichever of the two was chosen.
            NewsFeedThemeInfo themeInfo = null;
            if (element.getThemeInfo() != null) {
                themeInfo = element.getThemeInfo();
            } else {
                themeInfo = themeAttr;
            }

            if (element.isAdCard()) {
                themeInfo = mainFeedAsNewsFeedThemeInfo;
            }
            ImageView img = viewHolder.ivUserPicture;
            // Only one of the round and square picture views is visible, and img points at the
            // visible one so that both the avatar and the ad override load into it.
            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                viewHolder.ivUserPicture.setVisibility(View.GONE);
                viewHolder.ivUserPictureSquare.setVisibility(View.VISIBLE);
                img = viewHolder.ivUserPictureSquare;
            } else {
                viewHolder.ivUserPicture.setVisibility(View.VISIBLE);
                viewHolder.ivUserPictureSquare.setVisibility(View.GONE);
                img = viewHolder.ivUserPicture;
            }
            // With showAvatar false the picture view is not reloaded and keeps the image it held
            // before.
            if (themeInfo != null) {
                if (showAvatar)
                    ImageHelper.displayAvatarImage(themeInfo.getLogo_image(), img, imageOptions);
                viewHolder.tvUserName.setText(themeInfo.getName());
            } else {
                if (showAvatar)
                    ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), img, imageOptions);
                viewHolder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
            }

            // The byline is computed from the chosen theme, which may be null, and a blank result
            // hides the subheader.
            String bylineText = AppUtils.getBylineText(themeInfo);
            if (!StringUtils.isBlank(bylineText)) {
                viewHolder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
                viewHolder.tvUserSubHeaderText.setText(bylineText);
            } else {
                viewHolder.tvUserSubHeaderText.setVisibility(View.GONE);
            }

            // Runs after the theme header so that an ad card's advertiser details replace it.
            setCardProfileBarInCaseOfAd(element, viewHolder.tvUserSubHeaderText, viewHolder.tvUserName, img, imageOptions);
            // Hidden by default; each condition below that finds lock data makes it visible again.
            viewHolder.locked_layout.setVisibility(View.GONE);
            final ArrayList<LockedContentCard> lockedItems = new ArrayList<>();
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            // The badge is a third of the system display width wide, for example 360 pixels on a
            // 1080-pixel screen.
            viewHolder.locked_layout.setLayoutParams(new LinearLayout.LayoutParams(width / 3, ViewGroup.LayoutParams.WRAP_CONTENT));

            // With timestamps off, the time view's visibility is not touched here, so it stays as
            // inflated or as an earlier bind left it.
            if (doShowTimeStamp) {
                viewHolder.tvTime.setVisibility(View.VISIBLE);
                viewHolder.tvTime.setText(DateUtils.timeDiffBetweenNow(element.getCardDate(), getContext(), false));
            }

            // card1 is the coin card (item type 1). It is added to the list only if it ends up
            // with a non-empty coin amount.
            final LockedContentCard card1 = new LockedContentCard();
            card1.setItemType(1);
            int type1 = element.getUnlockType();
            // Unlock type 6 shows the badge even when the item carries no access data.
            if (type1 == 6) {
                viewHolder.locked_layout.setVisibility(View.VISIBLE);
                if (type1 == 6 || type1 == 7) {
                    BillingManager.Sku sku = element.getSku();
                    if (sku != null) {
                        sku.getPrice();
                    }
                }

            }
            // Without access data no cards are built, and the empty list is still stored as the
            // badge's tag below.
            if (element.getAccess() != null) {
                List<String> accessLevels = element.getAccess().getAccessLevels();
                // Any access level makes the badge visible. The VIP card takes the subscription
                // program name and small icon when subscription controls exist, and the title
                // "VIP" otherwise.
                if (accessLevels.size() > 0) {
                    viewHolder.locked_layout.setVisibility(View.VISIBLE);
                    LockedContentCard card = new LockedContentCard();
                    card.setItemType(2);
                    SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                    if (subscriptionControlBean != null && accessLevels.contains("VIP")) {
                        String icon = subscriptionControlBean.getSubscription_small_icon(element.getAccess().isLockedForTrialUser());
                        if (!StringUtils.isBlank(icon)) {
                            card.setVipIconUrl(icon);
                        }
                        if (!StringUtils.isBlank(subscriptionControlBean.getSubscription_program_name())) {
                            card.setTitle(subscriptionControlBean.getSubscription_program_name());
                        } else {
                            if (accessLevels.contains("VIP")) {
                                card.setTitle("VIP");
                            }
                        }
                    } else {
                        if (accessLevels.contains("VIP")) {
                            card.setTitle("VIP");
                        }
                    }

                    // List order is the user access-level card first, then the VIP card, then the
                    // coin card, and the bottom sheet receives them in that order.
                    if (!TextUtils.isEmpty(element.getAccess().getUserAccessLevelText())) {
                        LockedContentCard card2 = new LockedContentCard();
                        card2.setItemType(2);
                        card2.setTitle(element.getAccess().getUserAccessLevelText());
                        lockedItems.add(card2);
                    }
                    // The VIP card is built for any non-empty level list but is added only when
                    // "VIP" is one of the levels.
                    if (accessLevels.contains("VIP")) {
                        lockedItems.add(card);
                    }
                }

                int type2 = element.getUnlockType();
                // For live-chat or self-published items, a local user whose verified flag equals
                // "true" (any case) gets the coin cost on the coin card when it is above zero.
                if (element.getContent().isLive_chat_created() || element.getContent().isSelf_published()) {
                    if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified()) &&
                            AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") &&
                            element.getAccess().getCoinAccessCost() > 0) {
                        if (AppSession.getInstance().getObvoMexClient() != null) {
                            card1.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                        }
                        card1.setCoinAmount(StringUtils.formatRelativeNumber(element.getAccess().getCoinAccessCost()));
                    }
                }

                // For unlock types 1, 4, 6 and 7 the coin amount is set again, replacing any value
                // from the step above. Types 1 and 4 take the point cost for reward items and the
                // coin cost otherwise, while 6 and 7 leave it empty, so no coin card is added for
                // them.
                if (type2 == 1 ||
                        type2 == 4 ||
                        type2 == 6 ||
                        type2 == 7) {
                    viewHolder.locked_layout.setVisibility(View.VISIBLE);
                    if (AppSession.getInstance().getObvoMexClient() != null) {
                        card1.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                    }
                    String coins = "";
                    if (type2 == 6 ||
                            type2 == 7) {
                        element.getSku();
                    } else {
                        if ("reward".equals(element.getType())) {
                            coins = StringUtils.formatRelativeNumber(element.getContent().getPointCost());
                        } else {
                            coins = StringUtils.formatRelativeNumber(element.getAccess().getCoinAccessCost());
                        }
                    }
                    card1.setCoinAmount(coins);
                }
            }
            if (!TextUtils.isEmpty(card1.getCoinAmount())) {
                lockedItems.add(card1);
            }
            // The list is kept as the badge's tag and captured by the click listener, which opens
            // the locked-content bottom sheet with the list and the item.
            viewHolder.locked_layout.setTag(lockedItems);
            viewHolder.locked_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.setContentLockedOnBottomSheet(mActivity, lockedItems, element);
                }
            });


        }
        if (AppUtils.isGroupActive()) {
            setGroupTags(viewHolder.tagView, element);
        }

    }

    /**
     * Shows the item's forum groups as tags; a null or empty list hides the tag view.
     */
    protected void setGroupTags(TagView tagView, NewsFeedItem element) {
        ArrayList<GroupItem> list = element.getForum_groups();
        if (list == null) {
            tagView.setVisibility(View.GONE);
            return;
        }
        if (list.size() == 0) {
            tagView.setVisibility(View.GONE);
            return;
        }
        tagView.setVisibility(View.VISIBLE);
        tagView.addTags(list);
    }

    /**
     * New-card header. It runs the same theme, avatar, byline, ad-override and locked-badge steps
     * as the old-card path, and also shows or hides the division view next to the coin amount.
     * Unlike the old-card path, the badge tag and click listener are set only when the item has
     * access data.
     */
    protected void populateUserInfoForNewCard(final NewsFeedItem element, final BaseViewHolder viewHolder, boolean showAvatar) {
        viewHolder.ivUserPicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, element, -1);
            }
        });
        viewHolder.ivUserPictureSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, element, -1);
            }
        });
        viewHolder.userTitleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, element, -1);
            }
        });
        viewHolder.tvUserName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, element, -1);
            }
        });

        viewHolder.tvUserSubHeaderText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, element, -1);
            }
        });
        NewsFeedThemeInfo themeInfo;
        if (element.getThemeInfo() != null) {
            themeInfo = element.getThemeInfo();
        } else {
            themeInfo = themeAttr;
        }

        if (element.isAdCard()) {
            themeInfo = mainFeedAsNewsFeedThemeInfo;
        }
        ImageView img = viewHolder.ivUserPicture;
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            viewHolder.ivUserPicture.setVisibility(View.GONE);
            viewHolder.ivUserPictureSquare.setVisibility(View.VISIBLE);
            img = viewHolder.ivUserPictureSquare;
        } else {
            viewHolder.ivUserPicture.setVisibility(View.VISIBLE);
            viewHolder.ivUserPictureSquare.setVisibility(View.GONE);
            img = viewHolder.ivUserPicture;
        }
        if (themeInfo != null) {
            if (showAvatar)
                ImageHelper.displayAvatarImage(themeInfo.getLogo_image(), img, imageOptions);
            viewHolder.tvUserName.setText(themeInfo.getName());
        } else {
            if (showAvatar)

                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), img, imageOptions);

            viewHolder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
        }

        String bylineText = AppUtils.getBylineText(themeInfo);
        if (!StringUtils.isBlank(bylineText)) {
            viewHolder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
            viewHolder.tvUserSubHeaderText.setText(bylineText);
        } else {
            viewHolder.tvUserSubHeaderText.setVisibility(View.GONE);
        }

        setCardProfileBarInCaseOfAd(element, viewHolder.tvUserSubHeaderText, viewHolder.tvUserName, img, imageOptions);
        viewHolder.locked_layout.setVisibility(View.GONE);
        final ArrayList<LockedContentCard> lockedItems = new ArrayList<>();
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        viewHolder.locked_layout.setLayoutParams(new LinearLayout.LayoutParams(width / 3, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (doShowTimeStamp) {
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            viewHolder.tvTime.setText(DateUtils.timeDiffBetweenNow(element.getCardDate(), getContext(), false));
        }

        final LockedContentCard card1 = new LockedContentCard();
        card1.setItemType(1);
        int type1 = element.getUnlockType();
        if (type1 == 6) {
            viewHolder.locked_layout.setVisibility(View.VISIBLE);
            if (type1 == 6 ||
                    type1 == 7
            ) {
                BillingManager.Sku sku = element.getSku();
                if (sku != null) {
                    sku.getPrice();
                }
            }

        }
        if (element.getAccess() != null) {
            List<String> accessLevels = element.getAccess().getAccessLevels();
            if (accessLevels.size() > 0) {
                viewHolder.locked_layout.setVisibility(View.VISIBLE);
                LockedContentCard card = new LockedContentCard();
                card.setItemType(2);
                SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                if (subscriptionControlBean != null && accessLevels.contains("VIP")) {
                    String icon = subscriptionControlBean.getSubscription_small_icon(element.getAccess().isLockedForTrialUser());
                    if (!StringUtils.isBlank(icon)) {
                        card.setVipIconUrl(icon);
                    }
                    if (!StringUtils.isBlank(subscriptionControlBean.getSubscription_program_name())) {
                        card.setTitle(subscriptionControlBean.getSubscription_program_name());
                    } else {

                        if (accessLevels.contains("VIP")) {
                            card.setTitle("VIP");
                        }
                    }
                } else {
                    if (accessLevels.contains("VIP")) {
                        card.setTitle("VIP");
                    }
                }

                if (!TextUtils.isEmpty(element.getAccess().getUserAccessLevelText())) {
                    LockedContentCard card2 = new LockedContentCard();
                    card2.setItemType(2);
                    card2.setTitle(element.getAccess().getUserAccessLevelText());
                    lockedItems.add(card2);
                }
                if (accessLevels.contains("VIP")) {
                    lockedItems.add(card);
                }
            }

            int type2 = element.getUnlockType();
            // The badge and the division view appear for a verified local user on live-chat or
            // self-published items with a positive coin cost. Otherwise the division view is
            // hidden, although the type check below may show it again.
            if ((element.getContent().isLive_chat_created() || element.getContent().isSelf_published()) &&
                    !StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified()) &&
                    AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") &&
                    element.getAccess().getCoinAccessCost() > 0) {
                viewHolder.locked_layout.setVisibility(View.VISIBLE);
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    card1.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                }
                card1.setCoinAmount(StringUtils.formatRelativeNumber(element.getAccess().getCoinAccessCost()));
                if (viewHolder.tvDivisionView != null) {
                    viewHolder.tvDivisionView.setVisibility(View.VISIBLE);
                }
            } else {
                if (viewHolder.tvDivisionView != null) {
                    viewHolder.tvDivisionView.setVisibility(View.GONE);
                }
            }

            // Types 1, 4, 6 and 7 show the badge and the division view and reset the coin amount
            // as in the old-card path. For other types the division view is hidden only when no
            // coin amount was set above, so it stays visible in the verified case.
            if (type2 == 1 ||
                    type2 == 4 ||
                    type2 == 6 ||
                    type2 == 7) {
                viewHolder.locked_layout.setVisibility(View.VISIBLE);
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    card1.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                }
                String coins = "";
                if (type2 == 6 ||
                        type2 == 7) {
                    element.getSku();
                } else {
                    if ("reward".equals(element.getType())) {
                        coins = StringUtils.formatRelativeNumber(element.getContent().getPointCost());
                    } else {
                        coins = StringUtils.formatRelativeNumber(element.getAccess().getCoinAccessCost());
                    }
                }
                card1.setCoinAmount(coins);
                if (viewHolder.tvDivisionView != null) {
                    viewHolder.tvDivisionView.setVisibility(View.VISIBLE);
                }
            } else {
                if (viewHolder.tvDivisionView != null && TextUtils.isEmpty(card1.getCoinAmount())) {
                    viewHolder.tvDivisionView.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(card1.getCoinAmount())) {
                lockedItems.add(card1);
            }
            viewHolder.locked_layout.setTag(lockedItems);
            viewHolder.locked_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.setContentLockedOnBottomSheet(mActivity, lockedItems, element);
                }
            });


        }
        if (AppUtils.isGroupActive()) {
            setGroupTags(viewHolder.tagView, element);
        }

    }

    /**
     * Fills the like, comment and share bar. New-card layouts are handed on. The old-card path
     * writes a combined likes-and-comments text, routes taps on the icons and the text to
     * redirectToSubItemClick with the row position, and tints the icons from the theme.
     */
    protected void populateDiscussionDetails(final NewsFeedItem element, final BaseViewHolder viewHolder, final int position) {
        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            populateDiscussionDetailsForNewCard(element, viewHolder, position);
        } else {
            AppUtils.changeLikeCommentShareOnCondition(viewHolder.ivLike, viewHolder.ivComment, viewHolder.ivCardActionMenu);
            int commentCount = 0;
            // A zero comment count hides the text, though the likes step below can show it again.
            if (element.getTotalComments() == 0) viewHolder.tvComment.setVisibility(View.GONE);
            else {
                commentCount = element.getTotalComments();
                viewHolder.tvComment.setVisibility(View.VISIBLE);
                viewHolder.tvComment.setText(Html.fromHtml(
                        mActivity.getResources().getQuantityString(R.plurals.comments,
                                commentCount, StringUtils.formatRelativeNumber(commentCount))));
            }
            // Likes replace the text set above. For example, 5 likes and 2 comments give the likes
            // plural, a space, then the comments plural, while 5 likes and no comments give only
            // the likes plural.
            if (element.getLikes_count() > 0) {
                int likeCount = element.getLikes_count();
                viewHolder.tvComment.setVisibility(View.VISIBLE);
                if (commentCount > 0) {
                    viewHolder.tvComment.setText(Html.fromHtml(
                            mActivity.getResources().getQuantityString(R.plurals.likes,
                                    likeCount, StringUtils.formatRelativeNumber(likeCount)) +
                                    " " + mActivity.getResources().getQuantityString(R.plurals.comments,
                                    commentCount, StringUtils.formatRelativeNumber(commentCount))));
                } else {
                    viewHolder.tvComment.setText(Html.fromHtml(
                            mActivity.getResources().getQuantityString(R.plurals.likes,
                                    likeCount, StringUtils.formatRelativeNumber(likeCount))));
                }
            }


            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, element, position);

                }
            };

            viewHolder.ivCardActionMenu.setOnClickListener(listener);
            viewHolder.ivComment.setOnClickListener(listener);
            // Same theme precedence as the header: the item theme, then themeAttr, with ad cards
            // forced to the main-feed theme.
            NewsFeedThemeInfo themeInfo;
            if (element.getThemeInfo() != null) {
                themeInfo = element.getThemeInfo();
            } else {
                themeInfo = themeAttr;
            }

            if (element.isAdCard()) {
                themeInfo = mainFeedAsNewsFeedThemeInfo;
            }
            // The try swallows parse failures from Color.parseColor, which can leave the icon
            // tints partly updated.
            try {
                // In the featured feed the menu and comment icons take the sub-text color. When an
                // action-button color exists, the like icon takes that color if the main user has
                // liked the item, and the sub-text color otherwise.
                if (getFeedType() == NewsFeedAdapter.FeedType.FEATURED_FEED && themeInfo != null) {
                    viewHolder.ivCardActionMenu.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()), PorterDuff.Mode.SRC_ATOP);
                    viewHolder.ivComment.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()), PorterDuff.Mode.SRC_ATOP);
                    if (themeInfo != null && !TextUtils.isEmpty(themeInfo.getCard_abutton_color())) {
                        if (element.isLikedBy(AppSession.getInstance().getMainUser().getId()))
                            viewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_abutton_color()), PorterDuff.Mode.SRC_ATOP);
                        else
                            viewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()), PorterDuff.Mode.SRC_ATOP);

                    }
                } else {
                    if (themeInfo != null && !TextUtils.isEmpty(themeInfo.getCard_abutton_color())) {
                        viewHolder.ivCardActionMenu.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()), PorterDuff.Mode.SRC_ATOP);
                        viewHolder.ivComment.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()), PorterDuff.Mode.SRC_ATOP);
                        if (element.isLikedBy(AppSession.getInstance().getMainUser().getId()))
                            viewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_abutton_color()), PorterDuff.Mode.SRC_ATOP);
                        else
                            viewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        // With no theme, or no action-button color, all icons use
                        // default_text_color, and a liked item's like icon uses the primary CMS
                        // color.
                        viewHolder.ivCardActionMenu.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), PorterDuff.Mode.SRC_ATOP);
                        viewHolder.ivComment.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), PorterDuff.Mode.SRC_ATOP);
                        if (element.isLikedBy(AppSession.getInstance().getMainUser().getId()))
                            viewHolder.ivLike.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
                        else
                            viewHolder.ivLike.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            } catch (Exception ignored) {

            }

            viewHolder.ivLike.setOnClickListener(listener);
            viewHolder.tvComment.setOnClickListener(listener);
        }
    }

    /**
     * New-card like bar. It shows separate like and comment count views only for counts above
     * zero, chooses the icon set from the client icon setting, and applies footer colors from the
     * theme. tvComment is hidden once the theming below completes.
     */
    protected void populateDiscussionDetailsForNewCard(final NewsFeedItem element, final BaseViewHolder viewHolder, final int position) {
        int commentCount = element.getTotalComments();
        if (commentCount == 0) {
            viewHolder.tvComment.setVisibility(View.GONE);
            if (viewHolder.tvCommentCount != null) {
                viewHolder.tvCommentCount.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tvComment.setVisibility(View.VISIBLE);
            if (viewHolder.tvCommentCount != null) {
                viewHolder.tvCommentCount.setVisibility(View.VISIBLE);
                viewHolder.tvCommentCount.setText(StringUtils.formatRelativeNumber(commentCount));
            }
        }

        int likeCount = element.getLikes_count();
        if (likeCount > 0) {
            if (viewHolder.tvLikeCount != null) {
                viewHolder.tvLikeCount.setVisibility(View.VISIBLE);
                viewHolder.tvLikeCount.setText(StringUtils.formatRelativeNumber(likeCount));
            }
        } else {
            if (viewHolder.tvLikeCount != null) {
                viewHolder.tvLikeCount.setVisibility(View.GONE);
            }
        }

        // The new icon set is used only when the client icon exists and its icon_value is 1; any
        // other value, or no client icon, keeps the older drawables.
        Boolean hasUpdatedIcon = false;
        if (AppSession.getInstance().getObvoMexClient().getClient_icon() != null) {
            hasUpdatedIcon = AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1 ? true : false;
        }

        if (hasUpdatedIcon) {
            viewHolder.ivLike.setImageResource(R.drawable.like_new);
            viewHolder.ivComment.setImageResource(R.drawable.comment_new);
            viewHolder.ivCardActionMenu.setImageResource(R.drawable.share_new);
        } else {
            viewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
            viewHolder.ivComment.setImageResource(R.drawable.discussion_post_icon_comment);
            viewHolder.ivCardActionMenu.setImageResource(R.drawable.icon_menu);
        }

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, element, position);

            }
        };

        viewHolder.ivCardActionMenu.setOnClickListener(listener);
        viewHolder.ivComment.setOnClickListener(listener);
        NewsFeedThemeInfo themeInfo;
        if (element.getThemeInfo() != null) {
            themeInfo = element.getThemeInfo();
        } else {
            themeInfo = themeAttr;
        }

        if (element.isAdCard()) {
            themeInfo = mainFeedAsNewsFeedThemeInfo;
        }
        try {
            // The featured feed applies the sub-text color to the menu and comment icons first,
            // and a footer text color, when present, then overwrites it.
            if (getFeedType() == NewsFeedAdapter.FeedType.FEATURED_FEED) {
                viewHolder.ivCardActionMenu.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()), PorterDuff.Mode.SRC_ATOP);
                viewHolder.ivComment.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()), PorterDuff.Mode.SRC_ATOP);
                // When a footer text color exists, all three icons take it, and a liked item then
                // gets the action-button color on the like icon. The like drawable is set again
                // here to match the chosen icon set.
                if (themeInfo != null && !TextUtils.isEmpty(themeInfo.getFooter_text_color())) {
                    if (!TextUtils.isEmpty(themeInfo.getFooter_text_color())) {
                        viewHolder.ivCardActionMenu.setColorFilter(Color.parseColor(themeInfo.getFooter_text_color()), PorterDuff.Mode.SRC_ATOP);
                        viewHolder.ivComment.setColorFilter(Color.parseColor(themeInfo.getFooter_text_color()), PorterDuff.Mode.SRC_ATOP);
                        viewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getFooter_text_color()), PorterDuff.Mode.SRC_ATOP);
                    }
                    if (element.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                        if (hasUpdatedIcon) {
                            viewHolder.ivLike.setImageResource(R.drawable.like_new);
                        } else {
                            viewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                        }
                        viewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_abutton_color()), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        if (hasUpdatedIcon) {
                            viewHolder.ivLike.setImageResource(R.drawable.like_new);
                        } else {
                            viewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                        }
                    }
                }
                viewHolder.tvComment.setVisibility(View.GONE);

                if (viewHolder.discussionActionsLayout != null && themeInfo != null && themeInfo.getFooter_background_color() != null) {
                    viewHolder.discussionActionsLayout.setBackgroundColor(Color.parseColor(themeInfo.getFooter_background_color()));
                }
                if (themeInfo != null && viewHolder.tvLikeCount != null)
                    viewHolder.tvLikeCount.setTextColor(Color.parseColor(themeInfo.getFooter_text_color()));
                if (themeInfo != null && viewHolder.tvCommentCount != null)
                    viewHolder.tvCommentCount.setTextColor(Color.parseColor(themeInfo.getFooter_text_color()));
            } else {
                // A regular feed with a themed action-button color follows the featured rules.
                // Without one, the icons fall back to default_text_color, and a liked item's like
                // icon uses the primary CMS color.
                if (themeInfo != null && !TextUtils.isEmpty(themeInfo.getCard_abutton_color())) {
                    if (!TextUtils.isEmpty(themeInfo.getFooter_text_color())) {
                        viewHolder.ivCardActionMenu.setColorFilter(Color.parseColor(themeInfo.getFooter_text_color()), PorterDuff.Mode.SRC_ATOP);
                        viewHolder.ivComment.setColorFilter(Color.parseColor(themeInfo.getFooter_text_color()), PorterDuff.Mode.SRC_ATOP);
                        viewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getFooter_text_color()), PorterDuff.Mode.SRC_ATOP);
                    }
                    if (element.isLikedBy(AppSession.getInstance().getMainUser().getId()))

                    {
                        if (hasUpdatedIcon) {
                            viewHolder.ivLike.setImageResource(R.drawable.like_new);
                        } else {
                            viewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                        }
                        viewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_abutton_color()), PorterDuff.Mode.SRC_ATOP);

                    } else {
                        if (hasUpdatedIcon) {
                            viewHolder.ivLike.setImageResource(R.drawable.like_new);
                        } else {
                            viewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                        }
                    }
                }
                // new UI by default when not configured cms
                else {
                    viewHolder.ivCardActionMenu.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), PorterDuff.Mode.SRC_ATOP);
                    viewHolder.ivComment.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), PorterDuff.Mode.SRC_ATOP);
                    if (element.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                        viewHolder.ivLike.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
                        if (hasUpdatedIcon) {
                            viewHolder.ivLike.setImageResource(R.drawable.like_new);
                        } else {
                            viewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                        }

                    } else {
                        if (hasUpdatedIcon) {
                            viewHolder.ivLike.setImageResource(R.drawable.like_new);
                        } else {
                            viewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                        }
                        viewHolder.ivLike.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), PorterDuff.Mode.SRC_ATOP);
                    }
                }

                viewHolder.tvComment.setVisibility(View.GONE);
                if (viewHolder.discussionActionsLayout != null && themeInfo != null && themeInfo.getFooter_background_color() != null) {
                    viewHolder.discussionActionsLayout.setBackgroundColor(Color.parseColor(themeInfo.getFooter_background_color()));
                }
                if (themeInfo != null && viewHolder.tvLikeCount != null)
                    viewHolder.tvLikeCount.setTextColor(Color.parseColor(themeInfo.getFooter_text_color()));
                if (themeInfo != null && viewHolder.tvCommentCount != null)
                    viewHolder.tvCommentCount.setTextColor(Color.parseColor(themeInfo.getFooter_text_color()));

                if (viewHolder.tvComment != null) {
                    FontManager.setFont(getContext(), "Roboto-Light.ttf", viewHolder.tvCommentCount);

                }
                if (viewHolder.tvLikeCount != null) {
                    FontManager.setFont(getContext(), "Roboto-Light.ttf", viewHolder.tvLikeCount);

                }
            }
        } catch (Exception ignored) {

        }

        // The listeners are attached after the try, so taps still work even when theming failed
        // partway.
        viewHolder.ivLike.setOnClickListener(listener);
        viewHolder.tvComment.setOnClickListener(listener);


    }

    /**
     * Applies the card background, shadow and call-to-action colors from the item's theme, or from
     * the main-feed theme for ads, and records that theme in cardThemeAttr for the later text and
     * caption steps. Without a theme the card turns white with the default shadow, the button
     * takes the app theme color, and cardThemeAttr is cleared so the previous row's theme does not
     * carry over.
     */
    protected void populateThemeInfo(final NewsFeedItem item, BaseViewHolder viewHolder, final Button callToActionButton) {
        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(item, viewHolder, callToActionButton);
        } else {
            // Theming for the card
            NewsFeedThemeInfo info = null;
            if (item.isAdCard()) {
                info = this.mainFeedAsNewsFeedThemeInfo;
            } else {
                info = item.getThemeInfo();
            }
            if (info != null) {
                // A parse failure stops the remaining color steps in this block, but cardThemeAttr
                // is still set afterwards.
                try {
                    viewHolder.rootView.setBackgroundColor(Color.parseColor(info.getCard_bg_color()));
                    if (!StringUtils.isBlank(info.getCard_shadow_color())) {
                        viewHolder.cardShadow.setBackgroundColor(Color.parseColor(info.getCard_shadow_color()));
                    } else {
                        viewHolder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                    }
                    if (callToActionButton != null)
                        ThemeUtils.setBtnCallToActionTheme(getContext(), callToActionButton, Color.parseColor(info.getCard_title_color()));
                } catch (Exception e) {

                }
                cardThemeAttr = info;

            } else {
                if (callToActionButton != null)
                    ThemeUtils.setBtnCallToActionTheme(getContext(), callToActionButton, getThemeColor());
                viewHolder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                viewHolder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                cardThemeAttr = null;
            }
        }
    }

    /**
     * New-card form. It also sets Roboto-Light on every non-null call-to-action button and colors
     * the header background, and when a theme exists it allows the shadow view to be missing.
     * Because the buttons are varargs, a row with several buttons can theme them all in one call.
     */
    protected void populateThemeInfoForNewCard(final NewsFeedItem item, BaseViewHolder viewHolder, final Button... callToActionButton) {
        // Theming for the card
        NewsFeedThemeInfo info = null;
        if (item.isAdCard()) {
            info = this.mainFeedAsNewsFeedThemeInfo;
        } else {
            info = item.getThemeInfo();
        }
        if (info != null) {
            try {
                viewHolder.rootView.setBackgroundColor(Color.parseColor(info.getCard_bg_color()));
                if (!StringUtils.isBlank(info.getCard_shadow_color()) && viewHolder.cardShadow != null) {
                    viewHolder.cardShadow.setBackgroundColor(Color.parseColor(info.getCard_shadow_color()));
                } else if (viewHolder.cardShadow != null) {
                    viewHolder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                }
                // Each button gets the title color only when one is set; otherwise its theme stays
                // as it was.
                for (Button callToActionBtn : callToActionButton) {
                    if (callToActionBtn != null) {
                        FontManager.setFont(getContext(), "Roboto-Light.ttf", callToActionBtn);
                    }
                    if (callToActionBtn != null && info.getCard_title_color() != null)
                        ThemeUtils.setBtnCallToActionTheme(getContext(), callToActionBtn, Color.parseColor(info.getCard_title_color()));
                }
                // The header background changes only when the layout has a profile area and the
                // theme sets a header background color.
                if (viewHolder.userProfileLayout != null && info.getHeader_background_color() != null)
                    viewHolder.userProfileLayout.setBackgroundColor(Color.parseColor(info.getHeader_background_color()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            cardThemeAttr = info;

        } else {
            for (Button callToActionBtn : callToActionButton) {
                if (callToActionBtn != null) {
                    FontManager.setFont(getContext(), "Roboto-Light.ttf", callToActionBtn);
                    ThemeUtils.setBtnCallToActionTheme(getContext(), callToActionBtn, getThemeColor());
                }

            }
            viewHolder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            viewHolder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
            cardThemeAttr = null;
        }
    }

    /**
     * The regular video card follows the same fill order as the GIF card and adds VR and
     * live-streaming icons, an edit marker, and a more-options button for verified users on
     * self-published items. With metadata enabled, the lighter metadata layout is used instead and
     * doAlternateLayout is ignored.
     */
    protected View getVideoView(final int position, View convertView, ViewGroup parent, boolean doAlternateLayout) {
        if(isMetaDataEnabled) {
            return getVideoViewWithMetaData(position, convertView);
        } else {
            VideoTrackViewHolder viewHolder;

            if (convertView == null) {
                convertView = View.inflate(getContext(), cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD ? R.layout.item_newsfeed_video_new : R.layout.item_newsfeed_video, null);
                viewHolder = new VideoTrackViewHolder(convertView, doAlternateLayout);
                // The tint is applied once, when the row is inflated, not on every bind.
                AppUtils.changeImageViewTintColor(getContext(), viewHolder.vrVidIcon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VideoTrackViewHolder) convertView.getTag();
            }

            final NewsFeedItem element = (NewsFeedItem) getItem(position);
            populateUserInfo(element, viewHolder);
            populateDiscussionDetails(element, viewHolder, position);
            populateCardImageInfo(element, viewHolder, position);

            populateThemeInfo(element, viewHolder, viewHolder.callToActionButton);

            if (!StringUtils.isBlank(element.getContent().getCta_button_url())) {
                viewHolder.callToActionButton.setVisibility(View.VISIBLE);
                viewHolder.callToActionButton.setMaxWidth(width / 2);
                if (!StringUtils.isBlank(element.getContent().getCta_button_text())) {
                    viewHolder.callToActionButton.setText(element.getContent().getCta_button_text());
                }
            } else {
                viewHolder.callToActionButton.setVisibility(View.GONE);
            }

            // The video title is always set; only the caption is hidden when blank.
            viewHolder.tvVideoTitle.setText(getSpannableString(element.getContent().getTitle(), this));
            if (!StringUtils.isBlank(element.getContent().getCaption())) {
                viewHolder.tvVideoCaption.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(element.getContent().getCaption()))
                    viewHolder.tvVideoCaption.setText(element.getContent().getCaption());
                createCaptionWithShowMoreShowLess(viewHolder.tvVideoCaption, element, this);

            } else {
                viewHolder.tvVideoCaption.setVisibility(View.GONE);
            }

            ObvoMexClient mObvoMexClient = AppDelegate.getInstance().getObvomexClient();

            // VR items show the VR icon, and the configured icon image is loaded asynchronously
            // through Universal Image Loader and set only if a bitmap arrives. A null or empty
            // icon URL leaves the layout's own drawable.
            if (element.getContent().isVREnabled()) {
                viewHolder.vrVidIcon.setVisibility(View.VISIBLE);
                if (mObvoMexClient.getVr_video_icon() != null && !mObvoMexClient.getVr_video_icon().equals("")) {

                    ImageLoader.getInstance().loadImage(mObvoMexClient.getVr_video_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if(loadedImage == null) {
                                return;
                            } else {
                                viewHolder.vrVidIcon.setImageBitmap(loadedImage);
                            }
                        }  });
                }

            } else {
                viewHolder.vrVidIcon.setVisibility(View.GONE);
            }

            // Live-streaming items show the live container and load the configured live icon into
            // the indicator in the same asynchronous way.
            if (element.getContent().isEnable_live_streaming()) {
                viewHolder.liveVrConatiner.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(mObvoMexClient.getLive_streaming_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if(loadedImage == null) {
                            return;
                        } else {
                            viewHolder.liveStreamingIcon.setImageBitmap(loadedImage);
                        }
                    }  });

            } else {

                viewHolder.liveVrConatiner.setVisibility(View.GONE);
            }

            // The video area, the card body and the call-to-action share one listener that passes
            // the row position.
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, element, position);

                }
            };
            viewHolder.videoLayout.setOnClickListener(listener);
            viewHolder.cardLayout.setOnClickListener(listener);
            viewHolder.callToActionButton.setOnClickListener(listener);
            setTextColor(viewHolder.localTextViews, viewHolder);

            if (viewHolder.ivMoreOptions != null) {
                MainUser user = AppSession.getInstance().getMainUser();
                // The more-options button shows only for self-published items when the main user's
                // verified flag equals "true" in any case. Its tint uses themeAttr's title color,
                // then cardThemeAttr's, then the default tint.
                if (element.getContent().isSelf_published() && !StringUtils.isBlank(user.getVerified()) && user.getVerified().equalsIgnoreCase("true")) {
                    viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                    viewHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            redirectToSubItemClick(viewHolder.ivMoreOptions, element, position);
                        }
                    });

                    if(themeAttr!=null && themeAttr.getCard_title_color() !=null)
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(themeAttr.getCard_title_color()));
                    else if(cardThemeAttr!=null && cardThemeAttr.getCard_title_color() !=null)
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(cardThemeAttr.getCard_title_color()));
                    else
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions);
                } else {
                    viewHolder.ivMoreOptions.setVisibility(View.GONE);
                }
            }

            // A non-null last update time marks the card as edited.
            if (element.getLastUpdateTime() != null) {
                viewHolder.ivEdited.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivEdited.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Metadata video card: it sets only the VR and live icons, the image, the title and topic
     * block and the lock badge. The header, like bar, theme and text-coloring steps are not
     * applied here.
     */
    protected View getVideoViewWithMetaData(int position, View convertView) {
        VideoWithMetaDataViewHolder viewHolder;

        if(convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_newsfeed_video_with_metadata, null);
            viewHolder = new VideoWithMetaDataViewHolder(convertView);
            AppUtils.changeImageViewTintColor(getContext(), viewHolder.vrVidIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoWithMetaDataViewHolder) convertView.getTag();
        }

        final NewsFeedItem element = (NewsFeedItem) getItem(position);

        final ObvoMexClient mObvoMexClient = AppDelegate.getInstance().getObvomexClient();

        if(element.getContent().isVREnabled()) {
            viewHolder.vrVidIcon.setVisibility(View.VISIBLE);
            if(mObvoMexClient.getVr_video_icon() != null && !mObvoMexClient.getVr_video_icon().equals("")) {
                ImageLoader.getInstance().loadImage(mObvoMexClient.getVr_video_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if(loadedImage == null) {
                            return;
                        } else {
                            viewHolder.vrVidIcon.setImageBitmap(loadedImage);
                        }
                    }  });
            }
        } else {
            viewHolder.vrVidIcon.setVisibility(View.GONE);
        }

        if(element.getContent().isEnable_live_streaming()) {
            viewHolder.liveVrConatiner.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(mObvoMexClient.getLive_streaming_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if(loadedImage == null) {
                        return;
                    } else {
                        viewHolder.liveStreamingIcon.setImageBitmap(loadedImage);
                    }
                }  });

        } else {
            viewHolder.liveVrConatiner.setVisibility(View.GONE);
        }

        // Image loading goes through populateCardImageInfo, which skips one bind whenever the item
        // asks not to refresh its images.
        populateCardImageInfo(element, viewHolder, position);
        setMetaData(element, viewHolder);
        setMetaDataSubscriberInfo(element, viewHolder);

        return convertView;
    }

    /**
     * Lock badge for the metadata layout. The top-right area and the badge start hidden, and the
     * cards are built from access levels and coin cost as in the header paths, but here only
     * unlock types 1 and 4 add the coin amount. The badge becomes visible only when access levels
     * exist, while the verified coin case shows the top-right area instead.
     */
    private void setMetaDataSubscriberInfo(final NewsFeedItem element, VideoWithMetaDataViewHolder viewHolder) {

        viewHolder.topRightLayout.setVisibility(View.GONE);
        viewHolder.locked_layout.setVisibility(View.GONE);
        final ArrayList<LockedContentCard> lockedItems = new ArrayList<>();
        if (element.getAccess() != null) {
            List<String> accessLevels = element.getAccess().getAccessLevels();
            if (accessLevels.size() > 0) {
                viewHolder.locked_layout.setVisibility(View.VISIBLE);
                LockedContentCard card = new LockedContentCard();
                card.setItemType(2);
                SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                if (subscriptionControlBean != null && accessLevels.contains("VIP")) {
                    String icon = subscriptionControlBean.getSubscription_small_icon(element.getAccess().isLockedForTrialUser());
                    if (!StringUtils.isBlank(icon)) {
                        card.setVipIconUrl(icon);
                    }
                    if (!StringUtils.isBlank(subscriptionControlBean.getSubscription_program_name())) {
                        card.setTitle(subscriptionControlBean.getSubscription_program_name());
                    } else {

                        if (accessLevels.contains("VIP")) {
                            card.setTitle("VIP");
                        }
                    }
                } else {
                    if (accessLevels.contains("VIP")) {
                        card.setTitle("VIP");
                    }
                }

                if (!TextUtils.isEmpty(element.getAccess().getUserAccessLevelText())) {
                    LockedContentCard card2 = new LockedContentCard();
                    card2.setItemType(2);
                    card2.setTitle(element.getAccess().getUserAccessLevelText());
                    lockedItems.add(card2);
                }
                if (accessLevels.contains("VIP")) {
                    lockedItems.add(card);
                }

            }

            final LockedContentCard card1 = new LockedContentCard();
            card1.setItemType(1);
            int type = element.getUnlockType();

            if(element.getContent().isLive_chat_created() || element.getContent().isSelf_published()) {
                if(!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified()) &&
                        AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") &&
                        element.getAccess().getCoinAccessCost() > 0) {
                    viewHolder.topRightLayout.setVisibility(View.VISIBLE);
                    if(AppSession.getInstance().getObvoMexClient() != null) {
                        card1.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                    }
                    card1.setCoinAmount(StringUtils.formatRelativeNumber(element.getAccess().getCoinAccessCost()));
                }
            }

            // For types 1 and 4 the coin amount replaces the value from the verified case: reward
            // items use the point cost and other items the coin cost.
            if (type == 1 ||
                    type == 4) {
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    card1.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                }
                String coins = "";
                if ("reward".equals(element.getType())) {
                    coins = StringUtils.formatRelativeNumber(element.getContent().getPointCost());
                } else {
                    coins = StringUtils.formatRelativeNumber(element.getAccess().getCoinAccessCost());
                }
                card1.setCoinAmount(coins);
            }

            if(!TextUtils.isEmpty(card1.getCoinAmount())) {
                lockedItems.add(card1);
            }

            viewHolder.locked_layout.setTag(lockedItems);
            viewHolder.locked_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.setContentLockedOnBottomSheet(mActivity, lockedItems, element);
                }
            });
        }
    }

    /**
     * Sets the title as a hashtag spannable and the topic name and logo from the item theme, using
     * the view that matches the shape, or else from the community. The featured feed takes the
     * link color from themeAttr and other feeds from cardThemeAttr, each only when it starts with
     * "#"; otherwise the primary color resource is used.
     */
    protected void setMetaData(NewsFeedItem element, VideoWithMetaDataViewHolder viewHolder) {
        viewHolder.cardTitle.setText(getSpannableString(element.getContent().getTitle(), this));
        if (element.getThemeInfo() != null) {
            viewHolder.cardTopic.setText(element.getThemeInfo().getName());
            ImageView image;
            if (feedTopicShape==ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                viewHolder.ivCardLogo.setVisibility(View.GONE);
                viewHolder.meta_data_logo_rect.setVisibility(View.VISIBLE);
                image=viewHolder.meta_data_logo_rect;
            } else {
                viewHolder.ivCardLogo.setBorderWidth(0);
                viewHolder.ivCardLogo.setVisibility(View.VISIBLE);
                viewHolder.meta_data_logo_rect.setVisibility(View.GONE);
                image=viewHolder.ivCardLogo;
            }
            ImageHelper.displayAvatarImage(element.getThemeInfo().getLogo_image(), image, imageOptions);
        } else {
            // Without a theme, the community name is shown and the community icon is loaded into
            // the round logo view through the two-argument helper.
            viewHolder.cardTopic.setText(AppSession.getInstance().getCommunity().getName());
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), viewHolder.ivCardLogo);
        }

        viewHolder.cardTitle.setMovementMethod(new SensibleLinkMovementMethod());
        if (getFeedType() == NewsFeedAdapter.FeedType.FEATURED_FEED) {
            if (themeAttr != null && themeAttr.getCard_link_color() != null && themeAttr.getCard_link_color().startsWith("#")) {
                viewHolder.cardTitle.setLinkTextColor(Color.parseColor(themeAttr.getCard_link_color()));
            } else {
                viewHolder.cardTitle.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.obvomex_primary_color));
            }
        } else {
            if (cardThemeAttr != null && cardThemeAttr.getCard_link_color() != null && cardThemeAttr.getCard_link_color().startsWith("#")) {
                viewHolder.cardTitle.setLinkTextColor(Color.parseColor(cardThemeAttr.getCard_link_color()));
            } else {
                viewHolder.cardTitle.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.obvomex_primary_color));
            }
        }
    }

    /**
     * Decides whether the play icon shows, picks the image URL, and sends the item either to the
     * social layout or to the plain image. If the item's refresh flag is off, the method turns it
     * back on and returns at once, so the current image stays and the next bind loads normally.
     */
    protected void populateCardImageInfo(final NewsFeedItem element, final BaseViewHolder viewHolder, final int position) {
        if (!element.isDoRefreshImages()) {
            element.setDoRefreshImages(true);
            return;
        }

        viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, element, position);

            }
        });

        viewHolder.pbImageLoading.setVisibility(View.GONE);
        if (viewHolder.access_level_overlay != null) {
            viewHolder.access_level_overlay.setVisibility(View.GONE);
        }
        // Video, video-ad, movie, movie-extra, episode and season-extra items, and social items
        // whose action is "video", show the play icon. The item type must not be null, since it is
        // lower-cased directly.
        if (isVideoCard(element)) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if (element.getType().toLowerCase().equals("movie")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if (element.getType().toLowerCase().equals("movieextra")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if (element.getType().toLowerCase().equals("episode")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if (element.getType().toLowerCase().equals("seasonextra")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if (element.getType().toLowerCase().equals("socialitem") && !StringUtils.isBlank(element.getContent().getAction()) && element.getContent().getAction().equalsIgnoreCase("video")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivVideoPlayerState.setVisibility(View.GONE);
        }

        String urlString = element.getAftyDiscussionImageUrl();

        // Locked items (unlock types 1 to 5) without an image URL fall back to the community hero
        // image, so the card still has an image behind the lock overlay.
        if ((element.getUnlockType() == 2
                || element.getUnlockType() == 4
                || element.getUnlockType() == 1
                || element.getUnlockType() == 3
                || element.getUnlockType() == 5) && StringUtils.isBlank(urlString)) {
            urlString = AppSession.getInstance().getCommunity().getHeroImageUrl();
        }

        // Social items whose network is "facebook" use the social layout and the item's own photo
        // or thumbnail, and the URL chosen above is not used for them. The network value must not
        // be null for social items.
        if (element.getType().toLowerCase().equals("socialitem") && element.getContent().getNetwork().equals("facebook")) {
            if (viewHolder.relativeLayoutSocial != null)
                viewHolder.relativeLayoutSocial.setVisibility(View.VISIBLE);
            viewHolder.ivImage.setVisibility(View.GONE);

            setSocialImage(null, viewHolder, element, position);
        } else {
            if (viewHolder.relativeLayoutSocial != null)
                viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
            viewHolder.ivImage.setVisibility(View.VISIBLE);
            setImage(urlString, viewHolder, element);
        }
    }

    /**
     * Matches the lower-cased type against "video" and "videoadvertisement".
     */
    private boolean isVideoCard(NewsFeedItem element) {
        return element.getType().toLowerCase().equals("video") || element.getType().toLowerCase().equals("videoadvertisement");
    }

    /**
     * Chooses the thumbnail when its URL is not blank, and the photo otherwise, then loads it into
     * the matching view; the url parameter is replaced before use. A loaded photo is also blurred
     * into both background views, while a thumbnail hides them. Taps on the thumbnail call
     * redirectToSubItemClick, whereas the photo path installs empty listeners on the social views.
     */
    private void setSocialImage(String url, final BaseViewHolder viewHolder, final NewsFeedItem item, final int position) {
        NewsFeedItemContentImages imagesObj = item.getContent().getImages();
        NewsFeedItemContentImages.Image photoImage = imagesObj.getPhoto();
        NewsFeedItemContentImages.Image thumbImage = imagesObj.getThumbnail();

        String photoImageUrl = photoImage.getOriginalUrl();
        String thumbnailImageUrl = thumbImage.getOriginalUrl();

        // Both blur views are cleared first, so a recycled row does not briefly show the previous
        // item's blurred picture.
        viewHolder.ivSocialBlur1.setImageBitmap(null);
        viewHolder.ivSocialBlur2.setImageBitmap(null);
        viewHolder.ivSocialBlur1.invalidate();
        viewHolder.ivSocialBlur2.invalidate();

        ImageView imageView = null;
        if (!StringUtils.isBlank(thumbnailImageUrl)) {
            url = thumbnailImageUrl;
            isPhotourl = false;
            imageView = viewHolder.ivThumbnail;
            viewHolder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, item, position);
                }
            });
        } else {
            if (viewHolder.ivSocialBlur1 != null) {
                viewHolder.ivSocialBlur1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            if (viewHolder.ivSocialBlur2 != null) {
                viewHolder.ivSocialBlur2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            if (viewHolder.ivPhoto != null) {
                viewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            if (viewHolder.ivThumbnail != null) {
                viewHolder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            url = photoImageUrl;
            isPhotourl = true;
            imageView = viewHolder.ivPhoto;
            viewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // Captured now, so each callback sees this row's choice even if another row changes the
        // shared field before the load finishes.
        final boolean isPhoto = isPhotourl;
        if (!StringUtils.isBlank(url)) {
            ImageHelper.displayDefaultImage(url, imageView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // While the image loads, the spinner is raised above the image views and the
                    // plain image view is hidden.
                    viewHolder.pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getContext(), viewHolder.pbImageLoading);
                    viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load hides the whole social container, which leaves the row with no
                    // image.
                    viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.relativeLayoutSocial.setVisibility(View.VISIBLE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                    if (isPhoto) {
                        viewHolder.ivSocialBlur1.setVisibility(View.VISIBLE);
                        viewHolder.ivSocialBlur2.setVisibility(View.VISIBLE);
                        viewHolder.ivPhoto.setVisibility(View.VISIBLE);
                        viewHolder.ivThumbnail.setVisibility(View.GONE);
                        final Bitmap blurImage = ImageUtils.blurSocialImage(AppDelegate.getInstance().getContext(), loadedImage);
                        viewHolder.ivSocialBlur1.setImageBitmap(blurImage);
                        viewHolder.ivSocialBlur2.setImageBitmap(blurImage);
                    } else {
                        viewHolder.ivPhoto.setVisibility(View.GONE);
                        viewHolder.ivThumbnail.setVisibility(View.VISIBLE);
                        viewHolder.ivSocialBlur1.setVisibility(View.GONE);
                        viewHolder.ivSocialBlur2.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                    viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
                }
            });
        } else {
            viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
        }

    }

    /**
     * Loads url into the card image through Universal Image Loader, and a blank URL only hides the
     * image and wires the play button. On completion the view is resized to the screen width with
     * the bitmap's aspect ratio. Locked items (unlock types 1 to 8) get the blurred or the
     * original bitmap and possibly the overlay, and the play icon shows for video-like types.
     */
    protected void setImage(String url, final BaseViewHolder viewHolder, final NewsFeedItem item) {
        if (!StringUtils.isBlank(url)) {
            viewHolder.ivImage.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(url, viewHolder.ivImage, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // When the item carries feed image dimensions, the view is sized before
                    // loading, so the space is set before the bitmap arrives: 800x600 on a
                    // 1080-pixel screen gives 1080x810. Both values must be non-zero, which also
                    // keeps the division away from zero.
                    if (item.getFeed_image_width() != 0 && item.getFeed_image_height() != 0) {
                        viewHolder.ivImage.getLayoutParams().width = width;
                        viewHolder.ivImage.getLayoutParams().height = (int) ((float) item.getFeed_image_height() * ((float) width / item.getFeed_image_width()));
                    }
                    viewHolder.pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getContext(), viewHolder.pbImageLoading);
                    viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    highlightPlayButton(viewHolder, item);
                    viewHolder.pbImageLoading.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    // After loading, the size follows the real bitmap: 500x375 on a 1080-pixel
                    // screen gives 1080x810.
                    viewHolder.ivImage.getLayoutParams().width = width;
                    viewHolder.ivImage.getLayoutParams().height = (int) ((float) loadedImage.getHeight() * ((float) width / loadedImage.getWidth()));

                    Bitmap blurImage = null;
                    int type = item.getUnlockType();
                    if (type == 2
                            || type == 4
                            || type == 1
                            || type == 3
                            || type == 5
                            || type == 6
                            || type == 7
                            || type == 8) {
                        try {
                            // isShowBlurImage picks the blurred copy or the original bitmap.
                            // Live-chat items then get a color filter of #88000000 applied over
                            // the image.
                            if (item.isShowBlurImage()) {
                                blurImage = ImageUtils.blur(AppDelegate.getInstance().getContext(), loadedImage);
                            } else {
                                blurImage = loadedImage;
                            }
                            ((ImageView) view).setImageBitmap(blurImage);
                            if (item.getContent().isLive_chat_created()) {
                                // Apply live stream overlay
                                ((ImageView) view).setColorFilter(Color.parseColor("#88000000"), PorterDuff.Mode.SRC_ATOP);
                            }
                        } catch (java.lang.NoSuchMethodError e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (viewHolder.access_level_overlay != null) {

                            // The overlay appears only for blurred items whose type is not
                            // video-like; locked video-like items show just the play icon.
                            if ((item.isShowBlurImage() && !item.getType().toLowerCase().equals("video") && !item.getType().toLowerCase().equals("movie") && !item.getType().toLowerCase().equals("movieextra") && !item.getType().toLowerCase().equals("episode") && !item.getType().toLowerCase().equals("seasonextra")
                                    && !(item.getType().toLowerCase().equals("socialitem") && item.getContent().getAction() != null && item.getContent().getAction().equalsIgnoreCase("video")
                            ))) {
                                showAccessLevelOverlay(item, viewHolder);
                            } else {
                                viewHolder.access_level_overlay.setVisibility(View.GONE);
                            }

                        }

                        if (isVideoCard(item)
                                || (item.getType().toLowerCase().equals("movie") || (item.getType().toLowerCase().equals("episode")
                                || (item.getType().toLowerCase().equals("seasonextra") || item.getType().toLowerCase().equals("movieextra")
                                || (item.getType().toLowerCase().equals("socialitem") && item.getContent().getAction() != null &&
                                item.getContent().getAction().equalsIgnoreCase("video"))))))
                            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
                        else
                            viewHolder.ivVideoPlayerState.setVisibility(View.GONE);

                    } else {

                        if (viewHolder.access_level_overlay != null) {
                            viewHolder.access_level_overlay.setVisibility(View.GONE);
                        }

                        if (isVideoCard(item)
                                || (item.getType().toLowerCase().equals("movie") || (item.getType().toLowerCase().equals("episode")
                                || (item.getType().toLowerCase().equals("seasonextra") || item.getType().toLowerCase().equals("movieextra")
                                || (item.getType().toLowerCase().equals("socialitem") && item.getContent().getAction() != null &&
                                item.getContent().getAction().equalsIgnoreCase("video"))))))
                            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
                        else
                            viewHolder.ivVideoPlayerState.setVisibility(View.GONE);
                    }

                    // Called on every completed load, so the play icon stays in front and stays
                    // clickable.
                    highlightPlayButton(viewHolder, item);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // A cancelled load leaves the image view visible with whatever it showed
                    // before.
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.ivImage.setVisibility(View.VISIBLE);
                }
            });
        } else {
            highlightPlayButton(viewHolder, item);
            viewHolder.ivImage.setVisibility(View.GONE);
        }
    }

    /**
     * Brings the play icon in front of the image and makes it open the item with position -1.
     */
    private void highlightPlayButton(BaseViewHolder viewHolder, final NewsFeedItem item) {
        if (viewHolder.ivVideoPlayerState != null) {
            viewHolder.ivVideoPlayerState.bringToFront();
            viewHolder.ivVideoPlayerState.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, item, -1);
                }
            });
        }
    }

    /**
     * Photo card: it follows the same fill order as the GIF card and adds a VR panorama icon, the
     * more-options button and the edit marker. The item is read before the holder, since both
     * branches below need it.
     */
    protected View getPhotoView(final int position, View convertView, ViewGroup parent, boolean doAlternateLayout) {
        final PhotoViewHolder viewHolder;
        final NewsFeedItem element = (NewsFeedItem) getItem(position);

        if (convertView == null) {
            convertView = View.inflate(getContext(), cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD ? R.layout.item_newsfeed_photo_new : R.layout.item_newsfeed_photo, null);
            viewHolder = new PhotoViewHolder(convertView, doAlternateLayout);
            AppUtils.changeImageViewTintColor(getContext(), viewHolder.vrPanoImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
        }

        populateUserInfo(element, viewHolder);
        populateDiscussionDetails(element, viewHolder, position);
        populateCardImageInfo(element, viewHolder, position);
        populateThemeInfo(element, viewHolder, viewHolder.btnCallToActionPhoto);

        if (!StringUtils.isBlank(element.getContent().getCta_button_url())) {
            viewHolder.btnCallToActionPhoto.setVisibility(View.VISIBLE);
            viewHolder.btnCallToActionPhoto.setMaxWidth(width / 2);
            if (!StringUtils.isBlank(element.getContent().getCta_button_text())) {
                viewHolder.btnCallToActionPhoto.setText(element.getContent().getCta_button_text());
            }
        } else {
            viewHolder.btnCallToActionPhoto.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(element.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(getSpannableString(element.getContent().getTitle(), this));
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(element.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(element.getContent().getCaption()))
                viewHolder.tvCaption.setText(element.getContent().getCaption());

            createCaptionWithShowMoreShowLess(viewHolder.tvCaption, element, this);
        } else {
            viewHolder.tvCaption.setVisibility(View.GONE);
        }

        viewHolder.photoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, element, position);

            }
        });

        viewHolder.btnCallToActionPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, element, position);
            }
        });
        viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, element, position);
            }
        });
        // VR photos show the panorama icon and load the client's VR photo icon into it
        // asynchronously, keeping the current drawable when no bitmap arrives.
        if (element.getContent().isVr_photo()) {
            viewHolder.vrPanoImage.setVisibility(View.VISIBLE);
            ObvoMexClient tfClient = AppDelegate.getInstance().getObvomexClient();
            ImageLoader.getInstance().loadImage(tfClient.getVr_photo_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if(loadedImage == null) {
                        return;
                    } else {
                        viewHolder.vrPanoImage.setImageBitmap(loadedImage);
                    }
                }  });
        } else {
            viewHolder.vrPanoImage.setVisibility(View.GONE);
        }
        setTextColor(viewHolder.localTextViews, viewHolder);

        // Same rule as the video card: the more-options button appears only for self-published
        // items of a verified main user, with the tint chosen from themeAttr, then cardThemeAttr,
        // then the default.
        if (viewHolder.ivMoreOptions != null) {
            MainUser user = AppSession.getInstance().getMainUser();

            if (element.getContent().isSelf_published() && !StringUtils.isBlank(user.getVerified()) && user.getVerified().equalsIgnoreCase("true")) {

                viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);

                viewHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        redirectToSubItemClick(viewHolder.ivMoreOptions, element, position);
                    }
                });

                if(themeAttr!=null && themeAttr.getCard_title_color() !=null)
                    AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(themeAttr.getCard_title_color()));
                else if(cardThemeAttr!=null && cardThemeAttr.getCard_title_color() !=null)
                    AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(cardThemeAttr.getCard_title_color()));
                else
                    AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions);

            } else {
                viewHolder.ivMoreOptions.setVisibility(View.GONE);
            }
        }

        if(element.getLastUpdateTime()!=null){
            viewHolder.ivEdited.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.ivEdited.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Article card: header, like bar, image, theme, title and caption, plus a call-to-action
     * button driven by the content's callToAction text rather than by a URL. Taps on the title and
     * the caption open the item unless the tap landed on a link.
     */
    protected View getNewsArticleView(final int position, View convertView, ViewGroup parent, boolean doAlternateLayout) {
        NewsArticleViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD ? R.layout.item_newsfeed_article_new : R.layout.item_newsfeed_article, null);
            viewHolder = new NewsArticleViewHolder(convertView, doAlternateLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NewsArticleViewHolder) convertView.getTag();
        }
        final NewsFeedItem element = (NewsFeedItem) getItem(position);

        populateUserInfo(element, viewHolder);
        populateDiscussionDetails(element, viewHolder, position);
        populateCardImageInfo(element, viewHolder, position);
        populateThemeInfo(element, viewHolder, viewHolder.btnCallToAction);

        viewHolder.tvTitle.setText(getSpannableString(element.getContent().getTitle(), this));
        if (!StringUtils.isBlank(element.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(element.getContent().getCaption()))
                viewHolder.tvCaption.setText(element.getContent().getCaption());
            createCaptionWithShowMoreShowLess(viewHolder.tvCaption, element, this);

        } else {
            viewHolder.tvCaption.setVisibility(View.GONE);
        }

        if (element.getContent() != null && !StringUtils.isBlank(element.getContent().getCallToAction())) {
            viewHolder.btnCallToAction.setText(element.getContent().getCallToAction());
            viewHolder.btnCallToAction.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnCallToAction.setVisibility(View.GONE);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, element, position);

            }
        };

        viewHolder.btnCallToAction.setOnClickListener(clickListener);
        viewHolder.articleLayout.setOnClickListener(clickListener);
        viewHolder.cardLayout.setOnClickListener(clickListener);

        viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                // When the movement method reports a link click, the tap belongs to the link and
                // the card click is skipped.
                if (tv.getMovementMethod() instanceof SensibleLinkMovementMethod) {
                    if (((SensibleLinkMovementMethod) tv.getMovementMethod()).isLinkClicked()) {
                        return;
                    }
                }
                redirectToSubItemClick(v, element, position);
            }
        });

        viewHolder.tvCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                if (tv.getMovementMethod() instanceof SensibleLinkMovementMethod) {
                    if (((SensibleLinkMovementMethod) tv.getMovementMethod()).isLinkClicked()) {
                        return;
                    }
                }
                redirectToSubItemClick(v, element, position);

            }
        });
        setTextColor(viewHolder.localTextViews, viewHolder);

        return convertView;
    }

    /**
     * Native ad row. It hides the like and comment icons, takes the next ad from the manager on
     * every bind, and fills the advertiser name, sponsor line, headline, body and button.
     * registerViewForInteraction makes the icon, the media and the button clickable for the ad,
     * and the menu icon still goes to redirectToSubItemClick.
     */
    protected View getFacebookAdsView(final int position, View convertView, ViewGroup parent, boolean doAlternateLayout, NativeAdsManager mNativeAdsManager) {
        FacebookAdsViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD ? R.layout.fb_ad_layout_new : R.layout.fb_ad_layout, null);
            viewHolder = new FacebookAdsViewHolder(convertView, doAlternateLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FacebookAdsViewHolder) convertView.getTag();
        }

        final NewsFeedItem element = (NewsFeedItem) getItem(position);

        viewHolder.ivComment.setVisibility(View.GONE);
        viewHolder.ivLike.setVisibility(View.GONE);

        if (mNativeAdsManager != null) {
            // Each bind asks for another ad, so the same position can show a different ad after it
            // is rebound. When no ad is returned, the reused row keeps the texts it had before.
            NativeAd ad = mNativeAdsManager.nextNativeAd();
            if (ad != null) {
                viewHolder.tvAdsName.setText(ad.getAdvertiserName());
                setSponsorText(ad, viewHolder.tvSponsor);
                viewHolder.tvTitle.setText(ad.getAdHeadline());
                viewHolder.tvBody.setText(ad.getAdBodyText());
                viewHolder.btnAdCallToAction.setText(ad.getAdCallToAction());
                viewHolder.btnAdCallToAction.setVisibility(
                        ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(viewHolder.ivAdIcon);
                clickableViews.add(viewHolder.mvAdMedia);
                clickableViews.add(viewHolder.btnAdCallToAction);
                ad.registerViewForInteraction(viewHolder.rootView, viewHolder.mvAdMedia, viewHolder.ivAdIcon, clickableViews);
                // Copies the sponsor text and the ad details into the item's content, so later
                // code that reads the item sees the ad data.
                setFacebookSharingContent(viewHolder.tvSponsor.getText().toString(), ad, element);
            }
        } else {
            AndroidLogger.logAAPMessage("mNativeAdsManager is null !!!");
        }

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, element, position);

            }
        };
        viewHolder.ivCardActionMenu.setOnClickListener(listener);


        return convertView;
    }

    /**
     * Overwrites the item's caption with the sponsor text, its audio file URL with the ad-choices
     * link when present, and its title with the advertiser name when present. These changes are
     * made on the item itself, so anything that reads it later sees them.
     */
    private void setFacebookSharingContent(String sponsored_name, NativeAd ad, NewsFeedItem element) {
        element.getContent().setCaption(sponsored_name);
        if (ad != null) {
            if (!TextUtils.isEmpty(ad.getAdChoicesLinkUrl())) {
                // AdChoiceUrl
                element.getContent().setAudioFileUrl(ad.getAdChoicesLinkUrl());
            }
            if (!TextUtils.isEmpty(ad.getAdvertiserName())) {
                element.getContent().setTitle(ad.getAdvertiserName());
            }
        }
    }

    /**
     * The sponsor line comes from the programmatic ad pool manager, not from the ad. When
     * sponsoring is enabled with text, the text is shown; enabled without text hides the view;
     * disabled clears the text without changing its visibility.
     */
    private void setSponsorText(NativeAd ad, TextView tvSponsor) {

        if (ProgrammaticAdPoolManager.getInstance().isSponsorEnable()) {
            if (!TextUtils.isEmpty(ProgrammaticAdPoolManager.getInstance().getSponsorText())) {
                tvSponsor.setVisibility(View.VISIBLE);
                tvSponsor.setText(ProgrammaticAdPoolManager.getInstance().getSponsorText());
            } else {
                tvSponsor.setVisibility(View.GONE);
            }
        } else {
            tvSponsor.setText("");
        }

    }

    /**
     * Picks the link color in this order: themeAttr, then cardThemeAttr, then the main-feed theme.
     * The first non-null theme wins, even when its link color is null. Exceptions are caught and
     * printed.
     */
    public void createCaptionWithShowMoreShowLess(TextView textView, NewsFeedItem item, SpannableStringListener spannableListener) {
        try {
            String linkColor = "";
            if (themeAttr != null) {
                linkColor = themeAttr.getCard_link_color();
            } else if (cardThemeAttr != null) {
                linkColor = cardThemeAttr.getCard_link_color();
            } else if (mainFeedAsNewsFeedThemeInfo != null) {
                linkColor = mainFeedAsNewsFeedThemeInfo.getCard_link_color();
            }
            // Passes the item's expanded state, the literal 6, the link color, the listener and
            // the list view to the resize helper.
            AppUtils.makeTextViewResizable(item.getContent().getCaption(), getContext(), textView, item.getIsViewMoreExpanded(), 6, linkColor, spannableListener, listView);
            // The link movement method is set after the resize, so the rebuilt caption text
            // responds to taps on its spans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Looks up the views shared by all card layouts, themes the card for the featured feed, sets
     * up the row divider, and registers the header text views either in the adapter's shared
     * textviews list (featured feed) or in this holder's localTextViews. As an inner class it
     * reads the adapter's feedType, themeAttr, listViewDivider and textviews while it is being
     * constructed.
     */
    public abstract class BaseViewHolder {
        /**
         * The views setTextColor colors for this row outside the featured feed; subclasses append
         * their title and caption views.
         */
        public ArrayList<TextView> localTextViews = new ArrayList<TextView>();
        ImageView ivUserPicture;
        ImageView ivUserPictureSquare;
        TagView tagView;
        TextView tvUserName;
        View locked_layout;
        TextView tvDivisionView;
        TextView tvUserSubHeaderText;
        TextView tvTime;
        TextView tvComment;
        TextView tvLikeCount;
        TextView tvCommentCount;
        ImageView ivLike;
        ImageView ivComment;
        ImageView ivCardActionMenu;
        ImageView ivImage;
        ImageView ivSocialBlur1;
        ImageView ivSocialBlur2;
        ImageView ivPhoto;
        ImageView ivThumbnail;
        View cardLayout;
        ProgressBar pbImageLoading;
        LinearLayout access_level_overlay;
        ImageView ivVipIconOverlay;
        TextView vip_only_text;
        TextView tap_to_join_text;
        ImageView ivVideoPlayerState;
        RelativeLayout relativeLayoutSocial;
        LinearLayout userTitleLayout;
        ImageView ivMoreOptions;
        TextView tvChallengeEarnText;
        View rootView;
        View cardShadow;
        View userProfileLayout;
        View discussionActionsLayout;
        private ImageView rowDivider;

        /**
         * Standard layout: the time view comes from ivtvTime, and no visibility is changed.
         */
        protected BaseViewHolder(View convertView) {
            tvTime = (TextView) convertView.findViewById(R.id.ivtvTime);
            initViews(convertView);
        }

        /**
         * The alternate layout reads the time from tvTime and hides the top-right area if it
         * exists. The standard layout hides tvTime, so that view must exist in the inflated
         * layout.
         */
        protected BaseViewHolder(View convertView, boolean doAlternateLayout) {

            tvTime = (TextView) (doAlternateLayout ? convertView.findViewById(R.id.tvTime)
                    : convertView.findViewById(R.id.ivtvTime));

            if (doAlternateLayout) {
                if(convertView.findViewById(R.id.topRightLayout)!=null)
                    convertView.findViewById(R.id.topRightLayout).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.tvTime).setVisibility(View.GONE);
            }
            initViews(convertView);

        }

        private void initViews(View convertView) {
            rootView = convertView;
            cardShadow = convertView.findViewById(R.id.cardShadow);
            // In the featured feed the card background and shadow take themeAttr's colors; a null
            // themeAttr or a bad color is caught and printed, and the colors stay as inflated.
            if (feedType == NewsFeedAdapter.FeedType.FEATURED_FEED) {
                try {
                    convertView.setBackgroundColor(Color.parseColor(themeAttr.getCard_bg_color()));
                    cardShadow.setBackgroundColor(Color.parseColor(themeAttr.getCard_shadow_color()));
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
            userProfileLayout = (View) convertView.findViewById(R.id.userProfileLayout);
            discussionActionsLayout = (View) convertView.findViewById(R.id.actionsLayout);
            ivUserPicture = (ImageView) convertView.findViewById(R.id.ivUserPicture);
            tagView = (TagView) convertView.findViewById(R.id.tag_group);
            ivUserPictureSquare = (ImageView) convertView.findViewById(R.id.ivUserPictureSquare);
            tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            tvUserSubHeaderText = (TextView) convertView.findViewById(R.id.tvUserLevel);
            locked_layout = convertView.findViewById(R.id.locked_layout);
            tvDivisionView = (TextView) convertView.findViewById(R.id.tvDivisionView);
            userTitleLayout = (LinearLayout) convertView.findViewById(R.id.user_title_layout);
            ivMoreOptions = (ImageView) convertView.findViewById(R.id.iv_more_options);
            tvChallengeEarnText = (TextView) convertView.findViewById(R.id.tvChallengeEarnText);
            cardLayout = (View) convertView.findViewById(R.id.cardLayout);
            tvComment = (TextView) convertView.findViewById(R.id.tv_comment);

            tvLikeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
            tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);

            ivLike = (ImageView) convertView.findViewById(R.id.ivLike);
            ivComment = (ImageView) convertView.findViewById(R.id.ivComment);
            ivCardActionMenu = (ImageView) convertView.findViewById(R.id.ivCardActionMenu);
            ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            ivSocialBlur1 = (ImageView) convertView.findViewById(R.id.ivBlurSocial);
            ivSocialBlur2 = (ImageView) convertView.findViewById(R.id.ivBlurSocial_copy);
            ivPhoto = (ImageView) convertView.findViewById(R.id.ivImage_photo);
            ivThumbnail = (ImageView) convertView.findViewById(R.id.ivImage_thumb);
            relativeLayoutSocial = (RelativeLayout) convertView.findViewById(R.id.rlParent);
            pbImageLoading = (ProgressBar) convertView.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) convertView.findViewById(R.id.access_level_overlay);
            ivVipIconOverlay = (ImageView) convertView.findViewById(R.id.ivVipIconOverlay);
            vip_only_text = (TextView) convertView.findViewById(R.id.vip_only_text);
            tap_to_join_text = (TextView) convertView.findViewById(R.id.tap_to_join_text);
            ivVideoPlayerState = (ImageView) convertView.findViewById(R.id.ivVideoPlayerState);
            rowDivider = (ImageView) convertView.findViewById(R.id.divider_newsfeeditem);

            // A null divider drawable hides the row divider; otherwise the drawable becomes the
            // divider's background.
            if(listViewDivider== null){
                if(rowDivider!=null)rowDivider.setVisibility(View.GONE);
            } else{
                 if(rowDivider!=null && rowDivider != null){
                     rowDivider.setBackground(listViewDivider);
                 }
            }

            // The list a view joins is fixed when the holder is built, so a later feed type change
            // does not move these views to the other list.
            if (feedType == NewsFeedAdapter.FeedType.FEATURED_FEED) {
                // add text views to list
                textviews.add(tvUserName);
                textviews.add(tvUserSubHeaderText);
                textviews.add(tvDivisionView);
                textviews.add(tvComment);
                textviews.add(tvTime);
                if(tvChallengeEarnText != null) textviews.add(tvChallengeEarnText);
            } else {
                // add text views to list
                localTextViews.add(tvUserName);
                localTextViews.add(tvUserSubHeaderText);
                localTextViews.add(tvDivisionView);
                localTextViews.add(tvComment);

                localTextViews.add(tvTime);
                if(tvChallengeEarnText != null) localTextViews.add(tvChallengeEarnText);


            }
        }
    }

    /**
     * GIF holder: it adds the title, the caption, the animated and blurred image views and the
     * call-to-action, and registers the title and caption under the same list rule as the base.
     */
    protected class GIFViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvDescription;
        ImageView gifImage;
        ImageView blurGifImage;
        Button callToActionGIF;
        View photoLayout;

        protected GIFViewHolder(View itemView, boolean doAlternateLayout){
            super(itemView,doAlternateLayout);
            tvTitle =  (TextView) itemView.findViewById(R.id.tvGIFTitle);
            tvDescription = (TextView) itemView.findViewById(R.id.tvGIFCaption);
            gifImage = (ImageView) itemView.findViewById(R.id.gifiImage);
            blurGifImage = (ImageView) itemView.findViewById(R.id.gifiImage_blur);
            callToActionGIF = (Button) itemView.findViewById(R.id.btnCallToActionGIF);
            photoLayout = itemView.findViewById(R.id.photoLayout);
            pbImageLoading = (ProgressBar) itemView.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) itemView.findViewById(R.id.access_level_overlay);

            if(feedType== NewsFeedAdapter.FeedType.FEATURED_FEED){
                textviews.add(tvTitle);
                textviews.add(tvDescription);
            } else {
                localTextViews.add(tvTitle);
                localTextViews.add(tvDescription);
            }

        }
    }
    /**
     * Photo holder: it adds the caption, title, VR icon, call-to-action and edit marker, and
     * registers the caption and title under the featured-or-local list rule.
     */
    protected class PhotoViewHolder extends BaseViewHolder {
        TextView tvCaption;
        TextView tvTitle;
        ImageView vrPanoImage;
        Button btnCallToActionPhoto;
        ImageView ivEdited;

        View photoLayout;

        protected PhotoViewHolder(View convertView, boolean doAlternateLayout) {
            super(convertView,doAlternateLayout);
            tvCaption = (TextView) convertView.findViewById(R.id.tvCaption);
            tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            photoLayout = convertView.findViewById(R.id.photoLayout);
            pbImageLoading = (ProgressBar) convertView.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) convertView.findViewById(R.id.access_level_overlay);
            vrPanoImage = (ImageView) convertView.findViewById(R.id.pano_vr_image_icon);
            btnCallToActionPhoto = (Button) convertView.findViewById(R.id.btnCallToActionPhoto);
            ivEdited = (ImageView) convertView.findViewById(R.id.iv_edited);

            if(feedType == NewsFeedAdapter.FeedType.FEATURED_FEED){
                textviews.add(tvCaption);
                textviews.add(tvTitle);
            } else {
                localTextViews.add(tvCaption);
                localTextViews.add(tvTitle);
            }
        }
    }
    /**
     * Article holder: it finds the article-specific title and caption ids, so setTextColor
     * recognizes them through tvTitleArticle and tvCaptionArticle.
     */
    protected class NewsArticleViewHolder extends BaseViewHolder {
        TextView tvCaption;
        TextView tvTitle;
        View articleLayout;
        Button btnCallToAction;

        protected NewsArticleViewHolder(View convertView, boolean doAlternateLayout) {
            super(convertView,doAlternateLayout);
            tvTitle = (TextView) convertView.findViewById(R.id.tvTitleArticle);
            tvCaption = (TextView) convertView.findViewById(R.id.tvCaptionArticle);
            articleLayout = convertView.findViewById(R.id.articleLayout);
            btnCallToAction = (Button) convertView.findViewById(R.id.btnCallToAction);
            // add text view to list

            if(feedType== NewsFeedAdapter.FeedType.FEATURED_FEED){
                textviews.add(tvTitle);
                textviews.add(tvCaption);
            } else {
                localTextViews.add(tvTitle);
                localTextViews.add(tvCaption);
            }

        }
    }

    /**
     * Video holder: it adds the title, caption, live and VR icons, the call-to-action and the edit
     * marker, and registers the title and caption for coloring.
     */
    protected class VideoTrackViewHolder extends BaseViewHolder {

        TextView tvVideoTitle;
        TextView tvVideoCaption;
        View videoLayout;
        LinearLayout liveVrConatiner;
        ImageView liveStreamingIcon;
        Button callToActionButton;
        ImageView vrVidIcon;
        ImageView ivEdited;

        protected VideoTrackViewHolder(View convertView, boolean doAlternateLayout) {
            super(convertView, doAlternateLayout);
            tvVideoTitle = (TextView) convertView.findViewById(R.id.tvVideoTitle);
            tvVideoCaption = (TextView) convertView.findViewById(R.id.tvVideoCaption);
            videoLayout = convertView.findViewById(R.id.video_layout);
            liveVrConatiner = (LinearLayout) convertView.findViewById(R.id.live_stream_container);
            liveStreamingIcon = (ImageView) convertView.findViewById(R.id.live_stream_red);
            callToActionButton = (Button) convertView.findViewById(R.id.btnCallToActionVideo);
            vrVidIcon = (ImageView) convertView.findViewById(R.id.vr_vid_icon);
            ivEdited = (ImageView) convertView.findViewById(R.id.iv_edited);
            if (feedType== NewsFeedAdapter.FeedType.FEATURED_FEED) {
                textviews.add(tvVideoTitle);
                textviews.add(tvVideoCaption);
            } else {
                localTextViews.add(tvVideoTitle);
                localTextViews.add(tvVideoCaption);
            }
        }
    }

    /**
     * Metadata video holder. It is built with the standard constructor, so there is no
     * alternate-layout handling, and its title is not registered for text coloring.
     */
    protected class VideoWithMetaDataViewHolder extends BaseViewHolder {

        TextView cardTitle;
        TextView cardTopic;
        CircularImageView ivCardLogo;
        ImageView meta_data_logo_rect;
        View topRightLayout;
        LinearLayout liveVrConatiner;
        ImageView liveStreamingIcon;
        ImageView vrVidIcon;
        /**
         * This field hides the base holder's field of the same name. Code typed as this holder,
         * such as setMetaDataSubscriberInfo, uses this one, while code typed as BaseViewHolder
         * uses the base field; both are found with the same id.
         */
        View locked_layout;

        protected VideoWithMetaDataViewHolder(View convertView) {
            super(convertView);
            cardTitle = (TextView) convertView.findViewById(R.id.meta_data_title);
            cardTopic = (TextView) convertView.findViewById(R.id.meta_data_feed_topic);
            ivCardLogo = (CircularImageView) convertView.findViewById(R.id.meta_data_logo);
            meta_data_logo_rect = (ImageView) convertView.findViewById(R.id.meta_data_logo_rect);
            topRightLayout = convertView.findViewById(R.id.topRightLayout);
            // The base constructor has already set rootView to convertView, so these lookups
            // search the same view.
            liveVrConatiner = (LinearLayout) rootView.findViewById(R.id.live_stream_container);
            liveStreamingIcon = (ImageView) rootView.findViewById(R.id.live_stream_red);
            vrVidIcon = (ImageView) rootView.findViewById(R.id.vr_vid_icon);
            locked_layout = convertView.findViewById(R.id.locked_layout);
        }
    }

    /**
     * Gallery holder: it finds the pager, the dot row and the buttons, and registers the gallery
     * title and caption for coloring.
     */
    protected class PhotoGalleryViewHolder extends BaseViewHolder {

        TextView tvGalleryTitle;
        TextView tvGalleryCaption;
        Button btnViewGallery;
        CustomViewPager slideViewPager;
        LinearLayout dotLayout;
        Button btnCallToActionGallery;

        protected PhotoGalleryViewHolder(View convertView) {
            super(convertView);
            tvGalleryTitle = (TextView) convertView.findViewById(R.id.tvGalleryTitle);
            tvGalleryCaption = (TextView) convertView.findViewById(R.id.tvGalleryCaption);
            btnViewGallery = (Button) convertView.findViewById(R.id.btnViewGallery);
            slideViewPager = (CustomViewPager) convertView.findViewById(R.id.imageSliderViewpager);
            dotLayout = (LinearLayout) convertView.findViewById(R.id.viewPagerCountDots);
            btnCallToActionGallery = (Button) convertView.findViewById(R.id.btnCallToActionGallery);

            if (feedType== NewsFeedAdapter.FeedType.FEATURED_FEED) {
                textviews.add(tvGalleryTitle);
                textviews.add(tvGalleryCaption);
            } else {
                localTextViews.add(tvGalleryTitle);
                localTextViews.add(tvGalleryCaption);
            }
        }
    }

    /**
     * Series holder: it adds the viewers strip, the view count, the caption, the title, the VR
     * icon and the series button, and registers the caption and title for coloring.
     */
    protected class SeriesViewHolder extends BaseViewHolder {


        FriendsWhoViewedLL layoutWhoView;
        ImageView viewCountImage;
        TextView viewCount;
        TextView tvCaption;
        TextView tvTitle;
        View photoLayout;
        ImageView vrPanoImage;
        Button btnCallToActionViewSeries;
        protected SeriesViewHolder(View convertView) {
            super(convertView);
            layoutWhoView = (FriendsWhoViewedLL) convertView.findViewById(R.id.layout_who_view);
            viewCountImage = (ImageView) convertView.findViewById(R.id.viewUserIcon);
            viewCount = (TextView) convertView.findViewById(R.id.tvCount);


            tvCaption = (TextView) convertView.findViewById(R.id.tvCaption);
            tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            photoLayout = convertView.findViewById(R.id.photoLayout);
            pbImageLoading = (ProgressBar) convertView.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) convertView.findViewById(R.id.access_level_overlay);
            vrPanoImage = (ImageView) convertView.findViewById(R.id.pano_vr_image_icon);
            btnCallToActionViewSeries = (Button) convertView.findViewById(R.id.btnCallToActionViewSeries);

            if (feedType== NewsFeedAdapter.FeedType.FEATURED_FEED) {
                textviews.add(tvCaption);
                textviews.add(tvTitle);
            } else {
                localTextViews.add(tvCaption);
                localTextViews.add(tvTitle);
            }

        }
    }

    /**
     * Ad holder. It reuses the header name and level ids for the advertiser name and the sponsor
     * text, and colors these views from the main-feed theme only when the holder is created, not
     * on later binds.
     */
    protected class FacebookAdsViewHolder extends BaseViewHolder {

        Button btnAdCallToAction;
        MediaView mvAdMedia;
        TextView tvAdsName;
        TextView tvSponsor;
        TextView tvTitle;
        TextView tvBody;
        RoundedFacebookLogo ivAdIcon;

        protected FacebookAdsViewHolder(View convertView, boolean doAlternateLayout) {
            super(convertView, doAlternateLayout);
            mvAdMedia = (MediaView) convertView.findViewById(R.id.native_ad_media);
            tvAdsName = (TextView) convertView.findViewById(R.id.tvUserName);
            tvSponsor = (TextView) convertView.findViewById(R.id.tvUserLevel);

            tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            tvBody = (TextView) convertView.findViewById(R.id.tvCaption);
            btnAdCallToAction = (Button) convertView.findViewById(R.id.btnCallToAction);
            ivAdIcon = (RoundedFacebookLogo) convertView.findViewById(R.id.ivLogo);
            if (mainFeedAsNewsFeedThemeInfo != null) {
                if (!TextUtils.isEmpty(mainFeedAsNewsFeedThemeInfo.getCard_title_color())) {
                    tvSponsor.setTextColor(Color.parseColor(mainFeedAsNewsFeedThemeInfo.getCard_title_color()));
                    tvAdsName.setTextColor(Color.parseColor(mainFeedAsNewsFeedThemeInfo.getCard_title_color()));
                }
                if (!TextUtils.isEmpty(mainFeedAsNewsFeedThemeInfo.getCard_text_color())) {
                    if (!TextUtils.isEmpty(mainFeedAsNewsFeedThemeInfo.getCard_sub_text_color()))
                        tvBody.setTextColor(Color.parseColor(mainFeedAsNewsFeedThemeInfo.getCard_sub_text_color()));
                    tvTitle.setTextColor(Color.parseColor(mainFeedAsNewsFeedThemeInfo.getCard_text_color()));
                }
                if (!TextUtils.isEmpty(mainFeedAsNewsFeedThemeInfo.getCard_shadow_color())) {
                    cardShadow.setBackgroundColor(Color.parseColor(mainFeedAsNewsFeedThemeInfo.getCard_shadow_color()));
                }
                // The card background is white whatever the theme, and the menu icon takes
                // default_text_color.
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                ivCardActionMenu.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                if (discussionActionsLayout != null && mainFeedAsNewsFeedThemeInfo.getFooter_background_color() != null)
                    discussionActionsLayout.setBackgroundColor(Color.parseColor(mainFeedAsNewsFeedThemeInfo.getFooter_background_color()));
            }

        }
    }
}
