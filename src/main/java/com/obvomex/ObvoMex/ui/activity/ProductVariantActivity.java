/*
 * Shows one merchandise product from a news feed item, lets the user pick a variant combination
 * and a quantity, and sends a block request before moving on to the purchase screen. onCreate
 * reads the item from the intent, builds the views and starts GetProductVariant. That task loads
 * the product detail and per-combination availability, and indexes each combination by a sorted,
 * comma-joined key of its variant value ids. Every selection rebuilds the same kind of key from
 * the selected values and looks it up to refresh price, quantity choices, stock text and the image
 * pager. The Continue button blocks the chosen combination through MerchandiseBlockRequestHandler,
 * whose callbacks (navigateToUserInfoScreen, showError, loading) this activity implements.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.CombinationInfo;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MerchandiseItem;
import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.VariantTypes;
import com.obvomex.ObvoMex.api.model.response.Variant_Combinations;
import com.obvomex.ObvoMex.api.model.response.VariantsAvailabilityBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnProductVariantSelected;
import com.obvomex.ObvoMex.ui.adapter.ProductVariantAdapter;
import com.obvomex.ObvoMex.ui.concert.ConcertDataProvider;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.merchandise.MerchandiseBlockRequestHandler;
import com.obvomex.ObvoMex.ui.widget.CirclePageIndicator;
import com.obvomex.ObvoMex.ui.widget.CustomEditText;
import com.obvomex.ObvoMex.ui.widget.CustomViewPager;
import com.obvomex.ObvoMex.uiModel.VariantSelModel;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DiscountCodeUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProductVariantActivity extends BaseActivity implements View.OnClickListener, OnProductVariantSelected, ConcertDataProvider.ConcertView, MultipleSelectedDropDownListLable.DropDownTopBtnCallBack, MerchandiseBlockRequestHandler.View {

    private ImageView ivEmptyView;

    private Context mContext = this;
    private RecyclerView rvVariant;

    private CustomViewPager vpImg;
    private CirclePageIndicator circularPagerIndicator;
    private WebView mWebView;
    private TextView tcvPrice, tvPName, tvTitle, tvStockAlert, tvContinue;
    private CheckBox sendAsAGift;
    private MultipleSelectedDropDownListLable btnQty;
    private CustomEditText inputSendAsAGift;
    /**
     * Index of the concert passed to onConcertItemClick; -1 until that callback runs.
     */
    private int selectedConcertIndex = -1;
    private Concert concert;
    private RelativeLayout rl_merchandise_discount_layout;
    private LinearLayout ll_discount_info;
    private TextView tv_vip_discount_info;

    /**
     * Product detail loaded by GetProductVariant; it stays null until the task runs, so the
     * methods that read it must only be called after a successful load.
     */
    MerchandiseItem response = null;

    private static final String QUANTITY = "Quantity";
    /**
     * Maps a sorted, comma-joined list of variant value ids (for example "4,12") to its
     * combination, so a user selection can be turned into a key and looked up directly.
     */
    private Map<String, Variant_Combinations> variant_combinationsHashMap = new HashMap<>();
    /**
     * Ids of the currently selected variant values, kept sorted so joining them gives the same key
     * format as the map above.
     */
    private List<Integer> selectedVarients = new ArrayList<>();
    /**
     * Image list shown by the slider; the adapter holds this same list object, so clearing or
     * refilling it changes what the pager shows.
     */
    private List<Variant_Combinations.Images_Variant> arrayList = new ArrayList<>();
    private SliderAdapter sliderAdapter = null;
    /**
     * Availability per combination id, filled from the availability call; setQty reads it to limit
     * the quantity dropdown.
     */
    private Map<Integer, CombinationInfo> responseCombinationHashMap = new HashMap<>();
    List<CombinationInfo> responseCombination = new ArrayList<>();
    public static final String BUNDLE_EXTRA_KEY = "bundle_extras_key";
    private NewsFeedItem newsFeedItem;
    private static final int REQUEST_CODE_CONCERT_PICKER = 101;
    private static final int MAX_CHAR_COUNT_FOR_GIFT_COMMENTS = 250;
    private static final int REQUEST_CODE_TICKET_INITIATED = 102;

    static final String KEY_DATA = "_product_id";

    /**
     * Price of the current combination as text, with the VIP discount applied when the user
     * qualifies; it is copied into the purchase data on navigation.
     */
    private String productPrice = null;
    private MerchandiseBlockRequestHandler request;

    /**
     * Key of the current selection in variant_combinationsHashMap; it is empty before the first
     * selection and null after a selection that matches no combination.
     */
    private String selectedVariantsConcatenated = "";
    private String inLineCSS;

    /**
     * Entry point: puts the item, converted to a bundle, under BUNDLE_EXTRA_KEY, which
     * getIntentData reads back.
     */
    public static void start(Context context, NewsFeedItem item) {
        Intent starter = new Intent(context, ProductVariantActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBundle(BUNDLE_EXTRA_KEY, item.toBundle());
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the request handler release what it holds once the screen is gone.
        request.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_variant);
        // Must run before setActionBar and initViews, because both read newsFeedItem; initViews
        // calls newsFeedItem.getContent() without a null check, so the activity needs the extra
        // that start() puts in the intent.
        getIntentData();
        setActionBar();
        initViews();

        // The handler is created after initViews has started the load; the task's results arrive
        // later on the main thread, and only a user action (Continue) uses the handler.
        request = new MerchandiseBlockRequestHandler(this);
    }

    /**
     * Restores the news feed item from the nested bundle; if the extra is absent, newsFeedItem
     * stays null.
     */
    private void getIntentData() {
        if (getIntent() != null && getIntent().hasExtra(BUNDLE_EXTRA_KEY)) {
            newsFeedItem = new NewsFeedItem();
            newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(getIntent().getBundleExtra(BUNDLE_EXTRA_KEY));
        }
    }

    /**
     * method to initialisation all view
     */
    private void initViews() {
        btnQty = findViewById(R.id.btnQty);
        mWebView = (WebView) findViewById(R.id.webView);

        tcvPrice = (TextView) findViewById(R.id.tcvPrice);
        tvPName = (TextView) findViewById(R.id.tvPName);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvStockAlert = (TextView) findViewById(R.id.tvStockAlert);
        tvContinue = (TextView) findViewById(R.id.tvContinue);
        tvContinue.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(ProductVariantActivity.this));
        circularPagerIndicator = (CirclePageIndicator) findViewById(R.id.circularPagerIndicator);
        rvVariant = (RecyclerView) findViewById(R.id.rvVariant);
        vpImg = (CustomViewPager) findViewById(R.id.vpImg);
        ivEmptyView = (ImageView) findViewById(R.id.ivEmptyView);

        LinearLayout input_box = (LinearLayout) findViewById(R.id.input_box_send_as_a_gift);
        inputSendAsAGift = (CustomEditText) findViewById(R.id.etGiftComments);
        inputSendAsAGift.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(ProductVariantActivity.this), PorterDuff.Mode.SRC_ATOP);

        final TextView textCount = (TextView) findViewById(R.id.char_limit);
        // Shows the full allowance of 250 characters before anything is typed.
        textCount.setText(getString(R.string.gift_char_max, MAX_CHAR_COUNT_FOR_GIFT_COMMENTS));

        rl_merchandise_discount_layout = findViewById(R.id.rl_merchandise_discount_layout);
        tv_vip_discount_info = findViewById(R.id.tv_vip_discount_info);
        ll_discount_info = findViewById(R.id.ll_discount_info);

        inputSendAsAGift.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many characters are left, for example 250 - 30 = 220 after 30
                // characters.
                textCount.setText(getString(R.string.gift_char_max, MAX_CHAR_COUNT_FOR_GIFT_COMMENTS - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        sendAsAGift = findViewById(R.id.send_as_gift_checkbox);

        // The gift checkbox only appears when the item's content enables the gift option.
        if (newsFeedItem.getContent().isEnable_gift_option()) {
            sendAsAGift.setVisibility(View.VISIBLE);
        } else {
            sendAsAGift.setVisibility(View.GONE);
        }
        CompoundButtonCompat.setButtonTintList(sendAsAGift, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(this), this.getResources().getColor(android.R.color.darker_gray)));

        sendAsAGift.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The gift comments box is shown only while the checkbox is ticked.
                if (isChecked) {
                    input_box.setVisibility(View.VISIBLE);
                } else {
                    input_box.setVisibility(View.GONE);
                }
            }
        });

        btnQty.setOnClickListener(this);
        tvContinue.setOnClickListener(this);

        // The slider is created over the empty shared list; refreshProductImages fills it once a
        // combination is known.
        sliderAdapter = new SliderAdapter(arrayList);
        vpImg.setAdapter(sliderAdapter);
        circularPagerIndicator.setRadius(10);

        // Loads the product and its availability off the main thread; the result is handled in
        // onPostExecute.
        new GetProductVariant().execute();
    }

    /**
     * Fills the quantity dropdown with "1" up to the smaller of the per-user limit and the
     * remaining stock, and updates the Continue button and stock text. For example, with a
     * per-user limit of 2 and 5 in stock the entries are "1" and "2"; with either value at 0 the
     * list is empty and Continue is disabled.
     */
    private void setQtyMaxValue(int remainingCombinationPerUser, int totalRemainingInventory) {
        List<DropDownItem> valueIDArrayList = new ArrayList<>();
        for (int i = 1; i <= Math.min(remainingCombinationPerUser, totalRemainingInventory); i++) {
            valueIDArrayList.add(new DropDownItem("" + i, "" + i, false));

        }

        btnQty.setDropDownSelectedTextListener(this);
        btnQty.setAllTags(valueIDArrayList, false);
        // The dropdown always shows "1" after a refresh, even when the list is empty.
        btnQty.setText("1");

        boolean isQtyValid = false;
        if (valueIDArrayList.size() == 0) {
            btnQty.setAlpha(0.5f);
            tvContinue.setEnabled(false);
            tvContinue.setAlpha(0.5f);
        } else {
            btnQty.setAlpha(1.0f);
            tvContinue.setEnabled(true);
            tvContinue.setAlpha(1.0f);
            isQtyValid = true;
        }

        // No stock at all shows the out-of-stock text instead of the per-user limit dialog.
        if (totalRemainingInventory == 0) {
            tvStockAlert.setText(getString(R.string.out_of_stock));
            tvStockAlert.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_light_color, null));
            tvStockAlert.setVisibility(View.VISIBLE);
            tvStockAlert.setAllCaps(true);
        } else {


            // Stock exists but the per-user allowance is used up, so the user is told about the
            // limit.
            if (!isQtyValid) {
                showDialogWithOneButton(getString(R.string.message_user_merchandise_limit));

            }
            // Three or fewer in stock uses the "left in stock" format string with the count, for
            // example 2.
            if (totalRemainingInventory <= 3) {

                String string = getString(R.string.left_in_stock);
                tvStockAlert.setText((String.format(string + "", totalRemainingInventory)));
                tvStockAlert.setTextColor(ResourcesCompat.getColor(getResources(), R.color.txt_green, null));
                tvStockAlert.setVisibility(View.VISIBLE);
                tvStockAlert.setAllCaps(true);
            } else {
                tvStockAlert.setAllCaps(false);
                // Larger counts are grouped for the default locale, for example 1234 shown as
                // "1,234" in an English locale.
                tvStockAlert.setText(getString(R.string.remaining, String.format(Locale.getDefault(), "%,d", totalRemainingInventory)));
                tvStockAlert.setTextColor(ResourcesCompat.getColor(getResources(), R.color.txt_green, null));

            }
        }
    }

    /**
     * Sets up the WebView for the product description with zoom and wide viewport turned off, then
     * loads the content.
     */
    private void webViewSettings() {
        setLayerType();
        WebSettings settings = mWebView.getSettings();
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        settings.setJavaScriptEnabled(true);
        setWebContent();
    }

    private void setWebContent() {
        // The "" + prefix turns a null description into the text "null" rather than failing.
        String htmlData = "" + response.getProductDetailWithVariant().description;
        // The asset folder is the base URL, so relative references in the HTML resolve against the
        // app's assets.
        mWebView.loadDataWithBaseURL("file:///android_asset/", getHtmlWithCss(htmlData), "text/html", "UTF-8", "");
    }

    /**
     * Wraps the description HTML in a fixed head with styles and a viewport meta tag.
     * "device-width" is replaced with the real screen width in pixels (for example "width=1080px"
     * on a 1080-pixel screen), and the link colour token is replaced with the primary colour
     * string. The result is also kept in inLineCSS.
     */
    private String getHtmlWithCss(String response) {
        final String heading = "<html>" +
                "<head>" +
                "<style>" +
                "body{background:#FFFFFF;color:#000000; font-size:16px !important;}" +
                "a{color:x1x1xx; text-decoration:none}" +
                " " +
                "p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Medium !important; font-size:16px !important;}" +
                " " +
                "body{padding: 0px; margin: 0px; font-family: Roboto-Medium !important;}" +
                "</style>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                "</head>" +
                "<body style = margin: 0; padding: 0; text-align:left>";
        final String footer = "</body></html>";
        inLineCSS = heading;
        final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        inLineCSS = inLineCSS.replace("device-width", screenWidth + "px");
        inLineCSS = inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(AppDelegate.getAppContext()));
        return inLineCSS + response + footer;
    }

    private void setLayerType() {
        // Uses hardware layers from API 19 and software layers on older versions.
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            //For below APIs
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * method to recycle view Adapter
     */
    private void setRecycleAdapter() {
        rvVariant.setLayoutManager(new LinearLayoutManager(mContext));
        // Must run before the adapter is created, so the adapter sees the default values already
        // marked as selected.
        selectedVariantsConcatenated = getFirstSelectedVariants();
        rvVariant.setAdapter(new ProductVariantAdapter(this, mContext, response.getProductDetailWithVariant().variants));
        circularPagerIndicator.setViewPager(vpImg);
        circularPagerIndicator.setSnap(true);

        // Nested scrolling is turned off so the list scrolls as part of the page instead of on its
        // own.
        rvVariant.setNestedScrollingEnabled(false);

        setProductVariantDetails();

    }

    /**
     * Applies the current selection key. A known combination updates quantity, price and images.
     * An unknown one empties the quantity choices (which also shows out of stock), clears the
     * images and resets the selection state.
     */
    private void setProductVariantDetails() {
        if (selectedVariantsConcatenated != null && !selectedVariantsConcatenated.isEmpty()) {
            if (variant_combinationsHashMap.containsKey(selectedVariantsConcatenated)) {
                Variant_Combinations variant_combinations = variant_combinationsHashMap.get(selectedVariantsConcatenated);
                setQty();

                if (newsFeedItem != null && newsFeedItem.getContent().getVip_discount_info() != null && newsFeedItem.getContent().getVip_discount_info().isVip_discount_available()) {
                    // Discount amount in currency, for example price 40 at 25 percent gives 40 *
                    // 0.25 = 10.
                    float vipDiscountPrice = variant_combinations.price * (newsFeedItem.getContent().getVip_discount_info().getDiscount_percentage() / 100.0f);
                    DiscountCodeUtils.checkIfMerchandiseVipDiscountExist(this, newsFeedItem, variant_combinations.price, rl_merchandise_discount_layout, tv_vip_discount_info, ll_discount_info);

                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    // The discounted price (for example 40 - 10 = 30) is used only for a VIP user
                    // and a non-zero price; everyone else sees the full price.
                    if (variant_combinations.price != 0 && mainUser != null && mainUser.isObvoMexVip()) {
                        float afterVipDiscountPrice = variant_combinations.price - vipDiscountPrice;
                        productPrice = "" + afterVipDiscountPrice;
                        tcvPrice.setText(AppUtils.formatPrice(afterVipDiscountPrice));
                    } else {
                        productPrice = "" + variant_combinations.price;
                        tcvPrice.setText(AppUtils.formatPrice(variant_combinations.price));
                    }
                } else {
                    productPrice = "" + variant_combinations.price;
                    tcvPrice.setText(AppUtils.formatPrice(variant_combinations.price));
                }

                refreshProductImages();

                if (circularPagerIndicator != null) {
                    circularPagerIndicator.notifyDataSetChanged();
                }

            } else {
                setQtyMaxValue(0, 0);
                refreshProductImages();
                if (circularPagerIndicator != null) {
                    circularPagerIndicator.notifyDataSetChanged();
                }

                // Clearing the selection means Continue finds no combination and does nothing
                // until the user picks a valid combination.
                selectedVariantsConcatenated = null;
                selectedVarients.clear();

            }
        }
    }

    /**
     * Looks up availability by the current combination's id and applies its limits to the quantity
     * dropdown; if there is no availability entry for that id, the dropdown is left as it was.
     */
    private void setQty() {
        if (selectedVariantsConcatenated != null && !selectedVariantsConcatenated.isEmpty()) {
            if (variant_combinationsHashMap.containsKey(selectedVariantsConcatenated)) {
                Variant_Combinations variant_combinations = variant_combinationsHashMap.get(selectedVariantsConcatenated);
                if (responseCombinationHashMap != null && responseCombinationHashMap.containsKey(variant_combinations.get_id())) {
                    AndroidLogger.logMessage("Quantity is = :" + responseCombinationHashMap.get(variant_combinations.get_id()).getRemainingCombinationPerUser());
                    setQtyMaxValue(responseCombinationHashMap.get(variant_combinations.get_id()).getRemainingCombinationPerUser(), responseCombinationHashMap.get(variant_combinations.get_id()).getTotalRemainingInventory());
                }
            }
        }
    }

    private void setPagerAdapter() {
        if (response.getProductDetailWithVariant().getVariant_combinations().size() == 0) {
            return;
        }
        if (selectedVariantsConcatenated != null && !selectedVariantsConcatenated.isEmpty()) {
            if (variant_combinationsHashMap.containsKey(selectedVariantsConcatenated)) {
                Variant_Combinations variant_combinations = variant_combinationsHashMap.get(selectedVariantsConcatenated);
            }
        }
    }

    /**
     * Handles the back icon in the custom action bar and the Continue button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_button_ic:
                onBackPressed();
                break;
            case R.id.tvContinue:
                // A block request is sent only when a quantity is shown and the current key maps
                // to a combination.
                if (!TextUtils.isEmpty(btnQty.getText().trim()) && variant_combinationsHashMap != null && variant_combinationsHashMap.get(selectedVariantsConcatenated) != null) {

                    // Sends the combination id and the quantity text; the handler reports back
                    // through the View callbacks this activity implements.
                    request.requestBlockMerchandise(variant_combinationsHashMap.get(selectedVariantsConcatenated).get_id(), btnQty.getText().toString().trim());
                } else {
                    AndroidLogger.logMessage("Qty not found");
                }
                break;
        }
    }

    @Override
    public void isDropDownTopBtnClicked(boolean isClearClicked) {
        if (isClearClicked) {
            btnQty.setText("1");
        }

    }

    @Override
    public void onItemSelect(int id) {
        AndroidLogger.logMessage("Selected id is  = " + id);
        selectedVariantsConcatenated = getSelectedVariantsConcatenated();
        setProductVariantDetails();
    }

    /**
     * Method to set actionBar.
     */
    private void setActionBar() {
        View view = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);
        ImageView ivHomeIcon = (ImageView) view.findViewById(R.id.home_button_ic);
        TextView title = (TextView) view.findViewById(R.id.custom_header_title);
        if (newsFeedItem != null && newsFeedItem.getContent() != null) {
            // The title is the fixed product details string, set only when the item and its
            // content exist.
            title.setText(getString(R.string.product_details));

        }
        FontManager.setFont(this, "Roboto-Medium.ttf", title);
        ivHomeIcon.setImageResource(R.drawable.ic_action_back);
        ivHomeIcon.setOnClickListener(this);
        ActionBarUtils.setCustomView(this, view);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // The toolbar is only reachable after setCustomView has attached the view to it.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(this, "");
        AppUtils.changeHeaderImageViewTintColor(this, ivHomeIcon);
        AppUtils.setTextColorOnToggle(this, title);
        AppUtils.changeHeaderBackgroundFromApi(this, view);
    }

    @Override
    public void navigateToUserInfoScreen(MerchandiseResponseBean responseBean) {
        ProductForPurchase productForPurchase = new ProductForPurchase();
        productForPurchase.setProduct_title("" + response.getProductDetailWithVariant().title);
        ArrayList<VariantSelModel> arlModel = new ArrayList<>();
        for (int i = 0; i < response.getProductDetailWithVariant().variants.size(); i++) {
            for (int j = 0; j < response.getProductDetailWithVariant().variants.get(i).variant_type_values.size(); j++) {
                if (response.getProductDetailWithVariant().variants.get(i).variant_type_values.get(j).isSelected) {
                    VariantSelModel variantSelModel = new VariantSelModel();
                    variantSelModel.setVariantName(response.getProductDetailWithVariant().variants.get(i).name);
                    variantSelModel.setVariantTitle(response.getProductDetailWithVariant().variants.get(i).variant_type_values.get(j).getValue());
                    arlModel.add(variantSelModel);
                    // Only the first selected value of each variant type is recorded.
                    break;
                }
            }
        }

        VariantSelModel variantSelModel = new VariantSelModel();
        variantSelModel.setVariantName(QUANTITY);
        variantSelModel.setVariantTitle(btnQty.getText());
        arlModel.add(variantSelModel);

        productForPurchase.setArlModel(arlModel);
        productForPurchase.setDescription("" + response.getProductDetailWithVariant().description);
        productForPurchase.setAGift(sendAsAGift.isChecked());
        productForPurchase.setGiftComments(inputSendAsAGift.getText().toString().trim());
        try {
            // If the quantity text is not a number, the quantity is left unset and the method
            // carries on.
            productForPurchase.setQuantity(Integer.parseInt(btnQty.getText()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A quantity that fails to parse here skips the rest of the block, so the next screen is
        // not opened.
        try {
            Concert concert = new Concert();
            concert.setPrice(productPrice);
            concert.setSelectedTicketCount(Integer.parseInt(btnQty.getText()));
            concert.setTotalTicket(Integer.parseInt(btnQty.getText()));
            concert.setName(response.getProductDetailWithVariant().getName_setting());
            concert.setEmail(response.getProductDetailWithVariant().getEmail_setting());
            concert.setGender(response.getProductDetailWithVariant().getGender_setting());
            concert.setPhone(response.getProductDetailWithVariant().getPhone_setting());
            concert.setShippingAddress(response.getProductDetailWithVariant().getShipping_address_setting());
            concert.setAge(response.getProductDetailWithVariant().getAge_setting());

            productForPurchase.setConcert(concert);
            if (selectedVariantsConcatenated != null && !selectedVariantsConcatenated.isEmpty()) {
                if (variant_combinationsHashMap.containsKey(selectedVariantsConcatenated)) {
                    Variant_Combinations variant_combinations = variant_combinationsHashMap.get(selectedVariantsConcatenated);
                    if (variant_combinations.images.size() > 0) {
                        // The first large image of the combination, if it has any, becomes the
                        // product image on the next screen.
                        productForPurchase.setImage_url(variant_combinations.images.get(0).large);

                    }
                }
            }
            // Request code 5 matches the check in onActivityResult, which closes this screen when
            // the details screen returns.
            ProductDetailsActivity.startWithResult(this, 5, responseBean, productForPurchase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the chosen concert and its index.
     */
    public void onConcertItemClick(Concert concert, int selectedConcertIndex) {
        this.selectedConcertIndex = selectedConcertIndex;
        this.concert = concert;
        if (concert.getTicketAvailability() != null)
            concert.getTicketAvailability().getRemainingTicketPerUser();
    }

    @Override
    public void setConcertList(List<Concert> concerts) {
        //not to be implemented
    }

    @Override
    public void showLoading() {
        showProgressDialog(R.string.dialog_msg_wait);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    /**
     * A null response, or an HTTP status from 500 to 599, shows a dialog that closes the activity
     * when dismissed; any other error is shown by showResponseError and the screen stays open.
     */
    @Override
    public void showError(Response response) {
        if (response == null) {
            showDialogWithOneButton(getString(R.string.vr_something_went_wrong),
                    getString(R.string.button_ok), new IDialogListener() {
                        @Override
                        public void onDialogAction(String tag, String action) {
                            finish();
                        }
                    }, false);

        } else {if (response.getHttpStatusCode() > 499 && response.getHttpStatusCode() < 600) {
            showMsgServerError(getString(R.string.vr_something_went_wrong));
            showDialogWithOneButton(getString(R.string.vr_something_went_wrong),
                    getString(R.string.button_ok), new IDialogListener() {
                        @Override
                        public void onDialogAction(String tag, String action) {
                            finish();
                        }
                    }, false);
        } else {
            showResponseError(response);
        }}
    }

    /**
     * method to set All the product details
     */
    private void setProductDetails() {
        tvPName.setText(newsFeedItem.getContent().getTitle() == null ? "" : newsFeedItem.getContent().getTitle());

        tvTitle.setText(response.getProductDetailWithVariant().title);
        setRecycleAdapter();
        setPagerAdapter();
        webViewSettings();
    }

    /**
     * Runs the product and availability requests off the main thread. The main-thread callbacks
     * show and hide the progress dialog and choose between showing the product and showing an
     * error.
     */
    class GetProductVariant extends AsyncTask<String, String, Response> {

        /**
         * Show progress when download started
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(R.string.dialog_msg_wait);
        }

        /**
         * Loads the product details and the availability of its variant combinations
         *
         * @return the product detail response, or the failed availability response
         */
        @Override
        protected Response doInBackground(String... strings) {
            // Without a feed item or an access token, no request is made and the current value of
            // response is returned.
            if (newsFeedItem != null) {

                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                if (accessToken != null) {
                    // The product is stored in the activity field, so other methods read it after
                    // the task finishes.
                    response = (MerchandiseItem) RestContext.getMerchandiseProductDetail(accessToken.getAccessToken(), "" + newsFeedItem.getContent().get_id());
                    if (response != null && response.getProductDetailWithVariant() != null && response.getProductDetailWithVariant().getVariant_combinations().size() > 0) {
                        List<String> stringList = new ArrayList<>();
                        for (Variant_Combinations variantCombinations : response.getProductDetailWithVariant().getVariant_combinations()) {
                            stringList.add(String.valueOf(variantCombinations.get_id()));
                        }

                        if (stringList.size() > 0) {
                            // A local variable that hides the activity field; a failed
                            // availability response is returned as it is, so onPostExecute reports
                            // that error instead of showing the product.
                            Response response = RestContext.getMerchandiseAvailability(stringList);
                            if (!response.isSuccess()) return response;
                            VariantsAvailabilityBean availabilityBeanResponse = (VariantsAvailabilityBean) response;
                            AndroidLogger.logMessage("availabilityBeanResponse:  " + new Gson().toJsonTree(availabilityBeanResponse));
                            if (availabilityBeanResponse.getCombinationInfo() != null && availabilityBeanResponse.getCombinationInfo().size() > 0) {
                                for (int i = 0; i < availabilityBeanResponse.getCombinationInfo().size(); i++) {
                                    // Availability entries are keyed by combination id; a repeated
                                    // id keeps the last entry.
                                    responseCombinationHashMap.put(availabilityBeanResponse.getCombinationInfo().get(i).getId(), availabilityBeanResponse.getCombinationInfo().get(i));
                                }
                                setProductVariantDetails();
                            }
                        }
                        // Builds the lookup key for each combination by sorting its variant values
                        // and joining them with commas, for example values 12 and 4 become "4,12".
                        // The selection side sorts and joins the same way, so the order of values
                        // does not matter.
                        for (Variant_Combinations variant_combinations : response.getProductDetailWithVariant().getVariant_combinations()) {

                            StringBuilder stringBuilder = new StringBuilder();
                            Collections.sort(variant_combinations.variant_values);

                            for (int i = 0; i < variant_combinations.variant_values.size(); i++) {
                                if (i == variant_combinations.variant_values.size() - 1)
                                    stringBuilder.append(variant_combinations.variant_values.get(i));
                                else
                                    stringBuilder.append("" + variant_combinations.variant_values.get(i) + ",");
                            }
                            variant_combinationsHashMap.put(stringBuilder.toString(), variant_combinations);
                        }
                    }
                } else {
                    Log.e(ProductVariantActivity.class.getSimpleName(), " Auth token is no valid");
                }

            }
            // Returns the product detail field, which onPostExecute checks for success.
            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            Log.e(ProductVariantActivity.class.getSimpleName(), "" + response);
            // Success shows the product; a non-null failure whose rest error code is not 41 is
            // handled by HTTP status; a null response or error code 41 falls through to the
            // generic dialog that closes the screen.
            if (response != null && response.isSuccess()) {
                setProductDetails();
            } else if (response != null && (response.getRestError() == null || response.getRestError().getErrorCode() != 41)) {
                if (response.getHttpStatusCode() > 499 && response.getHttpStatusCode() < 600) {
                    showMsgServerError(getString(R.string.vr_something_went_wrong));
                    showDialogWithOneButton(getString(R.string.vr_something_went_wrong),
                            getString(R.string.button_ok), new IDialogListener() {
                                @Override
                                public void onDialogAction(String tag, String action) {
                                    finish();
                                }
                            }, false);
                } else {
                    showResponseError(response);
                }
            } else {
                showDialogWithOneButton(getString(R.string.vr_something_went_wrong),
                        getString(R.string.button_ok), new IDialogListener() {
                            @Override
                            public void onDialogAction(String tag, String action) {
                                finish();
                            }
                        }, false);
            }
            // The progress dialog is dismissed on every path.
            hideLoading();
        }
    }

    /**
     * @return product selected variant values
     */
    private String getFirstSelectedVariants() {
        for (VariantTypes variantTypes : response.getProductDetailWithVariant().variants) {
            variantTypes.variant_type_values.get(0).setSelected(true);
            selectedVarients.add(variantTypes.variant_type_values.get(0)._id);
        }
        Collections.sort(selectedVarients);
        return TextUtils.join(",", selectedVarients);
    }

    /**
     * @return product selected variant values
     */
    private String getSelectedVariantsConcatenated() {
        // The list is cleared first so the key reflects only the current isSelected flags; null
        // entries are skipped.
        selectedVariantsConcatenated = null;
        selectedVarients.clear();
        for (int i = 0; i < response.getProductDetailWithVariant().variants.size(); i++) {
            for (int j = 0; j < response.getProductDetailWithVariant().variants.get(i).variant_type_values.size(); j++) {
                if (response.getProductDetailWithVariant().variants.get(i).variant_type_values.get(j) != null && response.getProductDetailWithVariant().variants.get(i).variant_type_values.get(j).isSelected) {
                    selectedVarients.add(response.getProductDetailWithVariant().variants.get(i).variant_type_values.get(j)._id);
                }
            }
        }
        Collections.sort(selectedVarients);
        return TextUtils.join(",", selectedVarients);
    }

    /**
     * Reloads the slider images for the current key. A combination with images shows the pager at
     * its first page; a combination without images, or a key with no combination, shows the empty
     * view. A null or empty key only clears the list and returns. Any exception is caught so image
     * problems do not stop the screen.
     */
    private void refreshProductImages() {
        try {
            arrayList.clear();

            if (selectedVariantsConcatenated == null || selectedVariantsConcatenated.isEmpty()) {
                return;
            }
            if (variant_combinationsHashMap.containsKey(selectedVariantsConcatenated)) {
                Variant_Combinations variant_combinations = variant_combinationsHashMap.get(selectedVariantsConcatenated);

                arrayList.addAll(variant_combinations.images);

                if (arrayList.size() > 0) {
                    ivEmptyView.setVisibility(View.GONE);
                    vpImg.setVisibility(View.VISIBLE);

                    // The adapter gets the same list object it already holds and then rebuilds its
                    // pages.
                    sliderAdapter.notifyDataSet(arrayList);
                    if (vpImg != null && arrayList.size() > 0) {
                        vpImg.setCurrentItem(0);

                    }


                } else {
                    ivEmptyView.setVisibility(View.VISIBLE);
                    vpImg.setVisibility(View.GONE);
                }
            } else if (arrayList != null && sliderAdapter != null) {
                arrayList.clear();
                sliderAdapter.notifyDataSetChanged();
                ivEmptyView.setVisibility(View.VISIBLE);
                vpImg.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 is the one used when opening the details screen, so its return closes
        // this screen whatever the result code is.
        if (requestCode == 5) {
            finish();
        }
    }

    /**
     * Image slider adapter for the images of the selected variant combination
     */
    private class SliderAdapter extends PagerAdapter {

        /**
         * Pages of the image pager, one per large image of the selected combination.
         */
        ProgressBar imageProgressBar;
        List<Variant_Combinations.Images_Variant> coverPhoto;

        SliderAdapter(List<Variant_Combinations.Images_Variant> coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        @Override
        public int getCount() {
            return coverPhoto.size();
        }

        /**
         * Replaces the image list and tells the pager to rebuild its pages.
         */
        public void notifyDataSet(List<Variant_Combinations.Images_Variant> coverPhotos) {
            this.coverPhoto = coverPhotos;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.product_item_gallery_image, null);
            ImageView cover_image = (ImageView) itemView.findViewById(R.id.item_gallery_image);
            final ProgressBar imageProgressBar = (ProgressBar) itemView.findViewById(R.id.pbImageLoadingGallery);

            // Starts loading only when the large image URL is not blank; otherwise the progress
            // bar is hidden at once.
            if (!StringUtils.isBlank("" + coverPhoto.get(position).large)) {

                // The progress bar shows while an image loads and is hidden on completion, failure
                // or cancellation.
                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.GONE);
                    }
                };
                ImageHelper.displayDefaultImageWithListener("" + coverPhoto.get(position).large, cover_image, imageLoadingListener);
            } else {
                imageProgressBar.setVisibility(View.GONE);
            }

            // Tapping an image with a URL opens it in ImageViewActivity, passing the URL as the
            // intent data.
            cover_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!StringUtils.isBlank("" + coverPhoto.get(position).large)) {

                        Intent intent = new Intent(getBaseContext(), ImageViewActivity.class);
                        intent.setData(Uri.parse("" + coverPhoto.get(position).large));
                        startActivity(intent);
                    }
                }
            });

            // The page is added to the pager container; destroyItem removes it again.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((CustomViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and recreate every page on each data
            // change, so switching combinations never shows stale images.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
