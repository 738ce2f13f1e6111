/*
 * Lets the user choose or add a payment card, then pays for a concert or a product. On start it
 * reads the intent extras, builds a custom action bar and fetches the saved card in the
 * background. A saved card brings up SavedCardFragment; otherwise AddCreditCardFragment is shown,
 * and both are swapped into the same frame container. The fragments call back through the listener
 * methods to switch views or start payment; every payment path puts a fresh idempotency key and a
 * card id on the shared TicketPurchaseRequest and then runs PayNowAsyncTask. A successful payment
 * opens a confirmation screen for result, and result code 5 from that screen is passed back to
 * this activity's caller.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.api.model.response.ListCardResponse;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.activity.AddCreditCardFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.SavedCardFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FontManager;

import java.net.HttpURLConnection;
import java.util.UUID;

public class AddCreditCardActivity extends BaseActivity implements
        View.OnClickListener, AddCreditCardFragment.AddCreditCardListener, SavedCardFragment.SavedCardCallbacks {

    /**
     * These keys read the starting intent and also fill the fragment argument bundles and the
     * confirmation intent; for NAVIGATION_FROM only the key's presence matters here.
     */
    public static final String IS_FROM_SETTINGS = "is_from_settings";
    public static final String EXTRA_CONCERT_INFO = "concert_info";
    public static final String EXTRA_PURCHASE_TICKET_REQ = "purchase_ticket_req";
    public static final String EXTRA_MERCHANDISE_INFO = "merchandise_info";
    public static final String EXTRA_PURCHASE_PRODUCT = "product";
    public static final String EXTRA_PURCHASE_PRODUCT_BUNDLE = "productBundle";
    public static final String EXTRA_BLOCK_SEAT_INFO = "block_seat_info";
    public static final String NAVIGATION_FROM = "navigation";
    private boolean isFromSettings;
    private Concert concert;
    private TicketPurchaseRequest ticketPurchaseRequest;
    /**
     * Set when the user leaves the saved-card view for a new-card form, so that Back returns to
     * the saved card instead of closing the activity.
     */
    private boolean isUseAnotherCard;
    /**
     * Holds the card last loaded from or saved on the server; onPayNowClicked and the Back path
     * both read it.
     */
    private AddCardResponse savedCard;
    private TextView tvTime;
    private LinearLayout llTimer;
    /**
     * True only when the intent carried NAVIGATION_FROM, whatever its value; it selects the
     * product confirmation screen and adds the flag to fragment arguments.
     */
    private Boolean isFromProductDetails = false;
    private ProductForPurchase productForPurchase = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data must be read before the views are built, because setActionBar and intiViews
        // both branch on isFromSettings.
        initIntentData();
        setContentView(R.layout.activity_add_credit_card);
        setActionBar();
        intiViews();
        // GetCreditCardsAsyncTask dismisses this dialog in onPostExecute on every outcome.
        showProgressDialog(R.string.dialog_msg_wait);
        new GetCreditCardsAsyncTask().execute();
    }

    private void intiViews() {
        tvTime = findViewById(R.id.tvTime);
        llTimer = findViewById(R.id.llTimer);
        if (isFromSettings)
             llTimer.setVisibility(View.GONE);
        else
             llTimer.setVisibility(View.VISIBLE);

        // CountDownSingleton gets this screen's timer views here and again in onResume.
        CountDownSingleton.getInstance().setView(tvTime, llTimer);

    }

    private void initIntentData() {
        Intent intent = getIntent();
        isFromSettings = intent.getBooleanExtra(IS_FROM_SETTINGS, false);
        concert = (Concert) intent
                .getParcelableExtra(EXTRA_CONCERT_INFO);
        ticketPurchaseRequest = (TicketPurchaseRequest) intent.getParcelableExtra(EXTRA_PURCHASE_TICKET_REQ);

        if (intent.hasExtra(NAVIGATION_FROM)) {
            isFromProductDetails = true;
            productForPurchase = (ProductForPurchase) intent.getParcelableExtra(EXTRA_PURCHASE_PRODUCT);
        }
    }

    private void setActionBar() {
        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated with no parent; ActionBarUtils.setCustomView attaches it afterwards.
        View customBar = inflator.inflate(R.layout.custom_action_bar_concert, null);
        ImageView backButton = customBar.findViewById(R.id.home_button_ic);
        TextView barHeader = customBar.findViewById(R.id.custom_header_title);
        if (isFromSettings)
            barHeader.setText(getString(R.string.settings_my_saved_card));
        else
            barHeader.setText(getString(R.string.settings_title_payment));
        FontManager.setFont(this, "Roboto-Medium.ttf", barHeader);
        backButton.setImageResource(R.drawable.ic_action_back);
        backButton.setOnClickListener(this);
        ActionBarUtils.setCustomView(this, customBar);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // The parent exists only after setCustomView has run, so this step must follow it; zero
        // padding and insets let the custom bar span the whole toolbar.
        Toolbar parent = (Toolbar) customBar.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(this, "");
        AppUtils.changeHeaderImageViewTintColor(this, backButton);
        AppUtils.setTextColorOnToggle(this, barHeader);
        AppUtils.changeHeaderBackgroundFromApi(this, customBar);
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.home_button_ic:
                onBackPressed();
                break;
        }

    }

    @Override
    public void onCardRemoved() {
        // After a card is removed, the add-card form is shown with the save-card option turned
        // off.
        showAddCreditCardFragment(false);
    }

    @Override
    public void onPayNowClicked() {
        showProgressDialog(R.string.dialog_msg_wait);
        // Each attempt gets a new key: a random UUID with its dashes removed, leaving 32 hex
        // characters. Two presses therefore send two different keys.
        ticketPurchaseRequest.setIdempotency_key(UUID.randomUUID().toString().replace("-", ""));
        ticketPurchaseRequest.setId(savedCard.getId());
        new PayNowAsyncTask(ticketPurchaseRequest).execute();
    }

    @Override
    public void onUseAnotherCardClicked() {
        isUseAnotherCard = true;
        // The flag must be set before the form replaces the saved-card view, so that onBackPressed
        // can bring that view back.
        showAddCreditCardFragment(false);
    }

    private void showAddCreditCardFragment(boolean isToShowSaveCard) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(AddCreditCardActivity.IS_FROM_SETTINGS, isFromSettings);
        // Plain string key read by AddCreditCardFragment; true is passed only when no card was
        // found outside settings.
        bundle.putBoolean("is_to_show_save_card", isToShowSaveCard);

        if (isFromProductDetails) {
            bundle.putInt(NAVIGATION_FROM, 1);
        }

        AddCreditCardFragment addCreditCardFragment = new AddCreditCardFragment();
        addCreditCardFragment.setArguments(bundle);
        // replace keeps a single fragment in frame_container. commitAllowingStateLoss lets the
        // swap run even after the activity state has been saved, as can happen when it is called
        // from onPostExecute.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, addCreditCardFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void cardSavedOnServer(AddCardResponse addCardResponse) {
        // Stored so that onPayNowClicked and the Back path can reach this card later.
        savedCard = addCardResponse;
        Bundle bundle = new Bundle();
        bundle.putBoolean(AddCreditCardActivity.IS_FROM_SETTINGS, isFromSettings);
        bundle.putParcelable("extra_card_info", addCardResponse);

        if (isFromProductDetails) {
            bundle.putInt(NAVIGATION_FROM, 1);
        }

        SavedCardFragment fragment = new SavedCardFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void payNowClicked(String id) {
        showProgressDialog(R.string.dialog_msg_wait);
        ticketPurchaseRequest.setIdempotency_key(UUID.randomUUID().toString().replace("-", ""));
        ticketPurchaseRequest.setId(id);
        new PayNowAsyncTask(ticketPurchaseRequest).execute();
    }

    /**
     * Sends the payment off the main thread and reports the outcome on it. It keeps its own
     * reference to the request so the later steps read the values that were sent.
     */
    public class PayNowAsyncTask extends AsyncTask<Void, Void, Response> {

        private final TicketPurchaseRequest ticketPurchaseRequest;

        public PayNowAsyncTask(TicketPurchaseRequest ticketPurchaseRequest) {
            this.ticketPurchaseRequest = ticketPurchaseRequest;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The payment-running mark is cleared in onPostExecute before any result branch is
            // taken.
            CountDownSingleton.getInstance().setPaymentRunning(true);
        }

        @Override
        protected Response doInBackground(Void... params) {
            try {
                // Any exception becomes null, which onPostExecute reports as an unidentified
                // server error.
                return RestContext.makePayment(ticketPurchaseRequest);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            dismissProgressDialog();
            CountDownSingleton.getInstance().setPaymentRunning(false);
            // Results are checked in order, each ending early: HTTP 404, then any other failure,
            // then null. When timerSelfStop is set, each of them shows the time-up dialog instead
            // of its own message. A 404 shows a session-expired dialog whose button leads back to
            // FeedActivity.
            if (response != null && response.getHttpStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    showDialogWithOneButton(
                            getString(R.string.session_expire),
                            getString(R.string.button_ok),
                            new IDialogListener() {
                                @Override
                                public void onDialogAction(String action, String data) {
                                    Intent intent = new Intent(AddCreditCardActivity.this, FeedActivity.class);
                                    // With CLEAR_TOP, activities above an existing FeedActivity
                                    // are closed, and this activity finishes on its own.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }, false
                    );
                }
                return;
            }
            if (response != null && !response.isSuccess()) {
                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    showResponseError(response);
                }

                return;
            }
            if (response == null) {
                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
                }

                return;
            }
            // Reaching here means a non-null, successful response. Coins are rewarded only when
            // the client and its coin_earned are both set, using the click_merch amount.
            ObvoMexClient obvoMexClient = AppSession.getInstance().getObvoMexClient();
            if (obvoMexClient != null && obvoMexClient.getCoin_earned() != null)
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), "product", "", false, false, 9);

            // When the request is marked as a permanent add, its address fields are copied into
            // the session's main user and saved back to the session.
            if (ticketPurchaseRequest.isParmanent_add()) {
                MainUser mainUser = AppSession.getInstance().getMainUser();
                mainUser.setCountry(ticketPurchaseRequest.country);
                mainUser.setState(ticketPurchaseRequest.state);
                mainUser.setCity(ticketPurchaseRequest.city);
                mainUser.setZipcode(ticketPurchaseRequest.zip_code);
                mainUser.setAddress(ticketPurchaseRequest.shipping_address);
                AppSession.getInstance().setMainUser(mainUser);
            }
            openPaymentSuccessScreen();
        }
    }

    /**
     * Loads the user's saved card once, at startup.
     */
    public class GetCreditCardsAsyncTask extends AsyncTask<Void, Void, Response> {

        public GetCreditCardsAsyncTask() {
            super();
        }

        @Override
        protected Response doInBackground(Void... params) {
            try {
                return RestContext.getCreditCards();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response repsonse) {
            super.onPostExecute(repsonse);
            dismissProgressDialog();
            // A failed response shows its error and a null one shows the generic server error; in
            // both cases no fragment is shown.
            if (repsonse != null && !repsonse.isSuccess()) {
                showResponseError(repsonse);
                return;
            }
            if (repsonse == null) {
                showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
                return;
            }
            // This cast relies on a successful getCreditCards response being a ListCardResponse.
            ListCardResponse response = (ListCardResponse) repsonse;
            // A card goes to the saved-card view through cardSavedOnServer. With no card, the add
            // form is shown, and the save-card option appears only when the screen was not opened
            // from settings.
            if (response.getCard() != null) {
                savedCard = response.getCard();
                cardSavedOnServer(savedCard);
            } else {
                showAddCreditCardFragment(!isFromSettings);
            }

        }
    }

    private void openPaymentSuccessScreen() {
        // For example, a price of "25.0" with 2 selected tickets gives 50.0, which
        // AppUtils.getConcertPrice formats and "$" is put in front of. Price and place are both
        // null when there is no concert.
        String price = concert == null ? null
                : "$" + AppUtils.getConcertPrice(Double.parseDouble(concert.getPrice()) * concert.getSelectedTicketCount());

        // Three lines: address, venue name and formatted start time.
        String concertPlace = concert == null ? null : String.format("%s\n%s\n%s", concert.getAddress(),
                concert.getVenueName(),
                DateUtils.getFormattedDateForConcert(concert.getStartTime()));
        Intent intent;
        // The product flow sends the product inside a nested bundle, while the concert flow sends
        // the place text.
        if (isFromProductDetails) {
            intent = new Intent(this, OrderConfirmationProductsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_PURCHASE_PRODUCT, productForPurchase);
            intent.putExtra(EXTRA_PURCHASE_PRODUCT_BUNDLE, bundle);
        } else {
            intent = new Intent(this, OrderConfirmationActivity.class);
            intent.putExtra("concert_place", concertPlace);
        }
        // Product quantity takes precedence over the concert ticket count, and send_as_receipt is
        // sent only on the concert path.
        if (productForPurchase != null)
            intent.putExtra("no_of_tickets", productForPurchase.getQuantity());
        else if (concert != null) {
            intent.putExtra("no_of_tickets", concert.getSelectedTicketCount());
            intent.putExtra("send_as_receipt", concert.isSendReceipt());
        }
        intent.putExtra("total_price", price);
        intent.putExtra("receipient_email", ticketPurchaseRequest.getEmail());

        // Request code 5; onActivityResult checks only the result code.
        startActivityForResult(intent, 5);
    }

    @Override
    public void onBackPressed() {
        // Back from a form opened with "use another card" clears the flag and shows the saved card
        // again; otherwise it behaves as normal.
        if (isUseAnotherCard) {
            isUseAnotherCard = false;
            cardSavedOnServer(savedCard);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CountDownSingleton.getInstance().setView(tvTime, llTimer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The order confirmation screen reports completion with result code 5
        if (resultCode == 5) {
            // Passes result 5 on to this activity's caller with an empty intent, then finishes.
            comeToFeedMerchandiseActivity();
        }
    }

    private void comeToFeedMerchandiseActivity() {
        Intent intent = new Intent();
        setResult(5, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only calls the superclass; nothing is released here.
        super.onDestroy();
    }
}
