/*
 * Shows web content in a WebView, choosing the source from fragment arguments each time onUpdateUI
 * calls fillData. A URL argument is loaded with an access-token header and an optional extra
 * header, after cache, history and cookies are cleared. Without a URL, markdown_content is loaded
 * as raw HTML. Otherwise internal content is prefixed with a stylesheet picked by the client's
 * colour setting and resolved against the app assets. The options menu offers close and
 * open-in-browser, with items hidden for the forgot-password page or restricted mode. Under a
 * ForumActivity a padding view is sized to the tab bar height.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GeoWebChromeClient;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends BaseFragment
{
    /**
     * Argument keys under which callers pass the page source, title and menu options to this
     * fragment.
     */
    public final static String EXTRA_KEY_BG_COLOR = "extra_bg_color";
    public final static String EXTRA_KEY_FONT_COLOR = "extra_font_color";
    public final static String EXTRA_KEY_INTERNAL_CONTENT = "internal_content";
    public static final String EXTRA_KEY_PAGE_TITLE = "extra_page_title";
    public static final String EXTRA_KEY_RESTRICTED_INTERNAL_BROWSER = "is_restricted_internal";
    public static final String EXTRA_KEY_MARKDOWN_CONTENT = "markdown_content";
    public static final String EXTRA_KEY_CSS_TYPE = "extra_css_type";
    public static final String EXTRA_KEY_BUNDLE = "extra_bundle";
    public static final String EXTRA_KEY_URL = "key_url";

    public static final String EXTRA_KEY_CARD_TYPE = "card_type";
    public static final String EXTRA_KEY_IS_ALTERNATIVE_SUBSCRIPTION = "key_is_alternative_subscription";
    public final static String EXTRA_KEY_HEADER_KEY = "header_key";
    public final static String EXTRA_KEY_HEADER_VALUE = "header_value";

    /**
     * Relative stylesheet links that resolve only against the asset base URL used for internal
     * content in fillData.
     */
    private final String mCssString = "<link rel=\"stylesheet\" href=\"css/black_bg_white_text.css\" type=\"text/css\" />\n";
    private final String mCssString1 = "<link rel=\"stylesheet\" href=\"css/white_bg_black_text.css\" type=\"text/css\" />\n";
    private final String mCssString2 = "<link rel=\"stylesheet\" href=\"css/dark_gray_bg_white_text.css\" type=\"text/css\" />\n";
    private final String mCssString3 = "<link rel=\"stylesheet\" href=\"css/gray_bg_white_text.css\" type=\"text/css\" />\n";
    /**
     * Added after the colour stylesheet for every internal page.
     */
    private final String gapcss="<link rel=\"stylesheet\" href=\"css/gap.css\" type=\"text/css\" />\n";
    private WebView mWebview;
    private View paddingView;
    private View loaderView;
    private ForumActivity forumActivity;
    /**
     * Copied into AppUtils.isAlternateBrowserClosed on every resume.
     */
    private boolean isFromAlterNativeSubscription =false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only the forgot-password title calls setHasOptionsMenu here; onCreateView turns the menu
        // on for every page anyway.
        String title=getArguments().getString(EXTRA_KEY_PAGE_TITLE,null);

        if(getArguments()!=null)
            isFromAlterNativeSubscription=getArguments().getBoolean(EXTRA_KEY_IS_ALTERNATIVE_SUBSCRIPTION,false);

        if(!StringUtils.isBlank(title)&&title.equals(getString(R.string.forgot_password_title)))
        {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView=inflater.inflate(R.layout.fragment_webview,
                container, false);

        mWebview =(WebView) rootView.findViewById(R.id.webview);
        paddingView=rootView.findViewById(R.id.paddingview);
        loaderView=rootView.findViewById(R.id.webviewloaderview);
        AppUtils.setProgressColor(getContext(),rootView,R.id.progressbar);


        // Needs mWebview bound on the line above before setting its layer type.
        setLayerType();
        setHasOptionsMenu(true);

        mWebview.setWebChromeClient(new GeoWebChromeClient());

        WebSettings webSettings = mWebview.getSettings();

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // JavaScript, automatic window opening and geolocation are enabled; geolocation prompts go
        // through GeoWebChromeClient set above.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // With false, only the in-memory cache is cleared, not disk files.
            mWebview.clearCache(false);
            // Compatibility mode lets the WebView load some insecure resources on secure pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        return rootView;
    }
    private void setLayerType()
    {
        // KitKat and later draw with a hardware layer, earlier versions with a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else
        {
            mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // forumActivity stays null outside a ForumActivity, so the tab padding below is skipped.
        if (getActivity() instanceof ForumActivity) {
            forumActivity= (ForumActivity) getActivity();
        }

        if(forumActivity!=null&&forumActivity.getTabHostFragment()!=null) {

            final TabLayout tabLayout = forumActivity.getTabHostFragment().tabLayout;
            if(tabLayout!=null)
            {
                final ViewTreeObserver observer = tabLayout.getViewTreeObserver();

                if(observer.isAlive())
                {
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // Removing the listener first means the padding is set only once,
                            // after the tab bar's first layout gives it a real height.
                            tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // The padding view takes the tab bar's measured height, for example 48
                            // pixels for a 48 pixel bar.
                            paddingView.getLayoutParams().height=tabLayout.getHeight();
                            paddingView.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);

        if (getBaseActivity() != null)
        {
            ActionBarUtils.setColor(getBaseActivity(), AppUtils.getHeaderBarColor(getActivity()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.menu_internal_browser, menu);

        String title=getArguments().getString(EXTRA_KEY_PAGE_TITLE,null);
        if(title!=null&&title.equals(getString(R.string.forgot_password_title)))
        {
            // On the forgot-password page every menu item is hidden.
            for (int i = 0; i < menu.size(); i++)
            {
                menu.getItem(i).setVisible(false);
            }
        }
        else {
            for (int i = 0; i < menu.size(); i++)
            {
                // Other pages tint each menu icon with the app colour.
                AppUtils.changeMenuItemColor(getContext(),menu.getItem(i).getIcon());
            }
        }

        // In restricted mode only the open-in-browser item is hidden; close stays visible.
        if(getArguments().getBoolean(EXTRA_KEY_RESTRICTED_INTERNAL_BROWSER,false))
        {
            MenuItem item=menu.findItem(R.id.menu_open_browser);
            if(item!=null)
                item.setVisible(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {

        int id = menuItem.getItemId();
        // Close finishes the activity and open-in-browser hands the current page URL to
        // ApplicationPager; true is returned for every item, including ones not handled here.
        if (id == R.id.menu_browser_close) {

            finishActivity();
        }
        else if(id==R.id.menu_open_browser)
        {
            ApplicationPager.openLink(getContext(),mWebview.getUrl(),null);


        }

        return true;
    }

    /**
     * Steps back through WebView history and finishes the activity once there is no page left to
     * go back to.
     */
    public void webviewBack() {

        if(mWebview.canGoBack())
            mWebview.goBack();
        else
            finishActivity();
    }

    @Override
    public void onResume() {

        super.onResume();
        ActionBarUtils.show(getBaseActivity());
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), false);

        // Written on every resume, so the last fragment resumed decides the shared flag.
        AppUtils.isAlternateBrowserClosed =isFromAlterNativeSubscription;

    }

    private void fillData()
    {


        String url = null, markdown_content = null, internal_content = null;
        // A URL key takes precedence even when its value is blank, in which case nothing is loaded
        // and the markdown and internal branches are not tried.
        if (getArguments().containsKey(EXTRA_KEY_URL)) {

            url = getArguments().getString(EXTRA_KEY_URL);

            if (!StringUtils.isBlank(url))
            {

                // The loader-toggling client is installed only for URL pages, so the loader is not
                // driven by markdown or internal content.
                mWebview.setWebViewClient(new MyWebViewClient());

                final Map<String, String> headers = new HashMap<>();

                if (getArguments().containsKey(EXTRA_KEY_HEADER_KEY)) {

                    String headerKey = getArguments().getString(EXTRA_KEY_HEADER_KEY);
                    // If only the header key is passed, the header is added with a null value.
                    headers.put(headerKey, getArguments().getString(EXTRA_KEY_HEADER_VALUE));
                }
                // The stored access token is sent as AUTHORIZATION_TOKEN on every URL load.
                headers.put("AUTHORIZATION_TOKEN", SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken());

                // Clearing cache, history and cookies before loading makes each URL start without
                // data left by an earlier page.
                mWebview.clearCache(true);
                mWebview.clearHistory();
                clearCookies(getActivity());
                // The URL is passed through AppUtils.setLocationInUrl before loading.
                mWebview.loadUrl(AppUtils.setLocationInUrl(getActivity(), url), headers);

            }

        }
        else if (getArguments().containsKey(EXTRA_KEY_MARKDOWN_CONTENT))
        {
            markdown_content = getArguments().getString(EXTRA_KEY_MARKDOWN_CONTENT);
            // With a null base URL, relative links in the markdown HTML have no app assets to
            // resolve against.
            mWebview.loadDataWithBaseURL(null, markdown_content,
                    "text/html", "UTF-8", null);
        } else
        {
            if (getArguments() != null)
                internal_content = getArguments().containsKey(EXTRA_KEY_INTERNAL_CONTENT) && !TextUtils.isEmpty(getArguments().getString(EXTRA_KEY_INTERNAL_CONTENT)) ? getArguments().getString(EXTRA_KEY_INTERNAL_CONTENT) : null;

            if (!TextUtils.isEmpty(internal_content))
            {
                int color = AppSession.getInstance().getObvoMexClient().getInternal_content_color();
                // Values 0 to 3 pick one stylesheet each and anything else falls back to the one
                // for 0; for example 2 gives the dark gray sheet, then gapcss, then the content.
                switch (color) {

                    case 0:
                        internal_content = mCssString + gapcss + internal_content;
                        break;

                    case 1:

                        internal_content = mCssString1 + gapcss + internal_content;
                        break;

                    case 2:
                        internal_content = mCssString2 + gapcss + internal_content;
                        break;

                    case 3:
                        internal_content = mCssString3 + gapcss + internal_content;
                        break;

                    default:
                        internal_content = mCssString + gapcss + internal_content;
                        break;
                }


                // The asset base URL lets the css/ links find the stylesheets in the app's assets.
                mWebview.loadDataWithBaseURL(
                        "file:///android_asset/", internal_content,
                        "text/html", "UTF-8", "");
            }
        }
    }
    @Override
    protected void onUpdateUI() {

        super.onUpdateUI();
        // fillData runs on every UI update, so each update reloads the page and, for URLs, clears
        // cookies again.
        fillData();
    }

    @Override
    protected CharSequence getTitle()
    {
        // The title is the page title if set, then the card type, then the client name.
        if (getArguments() == null)
        {
            return getString(R.string.client_name);
        }
        else
        {
            String title=getArguments().getString(EXTRA_KEY_PAGE_TITLE,null);
            String card_type=getArguments().getString(EXTRA_KEY_CARD_TYPE,null);
            if (!TextUtils.isEmpty(title))
            {
                return title;
            }
            else if(!TextUtils.isEmpty(card_type))
            {
                return card_type;
            }
            else {
                return getString(R.string.client_name);
            }
        }
    }

    public static void clearCookies(Context context) {
        // API 22 and later remove cookies asynchronously and flush to storage; older versions
        // clear them through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
    /**
     * Shows loaderView from the start of each page load until that page finishes; a null
     * loaderView is skipped.
     */
    private class MyWebViewClient extends WebViewClient
    {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            if(loaderView!=null)
                loaderView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if(loaderView!=null)
                loaderView.setVisibility(View.GONE);

        }
    }
}
