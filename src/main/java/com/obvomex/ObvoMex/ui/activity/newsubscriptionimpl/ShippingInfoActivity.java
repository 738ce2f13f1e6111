/*
 * Collects a shipping address for a subscription claim, prefills it from the session user and
 * submits it together with the chosen merchandise size. onCreate runs a fixed sequence: read the
 * intent extras, bind and style the views, parse the bundled country-state JSON into a map, fill
 * the form, then attach the continue listener. When a country is picked in its dropdown, the state
 * dropdown is reloaded from that map. On continue, the form is validated, packed into a nested
 * "user" JSON request and sent. Success shows a claimed dialog whose OK button closes the screen;
 * failure shows the server's message or a generic one.
 */
package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.obvomex.CountryObject;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.HorizontalSpaceItemDecoration;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.SizeAdapter;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.dialog.SubscriptionClaimedDialog;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own click listener and as the selection listener of the country dropdown, so both
 * callbacks below run against this activity's fields.
 */
public class ShippingInfoActivity extends BaseActivity implements View.OnClickListener, MultipleSelectedDropDownListLable.SingleObjectSelectionListener {

    /**
     * Intent extra key for the subscription id; that value is sent back as the id of the
     * subscription statistics object in the request.
     */
    public static final String SUBSCRIPTION_ID = "subscriptionId";
    private EditText etFirstName, etLastName, etCity, etAddress, etZip, etMobile;
    private MultipleSelectedDropDownListLable btnGender, btnCountry, btnState;
    private TextView tvContinue;
    /**
     * Maps each country item to its list of state items; built once by initCountryStateData and
     * read by both the initial prefill and the country selection callback.
     */
    private HashMap<DropDownItem, List<DropDownItem>> hashMapCountryState;
    private PackagePlan packagePlan;
    /**
     * subscriptionType chooses both the thank-you label and the merchandise flag: 0 is monthly, 1
     * annually, 3 fixed price and 4 season pass.
     */
    private int subscriptionType, purchaseType;
    /**
     * Starts as true, so the size picker stays visible when no plan was passed or the type matches
     * none of the switch cases; the final value is also sent as merchandise_opted.
     */
    private boolean showSizeLayout = true;
    /**
     * Created only when the size picker is shown, so it stays null otherwise and the size key is
     * then left out of the request.
     */
    private SizeAdapter sizeAdapter;
    private long subscriptionId;

