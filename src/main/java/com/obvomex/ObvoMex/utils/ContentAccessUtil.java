/*
 * Decides whether the current user may open a news feed or genre item and, when not, shows the
 * matching prompt instead. Both public userHasAccess overloads reduce their item to an id, unlock
 * type, coin cost, SKU and two lock flags, then hand off to one private method that branches on
 * the unlock type. The coin path runs from unlockCoinCard to requestUnlockCard once the user
 * confirms, then to addToUnlockContent once the balance decrement succeeds. addToUnlockContent
 * records the unlock on the session user and sends an UnlockContent request. User and client state
 * come from the AppSession singleton.
 */
package com.obvomex.ObvoMex.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;

/**
 * A util class to take care of all the user access validations dealing with VIP, Coins and guest mode.
 */
public class ContentAccessUtil {


    /**
     * @param activity Base activity object
     * @param feedItem A single news feed item object to validate user access with
     * @param callback An interface callback
     * @return True if user has access to the NewsFeed item, else false
     */
    public static boolean userHasAccess(final ParentBaseActivity activity, final NewsFeedItem feedItem, IapUnlockCallback callback) {
        // A null item is treated as locked, so the caller does not open it and no dialog is shown.
        if (feedItem == null) {
            return false;
        }
        // When the item has no access info, the cost falls back to 0 and the trial lock to false.
        return userHasAccess(activity, feedItem.getId(),
                feedItem.getUnlockType(),
                feedItem.getAccess() != null ? feedItem.getAccess().getCoinAccessCost() : 0,
                feedItem.getSku(),
                feedItem.getAccess() != null && feedItem.getAccess().isLockedForTrialUser(),
                feedItem.isRestrictedByAgeOrGender(),
                callback);
    }

    /**
     * @param activity Base activity object
     * @param genreItem A single genre item object to validate user access with
     * @param callback An interface callback
     * @return True if user has access to the Genre item, else false
     */
    public static boolean userHasAccess(final ParentBaseActivity activity, final GenreItem genreItem, IapUnlockCallback callback) {
        if (genreItem == null) {
            return false;
        }
        // The genre's id is converted to a String so both item kinds share one unlock id form,
        // e.g. id 42 becomes "42".
        return userHasAccess(activity, String.valueOf(genreItem.getId()),
                genreItem.getUnlockType(),
                genreItem.getAccess() != null ? genreItem.getAccess().getCoinAccessCost() : 0,
                genreItem.getSku(),
                genreItem.getAccess() != null && genreItem.getAccess().isLockedForTrialUser(),
                genreItem.isRestrictedByAgeOrGender(), callback);
    }

