/*
 * Collects a card number, expiry date, CVV and cardholder name, checks them locally, turns them
 * into a Stripe token and sends that token to the app's server. Text watchers reshape input as it
 * is typed: the expiry field into MM/YYYY with past dates refused, and the number field into
 * four-digit groups. A save click runs the field checks, then Stripe's Card checks, then token
 * creation. On success an AsyncTask posts the token through RestContext and reports the outcome to
 * the host activity through AddCreditCardListener. The progress dialog opened before tokenizing is
 * closed by whichever callback ends the chain.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.CompoundButtonCompat;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;

import java.util.Calendar;

public class AddCreditCardFragment extends BaseFragment implements View.OnClickListener {
    private EditText etCardNumber, etExpirationDate, etCVV, etNameOnCard;
    private View btnSaveCreditCard;
    private Card creditCard;
    /**
     * Argument key. When it is false, the save-card checkbox is hidden and shouldSaveCard can only
     * be true through isFromSettings.
     */
    public static final String IS_TO_SHOW_SAVE_CARD_OPTION = "is_to_show_save_card";
    private boolean isToShowSaveCardOption;
    private CheckBox checkboxSaveCard;
    private boolean isFromSettings;
    private TextView txtOnButton;
    /**
     * Set in the expiry watcher's beforeTextChanged when one character is being replaced or
     * removed, so that afterTextChanged does not put back a slash the user just deleted.
     */
    private boolean isCharDelete;

    private final static char DIVIDER = ' ';
    private final static int DIVIDER_MODULO = 5; // means divider position is every 5th symbol beginning with 1
    private final static int DIVIDER_POSITION = DIVIDER_MODULO - 1; // means divider position is every 4th symbol beginning with 0
    private final static int TOTAL_SYMBOLS = 19; // size of pattern 0000 0000 0000 0000
    private final static int TOTAL_DIGITS = 16; // max numbers of digits in pattern: 0000 x 4
    /**
     * The current year and one-based month, captured in onCreateView; the expiry watcher rejects
     * dates before them.
     */
    private int CURRENT_YEAR;
    private int CURRENT_MONTH;
    private boolean isFromProducts;

    /**
     * Implemented by the host activity to receive the outcome: cardSavedOnServer when the screen
     * was opened from settings, and payNowClicked with the saved card's id otherwise.
     */
    public interface AddCreditCardListener {
        public void cardSavedOnServer(AddCardResponse response);

        public void payNowClicked(String payMethodId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Calendar currentCalendar = Calendar.getInstance();
        CURRENT_YEAR = currentCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the 01–12 month typed into the
        // expiry field.
        CURRENT_MONTH = currentCalendar.get(Calendar.MONTH) + 1;
        // getArguments() must be non-null here, so whoever creates this fragment has to supply its
        // flag bundle.
        isFromSettings = getArguments().getBoolean("is_from_settings");
        isToShowSaveCardOption = getArguments().getBoolean(IS_TO_SHOW_SAVE_CARD_OPTION);
        int screenCode = getArguments().getInt("navigation", 0);
        if (screenCode == 1) {
            isFromProducts = true;
        } else {
            isFromProducts = false;
        }
        View rootView = inflater.inflate(R.layout.fragmnet_add_credit_card, container, false);
        initViews(rootView);
        initTextChangeListeners();
        // Hands the activity's tvTime and llTimer views to the shared countdown, so the host
        // layout must contain both ids.
        CountDownSingleton.getInstance().setView(((TextView) getActivity().findViewById(R.id.tvTime)), ((LinearLayout) getActivity().findViewById(R.id.llTimer)));
        return rootView;
    }

    private void initViews(View rootView) {
        etCardNumber = (EditText) rootView.findViewById(R.id.etCardNumber);
        etExpirationDate = (EditText) rootView.findViewById(R.id.etExpirationDate);
        etCVV = (EditText) rootView.findViewById(R.id.etCVV);
        etNameOnCard = (EditText) rootView.findViewById(R.id.etNameOnCard);
        btnSaveCreditCard = rootView.findViewById(R.id.btnSaveCreditCard);
        txtOnButton = (TextView) rootView.findViewById(R.id.save_continue);
        checkboxSaveCard = (CheckBox) rootView.findViewById(R.id.email_option_checkbox);
        btnSaveCreditCard.setOnClickListener(this);
        // From settings, the button reads "save card" and the add-card label is shown; otherwise
        // the layout defaults stay.
        if (isFromSettings) {
            txtOnButton.setText(getString(R.string.save_card));
            rootView.findViewById(R.id.add_card_lbl).setVisibility(View.VISIBLE);
        }
        if (!isToShowSaveCardOption) {
            checkboxSaveCard.setVisibility(View.GONE);
        }
        // Tints the field underlines, the checkbox and the button with the primary color from
        // AppUtils.
        etCardNumber.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        etExpirationDate.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        etNameOnCard.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        etCVV.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        CompoundButtonCompat.setButtonTintList(checkboxSaveCard, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));
        btnSaveCreditCard.setBackgroundColor((AppUtils.getObvomexPrimaryColorCms(getContext())));
    }

    @Override
    public void onClick(View v) {
        if (v == btnSaveCreditCard) {
            onSaveCreditCardClicked();
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows one warning and stops. The order
     * is: all fields blank, empty number, name under 3 characters, expiry not exactly 7 characters
     * with one slash, and CVV under 3 characters. Only then are Stripe's own Card checks applied.
     */
    private void onSaveCreditCardClicked() {
        String[] splitDate = etExpirationDate.getText().toString().split("/");
        if (isAllFieldsBlank()) {
            ((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_details);

        } else if (TextUtils.isEmpty(etCardNumber.getText().toString().trim())) {
            ((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_card_no);

        } else if (etNameOnCard.getText().toString().length() < 3) {
            ((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_name);

        } else if (TextUtils.isEmpty(etExpirationDate.getText().toString().trim()) || etExpirationDate.getText().toString().split("/").length != 2 || etExpirationDate.getText().toString().length() != 7) {
            ((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_expiry_date);

        } else if (etCVV.getText().toString().trim().length() < 3) {
            ((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_cvv);

        } else {
            // Spaces from the grouped display are swapped for dashes. Month and year come from the
            // "/" split made at the top of the method, so "05/YYYY" gives month 5.
            creditCard = new Card(etCardNumber.getText().toString().replace(" ", "-"), Integer.valueOf(Integer.parseInt(splitDate[0])), Integer.valueOf(Integer.parseInt(splitDate[1])), etCVV.getText().toString());
            creditCard.setName(etNameOnCard.getText().toString().trim());
            // Each Stripe check has its own message, and the combined validateCard runs last,
            // after the number, expiry and CVC checks have passed.
            if (!creditCard.validateNumber()) {
                ((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_card_no);
                return;
            }
            if (!creditCard.validateExpiryDate()) {
                ((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_expiry_date);
                return;
            }
            if (!creditCard.validateCVC()) {
                ((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_cvv);
                return;
            }
            if (!creditCard.validateCard()) {
                ((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_card_detail);
                return;
            }
            // The dialog stays up across both tokenizing and the server call; onError or
            // onPostExecute closes it.
            showProgressDialog(R.string.dialog_msg_wait);
            Stripe stripe = new Stripe(getActivity(), getString(R.string.STRIPE_PUBLISHABLE_KEY));
            stripe.createToken(creditCard, new TokenCallback() {
                @Override
                public void onSuccess(Token token) {
                    // Only the token id, not the card details, is passed on to the server call.
                    saveTokenOnServer(token.getId(), shouldSaveCard());
                }

                @Override
                public void onError(Exception error) {
                    dismissProgressDialog();
                    // A screen left meanwhile has no activity to show the error on.
                    if (!isAdded()) {
                        return;
                    }
                    // Falls back to the generic server-error text when the exception or its
                    // message is null.
                    Toast.makeText(getActivity(), error != null && error.getMessage() != null ? error.getMessage() : getString(R.string.warning_msg_unidentified_server_error), Toast.LENGTH_LONG).show();

                }

                // From settings the card is always saved; otherwise it is saved only when the
                // checkbox is shown and ticked.
                private boolean shouldSaveCard() {
                    return isFromSettings || (isToShowSaveCardOption && checkboxSaveCard.isChecked());
                }
            });

        }

    }

    /**
     * True only when all four fields are empty after trimming, so one filled field sends the check
     * on to the per-field messages.
     */
    private boolean isAllFieldsBlank() {
        return TextUtils.isEmpty(etCardNumber.getText().toString().trim()) && TextUtils.isEmpty(etNameOnCard.getText().toString().trim()) && TextUtils.isEmpty(etExpirationDate.getText().toString().trim()) && TextUtils.isEmpty(etCVV.getText().toString().trim());
    }

    /**
     * Runs the server call off the main thread and delivers its result to onPostExecute on the
     * main thread.
     */
    public class AddCreditCardsAsyncTask extends AsyncTask<Void, Void, Response> {
        private final String tokenId;
        private final boolean isToSaveCard;

        public AddCreditCardsAsyncTask(String tokenId, boolean isToSaveCard) {
            this.tokenId = tokenId;
            this.isToSaveCard = isToSaveCard;
        }

        @Override
        protected Response doInBackground(Void... params) {
            try {
                Response response = RestContext.saveCreditCard(tokenId, isToSaveCard);
                return response;
            } catch (Exception e) {
                // Any failure in the call becomes null, which onPostExecute reports as a generic
                // server error.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            // Dismissed first, so the dialog is closed on every path, including when the screen is
            // no longer added.
            dismissProgressDialog();
            // A screen left meanwhile has no activity to report to; a card kept on the server
            // shows when the screen opens again.
            if (!isAdded()) {
                return;
            }
            // There are three outcomes: a failure response shows its own error, null shows the
            // generic message, and success goes to the listener.
            if (response != null && !response.isSuccess()) {
                showResponseError(response);
            } else if (response == null) {
                ((BaseActivity) getActivity()).showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
            } else {
                // The cast relies on RestContext.saveCreditCard returning an AddCardResponse for
                // this call.
                AddCardResponse addCardResponse = ((AddCardResponse) response);
                if (addCardResponse != null && addCardResponse.isSuccess()) {
                    // When the activity does not implement the listener, a saved card leads to no
                    // further action.
                    if (getActivity() instanceof AddCreditCardListener) {
                        if (isFromSettings) {
                            ((AddCreditCardListener) getActivity()).cardSavedOnServer(addCardResponse);
                        } else {
                            ((AddCreditCardListener) getActivity()).payNowClicked(addCardResponse.getId());
                        }
                    }

                }

            }
        }
    }

    private void saveTokenOnServer(String id, boolean isToSaveCard) {
        new AddCreditCardsAsyncTask(id, isToSaveCard).execute();
    }

    private void initTextChangeListeners() {
        // Returning false from onCreateActionMode stops the selection action mode. The copy/paste
        // menu therefore never opens on the expiry field, and text arrives only by key entry
        // through the watcher below.
        etExpirationDate.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
        etExpirationDate.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // count is the number of old characters being replaced: 1 for a single backspace
                // and 0 for plain typing.
                isCharDelete = (count == 1);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("onTextChanged", "" + start + "-" + before + "-" + count);


            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is detached while it edits s, because each delete or insert would
                // otherwise call afterTextChanged again; every exit path re-adds it.
                etExpirationDate.removeTextChangedListener(this);

                try {
                    // Caps the text at 7 characters and refuses a first month over 12, so typing
                    // "13" drops the "3". Short text that is not a number, such as "1/" or an
                    // empty field, makes parseInt throw; the catch below logs it and leaves the
                    // text as it is.
                    if (s.length() > 7 || (s.length() < 3 && Integer.parseInt(s.toString()) > 12)) {
                        s.delete(s.length() - 1, s.length());
                        etExpirationDate.addTextChangedListener(this);
                        return;
                    }
                    // Removes the last typed character when it makes the year already past, or the
                    // month past within the current year.
                    if (isEnteringYearNotValid(s)) {
                        s.delete(s.length() - 1, s.length());
                        etExpirationDate.addTextChangedListener(this);
                        return;
                    }
                    // A lone first digit from 2 to 9 can only be a one-digit month, so "5" becomes
                    // "05/". After a typed second digit, "12" becomes "12/". A backspace from
                    // "12/" to "12" sets isCharDelete, so the slash is not put back.
                    if (s.length() == 1 && Integer.parseInt(s.toString()) > 1) {
                        s.insert(0, "0");
                        s.insert(2, "/");
                    } else if (s.length() == 2 && !isCharDelete) {
                        s.insert(2, "/");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                etExpirationDate.addTextChangedListener(this);

            }

            // Only text with a part after the slash is checked: "05/" splits into one part and
            // passes. For example, "05/2" pads to "2999" and passes, while "05/1" pads to "1999",
            // before the current year, and is refused. When the padded year equals CURRENT_YEAR,
            // the first two characters are read as the month and compared with CURRENT_MONTH.
            private boolean isEnteringYearNotValid(Editable s) {
                String ex[] = s.toString().split("/");
                if (ex.length == 2) {

                    // pad a partially typed year with 9s so it is compared as its latest possible value
                    int length = ex[1].length();
                    if (length != 4) {
                        for (int i = 0; i < 4 - length; i++) {
                            ex[1] += "9";
                        }
                    }

                    if (Integer.parseInt(ex[1]) < CURRENT_YEAR || (Integer.parseInt((s.subSequence(0, 2)).toString()) < CURRENT_MONTH && Integer.parseInt(ex[1]) == CURRENT_YEAR)) {

                        return true;
                    }
                }

                return false;
            }
        });

        // Reformatting replaces the whole text, which calls afterTextChanged again. On that second
        // pass the text is already correct, so it is left alone and the recursion ends.
        etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable text) {
                // For example, "12345" fails because index 4 must be a space, and its digits are
                // regrouped into "1234 5". Any typed non-digit is dropped the same way, and digits
                // past the 16th are cut off.
                if (!isInputCorrect(text, TOTAL_SYMBOLS, DIVIDER_MODULO, DIVIDER)) {
                    char[] digits = getDigitArray(text, TOTAL_DIGITS);
                    text.replace(0, text.length(), buildCorrectString(digits, DIVIDER_POSITION, DIVIDER));
                }
                // Moves the cursor to the end, since replacing the text can leave it mid-string.
                etCardNumber.setSelection(etCardNumber.getText().toString().length());
            }

            /**
             * @return true if input is correct
             */
            private boolean isInputCorrect(Editable s, int totalSymbols, int dividerModulo, char divider) {
                // Dividers are required at indexes 4, 9 and 14, where i+1 is a multiple of 5, and
                // every other index must be a digit. Text longer than 19 characters is never
                // correct.
                boolean isCorrect = s.length() <= totalSymbols; // check size of entered string
                for (int i = 0; i < s.length(); i++) { // check that every element is right
                    if (i > 0 && (i + 1) % dividerModulo == 0) {
                        isCorrect &= divider == s.charAt(i);
                    } else {
                        isCorrect &= Character.isDigit(s.charAt(i));
                    }
                }
                return isCorrect;
            }

            /**
             * @param digits in the edit text
             * @return digits array as string with divider chars
             */
            private String buildCorrectString(char[] digits, int dividerPosition, char divider) {
                final StringBuilder formatted = new StringBuilder();

                for (int i = 0; i < digits.length; i++) {
                    // Unfilled slots of the digit array hold char 0 and are skipped, so fewer than
                    // 16 digits give a shorter string.
                    if (digits[i] != 0) {
                        formatted.append(digits[i]);
                        // A divider follows each 4th digit (indexes 3, 7 and 11) but not the last
                        // slot at index 15. A full number therefore becomes "0000 0000 0000 0000"
                        // with no trailing space.
                        if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                            formatted.append(divider);
                        }
                    }
                }

                return formatted.toString();
            }

            /**
             * Cleaning string and transform to digits Array
             * @param s Editable
             * @return char array of digits
             */
            private char[] getDigitArray(final Editable s, final int size) {
                // Copies digits in order, skipping spaces and any other character, and stops once
                // size digits are held; the remaining slots stay char 0.
                char[] digits = new char[size];
                int index = 0;
                for (int i = 0; i < s.length() && index < size; i++) {
                    char current = s.charAt(i);
                    if (Character.isDigit(current)) {
                        digits[index] = current;
                        index++;
                    }
                }
                return digits;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

    }
}