    /**
     * The call order matters: getIntentData must run before initViews, which reads
     * subscriptionType and packagePlan for the message, and initCountryStateData must run before
     * setDataToViews, whose country prefill reads the map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_info);
        setActionBar();
        getIntentData();
        initViews();
        initCountryStateData();
        setDataToViews();
        setListeners();

    }

    private void setActionBar() {
        LayoutInflater mInflator = LayoutInflater.from(this);
        View actionBarView = mInflator.inflate(R.layout.custom_action_bar_concert, null);
        ImageView btnBackImg = actionBarView.findViewById(R.id.home_button_ic);
        TextView title = actionBarView.findViewById(R.id.custom_header_title);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setText(getString(R.string.shipping_info_text));
        title.setTextColor(AppUtils.getTitleTextColor(this));
        FontManager.setFont(this, "Roboto-Medium.ttf", title);
        // Clears the header's back icon image, so the header shows only the centered title.
        btnBackImg.setImageResource(0);
        ActionBarUtils.setCustomView(this, actionBarView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // Assumes the custom view sits directly inside a Toolbar; zeroing its padding and content
        // insets lets the custom header span the full width.
        Toolbar parent = (Toolbar) actionBarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(this, "");
        AppUtils.changeHeaderImageViewTintColor(this, btnBackImg);
        AppUtils.setTextColorOnToggle(this, title);
        AppUtils.changeHeaderBackgroundFromApi(this, actionBarView);
        AppUtils.changeStatusBarStuff(this);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // packagePlan stays null when this extra is absent.
        if (intent.hasExtra("package_plans"))
            packagePlan = (PackagePlan) intent.getSerializableExtra("package_plans");
        // Missing int and long extras default to 0, so an absent subscription type is handled as
        // monthly and an absent id is sent as 0.
        subscriptionType = intent.getIntExtra("subscription_type", 0);
        purchaseType = intent.getIntExtra("purchase_type", 0);
        subscriptionId = intent.getLongExtra(SUBSCRIPTION_ID, 0);
    }

    private void initViews() {
        this.etFirstName = findViewById(R.id.et_first_name);
        this.etLastName = findViewById(R.id.et_last_name);
        this.etCity = findViewById(R.id.et_city);
        this.etAddress = findViewById(R.id.et_address);
        this.etZip = findViewById(R.id.et_zip_code);
        this.etMobile = findViewById(R.id.et_mobile);

        btnGender = findViewById(R.id.btn_gender);
        btnCountry = findViewById(R.id.btn_country);
        btnState = findViewById(R.id.btn_state);
        tvContinue = findViewById(R.id.tv_continue);

        // Tints each field's background with the primary colour from the CMS; SRC_ATOP keeps the
        // drawable's shape and replaces only its colour.
        etFirstName.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);
        etLastName.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);
        etCity.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);
        etAddress.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);
        etZip.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);
        etMobile.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);
        tvContinue.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        // Zip, address, city, country and state hints get a superscript marker appended, while
        // gender does not.
        etZip.setHint(AppUtils.appendSuperScript(getString(R.string.hint_zip_code)).toString());
        etAddress.setHint(AppUtils.appendSuperScript(getString(R.string.hint_address)).toString());
        etCity.setHint(AppUtils.appendSuperScript(getString(R.string.hint_city)).toString());
        btnGender.setHintText(getString(R.string.hint_register_gender));
        btnCountry.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_country)).toString());
        btnState.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_state)).toString());

        TextView tvMessage = findViewById(R.id.tv_message);
        String type = "";
        // Picks the subscription label for the message; for a type such as 2, which no case
        // covers, the label stays an empty string.
        switch (subscriptionType) {
            case 0:
                type = Constants.SubscriptionTypeOrderedValue.MONTHLY.getKey();
                break;
            case 1:
                type = Constants.SubscriptionTypeOrderedValue.ANNUALLY.getKey();
                break;
            case 3:
                type = Constants.SubscriptionTypeOrderedValue.FIXED_PRICE.getKey();
                break;
            case 4:
                type = Constants.SubscriptionTypeOrderedValue.SEASON_PASS.getKey();
                break;
        }

        // The plan title is padded with a space on each side before it becomes the first format
        // argument, with the label as the second.
        tvMessage.setText(getString(R.string.thank_for_choosing, " " + packagePlan.getTitle() + " ", type));

        btnCountry.setSingleValueLableFontType("font/Roboto-Regular.ttf");
        btnState.setSingleValueLableFontType("font/Roboto-Regular.ttf");
        btnGender.setSingleValueLableFontType("font/Roboto-Regular.ttf");
    }

    private void setDataToViews() {
        // Every text field and the gender button are prefilled from the session user; gender is
        // set only when non-blank and is shown in its localized form.
        MainUser mainUser = AppSession.getInstance().getMainUser();
        etFirstName.setText(mainUser.getFirstName());
        etLastName.setText(mainUser.getLastName());
        if (!StringUtils.isBlank(mainUser.getGender())) {
            String gender = AppUtils.getLocalizedGenderName(this, mainUser);
            btnGender.setDatePickerValue(gender);
        }
        etCity.setText(mainUser.getCity());
        etAddress.setText(mainUser.getAddress());
        etZip.setText(mainUser.getZipcode());
        etMobile.setText(mainUser.getMobile_number());
        // Runs the country and state prefill here, after initCountryStateData has built the map it
        // reads.
        setupCountryStateData();
        LinearLayout ll_select_size = findViewById(R.id.ll_select_size);
        // Whether the plan ships merchandise for the chosen subscription type
        if (packagePlan != null)
            switch (subscriptionType) {
                case 0:
                    showSizeLayout = packagePlan.isMonthly_merchandise_fulfillment();
                    break;
                case 1:
                    showSizeLayout = packagePlan.isAnnually_merchandise_fulfillment();
                    break;
                case 3:
                    showSizeLayout = packagePlan.isFixed_period_merchandise_fulfillment();
                    break;
                case 4:
                    showSizeLayout = packagePlan.isSeason_pass_merchandise_fulfillment();
                    break;
            }

        if (showSizeLayout) {
            ll_select_size.setVisibility(View.VISIBLE);
            setUpSizeRecyclerView();
            // Marks the first size as selected right after the adapter is created.
            sizeAdapter.selected = 0;
        } else {
            ll_select_size.setVisibility(View.GONE);
        }

    }

    private void setUpSizeRecyclerView() {
        RecyclerView rvSize;
        rvSize = findViewById(R.id.rv_size);
        sizeAdapter = new SizeAdapter(this);
        rvSize.addItemDecoration(new HorizontalSpaceItemDecoration(AppUtils.dpToPx(this, 15)));
        rvSize.setAdapter(sizeAdapter);
    }

    private void setListeners() {
        tvContinue.setOnClickListener(this);
    }

    /**
     * Countries are sorted by DropDownItem's natural order and given to the country dropdown. The
     * user's saved country is matched by label, ignoring case, and its states fill the state
     * dropdown. If the saved country is blank or unmatched, neither dropdown gets a selection and
     * the state dropdown gets no list.
     */
    private void setupCountryStateData() {

        ArrayList<DropDownItem> listCountryObject = new ArrayList<>(hashMapCountryState.keySet());
        Collections.sort(listCountryObject);
        btnCountry.setAllTags(listCountryObject, false);
        btnCountry.setSingleObjectSelectionListener(this);

        MainUser mainUser = AppSession.getInstance().getMainUser();

        final ArrayList<DropDownItem> listStateObject = new ArrayList<>();

        if (!StringUtils.isBlank(mainUser.getCountry())) {

            DropDownItem selectedCountryObject = getSelectedCountryObject(listCountryObject, mainUser.getCountry());
            if (selectedCountryObject != null) {
                selectedCountryObject.setSelected(true);
                btnCountry.setSigleSelectionValue(selectedCountryObject);
                final List<DropDownItem> data = hashMapCountryState.get(selectedCountryObject);

                if (data != null) {
                    // Sorts the list stored in the map in place, so later lookups for the same
                    // country get it already sorted.
                    Collections.sort(data);
                }


                btnState.setAllTags(data, false);

                if (data != null && data.size() != 0) {
                    // The saved state is preselected only when it matches a label in this
                    // country's list.
                    if (!StringUtils.isBlank(mainUser.getState())) {
                        DropDownItem selectedStateObject = getSelectedCountryObject(data, mainUser.getState());
                        if (selectedStateObject != null) {
                            selectedStateObject.setSelected(true);
                            btnState.setSigleSelectionValue(selectedStateObject);
                        }
                    }
                } else {
                    // A country without states gets an "N/A" placeholder, which gives the state
                    // dropdown a value so the state check in isDataValid passes.
                    btnState.setSigleSelectionValue(new DropDownItem("N/A", "N/A"));
                }
            }
        }
    }

