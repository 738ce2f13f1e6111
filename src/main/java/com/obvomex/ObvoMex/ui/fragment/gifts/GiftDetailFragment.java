package com.obvomex.ObvoMex.ui.fragment.gifts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.joda.time.DateTime;

import java.text.DateFormat;

/**
 * The profile screen's action 114 (and the "show_gift_details" profile screen): one gift. Received
 * (send_gift_mode_enabled false): the gift ("swag"), who sent it ("from"), when ("gift_date") and
 * the note ("gift_message"). Given (send_gift_mode_enabled true, the receiver under ARG_TO): its
 * price in coins and a note; Send takes the price off the user's coins and adds the gift to the
 * receiver's (AddUserSwag), giving the coins back when that fails.
 */
public class GiftDetailFragment extends BaseFragment {

    /**
     * The user a gift is given to (a GuestUser bundle).
     */
    public static final String ARG_TO = "to";

    private SwagContent gift;
    private GuestUser receiver;
    private EditText noteText;

    @Override
    protected CharSequence getTitle() {
        return gift == null || StringUtils.isBlank(gift.getName()) ? getString(R.string.screensa_gift) : gift.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screensa_fragment_gift_detail, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        gift = ConversionHelper.objectFromBundle(args.getBundle(AppNavigator.ARG_SWAG_CONTENT));
        boolean sendMode = args.getBoolean(AppNavigator.ARG_IS_SEND_GIFT_MODE, false);
        receiver = ConversionHelper.objectFromBundle(args.getBundle(ARG_TO));

        if (gift != null) {
            ImageHelper.displayBadgeImage(gift.getImgUrl(), (ImageView) view.findViewById(R.id.screensa_gift_image));
            ((TextView) view.findViewById(R.id.screensa_gift_name)).setText(gift.getName());
        }
        noteText = (EditText) view.findViewById(R.id.screensa_gift_note);
        Button send = (Button) view.findViewById(R.id.screensa_gift_send);
        if (sendMode && gift != null && receiver != null) {
            showForGiving(view, send);
        } else {
            showReceived(view, args);
            view.findViewById(R.id.screensa_gift_price_layout).setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
            view.findViewById(R.id.screensa_gift_note_left).setVisibility(View.GONE);
            send.setVisibility(View.GONE);
        }
        return view;
    }

    private void showReceived(View view, Bundle args) {
        GuestUser from = ConversionHelper.objectFromBundle(args.getBundle(AppNavigator.ARG_FROM));
        if (from != null) {
            ((TextView) view.findViewById(R.id.screensa_gift_from)).setText(from.getDisplayName() + " " + getString(R.string.sent_you_a_gift));
        }
        String date = args.getString(AppNavigator.ARG_GIFT_DATE);
        if (!StringUtils.isBlank(date)) {
            try {
                ((TextView) view.findViewById(R.id.screensa_gift_date))
                        .setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(DateTime.parse(date).toDate()));
            } catch (IllegalArgumentException e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        ((TextView) view.findViewById(R.id.screensa_gift_message)).setText(args.getString(AppNavigator.ARG_GIFT_MESSAGE, ""));
    }

    private void showForGiving(View view, Button send) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        if (client != null) {
            ImageHelper.displayDefaultImage(client.getCoins_icon(), (ImageView) view.findViewById(R.id.screensa_gift_coin));
        }
        ((TextView) view.findViewById(R.id.screensa_gift_price)).setText(StringUtils.formatRelativeNumber(gift.getPrice()));
        ((TextView) view.findViewById(R.id.screensa_gift_from)).setText(getString(R.string.send_to) + " " + receiver.getDisplayName());
        final TextView left = (TextView) view.findViewById(R.id.screensa_gift_note_left);
        final int maxLength = getResources().getInteger(R.integer.screensa_gift_note_max);
        left.setText(getString(R.string.gift_char_max, String.valueOf(maxLength)));
        noteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                left.setText(getString(R.string.gift_char_max, String.valueOf(maxLength - s.length())));
            }
        });
        send.setText(R.string.screensa_gift_send);
        send.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getBaseActivity() != null && getBaseActivity().checkGuestUserWithWarning()) {
                    sendGift(noteText.getText().toString().trim());
                }
            }
        });
    }

    private void sendGift(final String note) {
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response result = payAndGive(note);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (!isAlive()) {
                            return;
                        }
                        if (result == null) {
                            String coins = coinsName();
                            showWarningDialog(getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coins, coins));
                        } else if (!result.isSuccess()) {
                            showResponseError(result);
                        } else {
                            showWarning(getString(R.string.screensa_gift_sent, receiver.getDisplayName()));
                            backToProfile();
                        }
                    }
                });
            }
        }, "send-gift").start();
    }

    /**
     * Pays for the gift and gives it; null when the user has too few coins.
     */
    private Response payAndGive(String note) {
        Response balance = CoinManager.getUserBalance();
        if (!balance.isSuccess()) {
            return balance;
        }
        if (CoinManager.getUserBalanceFromResponse(balance) < gift.getPrice()) {
            return null;
        }
        Response paid = CoinManager.decrementUserBalance(gift.getPrice());
        if (!paid.isSuccess()) {
            return paid;
        }
        RequestBuilder.SwagBuilder builder = RequestBuilder.getSwagBuilder();
        builder.setPathIds(receiver.getId());
        builder.setQuantity(1);
        builder.setType(gift.getType());
        APIRequest request = builder.build();
        request.setKeyValue("swag_id", gift.get_id());
        request.setKeyValue("message", note);
        Response given = AppDelegate.getAPIClient().requestSync(RequestType.AddUserSwag, request);
        if (!given.isSuccess()) {
            // the gift did not go: the coins come back
            CoinManager.incrementUserBalance(gift.getPrice(), false, -1);
        }
        return given;
    }

    private String coinsName() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return client == null || StringUtils.isBlank(client.getCoins_name()) ? getString(R.string.label_coins) : client.getCoins_name();
    }

    /**
     * Back past the gift list to the screen the gift was chosen from.
     */
    private void backToProfile() {
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        if (!manager.popBackStackImmediate(BrowseGiftsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            manager.popBackStack();
        }
    }
}
