/*
 * Adjusts the signed-in user's coin balance and score through blocking swag API requests, and
 * copies the values the server confirms into both the session user and the user manager's user.
 * The blocking methods build a swag request keyed by a user id, send it with requestSync and, on a
 * successful UserSwagContent reply, store the returned balance or score locally. A successful
 * positive balance change then triggers a score request for the same amount. The async variants
 * run the blocking call on a new thread and post the result to listeners on the main thread. When
 * a user has no swags, a balance read creates a zero-quantity swag of type 5.
 */
package com.obvomex.ObvoMex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.UserSwagContent;
import com.obvomex.ObvoMex.utils.OnResultListener;

public class CoinManager {
    /**
     * Bound to the main looper when the class loads; the async methods post listener callbacks
     * through it, so onResult runs on the main thread and not on the worker thread.
     */
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Passes 0 as the second count and false for in-app purchase, so a positive value also raises
     * the score without IAP order fields.
     */
    public static Response incrementUserBalance(double value, boolean isCmsUserAction, int userAction) {
        return incrementUserBalance(value, 0, isCmsUserAction, userAction, false);
    }

    /**
     * Blocks on network I/O, so main-thread callers should use an async variant. Needs a signed-in
     * session user, since getId is called on it without a null check. The amount is stored twice,
     * as points and as metadata under ammount_value, so the failure branch can read it back from
     * the response.
     */
    public static Response incrementUserBalance(double cmsCoinCount, int afyCoinCount, boolean isCmsUserAction, int userAction, boolean isIap){
        MainUser mainUser = AppSession.getInstance().getMainUser();

        RequestBuilder.SwagBuilder builder = RequestBuilder.getSwagBuilder();
        builder.setPathIds(mainUser.getId());
        builder.setPoints(cmsCoinCount);
        Bundle metadata = new Bundle();
        metadata.putDouble("ammount_value", cmsCoinCount);
        builder.setMetadata(metadata);

        Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdateUserSwag, builder.build());
        // Only a successful UserSwagContent reply carries the server balance, and the local
        // balance is set from it rather than by adding the delta locally; a coin_balance of "120"
        // sets both local copies to 120.0.
        if(response.isSuccess() && response instanceof UserSwagContent) {
            updateLocalUserCoinBalance(Double.parseDouble(((UserSwagContent) response).getCoin_balance()));

            // Only positive amounts raise the score, so a decrement (negative value) or zero
            // leaves it untouched; the score request runs on this same thread after the balance is
            // stored.
            if(cmsCoinCount > 0){
                incrementUserScore(cmsCoinCount, 0, userAction, isIap);
            }
        } else {
            //if failed, take the requested amount back off the local balance
            Bundle errMetadata = response.getRequstMetadata();
            // Without request metadata on the response, the local balance is left as it is.
            if(errMetadata != null){
                // Reads back the amount stored under the same key; when the key is absent, the
                // default 0 leaves the balance unchanged.
                int errCmsCoinValue = errMetadata.getInt("ammount_value", 0);
                // Rechecks the session user, which the earlier path assumed non-null, before
                // reading its balance.
                if(AppSession.getInstance().getMainUser() != null) {
                    double currentBalance = AppSession.getInstance().getMainUser().getCoinBalance();
                    // Example: a local balance of 100 and a recorded amount of 30 stores 70 in
                    // both user copies.
                    updateLocalUserCoinBalance(currentBalance - errCmsCoinValue);
                }
            }
        }