    /**
     * Linear scan that returns the first item whose label equals the text ignoring case, or null;
     * it is used for states as well as countries. Example: "india" matches an item labelled
     * "India".
     */
    private DropDownItem getSelectedCountryObject(List<DropDownItem> listCountryObject, String country) {
        for (DropDownItem obj : listCountryObject) {

            if (obj.getLabel().equalsIgnoreCase(country)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Each parsed CountryObject adds one entry from its country item to its state list; a country
     * that appears twice has its earlier states replaced. The objects list is filled in step with
     * the parsed list, so index k names the same element in both.
     */
    private void initCountryStateData() {
        ArrayList<CountryObject> objects = new ArrayList<>();
        hashMapCountryState = new HashMap<>();
        List<CountryObject> listCountryObject = ConversionHelper.objectFromJson(getCountryStateJson(), new TypeToken<List<CountryObject>>() {
        }.getType());
        for (int k = 0; k < listCountryObject.size(); k++) {
            objects.add(listCountryObject.get(k));
            hashMapCountryState.put(objects.get(k).getCountry(), objects.get(k).getStates());
        }
    }

    /**
     * Reads the raw resource as UTF-8 in 1024-character chunks into a StringWriter. On a read
     * failure the exception message is logged and whatever text was read so far is returned, which
     * may be empty.
     */
    public String getCountryStateJson() {
        InputStream is = getResources().openRawResource(R.raw.country_state2);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        return writer.toString();
    }

    /**
     * Called when a country is picked. The map lookup relies on DropDownItem's equals and hashCode
     * matching the keys from which the country list was built. With states present, the state text
     * is cleared so a state from the previous country is not carried over; without them the "N/A"
     * placeholder is set.
     */
    @Override
    public void onDropDownObjectSelected(DropDownItem object) {
        final List<DropDownItem> data = hashMapCountryState.get(object);

        if (data != null) {
            Collections.sort(data);
        }
        btnState.setAllTags(data, false);
        if (data != null && data.size() != 0) {
            btnState.setText("");
        } else {
            btnState.setSigleSelectionValue(new DropDownItem("N/A", "N/A"));
        }
    }

    @Override
    public void onClick(View v) {
        // The continue button is the only view given this listener in setListeners; the home case
        // routes to onBackPressed.
        switch (v.getId()) {
            case R.id.home_button_ic:
                onBackPressed();
                break;
            case R.id.tv_continue:
                onContinueClicked();
                break;

        }
    }

    /**
     * Empty override: the system back action does not leave this screen, which closes only through
     * the OK button of the claimed dialog after a successful request.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Request shape: user holds first_name, last_name, gender, an optional mobile_number,
     * user_address_attributes with an optional id plus address, country, city, state and zip_code,
     * and user_subscription_statistics_attributes with id, an optional size and merchandise_opted.
     */
    private void onContinueClicked() {
        if (isDataValid()) {
            MainUser mainUser = AppSession.getInstance().getMainUser();
            APIRequest apiRequest = new APIRequest();
            // setting user mobile_number,first _name,last_name,
            try {
                JSONObject object = new JSONObject();

                object.put("first_name", etFirstName.getText().toString());
                object.put("last_name", etLastName.getText().toString());
                object.put("gender", btnGender.getSingleSelectionValue());

                // The mobile number comes from etMobile, so edits in the mobile field are sent.
                if (!TextUtils.isEmpty(etMobile.getText().toString().trim())) {
                    object.put("mobile_number", etMobile.getText().toString().trim());
                }

                JSONObject userAddressAttribute = new JSONObject();
                // The address id is added only when the user has a non-zero shipping address id,
                // so 0 counts as having no saved address.
                if (mainUser != null && mainUser.getUserShippingAddressId() != 0) {
                    userAddressAttribute.put("id", mainUser.getUserShippingAddressId());
                }
                userAddressAttribute.put("address", etAddress.getText().toString());
                userAddressAttribute.put("country", btnCountry.getSingleSelectionValue());
                userAddressAttribute.put("city", etCity.getText().toString());
                userAddressAttribute.put("state", btnState.getSingleSelectionValue());
                userAddressAttribute.put("zip_code", etZip.getText().toString().trim());
                object.put("user_address_attributes", userAddressAttribute);


                JSONObject statisticsAttributeObj = new JSONObject();

                statisticsAttributeObj.put("id", subscriptionId);
                // The size is included only when the picker was set up, which happens only when
                // showSizeLayout was true in setDataToViews.
                if (sizeAdapter != null) {
                    statisticsAttributeObj.put("size", sizeAdapter.getSelectedSize());
                }
                statisticsAttributeObj.put("merchandise_opted", showSizeLayout);
                object.put("user_subscription_statistics_attributes", statisticsAttributeObj);
                apiRequest.setKeyValue("user", object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The progress dialog is dismissed as the first step of the callback, on both success
            // and failure.
            showProgressDialog(R.string.dialog_progress_title);
            RestContext.updateUserAddress(apiRequest, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {

                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        onSuccessfullyClaimed();
                    } else {
                        String errorMessage = getString(R.string.vr_something_went_wrong);
                        try {
                            String errorCode = getString(R.string.vr_something_went_wrong);
                            String error = response.getRestError().getErrorMsg();
                            // The error body is JSON whose "errors" value is itself a JSON string,
                            // so it is parsed a second time. The server message is shown when both
                            // levels contain their keys; otherwise a generic message is shown.
                            JSONObject errorObject = new JSONObject(error);

                            // Example: an error body {"errors":"{\"error\":\"Invalid zip\"}"}
                            // shows "Invalid zip", while {"errors":"oops"} fails the second parse
                            // and the generic message is shown.
                            if (errorObject.has("errors")) {
                                errorCode = errorObject.getString("errors");
                                //Str to json conversion as error has as string value
                                JSONObject errors = new JSONObject(errorCode);
                                if (errors.has("error")) {
                                    errorMessage = errors.getString("error");
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showWarningDialog(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * The OK button finishes the activity; with back suppressed, this is the way the screen closes
     * after a claim.
     */
    private void onSuccessfullyClaimed() {
        SubscriptionClaimedDialog subscriptionClaimedDialog = new SubscriptionClaimedDialog(this);
        subscriptionClaimedDialog.setOnOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        subscriptionClaimedDialog.show();
    }

    /**
     * Checks the fields in form order, stops at the first failure and shows only that field's
     * message. Text is trimmed first, so a value of spaces alone counts as empty. Gender and
     * mobile are not checked; mobile is sent only when non-blank.
     */
    private boolean isDataValid() {

        if (TextUtils.isEmpty(etFirstName.getText().toString().trim())) {
            showWarningDialog(getString(R.string.err_enter_first_name));
            return false;
        }
        if (TextUtils.isEmpty(etLastName.getText().toString().trim())) {
            showWarningDialog(getString(R.string.err_enter_last_name));
            return false;
        }
        if (TextUtils.isEmpty(btnCountry.getSingleSelectionValue())) {
            showWarningDialog(getString(R.string.err_select_country));
            return false;
        }
        if (TextUtils.isEmpty(btnState.getSingleSelectionValue())) {
            showWarningDialog(getString(R.string.err_select_state));
            return false;
        }
        if (TextUtils.isEmpty(etCity.getText().toString().trim())) {
            showWarningDialog(getString(R.string.err_enter_valid_city));
            return false;
        }
        if (TextUtils.isEmpty(etAddress.getText().toString().trim())) {
            showWarningDialog(getString(R.string.err_enter_valid_street_address));
            return false;
        }
        if (TextUtils.isEmpty(etZip.getText().toString().trim())) {
            showWarningDialog(getString(R.string.err_enter_valid_zip_code));
            return false;
        }

        return true;
    }
}