    /**
     * Apart from the guest restriction check, returns true only for unlock types outside 1, 2, 3,
     * 4, 6, 7, 8 and 9. Every listed type returns false after its prompt, so the caller must not
     * open the content; any unlock finishes later through a dialog or the callback.
     */
    private static boolean userHasAccess(final ParentBaseActivity activity,
                                         final String unlockIdToUse,
                                         int unlockType,
                                         double coinAccessCost,
                                         BillingManager.Sku productSku,
                                         boolean isLockedForTrialUser,
                                         boolean isRestrictedByAgeOrGender,
                                         ContentAccessUtil.IapUnlockCallback callback) {

        final MainUser mainUser = AppSession.getInstance().getMainUser();

        // This check comes first, so a guest never reaches the paid branches for an age or gender
        // restricted item; the result is whatever checkGuestUserWithWarning returns.
        if (mainUser.isGuest() && isRestrictedByAgeOrGender) {
            return activity.checkGuestUserWithWarning();

        } else if (unlockType == 4 || unlockType == 7) {
            // Each branch below shows its prompt only when checkGuestUserWithWarning returns true;
            // otherwise nothing more happens and false is returned.
            if (activity.checkGuestUserWithWarning()) {
                // Types 4 and 7 pass the id, cost, SKU and type to the VIP popup as extras, while
                // types 2 and 8 open the same popup with no extras.
                Bundle extras = new Bundle();
                extras.putString("_id", unlockIdToUse);
                extras.putDouble("access_coin_cost", coinAccessCost);
                extras.putParcelable("product_sku", productSku);
                extras.putInt("unlock_type", unlockType);
                extras.putBoolean("is_vip_and_iap", false);
                new DialogActivity.Builder(activity).vipPopUpType(isLockedForTrialUser, mainUser.isObvoMexVip())
                        .withExtras(extras)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            }
        } else if (unlockType == 2 || unlockType == 8) {
            if (activity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(activity).vipPopUpType(isLockedForTrialUser, mainUser.isObvoMexVip())
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            }
        } else if (unlockType == 9) {
            if (activity.checkGuestUserWithWarning()) {
                // Type 9 only tells the user the start date from the client's subscription
                // controls; nothing is unlocked.
                SubscriptionControlBean subscriptionControls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setMessage("Your VIP Subscription will begin on " + subscriptionControls.getFixed_price_start_date())
                        .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }).create();
                // The button is fetched after show(), because an AlertDialog creates its buttons
                // only when shown, and getButton returns null before that.
                alertDialog.show();
                Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (btn != null) {
                    btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
                }

            }
        } else if (unlockType == 1) {
            if (activity.checkGuestUserWithWarning()) {
                unlockCoinCard(activity, unlockIdToUse, coinAccessCost);
            }
        } else if (unlockType == 3) {
            // These are just statuses we need to check on, but no content should be unlocked for these
            String coins = activity.getString(R.string.label_coins).toLowerCase();
            // The client's coin name replaces the lowercased default label when it is set and not
            // blank; the same rule is repeated in unlockCoinCard.
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coins = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }

            if (activity.checkGuestUserWithWarning()) {
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                                .setMessage(activity.getString(R.string.warning_msg_not_enough_status, coins))
                                .setNeutralButton(R.string.button_ok, null).show();
                Button button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if(button!=null){
                    button.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
                    button.setAllCaps(false);
                }

            }
        } else if (unlockType == 6) {
            // Type 6 hands the purchase to the caller through the callback with the item's SKU;
            // with a null callback nothing happens and false is still returned.
            if (activity.checkGuestUserWithWarning() && callback != null) {
                callback.onIapUnlock(productSku);
            }
        } else {
            // Any type not listed above grants access directly, with no dialog.
            return true;
        }
        return false;
    }


    /**
     * Compares the cost with the session user's coin balance: above it, a shortfall dialog is
     * shown; otherwise a confirmation whose OK starts the spend. E.g. a cost of 50 against a
     * balance of 30 takes the shortfall path, while 30 against 30 takes the confirm path, since
     * the test is strictly greater.
     */
    private static void unlockCoinCard(final ParentBaseActivity activity, final String unlockIdToUse, final double accessCoinCost) {
        String coins = activity.getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coins = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        // first check if the user has enough coins to unlock content
        if (accessCoinCost > AppSession.getInstance().getMainUser().getCoinBalance()) {
            String message;
            // Held in a final local so the OK listener can read it later. When purchase is
            // enabled, OK opens ProfileActivity with the show_purchase_coin action and a Cancel
            // button is added; otherwise OK just closes the dialog.
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                message = activity.getString(R.string.warning_msg_not_enough_coins, coins);
            } else {
                // The purchase-disabled message takes the coin name twice as format arguments.
                message = activity.getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coins, coins);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(activity, ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                activity.startActivity(intent);
                            }
                        }
                    });
            if (canPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, null);
            }

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Both buttons get the client's primary color after show(); the negative one is absent
            // when purchase is disabled, hence the null check.
            Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
                btn.setAllCaps(false);
            }

            Button btn2 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn2 != null) {
                btn2.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
                btn2.setAllCaps(false);
            }


        } else {
            // Shows the cost through formatRelativeNumber; nothing is spent until OK, and Cancel
            // leaves the balance untouched.
            final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(accessCoinCost), coins))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(activity, unlockIdToUse, accessCoinCost);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).create();
            alertDialog.show();
            Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
                btn.setAllCaps(false);
            }

            Button btn2 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn2 != null) {
                btn2.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
                btn2.setAllCaps(false);
            }
        }
    }

    /**
     * A progress dialog covers the async decrement; the listener dismisses it before either
     * branch, so it closes on success and failure alike.
     */
    private static void requestUnlockCard(final ParentBaseActivity activity, final String unlockIdToUse, double accessCoinCost) {
        activity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(accessCoinCost, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                activity.dismissProgressDialog();
                // On failure the response error is shown and the content stays locked; the unlock
                // is recorded only after the decrement reports success.
                if (!response.isSuccess()) {
                    activity.showResponseError(response);
                } else {
                    // user successfully spent coins, now unlock content
                    addToUnlockContent(unlockIdToUse);
                }
            }
        });
    }


    /**
     * Implemented by callers that run the in-app purchase for unlock type 6 themselves.
     */
    public interface IapUnlockCallback {
        void onIapUnlock(BillingManager.Sku productSku);
    }


    /**
     * A null id is ignored. Otherwise the id is first added to the session user's unlocked
     * content, so it reads as unlocked at once. An UnlockContent request then follows, with the
     * user id and content id as path ids; no listener is passed, so its result is not observed
     * here.
     */
    public static void addToUnlockContent(String contentId) {
        if (contentId == null)
            return;

        MainUser mainUser = AppSession.getInstance().getMainUser();

        // mark the content as unlocked locally, then report the unlock to the server
        mainUser.addUnlockedContent(contentId);

        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(mainUser.getId(), contentId);
        AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
    }


}
