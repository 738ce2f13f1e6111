/*
 * Models one feed card and the client-side state attached to it while the app shows it. PARSER
 * maps a JSON card to this class through Gson, and PARSER_OF_ARRAY walks a "cards" array and
 * parses each entry the same way. Fields without Gson annotations hold UI and session state, such
 * as sale countdown texts, download progress, image tokens, single-video data and the view-more
 * flag, and callers fill these through setters. Derived answers come from switches on the
 * lowercased type: the display title, two image-URL pickers and ad-card click routing.
 * getUnlockType joins the session's MainUser, the access rules, the in-app purchase data and the
 * purchase state into one of the UNLOCK_TYPE codes.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.InAppPurchase;
import com.obvomex.ObvoMex.api.model.response.Like;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sorting uses the content's store distance, nearest first. Cards at equal distance put the newer
 * start date first.
 */
public class NewsFeedItem extends Response implements Comparable<NewsFeedItem> {

    public static final String ITEM_FEED_TOPIC = "featuredfeed";
    /**
     * The switches in this class lowercase the card type before they compare it, so only these
     * lowercase values can match a case label there. Mixed-case values such as "PhotoGallery" are
     * used as return values or by other code, not as switch labels here.
     */
    public static final String ITEM_TYPE_ARTICLE = "article";
    public static final String ITEM_TYPE_DISCUSSION = "discussion";
    public static final String ITEM_TYPE_TRIVIA = "quiz";
    public static final String ITEM_TYPE_REWARD = "reward";
    public static final String ITEM_TYPE_PRODUCT = "product";
    public static final String ITEM_TYPE_PHOTGALLERY = "photogallery";
    /**
     * getTypeForClevertap returns this value for photo cards whose content has child_card_type 1.
     */
    public static final String ITEM_TYPE_PHOTGALLERY_CMS = "PhotoGallery";
    public static final String ITEM_TYPE_VIDEO = "video";
    public static final String ITEM_TYPE_PHOTO = "photo";
    public static final String ITEM_TYPE_GIF = "gif";
    public static final String ITEM_TYPE_MOVIES = "movie";
    public static final String ITEM_TYPE_MOVIES_EXTRA = "movieextra";
    public static final String ITEM_TYPE_SERIES = "series";
    public static final String ITEM_TYPE_SEASON_EXTRA = "seasonextra";
    public static final String ITEM_TYPE_SEASON_EPISODE = "seasonepisode";
    public static final String ITEM_TYPE_EPISODE = "episode";
    public static final String ITEM_TYPE_SEASON = "season";
    public static final String ITEM_TYPE_ARTICLE_TYPE_2 = "article_type_2";
    public static final String ITEM_TYPE_ARTICLE_ADS = "articleadvertisement";
    public static final String ITEM_TYPE_PHOTO_ADS = "photoadvertisement";
    public static final String ITEM_TYPE_VIDEO_ADS = "videoadvertisement";
    public static final String ITEM_TYPE_GIF_ADS = "gifadvertisement";
    public static final String ITEM_TYPE_POLL = "poll";
    public static final String ITEM_TYPE_COMIC = "comic";
    public static final String ITEM_TYPE_DEALS = "deal";
    public static final String ITEM_TYPE_AUDIO_TRACK = "audiotrack";
    public static final String ITEM_TYPE_AUDIO_TRACK_SINGLE_CARD = "AudioTrack";
    public static final String ITEM_TYPE_CONCERT = "concert_ticket";
    public static final String ITEM_TYPE_SOCIAL_ITEM = "socialitem";
    public static final String ITEM_TYPE_CLIENT_CHALLENGE = "clientchallenge";
    public static final String ITEM_TYPE_FACEBOOK_ADS = "facebookadvertisement";
    public static final String ITEM_TYPE_INTERNAL_MERCHANDISE = "merchandise_item";
    /**
     * getTypeForClevertap returns this value for VR-enabled content. Unlike the other type values,
     * it contains a space.
     */
    private static final String ITEM_TYPE_CT_VR="virtual reality";

    public static final String ITEM_TYPE_VIRTUAL_REALITY_SINGLE_CARD = "VirtualReality";
    public static final String ITEM_TYPE_PRODUCT_INTERNAL = "InternalMerchandise";
    public static final String ITEM_TYPE_PRODUCT_EXTERNAL = "ExternalMerchandise";

    /**
     * getUnlockType and getUnlockType1 return these codes, and 0 means the card is open to the
     * user. Neither method returns a code with the value 9.
     */
    public static final int UNLOCK_TYPE_COIN = 1;
    public static final int UNLOCK_TYPE_VIP = 2;
    public static final int UNLOCK_TYPE_USER_LEVEL = 3;
    public static final int UNLOCK_TYPE_VIP_OR_COIN = 4;
    public static final int UNLOCK_TYPE_COIN_OR_USER_LEVEL = 5;
    public static final int UNLOCK_TYPE_IN_APP_PURCHASE = 6;
    public static final int UNLOCK_TYPE_IN_APP_PURCHASE_AND_VIP = 7;
    public static final int UNLOCK_TYPE_VIP_OR_USER_LEVEL = 8;
    public static final int UNLOCK_TYPE_CONTENT_NOT_ACCESBLE = 9;

    public static final int UNLOCK_TYPE_UNLOCKED = 0;
    public static final int UNLOCK_TYPE_VIP_FOR_TRIAL = 9;

    public String quizShareText;
    public Bitmap bitmapImage;
    @Expose
    private String slug;
    @Expose
    @SerializedName("zoomed_image_height")
    private int zoomedImageHeight;
    @Expose
    @SerializedName("zoomed_image_width")
    private int zoomedImageWidth;
    @Expose
    @SerializedName("advertisement_dimension")
    private String advertisementDimension;
    @Expose
    private NativeAd nativeAd;
    /**
     * Stays at -1 until setPercent is first called, so a reader can tell "no progress reported"
     * apart from 0.
     */
    private int percent = -1;
    /**
     * Starts true, so images are refreshed until a caller turns this off through
     * setDoRefreshImages.
     */
    private boolean doRefreshImages = true;
    private boolean is_elapsed_time_subs = false;
    /**
     * Held as a mutable shared holder, so code that keeps this reference can flip the flag in
     * place without calling a setter.
     */
    private AtomicBoolean isViewMoreExpanded = new AtomicBoolean(false);

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * The card id. getId returns it, and isPurchased and getUnlockType pass it to
     * MainUser.hasUnlockedContent.
     */
    @Expose
    private String _id;
    @Expose
    private String type;
    @Expose
    private String start_date;
    @Expose
    private String created_at;
    @Expose
    private String updated_at;
    @Expose
    private NewsFeedItemContent content;
    @Expose
    private NewsFeedItemAccess access;
    private GenderBean gender;
    @Expose
    private AgeBean age;
    /**
     * Supplies the Android and iOS product ids. When it is present, not separate from the lock and
     * has an Android id, getUnlockType goes down its own purchase-tied path.
     */
    @Expose
    private InAppPurchase in_app_purchase;
    @Expose
    private LocationBean location;
    @Expose
    private DeviceBean device;
    /**
     * isOfSameFeedTopic compares the feed source id against this.
     */
    @Expose
    private NewsFeedThemeInfo theme_info;
    /**
     * A non-blank carousel title overrides every type-based title in getDisplayTitle.
     */
    @Expose
    private NewsFeedCarouselInfo carousel_info;
    @Expose
    private int feed_image_height;
    @Expose
    private int feed_image_width;

