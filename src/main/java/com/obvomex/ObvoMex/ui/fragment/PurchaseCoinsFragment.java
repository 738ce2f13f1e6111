package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.VIPSubscriptionSkuAdapter;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Buys coins in the store (ProfileActivity "show_purchase_coin"). The coin packs are the store's "inapp" products
 * listed in R.array.IAP_COIN_PACKS, each giving the coins at the same place in R.array.IAP_COIN_PACK_AMOUNTS; a pack
 * is shown only when the store describes it (with its price). A bought pack is added to the user's balance on the
 * server, then consumed so it can be bought again.
 */
public class PurchaseCoinsFragment extends BaseFragment implements BillingManager.BillingListener,
        OnSubItemClickListener<BillingManager.Sku> {

    private final int billingManagerRequestToken = hashCode();
    private final HashMap<String, Integer> coinPacks = new HashMap<>();
    private VIPSubscriptionSkuAdapter adapter;
    private TextView tvBalance;
    private TextView tvMessage;
    private String coinsName;
    private boolean canPurchaseCoins;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        coinsName = getString(R.string.label_coins);
        if (client != null && !StringUtils.isBlank(client.getCoins_name())) {
            coinsName = client.getCoins_name();
        }
        canPurchaseCoins = client != null && client.canPurchaseCoins();

        String[] skus = getResources().getStringArray(R.array.IAP_COIN_PACKS);
        int[] amounts = getResources().getIntArray(R.array.IAP_COIN_PACK_AMOUNTS);
        for (int i = 0; i < skus.length && i < amounts.length; i++) {
            coinPacks.put(skus[i], amounts[i]);
        }

        adapter = new VIPSubscriptionSkuAdapter(getActivity());
        adapter.setOnSubItemClickListener(this);
        if (canPurchaseCoins) {
            getBaseActivity().getBillingManager().addListener(billingManagerRequestToken, this);
            getBaseActivity().getBillingManager().bind();
            getBaseActivity().getBillingManager().requestSkuDetails(billingManagerRequestToken,
                    new ArrayList<>(coinPacks.keySet()), "inapp", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_coins, container, false);
        tvBalance = (TextView) view.findViewById(R.id.tv_coin_balance);
        tvMessage = (TextView) view.findViewById(R.id.tv_coin_packs_message);
        ListView lvPacks = (ListView) view.findViewById(R.id.lv_coin_packs);
        lvPacks.setAdapter(adapter);
        if (!canPurchaseCoins) {
            showMessage(getString(R.string.purchase_coins_disabled, coinsName, coinsName));
        }
        return view;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.purchase_coins_title, coinsName);
    }

    @Override
    protected void onUpdateUI() {
        MainUser user = AppSession.getInstance().getMainUser();
        if (tvBalance != null && user != null) {
            tvBalance.setText(getString(R.string.purchase_coins_balance,
                    StringUtils.formatRelativeNumber(user.getCoinBalance()), coinsName));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (canPurchaseCoins && getBaseActivity() != null) {
            getBaseActivity().getBillingManager().removeListener(billingManagerRequestToken);
            getBaseActivity().getBillingManager().unbind();
        }
    }

    private void showMessage(String message) {
        if (tvMessage != null) {
            tvMessage.setText(message);
            tvMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReady() {
    }

    /**
     * The packs the store describes, in the order of their coins.
     */
    @Override
    public void onSkuDetails(List<BillingManager.Sku> skus) {
        if (!isAlive()) {
            return;
        }
        List<BillingManager.Sku> packs = new ArrayList<>();
        for (BillingManager.Sku sku : skus) {
            Integer coins = coinPacks.get(sku.getSku());
            if (coins == null) {
                continue;
            }
            sku.setCoinAmmount(coins);
            sku.setTitle(getString(R.string.coin_pack_title, StringUtils.formatRelativeNumber(coins), coinsName));
            int index = 0;
            while (index < packs.size() && packs.get(index).getCoinAmmount() < coins) {
                index++;
            }
            packs.add(index, sku);
        }
        adapter.clear();
        adapter.addAll(packs);
        adapter.notifyDataSetChanged();
        if (packs.isEmpty()) {
            showMessage(getString(R.string.purchase_coins_empty, coinsName));
        } else if (tvMessage != null) {
            tvMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v, BillingManager.Sku item, int position) {
        if (item != null && getBaseActivity() != null && getBaseActivity().checkGuestUserWithWarning()) {
            getBaseActivity().getBillingManager().requestPurchase(billingManagerRequestToken, item.getSku(), "inapp");
        }
    }

    /**
     * Adds the pack's coins on the server, then consumes the purchase, also when this screen has closed meanwhile.
     */
    @Override
    public void onPurchase(final BillingManager.Purchase purchase) {
        if (purchase == null || !coinPacks.containsKey(purchase.getProductId()) || getBaseActivity() == null) {
            return;
        }
        final int coins = coinPacks.get(purchase.getProductId());
        final BillingManager billingManager = getBaseActivity().getBillingManager();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = CoinManager.incrementUserBalance(coins, 0, false, 0, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Not consumed when the coins were not added: the pack then stays owned in the store.
                        if (response.isSuccess()) {
                            billingManager.requestConsume(billingManagerRequestToken, purchase);
                        }
                        if (!isAlive()) {
                            return;
                        }
                        dismissProgressDialog();
                        if (response.isSuccess()) {
                            onUpdateUI();
                        } else {
                            showWarningDialog(getString(R.string.error_message_coin_api_failed));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onPurchaseError(int errorCode) {
        if (isAlive()) {
            showWarningDialog(getString(R.string.inapp_purchase_product_error));
        }
    }

    @Override
    public void onGetPurchases(HashMap<String, BillingManager.Sku> purchases) {
    }

    @Override
    public void onPurchaseConsumed(BillingManager.Purchase purchase) {
    }

    @Override
    public void onPurchaseConsumeError(int errorCode) {
        AndroidLogger.logErrorMessage("Coin pack not consumed, code " + errorCode);
    }
}
