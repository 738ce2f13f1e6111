/*
 * Shows one feed item as a detail screen: a themed card header with author, lock badge, like and
 * comment bar and card image, then a WebView with the item's internal HTML, then up to three
 * suggested items. onCreateView reads the item from the fragment arguments and either renders it
 * at once or first fetches the full article on a worker thread. updateUi posts the card build and
 * the page load to the UI thread in that order, so the view holder exists before the page-finished
 * callback casts it. Fields hold shared state: the current holder, aliases of its count views, and
 * a static flag that stops repeated discussion opens.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.Advertiser;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContentImages;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.LikeCommentData;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.adapter.FeedForumParentAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CardClickUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.GeoWebChromeClient;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.SpacesItemDecoration;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class WebViewFragmentWithCardUI extends BaseFragment {
    public static final String TAG = "WebViewFragme";
    /**
     * Placeholder token searched for in the internal HTML. When it is present, updateUi replaces
     * it with the main user's id, and its presence also triggers the email-token replacement and
     * the appended script tags.
     */
    private static final String USER_ID_KEY = "kUserId#End$#$";
    /**
     * Placeholder token replaced with "true" or "false" from the main user's email-verified state.
     * It is substituted only when the user-id token also occurs in the same HTML, because the
     * replacement sits inside that branch.
     */
    private static final String EMAIL_CONFERM_KEY = "kUserConfirmed#End$#$";
    /**
     * Item passed in through the "newsfeeditem" argument bundle. It drives the title, the like and
     * comment actions, the discussion opening and the broadcast match, even after a fetched
     * article has replaced newsFeedItem for rendering.
     */
    private NewsFeedItem localNewsFeedItemFromPrevious;
    public static final String EXTRA_KEY_BUNDLE = "extra_bundle";
    /**
     * Captured in onAttach. showProgressDialogOnUIThread returns early while it is null, and the
     * like and comment summary strings are read from its resources.
     */
    public Activity mActivity;
    private View loaderView;
    private BaseActivity mBaseActivity;
    /**
     * Chosen once in onCreate from a boolean resource. It selects which layout files are inflated
     * and whether the new-card colouring, count and theme steps run after the generic ones.
     */
    public CardLayout cardLayoutView;
    private RecyclerView suggestedList;
    /**
     * Hidden in onCreateView and shown again in onPageFinished, so the area under the page appears
     * only after the HTML has loaded. updateUi also gives it the page background color so both
     * read as one surface.
     */
    private LinearLayout below_wizwik_container;
    /**
     * Item actually rendered, set at the start of updateUi: the fetched article for regular items,
     * or the argument item for comics, article ads and ad cards. The page-finished callback and
     * the card builders read its type and content.
     */
    private NewsFeedItem newsFeedItem;
    /**
     * Set in updateUi when suggestions are enabled and the list is non-empty. onPageFinished reads
     * it to decide whether the suggestion list and its header are revealed together with the page.
     */
    private boolean is_suggestion_avail = false;
    private WebView mWebView;
    /**
     * Four alternative theme stylesheets, one per internal-content color setting. Their relative
     * hrefs resolve against the asset base URL passed to loadDataWithBaseURL, so they load from
     * the app's bundled css folder.
     */
    private final String mCssString = "<link rel=\"stylesheet\" href=\"css/black_bg_white_text.css\" type=\"text/css\" />\n";
    private final String mCssString1 = "<link rel=\"stylesheet\" href=\"css/white_bg_black_text.css\" type=\"text/css\" />\n";
    private final String mCssString2 = "<link rel=\"stylesheet\" href=\"css/dark_gray_bg_white_text.css\" type=\"text/css\" />\n";
    private final String mCssString3 = "<link rel=\"stylesheet\" href=\"css/gray_bg_white_text.css\" type=\"text/css\" />\n";
    /**
     * Prepended after the chosen theme stylesheet in every color case. The second stylesheet is
     * fetched over the network and belongs to the jQuery UI scripts appended below.
     */
    private final String gapcss = "<link rel=\"stylesheet\" href=\"css/gap.css\" type=\"text/css\" />\n";
    private final String datecss = "<link rel=\"stylesheet\" href=\"https://code.jquery.com/ui/1.12.1/themes/base/jquery-ui.css\" />\n";
    /**
     * Script tags appended to the end of the HTML only when the user-id token was found. They add
     * jQuery, the form plugin, jQuery UI and a bundled form script, the last one resolved against
     * the asset base URL.
     */
    private final String jsString = "<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.7/jquery.js\"></script>\n" +
            "<script src=\"https://cdnjs.cloudflare.com/ajax/libs/jquery.form/3.51/jquery.form.min.js\"></script>\n" +
            "<script src=\"https://code.jquery.com/ui/1.12.1/jquery-ui.js\"></script>\n" +
            "<script src=\"css/js_form_file.js\"></script>";
    /**
     * Replaced each time setComicFeedCard or setArticleNewsFeedCard runs. Its concrete class
     * matches the rendered item's type, and onPageFinished and updateUi cast it to
     * ComicViewHolderWithSuggested or NewsArticleViewHolderWithSuggested by checking that same
     * type.
     */
    private BaseViewHolder viewHolder;
    /**
     * Aliases written by the BaseViewHolder constructor, so they point at the views of the most
     * recently built holder. The broadcast handler and requestLike redraw counts through them
     * instead of through viewHolder.
     */
    private TextView like_comment_textView, tvLike_Count, tvComment_Count;
    /**
     * Static, so shared by every instance of this fragment in the process. openDiscussion sets it
     * and clears it again when the open finishes or fails; onClick skips opening while it is set,
     * so a second tap does not start a parallel open.
     */
    public static boolean commentClicked;
    /**
     * Main feed theme, used in place of the item's own theme whenever the item is an ad card, in
     * the header, like bar, colors and theme passes.
     */
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    private NestedScrollView nestedScrollView;
    /**
     * Set by setSocialImage just before it starts loading, and read later by the image-load
     * callback to choose between the blurred-photo arrangement and the thumbnail arrangement.
     */
    private boolean isPhotourl = false;
    private ImageView redirectional_image_view, cardivLike;
    /**
     * Client-wide avatar shape read in onCreateView. SQUARE selects the rectangular image options
     * and, in populateUserInfo, the square avatar view; any other shape uses the round ones.
     */
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private DisplayImageOptions imageOptions;
    /**
     * Keeps the host activity twice: as a plain Activity for resources and UI-thread posts, and
     * cast to BaseActivity for card clicks. A host that is not a BaseActivity fails here with
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        this.mBaseActivity = (BaseActivity) mActivity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardLayoutView = getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW) ? CardLayout.NEW_CARD : CardLayout.OLD_CARD;
        // Registers the receiver for feed-change broadcasts as soon as the fragment is created;
        // onResume registers it again with the email action added, and onPause and onDestroy
        // unregister it.
        IntentFilter intentFilter = new IntentFilter("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
        getBaseActivity().registerReceiver(contentChangedReceiver, intentFilter);
    }
    /**
     * Acts only when the broadcast's "itemID" extra equals this screen's item id. Ad-card counts
     * are first copied from the data context cache, then the like tint and summary text are
     * redrawn through the aliased views of the current holder.
     */
    private void onBroadcastActionFeedChanged(Intent intent) {
        String itemId = intent.getStringExtra("itemID");
        if (localNewsFeedItemFromPrevious != null && localNewsFeedItemFromPrevious.getId().equals(itemId)) {
            updateLikeAndCommentsCount(localNewsFeedItemFromPrevious);
            updateLikeAndCommentsforFeeds(localNewsFeedItemFromPrevious, cardivLike, like_comment_textView);
        }
    }
    /**
     * Only ad cards are synced here: the liked flag, stored as 1 or 0, the like count and the
     * comment count are copied from the cached LikeCommentData. Other items, and ad cards with no
     * cache entry, keep the values they already have.
     */
    private void updateLikeAndCommentsCount(NewsFeedItem item) {
        if (item != null && item.isAdCard()) {
            LikeCommentData liveSubView = AppDelegate.getDataContext().getAdCard(item.getId());
            if (liveSubView != null) {
                boolean liked = liveSubView.isLikedByMainUser();
                item.setHas_liked(liked ? 1 : 0);
                item.setLikes_count(liveSubView.getLikeCount());
                item.setTotalComments(liveSubView.getCommentCount());
            }
        }
    }
    /**
     * Handles two actions. Feed changes go to onBroadcastActionFeedChanged; the email-not-verified
     * action opens the verification reminder screen. The email action is only part of the filter
     * registered in onResume.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED")) {
                onBroadcastActionFeedChanged(intent);
            } else if (intent.getAction() != null && intent.getAction().equals("com.geekchat.intent.action.EMAIL_NOT_VERIFIED")) {
                startActivity(new Intent(getActivity(), ReminderVerifyEmailActivity.class));
            }
        }
    };
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Requires the arguments to carry a "newsfeeditem" bundle whose item has a type, since
        // both are dereferenced below without a null check.
        localNewsFeedItemFromPrevious = (NewsFeedItem) ConversionHelper.objectFromBundle(getArguments().getBundle("newsfeeditem"));
        mainFeedAsNewsFeedThemeInfo = AppUtils.getMainFeedThemeAsNewsFeedThemeInfo(getActivity());
        final View view;
        // Comic items get the comic layout and every other type the article layout, each in an old
        // and a new card variant chosen by cardLayoutView. The inflated layout decides which
        // view-holder class updateUi later builds on it.
        if (localNewsFeedItemFromPrevious.getType().toLowerCase().equals("comic")) {
            view = inflater.inflate(cardLayoutView == CardLayout.NEW_CARD ? R.layout.webview_comic_layout_new : R.layout.webview_comic_layout, container, false);
        } else {
            view = inflater.inflate(cardLayoutView == CardLayout.NEW_CARD ? R.layout.webview_fragment_cardui_new : R.layout.webview_fragment_cardui, container, false);
        }
        feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            imageOptions = ImageHelper.sRectAvatarImageOption;
        } else {
            imageOptions = ImageHelper.sAvatarImageOption;
        }
        // Sets a provisional title from the argument item. updateUi may replace it with the
        // rendered item's ic_title once the article is available.
        ActionBarUtils.setTitle(getBaseActivity(), getTitle().toString());
        mWebView = (WebView) view.findViewById(R.id.webview_card);
        suggestedList = view.findViewById(R.id.suggested_recycler_view);
        below_wizwik_container = view.findViewById(R.id.below_wizwik_container);
        // A LinearLayoutManager built from a context alone is vertical, so suggestions stack as
        // rows. Nested scrolling is turned off so the list moves with the surrounding
        // NestedScrollView instead of scrolling on its own.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity());
        suggestedList.setLayoutManager(horizontalLayoutManager);
        suggestedList.setNestedScrollingEnabled(false);
        suggestedList.addItemDecoration(new SpacesItemDecoration(5));
        redirectional_image_view = view.findViewById(R.id.redirectional_image_view);
        loaderView = view.findViewById(R.id.webviewloaderview);
        if (below_wizwik_container != null) {
            // Kept hidden until onPageFinished reveals it, so the footer area does not appear
            // above a page that has not loaded yet.
            below_wizwik_container.setVisibility(View.GONE);
        }
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        // When a touch goes down while the list is still settling from a fling, returning true
        // routes it to the empty onTouchEvent, so that touch stops the fling without reaching a
        // row's click listener. Any other touch passes through to the rows.
        RecyclerView.OnItemTouchListener scrollInterceptor = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                if (action == MotionEvent.ACTION_DOWN && rv.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    return true;
                } else {
                    return false;
                }
            }
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        };
        // The promo image works as a button only when the argument item has a promo image and a
        // button type. Type "el", compared without case, follows the external link: mailto links
        // open the mail client, other links open in-app unless the content asks for the external
        // browser. Any other button type opens the linked card through CardClickUtil.
        redirectional_image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (localNewsFeedItemFromPrevious != null
                        && localNewsFeedItemFromPrevious.getContent().getArticle_promo_image() != null) {
                    if (localNewsFeedItemFromPrevious.getContent().getButton_type() != null) {
                        if (localNewsFeedItemFromPrevious.getContent().getButton_type().equalsIgnoreCase("el")) {
                            if (!StringUtils.isBlank(localNewsFeedItemFromPrevious.getContent().getExternal_link_url()) &&
                                    localNewsFeedItemFromPrevious.getContent().getExternal_link_url().startsWith("mailto:")) {
                                AppUtils.openMailClient(mActivity, localNewsFeedItemFromPrevious.getContent().getExternal_link_url());
                            } else {
                                AppUtils.openUrl(mActivity, localNewsFeedItemFromPrevious.getContent().getExternal_link_url(),
                                        !localNewsFeedItemFromPrevious.getContent().isUse_external_browser(), true, null);
                            }
                        } else {
                            CardClickUtil.onCardClicked(mBaseActivity, WebViewFragmentWithCardUI.this, localNewsFeedItemFromPrevious.getContent().getCard());
                        }
                    }
                }
            }
        });
        suggestedList.addOnItemTouchListener(scrollInterceptor);
        mWebView = (WebView) view.findViewById(R.id.webview_card);
        loaderView = view.findViewById(R.id.webviewloaderview);
        AppUtils.setProgressColor(getContext(), view, R.id.progressbar);
        WebSettings webSettings = mWebView.getSettings();
        if (mWebView != null) {
            // Renders page text at 95 percent of the default text size.
            mWebView.getSettings().setTextZoom(95);
        }
        // JavaScript is needed for the appended jQuery scripts and for content that opens windows.
        // The three file-access switches do not cover the app's bundled assets, so the stylesheets
        // under the asset base URL still load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Geolocation requests from the page are answered by GeoWebChromeClient, which updateUi
        // installs together with the page client.
        webSettings.setGeolocationEnabled(true);
        // Below API 21 neither step runs. clearCache(false) drops the in-memory cache but keeps
        // disk files, and compatibility mode lets a secure page load some insecure subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.clearCache(false);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // On the fetch path the loader stays visible until onPageFinished hides it. On the direct
        // path it is hidden right after updateUi returns, while the page may still be loading.
        loaderView.setVisibility(View.VISIBLE);
        // Comics and article ads render straight from the argument item on the UI thread. Every
        // other type goes through requestArticleViewDetailView, which fetches the full article
        // first unless the item is an ad card.
        if (usePreviousCard()) {
            updateUi(view, localNewsFeedItemFromPrevious);
            loaderView.setVisibility(View.GONE);
        } else {
            requestArticleViewDetailView(view);
        }
        return view;
    }
    /**
     * True for the "comic" and "articleadvertisement" types, compared after lowercasing, so
     * "Comic" matches as well.
     */
    private boolean usePreviousCard() {
        return localNewsFeedItemFromPrevious.getType().toLowerCase().equals("comic")
                || localNewsFeedItemFromPrevious.getType().toLowerCase().equals("articleadvertisement");
    }
    /**
     * Precedence: the content's non-blank ic_title, then the article label for "article" types
     * compared without case, then the client name. With no argument item the client name is used
     * too.
     */
    @Override
    protected CharSequence getTitle() {
        if (localNewsFeedItemFromPrevious != null) {
            if (!StringUtils.isBlank(localNewsFeedItemFromPrevious.getContent().getIc_title())) {
                return localNewsFeedItemFromPrevious.getContent().getIc_title();
            } else if (localNewsFeedItemFromPrevious.getType().equalsIgnoreCase("article")) {
                return getString(R.string.label_article);
            } else {
                return getString(R.string.client_name);
            }
        }
        return getString(R.string.client_name);
    }
    /**
     * Runs on a new thread because the article fetch blocks on the network. Ad cards skip the
     * fetch and render the argument item. Without an access token a warning is shown and nothing
     * renders. A null response, or one without an article, leaves the loader showing and the card
     * empty.
     */
    private void requestArticleViewDetailView(final View view) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (localNewsFeedItemFromPrevious.isAdCard()) {
                        updateUi(view, localNewsFeedItemFromPrevious);
                    } else {
                        OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                        if (token == null) {
                            showWarningDialog(getString(R.string.error_access_token_not_found));
                            return;
                        }
                        // The content id becomes a string by concatenating an empty string. The
                        // response is cast to NewsFeedResponse, so getArticleDetail has to return
                        // that type for this call.
                        NewsFeedResponse response = (NewsFeedResponse) RestContext.getArticleDetail(getActivity(), token.getAccessToken(),
                                localNewsFeedItemFromPrevious.getContent().getId() + "");
                        if (response != null && response.getArticle() != null) {
                            updateUi(view, response.getArticle());
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }
    /**
     * Installed in updateUi right after the HTML load is queued. It reveals the card, page,
     * suggestions and footer once the page finishes, and keeps link navigation inside this
     * WebView.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        /**
         * Casts viewHolder by the rendered item's type, relying on updateUi having built the
         * matching holder before the page could finish. The holder's card layout is made visible
         * only when that optional view exists in the inflated layout.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loaderView.setVisibility(View.GONE);
            if (viewHolder != null && viewHolder.cardLayout != null) {
                viewHolder.cardLayout.setVisibility(View.VISIBLE);
            }
            // Suggestions and their header appear together with the page rather than before it,
            // following the flag updateUi set when it installed the adapter.
            if (is_suggestion_avail) {
                suggestedList.setVisibility(View.VISIBLE);
                if (newsFeedItem.getType().toLowerCase().equals("comic")) {
                    ((ComicViewHolderWithSuggested) viewHolder).suggestedText.setVisibility(View.VISIBLE);
                } else {
                    ((NewsArticleViewHolderWithSuggested) viewHolder).suggestedText.setVisibility(View.VISIBLE);
                }
            } else {
                suggestedList.setVisibility(View.GONE);
                if (newsFeedItem.getType().toLowerCase().equals("comic")) {
                    ((ComicViewHolderWithSuggested) viewHolder).suggestedText.setVisibility(View.GONE);
                } else {
                    ((NewsArticleViewHolderWithSuggested) viewHolder).suggestedText.setVisibility(View.GONE);
                }
            }
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
            }
            if (below_wizwik_container != null) {
                below_wizwik_container.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Any link tap shrinks the WebView to half the space under the action bar and lets it
         * scroll by itself: its touch listener asks the NestedScrollView not to intercept, and
         * returning false leaves the touch to the WebView. Example: a 1920 px tall screen with a
         * 168 px action bar gives (1920 - 168) / 2 = 876 px.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int webViewHeight = metrics.heightPixels;
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ((webViewHeight - getActionBarHeight()) / 2));
            mWebView.setLayoutParams(layoutParams);
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    nestedScrollView.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            // The first PDF link is wrapped in an iframe pointing at an embedded document viewer,
            // unless the URL already carries that viewer prefix, and pdfOpened records it. After
            // that a PDF link matches neither branch and nothing loads. Other URLs get the device
            // location added by AppUtils.setLocationInUrl before loading.
            if (!pdfOpened && url.endsWith(".pdf")) {
                String openPdfUrl =
                        !url.contains("https://docs.google.com/gview?embedded=true&url=") ? "https://docs.google.com/gview?embedded=true&url=" + url : url;
                String iframeurl = "<iframe src='" + openPdfUrl + "&embedded=true" + "' width='100%' height='100%'  scrolling='yes'  style='border: none;'></iframe>";
                mWebView.loadData(iframeurl, "text/html", "UTF-8");
                pdfOpened = true;
            } else if (!url.endsWith(".pdf")) {
                mWebView.loadUrl(AppUtils.setLocationInUrl(getActivity(), url));
            }
            // Returning true tells the WebView the navigation was handled here, so it does not
            // also load the original URL on its own.
            return true;
        }
    }
    /**
     * Starts false and is only ever set, never reset, for the lifetime of this fragment instance.
     */
    private boolean pdfOpened;
    /**
     * Shows at most three of the rendered item's suggestions, each as a title and an image, with
     * text in the color updateUi picked for the page background so titles stay readable on it.
     */
    private class SuggestedItemAdapter extends RecyclerView.Adapter<SuggestedItemAdapter.SuggestedItemViewHolder> {
        private String textColor = "#FFFFFF";
        private ArrayList<NewsFeedItem> newsFeedItems;
        public SuggestedItemAdapter(ArrayList<NewsFeedItem> videoList, String textColor) {
            this.newsFeedItems = videoList;
            this.textColor = textColor;
        }
        @Override
        public SuggestedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so layout attributes on the row's root element are not
            // applied when the row is created.
            View rootView = getActivity().getLayoutInflater().inflate(R.layout.suggested_video_layout, null);
            return new SuggestedItemViewHolder(rootView);
        }
        @Override
        public void onBindViewHolder(SuggestedItemViewHolder holder, final int position) {
            try {
                final NewsFeedItem newsFeedItem = newsFeedItems.get(position);
                if (newsFeedItem != null) {
                    holder.suggestedViewDescription.setText(newsFeedItem.getDisplayTitle(getContext()));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Re-reads the item at the position captured when the row was bound,
                            // then opens it through CardClickUtil the same way a feed card tap
                            // would.
                            NewsFeedItem newsFeedItem = newsFeedItems.get(position);
                            CardClickUtil.onCardClicked(mBaseActivity, WebViewFragmentWithCardUI.this, newsFeedItem);
                        }
                    });
                    if (newsFeedItem != null) {
                        try {
                            String url = newsFeedItem.getAftyDiscussionImageUrl();
                            if (!StringUtils.isBlank(url)) {
                                // A failed or cancelled load retries the same URI once with no
                                // listener, so a second failure is not retried again and the view
                                // keeps whatever the image library left there.
                                ImageHelper.displayDefaultImage(url, holder.suggestedVideoImage, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }
                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        ImageHelper.displayDefaultImage(imageUri, (ImageView) view, null);
                                    }
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    }
                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        ImageHelper.displayDefaultImage(imageUri, (ImageView) view, null);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        @Override
        public int getItemCount() {
            // Caps the row count at three: five suggestions show three rows, two show two, and an
            // empty list shows none.
            return newsFeedItems.size() <= 3 ? newsFeedItems.size() : 3;
        }
        public class SuggestedItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView suggestedVideoImage;
            private TextView suggestedViewDescription;
            public SuggestedItemViewHolder(View view) {
                super(view);
                suggestedVideoImage = view.findViewById(R.id.suggested_image);
                suggestedViewDescription = view.findViewById(R.id.suggested_video_description);
                try {
                    // An invalid color string makes Color.parseColor throw
                    // IllegalArgumentException; it is logged and the row keeps the text color from
                    // its layout.
                    suggestedViewDescription.setTextColor(Color.parseColor(textColor));
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }
    }
    /**
     * May be called on a worker thread, so view work goes through UI-thread posts. The title post,
     * the card build inside setComicFeedCard or setArticleNewsFeedCard, and the page load are
     * posted in that order and run in that order, so the holder exists before the page runnable
     * casts it. Called on the UI thread, each post runs at once with the same order. Items without
     * internal HTML get the card but no page or suggestions.
     */
    private void updateUi(final View view, final NewsFeedItem newsFeedItem) {
        try {
            // Stored before any post, because the queued card-building code reads the rendered
            // item through this field.
            this.newsFeedItem = newsFeedItem;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(newsFeedItem.getContent().getIc_title())) {
                        ActionBarUtils.setTitle(getBaseActivity(), newsFeedItem.getContent().getIc_title());
                    }
                }
            });
            if (newsFeedItem.getType().toLowerCase().equals("comic")) {
                setComicFeedCard(view, newsFeedItem);
            } else {
                setArticleNewsFeedCard(view, newsFeedItem);
            }
            final String htmlContent = newsFeedItem.getContent().getInternalContent();
            if (!TextUtils.isEmpty(htmlContent)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String fontColorCode = "#FFFFFF";
                        int colorCode;
                        String allHtmlContent;
                        // Setting 0 gives a black page with white text, 1 white with black text, 2
                        // dark gray and 3 gray, both with white text; any other value falls back
                        // to case 0. Only case 1 switches the suggestion text color to black.
                        switch (AppSession.getInstance().getObvoMexClient().getInternal_content_color()) {
                            case 0:
                                // black background white text
                                allHtmlContent = mCssString + gapcss + datecss + htmlContent;
                                colorCode = Color.parseColor("#000000");
                                break;
                            case 1:
                                //white background black text
                                allHtmlContent = mCssString1 + gapcss + datecss + htmlContent;
                                fontColorCode = "#000000";
                                colorCode = Color.parseColor("#ffffff");
                                break;
                            case 2:
                                // dark gray bg white text
                                allHtmlContent = mCssString2 + gapcss + datecss + htmlContent;
                                colorCode = Color.parseColor("#2B2B2B");
                                break;
                            case 3:
                                // gray bg white text
                                allHtmlContent = mCssString3 + gapcss + datecss + htmlContent;
                                colorCode = Color.parseColor("#585858");
                                break;
                            default:
                                // black background white text
                                allHtmlContent = mCssString + gapcss + datecss + htmlContent;
                                colorCode = Color.parseColor("#000000");
                                break;
                        }
                        // The footer area takes the same background as the page so the two read as
                        // one surface.
                        mWebView.setBackgroundColor(colorCode);
                        below_wizwik_container.setBackgroundColor(colorCode);
                        String uid = AppSession.getInstance().getMainUser().getId();
                        // Token substitution runs only when the user-id token occurs. The email
                        // token is then filled with "true" or "false", and the scripts are
                        // appended after the content. HTML without the user-id token keeps any
                        // email token as it is and gets no scripts.
                        if (allHtmlContent != null && allHtmlContent.contains(USER_ID_KEY)) {
                            allHtmlContent = allHtmlContent.replace(USER_ID_KEY, uid);
                            if (allHtmlContent.contains(EMAIL_CONFERM_KEY)) {
                                allHtmlContent =
                                        allHtmlContent.replace(EMAIL_CONFERM_KEY, AppSession.getInstance().getMainUser().isEmailVerified() ? "true" : "false");
                            }
                            allHtmlContent = allHtmlContent + jsString;
                        }
                        // Loaded against the asset base URL so the relative stylesheet and script
                        // paths resolve to bundled assets; the last argument is the history URL.
                        mWebView.loadDataWithBaseURL("file:///android_asset/", allHtmlContent, "text/html", "UTF-8", "");
                        // MyWebViewClient reveals the card and suggestions when loading ends and
                        // handles link taps; GeoWebChromeClient answers the page's location
                        // requests.
                        mWebView.setWebViewClient(new MyWebViewClient());
                        mWebView.setWebChromeClient(new GeoWebChromeClient());
                        mWebView.requestLayout();
                        // The adapter is installed even when suggestions are disabled; in that
                        // case the list is hidden below, and when it is visible the adapter shows
                        // up to three rows.
                        SuggestedItemAdapter suggestedItemAdapter = new SuggestedItemAdapter(newsFeedItem.getContent().getSuggestions(), fontColorCode);
                        suggestedList.setAdapter(suggestedItemAdapter);
                        try {
                            // Suggestions count as available only when enabled on the content and
                            // the list is non-empty. The header cast follows the rendered type,
                            // matching the holder built earlier; a failed cast or color parse is
                            // logged and skips the rest of this block.
                            if (newsFeedItem.getContent().isEnable_suggestion() && newsFeedItem.getContent().getSuggestions().size() > 0) {
                                is_suggestion_avail = true;
                                if (newsFeedItem.getType().toLowerCase().equals("comic")) {
                                    ((ComicViewHolderWithSuggested) viewHolder).suggestedText.setVisibility(View.VISIBLE);
                                    ((ComicViewHolderWithSuggested) viewHolder).suggestedText.setTextColor(Color.parseColor(fontColorCode));
                                } else {
                                    ((NewsArticleViewHolderWithSuggested) viewHolder).suggestedText.setVisibility(View.VISIBLE);
                                    ((NewsArticleViewHolderWithSuggested) viewHolder).suggestedText.setTextColor(Color.parseColor(fontColorCode));
                                }
                            } else {
                                is_suggestion_avail = false;
                                suggestedList.setVisibility(View.GONE);
                                if (newsFeedItem.getType().toLowerCase().equals("comic")) {
                                    ((ComicViewHolderWithSuggested) viewHolder).suggestedText.setVisibility(View.GONE);
                                } else {
                                    ((NewsArticleViewHolderWithSuggested) viewHolder).suggestedText.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                        // The promo image is loaded only when the content enables it and supplies
                        // an image; in both other cases the view is hidden.
                        if (newsFeedItem.getContent().isDisplay_promo_image()) {
                            if (newsFeedItem.getContent().getArticle_promo_image() != null) {
                                ImageHelper.displayDefaultImage(newsFeedItem.getContent().getArticle_promo_image(), redirectional_image_view,
                                        new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {
                                            }
                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            }
                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            }
                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {
                                            }
                                        });
                            } else {
                                try {
                                    redirectional_image_view.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    AndroidLogger.logException(e.getMessage());
                                }
                            }
                        } else {
                            redirectional_image_view.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }
    /**
     * Shows the up button and colors the action bar with the main theme's header color when one is
     * set, otherwise with the app's default themed coloring.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        FeaturedFeeds feeds = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
        if (feeds != null && !StringUtils.isBlank(feeds.getHeader_theme_color())) {
            ActionBarUtils.setColor(getBaseActivity(), feeds.getHeader_theme_color());
        } else {
            ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * Builds the comic card on the UI thread and returns the same view at once, before the posted
     * work has run. Order: holder, header via populateUserInfo, like and comment bar, image, title
     * and caption, then colors. The like bar reads the argument item, the same item onClick likes
     * and opens.
     */
    private View setComicFeedCard(final View convertView, final NewsFeedItem item) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder = new ComicViewHolderWithSuggested(convertView);
                AppUtils.changeDrawableStrokColor(getContext(), ((ComicViewHolderWithSuggested) viewHolder).btnCallToAction.getBackground());
                ((ComicViewHolderWithSuggested) viewHolder).btnCallToAction.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                convertView.setTag(viewHolder);
                if (newsFeedItem.getContent().isDisplay_image_full_view()) {
                    ((ComicViewHolderWithSuggested) viewHolder).videoLayout.setVisibility(View.VISIBLE);
                } else {
                    ((ComicViewHolderWithSuggested) viewHolder).videoLayout.setVisibility(View.VISIBLE);
                }
                try {
                    viewHolder.discussionActionsLayout.setVisibility(View.VISIBLE);
                    viewHolder.userProfileLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
                // Bottom padding is set to zero while the other three sides keep their values, so
                // the card sits flush on what follows it.
                if (viewHolder.cardLayout != null) {
                    viewHolder.cardLayout
                            .setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
                }
                populateUserInfo(item, viewHolder);
                populateDiscussionDetails(localNewsFeedItemFromPrevious, viewHolder, convertView);
                populateCardImageInfo(item, viewHolder, convertView);
                ((ComicViewHolderWithSuggested) viewHolder).tvTitle.setText(item.getContent().getTitle());
                if (!StringUtils.isBlank(item.getContent().getCaption())) {
                    ((ComicViewHolderWithSuggested) viewHolder).tvCaption.setVisibility(View.VISIBLE);
                    ((ComicViewHolderWithSuggested) viewHolder).tvCaption.setText(item.getContent().getCaption());
                } else {
                    ((ComicViewHolderWithSuggested) viewHolder).tvCaption.setVisibility(View.GONE);
                }
                // Title, caption and the article area all forward to the shared onClick, which
                // dispatches on the id of the tapped view.
                View.OnClickListener articleOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewFragmentWithCardUI.this.onClick(view, item, convertView, viewHolder);
                    }
                };
                ((ComicViewHolderWithSuggested) viewHolder).articleLayout.setOnClickListener(articleOnClickListener);
                ((ComicViewHolderWithSuggested) viewHolder).tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewFragmentWithCardUI.this.onClick(view, item, convertView, viewHolder);
                    }
                });
                ((ComicViewHolderWithSuggested) viewHolder).tvCaption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewFragmentWithCardUI.this.onClick(view, item, convertView, viewHolder);
                    }
                });
                // setTextColor runs for both layouts. On the new card, setTextColorNewCard then
                // overrides header colors and fonts, and the new-card theme and count steps take
                // the place of the old theme pass.
                setTextColor(viewHolder.localTextViews, item);
                if (cardLayoutView == CardLayout.NEW_CARD) {
                    setTextColorNewCard(viewHolder.localTextViews, item);
                    populateThemeInfoNewCard(localNewsFeedItemFromPrevious, viewHolder, ((ComicViewHolderWithSuggested) viewHolder).btnCallToAction);
                    setLikeCommentsNewCard(localNewsFeedItemFromPrevious, viewHolder);
                } else {
                    populateThemeInfo(item, viewHolder, ((ComicViewHolderWithSuggested) viewHolder).btnCallToAction);
                }
                // Sub-header, time and divider take the card title color from the rendered item's
                // theme. A missing theme or an invalid color throws, is logged, and leaves the
                // previous colors.
                try {
                    if (viewHolder.tvUserSubHeaderText != null) {
                        viewHolder.tvUserSubHeaderText.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
                    }
                    viewHolder.tvTime.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
                    ((ComicViewHolderWithSuggested) viewHolder).line.setBackgroundColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        });
        return convertView;
    }
    /**
     * Same sequence as setComicFeedCard with the article holder. The video area shows only for
     * full-view images or ad cards, and card_layout may be absent from article layouts, so it is
     * checked before use.
     */
    private View setArticleNewsFeedCard(final View convertView, final NewsFeedItem item) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder = new NewsArticleViewHolderWithSuggested(convertView);
                AppUtils.changeDrawableStrokColor(getContext(), ((NewsArticleViewHolderWithSuggested) viewHolder).btnCallToAction.getBackground());
                ((NewsArticleViewHolderWithSuggested) viewHolder).btnCallToAction.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                convertView.setTag(viewHolder);
                if (newsFeedItem.getContent().isDisplay_image_full_view() || newsFeedItem.isAdCard()) {
                    ((NewsArticleViewHolderWithSuggested) viewHolder).videoLayout.setVisibility(View.VISIBLE);
                } else {
                    ((NewsArticleViewHolderWithSuggested) viewHolder).videoLayout.setVisibility(View.GONE);
                }
                try {
                    ((NewsArticleViewHolderWithSuggested) viewHolder).discussionActionsLayout.setVisibility(View.VISIBLE);
                    ((NewsArticleViewHolderWithSuggested) viewHolder).userProfileLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
                if (((NewsArticleViewHolderWithSuggested) viewHolder).card_layout != null) {
                    ((NewsArticleViewHolderWithSuggested) viewHolder).card_layout.setVisibility(View.VISIBLE);
                    ((NewsArticleViewHolderWithSuggested) viewHolder).card_layout
                            .setPadding(((NewsArticleViewHolderWithSuggested) viewHolder).card_layout.getPaddingLeft(),
                                    ((NewsArticleViewHolderWithSuggested) viewHolder).card_layout.getPaddingTop(),
                                    ((NewsArticleViewHolderWithSuggested) viewHolder).card_layout.getPaddingRight(), 0);
                }
                populateUserInfo(item, viewHolder);
                populateDiscussionDetails(localNewsFeedItemFromPrevious, viewHolder, convertView);
                populateCardImageInfo(item, viewHolder, convertView);
                ((NewsArticleViewHolderWithSuggested) viewHolder).tvTitle.setText(item.getContent().getTitle());
                if (!StringUtils.isBlank(item.getContent().getCaption())) {
                    ((NewsArticleViewHolderWithSuggested) viewHolder).tvCaption.setVisibility(View.VISIBLE);
                    ((NewsArticleViewHolderWithSuggested) viewHolder).tvCaption.setText(item.getContent().getCaption());
                } else {
                    ((NewsArticleViewHolderWithSuggested) viewHolder).tvCaption.setVisibility(View.GONE);
                }
                View.OnClickListener articleOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewFragmentWithCardUI.this.onClick(view, item, convertView, viewHolder);
                    }
                };
                ((NewsArticleViewHolderWithSuggested) viewHolder).articleLayout.setOnClickListener(articleOnClickListener);
                ((NewsArticleViewHolderWithSuggested) viewHolder).tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewFragmentWithCardUI.this.onClick(view, item, convertView, viewHolder);
                    }
                });
                ((NewsArticleViewHolderWithSuggested) viewHolder).tvCaption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewFragmentWithCardUI.this.onClick(view, item, convertView, viewHolder);
                    }
                });
                setTextColor(viewHolder.localTextViews, item);
                if (cardLayoutView == CardLayout.NEW_CARD) {
                    setTextColorNewCard(viewHolder.localTextViews, item);
                    populateThemeInfoNewCard(localNewsFeedItemFromPrevious, viewHolder, ((NewsArticleViewHolderWithSuggested) viewHolder).btnCallToAction);
                    setLikeCommentsNewCard(localNewsFeedItemFromPrevious, viewHolder);
                } else {
                    populateThemeInfo(item, viewHolder, ((NewsArticleViewHolderWithSuggested) viewHolder).btnCallToAction);
                }
                try {
                    if (viewHolder.tvUserSubHeaderText != null) {
                        viewHolder.tvUserSubHeaderText.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
                    }
                    viewHolder.tvTime.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
                    ((NewsArticleViewHolderWithSuggested) viewHolder).line.setBackgroundColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        });
        return convertView;
    }
    /**
     * Loads the avatar image as well as the header text.
     */
    private void populateUserInfo(NewsFeedItem item, BaseViewHolder viewHolder) {
        populateUserInfo(item, viewHolder, true);
    }
    /**
     * Fills the card header and lock badge. Ad cards use the main feed theme; a null theme falls
     * back to the community icon and the client's card header title. loadImage only skips the
     * avatar download; text still updates. For ad cards setCardProfileBarInCaseOfAd overwrites the
     * header, so it has to run after the generic fill.
     */
    private void populateUserInfo(final NewsFeedItem item, BaseViewHolder viewHolder, boolean loadImage) {
        NewsFeedThemeInfo themeInfo;
        if (item.isAdCard()) {
            themeInfo = mainFeedAsNewsFeedThemeInfo;
        } else {
            themeInfo = item.getThemeInfo();
        }
        final String userPictureUrl;
        // In the new card layout only comics show the picture column; every other type hides it.
        if (cardLayoutView == CardLayout.NEW_CARD) {
            if (newsFeedItem.getType().toLowerCase().equals("comic")) {
                viewHolder.userPictureLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.userPictureLayout.setVisibility(View.GONE);
            }
        }
        ImageView ivUserPicture = viewHolder.ivUserPicture;
        // The square and round views are swapped only when a theme exists; without one the round
        // view is used as the layout left it.
        if (themeInfo != null) {
            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                viewHolder.ivUserPicture.setVisibility(View.GONE);
                viewHolder.ivUserPictureSquare.setVisibility(View.VISIBLE);
                ivUserPicture = viewHolder.ivUserPictureSquare;
            } else {
                viewHolder.ivUserPicture.setVisibility(View.VISIBLE);
                viewHolder.ivUserPictureSquare.setVisibility(View.GONE);
                ivUserPicture = viewHolder.ivUserPicture;
            }
        }
        if (themeInfo != null) {
            userPictureUrl = themeInfo.getLogo_image();
            if (loadImage)
                ImageHelper.displayAvatarImage(userPictureUrl, ivUserPicture, imageOptions);
            viewHolder.tvUserName.setText(themeInfo.getName());
        } else {
            userPictureUrl = AppSession.getInstance().getCommunity().getIconUrl();
            if (loadImage) {
                ImageHelper.displayAvatarImage(userPictureUrl, ivUserPicture, imageOptions);
            }
            viewHolder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
        }
        String subHeaderText;
        // New cards show the byline for comics and the theme name for other types, or nothing
        // without a theme; old cards always use the byline.
        if (isNewCardLayout()) {
            if (newsFeedItem.getType().toLowerCase().equals("comic")) {
                subHeaderText = AppUtils.getBylineText(themeInfo);
            } else {
                if (themeInfo != null) {
                    subHeaderText = themeInfo.getName();
                } else {
                    subHeaderText = "";
                }
            }
        } else {
            subHeaderText = AppUtils.getBylineText(themeInfo);
        }
        // The pipe separator follows the sub-header and appears only when there is sub-header text
        // to separate from the name.
        if (!StringUtils.isBlank(subHeaderText)) {
            if (viewHolder.tvUserSubHeaderText != null) {
                viewHolder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
                viewHolder.tvUserSubHeaderText.setText(subHeaderText);
            }
            try {
                if (viewHolder.pipeLine != null) {
                    viewHolder.pipeLine.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        } else {
            if (viewHolder.tvUserSubHeaderText != null) {
                viewHolder.tvUserSubHeaderText.setVisibility(View.GONE);
            }
            if (viewHolder.pipeLine != null) {
                viewHolder.pipeLine.setVisibility(View.GONE);
            }
        }
        setCardProfileBarInCaseOfAd(item, viewHolder.tvUserSubHeaderText, viewHolder.tvUserName, ivUserPicture);
        // The lock badge starts hidden and is shown again below only when one of the lock
        // conditions holds.
        if (viewHolder.locked_layout != null) {
            viewHolder.locked_layout.setVisibility(View.GONE);
        }
        // Badge width is a third of the physical screen width from the system metrics: a 1080 px
        // wide screen gives 360 px.
        int locked_layout_width = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (viewHolder.locked_layout != null) {
            viewHolder.locked_layout
                    .setLayoutParams(new LinearLayout.LayoutParams(locked_layout_width / 3, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Collects the entries shown in the bottom sheet when the badge is tapped: a VIP entry, a
        // user access level entry and a coin entry, in that order, each added only when its
        // condition holds.
        final ArrayList<LockedContentCard> lockedItems = new ArrayList<>();
        if (AppDelegate.getInstance().doShowTimeStamp()) {
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            try {
                viewHolder.tvTime.setText(DateUtils.timeDiffBetweenNow(item.getCardDate(), getContext(), false));
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        // Coin entries use item type 1; the VIP and access-level entries below use type 2.
        LockedContentCard coinsLockedContent = new LockedContentCard();
        coinsLockedContent.setItemType(1);
        final int unlockType = item.getUnlockType();
        // Unlock type 6 shows the badge even when the item carries no access data.
        if (unlockType == 6) {
            if (viewHolder.locked_layout != null) {
                viewHolder.locked_layout.setVisibility(View.VISIBLE);
            }
            if (unlockType == 6 || unlockType == 7) {
                BillingManager.Sku sku = item.getSku();
                if (sku != null) {
                    String price = sku.getPrice();
                }
            }
        }
        // Everything below needs access data; items without it get no badge entries and no badge
        // click listener. The access levels list must be non-null.
        if (item.getAccess() != null) {
            List<String> accessLevels = item.getAccess().getAccessLevels();
            if (accessLevels.size() > 0) {
                if (viewHolder.locked_layout != null) {
                    viewHolder.locked_layout.setVisibility(View.VISIBLE);
                }
                LockedContentCard vipLockedContent = new LockedContentCard();
                vipLockedContent.setItemType(2);
                SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                // A VIP entry takes the program's small icon, chosen by whether the item is locked
                // for trial users, and the program name, falling back to the title "VIP" when no
                // name is configured or no subscription controls exist.
                if (subscriptionControlBean != null && accessLevels.contains("VIP")) {
                    String iconUrl = subscriptionControlBean.getSubscription_small_icon(item.getAccess().isLockedForTrialUser());
                    if (!StringUtils.isBlank(iconUrl))
                        vipLockedContent.setVipIconUrl(iconUrl);
                    if (!StringUtils.isBlank(subscriptionControlBean.getSubscription_program_name())) {
                        vipLockedContent.setTitle(subscriptionControlBean.getSubscription_program_name());
                    } else if (accessLevels.contains("VIP")) {
                        vipLockedContent.setTitle("VIP");
                    }
                } else if (accessLevels.contains("VIP")) {
                    vipLockedContent.setTitle("VIP");
                }
                if (accessLevels.contains("VIP"))
                    lockedItems.add(vipLockedContent);
                // Items with user access level text get a second type-2 entry titled with that
                // text.
                if (!TextUtils.isEmpty(item.getAccess().getUserAccessLevelText())) {
                    LockedContentCard vipContent = new LockedContentCard();
                    vipContent.setItemType(2);
                    vipContent.setTitle(item.getAccess().getUserAccessLevelText());
                    lockedItems.add(vipContent);
                }
            }
            final int unlockoptions = item.getUnlockType();
            // Live-chat and self-published items seen by a verified local user, isVerified equal
            // to "true" without case, get a coin amount when the coin cost is positive;
            // formatRelativeNumber shortens the amount.
            if (item.getContent().isLive_chat_created() || item.getContent().isSelf_published()) {
                if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())) {
                    if (AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true")) {
                        if (item.getAccess().getCoinAccessCost() > 0) {
                            if (viewHolder.locked_layout != null) {
                                viewHolder.locked_layout.setVisibility(View.VISIBLE);
                            }
                            if (AppSession.getInstance().getObvoMexClient() != null) {
                                coinsLockedContent.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                            }
                            coinsLockedContent.setCoinAmount(StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));
                        }
                    }
                }
            }
            // Unlock types 1 and 4 price the coin entry from the point cost for "reward" items and
            // from the coin access cost otherwise. Types 6 and 7 set the amount to an empty
            // string, replacing any live-chat amount, so no coin entry is added for them.
            if (unlockoptions == 1 || unlockoptions == 4 || unlockoptions == 6 || unlockoptions == 7) {
                if (viewHolder.locked_layout != null) {
                    viewHolder.locked_layout.setVisibility(View.VISIBLE);
                }
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    coinsLockedContent.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                }
                String coinAmount = "";
                if (unlockoptions == 6 || unlockoptions == 7) {
                    item.getSku();
                } else {
                    if ("reward".equalsIgnoreCase(item.getType())) {
                        coinAmount = StringUtils.formatRelativeNumber(item.getContent().getPointCost());
                    } else {
                        coinAmount = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
                    }
                }
                coinsLockedContent.setCoinAmount(coinAmount);
            }
            // The coin entry is kept only when it has a non-empty amount.
            if (!TextUtils.isEmpty(coinsLockedContent.getCoinAmount())) {
                lockedItems.add(coinsLockedContent);
            }
            // The entry list is also stored as the badge's tag, and tapping the badge opens the
            // locked-content bottom sheet with the same list and item.
            if (viewHolder.locked_layout != null) {
                viewHolder.locked_layout.setTag(lockedItems);
                viewHolder.locked_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.setContentLockedOnBottomSheet(getActivity(), lockedItems, item);
                    }
                });
            }
        }
        // Group tags are shown only while groups are active and the layout has a tag view.
        if (AppUtils.isGroupActive()) {
            if (viewHolder.tagView != null) {
                setGroupTags(viewHolder.tagView, item);
            }
        }
        setClickListenersForAdsUserLayout(item);
    }
    /**
     * Compares cardLayoutType against the adapter's CardLayout enum; this is a separate value from
     * this fragment's cardLayoutView.
     */
    private boolean isNewCardLayout() {
        return cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD;
    }
    /**
     * Only ad cards get header click handlers. Each header view forwards to onClick, whose
     * picture, name, level and title-layout cases run the ad's own click handling.
     */
    private void setClickListenersForAdsUserLayout(final NewsFeedItem item) {
        if (item.isAdCard()) {
            viewHolder.ivUserPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewFragmentWithCardUI.this.onClick(view, item, null, viewHolder);
                }
            });
            viewHolder.ivUserPictureSquare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewFragmentWithCardUI.this.onClick(view, item, null, viewHolder);
                }
            });
            viewHolder.userTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewFragmentWithCardUI.this.onClick(view, item, null, viewHolder);
                }
            });
            viewHolder.tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewFragmentWithCardUI.this.onClick(view, item, null, viewHolder);
                }
            });
            viewHolder.tvUserSubHeaderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewFragmentWithCardUI.this.onClick(view, item, null, viewHolder);
                }
            });
        }
    }
    /**
     * For ad cards, overrides the header set by populateUserInfo: name and picture from the
     * advertiser, or the community name with no picture when there is none. The sub-header is the
     * sponsored text, when enabled, on old cards and the display name on new cards; blank hides
     * it. A blank picture URL falls back to the community icon. Other items stay unchanged.
     */
    protected void setCardProfileBarInCaseOfAd(NewsFeedItem item, TextView tvUserSubHeaderText, TextView tvUserName, ImageView ivUserPicture) {
        if (item.isAdCard()) {
            String displayName, userPictureUrl;
            String adSubHeaderText = null;
            if (item.getContent().getAdvertiser() != null) {
                Advertiser advertiser = item.getContent().getAdvertiser();
                displayName = FeedForumParentAdapter.getAdvertiserDisplayName(advertiser);
                tvUserName.setText(displayName);
                userPictureUrl = advertiser.getImage();
            } else {
                displayName = AppSession.getInstance().getCommunity().getName();
                tvUserName.setText(displayName);
                userPictureUrl = null;
            }
            if (!isNewCardLayout()) {
                if (item.getContent().isEnableSponsored()) {
                    adSubHeaderText = item.getContent().getSponsored_text();
                }
            } else {
                adSubHeaderText = displayName;
            }
            if (!StringUtils.isBlank(adSubHeaderText)) {
                tvUserSubHeaderText.setVisibility(View.VISIBLE);
                tvUserSubHeaderText.setText(adSubHeaderText);
            } else {
                tvUserSubHeaderText.setVisibility(View.GONE);
            }
            ImageHelper.displayAvatarImage(StringUtils.isBlank(userPictureUrl) ? AppSession.getInstance().getCommunity().getIconUrl() : userPictureUrl,
                    ivUserPicture, imageOptions);
        }
    }
    /**
     * Null or empty forum groups hide the tag view; otherwise it is shown and the groups are added
     * as tags.
     */
    private void setGroupTags(TagView tagView, NewsFeedItem item) {
        ArrayList<GroupItem> groups = item.getForum_groups();
        if (groups == null) {
            tagView.setVisibility(View.GONE);
            return;
        } else if (groups.size() == 0) {
            tagView.setVisibility(View.GONE);
            return;
        } else {
            tagView.setVisibility(View.VISIBLE);
        }
        tagView.addTags(groups);
    }
    /**
     * Builds the like and comment summary and tints the action icons. The summary shows only
     * comments, only likes, or likes then comments joined by a space; with neither it is hidden.
     * Example: 3 likes and 2 comments gives the plural likes string, a space, then the plural
     * comments string.
     */
    private void populateDiscussionDetails(final NewsFeedItem item, final BaseViewHolder viewHolder, final View convertView) {
        int totalComments = item.getTotalComments();
        if (totalComments == 0) {
            viewHolder.tvComment.setVisibility(View.GONE);
        } else {
            totalComments = item.getTotalComments();
            viewHolder.tvComment.setVisibility(View.VISIBLE);
            viewHolder.tvComment.setText(Html
                    .fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments, totalComments, totalComments)));
        }
        // Icon value 1 in the client settings selects the newer icon set; any other value, or no
        // client icon setting, selects the classic one.
        boolean iconstyle = AppSession.getInstance().getObvoMexClient().getClient_icon() != null ?
                AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1 : false;
        if (iconstyle) {
            viewHolder.ivLike.setImageResource(R.drawable.like_new);
            viewHolder.ivComment.setImageResource(R.drawable.comment_new);
            viewHolder.ivCardActionMenu.setImageResource(R.drawable.share_new);
        } else {
            viewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
            viewHolder.ivComment.setImageResource(R.drawable.discussion_post_icon_comment);
            viewHolder.ivCardActionMenu.setImageResource(R.drawable.icon_menu);
        }
        int likeCount = item.getLikes_count();
        if (likeCount > 0) {
            viewHolder.tvComment.setVisibility(View.VISIBLE);
            if (totalComments > 0) {
                viewHolder.tvComment.setText(Html.fromHtml(
                        mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, likeCount) + " " + mActivity.getResources()
                                .getQuantityString(R.plurals.comments, totalComments, totalComments)));
            } else {
                viewHolder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, likeCount)));
            }
        }
        final View.OnClickListener articleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewFragmentWithCardUI.this.onClick(v, item, convertView, viewHolder);
            }
        };
        // Menu, comment and like icons share one listener; onClick tells them apart by the id of
        // the tapped view.
        viewHolder.ivCardActionMenu.setOnClickListener(articleClickListener);
        viewHolder.ivComment.setOnClickListener(articleClickListener);
        viewHolder.ivLike.setOnClickListener(articleClickListener);
        NewsFeedThemeInfo themeInfo;
        if (item.isAdCard()) {
            themeInfo = mainFeedAsNewsFeedThemeInfo;
        } else {
            themeInfo = item.getThemeInfo();
        }
        // With a theme that defines an action-button color, the like icon uses it when the main
        // user has liked the item and the sub-text color otherwise; without one, the primary color
        // and default text color are used. A color string that Color.parseColor rejects throws
        // IllegalArgumentException and ends the tinting for this call.
        try {
            if (themeInfo != null
                    && !TextUtils.isEmpty(themeInfo.getCard_abutton_color())) {
                viewHolder.ivCardActionMenu.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()));
                viewHolder.ivComment.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()));
                if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    viewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_abutton_color()));
                } else {
                    viewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()));
                    viewHolder.ivLike.setOnClickListener(articleClickListener);
                }
            } else {
                viewHolder.ivCardActionMenu.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color));
                viewHolder.ivComment.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color));
                if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    viewHolder.ivLike.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
                } else {
                    viewHolder.ivLike.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color));
                    viewHolder.ivLike.setOnClickListener(articleClickListener);
                }
            }
        } catch (Exception e) {
        }
        viewHolder.tvComment.setOnClickListener(articleClickListener);
    }
    /**
     * Prepares the card image: a play icon for videos and social video posts, the community hero
     * image for locked items without an image, then either the Facebook social layout or the plain
     * image view.
     */
    private void populateCardImageInfo(final NewsFeedItem item, final BaseViewHolder viewHolder, final View convertView) {
        viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewFragmentWithCardUI.this.onClick(v, item, convertView, viewHolder);
            }
        });
        // Loader and access overlay start hidden; the image-load callbacks show them again when
        // needed.
        viewHolder.pbImageLoading.setVisibility(View.GONE);
        if (viewHolder.access_level_overlay != null) {
            viewHolder.access_level_overlay.setVisibility(View.GONE);
        }
        if (item.getType().toLowerCase().equals("video")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if (item.getType().toLowerCase().equals("socialitem") && item.getContent().getAction().equalsIgnoreCase("video")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivVideoPlayerState.setVisibility(View.GONE);
        }
        String cardImageUrl = item.getAftyDiscussionImageUrl();
        // Unlock types 1 to 5 with a blank image URL fall back to the community hero image so
        // locked cards still show a picture.
        if ((item.getUnlockType() == 2 || item.getUnlockType() == 4
                || item.getUnlockType() == 1 || item.getUnlockType() == 3
                || item.getUnlockType() == 5) && StringUtils.isBlank(cardImageUrl)) {
            cardImageUrl = AppSession.getInstance().getCommunity().getHeroImageUrl();
        }
        // Facebook social items use the blurred social layout and hide the plain image; every
        // other item uses ivImage.
        if (item.getType().toLowerCase().equals("socialitem") && item.getContent().getNetwork().equals("facebook")) {
            if (viewHolder.relativeLayoutSocial != null) {
                viewHolder.relativeLayoutSocial.setVisibility(View.VISIBLE);
            }
            viewHolder.ivImage.setVisibility(View.GONE);
            setSocialImage(null, viewHolder, item, convertView);
        } else {
            if (viewHolder.relativeLayoutSocial != null) {
                viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
            }
            viewHolder.ivImage.setVisibility(View.VISIBLE);
            setImage(cardImageUrl, viewHolder, item);
        }
    }
    /**
     * Applies the theme on new cards: icon set, card background, shadow with a default color when
     * blank, call-to-action button, footer count colors and footer background. Without a theme the
     * card is white with the default shadow and the button takes the primary color.
     */
    private void populateThemeInfoNewCard(NewsFeedItem item, BaseViewHolder viewHolder, Button btnCallToAction) {
        NewsFeedThemeInfo themeInfo;
        if (item.isAdCard()) {
            themeInfo = mainFeedAsNewsFeedThemeInfo;
        } else {
            themeInfo = item.getThemeInfo();
        }
        if (themeInfo != null) {
            try {
                boolean iconstyle = AppSession.getInstance().getObvoMexClient().getClient_icon() != null &&
                        AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1 ? true : false;
                if (iconstyle) {
                    viewHolder.ivLike.setImageResource(R.drawable.like_new);
                    viewHolder.ivComment.setImageResource(R.drawable.comment_new);
                    viewHolder.ivCardActionMenu.setImageResource(R.drawable.share_new);
                } else {
                    viewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                    viewHolder.ivComment.setImageResource(R.drawable.discussion_post_icon_comment);
                    viewHolder.ivCardActionMenu.setImageResource(R.drawable.icon_menu);
                }
                viewHolder.rootView.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
                if (!StringUtils.isBlank(themeInfo.getCard_shadow_color())) {
                    viewHolder.cardShadow.setBackgroundColor(Color.parseColor(themeInfo.getCard_shadow_color()));
                } else {
                    viewHolder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                }
                if (btnCallToAction != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, Color.parseColor(themeInfo.getCard_title_color()));
                }
            } catch (Exception e) {
            }
        } else {
            if (btnCallToAction != null) {
                ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, getThemeColor());
            }
            viewHolder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            viewHolder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
        }
        // Footer like and comment counts take the theme's footer text color when one is set and
        // the count views exist.
        if (themeInfo != null) {
            if (viewHolder.tvLikeCount != null && !StringUtils.isBlank(themeInfo.getFooter_text_color())) {
                viewHolder.tvLikeCount.setTextColor(Color.parseColor(themeInfo.getFooter_text_color()));
            }
            if (viewHolder.tvCommentCount != null && !StringUtils.isBlank(themeInfo.getFooter_text_color())) {
                viewHolder.tvCommentCount.setTextColor(Color.parseColor(themeInfo.getFooter_text_color()));
            }
        }
        if (themeInfo != null) {
            boolean iconstyle = AppSession.getInstance().getObvoMexClient().getClient_icon() != null &&
                    AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1 ? true : false;
            // A liked item gets the same drawable as in the step above, so its liked look comes
            // from the tint set in populateDiscussionDetails.
            if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                if (iconstyle) {
                    viewHolder.ivLike.setImageResource(R.drawable.like_new);
                } else {
                    viewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                }
            }
            if (viewHolder.discussionActionsLayout != null && !StringUtils.isBlank(themeInfo.getFooter_background_color())) {
                viewHolder.discussionActionsLayout.setBackgroundColor(Color.parseColor(themeInfo.getFooter_background_color()));
            }
        }
    }
    /**
     * Old-card theme pass: card background, shadow with a default when blank, and button color
     * from the theme, or a white card with the primary-colored button without one.
     */
    private void populateThemeInfo(NewsFeedItem item, BaseViewHolder viewHolder, Button btnCallToAction) {
        NewsFeedThemeInfo themeInfo;
        if (item.isAdCard()) {
            themeInfo = mainFeedAsNewsFeedThemeInfo;
        } else {
            themeInfo = item.getThemeInfo();
        }
        if (themeInfo != null) {
            try {
                viewHolder.rootView.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
                if (!StringUtils.isBlank(themeInfo.getCard_shadow_color())) {
                    viewHolder.cardShadow.setBackgroundColor(Color.parseColor(themeInfo.getCard_shadow_color()));
                } else {
                    viewHolder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                }
                if (btnCallToAction != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, Color.parseColor(themeInfo.getCard_title_color()));
                }
            } catch (Exception e) {
            }
        } else {
            if (btnCallToAction != null) {
                ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, getThemeColor());
            }
            viewHolder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            viewHolder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
        }
    }
    private int getThemeColor() {
        return AppUtils.getObvomexPrimaryColorCms(getActivity());
    }
    /**
     * Central click dispatcher keyed on the tapped view's id. Like and comment act on the argument
     * item rather than the passed one, so they target the item this screen was opened with. The
     * image opens the full-size viewer only when a feed filter exists for the card type and does
     * not lock photos to content.
     */
    public void onClick(View view, final NewsFeedItem item, View convertView, final BaseViewHolder viewHolder) {
        switch (view.getId()) {
            case R.id.ivUserPicture:
            case R.id.ivUserPictureSquare:
            case R.id.tvUserName:
            case R.id.tvUserLevel:
            case R.id.user_title_layout:
                if (item.isAdCard()) {
                    item.handleAdCardClick(getBaseActivity(), view);
                }
                break;
            case R.id.ivCardActionMenu:
                getBaseActivity().showCardMenu(item, nestedScrollView, view);
                break;
            case R.id.ivLike:
                // Guest users get a warning instead of a like. The like event goes to app
                // analytics and the analytics provider before the like request is sent.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    AppUtils.sendLikedevent(mActivity, null, item);
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(), null, item);
                    requestLike(localNewsFeedItemFromPrevious);
                }
                break;
            case R.id.ivComment:
            case R.id.tv_comment:
                AppUtils.sendEngagedevent(mActivity, null, item);
                // While a discussion open is already in progress this tap does nothing further.
                if (!commentClicked) {
                    openDiscussion(getContext(), localNewsFeedItemFromPrevious, false);
                }
                break;
            case R.id.ivImage: {
                FeedFilter filter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());
                if (filter != null && !filter.isLockPhotoToContent()) {
                    Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                    // Child card type 1 shows the content's card image; other cards show the
                    // large-photo variant of the discussion image.
                    intent.setData(
                            Uri.parse(
                                    item.getContent().getChild_card_type() == 1
                                            ? item.getContent().getCard_image()
                                            : item.getAftyDiscussionImageUrlForLargePhoto()
                            )
                    );
                    startActivity(intent);
                }
                break;
            }
        }
    }
    /**
     * Finds or creates the item's discussion on a worker thread, then opens it on the UI thread.
     * The group travels as JSON in shared preferences under "group_key", while the bundle carries
     * a null "group" entry. The tracker is reset to this item before the screen opens.
     */
    private void openDiscussion(final Context context, final NewsFeedItem item, final boolean status) {
        commentClicked = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Group group = getGroup(context, item);
                    if (group == null)
                        return;
                    getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addItemToTracker(item);
                            Gson gson = new Gson();
                            String sGroup = gson.toJson(group);
                            SharedPref.getInstance(getBaseActivity()).setValueByKey("group_key", sGroup);
                            Bundle bundle = new Bundle();
                            bundle.putBundle("group", null);
                            bundle.putBundle("newsfeeditem", item.toBundle());
                            bundle.putBoolean("status", status);
                            if (item.getStream_url() != null)
                                bundle.putString("stream_url", item.getStream_url());
                            // Live video chat items open only with status true; with false, as
                            // onClick passes, a not-accessible dialog appears instead. Other items
                            // open the plain chat for true and the chat with card UI for false.
                            if (item.getContent().isLiveVideoChat()) {
                                if (!status) {
                                    commentClicked = false;
                                    ((ParentBaseActivity) getActivity())
                                            .showDialogWithOneButton(getString(R.string.msg_card_not_accessible),
                                                    getString(R.string.button_ok), null);
                                    return;
                                }
                            } else {
                                if (status) {
                                    ApplicationPager.openDiscussionChat(getActivity(), bundle);
                                } else {
                                    ApplicationPager.openDiscussionChatWithCardUi(getActivity(), bundle);
                                }
                            }
                            commentClicked = false;
                        }
                    });
                } catch (Exception e) {
                    commentClicked = false;
                }
            }
        }).start();
    }
    /**
     * Clears the tracker first, so it holds only this item's like count, comment count and liked
     * flag; requestLike later updates that same entry.
     */
    private void addItemToTracker(NewsFeedItem item) {
        LikeAndCommentTracker likeAndCommentTracker = LikeAndCommentTracker.getInstance();
        likeAndCommentTracker.clearTrackerArrayList();
        int likeCount = item.getLikes_count();
        likeAndCommentTracker.addItem(item.getId(), likeCount, item.getTotalComments(), item.getHas_liked());
    }
    /**
     * Runs on a worker thread and blocks on the network. Access needs a logged-in non-guest user,
     * or an existing discussion id with at least one comment. Without an id a group is created and
     * its id stored on the item; with one the group is fetched behind a progress dialog. Otherwise
     * a toast says no comments exist and null returns.
     */
    private Group getGroup(Context context, NewsFeedItem item) {
        String groupId = item.getAftyDiscussionId();
        if ((AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest())
                || (!StringUtils.isBlank(groupId) && (item.getTotalComments() != 0))) {
            if (StringUtils.isBlank(groupId)) {
                Response response = RestContext.createAltGroup(context, item);
                if (response.isSuccess()) {
                    Group group = (Group) response;
                    item.setAftyDiscussionId(group.getId());
                    return group;
                } else {
                    commentClicked = false;
                    // HTTP 451 from group creation for a user whose email is unverified opens the
                    // email reminder; any other failure shows the response error.
                    if (response.getHttpStatusCode() == 451
                            && !AppSession.getInstance().getMainUser().isEmailVerified()) {
                        startActivity(new Intent(getActivity(), ReminderVerifyEmailActivity.class));
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    return null;
                }
            } else {
                showProgressDialogOnUIThread();
                Response response = RestContext.getGroup(groupId);
                if (response.isSuccess()) {
                    dismissProgressDialog();
                    commentClicked = false;
                    Group group = (Group) response;
                    return group;
                } else {
                    getBaseActivity().showResponseError(response);
                    commentClicked = false;
                    dismissProgressDialog();
                    return null;
                }
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), R.string.no_comments_available, Toast.LENGTH_SHORT).show();
                    commentClicked = false;
                }
            });
            return null;
        }
    }
    /**
     * Posts the wait dialog to the UI thread because getGroup calls it from a worker thread; it is
     * skipped while no activity is attached.
     */
    private void showProgressDialogOnUIThread() {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.dialog_msg_wait);
            }
        });
    }
    /**
     * After the like request refreshes, redraws the summary through the aliased views and adds one
     * like to the tracker entry of the rendered item, marking it liked. The entry exists only if
     * addItemToTracker ran for that id. Example: a tracked entry with 4 likes becomes 5.
     */
    private void requestLike(final NewsFeedItem item) {
        getBaseActivity().requestLike(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem item) {
                updateLikeAndCommentsforFeeds(localNewsFeedItemFromPrevious, cardivLike, like_comment_textView);
                if (newsFeedItem != null) {
                    LikeAndCommentTracker likeAndCommentTracker = LikeAndCommentTracker.getInstance();
                    LikeAndCommentTracker.LikeAndComments likeAndComments = likeAndCommentTracker
                            .getItem(newsFeedItem.getId());
                    if (likeAndComments != null) {
                        likeAndComments.likes += 1;
                        likeAndComments.isLikedByMainUser = true;
                    }
                }
            }
        });
    }
    /**
     * Grants coins with per-type limits. Products and articles are limited to two a day: a stored
     * date equal to today keeps the counters, a new day resets them, so a third article on one day
     * returns before any call. Non-reward video views must pass isTimeIsGreatorThanThreeMinute
     * against the stored time. Reward codes: 5 for rewards, 9 product, 7 article, 6 video, -1
     * otherwise.
     */
    private void rewardCoins(final int uid, final int giveCoins, final String feedtype, final String actionType, final boolean isReward, final boolean isdebited) {
        String todayDate = DateUtils.getTodayDate();
        if (feedtype.toLowerCase().equals("product") || feedtype.toLowerCase().equals("article")) {
            if (SharedPref.getInstance(getActivity()).getCurrentDate() != null && todayDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                if (feedtype.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2)
                    return;
                if (feedtype.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2)
                    return;
            } else {
                SharedPref.getInstance(getActivity()).setCurrentDate(todayDate);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            }
            if (feedtype.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
            } else if (feedtype.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
            }
        } else if (!isReward && (feedtype.toLowerCase().equals("video") || (feedtype.toLowerCase().equals("socialitem") && actionType.equalsIgnoreCase("video")))) {
            if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getActivity()).getTimeofVedioReward())) {
                return;
            } else {
                SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
            }
        }
        int rewardType;
        if (isReward) {
            rewardType = 5;
        } else {
            if (feedtype.toLowerCase().equals("product")) {
                rewardType = 9;
            } else if (feedtype.toLowerCase().equals("article")) {
                rewardType = 7;
            } else if ((!isReward && (feedtype.toLowerCase().equals("video") || (feedtype.toLowerCase().equals("socialitem") && actionType.equalsIgnoreCase("video"))))) {
                rewardType = 6;
            } else if (feedtype.toLowerCase().equals("product")) {
                rewardType = 8;
            } else {
                rewardType = -1;
            }
        }
        // The result is ignored once the fragment is no longer alive; a failed response shows the
        // coin API error message.
        CoinManager.incrementUserBalanceAsync(uid, giveCoins, isdebited, rewardType, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive()) {
                    return;
                }
                if (!response.isSuccess()) {
                    getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    return;
                }
            }
        });
    }
    /**
     * New-card variant: hides the combined summary text, resets the icon set on the current
     * holder, and shows plain like and comment numbers, hiding each count that is zero. Example:
     * 12 likes and 0 comments shows "12" and hides the comment count.
     */
    private void updateLikeAndCommentsforFeeds(NewsFeedItem item, ImageView ivLike, TextView tvComment, TextView tvLikeCount, TextView tvCommentCount) {
        tvComment.setVisibility(View.GONE);
        boolean iconstyle = AppSession.getInstance().getObvoMexClient().getClient_icon() != null &&
                AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1;
        if (iconstyle) {
            viewHolder.ivLike.setImageResource(R.drawable.like_new);
            viewHolder.ivComment.setImageResource(R.drawable.comment_new);
            viewHolder.ivCardActionMenu.setImageResource(R.drawable.share_new);
        } else {
            viewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
            viewHolder.ivComment.setImageResource(R.drawable.discussion_post_icon_comment);
            viewHolder.ivCardActionMenu.setImageResource(R.drawable.icon_menu);
        }
        if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
            if (iconstyle) {
                ivLike.setImageResource(R.drawable.like_new);
            } else {
                ivLike.setImageResource(R.drawable.discussion_post_icon_like);
            }
        }
        if (tvLikeCount != null) {
            if (item.getLikes_count() == 0) {
                tvLikeCount.setVisibility(View.GONE);
            } else {
                tvLikeCount.setVisibility(View.VISIBLE);
                tvLikeCount.setText(String.valueOf(item.getLikes_count()));
            }
        }
        if (tvCommentCount != null) {
            if (item.getTotalComments() == 0) {
                tvCommentCount.setVisibility(View.GONE);
            } else {
                tvCommentCount.setVisibility(View.VISIBLE);
                tvCommentCount.setText(String.valueOf(item.getTotalComments()));
            }
        }
    }
    /**
     * Redraws the summary text and like tint for the given views using the same rules as
     * populateDiscussionDetails; on new cards it then hands over to the count-based variant, which
     * hides the summary again.
     */
    private void updateLikeAndCommentsforFeeds(NewsFeedItem item, ImageView ivLike, TextView tvComment) {
        try {
            int totalComments = item.getTotalComments();
            if (totalComments == 0) {
                tvComment.setVisibility(View.GONE);
            } else {
                tvComment.setVisibility(View.VISIBLE);
                tvComment.setText(Html
                        .fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments, totalComments, totalComments)));
            }
            int likeCount = item.getLikes_count();
            if (likeCount > 0) {
                tvComment.setVisibility(View.VISIBLE);
                if (totalComments > 0) {
                    tvComment.setText(Html.fromHtml(
                            mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, likeCount) + " " + mActivity.getResources()
                                    .getQuantityString(R.plurals.comments, totalComments, totalComments)));
                } else {
                    tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, likeCount)));
                }
            }
            NewsFeedThemeInfo themeInfo;
            if (item.isAdCard()) {
                themeInfo = mainFeedAsNewsFeedThemeInfo;
            } else {
                themeInfo = item.getThemeInfo();
            }
            if (themeInfo != null && !TextUtils.isEmpty(themeInfo.getCard_abutton_color())) {
                if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_abutton_color()));
                } else {
                    ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()));
                }
            } else if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                ivLike.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
            } else {
                ivLike.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color));
            }
            if (cardLayoutView == CardLayout.NEW_CARD) {
                updateLikeAndCommentsforFeeds(localNewsFeedItemFromPrevious, ivLike, tvComment, tvLike_Count, tvComment_Count);
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }
    /**
     * Loads a social post's image into the social layout. The thumbnail is preferred; without one
     * the full photo is used with blurred copies behind it, and the photo, thumbnail and blur
     * views get empty click listeners so taps on them are absorbed. The content's images, photo
     * and thumbnail must be non-null.
     */
    private void setSocialImage(String imageUrl, final BaseViewHolder viewHolder, final NewsFeedItem item, final View convertView) {
        NewsFeedItemContentImages images = item.getContent().getImages();
        NewsFeedItemContentImages.Image photo = images.getPhoto();
        images.getBanner();
        NewsFeedItemContentImages.Image thumbnail = images.getThumbnail();
        String photoUrl = photo.getOriginalUrl();
        String socialImageUrl = thumbnail.getOriginalUrl();
        // Old blurred bitmaps are cleared first so a previous image's blur does not show while the
        // new one loads.
        viewHolder.ivSocialBlur1.setImageBitmap(null);
        viewHolder.ivSocialBlur2.setImageBitmap(null);
        viewHolder.ivSocialBlur1.invalidate();
        viewHolder.ivSocialBlur2.invalidate();
        ImageView targetImageView;
        if (!StringUtils.isBlank(socialImageUrl)) {
            isPhotourl = false;
            targetImageView = viewHolder.ivThumbnail;
            targetImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewFragmentWithCardUI.this.onClick(view, item, convertView, viewHolder);
                }
            });
        } else {
            // without a thumbnail the social image views swallow clicks
            if (viewHolder.ivSocialBlur1 != null) {
                viewHolder.ivSocialBlur1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            if (viewHolder.ivSocialBlur2 != null) {
                viewHolder.ivSocialBlur2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            if (viewHolder.ivPhoto != null) {
                viewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            if (viewHolder.ivThumbnail != null) {
                viewHolder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            isPhotourl = true;
            targetImageView = viewHolder.ivPhoto;
            targetImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            socialImageUrl = photoUrl;
        }
        if (!StringUtils.isBlank(socialImageUrl)) {
            // Start shows the loader and hides ivImage; completion shows either the blurred photo
            // arrangement or the thumbnail alone, chosen by isPhotourl; failure or cancel hides
            // the social layout.
            ImageHelper.displayDefaultImage(socialImageUrl, targetImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    viewHolder.pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getContext(), viewHolder.pbImageLoading);
                    viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.relativeLayoutSocial.setVisibility(View.VISIBLE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                    if (isPhotourl) {
                        viewHolder.ivSocialBlur1.setVisibility(View.VISIBLE);
                        viewHolder.ivSocialBlur2.setVisibility(View.VISIBLE);
                        viewHolder.ivPhoto.setVisibility(View.VISIBLE);
                        viewHolder.ivThumbnail.setVisibility(View.GONE);
                        Bitmap blurredImage = ImageUtils.blurSocialImage(AppDelegate.getInstance().getContext(), loadedImage);
                        viewHolder.ivSocialBlur1.setImageBitmap(blurredImage);
                        viewHolder.ivSocialBlur2.setImageBitmap(blurredImage);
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
     * Loads the card image behind a loader; a blank URL hides the image view instead.
     */
    private void setImage(String imageUrl, final BaseViewHolder viewHolder, final NewsFeedItem item) {
        if (!StringUtils.isBlank(imageUrl)) {
            viewHolder.ivImage.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(imageUrl, viewHolder.ivImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (viewHolder instanceof VideoWithMetaDataViewHolder) {
                        viewHolder.ivImage.getLayoutParams().width = android.R.attr.width;
                        viewHolder.ivImage.getLayoutParams().height = (int) (item.getFeed_image_height()
                                * ((float) android.R.attr.width / item.getFeed_image_width()));
                    }
                    viewHolder.pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getContext(), viewHolder.pbImageLoading);
                    viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    // After loading: videos show the play icon and no overlay. Locked items,
                    // unlock types 1 to 7, blur photo, gif and reward images, dim live-chat images
                    // with a half-transparent black tint, show the access overlay and hide the
                    // play icon. Every other item hides the overlay.
                    if (item.getType().toLowerCase().equals("video")) {
                        if (viewHolder.access_level_overlay != null) {
                            viewHolder.access_level_overlay.setVisibility(View.GONE);
                        }
                        viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
                    } else if (item.getUnlockType() == 2 || item.getUnlockType() == 4 || item.getUnlockType() == 1
                            || item.getUnlockType() == 3 || item.getUnlockType() == 5 || item.getUnlockType() == 6
                            || item.getUnlockType() == 7) {
                        try {
                            Bitmap displayImage = item.getType().toLowerCase().equals("photo")
                                    || item.getType().toLowerCase().equals("gif")
                                    || item.getType().toLowerCase().equals("reward")
                                    ? ImageUtils.blur(AppDelegate.getInstance().getContext(), loadedImage) : loadedImage;
                            ImageView imageView = (ImageView) view;
                            imageView.setImageBitmap(displayImage);
                            if (item.getContent().isLive_chat_created()) {
                                imageView.setColorFilter(Color.parseColor("#88000000"), PorterDuff.Mode.SRC_ATOP);
                            }
                        } catch (NoSuchMethodError e) {
                            AndroidLogger.logException(e.getMessage());
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                        if (viewHolder.access_level_overlay != null) {
                            showAccessLevelOverlay(item, viewHolder);
                        }
                        viewHolder.ivVideoPlayerState.setVisibility(View.GONE);
                    } else {
                        if (viewHolder.access_level_overlay != null) {
                            viewHolder.access_level_overlay.setVisibility(View.GONE);
                        }
                    }
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.ivImage.setVisibility(View.VISIBLE);
                }
            });
        } else {
            viewHolder.ivImage.setVisibility(View.GONE);
        }
    }
    private class VideoWithMetaDataViewHolder extends BaseViewHolder {
        TextView cardTitle;
        TextView cardTopic;
        CircularImageView ivCardLogo;
        View topRightLayout;
        private VideoWithMetaDataViewHolder(View view) {
            super(view);
            cardTitle = (TextView) view.findViewById(R.id.meta_data_title);
            cardTopic = (TextView) view.findViewById(R.id.meta_data_feed_topic);
            ivCardLogo = (CircularImageView) view.findViewById(R.id.meta_data_logo);
            topRightLayout = view.findViewById(R.id.topRightLayout);
        }
    }
    /**
     * Adds the comic layout's title, caption, suggestion header, video area and call-to-action
     * button, which starts hidden. Title and caption join localTextViews so the color passes reach
     * them.
     */
    private class ComicViewHolderWithSuggested extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        TextView suggestedText;
        View articleLayout;
        RelativeLayout videoLayout;
        Button btnCallToAction;
        LinearLayout card_layout;
        View line;
        private ComicViewHolderWithSuggested(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvCaption = (TextView) view.findViewById(R.id.tvCaption);
            articleLayout = view.findViewById(R.id.articleLayout);
            articleLayout.setVisibility(View.VISIBLE);
            btnCallToAction = (Button) view.findViewById(R.id.btnCallToAction);
            btnCallToAction.setVisibility(View.GONE);
            suggestedText = (TextView) view.findViewById(R.id.suggested_text);
            videoLayout = (RelativeLayout) view.findViewById(R.id.videoLayout);
            card_layout = (LinearLayout) view.findViewById(R.id.card_layout);
            card_layout.setVisibility(View.VISIBLE);
            try {
                line = view.findViewById(R.id.line);
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }
    /**
     * Article variant that reads the article-specific title and caption ids; unlike the comic
     * holder, it leaves card_layout visibility to setArticleNewsFeedCard.
     */
    private class NewsArticleViewHolderWithSuggested extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View articleLayout;
        RelativeLayout videoLayout;
        Button btnCallToAction;
        LinearLayout card_layout;
        View line;
        TextView suggestedText;
        private NewsArticleViewHolderWithSuggested(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitleArticle);
            tvCaption = (TextView) view.findViewById(R.id.tvCaptionArticle);
            articleLayout = view.findViewById(R.id.articleLayout);
            articleLayout.setVisibility(View.VISIBLE);
            btnCallToAction = (Button) view.findViewById(R.id.btnCallToAction);
            btnCallToAction.setVisibility(View.GONE);
            suggestedText = (TextView) view.findViewById(R.id.suggested_text);
            videoLayout = (RelativeLayout) view.findViewById(R.id.videoLayout);
            card_layout = (LinearLayout) view.findViewById(R.id.card_layout);
            try {
                line = view.findViewById(R.id.line);
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }
    /**
     * Finds the views shared by the card layouts. Lookups return null for views a layout lacks, so
     * callers check the optional ones. The constructor also writes the fragment's like and comment
     * aliases, so those follow the newest holder.
     */
    private abstract class BaseViewHolder {
        View rootView;
        View cardShadow;
        View userProfileLayout;
        View userPictureLayout;
        View discussionActionsLayout;
        TagView tagView;
        ImageView ivUserPicture;
        ImageView ivUserPictureSquare;
        TextView tvUserName;
        TextView tvUserSubHeaderText;
        TextView tvTime;
        View pipeLine;
        LinearLayout userTitleLayout;
        TextView tvChallengeEarnText;
        View cardLayout;
        TextView tvComment;
        ImageView ivLike;
        TextView tvLikeCount;
        TextView tvCommentCount;
        ImageView ivComment;
        ImageView ivCardActionMenu;
        ImageView ivImage;
        ImageView ivSocialBlur1;
        ImageView ivSocialBlur2;
        ImageView ivPhoto;
        ImageView ivThumbnail;
        RelativeLayout relativeLayoutSocial;
        ProgressBar pbImageLoading;
        LinearLayout access_level_overlay;
        ImageView ivVipIconOverlay;
        TextView vip_only_text;
        TextView tap_to_join_text;
        ImageView ivVideoPlayerState;
        View locked_layout;
        public ArrayList<TextView> localTextViews = new ArrayList<TextView>();
        private BaseViewHolder(View view) {
            rootView = view;
            cardShadow = rootView.findViewById(R.id.cardShadow);
            try {
                if (cardShadow != null) {
                    cardShadow.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            userProfileLayout = view.findViewById(R.id.userProfileLayout);
            userPictureLayout = view.findViewById(R.id.userPictureLayout);
            if (userProfileLayout != null) {
                userProfileLayout.setVisibility(View.VISIBLE);
            }
            discussionActionsLayout = view.findViewById(R.id.actionsLayout);
            try {
                discussionActionsLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            tagView = (TagView) view.findViewById(R.id.tag_group);
            ivUserPicture = (ImageView) view.findViewById(R.id.ivUserPicture);
            ivUserPictureSquare = (ImageView) view.findViewById(R.id.ivUserPictureSquare);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            tvUserSubHeaderText = (TextView) view.findViewById(R.id.tvUserLevel);
            tvTime = (TextView) view.findViewById(R.id.ivtvTime);
            try {
                // The same R.id.line view is held here as pipeLine and in the subclasses as line,
                // so both names refer to one view.
                pipeLine = view.findViewById(R.id.line);
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            userTitleLayout = (LinearLayout) view.findViewById(R.id.user_title_layout);
            tvChallengeEarnText = (TextView) view.findViewById(R.id.tvChallengeEarnText);
            cardLayout = view.findViewById(R.id.cardLayout);
            tvComment = (TextView) view.findViewById(R.id.tv_comment);
            ivLike = (ImageView) view.findViewById(R.id.ivLike);
            like_comment_textView = tvComment;
            cardivLike = ivLike;
            tvLikeCount = (TextView) view.findViewById(R.id.tv_like_count);
            tvCommentCount = (TextView) view.findViewById(R.id.tv_comment_count);
            tvLike_Count = tvLikeCount;
            tvComment_Count = tvCommentCount;
            ivComment = (ImageView) view.findViewById(R.id.ivComment);
            ivCardActionMenu = (ImageView) view.findViewById(R.id.ivCardActionMenu);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
            ivSocialBlur1 = (ImageView) view.findViewById(R.id.ivBlurSocial);
            ivSocialBlur2 = (ImageView) view.findViewById(R.id.ivBlurSocial_copy);
            ivPhoto = (ImageView) view.findViewById(R.id.ivImage_photo);
            ivThumbnail = (ImageView) view.findViewById(R.id.ivImage_thumb);
            relativeLayoutSocial = (RelativeLayout) view.findViewById(R.id.rlParent);
            pbImageLoading = (ProgressBar) view.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) view.findViewById(R.id.access_level_overlay);
            ivVipIconOverlay = (ImageView) view.findViewById(R.id.ivVipIconOverlay);
            vip_only_text = (TextView) view.findViewById(R.id.vip_only_text);
            tap_to_join_text = (TextView) view.findViewById(R.id.tap_to_join_text);
            ivVideoPlayerState = (ImageView) view.findViewById(R.id.ivVideoPlayerState);
            locked_layout = view.findViewById(R.id.locked_layout);
            // Header name and comment text join the color list; the challenge text joins only when
            // the layout has it.
            localTextViews.add(tvUserName);
            localTextViews.add(tvComment);
            if (tvChallengeEarnText != null) {
                localTextViews.add(tvChallengeEarnText);
            }
        }
    }
    /**
     * Fills the lock overlay for photo, gif and reward items only, keyed on getUnlockType1: 2
     * shows the VIP message and large VIP icon, 4, 5 and 7 a generic locked message, 6 the
     * purchase price, 1 the coin cost with coin icon and name, and 3 the access level text. The
     * overlay is shown for any value, including unlisted ones.
     */
    private void showAccessLevelOverlay(NewsFeedItem item, BaseViewHolder viewHolder) {
        if (item.getType().toLowerCase().equals("photo") || item.getType().toLowerCase().equals("gif") || item.getType().equalsIgnoreCase("reward")) {
            final int unlockType = item.getUnlockType1();
            if (unlockType == 2) {
                String text = String.format(getContext().getString(R.string.vip_only_text), AppUtils.getVIPName(getContext()));
                viewHolder.vip_only_text.setText(text);
                viewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
                viewHolder.tap_to_join_text.setVisibility(View.VISIBLE);
                AppUtils.setVIPIconLarge(viewHolder.ivVipIconOverlay);
            } else if (unlockType == 4 || unlockType == 5 || unlockType == 7) {
                viewHolder.vip_only_text.setText(getContext().getString(R.string.content_is_locked) + " " + getContext().getString(R.string.tap_to_unlock));
                viewHolder.ivVipIconOverlay.setVisibility(View.GONE);
                viewHolder.tap_to_join_text.setVisibility(View.GONE);
            } else if (unlockType == 1 || unlockType == 6) {
                viewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
                viewHolder.tap_to_join_text.setVisibility(View.VISIBLE);
                String coinsName = "";
                if (unlockType == 6) {
                    viewHolder.tap_to_join_text.setVisibility(View.GONE);
                    viewHolder.ivVipIconOverlay.setVisibility(View.GONE);
                    BillingManager.Sku sku = item.getSku();
                    // Without a SKU the text falls back to the default locale's currency symbol
                    // with no amount.
                    if (sku != null) {
                        viewHolder.vip_only_text.setText(sku.getPrice() + " - " + getContext().getString(R.string.tap_to_purchase));
                    } else {
                        viewHolder.vip_only_text.setText(getCurrency() + " - " + getContext().getString(R.string.tap_to_purchase));
                    }
                } else {
                    if (AppSession.getInstance().getObvoMexClient() != null) {
                        ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), viewHolder.ivVipIconOverlay);
                        coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                    }
                    viewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
                    String coinAmount;
                    if ("reward".equalsIgnoreCase(item.getType())) {
                        coinAmount = StringUtils.formatRelativeNumber(item.getContent().getPointCost());
                    } else {
                        coinAmount = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
                    }
                    viewHolder.vip_only_text.setText(coinAmount + " " + coinsName);
                    viewHolder.tap_to_join_text.setText(getContext().getString(R.string.tap_to_unlock));
                }
            } else if (unlockType == 3) {
                viewHolder.vip_only_text.setText(item.getAccess().getAccessLevelDisplayText(getContext()) + ", " + getContext().getString(R.string.tap_to_unlock));
                viewHolder.ivVipIconOverlay.setVisibility(View.GONE);
                viewHolder.tap_to_join_text.setVisibility(View.GONE);
            }
            viewHolder.access_level_overlay.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Symbol of the default locale's currency; Currency.getInstance throws
     * IllegalArgumentException when that locale has no supported country.
     */
    public String getCurrency() {
        return Currency.getInstance(Locale.getDefault()).getSymbol();
    }
    /**
     * New cards show likes and comments as plain numbers in light font and hide the combined
     * summary text; a zero count hides its view.
     */
    private void setLikeCommentsNewCard(NewsFeedItem item, BaseViewHolder viewHolder) {
        if (viewHolder.tvLikeCount != null) {
            if (item.getLikes_count() == 0) {
                viewHolder.tvLikeCount.setVisibility(View.GONE);
            } else {
                viewHolder.tvLikeCount.setText(String.valueOf(item.getLikes_count()));
                FontManager.setFont(getContext(), "Roboto-Light.ttf", viewHolder.tvLikeCount);
            }
        }
        if (viewHolder.ivComment != null) {
            viewHolder.ivComment.setVisibility(View.VISIBLE);
        }
        if (viewHolder.tvCommentCount != null) {
            if (item.getTotalComments() == 0) {
                viewHolder.tvCommentCount.setVisibility(View.GONE);
            } else {
                viewHolder.tvCommentCount.setText(String.valueOf(item.getTotalComments()));
                FontManager.setFont(getContext(), "Roboto-Light.ttf", viewHolder.tvCommentCount);
            }
        }
        if (viewHolder.tvComment != null) {
            viewHolder.tvComment.setVisibility(View.GONE);
        }
    }
    /**
     * Only runs with a theme that has a header text color. Header views, matched by id, take that
     * color when it starts with "#"; title views get the medium font and every other view the
     * light font.
     */
    private void setTextColorNewCard(ArrayList<TextView> localTextViews, NewsFeedItem item) {
        try {
            NewsFeedThemeInfo themeInfo;
            if (item.isAdCard()) {
                themeInfo = mainFeedAsNewsFeedThemeInfo;
            } else {
                themeInfo = item.getThemeInfo();
            }
            if (!(themeInfo != null && !TextUtils.isEmpty(themeInfo.getHeader_text_color()))) {
                return;
            }
            for (TextView tv : localTextViews) {
                if (tv != null && themeInfo.getHeader_text_color() != null && themeInfo.getHeader_text_color().startsWith("#")
                        && (tv.getId() == R.id.tvUserName || tv.getId() == R.id.tvUserLevel || tv.getId() == R.id.tvCoinAmount || tv.getId() == R.id.tvLevel || tv.getId() == R.id.ivtvTime)) {
                    tv.setTextColor(Color.parseColor(themeInfo.getHeader_text_color()));
                }
                if (tv.getId() == R.id.tvTitle || tv.getId() == R.id.tvVideoTitle || tv.getId() == R.id.tvPollsTitle || tv.getId() == R.id.tvChallengeTitle
                        || tv.getId() == R.id.tvDiscussionTitle || tv.getId() == R.id.tvQuizTitle || tv.getId() == R.id.tvTitleArticle || tv.getId() == R.id.tvTitleMerchandise
                        || tv.getId() == R.id.tvTitlesocial || tv.getId() == R.id.tvGalleryTitle) {
                    FontManager.setFont(getContext(), "Roboto-Medium.ttf", tv);
                } else {
                    FontManager.setFont(getContext(), "Roboto-Light.ttf", tv);
                }
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }
    /**
     * With a theme title color, caption views take the card text color and other views the title
     * color, plus the link color when it starts with "#". Without one, captions get a light gray
     * and other text a darker gray.
     */
    private void setTextColor(ArrayList<TextView> localTextViews, NewsFeedItem item) {
        try {
            NewsFeedThemeInfo themeInfo;
            if (item.isAdCard()) {
                themeInfo = mainFeedAsNewsFeedThemeInfo;
            } else {
                themeInfo = item.getThemeInfo();
            }
            if (themeInfo != null && !TextUtils.isEmpty(themeInfo.getCard_title_color())) {
                for (TextView tv : localTextViews) {
                    if (themeInfo.getCard_text_color() != null && (tv.getId() == R.id.tvCaption || tv.getId() == R.id.tvVideoCaption || tv.getId() == R.id.tvChallengeCaption
                            || tv.getId() == R.id.tvDiscussionCaption || tv.getId() == R.id.tvQuizCaption || tv.getId() == R.id.tvCaptionArticle || tv.getId() == R.id.tvCaptionMerchandise
                            || tv.getId() == R.id.tvCaptionsocial || tv.getId() == R.id.tvGalleryCaption)) {
                        tv.setTextColor(Color.parseColor(themeInfo.getCard_text_color()));
                    } else {
                        tv.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));
                    }
                    if (themeInfo.getCard_link_color() != null && themeInfo.getCard_link_color().startsWith("#")) {
                        tv.setLinkTextColor(Color.parseColor(themeInfo.getCard_link_color()));
                    }
                }
            } else {
                for (TextView tv : localTextViews) {
                    if (tv.getId() == R.id.tvCaption || tv.getId() == R.id.tvVideoCaption || tv.getId() == R.id.tvChallengeCaption || tv.getId() == R.id.tvDiscussionCaption
                            || tv.getId() == R.id.tvQuizCaption || tv.getId() == R.id.tvCaptionArticle || tv.getId() == R.id.tvCaptionMerchandise || tv.getId() == R.id.tvCaptionsocial
                            || tv.getId() == R.id.tvGalleryCaption) {
                        tv.setTextColor(Color.parseColor("#7a787a"));
                    } else {
                        tv.setTextColor(Color.parseColor("#545454"));
                    }
                }
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }
    /**
     * Resolves the theme's action bar size to pixels and falls back to the app's action_bar_height
     * dimension when the attribute is missing.
     */
    private int getActionBarHeight() {
        final TypedValue typedValue = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            int actionBarHeight = TypedValue
                    .complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            return actionBarHeight;
        }
        return (int) getResources().getDimension(R.dimen.action_bar_height);
    }
    /**
     * Resumes the WebView and registers the receiver for both the email-not-verified and
     * feed-changed actions while the screen is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.geekchat.intent.action.EMAIL_NOT_VERIFIED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
        getBaseActivity().registerReceiver(contentChangedReceiver, intentFilter);
    }
    /**
     * Pauses the WebView's extra processing and stops receiving broadcasts while the screen is not
     * in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
        getBaseActivity().unregisterReceiver(contentChangedReceiver);
    }
    /**
     * Unregisters once more on destroy; unregisterReceiver throws IllegalArgumentException when
     * the receiver is not registered, which is caught and logged here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }
    /**
     * Card style chosen in onCreate: decides the inflated layout files and whether the new-card
     * steps run.
     */
    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }
}