    @Expose
    private String end_date;
    @Expose
    private List<String> countries;

    /**
     * None of the fields from here to secLable carry Gson annotations. Only the setters fill them,
     * for the sale countdown shown on the card.
     */
    private String aftyDiscussionId;

    private String saleTimeText;

    private String dayText;
    private String hourText;
    private String minText;
    private String secText;
    private String dayLable;
    private String hourLable;
    private String minLable;
    private String secLable;

    public void setMeta_tags(MetaTagBean meta_tags) {
        this.meta_tags = meta_tags;
    }

    @Expose
    MetaTagBean meta_tags;

    public MetaTagBean getMeta_tags(){
        return meta_tags;
    }

    public long getSaleEndTimeLeft() {
        return saleEndTimeLeft;
    }

    public void setSaleEndTimeLeft(long saleEndTimeLeft) {
        this.saleEndTimeLeft = saleEndTimeLeft;
    }

    /**
     * Package-private and not annotated, so only the setter or same-package code sets it.
     */
    long saleEndTimeLeft;

    private boolean isProduct;
    private boolean isSaleEnded;
    private List<Like> likes;
    private int totalComments;

    private BillingManager.Sku sku;
    private boolean isRewarded;
    private String singleVideoTitle;
    private String singleVideoThumbUrl;
    private boolean isSingleVideoItem;
    private String singleVideoTopic;
    private Bitmap singleVideoThumb;


    private boolean isOverlay;
    /**
     * Public per-item media tokens and "prepared" flags. Other code reads and writes them
     * directly, and toString prints them.
     */
    public int audioToken;
    public int waveformToken;
    public int largeImgToken;
    public int thumbImageToken;
    public boolean isExistingFile;
    public boolean isLargeImagePrepared;
    public boolean isWaveformPrepared;
    public boolean isThumbImagePrepared;

    private String lastUpdateTime;

    public boolean isIs_elapsed_time_subs() {
        return is_elapsed_time_subs;
    }

    public void setIs_elapsed_time_subs(boolean is_elapsed_time_subs) {
        this.is_elapsed_time_subs = is_elapsed_time_subs;
    }

    public int getZoomedImageHeight() {
        return zoomedImageHeight;
    }

    public int getZoomedImageWidth() {
        return zoomedImageWidth;
    }

    public String getAdvertisementDimension() {
        return advertisementDimension;
    }

    private boolean isAdAvailable;

    public boolean isAdAvailable() {
        return isAdAvailable;
    }

    /**
     * Returns this so the call can be chained while a card is being set up.
     */
    public NewsFeedItem setAdAvailable(boolean adAvailable) {
        isAdAvailable = adAvailable;
        return this;
    }

    public int getFriend_view_count() {
        return friend_view_count;
    }

    public void setFriend_view_count(int friend_view_count) {
        this.friend_view_count = friend_view_count;
    }

    public int getGroup_view_count() {
        return group_view_count;
    }

    public void setGroup_view_count(int group_view_count) {
        this.group_view_count = group_view_count;
    }

    private int friend_view_count;
    private int group_view_count;

    public String getId() {

        return _id;
    }

    public String getType() {

        return type;
    }