        return response;
    }

    /**
     * Runs the three-argument overload on a new thread; with a null listener the response is
     * dropped.
     */
    public static void incrementUserBalanceAsync(final double value, final boolean isCmsUserAction, final int userAction,  final OnResultListener<Response> resultListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = incrementUserBalance(value, isCmsUserAction, userAction);
                if(resultListener != null) {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Forwards both counts to the five-argument overload with IAP fixed to false.
     */
    public static void incrementUserBalanceAsync(final double cmsCoinCount, final int afyCoinCount, final boolean isCmsUserAction, final int userAction,  final OnResultListener<Response> resultListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = incrementUserBalance(cmsCoinCount, afyCoinCount, isCmsUserAction, userAction, false);
                if(resultListener != null) {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns without a request when there is no session user. The score is saved before the
     * request so that a failure can restore it.
     */
    public static void incrementUserScore(double value, int cmsActionId, int userAction, boolean isIap){
        MainUser user = AppSession.getInstance().getMainUser();
        if(user == null){
            return;
        }
        double originalScore = user.getScore();

        RequestBuilder.SwagBuilder builder = RequestBuilder.getSwagBuilder();
        builder.setPathIds(user.getId());
        builder.setPoints(value);
        // Only positive action ids are sent; the callers here that pass -1 leave user actions
        // unset.
        if(userAction > 0){
            builder.setUserActions(userAction);
        }

        Bundle metadata = new Bundle();
        metadata.putDouble("ammount_value", value);
        builder.setMetadata(metadata);

        // In-app purchase updates also carry the device type and an iap order type in the request.
        if(isIap){
            builder.setDeviceType("android");
            builder.setOrderType("iap");
        }

        Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdateUserScore, builder.build());

        // On success the server's score string replaces the score in both local users; a
        // successful reply of any other type changes nothing.
        if(response.isSuccess()){
            if(response instanceof UserSwagContent) {
                UserSwagContent userSwag = (UserSwagContent) response;
                AppSession.getInstance().getMainUser().setScore(Double.parseDouble(userSwag.getScore()));
                AppDelegate.getUserManager().getUser().setScore(Double.parseDouble(userSwag.getScore()));
            }
        } else {
            //if failed, restore the previous score and keep the confirmed local balance
            Bundle errMetadata = response.getRequstMetadata();
            // On failure with metadata, the saved score is written back to both users, and the
            // current balance is rewritten through updateLocalUserCoinBalance so both copies hold
            // the same value.
            if(errMetadata != null){
                if(AppSession.getInstance().getMainUser() != null) {
                    double currentBalance = AppSession.getInstance().getMainUser().getCoinBalance();
                    MainUser u = AppSession.getInstance().getMainUser();
                    double newScore = originalScore;
                    u.setScore(newScore);
                    AppDelegate.getUserManager().getUser().setScore(newScore);
                    updateLocalUserCoinBalance(currentBalance);
                }
            }
        }
    }

    /**
     * Raises a referrer's score by the given points; the reply is ignored and no local state
     * changes.
     */
    public static void incrementUserScore(double value, MainUser referrer){
        RequestBuilder.SwagBuilder builder = RequestBuilder.getSwagBuilder();
        builder.setPathIds(referrer.getId());
        builder.setPoints(value);

        AppDelegate.getAPIClient().requestSync(RequestType.UpdateUserScore, builder.build());
    }

    /**
     * Runs the three-argument balance update on a worker thread and gives the response to the
     * listener, if any, on the main thread.
     */
    public static void rewardCoinsAsync(final double value, final boolean cmsUserAction, final int userAction, final OnResultListener<Response> resultListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = incrementUserBalance(value, cmsUserAction, userAction);
                if (response.isSuccess()) {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                if (resultListener != null) {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Negates the amount, so decrementUserBalance(25) sends -25 with user action -1, and the score
     * stays as it is because the value is not positive.
     */
    public static Response decrementUserBalance(double value){
        return incrementUserBalance(value * -1, false, -1);
    }

    public static void decrementUserBalanceAsync(double value, OnResultListener<Response> listener){
        incrementUserBalanceAsync(value * -1, false, -1, listener);
    }

    /**
     * Blocking and needs a session user. A successful empty list means the user has no swags yet,
     * so a default coin swag is created and the creation response is returned instead of the list.
     */
    public static Response getUserBalance(){
        MainUser mainUser = AppSession.getInstance().getMainUser();

        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(mainUser.getId());

        Response response = AppDelegate.getAPIClient().requestSync(RequestType.GetUserSwags, builder.build());
        // Any successful reply is cast to ResponseList before its size is checked.
        if(response.isSuccess() && ((ResponseList)response).size() == 0){
            return createDefaultSwag(mainUser.getId());
        }
        return response;
    }

    public static void getUserBalanceAsync(final OnResultListener<Response> resultListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = getUserBalance();
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(response);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the quantity of the first swag of type 5, the type createDefaultSwag creates, or 0
     * when none matches; a response that is not a ResponseList fails the cast.
     */
    public static double getUserBalanceFromResponse(Response response){
        ResponseList<UserSwagContent> userSwagList = (ResponseList<UserSwagContent>)response;
        for(UserSwagContent userSwag : userSwagList){
            if(userSwag.getSwag().getType() == 5){
                return userSwag.getQuantity();
            }
        }
        return 0;
    }

    /**
     * Keeps the session user and the user manager's user in step; both must be non-null.
     */
    private static void updateLocalUserCoinBalance(double value){
        AppSession.getInstance().getMainUser().setCoinBalance(value);
        AppDelegate.getUserManager().getUser().setCoinBalance(value);
    }

    /**
     * Requests a type 5 swag with quantity 0 for the given user id and returns that response
     * unchanged.
     */
    private static Response createDefaultSwag(String mainUserId){
        RequestBuilder.SwagBuilder builder = RequestBuilder.getSwagBuilder();
        builder.setPathIds(mainUserId);
        builder.setQuantity(0);
        builder.setType(5);
        return AppDelegate.getAPIClient().requestSync(RequestType.AddUserSwag, builder.build());
    }

    /**
     * Credits a referrer on a worker thread and posts the response to the listener on the main
     * thread; the session user's local balance is not touched.
     */
    public static void incrementUserBalanceAsync(final MainUser referrer, final double value, final OnResultListener<Response> resultListener) throws RuntimeException{
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = incrementUserBalance(value, referrer);
                if (resultListener != null) {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Adds the points to the referrer's swag and, only on success, raises the referrer's score by
     * the same value; neither step changes local state.
     */
    public static Response incrementUserBalance(double value, MainUser referrer) throws RuntimeException{
        RequestBuilder.SwagBuilder builder = RequestBuilder.getSwagBuilder();
        builder.setPathIds(referrer.getId());
        builder.setPoints(value);
        Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdateUserSwag, builder.build());
        if(response.isSuccess()){
            incrementUserScore(value, referrer);
        }
        return response;
    }

    /**
     * Credits the signed-in user with action -1, so no user action is sent and only a positive
     * value raises the score.
     */
    public static void rewardReferralCoinsAsync(final double value, final OnResultListener<Response> resultListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = incrementUserBalance(value, false, -1);
                if (resultListener != null) {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

}
