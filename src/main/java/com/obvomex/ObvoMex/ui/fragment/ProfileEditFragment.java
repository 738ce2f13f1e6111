package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.DynamicProfileFieldManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile screen's action 115: the signed-in user edits the profile: name, bio, location and the community's
 * own profile fields, saved with UpdateUser. The argument is the user (a GuestUser bundle); the
 * community's read-only fields (readOnlyKeys, set by the profile before opening this) are shown
 * but neither changed nor sent.
 */
public class ProfileEditFragment extends BaseFragment {

    /**
     * Keys of the profile fields that may not be changed after registration.
     */
    public static List<String> readOnlyKeys;

    private GuestUser user;
    private EditText firstNameText;
    private EditText lastNameText;
    private EditText bioText;
    private EditText locationText;
    private LinearLayout dynamicFields;
    private DynamicProfileFieldManager dynamicFieldManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuestUser given = ConversionHelper.objectFromBundle(getArguments());
        user = given != null ? given : AppSession.getInstance().getMainUser();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.screensa_edit_profile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screensa_form, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white_color));
        view.findViewById(R.id.screensa_form_message).setVisibility(View.GONE);
        LinearLayout fields = (LinearLayout) view.findViewById(R.id.screensa_form_fields);
        firstNameText = field(fields, R.string.screensa_first_name, InputType.TYPE_TEXT_VARIATION_PERSON_NAME, user.getFirstName());
        lastNameText = field(fields, R.string.screensa_last_name, InputType.TYPE_TEXT_VARIATION_PERSON_NAME, user.getLastName());
        bioText = field(fields, R.string.screensa_bio, InputType.TYPE_TEXT_FLAG_MULTI_LINE, user.getBio());
        locationText = field(fields, R.string.text_location, InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, user.getLocation());
        bioText.setSingleLine(false);
        bioText.setMinLines(2);

        dynamicFields = new LinearLayout(getActivity());
        dynamicFields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(dynamicFields);
        dynamicFieldManager = new DynamicProfileFieldManager(dynamicFields, user, getActivity(), false, true);
        dynamicFieldManager.setUI();
        for (String key : readOnlyKeys()) {
            View input = dynamicFields.findViewWithTag(key);
            if (input != null) {
                input.setEnabled(false);
            }
        }

        Button save = (Button) view.findViewById(R.id.screensa_form_button);
        save.setText(R.string.screensa_save);
        save.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private static List<String> readOnlyKeys() {
        return readOnlyKeys == null ? new ArrayList<String>() : readOnlyKeys;
    }

    private EditText field(LinearLayout fields, int labelResId, int inputVariation, String value) {
        TextView label = new TextView(getActivity());
        label.setText(labelResId);
        fields.addView(label);
        EditText editText = new EditText(getActivity());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | inputVariation);
        editText.setSingleLine(true);
        if (value != null) {
            editText.setText(value);
        }
        fields.addView(editText);
        return editText;
    }

    private void save() {
        JSONObject dynamicValues;
        try {
            dynamicValues = dynamicFieldManager.getFilledValues(dynamicFields, RequestBuilder.getUserBuilder());
        } catch (ErrorFilling errorFilling) {
            if (getBaseActivity() != null) {
                getBaseActivity().showErrorMessage(errorFilling);
            }
            return;
        }
        for (String key : readOnlyKeys()) {
            dynamicValues.remove(key);
        }
        String firstName = firstNameText.getText().toString().trim();
        if (firstName.isEmpty()) {
            firstNameText.setError(getString(R.string.error_required_first_name));
            return;
        }
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(user.getId());
        final APIRequest request = builder.build();
        request.setKeyValue("first_name", firstName);
        request.setKeyValue("last_name", lastNameText.getText().toString().trim());
        request.setKeyValue("bio", bioText.getText().toString().trim());
        request.setKeyValue("location", locationText.getText().toString().trim());
        if (dynamicValues.length() > 0) {
            request.setKeyValue("dynamic_field_values", dynamicValues);
        }
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdateUser, request);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (!isAlive()) {
                            return;
                        }
                        if (!response.isSuccess()) {
                            showResponseError(response);
                            return;
                        }
                        MainUser saved = (MainUser) response;
                        AppDelegate.getUserManager().setUser(saved);
                        AppSession.getInstance().setMainUser(saved);
                        popBackStack();
                    }
                });
            }
        }, "profile-edit").start();
    }
}