    /**
     * Picks the type label for analytics events. Example: type "PHOTO" with child_card_type 1
     * gives "PhotoGallery". Any type whose content has VR enabled gives "virtual reality".
     * Everything else returns the raw type unchanged. The photo check comes first, so a VR photo
     * gallery still reports "PhotoGallery". type must not be null, because equalsIgnoreCase is
     * called on it.
     */
    public String getTypeForClevertap(){
        if(type.equalsIgnoreCase(ITEM_TYPE_PHOTO) && getContent()!=null&&
                getContent().getChild_card_type()==1){
            return ITEM_TYPE_PHOTGALLERY_CMS;
        }else if(getContent()!=null && getContent().isVREnabled()){
            return ITEM_TYPE_CT_VR;
        }else{
            return type;
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public static String getItemTypeDiscussion() {
        return ITEM_TYPE_DISCUSSION;
    }

    public NewsFeedItemContent getContent() {
        return content;
    }

    public NewsFeedItemAccess getAccess() {
        return access;
    }

    public NewsFeedThemeInfo getThemeInfo() {
        return theme_info;
    }

    /**
     * Parses start_date with the plain date parser. getCardDate parses the same string with a
     * time-zone-aware parser, so the two results can differ.
     */
    public Date getStartDate() {
        return ConversionHelper.parseObvomexDate(start_date);
    }

    public Date getCreationDate() {
        return ConversionHelper.parseObvomexDate(created_at);
    }

    public Date getCardDate(){
        return ConversionHelper.parseObvomexDateWithTimeZone(start_date);
    }

    public String getCardDateAsString(){
        return start_date;
    }

    /**
     * updated_at goes through a different parser from the other date fields.
     */
    public Date getUpdatedAt() {
        return ConversionHelper.parseAffinityDate(updated_at);
    }

    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * Always returns an empty string. Playback URLs are kept in the public playableUrl field
     * instead.
     */
    public String getStream_url() {

        return "";
    }

    public NewsFeedCarouselInfo getCarouselInfo() {
        return carousel_info;
    }


    public String getAftyDiscussionId() {
        return aftyDiscussionId;
    }

    public void setAftyDiscussionId(String aftyDiscussionId) {
        this.aftyDiscussionId = aftyDiscussionId;
    }


    public String getSaleTimeText() {
        return saleTimeText;
    }

    public void setSaleTimeText(String saleTimeText) {
        this.saleTimeText = saleTimeText;
    }


    public boolean isProduct() {
        return isProduct;
    }

    public void setProduct(boolean product) {
        isProduct = product;
    }

    public boolean isSaleEnded() {
        return isSaleEnded;
    }

    public void setSaleEnded(boolean saleEnded) {
        isSaleEnded = saleEnded;
    }


    public String getDayText() {
        return dayText;
    }

    public void setDayText(String dayText) {
        this.dayText = dayText;
    }

    public String getHourText() {
        return hourText;
    }

    public void setHourText(String hourText) {
        this.hourText = hourText;
    }

    public String getMinText() {
        return minText;
    }

    public void setMinText(String minText) {
        this.minText = minText;
    }

    public String getSecText() {
        return secText;
    }

    public void setSecText(String secText) {
        this.secText = secText;
    }

    public String getDayLable() {
        return dayLable;
    }

    public void setDayLable(String dayLable) {
        this.dayLable = dayLable;
    }

    public String getHourLable() {
        return hourLable;
    }

    public void setHourLable(String hourLable) {
        this.hourLable = hourLable;
    }

    public String getMinLable() {
        return minLable;
    }

    public void setMinLable(String minLable) {
        this.minLable = minLable;
    }

    public String getSecLable() {
        return secLable;
    }

    public void setSecLable(String secLable) {
        this.secLable = secLable;
    }


    /**
     * Creates and stores an empty list on first use, so the result is never null. Changes made to
     * the returned list persist on this item.
     */
    public List<Like> getTotalLikes() {
        if (likes == null) {
            likes = new ArrayList<Like>();
        }
        return likes;
    }

    public void setTotalLikes(List<Like> likes) {
        this.likes = likes;
    }

    /**
     * Reports 0 whenever guest settings exist and their show-comment flag is true. Otherwise it
     * returns the stored count. The stored count itself is not changed.
     */
    public int getTotalComments() {
        if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings()!=null&&
                AppDelegate.getInstance().getObvomexClient().getGuestUserSettings().isShow_comment()){
            return 0;
        }
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public void increaseTotalCommentsbyOne() {
        totalComments++;
    }

    /**
     * Unlike decreaseTotalComments, this does not clamp at zero.
     */
    public void decreaseTotalCommentsbyOne() {
        totalComments--;
    }

    public String getDisplayTitle(Context context) {
        // Passes forCoverImage false, so blank photo, gif and series titles get the localized
        // fallback text rather than null.
        return getDisplayTitle(context, false);
    }

    /**
     * The carousel title wins when it is set. Otherwise the method switches on the lowercased
     * type, so type and content must both be non-null. With forCoverImage true, a blank title on a
     * photo, gif or series returns null, so the caller can leave the cover without text. A null
     * context falls back to the application context for the resource string. Example: type
     * "Photo", blank title, forCoverImage false: the result is the check_out_this_photo string.
     */
    public String getDisplayTitle(Context context, boolean forCoverImage) {
        if (carousel_info != null && !StringUtils.isBlank(carousel_info.getTitle())) {
            return carousel_info.getTitle();
        }

        switch (getType().toLowerCase()) {
            case ITEM_TYPE_ARTICLE:
            case ITEM_TYPE_DISCUSSION:
            case ITEM_TYPE_VIDEO:
            case ITEM_TYPE_SOCIAL_ITEM:
            case ITEM_TYPE_CLIENT_CHALLENGE:
            case ITEM_TYPE_COMIC:
            case ITEM_TYPE_PRODUCT:
            case ITEM_TYPE_REWARD:
            case ITEM_TYPE_MOVIES:
            case ITEM_TYPE_FACEBOOK_ADS:
                return getContent().getTitle();
            case ITEM_TYPE_AUDIO_TRACK:
                // Java binds && tighter than ||. A playlist therefore always uses the title, while
                // an album uses it only when IS_AAP_ENABLED is true. Other audio tracks use the
                // content name.
                if (Constants.IS_AAP_ENABLED && isAudioAlbum()||isAudioPlaylist()) {
                    return getContent().getTitle();
                }
                return getContent().getName();
            case ITEM_TYPE_PHOTO:
                if (StringUtils.isBlank(getContent().getTitle())) {
                    if (forCoverImage) {
                        return null;
                    }
                    return context == null ? AppDelegate.getAppContext().getString(R.string.check_out_this_photo) : context.getString
                            (R.string.check_out_this_photo);
                } else {
                    return getContent().getTitle();
                }
            case ITEM_TYPE_GIF:
                if (StringUtils.isBlank(getContent().getTitle())) {
                    if (forCoverImage) {
                        return null;
                    }
                    return context == null ? AppDelegate.getAppContext().getString(R.string.check_out_this_gif) : context.getString
                            (R.string.check_out_this_gif);
                } else {
                    return getContent().getTitle();
                }
            case ITEM_TYPE_SERIES:
                if (StringUtils.isBlank(getContent().getTitle())) {
                    if (forCoverImage) {
                        return null;
                    }
                    return context == null ? AppDelegate.getAppContext().getString(R.string.check_out_this_series) : context.getString
                            (R.string.check_out_this_series);
                } else {
                    return getContent().getTitle();
                }

            default:
                return getContent().getTitle();
        }
    }

    /**
     * Picks the larger image for a full-size view: banner, large, promo or detailed, depending on
     * type, then the thumbnail. The first choice must have a non-blank URL, but the thumbnail
     * fallback only checks that the thumbnail exists, so it can return a blank URL. Example: an
     * article with a blank banner and thumbnail "t" returns "t". Other types go to
     * getAftyDiscussionImageUrl, which prefers the thumbnail.
     */
    public String getAftyDiscussionImageUrlForLargePhoto() {
        if (getContent().getImages() == null) {
            return null;
        }

        NewsFeedItemContentImages images = getContent().getImages();
        switch (getType().toLowerCase()) {
            case ITEM_TYPE_DISCUSSION:
            case ITEM_TYPE_ARTICLE:
            case ITEM_TYPE_COMIC:
            case ITEM_TYPE_TRIVIA:
            case ITEM_TYPE_POLL:
                if (images.getBanner() != null && !StringUtils.isBlank(images.getBanner().getOriginalUrl())) {
                    return images.getBanner().getOriginalUrl();
                } else
                    return images.getThumbnail() != null ? images.getThumbnail().getOriginalUrl() : null;
            case ITEM_TYPE_PHOTO:
            case ITEM_TYPE_PHOTO_ADS:
                if (images.getLarge() != null && !StringUtils.isBlank(images.getLarge().getOriginalUrl())) {
                    return images.getLarge().getOriginalUrl();
                } else
                    return images.getThumbnail() != null ? images.getThumbnail().getOriginalUrl() : null;
            // Social items try large, then thumbnail, then hand off to the general picker, which
            // also looks at the photo image.
            case ITEM_TYPE_SOCIAL_ITEM:
                if (images.getLarge() != null && !StringUtils.isBlank(images.getLarge().getOriginalUrl())) {
                    return images.getLarge().getOriginalUrl();
                } else if (images.getThumbnail() != null) {
                    return images.getThumbnail().getOriginalUrl();
                }else{
                    return getAftyDiscussionImageUrl();
                }

            case ITEM_TYPE_PRODUCT:
                if (images.getPromo() != null && !StringUtils.isBlank(images.getPromo().getOriginalUrl())) {
                    return images.getPromo().getOriginalUrl();
                } else
                    return images.getThumbnail() != null ? images.getThumbnail().getOriginalUrl() : null;
            case ITEM_TYPE_REWARD:
                if (images.getDetailed() != null && !StringUtils.isBlank(images.getDetailed().getOriginalUrl())) {
                    return images.getDetailed().getOriginalUrl();
                } else
                    return images.getThumbnail() != null ? images.getThumbnail().getOriginalUrl() : null;

            case ITEM_TYPE_SERIES:
                if (images.getLarge() != null && !StringUtils.isBlank(images.getLarge().getOriginalUrl())) {
                    return images.getLarge().getOriginalUrl();
                } else
                    return images.getThumbnail() != null ? images.getThumbnail().getOriginalUrl() : null;

            default:
                return getAftyDiscussionImageUrl();
        }

    }

    /**
     * Picks the small card image. Gif and gif-ad cards return the content's gif URL before images
     * are even checked. Next, for any type, content with child_card_type 1 and a non-blank first
     * cover thumbnail uses that cover. Only then is the per-type choice made, mostly thumbnail
     * first with one other image as fallback. Types not listed return null.
     */
    public String getAftyDiscussionImageUrl() {
        if (getType().toLowerCase().equals(ITEM_TYPE_GIF) || getType().toLowerCase().equals(ITEM_TYPE_GIF_ADS)) {
            return getContent().getGif();
        }
        // This check runs before the type switch, so any card type with child_card_type 1 and
        // cover images takes this path.
        if (getContent() != null && getContent().getChild_card_type() == 1 &&
                getContent().getCover_images() != null && getContent().getCover_images().size() > 0
                && !StringUtils.isBlank(getContent().getCover_images().get(0).getThumbnail_url())) {
            return getContent().getCover_images().get(0).getThumbnail_url();
        }

        if (getContent().getImages() == null) {
            return null;
        }
        NewsFeedItemContentImages images = getContent().getImages();

        switch (getType().toLowerCase()) {
            case ITEM_TYPE_DISCUSSION:
            case ITEM_TYPE_ARTICLE:
            case ITEM_TYPE_COMIC:
            case ITEM_TYPE_TRIVIA:
            case ITEM_TYPE_POLL:
                if (images.getThumbnail() != null && !StringUtils.isBlank(images.getThumbnail().getOriginalUrl())) {
                    return images.getThumbnail().getOriginalUrl();
                } else
                    return images.getBanner() != null ? images.getBanner().getOriginalUrl() : null;
            // Video and movie cards have no fallback. A missing thumbnail gives null.
            case ITEM_TYPE_VIDEO:
            case ITEM_TYPE_MOVIES:
                return images.getThumbnail() != null ? images.getThumbnail().getOriginalUrl() : null;
            case ITEM_TYPE_PHOTO:
                if (images.getThumbnail() != null && !StringUtils.isBlank(images.getThumbnail().getOriginalUrl())) {
                    return images.getThumbnail().getOriginalUrl();
                } else
                    return images.getLarge() != null ? images.getLarge().getOriginalUrl() : null;
            case ITEM_TYPE_SOCIAL_ITEM:
                if (images.getThumbnail() != null && !StringUtils.isBlank(images.getThumbnail().getOriginalUrl())) {
                    return images.getThumbnail().getOriginalUrl();
                } else
                    return images.getPhoto() != null ? images.getPhoto().getOriginalUrl() : null;
            // Client challenges use only the detail image.
            case ITEM_TYPE_CLIENT_CHALLENGE:
                return images.getDetail() != null ? images.getDetail().getOriginalUrl() : null;
            case ITEM_TYPE_PRODUCT:
            case ITEM_TYPE_DEALS:
                if (images.getThumbnail() != null && !StringUtils.isBlank(images.getThumbnail().getOriginalUrl())) {
                    return images.getThumbnail().getOriginalUrl();
                } else
                    return images.getPromo() != null ? images.getPromo().getOriginalUrl() : null;
            // Audio tracks use only the promo image, even when a thumbnail exists.
            case ITEM_TYPE_AUDIO_TRACK:
                return images.getPromo() != null ? images.getPromo().getOriginalUrl() : null;
            case ITEM_TYPE_REWARD:
                if (images.getThumbnail() != null && !StringUtils.isBlank(images.getThumbnail().getOriginalUrl())) {
                    return images.getThumbnail().getOriginalUrl();
                } else
                    return images.getDetailed() != null ? images.getDetailed().getOriginalUrl() : null;
            case ITEM_TYPE_SEASON_EPISODE:
                return images.getThumbnail() != null ? images.getThumbnail().getOriginalUrl() : null;

            case ITEM_TYPE_SERIES:
                if (images.getThumbnail() != null && !StringUtils.isBlank(images.getThumbnail().getOriginalUrl())) {
                    return images.getThumbnail().getOriginalUrl();
                } else
                    return images.getLarge() != null ? images.getLarge().getOriginalUrl() : null;
            case ITEM_TYPE_SEASON:
            case ITEM_TYPE_SEASON_EXTRA:
            case ITEM_TYPE_MOVIES_EXTRA:
            case ITEM_TYPE_EPISODE:
                if (images.getThumbnail() != null && !StringUtils.isBlank(images.getThumbnail().getOriginalUrl())) {
                    return images.getThumbnail().getOriginalUrl();
                } else if (images.getImage() != null) {
                    return images.getImage().getOriginalUrl();
                } else
                    // no thumbnail or image: fall back to the versioned image
                    return images.getVersionedImage();
            // Ad cards skip the thumbnail and use the versioned image.
            case ITEM_TYPE_ARTICLE_ADS:
            case ITEM_TYPE_PHOTO_ADS:
            case ITEM_TYPE_GIF_ADS:
            case ITEM_TYPE_VIDEO_ADS:
                return images != null ? images.getVersionedImage() : null;

            default:
                return null;
        }
    }


    /**
     * Returns the UNLOCK_TYPE code that gates the card for the current session user. The checks
     * run in a fixed order and the first match wins: verified self-published or live-chat content
     * is open; then a purchase tied to the lock; then reward cards; then any purchase; then guests
     * on bronze content; then the access rules for a level the user lacks; then a product id with
     * no access rules. A card that reaches the end is unlocked. Reordering the checks changes
     * which code a card gets.
     */
    public int getUnlockType() {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (getContent() != null) {
            // Only a user whose verified value is "true", in any case, passes this check, and only
            // for self-published or live video chat content.
            if (mainUser != null && !StringUtils.isBlank(mainUser.getVerified()) && mainUser.getVerified().equalsIgnoreCase("true") && (getContent().isSelf_published() || getContent()
                    .isLiveVideoChat())) {
                return UNLOCK_TYPE_UNLOCKED;
            }
        }

        // Every path inside this block returns, so purchase-tied cards never reach the reward,
        // coin or level rules below. Here the level check comes first, then the VIP checks, and
        // only then whether the purchase was made.
        if (in_app_purchase != null && !in_app_purchase.isSeperate_from_lock() && getProductId() != null) {

            // A missing level gives USER_LEVEL only when VIP access is off. VIP content falls
            // through to the VIP checks below.
            if (getAccess() != null && !getAccess().hasLevelAccess(mainUser.getLevel())) {
                if (!getAccess().isVipAccess()) {
                    return UNLOCK_TYPE_USER_LEVEL;
                }

            }


            if (getAccess() != null && getAccess().isVipAccess() && !mainUser.isObvoMexVip(getAccess().isLockedForTrialUser())) {
                return UNLOCK_TYPE_VIP;
            }

            // A VIP user can still get VIP here when their VIP levels do not match the content's
            // levels, or match only trial-locked levels while the user is in a trial.
            if (isContentLockedWithAccessLevel(mainUser)) {
                return UNLOCK_TYPE_VIP;
            }

            if (!isPurchased()) {
                return UNLOCK_TYPE_IN_APP_PURCHASE;
            }
            return UNLOCK_TYPE_UNLOCKED;
        }

        // The comparison is exact and case-sensitive, unlike the lowercased switches elsewhere,
        // and it runs before the purchase check. Reward cards therefore always report COIN.
        if ("reward".equals(getType())) {
            return UNLOCK_TYPE_COIN;
        }

        // Covers the local flag and unlocks by the Android product id, the iOS product id or the
        // card id.
        if (isPurchased()) {
            return UNLOCK_TYPE_UNLOCKED;
        }
        if (mainUser != null && mainUser.isGuest() && getAccess() != null && getAccess().isBronzeAccess()) {
            return UNLOCK_TYPE_USER_LEVEL;

        }
        // This applies only when the user's current level is not among the card's access levels. A
        // user who has the level falls through to the final checks.
        if (mainUser != null && getAccess() != null && !getAccess().contains(mainUser.getLevel())) {
            if (!StringUtils.isBlank(getProductId()) && getAccess() != null) {
                // This writes to the shared access object. Once a card has a product id, later
                // calls and any other reader see coin access switched off, so such a card can no
                // longer reach the coin branches.
                getAccess().setCoin_access(false);
            }
            if (getAccess().isCoinAccess() && getAccess().isVipAccess()) {
                if ((!mainUser.hasUnlockedContent(getId()) && (!mainUser.isObvoMexVip(getAccess().isLockedForTrialUser()))) || isContentLockedWithAccessLevel
                        (mainUser)) {
                    // Example: coin and VIP access both on, a non-VIP user and no coin unlock for
                    // this id gives 4. A VIP user whose VIP levels lock this content also gets 4.
                    return UNLOCK_TYPE_VIP_OR_COIN;

                }
            } else if (getAccess().isCoinAccess()) {
                if (!mainUser.hasUnlockedContent(getId())) {
                    // Coin-only content stays locked until the user has unlocked this card id.
                    // After that the method returns UNLOCKED at the end.
                    return UNLOCK_TYPE_COIN;
                }
            } else if (getAccess().isVipAccess()) {
                //check for trial stuff
                if ((!mainUser.isObvoMexVip(getAccess().isLockedForTrialUser()) && !isPurchased() && !TextUtils.isEmpty(getProductId()))
                        || (isContentLockedWithAccessLevel(mainUser) && !isPurchased() && !TextUtils.isEmpty(getProductId()))) {
                    // Reached only when a non-empty product id exists and the purchase has not
                    // been made, and the user is either not VIP or VIP-locked by level. The first
                    // test on the user's VIP state comes before the product-id tests.
                    return UNLOCK_TYPE_IN_APP_PURCHASE_AND_VIP;
                } else if ((!mainUser.isObvoMexVip(getAccess().isLockedForTrialUser()) || isContentLockedWithAccessLevel(mainUser)) && getAccess().getAccessLevels()
                        .size() > 1) {
                    // Example: VIP-only content, a non-VIP user, no product id and two access
                    // levels gives 8. With a single access level the next branch gives 2 instead.
                    return UNLOCK_TYPE_VIP_OR_USER_LEVEL;
                } else if (!mainUser.isObvoMexVip(getAccess().isLockedForTrialUser()) || isContentLockedWithAccessLevel(mainUser)) {
                    return UNLOCK_TYPE_VIP;
                }
                else {
                    if (mainUser.isObvoMexVip(getAccess().isLockedForTrialUser())) {
                        AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                    }
                }

            } else {
                // With neither coin nor VIP access, an unpurchased product id wins over the level
                // requirement. An empty product id counts as none.
                if (!isPurchased() && getProductId() != null && !getProductId().equals("")) {
                    return UNLOCK_TYPE_IN_APP_PURCHASE;
                } else if (getAccess().getAccessLevels().size() > 0) {
                    return UNLOCK_TYPE_USER_LEVEL;
                }

            }
        } else if (!isPurchased() && getProductId() != null && !getProductId().equals("") && getAccess() == null) {
            // Covers cards that have no access rules at all but do have a product id that has not
            // been purchased.
            return UNLOCK_TYPE_IN_APP_PURCHASE;
        }

        return UNLOCK_TYPE_UNLOCKED;
    }

    /**
     * Returns true when the user and the content both list VIP levels and share none. Example:
     * user [Gold] and content [Platinum] have an empty intersection, so the content is locked.
     * When the levels overlap, the content is locked only if the user is in a trial and some
     * shared level has lock_for_trial. A missing or empty list on either side means no level lock.
     */
    private boolean isContentLockedWithAccessLevel(MainUser mainUser) {
        if (mainUser != null && mainUser.getUserVip_levels() != null && mainUser.getUserVip_levels().size() > 0 && getAccess() != null && getAccess().getVip_levels
                () != null && getAccess().getVip_levels().size() > 0) {
            List<VipLevels> vipLevelsList = intersection(mainUser.getUserVip_levels(), getAccess().getVip_levels());
            if (vipLevelsList.size() > 0) {
                if (mainUser.isUserInTrial()) {
                    for (VipLevels vipLevel : vipLevelsList) {
                        if (vipLevel.isLock_for_trial()) {
                            return true;
                        }

                    }
                }
                return false;
            }

            return true;

        }
        return false;
    }

    /**
     * Keeps the items of list1, in order and with any duplicates, that list2 contains according to
     * equals. It checks list2 once for each item of list1, and neither list may be null.
     */
    public <T> List<T> intersection(List<T> list1, List<T> list2) {
        List<T> list = new ArrayList<T>();

        for (T t : list1) {
            if (list2.contains(t)) {
                list.add(t);
            }
        }

        return list;
    }

    /**
     * With no session user this returns false, even when setPurchased(true) was called. Otherwise
     * any one of the local flag, the Android product unlock, the iOS product unlock or the card-id
     * unlock is enough.
     */
    public boolean isPurchased() {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null) {
            return isPurchased || (getProductId() != null && user.hasUnlockedContent(getProductId())) || (
                    getIosProductId() != null && user.hasUnlockedContent(getIosProductId())) || user.hasUnlockedContent(getId());
        }

        return false;
    }

    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }

