/*
 * Collects the buyer's personal details and shipping address before a purchase of either a blocked
 * seat or a merchandise item, then hands off to payment. onCreate reads the intent extras, builds
 * a country-to-states map from a raw JSON resource, and configures every form field from the
 * concert's per-field visibility strings (mandatory, optional or disable), prefilling from the
 * session user unless the purchase is a gift. Saving validates the form, optionally pushes the
 * address to the user's profile through RestContext, then builds a purchase request. A zero-price
 * concert is paid directly by PayNowAsyncTask, and any other purchase opens AddCreditCardActivity.
 * A result code of 5 from either downstream screen is passed back up by finishing this one with
 * the same code.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.BlockSeatsResponse;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.DateUtils;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the save button and the header's back icon, and as the drop-down
 * selection listener so that choosing a country reloads the state list.
 */
public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener, MultipleSelectedDropDownListLable.SingleObjectSelectionListener {
    /**
     * The three visibility values are compared case-insensitively against each concert field
     * setting; a value matching none of them leaves the field visible with its layout's default
     * hint.
     */
    public static final String MANDATORY = "mandatory";
    public static final String OPTIONAL = "optional";
    public static final String DISABLE = "disable";
    private EditText mFirstNameText;
    private EditText mLastNameText;
    private EditText mEmailText;
    private EditText mPhNoText;
    private MultipleSelectedDropDownListLable mBirthDateText;
    private MultipleSelectedDropDownListLable mGenderText;
    private EditText mStreetAddressText, mCityText, mZipCodeText;
    private MultipleSelectedDropDownListLable mCountryText, mStateText;
    /**
     * Country-to-states lookup: initCountryStateData fills it with only the CA and US entries, and
     * initViews later merges in every country from tempHashMapCountryState so any selectable
     * country can resolve its states.
     */
    private HashMap<DropDownItem, List<DropDownItem>> hashMapCountryState;

    private MainUser user;
    private static final String CANADA_COUNTRY_CODE = "CA";
    private static final String US_COUNTRY_CODE = "US";
    /**
     * Copied from the concert in initIntentData and read by initViews, isFormDataValid and
     * isAllFieldsBlank to decide which fields show, carry a required marker and are checked.
     */
    private String phFieldVisibility, birthDateFieldVisibility, genderFieldVisibility, shippingAddressFieldVisibility, nameFieldVisibility, emailFieldVisibility;
    private View btnSave;
    private CheckBox isCheckBoxEnabled;
    /**
     * At most one of blockSeatInfo and merchandiseInfo is set, because initIntentData reads the
     * merchandise extras only when there is no block seat extra.
     */
    private BlockSeatsResponse blockSeatInfo;
    private MerchandiseResponseBean merchandiseInfo;
    private MerchandiseResponseBean merchandiseResponse;
    private Concert concert;
    private LinearLayout llTimer;
    private TextView tvTime;
    /**
     * Holds every country from the raw resource, CA and US included, so the full list can be
     * appended after the CA/US block.
     */
    HashMap<DropDownItem, List<DropDownItem>> tempHashMapCountryState = new HashMap<>();

    /**
     * Set only on the merchandise path from the nested product bundle; when it is a gift, its gift
     * flag and message take priority over the concert's.
     */
    private ProductForPurchase productForPurchase = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        // The session user must be loaded before initViews, which copies its name, contact and
        // address values into the form.
        user = AppSession.getInstance().getMainUser();
        // Intent data has to come before initViews, because initViews reads the visibility strings
        // and the gift flag that depend on the concert and product extras.
        initIntentData();
        // The country maps must exist before initViews, which builds the country drop-down and
        // preselects the user's country from them.
        initCountryStateData();
        initViews();
        setCustomActionBar();
    }

    /**
     * Parses the raw JSON into CountryObject entries and splits them into the CA/US map and the
     * all-countries map; a label such as "ca" matches CA here because the comparison ignores case.
     */
    private void initCountryStateData() {
        List<DropDownItem> items = new ArrayList<>();
        hashMapCountryState = new HashMap<>();

        Type listCountryStateType = new TypeToken<List<CountryObject>>() {
        }.getType();
        // The TypeToken carries the generic list type so the conversion helper can produce a list
        // of CountryObject rather than raw maps.
        List<CountryObject> countryStateObjectList = (List<CountryObject>) ConversionHelper.objectFromJson(getCountryStateJson(), listCountryStateType);

        for (int i = 0; i < countryStateObjectList.size(); i++) {
            // Only entries whose country label is CA or US go into the main map at this point, so
            // they can be placed at the head of the list later.
            if (countryStateObjectList.get(i).getCountry().getLabel().equalsIgnoreCase(CANADA_COUNTRY_CODE) || countryStateObjectList.get(i).getCountry().getLabel().equalsIgnoreCase(US_COUNTRY_CODE))
                hashMapCountryState.put(countryStateObjectList.get(i).getCountry(), countryStateObjectList.get(i).getStates());

            // Every entry, including CA and US, is also recorded here so the full alphabetical
            // list can be built afterwards.
            tempHashMapCountryState.put(countryStateObjectList.get(i).getCountry(), countryStateObjectList.get(i).getStates());
        }

    }

    /**
     * Reads the whole country/state raw resource as UTF-8 text in 1024-character chunks and
     * returns it as one string; if reading throws, the message is logged and whatever had been
     * copied before the failure is returned.
     */
    public String getCountryStateJson() {
        InputStream inputStream = this.getResources().openRawResource(R.raw.country_state2);
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            // read returns -1 at end of stream; each chunk writes only the n characters actually
            // read, so stale buffer contents from a longer earlier read are never appended.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            inputStream.close();
        } catch (Exception exception) {
            AndroidLogger.logException(exception.getMessage());
        }
        return writer.toString();
    }

    /**
     * Reads the purchase context from the launching intent: a block seat extra takes precedence,
     * otherwise merchandise info and its product are read, and the concert extra is read in every
     * case.
     */
    private void initIntentData() {
        Intent activityIntent = getIntent();
        if (getIntent().hasExtra("block_seat_info")) {
            blockSeatInfo = activityIntent.getParcelableExtra("block_seat_info");
        } else if (Objects.requireNonNull(getIntent()).hasExtra("merchandise_info")) {
            merchandiseInfo = activityIntent.getParcelableExtra("merchandise_info");
            // The product sits one level down, under "product" inside the "productBundle" bundle,
            // so both the bundle and the parcelable are checked before it is read.
            if (getIntent().getExtras() != null && getIntent().getExtras().getBundle("productBundle") != null &&
                    Objects.requireNonNull(getIntent().getExtras().getBundle("productBundle")).getParcelable("product") != null) {
                try {
                    productForPurchase = Objects.requireNonNull(getIntent().getExtras().getBundle("productBundle")).getParcelable("product");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The concert is the single source of all six field visibility settings, whichever
        // purchase path is taken.
        concert = activityIntent.getParcelableExtra("concert_info");
        if (concert != null) {
            nameFieldVisibility = concert.getName();
            emailFieldVisibility = concert.getEmail();
            phFieldVisibility = concert.getPhone();
            // The concert's age setting is what governs the birth-date field.
            birthDateFieldVisibility = concert.getAge();
            genderFieldVisibility = concert.getGender();
            shippingAddressFieldVisibility = concert.getShippingAddress();
        }
    }

    /**
     * Binds the views, picks the button label, configures each field from its visibility setting,
     * builds the country list and prefills values; it needs the concert, product and country maps
     * already loaded.
     */
    private void initViews() {
        View firstNameLayout = findViewById(R.id.firstnamelayout);
        tvTime = findViewById(R.id.tvTime);
        llTimer = findViewById(R.id.llTimer);
        mFirstNameText = (EditText) findViewById(R.id.user_firstname);
        mLastNameText = (EditText) findViewById(R.id.user_lastname);
        mEmailText = (EditText) findViewById(R.id.etRegisterEmail);
        mPhNoText = (EditText) findViewById(R.id.etPhoneNumber);
        mBirthDateText = (MultipleSelectedDropDownListLable) findViewById(R.id.btnBirthdate);
        mGenderText = (MultipleSelectedDropDownListLable) findViewById(R.id.btnGender);
        mStreetAddressText = (EditText) findViewById(R.id.etStreetAddress);
        mCityText = (EditText) findViewById(R.id.etCity);
        mCountryText = (MultipleSelectedDropDownListLable) findViewById(R.id.btnCountry);
        mStateText = (MultipleSelectedDropDownListLable) findViewById(R.id.btnState);
        mZipCodeText = (EditText) findViewById(R.id.etZipCode);
        btnSave = findViewById(R.id.btnsave_continue);
        // A concert price that parses to zero, for example "0" or "0.00", labels the button as
        // confirm, matching openCreditCardActivity, which then pays directly without the card
        // screen; any other price shows continue.
        if (concert != null && !TextUtils.isEmpty(concert.getPrice()) && Float.valueOf(concert.getPrice()) == 0) {
            TextView btnValue = (TextView) findViewById(R.id.save_continue);
            btnValue.setText(getString(R.string.confirm));
        } else {
            TextView btnValue = (TextView) findViewById(R.id.save_continue);
            btnValue.setText(getString(R.string.text_continue));
        }
        // The same checkbox has two meanings: for a gift it asks to send the receipt, otherwise it
        // asks to save the details for future purchases.
        isCheckBoxEnabled = findViewById(R.id.save_address_checkbox);
        TextView tvSendRecpt = (TextView) findViewById(R.id.gift_recipient_information);
        // The checkbox tint list is built from the configured primary color and the platform dark
        // gray.
        CompoundButtonCompat.setButtonTintList(isCheckBoxEnabled, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(PersonalInformationActivity.this), getResources().getColor(android.R.color.darker_gray)));

        if (isItAGift()) {
            isCheckBoxEnabled.setText(getString(R.string.send_receipt));
            tvSendRecpt.setVisibility(View.VISIBLE);
        } else {
            isCheckBoxEnabled.setText(getString(R.string.save_details_for_future));
            tvSendRecpt.setVisibility(View.GONE);
        }
        // Each text field's underline background is tinted with the configured primary color using
        // SRC_ATOP, so only the drawable's existing pixels are recolored.
        mFirstNameText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(PersonalInformationActivity.this), PorterDuff.Mode.SRC_ATOP);
        mLastNameText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(PersonalInformationActivity.this), PorterDuff.Mode.SRC_ATOP);
        mEmailText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(PersonalInformationActivity.this), PorterDuff.Mode.SRC_ATOP);
        mPhNoText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(PersonalInformationActivity.this), PorterDuff.Mode.SRC_ATOP);
        mStreetAddressText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(PersonalInformationActivity.this), PorterDuff.Mode.SRC_ATOP);
        mCityText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(PersonalInformationActivity.this), PorterDuff.Mode.SRC_ATOP);
        mZipCodeText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(PersonalInformationActivity.this), PorterDuff.Mode.SRC_ATOP);
        btnSave.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(PersonalInformationActivity.this));
        // The birth-date picker is capped at the current moment, so a future birth date cannot be
        // chosen.
        mBirthDateText.setMaxDateForDatePicker(new Date());
        // Mandatory fields get a hint with a superscript marker from appendSuperScript, disabled
        // ones are hidden, and optional ones keep the default hint; a disabled name hides the
        // whole first-name layout.
        if (nameFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            mFirstNameText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_edit_profile_firstname)).toString());
            mLastNameText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_edit_profile_lastname)).toString());
        } else if (nameFieldVisibility.equalsIgnoreCase(DISABLE)) {
            firstNameLayout.setVisibility(View.GONE);
        }
        if (emailFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            mEmailText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_email)).toString());
        } else if (emailFieldVisibility.equalsIgnoreCase(DISABLE)) {
            findViewById(R.id.etRegisterEmail).setVisibility(View.GONE);
        }
        if (phFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            mPhNoText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_ph_no)).toString());
        } else if (phFieldVisibility.equalsIgnoreCase(DISABLE)) {
            findViewById(R.id.etPhoneNumber).setVisibility(View.GONE);
        }
        // Birth date has its own optional branch because it is a drop-down label whose hint is
        // only set through setHintText, unlike the EditText fields whose hints come from the
        // layout.
        if (birthDateFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            mBirthDateText.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_register_birthdate)).toString());
        } else if (birthDateFieldVisibility.equalsIgnoreCase(OPTIONAL)) {
            mBirthDateText.setHintText(getString(R.string.hint_register_birthdate));
        } else if (birthDateFieldVisibility.equalsIgnoreCase(DISABLE)) {
            findViewById(R.id.btnBirthdate).setVisibility(View.GONE);
        }
        if (genderFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            mGenderText.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_register_gender)).toString());
        } else if (genderFieldVisibility.equalsIgnoreCase(DISABLE)) {
            findViewById(R.id.btnGender).setVisibility(View.GONE);
        }
        // Adds a half-space left margin to gender only when both birth date and gender are
        // mandatory.
        if (birthDateFieldVisibility.equalsIgnoreCase(MANDATORY) && genderFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            mGenderText.setMargin((int) getResources().getDimension(R.dimen.core_space_half), 0, 0, 0);
        }

        // The mandatory and optional branches build the same country list and prefill; the
        // mandatory branch additionally marks all five address hints as required.
        if (shippingAddressFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            mStreetAddressText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_street_address)).toString());
            mCityText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_city)).toString());
            mCountryText.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_country)).toString());
            mStateText.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_state)).toString());
            mZipCodeText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_zip_code)).toString());
            // The country list is built in two sorted blocks: CA and US first, then every country
            // alphabetically, so CA and US appear both at the head and again in their alphabetical
            // place.
            List<DropDownItem> country = new ArrayList<>(tempHashMapCountryState.keySet());
            Collections.sort(country);
            List<DropDownItem> countryMainList = new ArrayList<>(hashMapCountryState.keySet());
            Collections.sort(countryMainList);
            countryMainList.addAll(country);
            // Merging the full map in after the lists are built lets a selection from either block
            // find its states, since both blocks hold the same keys.
            hashMapCountryState.putAll(tempHashMapCountryState);
            mCountryText.setAllTags(countryMainList, false);
            mCountryText.setSingleObjectSelectionListener(this);
            // Must run after the merge so the user's saved country is found even when it is
            // neither CA nor US.
            loadCountryStateList();
            setUserAddressDetailPreFilled();
        } else if (shippingAddressFieldVisibility.equalsIgnoreCase(OPTIONAL)) {
            // Optional address shows plain country and state hints; street, city and zip code keep
            // the hints from the layout.
            mCountryText.setHintText(getString(R.string.hint_country));
            mStateText.setHintText(getString(R.string.hint_state));
            List<DropDownItem> country1 = new ArrayList<>(tempHashMapCountryState.keySet());
            Collections.sort(country1);
            List<DropDownItem> countryMainList1 = new ArrayList<>(hashMapCountryState.keySet());
            Collections.sort(countryMainList1);
            countryMainList1.addAll(country1);
            hashMapCountryState.putAll(tempHashMapCountryState);
            mCountryText.setAllTags(countryMainList1, false);
            mCountryText.setSingleObjectSelectionListener(this);
            loadCountryStateList();
            setUserAddressDetailPreFilled();
        } else if (shippingAddressFieldVisibility.equalsIgnoreCase(DISABLE)) {
            // Disabling the address hides the whole container, so the address fields stay empty
            // and are skipped by validation.
            findViewById(R.id.shipping_address_container).setVisibility(View.GONE);
        }
        // For a gift the personal fields are left empty to be filled with the recipient's details;
        // otherwise they are prefilled from the session user.
        if (!isItAGift()) {
            mFirstNameText.setText(user.getFirstName());
            mLastNameText.setText(user.getLastName());
            mEmailText.setText(user.getEmail());

            if (!StringUtils.isBlank(user.getMobile_number())) {
                mPhNoText.setText(user.getMobile_number());
            }
            if (!StringUtils.isBlank(user.getBirthDate())) {
                // The stored birth date is shown in display format while a separate request-format
                // value is kept for the API.
                mBirthDateText.setDatePickerValue(DateUtils.displayFormatBirthDateOnTimeStamp(user.getBirthDate()), DateUtils.formatBirthDateOnTimeStamp(user.getBirthDate()));
            }
            if (!StringUtils.isBlank(user.getGender())) {
                mGenderText.setDatePickerValue(AppUtils.getLocalizedGenderName(this, user));
            }
        }
        // Installs the whitespace handling on the zip code before the save listener is attached.
        consecutiveSpacesFilter(mZipCodeText);
        btnSave.setOnClickListener(this);
    }

    /**
     * Copies the user's street, city and zip code into the form for non-gift purchases; street and
     * city are trimmed here, while the zip code is trimmed by the focus listener and at
     * submission. Any exception is printed and the fields keep whatever was set so far.
     */
    private void setUserAddressDetailPreFilled() {
        try {
            if (user != null && !isItAGift()) {//shipping address
                mStreetAddressText.setText(user.getAddress() != null ? user.getAddress().trim() : "");
                mCityText.setText(user.getCity() != null ? user.getCity().trim() : "");
                mZipCodeText.setText(user.getZipcode() != null ? user.getZipcode() : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preselects the user's saved country, loads that country's states sorted, and preselects the
     * saved state; a country with no states gets an N/A entry. Nothing is preselected for a gift
     * or when the saved country matches no key.
     */
    private void loadCountryStateList() {
        List<DropDownItem> country = new ArrayList<>();
        // Taken from the merged map's key set, so each country appears once here; order does not
        // matter because the list is only searched.
        country = new ArrayList(hashMapCountryState.keySet());

        if (!isItAGift()) {
            DropDownItem dropDownItem = getSelectedCountryObject(country, user.getCountry());
            if (dropDownItem != null) {
                dropDownItem.setSelected(true);//setting selected country
                mCountryText.setSigleSelectionValue(dropDownItem);//setting single selected country

                List<DropDownItem> states = hashMapCountryState.get(dropDownItem);
                if (states != null) {
                    // Sorting happens in place on the list stored in the map, so the map's own
                    // state list stays sorted afterwards.
                    Collections.sort(states);
                }
                mStateText.setAllTags(states, false); //loading state list of selected country

                if (states == null || states.size() == 0) {
                    // A country without states gets an N/A selection in place of a state, so the
                    // state field is not left empty for the mandatory check.
                    mStateText.setSigleSelectionValue(new DropDownItem("N/A", "N/A"));
                } else {
                    if (!StringUtils.isBlank(user.getState())) {
                        DropDownItem dropDownItemForState = getSelectedCountryObject(states, user.getState());
                        if (dropDownItemForState != null) {
                            dropDownItemForState.setSelected(true);//setting selected state
                            mStateText.setSigleSelectionValue(dropDownItemForState);//setting single selected state
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search returning the first item whose label equals the given text ignoring case, or
     * null when none matches; a null text matches nothing because equalsIgnoreCase(null) returns
     * false. It is used for both countries and states.
     */
    private DropDownItem getSelectedCountryObject(List<DropDownItem> country, String userCountry) {
        for (DropDownItem dropDownItem : country) {
            if (dropDownItem.getLabel().equalsIgnoreCase(userCountry)) {
                return dropDownItem;
            }
        }
        return null;
    }

    /**
     * Keeps the zip code tidy: every change collapses runs of whitespace to a single space, and
     * every focus change trims leading and trailing spaces.
     */
    private void consecutiveSpacesFilter(EditText mZipCodeText) {
        mZipCodeText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // The listener is detached while the text is rewritten; otherwise clear and append
                // would fire onTextChanged again and recurse.
                mZipCodeText.removeTextChangedListener(this); // Remove listener
                String str = s.toString().substring(0, s.length());
                mZipCodeText.getText().clear();
                // Any run of spaces, tabs or newlines becomes one space, for example "K1A   0B1"
                // becomes "K1A 0B1".
                String str1 = str.replaceAll("\\s+", " ");
                mZipCodeText.append(str1);
                // The cursor is moved to the end because the whole text was replaced; an edit in
                // the middle therefore also leaves the cursor at the end.
                mZipCodeText.setSelection(str1.length());
                mZipCodeText.addTextChangedListener(this); // Add back the listener
            }
        });
        mZipCodeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs on both gaining and losing focus, since the focus flag is not checked.
                mZipCodeText.setText(mZipCodeText.getText().toString().trim());
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == btnSave) {
            onSaveClicked();
        } else if (view.getId() == R.id.home_button_ic) {
            onBackPressed();
        }
    }

    /**
     * Save flow: reject a blank form, validate the mandatory fields, then either update the
     * profile address and continue on success, or continue straight to payment.
     */
    private void onSaveClicked() {
        // The blank check runs first so an untouched form gets one general warning rather than the
        // first field-specific error.
        if (isAllFieldsBlank()) {
            showWarningDialog(R.string.err_enter_details);
            return;
        }
        // check form data is valid
        if (!isFormDataValid()) {
            return;
        }

        // The profile update request is only sent for a non-gift purchase with the save-details
        // box checked; in all other cases the request is discarded and payment opens directly.
        APIRequest request = new APIRequest();
        request.setKeyValue("first_name", mFirstNameText.getText().toString());
        request.setKeyValue("last_name", mLastNameText.getText().toString());
        request.setKeyValue("mobile_number", mPhNoText.getText().toString());
        // Each "/" in the picker's request value becomes "-", so a value such as 12/05/1990 is
        // sent as 12-05-1990.
        request.setKeyValue("birth_date", mBirthDateText.getRequestDatePickerValve().replace("/", "-"));
        if (!isItAGift() && isCheckBoxEnabled.isChecked()) {
            // The address travels as a nested JSON object under user_address; a JSONException is
            // only printed and the request still goes out with the keys added before it.
            JSONObject userAddressObject = new JSONObject();
            try {
                userAddressObject.put("address", mStreetAddressText.getText().toString());
                userAddressObject.put("country", mCountryText.getSingleSelectionValue());
                userAddressObject.put("city", mCityText.getText().toString());
                userAddressObject.put("state", mStateText.getSingleSelectionValue());
                userAddressObject.put("zip_code", mZipCodeText.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.setKeyValue("user_address", userAddressObject);
            showProgressDialog(R.string.dialog_msg_wait);
            RestContext.updateUserShippingAddress(request, new OnResultListener<Response>() {
                @Override
                public void onResult(Response result) {
                    // The progress dialog is dismissed before branching so it closes on both
                    // success and failure.
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        //update main user model from the form fields
                        user.setFirst_name(mFirstNameText.getText().toString());
                        user.setLast_name(mLastNameText.getText().toString());
                        user.setMobile_number(mPhNoText.getText().toString());
                        // The saved birth date is converted from the picker's display value into
                        // the profile format by DateUtils.
                        user.setBirth_date(DateUtils.getDobFormatFromPurchaseFormat(mBirthDateText.getDatePickerValve()));
                        user.setAddress(mStreetAddressText.getText().toString());
                        user.setCountry(mCountryText.getSingleSelectionValue());
                        user.setCity(mCityText.getText().toString());
                        user.setState(mStateText.getSingleSelectionValue());
                        user.setZipcode(mZipCodeText.getText().toString().trim());
                        // save user in the session
                        AppSession.getInstance().setMainUser(user);
                        openCreditCardActivity();
                    } else {
                        showWarningDialog(result.getRestError().getErrorMsg());
                    }
                }
            });
        } else {
            openCreditCardActivity();
        }
    }

    /**
     * Builds the purchase request from the form and either pays directly for a zero-price concert
     * or opens the card screen with request code 5.
     */
    private void openCreditCardActivity() {
        final TicketPurchaseRequest ticketPurchaseRequest = new TicketPurchaseRequest();
        // The seat id is the blocked seat's id, or else the merchandise purchase id; with neither
        // extra present it is left unset.
        if (blockSeatInfo != null) {
            ticketPurchaseRequest.setSeat_id(blockSeatInfo.getSeat_id() + "");
        } else if (merchandiseInfo != null) {
            ticketPurchaseRequest.setSeat_id(merchandiseInfo.getPurchaseId() + "");
        }
        ticketPurchaseRequest.setFirst_name(mFirstNameText.getText().toString());
        ticketPurchaseRequest.setLast_name(mLastNameText.getText().toString());
        ticketPurchaseRequest.setEmail(mEmailText.getText().toString());
        ticketPurchaseRequest.setPhone(mPhNoText.getText().toString());
        // Gender is sent as the lower-cased text shown in the gender field.
        ticketPurchaseRequest.setGender(mGenderText.getText().toLowerCase());
        ticketPurchaseRequest.setShipping_address(mStreetAddressText.getText().toString());
        ticketPurchaseRequest.setCountry(mCountryText.getSingleSelectionValue());
        ticketPurchaseRequest.setCity(mCityText.getText().toString());
        ticketPurchaseRequest.setState(mStateText.getSingleSelectionValue());
        ticketPurchaseRequest.setZip_code(mZipCodeText.getText().toString().trim());
        ticketPurchaseRequest.setDob(mBirthDateText.getRequestDatePickerValve().replace("/", "-"));
        // Outside a gift the checkbox means keep the address permanently; for a gift it means send
        // the receipt, and that choice is also written onto the product or concert so later
        // screens can read it.
        if (!isItAGift()) {
            ticketPurchaseRequest.setParmanent_add(isCheckBoxEnabled.isChecked());
        } else {
            //gift
            if (productForPurchase != null) {
                ticketPurchaseRequest.setGift_msg(productForPurchase.getGiftComments() + "");
                ticketPurchaseRequest.setIs_gifted(true);
            } else if (concert != null && concert.isAGift()) {
                ticketPurchaseRequest.setGift_msg(concert.getGiftComments() + "");
                ticketPurchaseRequest.setIs_gifted(true);
            }
            if (isCheckBoxEnabled.isChecked()) {
                ticketPurchaseRequest.setSend_reciept(true);
                if (productForPurchase != null) {
                    productForPurchase.setSendReceipt(true);
                } else {
                    concert.setSendReceipt(true);
                }
            } else {
                ticketPurchaseRequest.setSend_reciept(false);
                if (productForPurchase != null) {
                    productForPurchase.setSendReceipt(false);
                } else {
                    concert.setSendReceipt(false);
                }
            }
        }
        // A concert price that parses to zero pays immediately in the background; every other case
        // passes the concert, the purchase context and the request to AddCreditCardActivity.
        if (concert != null && !TextUtils.isEmpty(concert.getPrice()) && Float.valueOf(concert.getPrice()) == 0) {
            showProgressDialog(R.string.dialog_msg_wait);
            new PayNowAsyncTask(ticketPurchaseRequest).execute();
        } else {
            Intent intent = new Intent(PersonalInformationActivity.this, AddCreditCardActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("concert_info", concert);
            if (blockSeatInfo != null) {
                bundle.putParcelable("block_seat_info", blockSeatInfo);
            } else if (merchandiseInfo != null) {
                bundle.putParcelable("merchandise_info", merchandiseInfo);
                // The navigation flag and product are only added on the merchandise path.
                bundle.putInt("navigation", 1);
                bundle.putParcelable("product", productForPurchase);
            }

            bundle.putParcelable("purchase_ticket_req", ticketPurchaseRequest);
            intent.putExtras(bundle);
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Turns a JSON array into drop-down items, using each element's string form as both label and
     * value, all unselected; on a JSONException the items converted so far are returned.
     */
    private ArrayList<DropDownItem> convertJSONArrayToArrayList(JSONArray countryJsonArray) {
        ArrayList<DropDownItem> countries = new ArrayList<>();
        try {
            for (int i = 0; i < countryJsonArray.length(); i++) {
                String country = countryJsonArray.get(i).toString();
                countries.add(new DropDownItem(country, country, false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countries;
    }

    @Override
    public void onDropDownObjectSelected(DropDownItem selectedDropDownItem) {
        List<DropDownItem> states = hashMapCountryState.get(selectedDropDownItem);
        if (states != null) {
            Collections.sort(states);
        }
        mStateText.setAllTags(states, false);  //loading state list of selected country
        if (states == null || states.size() == 0) {
            mStateText.setSigleSelectionValue(new DropDownItem("N/A", "N/A"));
        } else {
            mStateText.setText("");
        }
    }

    /**
     * Installs a custom header with a back icon and title; the icon's clicks reach onClick, which
     * matches it by id.
     */
    private void setCustomActionBar() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);
        ImageView mHomeImageSmall = (ImageView) headerView.findViewById(R.id.home_button_ic);
        TextView headerTitle = (TextView) headerView.findViewById(R.id.custom_header_title);
        headerTitle.setText(getString(R.string.title_personal_information));
        FontManager.setFont(this, "Roboto-Medium.ttf", headerTitle);
        mHomeImageSmall.setImageResource(R.drawable.ic_action_back);
        mHomeImageSmall.setOnClickListener(this);
        ActionBarUtils.setCustomView(this, headerView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // The inflated header's parent is cast to a Toolbar, and its padding and content insets
        // are zeroed so the header spans the full width.
        Toolbar parent = (Toolbar) headerView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(this, "");
        AppUtils.changeHeaderImageViewTintColor(this, mHomeImageSmall);
        AppUtils.setTextColorOnToggle(this, headerTitle);
        AppUtils.changeHeaderBackgroundFromApi(this, headerView);
    }

    /**
     * Checks only mandatory fields, in a fixed order, and stops at the first failure with that
     * field's warning. Phone must have at least 7 characters after trimming, so "555 12" (6)
     * fails; zip code needs at least 3; email is only checked for being non-empty.
     */
    public boolean isFormDataValid() {
        if (nameFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (TextUtils.isEmpty(mFirstNameText.getText().toString().trim())) {
                showWarningDialog(R.string.err_enter_first_name);
                return false;
            } else if (TextUtils.isEmpty(mLastNameText.getText().toString().trim())) {
                showWarningDialog(R.string.err_enter_last_name);
                return false;
            }
        }
        if (emailFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (TextUtils.isEmpty(mEmailText.getText().toString().trim())) {
                showWarningDialog(R.string.err_enter_valid_email);
                return false;
            }
        }
        if (phFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (TextUtils.isEmpty(mPhNoText.getText().toString().trim()) || mPhNoText.getText().toString().trim().length() < 7) {
                showWarningDialog(R.string.err_enter_valid_ph_no);
                return false;
            }
        }
        if (birthDateFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (TextUtils.isEmpty(mBirthDateText.getText().toString().trim())) {
                showWarningDialog(R.string.err_enter_birth_date);
                return false;
            }
        }
        if (genderFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (TextUtils.isEmpty(mGenderText.getText().toString().trim())) {
                showWarningDialog(R.string.err_enter_gender);
                return false;
            }
        }
        if (shippingAddressFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (TextUtils.isEmpty(mStreetAddressText.getText().toString().trim())) {
                showWarningDialog(R.string.err_enter_valid_street_address);
                return false;
            } else if (TextUtils.isEmpty(mCityText.getText().toString().trim())) {
                showWarningDialog(R.string.err_enter_valid_city);
                return false;
            } else if (TextUtils.isEmpty(mCountryText.getText().toString().trim())) {
                showWarningDialog(R.string.err_select_country);
                return false;
            } else if (TextUtils.isEmpty(mStateText.getText().toString().trim())) {
                showWarningDialog(R.string.err_select_state);
                return false;
            } else if (TextUtils.isEmpty(mZipCodeText.getText().toString().trim()) || mZipCodeText.getText().toString().trim().length() < 3) {
                showWarningDialog(R.string.err_enter_valid_zip_code);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false as soon as any mandatory field holds non-blank text; fields that are optional
     * or disabled are ignored by these checks.
     */
    public boolean isAllFieldsBlank() {
        if (nameFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (!(TextUtils.isEmpty(mFirstNameText.getText().toString().trim())) || !(TextUtils.isEmpty(mLastNameText.getText().toString().trim()))) {
                return false;
            }
        }
        if (emailFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (!(TextUtils.isEmpty(mEmailText.getText().toString().trim()))) {
                return false;
            }
        }
        if (phFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (!(TextUtils.isEmpty(mPhNoText.getText().toString().trim()))) {
                return false;
            }
        }
        if (birthDateFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (!(TextUtils.isEmpty(mBirthDateText.getText().toString().trim()))) {
                return false;
            }
        }
        if (genderFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (!(TextUtils.isEmpty(mGenderText.getText().toString().trim()))) {
                return false;
            }
        }
        if (shippingAddressFieldVisibility.equalsIgnoreCase(MANDATORY)) {
            if (!(TextUtils.isEmpty(mStreetAddressText.getText().toString().trim()))
                    || !(TextUtils.isEmpty(mCityText.getText().toString().trim())) ||
                    !(TextUtils.isEmpty(mCountryText.getText().toString().trim())) ||
                    !(TextUtils.isEmpty(mStateText.getText().toString().trim())) || !((TextUtils.isEmpty(mZipCodeText.getText().toString().trim())))) {
                return false;
            }
        }
        // When no mandatory field has text, the result depends on the birth date alone. A disabled
        // birth date cannot be filled, so then the form is blank only if some field is mandatory.
        if (birthDateFieldVisibility.equalsIgnoreCase(DISABLE)) {
            return nameFieldVisibility.equalsIgnoreCase(MANDATORY) || emailFieldVisibility.equalsIgnoreCase(MANDATORY)
                    || phFieldVisibility.equalsIgnoreCase(MANDATORY) || genderFieldVisibility.equalsIgnoreCase(MANDATORY)
                    || shippingAddressFieldVisibility.equalsIgnoreCase(MANDATORY);
        }
        // Birth date is the one field consulted whatever its visibility, so with every mandatory
        // field empty, an optional birth date that has been picked still lets the save proceed to
        // validation.
        return TextUtils.isEmpty(mBirthDateText.getText().toString().trim());
    }

    @Override
    protected void onResume() {
        // The timer views are handed to the shared countdown on every resume, so the countdown
        // shows on this screen whenever it returns to the foreground.
        CountDownSingleton.getInstance().setView(tvTime, llTimer);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 5) {
            comeToFeedMerchandiseActivity();
        }
    }

    private void comeToFeedMerchandiseActivity() {
        Intent intent = new Intent();
        setResult(5, intent);
        finish();
    }

    /**
     * The product's gift flag wins; the concert's flag is consulted only when there is no product
     * or the product is not a gift.
     */
    private boolean isItAGift() {
        boolean isGift = false;
        if (productForPurchase != null && productForPurchase.isAGift()) {
            isGift = true;
        } else if (concert != null && concert.isAGift()) {
            isGift = true;
        }
        return isGift;
    }

    /**
     * Opens the confirmation screen after a zero-price payment. The total is price times selected
     * count, for example "0" with 2 selected gives 0.0 formatted with a leading "$", and the place
     * joins address, venue name and formatted start time with newlines.
     */
    private void openPaymentSuccessScreen(TicketPurchaseRequest ticketPurchaseRequest) {
        String concertPlace;
        String totalPrice = "$" + AppUtils.getConcertPrice(Double.parseDouble(concert.getPrice()) * concert.getSelectedTicketCount());
        concertPlace = String.format("%s\n%s\n%s", concert.getAddress(), concert.getVenueName(), DateUtils.getFormattedDateForConcert(concert.getStartTime()));
        Intent orderSummeryIntent = null;
        // Merchandise goes to the product confirmation screen with the product bundle; everything
        // else goes to the order confirmation screen with the venue text.
        if (merchandiseInfo != null) {
            orderSummeryIntent = new Intent(this, OrderConfirmationProductsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("product", productForPurchase);
            orderSummeryIntent.putExtra("productBundle", bundle);
        } else {
            orderSummeryIntent = new Intent(this, OrderConfirmationActivity.class);
            orderSummeryIntent.putExtra("concert_place", concertPlace);
        }
        // The quantity comes from the product when present, otherwise from the concert's selected
        // count together with its send-receipt flag.
        if (productForPurchase != null) {
            orderSummeryIntent.putExtra("no_of_tickets", productForPurchase.getQuantity());
        } else if (concert != null) {
            orderSummeryIntent.putExtra("no_of_tickets", concert.getSelectedTicketCount());
            orderSummeryIntent.putExtra("send_as_receipt", concert.isSendReceipt());
        }

        orderSummeryIntent.putExtra("total_price", totalPrice);
        if (ticketPurchaseRequest != null) {
            orderSummeryIntent.putExtra("receipient_email", ticketPurchaseRequest.getEmail());
        }

        // Started with request code 5 so a result code of 5 from the confirmation screen also
        // unwinds through onActivityResult.
        startActivityForResult(orderSummeryIntent, 5);
    }

    /**
     * Gson model for one entry of the raw country/state resource: a country item with its list of
     * states. compareTo orders entries by country value ignoring case.
     */
    public class CountryObject extends Response implements Comparable<CountryObject> {
        @Expose
        DropDownItem country;
        @Expose
        List<DropDownItem> states;

        public DropDownItem getCountry() {
            return country;
        }

        public void setCountry(DropDownItem country) {
            this.country = country;
        }

        public List<DropDownItem> getStates() {
            return states;
        }

        public void setStates(List<DropDownItem> states) {
            this.states = states;
        }

        @Override
        public int compareTo(CountryObject countryObject) {
            return this.getCountry().getValue().compareToIgnoreCase(countryObject.getCountry().getValue());
        }
    }

    /**
     * Runs the zero-price payment off the main thread and flags the shared countdown as paying
     * from just before the call until the result arrives; any exception in the call becomes a null
     * response.
     */
    public class PayNowAsyncTask extends AsyncTask<Void, Void, Response> {
        private final TicketPurchaseRequest ticketPurchaseRequest;

        public PayNowAsyncTask(TicketPurchaseRequest ticketPurchaseRequest) {
            this.ticketPurchaseRequest = ticketPurchaseRequest;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CountDownSingleton.getInstance().setPaymentRunning(true);
        }

        @Override
        protected Response doInBackground(Void... voids) {
            try {
                return RestContext.makePaymentForZeroPrice(ticketPurchaseRequest);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            dismissProgressDialog();
            CountDownSingleton.getInstance().setPaymentRunning(false);
            // A 404, a failed response and a null response are each handled in two ways: if the
            // countdown stopped on its own the time-up dialog is shown, otherwise a
            // session-expired dialog, the response error or a generic server error respectively.
            if (response != null && response.getHttpStatusCode() == 404) {
                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    showDialogWithOneButton(getString(R.string.session_expire), getString(R.string.button_ok), new IDialogListener() {
                        @Override
                        public void onDialogAction(String iDialogAction, String data) {
                            // After the session-expired dialog, the feed screen is started with
                            // CLEAR_TOP, so it is brought forward with the screens above it
                            // cleared, and this screen finishes.
                            Intent intent = new Intent(PersonalInformationActivity.this, FeedActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }, false);
                }
            } else if ((response != null) && !response.isSuccess()) {
                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    showResponseError(response);
                }
            } else if (response == null) {
                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
                }
            } else {
                ObvoMexClient obvomexClient = AppSession.getInstance().getObvoMexClient();
                if (obvomexClient != null) {
                    // Coins are rewarded only when the session client and its coin configuration
                    // are both present, using the merchandise click value.
                    if (obvomexClient.getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), "product", "", false, false, 9);
                    }
                }
                // When the address was marked permanent, the session user's address fields are
                // overwritten from the request, matching what onSaveClicked stores after a profile
                // update.
                if (ticketPurchaseRequest.isParmanent_add()) {
                    MainUser user = AppSession.getInstance().getMainUser();
                    user.setCountry(ticketPurchaseRequest.country);
                    user.setState(ticketPurchaseRequest.state);
                    user.setCity(ticketPurchaseRequest.city);
                    user.setZipcode(ticketPurchaseRequest.zip_code);
                    user.setAddress(ticketPurchaseRequest.shipping_address);
                    AppSession.getInstance().setMainUser(user);
                }
                openPaymentSuccessScreen(ticketPurchaseRequest);
            }
        }
    }

}
