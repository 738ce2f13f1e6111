package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.CordovaLocationListAdapter;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexActivity;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CityList;
import com.obvomex.ObvoMex.api.model.response.obvomex.CitySections;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.Collections;

public class MosaicHomeFragment extends BaseFragment //
        implements SearchView.OnQueryTextListener, //
        BillingManager.BillingListener, BillingManager.DeadObjectNotify, //
        BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {


    private BaseActivity mBaseActivity;
    private Activity mActivity;
    private Dialog cordovaDialog;
    private Response cityResponse;
    private ArrayList<CitySections> arrayCityList;

    /**
     * Sets GET_TIME only for items whose category is "merchandise_item" or "concert_ticket",
     * matched ignoring case. A null item or an empty category leaves the intent unchanged. A
     * non-null item is expected to have non-null content.
     */
    private void setGetTimeIfRequired(Intent intent, NewsFeedItem item) {
        boolean shouldGetTime = item != null
                && !TextUtils.isEmpty(item.getContent().getCategory())
                && item.getContent().getCategory().equalsIgnoreCase("merchandise_item");
        shouldGetTime |= item != null
                && !TextUtils.isEmpty(item.getContent().getCategory())
                && item.getContent().getCategory().equalsIgnoreCase("concert_ticket");

        if (shouldGetTime) {
            intent.putExtra("GET_TIME", true);
        }
    }

    private void launchFeedTopic(int feedId, String feedName) {

        // A feed id missing from the session is treated as disabled in the CMS, so a warning is
        // shown and nothing is launched.
        final FeaturedFeeds selectedFeed = AppSession.getInstance().getFeaturedFeedByID(feedId);
        if (selectedFeed == null) {
            showWarning(R.string.error_disable_from_cms);
            return;
        }
        Intent intent = new Intent(mActivity, FeaturedFeedActivity.class);
        intent.putExtra("selected_featured_feed_id", feedId);
        intent.putExtra("selected_featured_feed_name",
                feedName);
        intent.putExtra("extra_from_class", HomeActivity.class.getName());
        intent.setFlags(android.R.id.background);
        startActivity(intent);
    }

    /**
     * Rewards only a signed-in, non-guest user. Products and articles pay out at most twice per
     * day each, and videos at most once per three-minute window. type must be non-null, and
     * subType must be non-null whenever type is "socialitem".
     */
    private void rewardCoins(final double amount, final String type, final String subType) {

        if (AppSession.getInstance().getMainUser() != null
                && !AppSession.getInstance().getMainUser().isGuest()) {
            final String todayDate = DateUtils.getTodayDate();
            if (type.toLowerCase().equals("product") || type.toLowerCase().equals("article")) {
                // A missing or stale stored date starts a new day: both counters drop to 0 before
                // this item is counted. For example, the first article of the day resets the
                // counters and then sets the article count to 1. The third article that day finds
                // 2 and returns.
                if ((SharedPref.getInstance(getActivity()).getCurrentDate() == null)
                        || (!todayDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate()))) {
                    SharedPref.getInstance(getActivity()).setCurrentDate(todayDate);
                    SharedPref.getInstance(getActivity()).setArticleCount(0);
                    SharedPref.getInstance(getActivity()).setProductCount(0);
                } else {
                    if ((type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2)
                            || (type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2)) {
                        return;
                    }
                }

                // The counter goes up before the balance call below. A failed call still uses one
                // of the day's two slots.
                if (type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                    SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
                } else if (type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                    SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
                }
            } else if (type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && subType.equalsIgnoreCase("video"))) {
                // The stored time only moves forward when the reward is granted. Repeated videos
                // inside the window therefore do not push the next reward further out.
                if (AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(),
                        SharedPref.getInstance(getActivity()).getTimeofVedioReward()))
                    SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
                else
                    return;
            }
            // The reward type code sent to the server is 9 for product, 7 for article, 6 for
            // video, and 8 for audiotrack. Any other type is sent as -1.
            int flag = -1;
            if (type.toLowerCase().equals("product")) {
                flag = 9;
            } else if (type.toLowerCase().equals("article")) {
                flag = 7;
            } else if (type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && subType.equalsIgnoreCase("video"))) {
                flag = 6;
            } else if (type.toLowerCase().equals("audiotrack")) {
                flag = 8;
            }
            CoinManager.incrementUserBalanceAsync(amount, false, flag, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    // The callback can arrive after the fragment is gone, so UI access is skipped
                    // in that case.
                    if (!isAlive()) {
                        return;
                    }

                    if (!response.isSuccess()) {
                        mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                        // Error while updating balance.
                        return;
                    }
                }
            });
        }
    }


    /**
     * Shows a confirm dialog when the balance covers the cost, including an exact match. Otherwise
     * it shows a not-enough-coins dialog. Coins are only spent after the user presses OK in the
     * confirm dialog.
     */
    private void unlockCoinCard(final FeaturedFeeds card) {
        // The client's own coin name, when set, replaces the default lower-cased label in every
        // message below.
        String coinsLabel = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null
                && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsLabel = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        final MainUser mainUser = AppSession.getInstance().getMainUser();
        if (card.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {

            boolean canPurchase = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String message = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ? getString(R.string.warning_msg_not_enough_coins,
                    coinsLabel) : getString(R.string.warning_msg_not_enough_coins_purchase_disabled,
                    coinsLabel, coinsLabel);

            // Not enough coins.
            final boolean finalCanPurchase = canPurchase;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK opens the purchase screen only when buying coins is allowed.
                            // Otherwise OK just closes the dialog.
                            if (finalCanPurchase) {
                                Intent intent = new Intent(
                                        getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            // Cancel is offered only when OK leads somewhere. With purchases disabled, the single
            // OK button is enough.
            if (canPurchase) {
                builder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // The buttons only exist once the dialog is shown, so styling has to follow show().
            // The null checks cover a button that was never added.
            Button button = alertDialog.getButton(Dialog.BUTTON_NEUTRAL);
            if (button != null) {
                button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                button.setAllCaps(false);
            }
            Button buttonNegative = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
            if (buttonNegative != null) {
                buttonNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                buttonNegative.setAllCaps(false);
            }

        } else {

            AlertDialog alertDialog = (new AlertDialog.Builder(getActivity()))
                    .setMessage(getString(R.string.warning_msg_spent_coins,
                            StringUtils.formatRelativeNumber(card.getAccess().getCoinAccessCost()),
                            coinsLabel))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(card);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            alertDialog.show();

            Button button = alertDialog.getButton(Dialog.BUTTON_NEUTRAL);
            if (button != null) {
                button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                button.setAllCaps(false);
            }
            Button buttonNegative = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
            if (buttonNegative != null) {
                buttonNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                buttonNegative.setAllCaps(false);
            }
        }
    }

    /**
     * Same flow as the FeaturedFeeds overload, for news feed items.
     */
    private void unlockCoinCard(final NewsFeedItem card) {
        String coinsLabel = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null
                && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsLabel = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        final MainUser mainUser = AppSession.getInstance().getMainUser();
        if (card.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {

            boolean canPurchase = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String message = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ? getString(R.string.warning_msg_not_enough_coins,
                    coinsLabel) : getString(R.string.warning_msg_not_enough_coins_purchase_disabled,
                    coinsLabel, coinsLabel);

            // Not enough coins.
            final boolean finalCanPurchase = canPurchase;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finalCanPurchase) {
                                Intent intent = new Intent(
                                        getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            if (canPurchase) {
                builder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Button button = alertDialog.getButton(Dialog.BUTTON_NEUTRAL);
            if (button != null) {
                button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                button.setAllCaps(false);
            }
            Button buttonNegative = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
            if (buttonNegative != null) {
                buttonNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                buttonNegative.setAllCaps(false);
            }

        } else {

            AlertDialog alertDialog = (new AlertDialog.Builder(getActivity()))
                    .setMessage(getString(R.string.warning_msg_spent_coins,
                            StringUtils.formatRelativeNumber(card.getAccess().getCoinAccessCost()),
                            coinsLabel))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(card);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            alertDialog.show();

            Button button = alertDialog.getButton(Dialog.BUTTON_NEUTRAL);
            if (button != null) {
                button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                button.setAllCaps(false);
            }
            Button buttonNegative = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
            if (buttonNegative != null) {
                buttonNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                buttonNegative.setAllCaps(false);
            }
        }
    }

    /**
     * Spends the card's cost first. Only after the server confirms the debit is the card marked
     * unlocked, locally and then on the server. A failed debit leaves the card locked.
     */
    private void requestUnlockCard(final FeaturedFeeds card) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(card.getAccess().getCoinAccessCost(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (!isAlive()) {
                            return;
                        }

                        dismissProgressDialog();

                        if (!response.isSuccess()) {
                            showResponseError(response);
                            return;
                        }

                        final MainUser mainUser = AppSession.getInstance().getMainUser();
                        // The local unlocked list keys featured feeds by getIDWithName(), and the
                        // same key is used in the server path.
                        mainUser.addUnlockedContent(card.getIDWithName());

                        APIRequest.Builder builder = RequestBuilder.getBuilder();
                        builder.setPathIds(mainUser.getId(), card.getIDWithName());
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                    }
                });
    }

    /**
     * News items are keyed by their numeric id, stored locally as its string form.
     */
    private void requestUnlockCard(final NewsFeedItem card) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(card.getAccess().getCoinAccessCost(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (!isAlive()) {
                            return;
                        }

                        dismissProgressDialog();

                        if (!response.isSuccess()) {
                            showResponseError(response);
                            return;
                        }

                        final MainUser mainUser = AppSession.getInstance().getMainUser();
                        mainUser.addUnlockedContent(String.valueOf(card.getId()));

                        APIRequest.Builder builder = RequestBuilder.getBuilder();
                        builder.setPathIds(mainUser.getId(), card.getId());
                        // The result of the unlock request is not observed here. The local
                        // unlocked list has already been updated.
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                    }
                });
    }

    /**
     * Opens a full-screen location picker, loads the city list on a background thread, and opens
     * the chosen city in ObvoMexActivity.
     */
    public void showLocationDialog() {

        cordovaDialog = new Dialog(mBaseActivity);
        cordovaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cordovaDialog.setContentView(R.layout.dialog_cordova_pop_up);

        final Window window = cordovaDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.copyFrom(window.getAttributes());
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        ImageView popClose = cordovaDialog.findViewById(R.id.d_btn_cross);
        popClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cordovaDialog.dismiss();
            }
        });

        String popupTitleName = AppDelegate.getInstance().getPurchaseOptionName();
        TextView popupTitle = cordovaDialog.findViewById(R.id.pop_up_title);

        popupTitle.setText(popupTitleName);
        final ListView locationList = cordovaDialog.findViewById(R.id.location_list);
        final ProgressBar progressBar = cordovaDialog.findViewById(R.id.progressBar);
        final TextView noCities = cordovaDialog.findViewById(R.id.no_cities_txt);
        final TextView chooseLocation = cordovaDialog.findViewById(R.id.choose_location_lable);
        AppUtils.setProgressColor(getContext(), cordovaDialog, R.id.progressBar);
        LayoutInflater layoutInflater = (LayoutInflater)
                mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View headerView = layoutInflater.inflate(R.layout.mylocationheaderlayout, locationList, false);
        // The header is added before setAdapter. Some older ListView versions reject header views
        // added after an adapter is set.
        locationList.addHeaderView(headerView);
        final CordovaLocationListAdapter adapter = new CordovaLocationListAdapter(mBaseActivity);
        locationList.setAdapter(adapter);
        // do not show the locations before loading the data with header
        locationList.setVisibility(View.GONE);
        chooseLocation.setVisibility(View.GONE);

        // The dialog is shown before loading so that the progress bar is visible while the cities
        // are fetched.
        cordovaDialog.show();
        // load list
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Kept in a field so the item click listener can read the retailer filter settings
                // later.
                cityResponse = RestContext.requestGetCities();
                if (cityResponse instanceof CityList) {
                    final CityList response = (CityList) cityResponse;
                    if (!response.isSuccess()) {
                        showResponseError(cityResponse);
                        // Dialog changes must run on the UI thread, because this code runs on the
                        // loader thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cordovaDialog.dismiss();
                            }
                        });
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);

                            ArrayList<CitySections> ret_list_sections = response.getList_sections();
                            // Grouping below relies on this order. Cities must be sorted for all
                            // cities sharing a letter to sit under one header.
                            Collections.sort(ret_list_sections); //Sorting list based on name

                            ArrayList<CitySections> citiesList = new ArrayList<>();
                            ArrayList<String> SearchList = new ArrayList<String>();
                            // Inserts a header row before the first city of each new lower-cased
                            // first letter. For example, Austin, Berlin, Boston becomes [a],
                            // Austin, [b], Berlin, Boston. "A" and "a" share one header. Every
                            // name needs at least one character.
                            for (int i = 0; i < ret_list_sections.size(); i++) {
                                String name = ret_list_sections.get(i).getName();
                                String alphaterName = name.substring(0, 1).toLowerCase();
                                if (SearchList.contains(alphaterName)) {
                                    citiesList.add(ret_list_sections.get(i));
                                } else {
                                    SearchList.add(alphaterName);
                                    boolean header = true;
                                    char secondName = ret_list_sections.get(i).getName().charAt(0);
                                    CitySections citySection = new CitySections((secondName + "").toLowerCase(), header);
                                    citiesList.add(citySection);
                                    citiesList.add(ret_list_sections.get(i));
                                }
                            }
                            if (ret_list_sections != null && ret_list_sections.size() > 0) {
                                locationList.setVisibility(View.VISIBLE);
                                chooseLocation.setVisibility(View.VISIBLE);
                            } else {
                                noCities.setVisibility(View.VISIBLE);
                            }

                            adapter.addAll(citiesList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {

                    showResponseError(cityResponse);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cordovaDialog.dismiss();
                        }
                    });
                }
            }
        }).start();

        // listeners

        // launch obvomex
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {

                // Adapter positions are one behind list positions because of the header. List
                // position 3 is therefore adapter item 2.
                if (arg2 == 0) {// position 0 is the list header view, which has no city section
                    return;
                }

                CitySections sections = adapter.getCitySection(arg2 - 1);
                // Letter header rows are not selectable.
                if (sections == null || sections.isHeader()) {   // If header is true dont go in
                    // that section
                    return;
                }

                // check retailer filter
                if (cityResponse != null
                        && cityResponse instanceof CityList
                        && ((CityList) cityResponse).isRetailer_type_filter()
                        && ((CityList) cityResponse).getRetailer_types().size() > 0) {
                    // When the city list enables retailer filtering and provides at least one
                    // type, the user picks a retailer type first instead of launching directly.
                    showRetailTypeDialog(sections);
                } else {
                    Intent intent = new Intent(mBaseActivity, ObvoMexActivity.class);
                    intent.putExtra("oathId", getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
                    intent.putExtra("oathSecret", getString(R.string.OBVOMEX_OAUTH_SECRET));
                    intent.putExtra("clientId", AppDelegate.getInstance().getClientId());
                    intent.putExtra("cityId", sections.getId());
                    intent.putExtra("hostName", getResources().getString(R.string.OBVOMEX_API_HOST_URL));
                    // Filter 0 is passed when no retailer type was chosen.
                    intent.putExtra("filterId", 0);
                    intent.putExtra("auth_token", SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken());
                    intent.putExtra("appId", AppUtils.getPackageId());

                    startActivity(intent);
                }
                // The picker closes after either path, including when the retailer type dialog is
                // opened.
                cordovaDialog.dismiss();
            }
        });

        // filter nearby options
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters by current location only once the adapter holds cities, so tapping the
                // header before loading finishes does nothing.
                arrayCityList = adapter.getCitiesList();
                if (arrayCityList != null && arrayCityList.size() > 0)
                    filterListBasedOnCurrentLocation(arrayCityList);
            }
        });
    }
}
