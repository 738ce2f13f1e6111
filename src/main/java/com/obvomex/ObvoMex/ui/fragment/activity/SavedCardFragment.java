/*
 * Shows a saved payment card, with the holder name, a masked number ending in the last four
 * digits, the expiry and a brand logo. It then offers actions that depend on where it was opened.
 * Card data and flags come from the fragment arguments, which must be set before the view is
 * created. Opened from settings, only Remove is offered; otherwise Pay Now and Use Another Card
 * are shown. Actions are forwarded to the host activity when it implements SavedCardCallbacks.
 * Removal runs DeleteCreditCardAsyncTask in the background and reports the outcome on the main
 * thread.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;

import java.util.Locale;

public class SavedCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key for the parcelable AddCardResponse describing the card to show.
     */
    public static final String EXTRA_CARD_INFO = "extra_card_info";

    private static final String CARD_PREFIX = "xxxx xxxx xxxx ";
    private static final String EXPIRY = "Expiry";


    private TextView btnPayNow;
    private TextView btnUseAnotherCard;
    private TextView btnRemove;

    private AddCardResponse savedCard;
    private boolean isFromSettings;
    private boolean isFromVariants;
    private boolean isFromProducts;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_card, container, false);

        initIntentData();

        initViews(view);

        // Attach the countdown timer to the activity's timer views
        CountDownSingleton.getInstance().setView((TextView)getActivity().findViewById(R.id.tvTime), (LinearLayout)getActivity().findViewById(R.id.llTimer));
        return view;
    }

    private void initViews(View view) {
        if (savedCard != null) {
            ((TextView) view.findViewById(R.id.name_on_card)).setText(savedCard.getNameOnCard());
            ((TextView) view.findViewById(R.id.card_no)).setText(CARD_PREFIX + savedCard.getCardLast4());
            TextView expiry = (TextView) view.findViewById(R.id.card_expiry_dates);
            // The expiry line is filled only when both month and year are positive; for example
            // month 3 is zero-padded so the line reads "Expiry 03/" followed by the year.
            if (savedCard.getExpMonth() > 0 && savedCard.getExpYear() > 0) {
                expiry.setText(EXPIRY + " " + String.format(Locale.getDefault(), "%02d", savedCard.getExpMonth()) + "/" + savedCard.getExpYear());
            }
        }

        btnRemove = (TextView) view.findViewById(R.id.remove);
        btnPayNow = (TextView) view.findViewById(R.id.pay_now);
        btnUseAnotherCard = (TextView) view.findViewById(R.id.use_another_card);

        try {
            // A theme color that Color.parseColor cannot read throws, and the catch leaves the
            // button's layout color in place.
            if (AppSession.getInstance().getObvoMexClient() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getAppThemeColor()))
                btnUseAnotherCard.setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getAppThemeColor()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        ImageView imgCard = (ImageView) view.findViewById(R.id.img_card);

        // Only the visible buttons get click listeners, so onClick sees either Remove alone or Pay
        // Now and Use Another Card.
        if (isFromSettings) {
            btnRemove.setVisibility(View.VISIBLE);
            btnRemove.setOnClickListener(this);

            btnUseAnotherCard.setVisibility(View.GONE);
        } else {
            btnPayNow.setVisibility(View.VISIBLE);
            btnPayNow.setOnClickListener(this);
            btnUseAnotherCard.setOnClickListener(this);
        }

        setCardImage(imgCard);
        btnPayNow.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getApplicationContext()));
    }

    private void setCardImage(ImageView imgCard) {
        // Without a card or its type, as with an unknown type, the image is left unchanged.
        // Matching ignores case.
        if (savedCard == null || savedCard.getCardType() == null) {
            return;
        }
        if (savedCard.getCardType().equalsIgnoreCase("visa")) {
            imgCard.setImageDrawable(getResources().getDrawable(R.drawable.visa_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("amex")) {
            imgCard.setImageDrawable(getResources().getDrawable(R.drawable.amex_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("dinersclub")) {
            imgCard.setImageDrawable(getResources().getDrawable(R.drawable.dinersclub_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("discover")) {
            imgCard.setImageDrawable(getResources().getDrawable(R.drawable.discover_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("jcb")) {
            imgCard.setImageDrawable(getResources().getDrawable(R.drawable.jcb_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("mastercard")) {
            imgCard.setImageDrawable(getResources().getDrawable(R.drawable.mastercard_logo));
        }
    }

    /**
     * getArguments is dereferenced without a check, so the fragment must be created with an
     * arguments bundle. A "navigation" value of 1 sets isFromProducts; any other or absent value
     * clears it.
     */
    private void initIntentData() {
        savedCard = getArguments().getParcelable(EXTRA_CARD_INFO);
        isFromSettings = getArguments().getBoolean("is_from_settings");
        if (getArguments().getInt("navigation", 0) == 1) {
            isFromProducts = true;
        } else {
            isFromProducts = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the fields set in initViews.
        if (v == btnRemove) {
            onRemoveCardClicked();
        } else if (v == btnPayNow) {
            onPayNowClicked();
        } else if (v == btnUseAnotherCard) {
            onUseAnotherCardClicked();
        }
    }

    /**
     * With isFromVariants set, the add-card form replaces this fragment in place; otherwise the
     * host activity decides, and nothing happens if it does not implement SavedCardCallbacks.
     */
    private void onUseAnotherCardClicked() {
        if (isFromVariants) {
            addCardFragmentView();
        } else {
            if (getActivity() instanceof SavedCardCallbacks) {
                ((SavedCardCallbacks) getActivity()).onUseAnotherCardClicked();
            }
        }
    }

    private void addCardFragmentView() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_settings", false);
        bundle.putBoolean("is_to_show_save_card", false);

        AddCreditCardFragment addCreditCardFragment = new AddCreditCardFragment();
        addCreditCardFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the replacement go through even after the activity has
        // saved its state, at the cost of the transaction possibly not being restored.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainerLayout, addCreditCardFragment)
                .commitAllowingStateLoss();
    }

    private void onPayNowClicked() {
        if (getActivity() instanceof SavedCardCallbacks) {
            ((SavedCardCallbacks) getActivity()).onPayNowClicked();
        }
    }

    private void onRemoveCardClicked() {
        showProgressDialog(R.string.dialog_msg_wait);
        // Assumes a card was passed in the arguments; its id selects the card to delete on the
        // server.
        new DeleteCreditCardAsyncTask(savedCard.getId()).execute();
    }


    /**
     * Inner class, so it can reach the fragment's dialog and activity when the delete finishes.
     */
    public class DeleteCreditCardAsyncTask extends AsyncTask<Void, Void, Response> {

        private final String cardId;

        public DeleteCreditCardAsyncTask(String cardId) {
            this.cardId = cardId;
        }

        @Override
        protected Response doInBackground(Void... params) {
            // Any exception from the request becomes a null result, which onPostExecute reports as
            // an unidentified server error.
            try {
                return RestContext.deleteCreditCard(cardId);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            // The dialog is dismissed before the isAdded check, so it closes on every outcome.
            dismissProgressDialog();
            // A screen left meanwhile has no activity to report to.
            if (!isAdded()) {
                return;
            }
            // An unsuccessful response shows its own error. A null response shows a generic server
            // error. A successful one notifies the host through onCardRemoved.
            if (response != null && !response.isSuccess()) {
                showResponseError(response);
            } else if (response == null) {
                ((BaseActivity) getActivity()).showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
            } else {
                if (getActivity() instanceof SavedCardCallbacks) {
                    ((SavedCardCallbacks) getActivity()).onCardRemoved();
                }
            }
        }
    }

    /**
     * Implemented by the host activity to receive this fragment's actions; each call site first
     * checks the activity implements it.
     */
    public interface SavedCardCallbacks {
        void onCardRemoved();

        void onUseAnotherCardClicked();

        void onPayNowClicked();
    }
}
