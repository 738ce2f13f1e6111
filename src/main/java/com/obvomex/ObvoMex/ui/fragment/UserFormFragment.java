/*
 * Shows a login form or a registration form for the user account, chosen by the EXTRA_STATE
 * argument, and sends the entered data as an asynchronous REST request built through
 * RequestBuilder. Facebook sign-in takes one of two paths: the Facebook SDK LoginManager, whose
 * results reach onSuccess and onCompleted through the CallbackManager fed by onActivityResult, or
 * a web-login activity that returns JSON to onActivityResult. Every login and registration result
 * ends in onResponseRegister, which stores the session user, records analytics and hands off to
 * the delegate or a follow-up screen. Remote configuration decides which fields, consent boxes and
 * Facebook buttons appear.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.DynamicProfileFieldManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.UserManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.fsd_screen.MainFsdBean;
import com.obvomex.ObvoMex.dao.PurchaseDetails;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.listeners.GetPurchasesCallback;
import com.obvomex.ObvoMex.ui.activity.ActivityVerifyEmail;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FacebookLoginLinkinParkActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileCompletionActivity;
import com.obvomex.ObvoMex.ui.adapter.PlaceAutocompleteAdapter;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ArrayUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.PurchaseUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.logs.L;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFormFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Subscription tag added by mApiListaner.init, so the API client delivers results posted under
	 * this tag to this fragment while the listener is registered.
	 */
	private static final String TAG_ADD_NEW_USER = "user_form_new_user";
	private static final String TAG = "UserFormFragment";
	/**
	 * Fixed rectangle handed to PlaceAutocompleteAdapter as the area for location suggestions in
	 * the registration location field.
	 */
	private static final RectangularBounds BOUNDS = RectangularBounds.newInstance(
			new LatLng(-34.041458, 150.790100),
			new LatLng(-33.682247, 151.383362));

	/**
	 * Current form mode, read from the EXTRA_STATE argument in setTitle, with register as the
	 * default when the argument is absent; onResponseRegister and attachAmplitudeAnalytics use it
	 * to tell a sign-up from a login.
	 */
	private int formState;
	/**
	 * Receiver of navigation and result callbacks; onAttach resolves it and onDetach resets it to
	 * the no-op NULL object, so a late callback never reaches a detached host.
	 */
	private UserFormDelegate mDelegate;
	/**
	 * Request code for the web-login activity; onActivityResult handles a successful result for
	 * this code itself and forwards every other result to the Facebook CallbackManager.
	 */
	private static final int FSD_REQUEST_CODE_FOR_JSON = 1111;
	private TextView fb_login_help_text;

	/**
	 * Host contract: a parent fragment or activity that implements it receives requests to open
	 * the forgot-password or registration screens, and receives the signed-in user once a login or
	 * registration finishes.
	 */
	public interface UserFormDelegate {
		/**
		 * No-op implementation used when neither host implements the interface, so callers can
		 * invoke mDelegate without null checks.
		 */
		UserFormDelegate NULL = new UserFormDelegate() {
			@Override
			public void onForgotPaswordRequested() {}

			@Override
			public void onRegisterRequested() {}

			@Override
			public void onRetriveNewUser(MainUser user) {}
		};

		void onForgotPaswordRequested();

		void onRegisterRequested();

		void onRetriveNewUser(MainUser userResponse);
	}

	/**
	 * Values of the EXTRA_STATE argument; setTitle treats any value other than STATE_REGISTER_FORM
	 * as login, while setFormLayout shows the login layout only for STATE_LOGIN_FORM.
	 */
	public static final int STATE_LOGIN_FORM = 0;

	public static final int STATE_REGISTER_FORM = 1;

	/**
	 * Argument keys; EXTRA_EMAIL, EXTRA_GENDER, EXTRA_BIRTHDAY and EXTRA_LOCATION prefill the
	 * registration form in setFormLayout.
	 */
	public static final String EXTRA_STATE = "userform_state";
	public static final String EXTRA_EMAIL = "userform_email";
	public static final String EXTRA_GENDER = "userform_gender";
	public static final String EXTRA_BIRTHDAY = "userform_birthday";
	public static final String EXTRA_LOCATION = "userform_location";
	public static final String EXTRA_IS_FACEBOOK = "userform_is_facebook";

	private LinearLayout facebookConnectLinear, facebookConnectRegisterLinear;
	private TextView tvRequiredField;
	private TextView tvPrivacy;
	private TextView tvTerms;
	private TextView tvTermsAndPolicies;
	private CheckBox checkBoxDailyDigest;
	private TextView tvContact;
	private TextView tvRegisterNow;
	private TextView btnLogin,btnFacebookConnectLogin;
	private EditText etLoginPassword;
	private EditText etLoginUserNameOrEmail;
	private TextView btnRegister;
	private RelativeLayout layLogin;
	private RelativeLayout layRegister;
	private EditText etRegisterPassword;
	private AutoCompleteTextView etRegisterLocation;
	private LinearLayout dynamicFieldLayout;
	private MultipleSelectedDropDownListLable btnBirthdate;
	private CheckBox checkboxEmailOption, checkboxAdditionalPolicy;
	private MultipleSelectedDropDownListLable btnGender;
	private EditText etRegisterEmail;
	private EditText etRegisterUsername;
	private TextView btnFacebookConnect;
	private LinearLayout btnFacebookConnectLayout;
	private LinearLayout btnLoginFacebookConnect;
	private View relativeOrView;
	private View relativeOrViewLogin;
	private View relativeOrViewPrivateCommunity;
	/**
	 * Set when either Facebook button is tapped; it makes onSuccess log in directly instead of
	 * prefilling the form, and it steers analytics and the profile-completion branch in
	 * onResponseRegister.
	 */
	private boolean isFacebookButtonClicked = false;
	private String mClientId;
	private View marginView;

	private LinearLayout registerLayout, loginLayout;
	private TextView tvForgotPassword;
	private TextView textViewExposeInfoUserName, textViewExposeInfoName;

	private Toolbar toolbar;
	DynamicProfileFieldManager dynamicProfileFieldManager;

	/**
	 * Mirror the two consent checkboxes; onCheckedChanged keeps them current, and registerUser
	 * sends them as "true" or "false" strings.
	 */
	private boolean isEmailOptinChecked, isAdditionalChecked;
	/**
	 * Static-page settings taken from AppSession at view creation; when null, no consent rule
	 * blocks the register button and the default legal URLs from resources are used.
	 */
	private StaticPagesResponse staticPagesResponse;
	private ImageView password_info_icon;
	private TextView textViewExposeInfoLocation;

	/**
	 * Created in onCreateView; onResponseRegister uses it to post the delayed new-user broadcast.
	 */
	private Handler mHandler;
	View firstNameLastNameLayout;
	private EditText etFirstName;
	private EditText etLastName;
	private PlaceAutocompleteAdapter mPlaceAutoCompleteAdapter;
	private RelativeLayout register_forgot_pass_layout;
	private LinearLayout birthGenderLayout;

	/**
	 * Delegate lookup tries the parent fragment before the activity, so a hosting fragment wins
	 * when both implement UserFormDelegate.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getParentFragment() instanceof UserFormDelegate) {
			mDelegate = (UserFormDelegate) getParentFragment();
		} else if (getActivity() instanceof UserFormDelegate) {
			mDelegate = (UserFormDelegate) getActivity();
		} else {
			mDelegate = UserFormDelegate.NULL;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_userform, container, false);
		// The toolbar is installed here because setTitle, called later in this method, writes the
		// header title into it.
		toolbar = AppUtils.addToolBar(getBaseActivity());
		ActionBarUtils.show(getBaseActivity());
		AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());
		if (getBaseActivity() instanceof HomeActivity) {
			((HomeActivity) getBaseActivity()).goneHomeButtonVisibility();
		}
		mHandler = new Handler();

		textViewExposeInfoUserName = (TextView) view.findViewById(R.id.username_expose_lable);
		textViewExposeInfoName = (TextView) view.findViewById(R.id.firstname_expose_lable);
		textViewExposeInfoLocation = (TextView) view.findViewById(R.id.location_expose_lable);
		staticPagesResponse = AppSession.getInstance().getStaticPagesResponse();
		etRegisterUsername = (EditText) view.findViewById(R.id.etRegisterUsername);
		// Each input's underline drawable is tinted with the CMS primary colour; SRC_ATOP keeps
		// the drawable's shape and replaces its colour.
		etRegisterUsername.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		etRegisterEmail = (EditText) view.findViewById(R.id.etRegisterEmail);
		etRegisterEmail.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		etFirstName = (EditText) view.findViewById(R.id.mRegisteruser_firstname);
		etFirstName.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		etLastName = (EditText) view.findViewById(R.id.mRegisteruser_lastname);
		etLastName.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		firstNameLastNameLayout = view.findViewById(R.id.mRegistrationFirstNameLayout);
		register_forgot_pass_layout = (RelativeLayout) view.findViewById(R.id.register_forgot_pass_layout);

		btnBirthdate = (MultipleSelectedDropDownListLable) view.findViewById(R.id.btnBirthdate);
		btnGender = (MultipleSelectedDropDownListLable) view.findViewById(R.id.btnGender);
		checkboxEmailOption = (CheckBox) view.findViewById(R.id.email_option_checkbox);
		CompoundButtonCompat.setButtonTintList(checkboxEmailOption, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));
		checkBoxDailyDigest = (CheckBox) view.findViewById(R.id.opt_receive_daily_digest);
		CompoundButtonCompat.setButtonTintList(checkBoxDailyDigest, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()),getContext().getResources().getColor(android.R.color.darker_gray)));

		// The digest checkbox shows only when a community exists, has the digest enabled, wants
		// the option at registration and supplies a non-empty label; every other case hides it.
		// registerUser still sends its checked state either way.
		if (AppSession.getInstance() != null && AppSession.getInstance().getCommunity() != null && AppSession.getInstance().getCommunity().isDaily_digest_enabled()) {
			if(!TextUtils.isEmpty(AppSession.getInstance().getCommunity().getDaily_digest_option_label()) && AppSession.getInstance().getCommunity().isShow_daily_digest_option_on_reg()) {
				checkBoxDailyDigest.setText(AppSession.getInstance().getCommunity().getDaily_digest_option_label().trim());
				checkBoxDailyDigest.setVisibility(View.VISIBLE);
			} else
				checkBoxDailyDigest.setVisibility(View.GONE);
		}else
			checkBoxDailyDigest.setVisibility(View.GONE);

		checkboxAdditionalPolicy = (CheckBox) view.findViewById(R.id.additional_policy_checkbox);
		Log.e("#####beforee", "beforee");
		checkboxAdditionalPolicy.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
		Log.e("#####afetr", "after");
		CompoundButtonCompat.setButtonTintList(checkboxAdditionalPolicy,AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()),getContext().getResources().getColor(android.R.color.darker_gray)));
		marginView = (View) view.findViewById(R.id.add_margin);
		// Consent checkbox text takes the same colours as the email field's hint.
		checkboxEmailOption.setTextColor(etRegisterEmail.getHintTextColors());
		checkboxAdditionalPolicy.setTextColor(etRegisterEmail.getHintTextColors());

		etRegisterLocation = (AutoCompleteTextView) view.findViewById(R.id.etRegisterLocation);
		etRegisterLocation.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		AppUtils.changeEditTextCursor(getContext(), etRegisterLocation);
		etRegisterPassword = (EditText) view.findViewById(R.id.etRegisterPassword);
		etRegisterPassword.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);


		layRegister = (RelativeLayout) view.findViewById(R.id.btnRegister);
		layRegister.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

		password_info_icon = (ImageView) view.findViewById(R.id.password_policy_buttton);
		password_info_icon.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
		password_info_icon.setOnClickListener(this);
		// With the strong-password policy on, the info icon appears and the password field's right
		// padding grows to right_padding_password_field, so typed text does not run under the
		// icon; the other three paddings are kept.
		if (AppUtils.isStrongPasswordActive()) {
			password_info_icon.setVisibility(View.VISIBLE);
			int extra_space_for_info_icon = getResources().getDimensionPixelSize(R.dimen.right_padding_password_field);
			int paddingLeft = etRegisterPassword.getPaddingLeft();
			int paddingTop = etRegisterPassword.getPaddingTop();
			int paddingBottom = etRegisterPassword.getPaddingBottom();
			etRegisterPassword.setPadding(paddingLeft, paddingTop, extra_space_for_info_icon, paddingBottom);
		}

		btnRegister = (TextView) view.findViewById(R.id.register);

		if (AppUtils.isPrivateCommunity())
			btnRegister.setText(getString(R.string.text_register));
		else
			btnRegister.setText(getString(R.string.button_register_getstarted));

		tvRequiredField = (TextView) view.findViewById(R.id.tvRequiredField);
		tvTerms = (TextView) view.findViewById(R.id.tvTerms1);
		tvPrivacy = (TextView) view.findViewById(R.id.tvPrivacy);
		tvContact = (TextView) view.findViewById(R.id.tvContact);

		btnFacebookConnect = (TextView) view.findViewById(R.id.btnFacebookConnect);
		btnFacebookConnectLayout = (LinearLayout) view.findViewById(R.id.btnFacebookConnectLayout);
		btnLoginFacebookConnect = (LinearLayout) view.findViewById(R.id.btnLoginFacebookConnectLayout);
		relativeOrView = (View) view.findViewById(R.id.relativeOrView);
		relativeOrViewLogin = (View) view.findViewById(R.id.relativeOrViewLogin);
		relativeOrViewPrivateCommunity = (View) view.findViewById(R.id.relativeOrViewPrivateCommunity);

		etLoginUserNameOrEmail = (EditText) view.findViewById(R.id.etLoginUserNameOrEmail);
		etLoginUserNameOrEmail.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		etLoginPassword = (EditText) view.findViewById(R.id.etLoginPassword);
		etLoginPassword.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		btnLogin = (TextView) view.findViewById(R.id.login);

		tvTermsAndPolicies = (TextView) view.findViewById(R.id.tvTermsAndPolicies);
		tvTermsAndPolicies.setText(getString(R.string.text_terms_services, getString(R.string.text_privacy_policy), getString(R.string.label_terms_of_use)));
		tvTermsAndPolicies.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getApplicationContext()));
		layLogin = (RelativeLayout) view.findViewById(R.id.btnLogin);
		layLogin.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
		tvForgotPassword = (TextView) view.findViewById(R.id.tvForgotPassword);
		registerLayout = (LinearLayout) view.findViewById(R.id.registerLayout);
		birthGenderLayout = (LinearLayout) view.findViewById(R.id.birth_gender_layout);

		loginLayout = (LinearLayout) view.findViewById(R.id.loginLayout);
		tvRegisterNow = (TextView) view.findViewById(R.id.tvRegisterNow);
		facebookConnectLinear = (LinearLayout) view.findViewById(R.id.facebookConnectLinear);
		facebookConnectRegisterLinear = (LinearLayout) view.findViewById(R.id.facebookConnectRegisterLinear);
		btnFacebookConnectLogin = (TextView) view.findViewById(R.id.btnLoginFacebookConnect);
		fb_login_help_text = (TextView) view.findViewById(R.id.fb_login_help_text);
		// Facebook buttons and their "or" separators are hidden for private communities and for
		// the IS_MLBPAA flavour; setVisibiltyFacebookLoginButton, run from onStart, adjusts the
		// surrounding containers again.
		setPrivateCommunityFacebookVisibilty();
		if (AppUtils.isPrivateCommunity())
			fb_login_help_text.setGravity(Gravity.LEFT);
		else
			fb_login_help_text.setGravity(Gravity.CENTER);
		if (AppUtils.isUserLocationEnable()) {
			etRegisterLocation.setVisibility(View.VISIBLE);
			textViewExposeInfoLocation.setVisibility(View.VISIBLE);
		} else {
			etRegisterLocation.setVisibility(View.GONE);
			textViewExposeInfoLocation.setVisibility(View.GONE);
		}
		if (AppUtils.isUserDOBEnable())
			btnBirthdate.setVisibility(View.VISIBLE);
		else
			btnBirthdate.setVisibility(View.GONE);

		if (AppUtils.isUserGenderEnable())
			btnGender.setVisibility(View.VISIBLE);
		else
			btnGender.setVisibility(View.GONE);

		// Birthdate and gender share one row: weight sum 2 when both show, otherwise 1, and a
		// birthdate shown alone loses its margins so it fills the row.
		if (AppUtils.isUserGenderEnable() && AppUtils.isUserDOBEnable()) {
			birthGenderLayout.setWeightSum(2);
		} else {
			birthGenderLayout.setWeightSum(1);
			if(AppUtils.isUserDOBEnable())
				((LinearLayout.LayoutParams)btnBirthdate.getLayoutParams()).setMargins(0, 0, 0, 0);
		}

		dynamicFieldLayout = (LinearLayout) view.findViewById(R.id.dynamic_fields_layout);
		// Must run after every view above is bound, since it reads and fills them; setTitle also
		// sets formState, which later response handling reads.
		setFormLayout();
		setTitle();

		// The help text under the Facebook button becomes visible only for Facebook login option 1
		// with non-blank text, but it is set either way; a private community always replaces it
		// with its registration notice.
		String fb_login_help_text = AppSession.getInstance().getObvoMexClient().getFb_login_help_text();
		if ((AppSession.getInstance().getObvoMexClient().getFb_login_option() == 1)) {
			if ((fb_login_help_text != null) && !fb_login_help_text.trim().equals(""))
				this.fb_login_help_text.setVisibility(View.VISIBLE);
		}
		this.fb_login_help_text.setText(fb_login_help_text);
		if (AppUtils.isPrivateCommunity()) {
			this.fb_login_help_text.setVisibility(View.VISIBLE);
			this.fb_login_help_text.setText(getString(R.string.text_register_private_community));
		}

		if(Constants.IS_MAROON5_ENABLE){
			etLoginUserNameOrEmail.setHint(R.string.hint_login_username);
		}else if(Constants.IS_MLBPAA){
			etLoginUserNameOrEmail.setHint(R.string.hint_login_username_mlbpaa);
		}

		// The text and its surrounding layout share the same handler, so a tap on either part of a
		// button reaches onClick.
		btnRegister.setOnClickListener(this);
		layRegister.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		layLogin.setOnClickListener(this);
		tvForgotPassword.setOnClickListener(this);
		tvTerms.setOnClickListener(this);
		tvPrivacy.setOnClickListener(this);
		tvRegisterNow.setOnClickListener(this);
		btnFacebookConnectLayout.setOnClickListener(this);
		btnLoginFacebookConnect.setOnClickListener(this);
		// Listeners are attached before the default checks below, so a box checked by default runs
		// onCheckedChanged and updates both the stored flags and the register button.
		checkboxEmailOption.setOnCheckedChangeListener(this);
		checkboxAdditionalPolicy.setOnCheckedChangeListener(this);
		// Disables registration first when any consent is required; the default checks that follow
		// may enable it again.
		manageCheckBoxsAndButton();
		enableStaticPagesLink();
		setTermsNConditionText();

		// Password input types switch a field to a monospace face; resetting to the default keeps
		// these fields matching the others.
		etRegisterPassword.setTypeface(Typeface.DEFAULT);
		etLoginPassword.setTypeface(Typeface.DEFAULT);

		if (staticPagesResponse != null && staticPagesResponse.isEmail_box_checked_by_default()) {
			checkboxEmailOption.setChecked(true);
		}
		if (staticPagesResponse != null && staticPagesResponse.isAdditional_policy_box_checked_by_default()) {
			checkboxAdditionalPolicy.setChecked(true);
		}

		// Place suggestions for the location field; the adapter's places connection is released in
		// onDestroy.
		mPlaceAutoCompleteAdapter = new PlaceAutocompleteAdapter(getActivity(), android.R.layout.simple_list_item_1, BOUNDS);

		etRegisterLocation.setAdapter(mPlaceAutoCompleteAdapter);
		return view;
	}

	/**
	 * Applies the private-community rule first and the IS_MLBPAA rule after it, so the latter
	 * hides the Facebook buttons whatever the first decided; it also swaps the register link for
	 * the forgot-password link and shows the contact text with link colouring.
	 */
	private void setPrivateCommunityFacebookVisibilty() {
		if (AppUtils.isPrivateCommunity()) {
			btnFacebookConnectLayout.setVisibility(View.GONE);
			btnLoginFacebookConnect.setVisibility(View.GONE);
			relativeOrView.setVisibility(View.GONE);
			relativeOrViewLogin.setVisibility(View.GONE);
		} else {
			btnFacebookConnectLayout.setVisibility(View.VISIBLE);
			btnLoginFacebookConnect.setVisibility(View.VISIBLE);
			relativeOrView.setVisibility(View.VISIBLE);
			relativeOrViewLogin.setVisibility(View.VISIBLE);
		}
		if (Constants.IS_MLBPAA) {
			btnFacebookConnectLayout.setVisibility(View.GONE);
			btnLoginFacebookConnect.setVisibility(View.GONE);
			relativeOrViewLogin.setVisibility(View.GONE);
			if(register_forgot_pass_layout != null) {
				register_forgot_pass_layout.setVisibility(View.VISIBLE);
				tvRegisterNow.setVisibility(View.GONE);
				tvForgotPassword.setVisibility(View.VISIBLE);
			}
			tvContact.setVisibility(View.VISIBLE);
			tvContact.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
		}
	}

	/**
	 * Stores the state of whichever consent box changed, then derives the register button from the
	 * rules: when both consents are required both must be checked, otherwise only the required one
	 * counts. For example, with both required and only the additional policy checked, the button
	 * stays at alpha 0.5 and ignores clicks. With neither required, or no static pages, the button
	 * is left as it was.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == checkboxAdditionalPolicy) {
			isAdditionalChecked = isChecked;
		} else if (buttonView == checkboxEmailOption) {
			isEmailOptinChecked = isChecked;
		}
		if (staticPagesResponse != null && staticPagesResponse.isAdditional_policy_required() && staticPagesResponse.isOptin_text_required()) {
			if (isAdditionalChecked && isEmailOptinChecked) {
				layRegister.setAlpha(1f);
				btnRegister.setClickable(true);
				layRegister.setClickable(true);
			} else {
				layRegister.setAlpha(0.5f);
				btnRegister.setClickable(false);
				layRegister.setClickable(false);
			}
		} else if (staticPagesResponse != null && staticPagesResponse.isAdditional_policy_required()) {
			if (isAdditionalChecked) {
				layRegister.setAlpha(1f);
				btnRegister.setClickable(true);
				layRegister.setClickable(true);
			} else {
				layRegister.setAlpha(0.5f);
				btnRegister.setClickable(false);
				layRegister.setClickable(false);
			}
		} else if (staticPagesResponse != null && staticPagesResponse.isOptin_text_required()) {
			if (isEmailOptinChecked) {
				layRegister.setAlpha(1f);
				btnRegister.setClickable(true);
				layRegister.setClickable(true);
			} else {
				layRegister.setAlpha(0.5f);
				btnRegister.setClickable(false);
				layRegister.setClickable(false);
			}
		}

	}

	/**
	 * Turns two phrases inside the legal sentence into tap targets without underlines. The
	 * occurrence of text_privacy_policy opens the privacy page and the occurrence of
	 * label_terms_of_use opens the terms page, whatever the local variable names say. If a phrase
	 * is missing, indexOf returns -1, setSpan throws, the exception is caught, and the text is
	 * shown with only the spans set before the failure.
	 */
	void setTermsNConditionText() {
		String value = (String) tvTermsAndPolicies.getText();

		SpannableString spanText = new SpannableString(value);
		ClickableSpan termsNConditionClick = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openTermNConditionLayout();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}

		};
		ClickableSpan privacyPolicyClick = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openPrivacyPolicyPage();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		};

		try {
			int termsStart = value.indexOf(getResources().getString(R.string.text_privacy_policy));
			int termsEnd = termsStart + (getResources().getString(
					R.string.text_privacy_policy)).length();

			int privacyStart = value.indexOf(getResources().getString(R.string.label_terms_of_use));
			int privacyEnd = privacyStart + (getResources().getString(
					R.string.label_terms_of_use)).length();
			spanText.setSpan(privacyPolicyClick, termsStart, termsEnd, 0);
			spanText.setSpan(termsNConditionClick, privacyStart, privacyEnd, 0);

		} catch (Exception e) {

			e.printStackTrace();

		}

		// LinkMovementMethod is needed for taps on ClickableSpan ranges to be dispatched to their
		// onClick.
		tvTermsAndPolicies.setMovementMethod(LinkMovementMethod.getInstance());
		tvTermsAndPolicies.setText(spanText);
	}

	/**
	 * Sets the initial register-button state and fills the consent checkboxes from server HTML.
	 * Each checkbox shows only when its show flag is on and its text is non-blank; the spacer view
	 * appears only when the email opt-in shows without the additional policy.
	 */
	void manageCheckBoxsAndButton() {
		if (staticPagesResponse != null && (staticPagesResponse.isAdditional_policy_required() || staticPagesResponse.isOptin_text_required())) {
			layRegister.setAlpha(0.5f);
			btnRegister.setClickable(false);
			layRegister.setClickable(false);
		} else {
			layRegister.setAlpha(1f);
			btnRegister.setClickable(true);
			layRegister.setClickable(true);
		}
		if (staticPagesResponse != null && staticPagesResponse.isAdditional_policy_show() && !StringUtils.isBlank(staticPagesResponse.getAdditional_policy_text())) {
			checkboxAdditionalPolicy.setVisibility(View.VISIBLE);
			// On API 24 and later, the flagged fromHtml puts a single line break after block
			// elements such as paragraphs, divs, lists, headings and blockquotes; older devices
			// use the single-argument form.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				checkboxAdditionalPolicy.setText(Html.fromHtml(staticPagesResponse.getAdditional_policy_text()));
			} else {
				checkboxAdditionalPolicy.setText(Html.fromHtml(staticPagesResponse.getAdditional_policy_text(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
			}
			// Makes links in the policy HTML tappable; stripUnderlines then removes their
			// underlines.
			checkboxAdditionalPolicy.setMovementMethod(LinkMovementMethod.getInstance());
			stripUnderlines(checkboxAdditionalPolicy);
		} else {
			checkboxAdditionalPolicy.setVisibility(View.GONE);
		}
		if (staticPagesResponse != null && (staticPagesResponse.isOptin_text_show() && !StringUtils.isBlank(staticPagesResponse.getEmail_optin_text()))) {
			checkboxEmailOption.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// If HTML parsing throws, the raw opt-in text is shown instead, and a second
				// failure is only printed.
				try {
					checkboxEmailOption.setText(Html.fromHtml(staticPagesResponse.getEmail_optin_text(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
				} catch (Exception e) {
					e.printStackTrace();
					try {
						checkboxEmailOption.setText(staticPagesResponse.getEmail_optin_text());
					} catch (Exception rr) {
						rr.printStackTrace();
					}
				}
			} else {
				try {
					checkboxEmailOption.setText(Html.fromHtml(staticPagesResponse.getEmail_optin_text()));
				} catch (Exception e) {
					try {
						checkboxEmailOption.setText(staticPagesResponse.getEmail_optin_text());
					} catch (Exception re) {
						re.printStackTrace();
					}
					e.printStackTrace();
				}
			}
		} else {
			checkboxEmailOption.setVisibility(View.GONE);
		}
		if (staticPagesResponse != null && !staticPagesResponse.isAdditional_policy_show() && staticPagesResponse.isOptin_text_show()) {
			marginView.setVisibility(View.VISIBLE);
		} else {
			marginView.setVisibility(View.GONE);
		}
	}

	/**
	 * onResume and onPause mirror each other: up navigation and the title are on while the form is
	 * visible, and the logo comes back when leaving.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
		ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), true);
		ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), false);
		ActionBarUtils.showLogo(getBaseActivity(), false);
	}


	@Override
	public void onPause() {
		super.onPause();
		ActionBarUtils.showLogo(getBaseActivity(), true);
		ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), false);
		ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), false);
	}

	/**
	 * Hides every menu item contributed by the host, so the form screen shows no actions.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}
		if (getBaseActivity() instanceof HomeActivity) {
			((HomeActivity) getBaseActivity()).goneHomeButtonVisibility();
		}
	}

	/**
	 * The callback manager must exist before any login starts, because onActivityResult forwards
	 * SDK results to it and LoginManager then reports them to this fragment's onSuccess, onCancel
	 * and onError.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		facebookCallBackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(facebookCallBackManager, this);
		// Needed for onCreateOptionsMenu to be called, which is where the host's menu items get
		// hidden.
		setHasOptionsMenu(true);
		mClientId = AppSession.getInstance().getObvoMexClient().getId()+"";
	}

	private void setTitle() {
		ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
		ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), true);
		// Missing argument means the register form.
		formState = (int) getArgument(EXTRA_STATE, STATE_REGISTER_FORM);
		if (formState == STATE_REGISTER_FORM) {
			ActionBarUtils.setCustomHeaderTitle(toolbar, getString(R.string.title_register), true);
		} else {
			ActionBarUtils.setCustomHeaderTitle(toolbar, getString(R.string.text_login), true);
		}
	}

	/**
	 * Called from onStart with true unless the client's Facebook option is 2. Option 1 also labels
	 * both buttons with the client's configured text. When false, the login container always goes
	 * away, while a private community reapplies its own visibility rules and shows its
	 * registration notice instead of hiding the register container.
	 */
	private void setVisibiltyFacebookLoginButton(boolean showFacebookButton) {
		if (showFacebookButton) {
			if (AppSession.getInstance().getObvoMexClient().getFb_login_option() == 1) {
				facebookConnectLinear.setVisibility(View.VISIBLE);
				facebookConnectRegisterLinear.setVisibility(View.VISIBLE);
				btnFacebookConnect.setText(AppSession.getInstance().getObvoMexClient().getFb_button_text());
				btnFacebookConnectLogin.setText(AppSession.getInstance().getObvoMexClient().getFb_button_text());
			} else {
				facebookConnectLinear.setVisibility(View.VISIBLE);
				facebookConnectRegisterLinear.setVisibility(View.VISIBLE);
			}
		} else {
			facebookConnectLinear.setVisibility(View.GONE);
			if (AppUtils.isPrivateCommunity()) {
				setPrivateCommunityFacebookVisibilty();
				fb_login_help_text.setText(getString(R.string.text_register_private_community));
				fb_login_help_text.setVisibility(View.VISIBLE);
			} else {
				facebookConnectRegisterLinear.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the layout for the requested state. For registration it marks required hints with a
	 * superscript, focuses the first field, prefills email, gender, birthday and location from
	 * arguments, and builds the dynamic profile fields. dynamicProfileFieldManager is created only
	 * here, so the register paths rely on this having run in register mode.
	 */
	private void setFormLayout() {
		int formState = (int) getArgument(EXTRA_STATE, STATE_REGISTER_FORM);

		registerLayout.setVisibility((formState == STATE_REGISTER_FORM) ?
				View.VISIBLE : View.GONE);
		loginLayout.setVisibility((formState == STATE_LOGIN_FORM) ?
				View.VISIBLE : View.GONE);

		if (formState == STATE_REGISTER_FORM) {
			String email = (String) getArgument(EXTRA_EMAIL);
			String gender = (String) getArgument(EXTRA_GENDER);
			String birthday = (String) getArgument(EXTRA_BIRTHDAY);
			String location = (String) getArgument(EXTRA_LOCATION);

			etRegisterUsername.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_username)));
			etRegisterEmail.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_email)));
			etRegisterPassword.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_password)));
			// When first and last names are required they replace the username explanation and
			// take the focus.
			if (AppUtils.isFirstNameAndLastNameRequired()) {
				firstNameLastNameLayout.setVisibility(View.VISIBLE);
				textViewExposeInfoName.setVisibility(View.VISIBLE);
				textViewExposeInfoUserName.setVisibility(View.GONE);
				etFirstName.setHint(AppUtils.appendSuperScript(getString(R.string.hint_edit_profile_firstname)));
				etLastName.setHint(AppUtils.appendSuperScript(getString(R.string.hint_edit_profile_lastname)));
				etFirstName.requestFocus();
			} else {
				firstNameLastNameLayout.setVisibility(View.GONE);
				textViewExposeInfoName.setVisibility(View.GONE);
				textViewExposeInfoUserName.setVisibility(View.VISIBLE);
				etRegisterUsername.requestFocus();
			}

			if (AppUtils.isUserGenederMandatory())
				btnGender.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_register_gender)).toString());
			else
				btnGender.setHintText(getString(R.string.hint_register_gender));

			if (AppUtils.isUserDOBMandatory())
				btnBirthdate.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_register_birthdate)).toString());
			else
				btnBirthdate.setHintText(getString(R.string.hint_register_birthdate));

			if (AppUtils.isUserLocationMandatory())
				etRegisterLocation.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_location)));
			else
				etRegisterLocation.setHint(getString(R.string.hint_register_location));

			// Legend explaining the superscript marker that appendSuperScript adds to required
			// hints.
			tvRequiredField.setText(Html.fromHtml("<font color=\"#999999\">*</font>" + getString(R.string.text_required)));

			etRegisterEmail.setText(email);
			btnGender.setDatePickerValue(gender);
			btnBirthdate.setDatePickerValue(birthday);
			etRegisterLocation.setText(location);

			dynamicProfileFieldManager = new DynamicProfileFieldManager(dynamicFieldLayout, null, getContext(), true,false);
			dynamicProfileFieldManager.setUI();
		} else {
			etLoginUserNameOrEmail.requestFocus();
		}
	}

	/**
	 * Registration here is paired with unregistration in onStop, so UpdateUser results arrive only
	 * while the fragment is started.
	 */
	@Override
	public void onStart() {
		super.onStart();

		AppDelegate.getAPIClient().registerListener(mApiListaner);
		setVisibiltyFacebookLoginButton(AppSession.getInstance().getObvoMexClient().getFb_login_option() != 2);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	protected void onUpdateUI() {
		super.onUpdateUI();
	}

	/**
	 * Both Facebook buttons set isFacebookButtonClicked before starting, then pick the flow by the
	 * client's Facebook option: 1 opens the web-login activity, and any other value uses SDK read
	 * permissions. Register goes through registerUserWithCheckforBirthdate, which validates the
	 * fields and may ask about blank optional fields before registerUser sends anything.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnFacebookConnectLayout:
				isFacebookButtonClicked = true;
				if ((AppSession.getInstance().getObvoMexClient().getFb_login_option() == 1)) {
					onFacebookConnectRequestedLogin();
				} else
					onFacebookConnectRequested();
				break;
			case R.id.btnLogin:
			case R.id.login:
				login();
				break;
			case R.id.btnLoginFacebookConnectLayout:
				isFacebookButtonClicked = true;
				if ((AppSession.getInstance().getObvoMexClient().getFb_login_option() == 1)) {
					onFacebookConnectRequestedLogin();
				} else
					onFacebookConnectRequested();
				break;
			case R.id.btnRegister:
			case R.id.register:
				registerUserWithCheckforBirthdate();
				break;
			case R.id.password_policy_buttton:
				showWarningDialog(getString(R.string.error_message_invalid_password_regx));
				break;
			case R.id.tvForgotPassword:
				mDelegate.onForgotPaswordRequested();
				break;
			case R.id.tvPrivacy:
				openPrivacyPolicyPage();
				break;
			case R.id.tvRegisterNow:
				mDelegate.onRegisterRequested();
				break;
			case R.id.tvTerms1:
				openTermNConditionLayout();
				break;
		}
	}

	private void openPrivacyPolicyPage() {
		if (staticPagesResponse != null && !StringUtils.isBlank(staticPagesResponse.getPrivacy_policy()))
			openLink(getActivity(), staticPagesResponse.getPrivacy_policy());
		else
			openLink(getActivity(), getString(R.string.PRIVACY_POLICY_URL));
	}

	private void openLink(Context context, String link) {
		AppUtils.openUrl(context, link, false, false, null);
	}

	private void openTermNConditionLayout() {
		if (staticPagesResponse != null && staticPagesResponse.getTerms_of_service() != null)
			openLink(getActivity(), staticPagesResponse.getTerms_of_service());
		else
			openLink(getActivity(), getString(R.string.TERM_OF_USE_URL));
	}

	/**
	 * Permissions come from a string-array resource; the SDK result comes back through
	 * onActivityResult to facebookCallBackManager and then to onSuccess.
	 */
	public void onFacebookConnectRequested() {
		String[] perms = getResources().getStringArray(R.array.facebook_requested_permissions);
		LoginManager.getInstance().logInWithReadPermissions(this, ArrayUtils.from(perms));
	}

	/**
	 * Starts the web login with the client's configured URL; onActivityResult reads the JSON that
	 * the activity returns in its "url" extra.
	 */
	public void onFacebookConnectRequestedLogin() {
		Intent intentFacebookLinkinPark = new Intent(getContext(), FacebookLoginLinkinParkActivity.class);
		intentFacebookLinkinPark.putExtra("url", AppSession.getInstance().getObvoMexClient().getFacebook_login_url());
		startActivityForResult(intentFacebookLinkinPark, FSD_REQUEST_CODE_FOR_JSON);
	}

	/**
	 * Consumes key-down events whose action id is 0 or 6; any other event returns false and gets
	 * the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent richEvent) {
		if (richEvent != null && richEvent.getAction() == KeyEvent.ACTION_DOWN) {
			return actionId == 0 || actionId == 6;
		}
		return false;
	}

	/**
	 * Also hides the soft keyboard, so it does not stay open over the next screen.
	 */
	@Override
	public void onStop() {
		super.onStop();

		AppDelegate.getAPIClient().unregisterListener(mApiListaner);
		KeyBoard.hide(getActivity());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mDelegate = UserFormDelegate.NULL;
	}

	/**
	 * Each builder setter checks its value and throws ErrorFilling on a bad one, which aborts the
	 * request and shows the error. Gender, location and birthdate are added only when the feature
	 * is enabled and a value is present, and each consent flag only when its checkbox is
	 * configured to show. The progress dialog appears before build, so the catch dismisses it.
	 */
	private void registerUser() {
		try {
			RequestBuilder.UserBuilder userBuilder = RequestBuilder.getUserBuilder();
			if (AppUtils.isFirstNameAndLastNameRequired()) {
				userBuilder.setFirstName(getContext(), etFirstName.getText().toString());
				userBuilder.setLastName(getContext(), etLastName.getText().toString());
			}
			userBuilder.setUsername(getContext(), etRegisterUsername.getText().toString());
			userBuilder.setPassword(getContext(), etRegisterPassword.getText().toString());
			userBuilder.setEmail(getContext(), etRegisterEmail.getText().toString());
			userBuilder.setIsDailyDigestEnabled(checkBoxDailyDigest.isChecked());
			if (staticPagesResponse != null && staticPagesResponse.isAdditional_policy_show()) {
				userBuilder.setAdditionalPolicyCheck(isAdditionalChecked + "");
			}
			if (staticPagesResponse != null && staticPagesResponse.isOptin_text_show()) {
				userBuilder.setEmailOptinCheck(isEmailOptinChecked + "");
			}
			if (!AppUtils.isUserGenderEnable() || StringUtils.isBlank(btnGender.getDatePickerValve())) {

			} else {
				userBuilder.setGender(getContext(), AppUtils.getGenderName(getActivity(), btnGender.getDatePickerValve()));
			}
			if (!AppUtils.isUserLocationEnable() || etRegisterLocation.getText() == null || StringUtils.isBlank(etRegisterLocation.getText().toString())) {
			} else {
				userBuilder.setLocation(getContext(), etRegisterLocation.getText().toString());
			}
			if (!AppUtils.isUserDOBEnable() || StringUtils.isBlank(btnBirthdate.getRequestDatePickerValve())) {
			} else {
				userBuilder.setBirthdate(btnBirthdate.getRequestDatePickerValve(), getActivity());
			}

			showProgressDialog(R.string.dialog_msg_wait);

			// Dynamic fields are read only when the layout has children, and an empty result adds
			// nothing to the request.
			if (dynamicFieldLayout != null && dynamicFieldLayout.getChildCount() > 0) {
				JSONObject jsonObject = dynamicProfileFieldManager.getFilledValues(dynamicFieldLayout, userBuilder);
				if (jsonObject != null && jsonObject.length() > 0)
					userBuilder.setDynamicFieldValues(jsonObject);
			}
			userBuilder.setTimeZone(AppUtils.getTimeZone());

			KeyBoard.hide(getActivity());
			userBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
			userBuilder.setDeviceType("android");
			if (AppDelegate.getInstance().isGCMEnabled())
				userBuilder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
			userBuilder.build();

			// The result is dropped if the fragment is no longer alive; otherwise it goes to the
			// shared handler with no Facebook id.
			RestContext.registerUserAsync(getActivity(), userBuilder, new OnResultListener<Response>() {
				@Override
				public void onResult(Response response) {
					if (!isAlive()) {
						return;
					}
					onResponseRegister(response, null);
				}
			});

		} catch (ErrorFilling errorFilling) {
			dismissProgressDialog();
			getBaseActivity().showErrorMessageRegister(errorFilling);
		}
	}

	private void login() {
		try {
			String usernameOrEmail = etLoginUserNameOrEmail.getText().toString();
			RequestBuilder.UserBuilder userBuilder = RequestBuilder.getUserBuilder();
			if (usernameOrEmail.contains("@")) {
				if (Constants.IS_MAROON5_ENABLE) {
					userBuilder.setEmailForMaroon5(getContext(), usernameOrEmail);
				}else{
					userBuilder.setEmail(getContext(), usernameOrEmail);
				}
			} else {
				userBuilder.setUsernameLogin(getContext(), usernameOrEmail);
			}

			userBuilder.setPasswordLogin(getContext(), etLoginPassword.getText());
			userBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
			userBuilder.setDeviceType("android");

			if (AppDelegate.getInstance().isGCMEnabled())
				userBuilder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
			userBuilder.setCommunityId(Constants.DEFAULT_COMMUNITY_ID);
			userBuilder.setTimeZone(AppUtils.getTimeZone());
			userBuilder.build();

			showProgressDialog(R.string.dialog_msg_wait);

			KeyBoard.hide(getActivity());

			RestContext.loginUserAsync(getActivity(), userBuilder, new OnResultListener<Response>() {
				@Override
				public void onResult(Response response) {
					if (!isAlive()) {
						return;
					}
					onResponseRegister(response, null);
				}
			});

		} catch (ErrorFilling errorFilling) {
			getBaseActivity().showErrorMessageRegister(errorFilling);
		}
	}

	/**
	 * Shared handler for login, registration, Facebook and UpdateUser results. On success the
	 * response must be a MainUser; the handler stores it, syncs any store purchase, records
	 * analytics, decides whether this was a new sign-up, then either opens profile completion or
	 * email verification and finishes the activity, or passes the user to the delegate. On failure
	 * it maps status codes and server messages to dialogs. fbId is non-null only on the SDK
	 * Facebook path.
	 */
	private void onResponseRegister(Response response, String fbId) {
		// Stored even when null, so a non-Facebook login replaces any earlier Facebook id.
		AppDelegate.getInstance().setFbId(fbId);
		if (response.isSuccess()) {
			boolean isNewUser = false;
			boolean isGuestLogin = false;
			// A guest upgrading to a real account is detected from the user held before this
			// response replaces it.
			if (AppSession.getInstance().getMainUser() != null && AppSession.getInstance().getMainUser().isGuest()) {
				isGuestLogin = true;
			}
			String guest_uuid = null;
			if (isGuestLogin) {
				// With the strong-password policy on, a guest who becomes a non-guest triggers one
				// CheckNeedPasswordUpdate request; the application-wide flag stops it from firing
				// again.
				if (AppUtils.isStrongPasswordActive() && !AppDelegate.getInstance().isPasswordCheckApiCallled()) {
					boolean isResponseGuest = ((MainUser) response).isGuest();
					if (!isResponseGuest) {
						AppDelegate.getInstance().setPasswordCheckApiCallled(true);
						APIRequest.Builder builder = RequestBuilder.getBuilder();
						AppDelegate.getAPIClient().request(RequestType.CheckNeedPasswordUpdate, builder.build(), "appdelegate_check_strong_password");
					}
				}
				// Read now because the session user is overwritten below, after which the guest's
				// uuid is no longer available.
				guest_uuid = AppSession.getInstance().getMainUser().getGuest_uuid();
			}
			// AppUtils.startTassSession runs only when nobody was signed in before this response.
			if (AppSession.getInstance().getMainUser() == null && response instanceof MainUser) {
				MainUser userResponse = (MainUser) response;

				if (userResponse != null)
					AppUtils.startTassSession(userResponse);
			}


			MainUser userResponse = (MainUser) response;
			// Login analytics fire only for non-guest users whose profile counts as updated for
			// this fbId.
			if (!userResponse.isNotUpdatedProfile(fbId) && !userResponse.isGuest()) {
				HashMap<String, Object> userProfileProperty = UserManager.getUserProfileProperty(userResponse);
				AppDelegate.getInstance().getAnalyticsProvider().onUserLogin(userProfileProperty);
				AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Signed in");
			}

			// The session and the user manager are updated before the purchase sync, whose
			// successful upload marks the session user as VIP.
			AppDelegate.getUserManager().setUser(userResponse);
			AppSession.getInstance().setMainUser(userResponse);
			try {
				updateTammServerAboutPurchase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!userResponse.isGuest())
				attachAmplitudeAnalytics(response);
			// New-user decision. With IS_LINKIN_PARK_ENABLE and a Facebook tap, only a
			// register-form response whose new_user is "true" counts. A Facebook tap otherwise
			// counts as a returning user unless the profile is incomplete, which diverts to
			// profile completion. A plain register-form success always counts as new.
			if (Constants.IS_LINKIN_PARK_ENABLE && isFacebookButtonClicked) {
				isNewUser = (formState == STATE_REGISTER_FORM) && userResponse.getNew_user() != null && userResponse.getNew_user().equalsIgnoreCase("true");
				isFacebookButtonClicked = false;
			} else if (isFacebookButtonClicked) {
				// A Facebook user with an incomplete profile leaves here for
				// ProfileCompletionActivity with the user bundle and the guest flag, finishing
				// this activity and skipping the delegate.
				ObvomexPrefs.getAppPrefs(getActivity()).setValueByKey("fb_id", fbId);
				if (userResponse.isNotUpdatedProfile(fbId)) {
					AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.SIGNUP_ACTION, GoogleAnalyticsProvider.SIGNUP_LABEL_FACEBBOK);
					SharedPref.getInstance(getContext()).setProfileUpdate(false);
					Intent intent = new Intent(getContext(), ProfileCompletionActivity.class);
					intent.putExtra("isNewUser", true);
					intent.putExtra("isGuest", isGuestLogin);
					intent.putExtras(userResponse.toBundle());
					startActivity(intent);
					dismissProgressDialog();
					getActivity().finish();
					return;
				}
			} else if (formState == STATE_REGISTER_FORM) {
				isNewUser = true;
			}
			AppDelegate.getInstance().setThisAsNewUser(isNewUser);
			if (isNewUser) {
				AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.SIGNUP_ACTION, GoogleAnalyticsProvider.SIGNUP_LABEL_EMAIL);
				if (isGuestLogin) {
					TammAnalyticsManager.callNewTammAnalytics("user", "Registration", true, null, false, null, null, guest_uuid, null, null);
				} else
					TammAnalyticsManager.callNewTammAnalytics("user", "Registration", false, null, false, null, null, null, null, null);

				// The new-user broadcast is sent 1500 ms later through mHandler; the runnable uses
				// the application context rather than this fragment.
				mHandler.postDelayed(boradcastNewUser, 1500);
			} else {
				if (isFacebookButtonClicked) {
					AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.LOGIN_ACTION, GoogleAnalyticsProvider.LOGIN_LABEL_FACEBBOK);
				} else {
					AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.LOGIN_ACTION, GoogleAnalyticsProvider.LOGIN_LABEL_EMAIL);
				}
			}

			// Email verification applies only to registrations; it takes the place of the delegate
			// callback and finishes the activity.
			if (AppUtils.isVerifyEmailEnable() && formState == STATE_REGISTER_FORM) {
				Intent intent = new Intent(getContext(), ActivityVerifyEmail.class);
				startActivity(intent);
				dismissProgressDialog();
				getActivity().finish();
			} else {
				dismissProgressDialog();
				// The referral flag is set to the opposite of isNewUser, for example false right
				// after a sign-up, and the from-login flag is set before the delegate takes over.
				SharedPref.getInstance(getActivity()).setReferrralProgramLaunched(!isNewUser);
				SharedPref.getInstance(getActivity()).setFromLogin(true);

				AppDelegate.getUserManager().setFacebookConnected(isFacebookButtonClicked);
				mDelegate.onRetriveNewUser(userResponse);
			}
		} else {
			dismissProgressDialog();
			// For private communities, every failure except a 401 on UserLogin first tries the
			// server message: a "status" field, or the "error" inside "errors" (or the whole
			// "errors" text if it has none), is shown through showUserWarning. A parse failure, or
			// a message lacking the expected key, returns silently; a message containing neither
			// word falls through to the checks below.
			if (AppUtils.isPrivateCommunity() && (response.getRequestType() != RequestType.UserLogin || response.getHttpStatusCode() != 401)) {
				String message = "";
				try {
					message = response.getHttpStatusMsg();
					if (message.contains("status")) {
						JSONObject errorObject = new JSONObject(message);
						if (!errorObject.has("status"))
							return;
						showUserWarning(errorObject.getString("status"));
						return;
					} else if (message.contains("errors")) {
						JSONObject errorObject = new JSONObject(message);
						if (!errorObject.has("errors"))
							return;
						String errorJsonString = errorObject.getString("errors");
						JSONObject errorObjectString = new JSONObject(errorJsonString);
						if (!errorObjectString.has("error"))
							showUserWarning(errorJsonString);
						else
							showUserWarning(errorObjectString.getString("error"));
						return;
					}
				} catch (Exception r) {
					return;
				}
			}
			// Exact-text matches on the server body; these two cases show fixed localized messages
			// and skip the generic handling.
			if (response.getRestError().getErrorCode() == 422 && response.getHttpStatusMsg().equals("{\"status\":\"You can not use your email to login.\"}")) {
				getBaseActivity().showMsgServerError(getString(R.string.warning_msg_login_with_email));
				return;
			}
			if (response.getRestError().getErrorCode() == 401 && response.getHttpStatusMsg().equals("{\"status\":\"UsesFacebookLogin\"}")) {
				getBaseActivity().showMsgServerError(getString(R.string.warning_msg_login_invalid_user_error_facebook, getString(R.string.client_name)));
				return;
			}

			// Login failures and any 403 get specific dialogs; every other failure falls back to
			// the base activity's generic response error.
			if ((response.getRequestType() == RequestType.UserLogin) || (response.getHttpStatusCode() == 403)) {
				// A 401 offers register, forgot-password and try-again actions wired to the
				// delegate; IS_MLBPAA shows its own text with try-again only, and try-again just
				// closes the dialog.
				if (response.getRestError().getErrorCode() == 401) {
					String warning_capital_text = getString(R.string.warning_msg_login_invalid_user_error);
					String basicWarning = warning_capital_text;
					if (Constants.IS_MLBPAA)
						basicWarning = getString(R.string.warning_msg_login_invalid_user_error_mlbpaa);
					ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), basicWarning, "ButtonDialogFragment");
					if (!Constants.IS_MLBPAA) {
						builder.addButton("register", getString(R.string.text_register_now));
						builder.addButton("forgot_pwd", getString(R.string.text_forgot_password));
					}
					builder.addButton("try_again", getString(R.string.button_try_again));
					builder.setListener(new IDialogListener() {
						@Override
						public void onDialogAction(String tag, String action) {
							switch (action) {
								case "register":
									mDelegate.onRegisterRequested();
									break;
								case "forgot_pwd":
									mDelegate.onForgotPaswordRequested();
									break;
								case "try_again":

									break;
							}
						}
					});
					builder.showDialog(getBaseActivity());

				} else if (response.getRestError().getErrorCode() == 422) {
					// A 422 is passed to checkIfUserIsBlock.
					checkIfUserIsBlock(response);
				} else if (response.getRestError().getErrorCode() == 422) {
					String errorMessage = response.getHttpStatusMsg();
					if (!StringUtils.isBlank(errorMessage) && errorMessage.contains("errors")) {
						boolean isBlocked = false;
						String reportedTime = null;
						String status = "";
						try {
							JSONObject jsonObject = new JSONObject(errorMessage);
							if (jsonObject.has("errors")) {
								JSONObject errorObject = new JSONObject(jsonObject.getString("errors"));
								if (errorObject.has("error")) {
									status = errorObject.getString("error");
								}
								if (errorObject.has("reported_time")) {
									String reported = errorObject.getString("reported_time");
									if (!StringUtils.isBlank(reported) && !reported.equalsIgnoreCase("null")) {
										reportedTime = reported;
									}
								}
								if (errorObject.has(SocketIOService.KEY_IS_BLOCKED)) {
									isBlocked = errorObject.getBoolean(SocketIOService.KEY_IS_BLOCKED);
								}
							}

						} catch (Exception e) {
							AndroidLogger.logException(e.getMessage());
						}

						if (isBlocked) {
							String dateBlockReportedUpdated = "";
							if (!StringUtils.isBlank(status)) {
								dateBlockReportedUpdated = status;
							}
							if (dateBlockReportedUpdated.contains("customer.support@obvomex.com")) {
								dateBlockReportedUpdated = dateBlockReportedUpdated.replace("customer.support@obvomex.com",
										AppUtils.getSupporterEmailsSeperatedbyComma(AppUtils.getSupporterEmails()));
							}
							if (!StringUtils.isBlank(reportedTime)) {
								Date date = ConversionHelper.parseAffinityDate(reportedTime);
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy");
								String dateBlockReported = simpleDateFormat.format(date);
								dateBlockReportedUpdated = dateBlockReportedUpdated.replace("####", dateBlockReported);
							}
							getBaseActivity().showMsgServerError(dateBlockReportedUpdated);
						} else {
							showWarningDialog(R.string.warning_msg_login_general_error);
						}
					} else {
						showWarningDialog(R.string.warning_msg_login_general_error);
					}
				} else if (response.getRestError().getErrorCode() == 403) {
					String errorMessage = response.getHttpStatusMsg();
					if (!StringUtils.isBlank(errorMessage) && errorMessage.contains("status")) {
						String message = "";
						try {
							JSONObject jsonObject = new JSONObject(errorMessage);
							if (jsonObject.has("status")) {
								message = jsonObject.getString("status");
								if (!StringUtils.isBlank(message)) {
									showUserWarning(message);
								} else {
									showWarningDialog(R.string.warning_msg_login_general_error);
								}
							} else {
								showWarningDialog(R.string.warning_msg_login_general_error);
							}

						} catch (Exception e) {
							AndroidLogger.logException(e.getMessage());
						}
					} else {
						showWarningDialog(R.string.warning_msg_login_general_error);
					}
				} else {
					showWarningDialog(R.string.warning_msg_login_general_error);
				}

			} else {
				getBaseActivity().showResponseError(response);
			}
		}
	}

	/**
	 * Looks up the user's store purchases and, if one exists, uploads its token, subscription type
	 * and name with the client's fixed-price start and end dates, which are empty strings when no
	 * subscription controls are set. A successful upload marks the session user as VIP and sends
	 * the "user_vip_purchase_success" broadcast through the application context. Returns at once
	 * when the fragment is no longer alive.
	 */
	public void updateTammServerAboutPurchase() {
		if (!isAlive()) {
			return;
		}
		PurchaseUtils purchaseUtils = new PurchaseUtils(((BaseActivity) getActivity()));
		purchaseUtils.getUserPurchases(new GetPurchasesCallback() {
			@Override
			public void gotPurchasesInformationCallback(final PurchaseDetails purchaseDetails) {
				if (purchaseDetails != null) {
					try {
						String fixed_price_start_date_temp = "";
						String fixed_price_end_date_temp = "";
						SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
						if (subscriptionControlBean != null) {
							fixed_price_start_date_temp = subscriptionControlBean.getFixed_price_start_date();
							fixed_price_end_date_temp = subscriptionControlBean.getFixed_price_end_date();
						}

						final String fixed_price_start_date = fixed_price_start_date_temp;
						final String fixed_price_end_date = fixed_price_end_date_temp;
						String receipt = purchaseDetails.getPurchaseToken();

						RestContext.sendingPurchaseDetails(receipt, purchaseDetails.getSubscriptionType(), purchaseDetails.getSubs_name(), null, fixed_price_start_date, fixed_price_end_date, new OnResultListener<Response>() {
							@Override
							public void onResult(Response response) {
								if (response.isSuccess()) {
									AppSession.getInstance().getMainUser().setIs_obvomex_vip(true);
									getApplicationContext().sendBroadcast(new Intent("user_vip_purchase_success"));
								}
							}

						});
					} catch (Exception e) {
						AndroidLogger.logException(e.getMessage());
					}
				}
			}
		});

	}

	/**
	 * Local broadcast announcing a newly registered user; onResponseRegister posts it with a
	 * delay.
	 */
	private Runnable boradcastNewUser = new Runnable() {
		public void run() {
			Intent intent = new Intent("com.obvomex.Obvomex.newUserRegistered");
			LocalBroadcastManager instance = LocalBroadcastManager.getInstance(AppDelegate.getInstance().getContext());
			instance.sendBroadcast(intent);
		}
	};

	/**
	 * Receives the SDK login results; onActivityResult feeds it every result not handled there.
	 */
	private CallbackManager facebookCallBackManager;

	/**
	 * After a Facebook button tap, the SDK token and user id go straight to loginWithFacebook.
	 * Without a tap, a Graph "me" request fetches birthday, location, email and gender, and
	 * onCompleted uses them to prefill the registration form.
	 */
	@Override
	public void onSuccess(LoginResult loginResult) {
		if (loginResult != null) {
			if (isFacebookButtonClicked) {
				showProgressDialog(R.string.dialog_msg_wait);
				loginWithFacebook(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId());
			} else {
				showProgressDialog(R.string.dialog_msg_wait);
				GraphRequest requestx = GraphRequest.newMeRequest(loginResult.getAccessToken(), this);
				Bundle parameters = new Bundle();
				parameters.putString("fields", "birthday,location,email, gender");
				requestx.setParameters(parameters);
				requestx.executeAsync();
			}
		}
	}

	@Override
	public void onCancel() {
		L.i(TAG, "user canceled facebook integration");
	}

	@Override
	public void onError(FacebookException e) {
		L.e(TAG, e);
	}

	/**
	 * Prefills the register form from the Graph profile; absent fields become empty strings
	 * through optString, and location stays null when the profile has no location object. The SDK
	 * session is then logged out, so the Facebook account serves only for the prefill.
	 */
	@Override
	public void onCompleted(JSONObject jsonObject, GraphResponse response) {
		dismissProgressDialog();
		if (response.getError() != null) {
			showWarning(response.getError().getErrorMessage());
		} else {
			String birthday = jsonObject.optString("birthday");
			String email = jsonObject.optString("email");
			String gender = jsonObject.optString("gender");
			JSONObject locationJsonObject = jsonObject.optJSONObject("location");
			String location = null;
			if (locationJsonObject != null)
				location = locationJsonObject.optString("name");

			if (StringUtils.isBlank(email)) {
			}
			// Upper-cases the first letter, for example "male" becomes "Male".
			if (!StringUtils.isBlank(gender)) {
				gender = gender.replace(gender.charAt(0), Character.toUpperCase(gender.charAt(0)));
			}
			etRegisterEmail.setText(email);
			btnGender.setDatePickerValue(gender);
			btnBirthdate.setDatePickerValue(birthday);
			etRegisterLocation.setText(location);
			etRegisterUsername.requestFocus();
			LoginManager.getInstance().logOut();
		}
	}

	/**
	 * Active only with IS_LINKIN_PARK_ENABLE. A registration sends a "signup" event with email,
	 * gender, location and id, used as both user properties and event properties. A login sends
	 * "facebook connect" after a Facebook tap, clearing that flag, or "login" otherwise. A
	 * JSONException while filling the properties still lets the event be logged.
	 */
	private void attachAmplitudeAnalytics(Response response) {
		if (Constants.IS_LINKIN_PARK_ENABLE) {
			MainUser userResponse = (MainUser) response;
			if (formState == STATE_REGISTER_FORM) {
				JSONObject eventProperties = new JSONObject();
				try {
					eventProperties.put("email", userResponse.getEmail());
					eventProperties.put("gender", userResponse.getGender());
					eventProperties.put("location", userResponse.getLocation());
					eventProperties.put("user id", userResponse.getId());
				} catch (JSONException exception) {
				}

				Amplitude.getInstance().setUserId(userResponse.getId());
				Amplitude.getInstance().setUserProperties(eventProperties);
				Amplitude.getInstance().logEvent("signup", eventProperties);
			} else {
				JSONObject eventProperties = new JSONObject();
				try {
					eventProperties.put("email", userResponse.getEmail());
					eventProperties.put("user id", userResponse.getId());
				} catch (JSONException e) {
					AndroidLogger.logException(e.getMessage());
				}
				Amplitude.getInstance().setUserId(userResponse.getId());
				if (isFacebookButtonClicked) {
					Amplitude.getInstance().logEvent("facebook connect", eventProperties);
					isFacebookButtonClicked = false;
				} else
					Amplitude.getInstance().logEvent("login", eventProperties);
			}
		}
	}

	/**
	 * Sends the SDK access token inside a provider object tagged "facebook", plus device id, time
	 * zone and push token. The Facebook user id is not sent; it is carried only into
	 * onResponseRegister, which stores it and uses it for the profile-completeness check.
	 */
	private void loginWithFacebook(String FBToken, final String facebbokId) {
		try {
			RequestBuilder.FBUserBuilder fbUserBuilder = RequestBuilder.getFBUserBuilder();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("token_secret", FBToken);
			jsonObject.put("provider_name", "facebook");
			fbUserBuilder.setProvider(jsonObject);
			fbUserBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
			fbUserBuilder.setDeviceType("android");
			fbUserBuilder.setTimeZone(AppUtils.getTimeZone());
			if (AppDelegate.getInstance().isGCMEnabled()){
				fbUserBuilder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
			}
			APIRequest request = fbUserBuilder.build();

			showProgressDialog(R.string.dialog_msg_wait);

			KeyBoard.hide(getActivity());
			RestContext.loginUserWithFBAsync(request, new OnResultListener<Response>() {
				@Override
				public void onResult(Response response) {
					if (!isAlive()) {
						return;
					}
					onResponseRegister(response, facebbokId);
				}
			});
		} catch (ErrorFilling errorFilling) {
			getBaseActivity().showErrorMessage(errorFilling);
		} catch (JSONException e) {
			AndroidLogger.logException(e.getMessage());
		}
	}

	/**
	 * Builds a throwaway request only to run the builder's checks, so a bad field shows an error
	 * before any dialog or network call; registerUser later builds the request again from the
	 * fields. A mandatory birthdate is checked even when blank, gender is checked only when
	 * mandatory, and location and birthdate are lowercased here.
	 */
	private void registerUserWithCheckforBirthdate() {
		try {
			RequestBuilder.UserBuilder userBuilder = RequestBuilder.getUserBuilder();
			if (AppUtils.isFirstNameAndLastNameRequired()) {
				userBuilder.setFirstName(getContext(), etFirstName.getText().toString());
				userBuilder.setLastName(getContext(), etLastName.getText().toString());
			}
			userBuilder.setUsername(getContext(), etRegisterUsername.getText().toString());
			userBuilder.setPassword(getContext(), etRegisterPassword.getText().toString());
			userBuilder.setEmail(getContext(), etRegisterEmail.getText().toString());
			if (AppUtils.isUserLocationEnable())
				userBuilder.setLocation(getContext(), etRegisterLocation.getText().toString().toLowerCase());
			if (AppUtils.isUserDOBEnable() && AppUtils.isUserDOBMandatory()) {
				userBuilder.setBirthdate(btnBirthdate.getRequestDatePickerValve().toLowerCase(), getActivity());
			} else if (AppUtils.isUserDOBEnable() && !StringUtils.isBlank(btnBirthdate.getRequestDatePickerValve())) {
				userBuilder.setBirthdate(btnBirthdate.getRequestDatePickerValve().toLowerCase(), getActivity());
			}
			if (AppUtils.isUserGenderEnable() && AppUtils.isUserGenederMandatory()) {
				userBuilder.setGender(getContext(), AppUtils.getGenderName(getContext(), btnGender.getDatePickerValve()));
			}

			if (dynamicFieldLayout != null && dynamicFieldLayout.getChildCount() > 0) {
				JSONObject jsonObject = dynamicProfileFieldManager.getFilledValues(dynamicFieldLayout, userBuilder);
				if (jsonObject != null && jsonObject.length() > 0)
					userBuilder.setDynamicFieldValues(jsonObject);
			}
			userBuilder.build();
		} catch (ErrorFilling errorFilling) {
			getBaseActivity().showErrorMessageRegister(errorFilling);
			return;
		}

		// AppUtils derives flags from the three optional values; getNoOfBlankFields counts them,
		// and any count above 0 opens the reminder dialog when isShowMessage allows it.
		boolean flags[] = AppUtils.isShowMessageForNonMandatoryFields(etRegisterLocation.getText().toString().toLowerCase(), btnBirthdate.getRequestDatePickerValve().toLowerCase(), btnGender.getDatePickerValve());

		// The IS_MAROON5_ENABLE flavour checks for a blank birthdate first and shows its own
		// message.
		if (Constants.IS_MAROON5_ENABLE && AppUtils.isUserDOBEnable() && StringUtils.isBlank(btnBirthdate.getRequestDatePickerValve())) {
			showAlertForBirthdate();
		} else if (AppUtils.isShowMessage() && AppUtils.getNoOfBlankFields(flags) > 0) {
			showAlertForNonMandatoryFields(flags);
		} else {
			registerUser();
		}
	}

	/**
	 * Both reminder dialogs offer "enter", which only closes the dialog so the user can fill the
	 * field, and "continue", which registers with the values as they are.
	 */
	public void showAlertForBirthdate() {
		ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.warning_msg_birthdate_validation_maroon), "ButtonDialogFragment");
		builder.addButton("enter", getString(R.string.button_birthdate_validation_msg_enter));
		builder.addButton("continue", getString(R.string.button_birthdate_validation_msg_conti));
		builder.setListener(new IDialogListener() {
			@Override
			public void onDialogAction(String tag, String action) {
				switch (action) {
					case "enter":

						break;
					case "continue":
						registerUser();
						break;
				}
			}
		});
		builder.showDialog(getBaseActivity());
	}

	public void showAlertForNonMandatoryFields(boolean[] flags) {
		ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), AppUtils.getErrorMessageForNonMandatoryFields(getActivity(), flags), "ButtonDialogFragment");
		builder.addButton("enter", getString(R.string.button_birthdate_validation_msg_enter));
		builder.addButton("continue", getString(R.string.button_birthdate_validation_msg_conti));
		builder.setListener(new IDialogListener() {
			@Override
			public void onDialogAction(String tag, String action) {
				switch (action) {
					case "enter":

						break;
					case "continue":
						registerUser();
						break;
				}
			}
		});
		builder.showDialog(getBaseActivity());
	}

	/**
	 * Only UpdateUser results reach onResponseRegister; a result of any type dismisses the
	 * progress dialog first.
	 */
	private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
		@Override
		protected void init() {
			addSubscription(TAG_ADD_NEW_USER);
		}

		@Override
		protected void onAPIResult(String type, Response response) {
			dismissProgressDialog();
			RequestType requestType = response.getRequestType();
			switch (requestType) {
				case UpdateUser:

					if (!isAlive()) {
						return;
					}
					dismissProgressDialog();
					onResponseRegister(response, null);
					break;
			}
		}
	};

	/**
	 * Enables the privacy and terms links on the UI thread.
	 */
	private void enableStaticPagesLink() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvPrivacy.setEnabled(true);
				tvTerms.setEnabled(true);
			}
		});
	}

	/**
	 * Replaces the base warning so that tapping OK also pops the back stack and leaves the form; a
	 * failing pop is only logged.
	 */
	@Override
	public void showUserWarning(String message) {
		new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment").addButton("ok", getString(R.string.button_ok)).setListener(new IDialogListener() {
			@Override
			public void onDialogAction(String tag, String action) {
				try {
					popBackStack();
				} catch (Exception e) {
					AndroidLogger.logException(e.getMessage());
				}
			}
		}).showDialog(getBaseActivity());
	}

	/**
	 * Returns the top-level "error" string of a JSON body, or null when the text is not JSON or
	 * lacks that key; the caller passes the result straight to the warning dialog.
	 */
	private String getErrorMessage(String errorMessageResponse) {
		String errorMessage = null;
		try {
			JSONObject jsonObject = new JSONObject(errorMessageResponse);
			errorMessage = jsonObject.getString("error");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorMessage;
	}

	/**
	 * Only a successful result of the web-login activity is handled here. Every other result,
	 * including a cancelled web login, goes to the Facebook CallbackManager, which the SDK login
	 * needs in order to report success, cancel or error.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == FSD_REQUEST_CODE_FOR_JSON) && (resultCode == Activity.RESULT_OK)) {
			// The web login returns its JSON in the "url" extra; a reply without a user is treated
			// as an error, and its "error" field is shown.
			String jsonFromFSD = data.getStringExtra("url");
			Gson gson = new Gson();
			MainFsdBean mainFsdBean = gson.fromJson(jsonFromFSD, MainFsdBean.class);

			try {
				if (mainFsdBean == null || mainFsdBean.getUser() == null) {
					String errorMessage = getErrorMessage(jsonFromFSD);
					showWarningDialog(errorMessage);
					return;
				}
				// The user object parsed by Gson is written back to JSON and parsed into an
				// org.json object because the builder takes a JSONObject; code, access token and
				// refresh token come from the same reply.
				String userProfile = gson.toJson(mainFsdBean.getUser());
				JSONObject jsonObject = new JSONObject(userProfile);
				RequestBuilder.UserBuilderFsdFacebook userBuilderFsdFacebook = RequestBuilder.getUserBuilderFsdFacebook();
				userBuilderFsdFacebook.setUser(jsonObject);
				userBuilderFsdFacebook.setCode(mainFsdBean.getCode());
				userBuilderFsdFacebook.setAccessToken(mainFsdBean.getAccess_token());
				userBuilderFsdFacebook.setRefreshToken(mainFsdBean.getRefresh_token());

				userBuilderFsdFacebook.setDeviceId(AppDelegate.getUserManager().getUDID());
				userBuilderFsdFacebook.setDeviceType("android");
				if (AppDelegate.getInstance().isGCMEnabled())
					userBuilderFsdFacebook.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
				userBuilderFsdFacebook.build();

				showProgressDialog(R.string.dialog_msg_wait);

				KeyBoard.hide(getActivity());

				RestContext.loginUserAsyncFsdFacebook(getActivity(), userBuilderFsdFacebook, new OnResultListener<Response>() {
					@Override
					public void onResult(Response response) {
						if (!isAlive()) {
							return;
						}
						onResponseRegister(response, null);
					}
				});
			} catch (ErrorFilling errorFilling) {
				getBaseActivity().showErrorMessage(errorFilling);
			} catch (Exception e) {
				AndroidLogger.logException(e.getMessage());
			}
		} else
			facebookCallBackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Releases the places connection opened by the location adapter in onCreateView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mPlaceAutoCompleteAdapter.disposePlaceApi();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}
}
