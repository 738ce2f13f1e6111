/*
 * Checks whether the signed-in user holds a VIP subscription through the activity's BillingManager
 * and reports the result as a PurchaseDetails, or null, to a GetPurchasesCallback. The object
 * registers itself as a billing listener under a token and sends that token with each subscription
 * query. getUserPurchases stores the callback and issues the query, and onReady registers again
 * and repeats it. onPurchase checks each returned purchase against the user's email and the known
 * VIP product ids. Every other billing event is ignored.
 */
package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.dao.PurchaseDetails;
import com.obvomex.ObvoMex.listeners.GetPurchasesCallback;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;

import java.util.HashMap;
import java.util.List;

public class PurchaseUtils implements BillingManager.BillingListener {

    private BaseActivity baseActivity;
    private int billingManagerRequestToken;
    private GetPurchasesCallback purchasesCallback;

    public PurchaseUtils(BaseActivity baseActivity) {
        // The object's hash code serves as its token, both for registering with BillingManager and
        // for tagging each request.
        billingManagerRequestToken = hashCode();
        this.baseActivity = baseActivity;
        baseActivity.getBillingManager().addListener(billingManagerRequestToken, this);
    }

    /**
     * Exceptions raised while requesting are printed and swallowed rather than reported to the
     * callback.
     */
    public void getUserPurchases(GetPurchasesCallback purchasesCallback) {
        try {
            this.purchasesCallback = purchasesCallback;
            requestPurchase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReady() {
        baseActivity.getBillingManager().addListener(billingManagerRequestToken, this);
        requestPurchase();
    }

    private void requestPurchase(){
        MainUser mainUser = AppSession.getInstance().getMainUser();
        // A user who is already VIP, or no signed-in user, skips billing and the callback receives
        // null at once.
        if(mainUser != null && !mainUser.isObvoMexVip())
            baseActivity.getBillingManager().requestGetSubsPurchasesAll(billingManagerRequestToken, "subs", null);
        else
            purchasesCallback.gotPurchasesInformationCallback(null);
    }

    @Override
    public void onPurchase(BillingManager.Purchase purchase) {

        PurchaseDetails purchaseDetails = null;

        // A null purchase leads straight to a null result for the callback.
        if(purchase != null ) {
            MainUser mainUser = AppSession.getInstance().getMainUser();
            boolean isValid= true;
            int type = -1;
            String subscriberName = null;
            String developerPayLoad = null;
            // A missing or empty payload stays null, so the email comparison below fails and the
            // purchase is rejected.
            if(purchase.getDeveloperPayload()!= null && !purchase.getDeveloperPayload().isEmpty()){
                developerPayLoad = purchase.getDeveloperPayload();
            }

            if( !mainUser.isObvoMexVip() && mainUser.getEmail().equalsIgnoreCase(developerPayLoad)){
                // The product id sets the subscription type code: 0 for monthly, 1 for yearly and
                // 3 for non-renewable. Any other product id is rejected.
                if(purchase.getProductId().equals(Constants.IAP_VIP_MONTHLY)){
                    subscriberName = Constants.IAP_VIP_MONTHLY;
                    type = 0;
                }else if(purchase.getProductId().equals(Constants.IAP_VIP_YEARLY)){
                    subscriberName = Constants.IAP_VIP_YEARLY;
                    type = 1;
                }else if(purchase.getProductId().equals(Constants.IAP_VIP_NON_RENEWABLE)){
                    type = 3;
                    subscriberName = Constants.IAP_VIP_NON_RENEWABLE;
                }else {
                    isValid = false;
                }
            }else {
                isValid = false;
            }

            if(isValid){
                purchaseDetails = new PurchaseDetails();
                purchaseDetails.setPurchaseToken(purchase.getPurchaseToken());
                purchaseDetails.setSubs_name(subscriberName);
                purchaseDetails.setSubscriptionType(type);
            }

        }
        // The callback runs once per onPurchase call, receiving null whenever the purchase was
        // rejected.
        purchasesCallback.gotPurchasesInformationCallback(purchaseDetails);

    }

    /**
     * Purchase lists, SKU details, consumption results and error codes are not used for this
     * check.
     */
    @Override
    public void onGetPurchases(HashMap<String, BillingManager.Sku> skuHashMap) {

    }




    @Override
    public void onSkuDetails(List<BillingManager.Sku> skuDetails) {

    }



    @Override
    public void onPurchaseConsumed(BillingManager.Purchase purchase) {
    }

    @Override
    public void onPurchaseConsumeError(int errorCode) {

    }

    @Override
    public void onPurchaseError(int errorCode) {

    }
}