    /**
     * Local purchase flag set through setPurchased. It is read only when a session user exists.
     */
    private boolean isPurchased;

    /**
     * An alternative unlock calculation. It reads the verified flag from the data context's local
     * user, has no purchase-tied block and never consults VIP-level matching. It adds
     * COIN_OR_USER_LEVEL for coin content that also lists access levels, checked after
     * coin-plus-VIP and before plain coin. It also clears coin access on the shared access object
     * when a product id exists, as getUnlockType does.
     */
    public int getUnlockType1() {

        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (getContent() != null) {
            if (AppDelegate.getDataContext().getLocalUser().getIsVerified() != null && AppDelegate.getDataContext().getLocalUser()
                    .getIsVerified().equalsIgnoreCase("true") && (getContent().isSelf_published() || getContent().isLiveVideoChat())) {
                return UNLOCK_TYPE_UNLOCKED;
            }
        }

        if ("reward".equals(getType())) {
            return UNLOCK_TYPE_COIN;
        }

        if (isPurchased()) {
            return UNLOCK_TYPE_UNLOCKED;
        }

        // mainUser is used without a null check from here on, so this method needs a session user.
        if (mainUser.isGuest() && getAccess() != null && getAccess().isBronzeAccess()) {
            return UNLOCK_TYPE_USER_LEVEL;
        }

        if (getAccess() != null && !getAccess().contains(mainUser.getLevel())) {
            if (!StringUtils.isBlank(getProductId()) && getAccess() != null) {
                getAccess().setCoin_access(false);
            }
            if (getAccess().isCoinAccess() && getAccess().isVipAccess()) {
                if (!mainUser.hasUnlockedContent(getId()) && !mainUser.isObvoMexVip(getAccess().isLockedForTrialUser())) {
                    return UNLOCK_TYPE_VIP_OR_COIN;
                }
            } else if (getAccess().isCoinAccess() && getAccess().getAccessLevels().size() > 0) {
                if (!mainUser.hasUnlockedContent(getId())) {
                    return UNLOCK_TYPE_COIN_OR_USER_LEVEL;
                }
            } else if (getAccess().isCoinAccess()) {
                if (!mainUser.hasUnlockedContent(getId())) {
                    return UNLOCK_TYPE_COIN;
                }
            } else if (getAccess().isVipAccess()) {

                if (!mainUser.isObvoMexVip(getAccess().isLockedForTrialUser()) && !isPurchased() && getProductId() != null && !getProductId().equals("")) {
                    return UNLOCK_TYPE_IN_APP_PURCHASE_AND_VIP;
                } else if (!mainUser.isObvoMexVip(getAccess().isLockedForTrialUser()) && getAccess().getAccessLevels().size() > 1) {
                    return UNLOCK_TYPE_VIP_OR_USER_LEVEL;
                } else if (!mainUser.isObvoMexVip(getAccess().isLockedForTrialUser())) {
                    return UNLOCK_TYPE_VIP;
                }

            } else {
                if (!isPurchased() && getProductId() != null && !getProductId().equals("")) {
                    return UNLOCK_TYPE_IN_APP_PURCHASE;
                } else if (getAccess().getAccessLevels().size() > 0) {
                    return UNLOCK_TYPE_USER_LEVEL;
                }
            }
        } else if (!isPurchased() && getProductId() != null && !getProductId().equals("") && getAccess() == null) {
            return UNLOCK_TYPE_IN_APP_PURCHASE;
        }

        return UNLOCK_TYPE_UNLOCKED;
    }

