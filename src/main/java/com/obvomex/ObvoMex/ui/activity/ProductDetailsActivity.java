/*
 * Shows the order summary for a blocked merchandise item, runs a purchase lock countdown, and lets
 * the user either continue to personal information or cancel the block. onCreate first reads the
 * extras into blockMerchandiseInfo, productForPurchase and concert. It then fills the views and
 * totals from the product, builds the custom action bar, and starts the shared CountDownSingleton
 * keyed by the purchase id. Back presses ask for confirmation and, on "ok", run
 * UnBlockMerchandiseAsyncTask for that purchase id. Continuing opens PersonalInformationActivity;
 * when any child returns result code 5, this screen also sets result 5 and finishes, passing it
 * down the stack.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.ui.adapter.ShowSelectedVariantAdapter;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.merchandise.UnBlockMerchandiseAsyncTask;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.Objects;

public class ProductDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key for a Concert read in getIntentData; a product found in "productBundle" replaces
     * that concert with its own.
     */
    public static final String KEY_DATA = "data";
    /**
     * Its purchase id keys both the countdown and the unblock task, and both read it without a
     * null check, so the "merchandise_info" extra must be present.
     */
    private MerchandiseResponseBean blockMerchandiseInfo;
    private ProductForPurchase productForPurchase = null;
    private RecyclerView rvVariants;
    private TextView btnBuy, tvTotalTxt, tvTotal, tvSubTotal, tvItems, tvTitle, tvPrice, tvTime;
    private ImageView ivProductImg;
    private LinearLayout llTimer;
    private Concert concert;
    private NewsFeedItem newsFeedItem;

    /**
     * The product goes inside a nested bundle ("productBundle" / "product"), while the merchandise
     * info is a top-level extra; getIntentData reads both from those exact places. The screen is
     * started with the given request code.
     */
    public static void startWithResult(Activity activity, int requestCode, MerchandiseResponseBean blockMerchandiseResponseBean, ProductForPurchase productForPurchase){
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", productForPurchase);
        intent.putExtra("productBundle", bundle);
        // The cast selects the Parcelable overload of putExtra, matching the getParcelableExtra
        // read in getIntentData.
        intent.putExtra("merchandise_info", (Parcelable) blockMerchandiseResponseBean);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        // Must run before initViews and setCountDown, which read the fields it fills.
        getIntentData();
        initViews();
        setActionBar();
        setCountDown();
    }

    private void setCountDown() {
        // The countdown is identified by the purchase id turned into a string.
        CountDownSingleton.getInstance().init(blockMerchandiseInfo.getPurchaseId() + "", false);

        // With no community in the session, the timer is initialised but never started.
        if (AppSession.getInstance().getCommunity() != null) {
            AndroidLogger.logMessage("getItem_lock_time:  " + AppSession.getInstance().getCommunity().getItem_lock_time());
            Integer timeInMinuts = AppSession.getInstance().getCommunity().getItem_lock_time();
            // The lock time is given in minutes and converted to milliseconds, e.g. 15 gives 15 *
            // 60 * 1000 = 900000; the Integer is unboxed, so a community here must supply a lock
            // time.
            CountDownSingleton.getInstance().startTimer(timeInMinuts * 60 * 1000);
        }
    }

    private void getIntentData() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("merchandise_info")) {
                blockMerchandiseInfo = getIntent().getParcelableExtra("merchandise_info");
            }

            if(getIntent() != null) {
                if (getIntent().hasExtra("merchandise_info")) {
                    blockMerchandiseInfo = getIntent().getParcelableExtra("merchandise_info");
                }
                if (getIntent().hasExtra(KEY_DATA)) {
                    concert = getIntent().getParcelableExtra(KEY_DATA);
                }
                if (getIntent().getExtras() != null){
                    // Both the nested bundle and its "product" entry must be non-null before the
                    // product is read.
                    if (getIntent().getExtras().getBundle("productBundle") != null &&
                            Objects.requireNonNull(getIntent().getExtras().getBundle("productBundle"))
                                    .getParcelable("product") != null) {
                        try {
                            productForPurchase = Objects.requireNonNull(getIntent().getExtras().getBundle("productBundle"))
                                    .getParcelable("product");
                            if (productForPurchase != null) {
                                // The product's concert wins over any concert read from KEY_DATA;
                                // this concert is what gets forwarded as "concert_info" on
                                // continue.
                                concert = productForPurchase.getConcert();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void initViews() {
        rvVariants = (RecyclerView) findViewById(R.id.rvVariants);
        btnBuy = (TextView) findViewById(R.id.tvBuy);
        btnBuy.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        tvTime = (TextView) findViewById(R.id.tvTime);
        llTimer = (LinearLayout) findViewById(R.id.llTimer);
        tvTotalTxt = (TextView) findViewById(R.id.tvTotalTxt);
        tvSubTotal = (TextView) findViewById(R.id.tvSubTotal);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvItems = (TextView) findViewById(R.id.tvItems);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        ivProductImg = (ImageView) findViewById(R.id.ivProductImg);

        TextView thisAsGiftButton = findViewById(R.id.this_as_a_gift_btn);
        TextView commentTextForGift = findViewById(R.id.comment_text_for_gift);

        // check if the product was selected as a gift
        if (productForPurchase != null && productForPurchase.isAGift()){
            thisAsGiftButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            thisAsGiftButton.setVisibility(View.VISIBLE);
            commentTextForGift.setVisibility(View.VISIBLE);
            // A gift with empty or null comments still shows the gift label but hides the comment
            // text.
            if (productForPurchase.getGiftComments() != null && !productForPurchase.getGiftComments().isEmpty()){
                commentTextForGift.setText(productForPurchase.getGiftComments());
            }else {
                commentTextForGift.setVisibility(View.GONE);
            }
        }else {
            thisAsGiftButton.setVisibility(View.GONE);
            commentTextForGift.setVisibility(View.GONE);
        }

        if(productForPurchase!=null){
            tvTitle.setText(productForPurchase.getProduct_title());
            try{
                // The price is parsed from the concert's string; a missing or non-numeric price
                // throws, is logged, and leaves the price, item line, totals and button text
                // unset.
                float price = Float.parseFloat(productForPurchase.getConcert().getPrice());
                tvPrice.setText(AppUtils.formatPrice(price));
                setTextQtyNAmt(price, productForPurchase.getQuantity());
            }catch (Exception e){
                AndroidLogger.logErrorMessage(e.getMessage());
            }
            if (productForPurchase.getImage_url() != null){
                Glide.with(this).load(productForPurchase.getImage_url()).placeholder(R.drawable.thumb).error(
                        R.drawable.thumb).into(ivProductImg);
            }
        }

        tvTotalTxt.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        tvSubTotal.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));

        btnBuy.setOnClickListener(this);
        setDataNSetAdapter();
    }

    private void setTextQtyNAmt(float amt, int quantity) {
        try{
            // For a price of 10 and quantity 3 this builds the localized items label followed by "
            // (<formatted 10> x 3):".
            String strBtnText = getString(R.string.items)+ " ("+AppUtils.formatPrice(amt) + " x "+quantity+"):";
            // Takes the first 'x' anywhere in the text, which is the separator only when the label
            // and formatted price contain none; that single character is drawn at 70% size.
            int separatorPos = strBtnText.indexOf("x");
            SpannableString string = new SpannableString(strBtnText);
            string.setSpan(new RelativeSizeSpan(0.7f), separatorPos, separatorPos + 1, 0);
            tvItems.setText(string);
            // amt becomes the line total, e.g. 10 * 3 = 30, shown as both subtotal and total.
            amt = amt * quantity;
            tvSubTotal.setText(AppUtils.formatPrice(amt));
            tvTotal.setText(AppUtils.formatPrice(amt));
            // A zero total shows the plain proceed label; otherwise the button reads the continue
            // label followed by " - " and the formatted total.
            if (amt == 0.0f) {
                changeContinueBtnTextForZeroPrice(amt);
            } else {
                String btnText = getString(R.string.text_continue);
                btnBuy.setText(btnText + " - " + AppUtils.formatPrice(amt));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setDataNSetAdapter() {
        rvVariants.setLayoutManager(new LinearLayoutManager(this));
        rvVariants.setNestedScrollingEnabled(false);
        // Without a product no adapter is set, so the variants list stays empty.
        if(productForPurchase!=null){
            ShowSelectedVariantAdapter  adapter= new ShowSelectedVariantAdapter(1,this,productForPurchase.getArlModel());
            rvVariants.setAdapter(adapter);
        }
    }
    private void setActionBar() {
        View customActionBar = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);
        ImageView ivBack = (ImageView) customActionBar.findViewById(R.id.home_button_ic);
        TextView tvTitle = (TextView) customActionBar.findViewById(R.id.custom_header_title);

        // The order-details title is set only when a product exists; otherwise the header keeps
        // its layout text.
        if(productForPurchase!=null){
            try{
                String titleTxt;
                titleTxt = getString(R.string.order_details);
                tvTitle.setText(titleTxt);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        FontManager.setFont(this,"Roboto-Medium.ttf",tvTitle);

        ivBack.setImageResource(R.drawable.ic_action_back);
        ivBack.setOnClickListener(this);

        ActionBarUtils.setCustomView(this, customActionBar);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // Assumes the custom view was attached directly to a Toolbar; zeroing its padding and
        // insets lets the custom header span the full width.
        Toolbar parent =(Toolbar) customActionBar.getParent();
        parent.setPadding(0,0,0,0);
        parent.setContentInsetsAbsolute(0,0);

        // Clears the default title so only the custom header title shows.
        ActionBarUtils.setTitle(this, "");

        //change image tint color according to cms
        AppUtils.changeHeaderImageViewTintColor(this,ivBack);

        // color change on toggle
        AppUtils.setTextColorOnToggle(this,tvTitle);

        AppUtils.changeHeaderBackgroundFromApi(this, customActionBar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_button_ic:
                // The back icon goes through onBackPressed, so it also asks for confirmation.
                onBackPressed();
                break;

            case R.id.tvBuy:
                callPersonalInformationActivity();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; only the confirmed unblock task, handed this
        // activity, can act on it.
        showConfirmationDialog();
    }

    private void showConfirmationDialog(){
        showDialog(getString(R.string.confirm_cancel_booking_of_product_dialog), getString(R.string.button_no),
                getString(R.string.button_yes), new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String result) {
                        // Only an "ok" result unblocks; any other result leaves the screen open
                        // and the item still blocked.
                        if (result.equals("ok")) {
                            new UnBlockMerchandiseAsyncTask("" + blockMerchandiseInfo.getPurchaseId(), ProductDetailsActivity.this, true).execute();
                        }
                    }
                });
    }
    private void callPersonalInformationActivity() {
        Intent intent = new Intent(this,PersonalInformationActivity.class);
        Bundle b = new Bundle();
        // The same bundle is nested as "productBundle", and after the extra puts below, putExtras
        // also copies all its entries, including concert_info, merchandise_info and navigation 2,
        // as top-level extras.
        b.putParcelable("product", productForPurchase);
        intent.putExtra("productBundle", b);

        b.putParcelable("concert_info",concert);
        b.putParcelable("merchandise_info", blockMerchandiseInfo);
        b.putInt("navigation",2);
        intent.putExtras(b);
        // onActivityResult checks only the result code, not this request code.
        startActivityForResult(intent,5);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the shared countdown to this screen's views on each resume, including after
        // returning from PersonalInformationActivity.
        CountDownSingleton.getInstance().setView(tvTime,llTimer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 5 from any child closes this screen with the same code.
        if (resultCode == 5){
            comeToFeedMerchandiseActivity();
        }
    }

    private void comeToFeedMerchandiseActivity() {
        Intent intent = new Intent();
        setResult(5, intent);
        finish();
    }

    private void changeContinueBtnTextForZeroPrice(float amt) {
        if(amt==0.0f){
            if(btnBuy!=null)
                btnBuy.setText(getString(R.string.proceed));
        }
    }
}
