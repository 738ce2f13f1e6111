package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexActivity;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.CityList;
import com.obvomex.ObvoMex.api.model.response.obvomex.CitySections;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.CordovaRetailTypeListAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen fragment that picks the nearest city to open, shows the retailer-type picker, routes
 * feed items to the player, and finishes the OAuth login. It also receives billing and in-app
 * unlock callbacks.
 */
public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        BillingManager.BillingListener, BillingManager.DeadObjectNotify, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    String latitude = null;
    private BaseActivity mBaseActivity;
    private boolean isUserStatusBarshown = false;
    private Response cityResponse;
    private Dialog cordovaDialog;
    private Location currentLocation;

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onPurchaseConsumed(BillingManager.Purchase sku) {

    }

    /**
     * Shows a full-screen picker of retailer types for one city. It assumes cityResponse is a
     * CityList with retailer types, which filterListOfCities checks before calling.
     */
    public void showRetailTypeDialog(final CitySections citySections) {
        final Dialog cordovaRetailDialog = new Dialog(mBaseActivity);
        cordovaRetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cordovaRetailDialog.setContentView(R.layout.dialog_cordova_retail_pop_up);
        Window window = cordovaRetailDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        ImageView cross = cordovaRetailDialog.findViewById(R.id.d_btn_cross);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cordovaRetailDialog.dismiss();
            }
        });
        String titleCity = getString(R.string.text_location) + " " + citySections.getName();
        TextView popUpTitle = cordovaRetailDialog.findViewById(R.id.pop_up_title);
        popUpTitle.setText(titleCity);
        ListView retailList = cordovaRetailDialog.findViewById(R.id.retail_list);
        final CordovaRetailTypeListAdapter adapter = new CordovaRetailTypeListAdapter(mBaseActivity);
        retailList.setAdapter(adapter);
        cordovaRetailDialog.show();
        // The adapter is filled from the same list that onItemClick indexes by position, so both
        // must keep the same order.
        adapter.addAll(((CityList) cityResponse).getRetailer_types());
        adapter.notifyDataSetChanged();
        retailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Start Cordova Home Activity
                Intent cordovaIntent = new Intent(mBaseActivity, ObvoMexActivity.class);
                cordovaIntent.putExtra("oathId", getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
                cordovaIntent.putExtra("oathSecret", getString(R.string.OBVOMEX_OAUTH_SECRET));
                cordovaIntent.putExtra("clientId", AppDelegate.getInstance().getClientId());
                cordovaIntent.putExtra("cityId", citySections.getId());
                cordovaIntent.putExtra("hostName", getResources().getString(R.string.OBVOMEX_API_HOST_URL));
                // The chosen retailer type's id is passed as filterId. The path without the picker
                // sends 0 instead.
                cordovaIntent.putExtra("filterId", ((CityList) cityResponse).getRetailer_types().get(position).getId());
                cordovaIntent.putExtra("auth_token", SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken());
                cordovaIntent.putExtra("appId", AppUtils.getPackageId());
                startActivity(cordovaIntent);
                cordovaRetailDialog.dismiss();
            }
        });
    }

    /**
     * Order matters here: providers are checked first, then a location is fetched, then the cities
     * are filtered. Each failed step shows its own alert and stops.
     */
    private void filterListBasedOnCurrentLocation(ArrayList<CitySections> postList) {

        if (!isLocationServiceActive()) {
            showSettingsAlert();
            return;
        }
        // Only HomeActivity supplies a location. Under any other host, whatever currentLocation
        // already held is used.
        if (mBaseActivity != null && mBaseActivity instanceof HomeActivity) {
            currentLocation = ((HomeActivity) mBaseActivity).getCurrentLoacationObject();
        }
        if (currentLocation == null) {
            showAlertNoLocationFound();
        } else {
            filterListOfCities(postList, currentLocation);
        }
    }

    /**
     * Either the GPS or the network provider is enough. A provider that throws when queried counts
     * as disabled.
     */
    private boolean isLocationServiceActive() {

        LocationManager locationManager = (LocationManager) mBaseActivity.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return gpsEnabled || networkEnabled;
    }

    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setTitle(getResources().getString(R.string.dialog_title_turn_on_location));

        builder.setMessage(getResources().getString(R.string.client_name) + " " + getString(R.string.location_msg));
        builder.setPositiveButton(getString(R.string.settings_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent viewLocationSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The settings screen reports back through onActivityResult with request code 100.
                startActivityForResult(viewLocationSettings, 100);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Cancelling clears any earlier location, so a stale fix is not reused on a later
                // attempt.
                currentLocation = null;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // AlertDialog creates its buttons only when the dialog is shown, so getButton can return
        // null here. The null checks guard against that.
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
        btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
        dialog.show();
    }

    private void showAlertNoLocationFound() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setTitle(getString(R.string.text_current_location_not_found));
        builder
                .setMessage(getString(R.string.text_current_location_not_found))
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // An empty label keeps the negative button hidden, so only OK is visible.
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
        btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
        dialog.show();
    }

    /**
     * Linear scan for the city nearest to currentLocation. Entries that are null or headers are
     * skipped. A missing or blank coordinate counts as 0.0.
     */
    private void filterListOfCities(ArrayList<CitySections> postList, Location currentLocation) {

        if (postList == null) {
            return;
        }
        // A distance of 0 means no candidate has been picked yet. The stored value is cut to whole
        // metres. For example, cities at 1200.7 m and then 800.3 m store 1200 and then 800, and
        // the index moves to the second.
        float distance = 0;
        int mDistanceIndex = -1;
        for (int i = 0; i < postList.size(); i++) {
            CitySections location = postList.get(i);
            if (location == null || location.isHeader()) {
                continue;
            }
            double latitude = 0.00d;
            if (location.getLatitude() != null && location.getLatitude().trim().length() != 0) {
                // parseDouble throws NumberFormatException on a non-numeric string, and nothing
                // here catches it.
                latitude = Double.parseDouble(location.getLatitude());
            }
            double longitude = 0.00d;
            if (location.getLongitude() != null && location.getLongitude().trim().length() != 0) {
                longitude = Double.parseDouble(location.getLongitude());
            }
            Location cityLoc = new Location("");
            cityLoc.setLatitude(latitude);
            cityLoc.setLongitude(longitude);
            if (distance == 0) {
                distance = (int) currentLocation.distanceTo(cityLoc);
                mDistanceIndex = i;
            } else if (currentLocation.distanceTo(cityLoc) < distance) {
                distance = (int) currentLocation.distanceTo(cityLoc);
                mDistanceIndex = i;
            }
        }
        // No city entry in the list
        if (mDistanceIndex == -1) {
            showAlertNearestCityNotFound();
            return;
        }
        // Even the nearest city must fall within the event range before anything opens.
        if (AppDelegate.getInstance().isEventLocationInRange(currentLocation, postList.get(mDistanceIndex).getLatitude(), postList.get(mDistanceIndex).getLongitude())) {
            // The retailer picker is shown only when the response is a CityList, the filter is
            // enabled, and at least one retailer type exists. Otherwise the home screen opens
            // directly with filterId 0.
            if (cityResponse != null && cityResponse instanceof CityList && ((CityList) cityResponse).isRetailer_type_filter() && ((CityList) cityResponse).getRetailer_types().size() > 0) {
                showRetailTypeDialog(postList.get(mDistanceIndex));
            } else {
                // Start Cordova Home Activity
                Intent cordovaIntent = new Intent(mBaseActivity, ObvoMexActivity.class);
                cordovaIntent.putExtra("oathId", getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
                cordovaIntent.putExtra("oathSecret", getString(R.string.OBVOMEX_OAUTH_SECRET));
                cordovaIntent.putExtra("clientId", AppDelegate.getInstance().getClientId());
                cordovaIntent.putExtra("cityId", postList.get(mDistanceIndex).getId());
                cordovaIntent.putExtra("hostName", getResources().getString(R.string.OBVOMEX_API_HOST_URL));
                cordovaIntent.putExtra("filterId", 0);
                cordovaIntent.putExtra("auth_token", SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken());
                cordovaIntent.putExtra("appId", AppUtils.getPackageId());
                startActivity(cordovaIntent);
            }

            // The city dialog, if one is open, is closed once a city has been chosen.
            if (cordovaDialog != null && cordovaDialog.isShowing()) {
                cordovaDialog.dismiss();
            }
        } else {
            //Alert of no outlet near by you
            showAlertNearestCityNotFound();
        }

    }

    private void showAlertNearestCityNotFound() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);

        builder.setMessage(R.string.text_no_location_near_you)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
        btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
        dialog.show();
    }

    /**
     * Expands the view's tappable area by 50 px on each side through its parent. For example, a
     * hit rect of (10,10)-(110,50) becomes (-40,-40)-(160,100). The work is posted to the parent
     * so it runs after layout, when the hit rect is known.
     */
    public static void increaseTouchArea(final View view) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect();
                view.getHitRect(rect);
                rect.top -= 50;
                rect.left -= 50;
                rect.bottom += 50;
                rect.right += 50;

                // A parent holds only one TouchDelegate. Calling this for a second child of the
                // same parent replaces the first.
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }


    /**
     * The forum button is appended only while the fragment is alive and the client enables the
     * forum menu entry.
     */
    private void addForumInCTA(ResponseList<CTAButtonBean> ctaList) {

        if (isAlive()) {
            ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();
            if (obvoMexClient != null && obvoMexClient.isShow_forum_ham_menu()) {
                ctaList.add(AppUtils.getCTAButtonObjectForForum(getActivity(), obvoMexClient.getShow_forum_ham_image()));
            }
        }
    }


    /**
     * Access is checked first. If the user lacks access, ContentAccessUtil handles it and may
     * report back through onIapUnlock. The type is matched in lower case, and types not listed
     * here do nothing.
     */
    public void openRelevantScreenForMoviesAndSeries(NewsFeedItem item, Fragment fragment) {
        if (item != null) {
            if (!ContentAccessUtil.userHasAccess(getBaseActivity(), item, this))
                return;

            switch (item.getType().toLowerCase()) {
                case "episode":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(item, getBaseActivity(), fragment);
                    break;

                case "seasonextra":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(item, getBaseActivity(), fragment);
                    break;

                case "movie":
                    showProgressDialog(R.string.dialog_msg_wait);
                    try {
                        AppUtils.playVideoForMoviesFeed(0, item, getBaseActivity(), fragment, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "movieextra":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, item, getBaseActivity(), fragment, null);
                    break;

                case "series":
                    try {
                        // When the season intermediate page is enabled, the series list screen
                        // opens. Otherwise the series plays straight away, wrapped in a
                        // NewsFeedResponse card.
                        if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {

                            Bundle bundle = new Bundle();
                            bundle.putLong("id", item.getContent().getId());
                            bundle.putString("series_title", item.getContent().getTitle());
                            bundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                            ShowsListActivity.start(getBaseActivity(), 11, item);

                        } else {
                            showProgressDialog(R.string.dialog_msg_wait);
                            NewsFeedResponse feedRespose = new NewsFeedResponse();
                            feedRespose.setCard(item);
                            AppUtils.playVideoForMoviesAndSeries("shows", item.getContent().getId(), 0,
                                    feedRespose, getBaseActivity(), fragment, "" + item.getSlug(), null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;


            }
        } else {

            AndroidLogger.logErrorMessage(" News Feed item is BLANK =" + item);

        }
    }


    private void openConcertOrMerchandiseScreen(NewsFeedItem item) {
    }


    @Override
    public void findDeadObject() {
        AppUtils.resumeBillingService(getBaseActivity());
    }


    @Override
    public boolean onBackButtonPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 23:
                // Request code 23 carries the OAuth result. Only RESULT_OK proceeds to login.
                if (resultCode == Activity.RESULT_OK) {
                    loginUser(data);
                }
                break;

        }
    }

    /**
     * Exchanges the authorization code from the result intent for a user session. The notification
     * token is sent only when GCM is enabled.
     */
    private void loginUser(Intent data) {
        showProgressDialog(R.string.dialog_msg_wait);
        try {
            RequestBuilder.FBUserBuilder builder = RequestBuilder.getFBUserBuilder();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("provider_name", getString(R.string.OAUTH_PROVIDER));
            builder.setProviderName(getString(R.string.OAUTH_PROVIDER));
            builder.setAuthorizationCode(data.getStringExtra("code"));
            builder.setDeviceId(AppDelegate.getUserManager().getUDID());
            builder.setDeviceType("android");
            if (AppDelegate.getInstance().isGCMEnabled()) {
                builder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }
            APIRequest request = builder.build();
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getActivity());
            RestContext.loginUserWithOpenIdAsync(request, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    // The reply can arrive after the fragment is gone. In that case it is dropped
                    // so no UI is touched.
                    if (!isAlive()) {
                        return;
                    }
                    onResponseRegister(response);
                }
            });

        } catch (ErrorFilling errorFilling) {
            getBaseActivity().showErrorMessage(errorFilling);
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    private void onResponseRegister(Response response) {
        dismissProgressDialog();
        // A successful response is a MainUser, and the same object is stored in AppDelegate, the
        // user manager and AppSession.
        if (response.isSuccess()) {
            AppDelegate appDelegate = AppDelegate.getInstance();
            MainUser object = (MainUser) response;
            appDelegate.setMainUser(object);
            AppDelegate.getUserManager().setUser(object);
            AppSession.getInstance().setMainUser(object);

            if (isUserStatusBarshown) {
                showRequriedUserStatusView();
            }
        } else {
            // Error 422 goes to the block check, 404 to the username check, and anything else to
            // the general login error.
            if (response.getRestError().getErrorCode() == 422) {
                checkIfUserIsBlock(response);
            } else if (response.getRestError().getErrorCode() == 404) {
                checkIfUsernameNotFound(response);
            } else {
                showWarningDialog(R.string.warning_msg_login_general_error);
            }
        }
    }


    /**
     * Expects a body shaped like {"username":{"message":...}}. If the username key is absent,
     * nothing is shown. A body that is not parseable JSON falls back to the general error.
     */
    private void checkIfUsernameNotFound(Response response) {
        try {
            String str = response.getHttpStatusMsg();
            JSONObject json = new JSONObject(str);
            if (json.has("username")) {
                JSONObject object = json.getJSONObject("username");
                if (object != null) {
                    if (object.has("message")) {
                        showWarningDialog(object.optString("message"));
                    }
                }
            }
        } catch (Exception e) {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }
    }


    private void refreshPage() {
        try {
            if (getFragmentManager() != null) {
                // Detaching and re-attaching the fragment rebuilds its view. A commit after the
                // state is saved throws, which is caught and logged.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    public void onIapUnlock(BillingManager.Sku sku) {
        // A null sku means the product could not be fetched.
        if (sku == null) {
            showErrorIAPFetch();
        } else {
            showInAppPurchasePopup(sku);
        }
    }

    @Override
    public void onPurchaseConsumeError(int response) {

    }
}
