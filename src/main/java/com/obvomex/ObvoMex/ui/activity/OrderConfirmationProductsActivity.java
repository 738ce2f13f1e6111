/*
 * Shows a read-only confirmation of a purchased product, with its total price, title, image,
 * selected variants, recipient email addresses and an HTML description in a WebView. onCreate
 * first builds the custom action bar, then reads the product from the intent, then fills the
 * views, because every product view depends on that product being loaded. When no product arrives,
 * only the variant list's layout manager and the done button are set up. Both the done button and
 * the back key close the screen with result code 5.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.ui.adapter.ShowSelectedVariantAdapter;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.Objects;

public class OrderConfirmationProductsActivity extends BaseActivity {

    public static final String EXTRA_NO_OF_TICKETS = "no_of_tickets";
    public static final String EXTRA_TOTAL_PRICE = "total_price";
    public static final String EXTRA_CONCERT_PLACE = "concert_place";
    /**
     * Only this key is read here; its value becomes the first line of the receipt-address text.
     */
    public static final String EXTRA_RECEIPIENT_EMAIL = "receipient_email";

    /**
     * Stays null unless getIntentData finds a "product" parcelable; initViews and
     * setDataNSetAdapter skip all product views while it is null.
     */
    private ProductForPurchase productForPurchase = null;
    private RecyclerView rvVariants;
    // Our WebView main component
    private WebView mWebView;
    // The CSS wrapped around the HTML content
    private String inLineCSS;

    private ImageView product_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation_products);
        setActionBar();
        getIntentData();
        initViews();
        // Runs after initViews: the shared CountDownSingleton is given init("", false) and then
        // stopTimer(false).
        CountDownSingleton.getInstance().init("", false);
        CountDownSingleton.getInstance().stopTimer(false);
    }

    private void initViews() {
        rvVariants = findViewById(R.id.rvVariants);
        rvVariants.setNestedScrollingEnabled(false);
        product_image = findViewById(R.id.product_image);
        // Needs rvVariants assigned just above, since it sets the list's layout manager and
        // adapter.
        setDataNSetAdapter();

        if (productForPurchase != null) {

            mWebView = findViewById(R.id.webView);
            // mWebView must be assigned before this call, because the settings and the page load
            // both use it.
            webViewSettings();


            // The price string must parse as a float, or parseFloat throws here; for example a
            // price of "12.50" with quantity 3 gives 37.5, which AppUtils.formatPrice then
            // formats.
            float total_price = Float.parseFloat(productForPurchase.getConcert().getPrice()) * productForPurchase.getQuantity();
            ((TextView) findViewById(R.id.total_price)).setText(AppUtils.formatPrice(total_price));

            ((TextView) findViewById(R.id.title_product)).setText(productForPurchase.getProduct_title() + "");
            MainUser mainUser = AppSession.getInstance().getMainUser();

            // When isSendReceipt is true, the signed-in user's email is appended on a second line,
            // so the view lists both addresses.
            String email = getIntent().getStringExtra(EXTRA_RECEIPIENT_EMAIL) + ((productForPurchase.isSendReceipt()) ? "\n" + mainUser.getEmail() : "");
            ((TextView) findViewById(R.id.receipt_email_to_address)).setText(email);

            if (productForPurchase.getImage_url() != null){
                Glide.with(this)
                        .load(productForPurchase.getImage_url())
                        .placeholder(R.drawable.thumb)
                        .error(R.drawable.thumb)
                        .into(product_image);
            }
            product_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The click only opens the full-screen viewer when the URL string is not
                    // blank; the URL goes in as the intent's data.
                    String productImageUrl = "" + productForPurchase.getImage_url();
                    if (!StringUtils.isBlank(productImageUrl)) {
                        Intent intent = new Intent(getBaseContext(), ImageViewActivity.class);
                        intent.setData(Uri.parse("" + productForPurchase.getImage_url()));
                        startActivity(intent);
                    }
                }
            });
        }

        // Same CMS primary colour that getHtmlWithCss puts into the description's link colour.
        findViewById(R.id.btn_done).setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    /**
     * Overridden so the back key and the done button both go through comeToFeedMerchandiseActivity
     * and give the caller the same result.
     */
    @Override
    public void onBackPressed() {
        comeToFeedMerchandiseActivity();
    }

    private void setActionBar() {
        // inflate custom bar
        View mView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);

        ImageView backButton = mView.findViewById(R.id.home_button_ic);
        TextView title = mView.findViewById(R.id.custom_header_title);

        try {
            title.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        FontManager.setFont(this, "Roboto-Medium.ttf", title);

        // Resource id 0 clears the image, so the header shows no back icon.
        backButton.setImageResource(0);

        ActionBarUtils.setCustomView(this, mView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // The custom view has a Toolbar parent only after setCustomView above; the padding and
        // insets are then zeroed so the custom bar fills the full width.
        Toolbar parent = (Toolbar) mView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        ActionBarUtils.setTitle(this, "");
        AppUtils.changeHeaderImageViewTintColor(this, backButton);
        AppUtils.setTextColorOnToggle(this, title);
        AppUtils.changeHeaderBackgroundFromApi(this, mView);
    }

    private void getIntentData() {
        // Every level is checked in turn (extras, then the "productBundle" bundle, then its
        // "product" entry), so a missing piece leaves productForPurchase null instead of throwing.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBundle("productBundle") != null && Objects.requireNonNull(getIntent().getExtras().getBundle("productBundle")).getParcelable("product") != null) {
            try {
                productForPurchase = Objects.requireNonNull(getIntent().getExtras().getBundle("productBundle")).getParcelable("product");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void setDataNSetAdapter() {
        rvVariants.setLayoutManager(new LinearLayoutManager(this));
        if (productForPurchase != null) {
            // The adapter is attached only when a product exists; otherwise the list keeps a
            // layout manager but has no items.
            rvVariants.setAdapter(new ShowSelectedVariantAdapter(2, this, productForPurchase.getArlModel()));
        }
    }

    /**
     * Wraps the description in a full HTML page and also stores the head part in inLineCSS.
     */
    private String getHtmlWithCss(String baseContent) {
        // Setting style for the WebView content
        inLineCSS = "<html><head><style>"
                + "body{background:#FFFFFF;color:#000000; font-size:16px !important;}a{color:x1x1xx; text-decoration:none} p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Medium !important; font-size:16px !important;} body{padding: 0px; margin: 0px; font-family: Roboto-Medium !important;}"
                + "</style><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body style = margin: 0; padding: 0; text-align:left>";
        // The viewport width is fixed to the physical screen width; on a 1080-pixel-wide screen
        // "width=device-width" becomes "width=1080px".
        int screensize = Resources.getSystem().getDisplayMetrics().widthPixels;
        inLineCSS = inLineCSS.replace("device-width", "" + screensize + "px");
        // Replaces the x1x1xx token inside the link colour rule with the CMS primary colour
        // string.
        inLineCSS = inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(AppDelegate.getAppContext()));
        // Appending the content with CSS
        baseContent = inLineCSS + baseContent;
        // Closing the body tag
        baseContent += "</body></html>";
        return baseContent;
    }

    private void setWebContent() {
        if (productForPurchase != null) {
            String baseContent = "" + productForPurchase.getDescription();
            // The asset base URL makes relative references in the description resolve against the
            // app's assets folder.
            mWebView.loadDataWithBaseURL("file:///android_asset/", getHtmlWithCss(baseContent), "text/html", "UTF-8", "");
        }
    }

    private void webViewSettings() {
        setLayerType();
        WebSettings settings = mWebView.getSettings();
        // Overview mode, wide viewport and every zoom control are off, so the page is laid out at
        // the CSS viewport width and cannot be zoomed.
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);

        // Loads the page only after the settings above, so they apply to the first render.
        setWebContent();
    }

    // Hardware layer from KitKat on, software layer below
    private void setLayerType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void comeToFeedMerchandiseActivity() {
        // Result code 5 with an empty intent is what the caller receives from both exit paths.
        setResult(5, new Intent());
        finish();
    }
}
