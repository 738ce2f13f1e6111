package com.obvomex.ObvoMex.ui.concert;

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

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.BlockSeatsResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.PersonalInformationActivity;
import com.obvomex.ObvoMex.ui.adapter.ShowSelectedVariantAdapter;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.uiModel.VariantSelModel;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;

/**
 * The held (blocked) seats of one concert for review: the show, its date and venue, the
 * ticket count and the totals, with a countdown for how long the seats stay held. Back asks before
 * releasing the seats; Continue goes on to the buyer's details (PersonalInformationActivity), and
 * result code 5 from there is passed back up the chain.
 */
public class ConcertDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_CONCERT = "concert_info";
    private static final String EXTRA_BLOCK_SEAT = "block_seat_info";
    private static final String EXTRA_TITLE = "concert_title";

    private Concert concert;
    private BlockSeatsResponse blockSeatInfo;
    private String title;
    private TextView btnBuy, tvTotalTxt, tvTotal, tvSubTotal, tvItems, tvTitle, tvPrice, tvTime;
    private LinearLayout llTimer;

    /**
     * @param ticketCount   how many seats are held
     * @param title         the ticket card's title
     * @param blockResponse the hold
     */
    public static void startActivityForResult(Activity activity, int requestCode, Concert concert, int ticketCount,
                                              String title, BlockSeatsResponse blockResponse) {
        concert.setSelectedTicketCount(ticketCount);
        concert.setTotalTicket(ticketCount);
        Intent intent = new Intent(activity, ConcertDetailActivity.class);
        intent.putExtra(EXTRA_CONCERT, concert);
        intent.putExtra(EXTRA_BLOCK_SEAT, (Parcelable) blockResponse);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        concert = getIntent().getParcelableExtra(EXTRA_CONCERT);
        blockSeatInfo = getIntent().getParcelableExtra(EXTRA_BLOCK_SEAT);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        initViews();
        setActionBar();
        setCountDown();
    }

    /**
     * The hold is released by seat id when the time runs out. Without a community in the session
     * the timer is set up but never started.
     */
    private void setCountDown() {
        CountDownSingleton.getInstance().init(blockSeatInfo.getSeat_id(), true);
        if (AppSession.getInstance().getCommunity() != null && AppSession.getInstance().getCommunity().getItem_lock_time() != null) {
            Integer minutes = AppSession.getInstance().getCommunity().getItem_lock_time();
            CountDownSingleton.getInstance().startTimer(minutes * 60 * 1000);
        }
    }

    private void initViews() {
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
        findViewById(R.id.ivProductImg).setVisibility(View.GONE);

        TextView thisAsGiftButton = (TextView) findViewById(R.id.this_as_a_gift_btn);
        TextView commentTextForGift = (TextView) findViewById(R.id.comment_text_for_gift);
        if (concert.isAGift()) {
            thisAsGiftButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            thisAsGiftButton.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(concert.getGiftComments())) {
                commentTextForGift.setText(concert.getGiftComments());
                commentTextForGift.setVisibility(View.VISIBLE);
            } else {
                commentTextForGift.setVisibility(View.GONE);
            }
        } else {
            thisAsGiftButton.setVisibility(View.GONE);
            commentTextForGift.setVisibility(View.GONE);
        }

        tvTitle.setText(title);
        try {
            float price = Float.parseFloat(concert.getPrice());
            tvPrice.setText(AppUtils.formatPrice(price));
            setTextQtyNAmt(price, concert.getSelectedTicketCount());
        } catch (Exception e) {
            // No readable price: the totals stay empty.
            AndroidLogger.logErrorMessage(e.getMessage());
        }
        tvTotalTxt.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        tvSubTotal.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        btnBuy.setOnClickListener(this);

        RecyclerView rvDetails = (RecyclerView) findViewById(R.id.rvVariants);
        rvDetails.setLayoutManager(new LinearLayoutManager(this));
        rvDetails.setNestedScrollingEnabled(false);
        rvDetails.setAdapter(new ShowSelectedVariantAdapter(ShowSelectedVariantAdapter.HORIZONTAL_ROW, this, getDetailRows()));
    }

    /**
     * Date, venue, address and ticket count, as label and value rows.
     */
    private ArrayList<VariantSelModel> getDetailRows() {
        ArrayList<VariantSelModel> rows = new ArrayList<>();
        addRow(rows, getString(R.string.screensb_concert_date), DateUtils.getFormattedDateForConcert(concert.getStartTime()));
        addRow(rows, getString(R.string.screensb_concert_venue), concert.getVenueName());
        addRow(rows, getString(R.string.screensb_concert_address), concert.getAddress());
        addRow(rows, getString(R.string.screensb_concert_tickets), String.valueOf(concert.getSelectedTicketCount()));
        return rows;
    }

    private static void addRow(ArrayList<VariantSelModel> rows, String label, String value) {
        if (StringUtils.isBlank(value)) {
            return;
        }
        VariantSelModel row = new VariantSelModel();
        row.setVariantName(label);
        row.setVariantTitle(value);
        rows.add(row);
    }

    /**
     * "Items (price x count):" with the "x" smaller, and the totals; a free show says "proceed".
     */
    private void setTextQtyNAmt(float price, int count) {
        String itemsText = getString(R.string.items) + " (" + AppUtils.formatPrice(price) + " x " + count + "):";
        int separatorPos = itemsText.lastIndexOf(" x ") + 1;
        SpannableString string = new SpannableString(itemsText);
        string.setSpan(new RelativeSizeSpan(0.7f), separatorPos, separatorPos + 1, 0);
        tvItems.setText(string);
        float total = price * count;
        tvSubTotal.setText(AppUtils.formatPrice(total));
        tvTotal.setText(AppUtils.formatPrice(total));
        if (total == 0.0f) {
            btnBuy.setText(getString(R.string.proceed));
        } else {
            btnBuy.setText(getString(R.string.text_continue) + " - " + AppUtils.formatPrice(total));
        }
    }

    private void setActionBar() {
        View customActionBar = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);
        ImageView ivBack = (ImageView) customActionBar.findViewById(R.id.home_button_ic);
        TextView tvHeader = (TextView) customActionBar.findViewById(R.id.custom_header_title);
        tvHeader.setText(getString(R.string.order_details));
        FontManager.setFont(this, "Roboto-Medium.ttf", tvHeader);
        ivBack.setImageResource(R.drawable.ic_action_back);
        ivBack.setOnClickListener(this);

        ActionBarUtils.setCustomView(this, customActionBar);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        if (customActionBar.getParent() instanceof Toolbar) {
            Toolbar parent = (Toolbar) customActionBar.getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }
        ActionBarUtils.setTitle(this, "");
        AppUtils.changeHeaderImageViewTintColor(this, ivBack);
        AppUtils.setTextColorOnToggle(this, tvHeader);
        AppUtils.changeHeaderBackgroundFromApi(this, customActionBar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_button_ic:
                onBackPressed();
                break;
            case R.id.tvBuy:
                openPersonalInformation();
                break;
        }
    }

    /**
     * Backing out releases the held seats, after the user confirms.
     */
    @Override
    public void onBackPressed() {
        showDialog(getString(R.string.confirm_cancel_booking_of_product_dialog), getString(R.string.button_no),
                getString(R.string.button_yes), new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String result) {
                        if ("ok".equals(result)) {
                            new UnBlockSeatAsyncTask(blockSeatInfo.getSeat_id(), ConcertDetailActivity.this, true).execute();
                        }
                    }
                });
    }

    private void openPersonalInformation() {
        Intent intent = new Intent(this, PersonalInformationActivity.class);
        intent.putExtra(EXTRA_CONCERT, concert);
        intent.putExtra(EXTRA_BLOCK_SEAT, (Parcelable) blockSeatInfo);
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown outlives this screen; it is pointed back at this screen's timer.
        CountDownSingleton.getInstance().setView(tvTime, llTimer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 5) {
            setResult(5, new Intent());
            finish();
        }
    }
}