    /**
     * When skip-login is enabled and the server marked the card liked, this returns true without
     * looking at the session. Otherwise the private check decides.
     */
    public boolean isLikedBy(String id) {
        if(Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION&&has_liked==1){
            return true;
        }else{
            return isLikedBy();
        }
    }

    /**
     * Guests and sessions with no user never count as having liked, whatever has_liked holds.
     */
    private boolean isLikedBy() {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
            return has_liked == 1 ? true : false;
        }
        return false;
    }

    public AgeBean getAge() {
        return age;
    }

    public GenderBean getGender() {
        return gender;
    }

    /**
     * Either bean alone is enough to restrict the card. A missing bean means no restriction from
     * it.
     */
    public boolean isRestrictedByAgeOrGender() {
        if (age != null && age.isRestrictedByage()) {
            return true;
        }

        if (gender != null && gender.isRestrictedByGender()) {
            return true;
        }

        return false;
    }

    public void setTheme_info(NewsFeedThemeInfo theme_info) {
        this.theme_info = theme_info;
    }

    public int getFeed_image_height() {
        return feed_image_height;
    }

    public void setFeed_image_height(int feed_image_height) {
        this.feed_image_height = feed_image_height;
    }

    public int getFeed_image_width() {
        return feed_image_width;
    }

    public void setFeed_image_width(int feed_image_width) {
        this.feed_image_width = feed_image_width;
    }

    /**
     * Returns null when there is no purchase data. Callers test separately for an empty id, which
     * the unlock methods treat the same as null.
     */
    public String getProductId() {
        if (in_app_purchase != null) {
            return in_app_purchase.getAndroid_product_id();

        }
        return null;
    }

    private String getIosProductId() {
        if (in_app_purchase != null) {
            return in_app_purchase.getIos_product_id();

        }
        return null;
    }

    public BillingManager.Sku getSku() {
        return sku;
    }

    public void setSku(BillingManager.Sku sku) {
        this.sku = sku;
    }

    public boolean isRewarded() {
        return isRewarded;
    }

    public void setRewarded(boolean rewarded) {
        isRewarded = rewarded;
    }

    public String getSingleVideoTitle() {
        return singleVideoTitle;
    }

    public void setSingleVideoTitle(String singleVideoTitle) {
        this.singleVideoTitle = singleVideoTitle;
    }

    public void setSingleVideoThumbUrl(String singleVideoThumb) {
        this.singleVideoThumbUrl = singleVideoThumb;
    }

    public String getSingleVideoThumbUrl() {
        return singleVideoThumbUrl;
    }

    public boolean isSingleVideoItem() {
        return isSingleVideoItem;
    }

    public void setSingleVideoItem(boolean singleVideoItem) {
        isSingleVideoItem = singleVideoItem;
    }

    public String getSingleVideoTopic() {
        return singleVideoTopic;
    }

    public void setSingleVideoTopic(String singleVideoTopic) {
        this.singleVideoTopic = singleVideoTopic;
    }

    public void setSingleVideoThumb(Bitmap singleVideoThumb) {
        this.singleVideoThumb = singleVideoThumb;
    }

    public Bitmap getSingleVideoThumb() {
        return singleVideoThumb;
    }

    /**
     * Clamps at zero. Example: 3 comments minus 5 gives 0 rather than -2.
     */
    public void decreaseTotalComments(int noOfComments) {
        totalComments -= noOfComments;
        if (totalComments < 0) {
            totalComments = 0;
        }
    }

    public void setContent(NewsFeedItemContent content) {

        this.content = content;
    }

    public void setAccess(NewsFeedItemAccess access) {

        this.access = access;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setGender(GenderBean gender) {

        this.gender = gender;
    }

    public void setAge(AgeBean age) {
        this.age = age;
    }

    public boolean isOverlay() {
        return isOverlay;
    }

    public void setOverlay(boolean overlay) {
        isOverlay = overlay;
    }

    /**
     * Shares the child_card_type value 1 with the photo-gallery check in getTypeForClevertap. Its
     * meaning depends on the card type.
     */
    public boolean isAudioAlbum() {
        if (content != null && content.getChild_card_type() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Playlists use child_card_type 2. getDisplayTitle checks this for audio tracks.
     */
    public boolean isAudioPlaylist() {
        if (content != null && content.getChild_card_type() == 2) {
            return true;
        }
        return false;
    }

    public void setDownloadedDate(String downloadedDate) {

        this.downloadedDate = downloadedDate;
    }

    /**
     * Joins the date and size text with no separator, for example "D" + "S" gives "DS". A null
     * size adds nothing, but a null date is rendered by Java as "null".
     */
    public String getDownloadedDate() {
        return downloadedDate + (downloadedSize == null ? "" : downloadedSize);
    }

    public int getHas_liked() {
        return has_liked;
    }

    public void setHas_liked(int has_liked) {
        this.has_liked = has_liked;
    }

    /**
     * Reports 0 whenever guest settings exist and their show-like flag is true, as
     * getTotalComments does for comments.
     */
    public int getLikes_count() {
        if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings()!=null&&
                AppDelegate.getInstance().getObvomexClient().getGuestUserSettings().isShow_like()){
            return 0;
        }
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public void setDownloadedSize(String size) {
        this.downloadedSize = size;
    }

    public List<String> getCountries() {
        return countries;
    }

    public void setCountries(List<String> countries) {
        this.countries = countries;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public LocationBean getLocation() {
        return location;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public Date getEndDate() {
        return ConversionHelper.parseObvomexDate(end_date);
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }

    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    private boolean isDownloading;

    @Expose
    private VrLink vr_linking_card;
    @Expose
    private boolean exclude_from_main_feed;
    private String downloadedDate, downloadedSize;
    private int likes_count, has_liked;
    public VrLink getVr_linking_card(){
        return vr_linking_card;
    }

    /**
     * The boxed field stays null when the JSON omits the key, and null is read as false.
     */
    public boolean isShowBlurImage() {
        if (blur_image_when_locked != null) {
            return blur_image_when_locked;
        } else
            return false;

    }

    @Expose
    private Boolean blur_image_when_locked;

    /**
     * These three flags start as true and change only when the JSON or a setter provides a value.
     */
    @SerializedName("display_to_guest")
    private boolean displayToGuest=true;
    @SerializedName("display_vip_paid_subscriber")
    private boolean displayToVip=true;
    @SerializedName("display_registered_user")
    private boolean displayToRegistered=true;

    /**
     * Prints the nested objects through their own toString and includes the bitmap object and the
     * client-side state, so the output can be long.
     */
    @Override
    public String toString() {
        return "NewsFeedItem{" +
                "_id='" + _id + '\'' +
                ", type='" + type + '\'' +
                ", content=" + content +
                ", access=" + access +
                ", start_date='" + start_date + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", theme_info=" + theme_info +
                ", carousel_info=" + carousel_info +
                ", feed_image_height=" + feed_image_height +
                ", feed_image_width=" + feed_image_width +
                ", gender=" + gender +
                ", age=" + age +
                ", in_app_purchase=" + in_app_purchase +
                ", location=" + location +
                ", device=" + device +
                ", end_date='" + end_date + '\'' +
                ", countries=" + countries +
                ", aftyDiscussionId='" + aftyDiscussionId + '\'' +
                ", likes=" + likes +
                ", totalComments=" + totalComments +
                ", playableUrl='" + playableUrl + '\'' +
                ", urlNotFound=" + urlNotFound +
                ", sku=" + sku +
                ", isRewarded=" + isRewarded +
                ", singleVideoTitle='" + singleVideoTitle + '\'' +
                ", singleVideoThumbUrl='" + singleVideoThumbUrl + '\'' +
                ", isSingleVideoItem=" + isSingleVideoItem +
                ", singleVideoTopic='" + singleVideoTopic + '\'' +
                ", singleVideoThumb=" + singleVideoThumb +
                ", isOverlay=" + isOverlay +
                ", audioToken=" + audioToken +
                ", waveformToken=" + waveformToken +
                ", largeImgToken=" + largeImgToken +
                ", thumbImageToken=" + thumbImageToken +
                ", isExistingFile=" + isExistingFile +
                ", isLargeImagePrepared=" + isLargeImagePrepared +
                ", isWaveformPrepared=" + isWaveformPrepared +
                ", isThumbImagePrepared=" + isThumbImagePrepared +
                ", downloadedDate='" + downloadedDate + '\'' +
                ", likes_count=" + likes_count +
                ", has_liked=" + has_liked +
                ", downloadedSize='" + downloadedSize + '\'' +
                ", percent=" + percent +
                ", isDownloading=" + isDownloading +
                '}';
    }

    /**
     * Returns false when the card has no theme info.
     */
    public boolean isOfSameFeedTopic(int sourceId) {
        return theme_info != null && theme_info.getId() == sourceId;
    }

    /**
     * Public playback state that other code sets directly. toString prints both fields.
     */
    public String playableUrl;
    public boolean urlNotFound;

    public ArrayList<GroupItem> getForum_groups() {
        return forum_groups;
    }

    public CleverTapMetaValue getClevertap_meta_tags() {
        return clevertap_metatags;
    }

    @Expose
    private CleverTapMetaValue clevertap_metatags;
    @Expose
    private ArrayList<GroupItem> forum_groups;

    public int getPositionOfVideoPlayedonVizbee() {
        return positionOfVideoPlayedonVizbee;
    }

    public void setPositionOfVideoPlayedonVizbee(int positionOfVideoPlayedonVizbee) {
        this.positionOfVideoPlayedonVizbee = positionOfVideoPlayedonVizbee;
    }

    private int positionOfVideoPlayedonVizbee;


    public DealDetailBean getDealDetailBean() {
        return dealDetailBean;
    }

    public void setDealDetailBean(DealDetailBean dealDetailBean) {
        this.dealDetailBean = dealDetailBean;
    }

    private DealDetailBean dealDetailBean;

    private HashMap<String, Long> dateValues;

    /**
     * Example: distances 2 and 5 give -1, so this card sorts first. For equal distances the
     * arguments are swapped, so the later start date sorts first. Unequal distances always give -1
     * or 1, never a scaled difference.
     */
    @Override
    public int compareTo(NewsFeedItem f1) {

        if (this.content.getDistancefromStore() == f1.getContent().getDistancefromStore()) {
            return f1.getStartDate().compareTo(this.getStartDate());
        }
        return this.getContent().getDistancefromStore() > f1.getContent().getDistancefromStore() ? 1 : -1;
    }

    /**
     * Trims before testing, so a caption of only spaces hides the button.
     */
    public boolean shouldShowLearnMoreButton() {
        return !(TextUtils.isEmpty(this.content.getCaption().trim()));
    }

    /**
     * Delegates the whole JSON-to-object mapping to parseGson, passing the request's error along.
     */
    public static final APIParsingModule<NewsFeedItem> PARSER = new APIParsingModule<NewsFeedItem>() {
        @Override
        public final NewsFeedItem parse(RequestType requestType, JSONObject jsonResponse,
                                        RestError
                                                restError) {
            return parseGson(jsonResponse, restError, NewsFeedItem.class);
        }
    };

    /**
     * The error is always attached to the list. An error, a null response or a missing "cards"
     * array gives an empty list. Entries in the array that are not objects are skipped. restError
     * is null inside the loop, so each card is parsed with no error.
     */
    public static final APIParsingModule<ResponseList<NewsFeedItem>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<NewsFeedItem>>() {
        @Override
        public final ResponseList<NewsFeedItem> parse(RequestType requestType, JSONObject jsonResponse,
                                                      RestError
                                                              restError) {
            ResponseList<NewsFeedItem> responseList = new ResponseList<NewsFeedItem>();
            responseList.setRestError(restError);
            if (restError == null && jsonResponse != null) {
                final JSONArray cards = jsonResponse.optJSONArray("cards");
                for (int i = 0; cards != null && i < cards.length(); i++) {
                    final JSONObject cardObjects = cards.optJSONObject(i);
                    if (cardObjects != null) {
                        responseList.add(PARSER.parse(requestType, cardObjects, restError));
                    }
                }
            }

            return responseList;
        }
    };

    public boolean isDoRefreshImages() {
        return doRefreshImages;
    }

    public void setDoRefreshImages(boolean doRefreshImages) {
        this.doRefreshImages = doRefreshImages;
    }

    /**
     * A blank type counts as an ad card. The four ad types are matched without regard to case.
     */
    public boolean isAdCard() {
        return StringUtils.isBlank(this.type) || isArticleAd(this.type) || isVideoAd(this.type) ||
                isGIFAd(this.type) || isPhotoAd(this.type);
    }

    private boolean isArticleAd(String type) {
        return type.toLowerCase().equals(NewsFeedItem.ITEM_TYPE_ARTICLE_ADS.toLowerCase());
    }

    private boolean isVideoAd(String type) {
        return type.toLowerCase().equals(NewsFeedItem.ITEM_TYPE_VIDEO_ADS.toLowerCase());
    }

    private boolean isGIFAd(String type) {
        return type.toLowerCase().equals(NewsFeedItem.ITEM_TYPE_GIF_ADS.toLowerCase());
    }

    private boolean isPhotoAd(String type) {
        return type.toLowerCase().equals(NewsFeedItem.ITEM_TYPE_PHOTO_ADS.toLowerCase());
    }

    /**
     * Returning true means the click was handled here, and false passes like, comment, menu and
     * comment-text clicks back to the caller. A null activity returns true and does nothing. Every
     * id that opens something posts the interaction event first, and unlisted ids are swallowed
     * with true. view must not be null.
     */
    public boolean handleAdCardClick(ParentBaseActivity activity, View view) {
        if (activity == null) {
            return true;
        }
        switch (view.getId()) {
            case R.id.articleLayout:
            case R.id.btnCallToAction: {
                postFeedAdInteractionEvent();
                ApplicationPager.openArticle(activity, this);
                return true;
            }
            case R.id.ivLike:
            case R.id.ivComment:
            case R.id.ivCardActionMenu:
            case R.id.tv_comment: {
                return false;
            }
            case R.id.btnCallToActionGIF:
            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionVideo: {
                postFeedAdInteractionEvent();
                AppUtils.openUrlOnCtaClick(activity, this);
                return true;
            }

            case R.id.ivImage:
            case R.id.ivImage_thumb:
            case R.id.ivVideoPlayerState:
            case R.id.video_layout: {
                postFeedAdInteractionEvent();
                actionOnContentLayout(activity);
                return true;
            }
            case R.id.ivUserPicture:
            case R.id.ivUserPictureSquare:
            case R.id.user_title_layout:
            case R.id.tvUserLevel:
            case R.id.tvUserName: {
                postFeedAdInteractionEvent();
                ApplicationPager.openAdvertiserProfile(activity, this);
                return true;
            }
            default: {
                return true;
            }
        }
    }

    /**
     * Starts a new thread for each click so the network call stays off the caller's thread. It
     * sends the content's id, not the card's _id, as a one-element list. The string concatenation
     * turns a null id into "null".
     */
    private void postFeedAdInteractionEvent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> cardIds = new ArrayList<>();
                cardIds.add("" + content.getId());
                RestContext.postFeedAdsAnalytics(cardIds, "interaction");
            }
        }).start();
    }

    /**
     * Article ads open the article, video ads show a wait dialog before playback starts, and photo
     * ads open the photo viewer. Gif ads and any other type do nothing here.
     */
    private void actionOnContentLayout(ParentBaseActivity activity) {
        switch (type.toLowerCase()) {

            case ITEM_TYPE_ARTICLE_ADS: {
                ApplicationPager.openArticle(activity, this);
                break;
            }

            case ITEM_TYPE_VIDEO_ADS: {
                activity.showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideo(this, activity, null, null);
                break;
            }

            case ITEM_TYPE_PHOTO_ADS: {
                ApplicationPager.launchPhotoViewer(activity, this);
                break;
            }
        }
    }

    public boolean isExclude_from_main_feed() {
        return exclude_from_main_feed;
    }

    private String live_broadcast_url;
    private String live_stream_url;

    public String getLive_broadcast_url() {
        return live_broadcast_url;
    }

    public void setLive_broadcast_url(String live_broadcast_url) {
        this.live_broadcast_url = live_broadcast_url;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isDisplayToGuest() {
        return displayToGuest;
    }

    public void setDisplayToGuest(boolean displayToGuest) {
        this.displayToGuest = displayToGuest;
    }

    public boolean isDisplayToVip() {
        return displayToVip;
    }

    public void setDisplayToVip(boolean displayToVip) {
        this.displayToVip = displayToVip;
    }

    public boolean isDisplayToRegistered() {
        return displayToRegistered;
    }

    public void setDisplayToRegistered(boolean displayToRegistered) {
        this.displayToRegistered = displayToRegistered;
    }

    /**
     * Returns the live holder, so toggling it changes the state every other holder of this item
     * sees.
     */
    public AtomicBoolean getIsViewMoreExpanded() {
        return isViewMoreExpanded;
    }

    /**
     * Replaces the holder itself. Code that kept the old instance will not see later changes made
     * through the new one.
     */
    public void setIsViewMoreExpanded(AtomicBoolean isViewMoreExpanded) {
        this.isViewMoreExpanded = isViewMoreExpanded;
    }
}
