package com.obvomex.ObvoMex;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The community's own profile fields (client settings, "dynamic_profile_fields"): input rows on
 * the registration form, and "label: value" rows on a profile, filled from the user's
 * "dynamic_fields" values.
 */
public class DynamicProfileFieldManager {

    public static final int ERROR_DYNAMIC_FIELD_REQUIRED = 90;

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_NUMBER = "number";
    public static final String TYPE_DROPDOWN = "dropdown";
    public static final String TYPE_CHECKBOX = "checkbox";

    /**
     * One field as the client settings define it.
     */
    public static class DynamicField implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private String key;
        @Expose
        private String label;
        @Expose
        private String type;
        @Expose
        private List<String> options;
        @Expose
        private boolean required;
        @Expose
        private boolean read_only;
        @Expose
        private boolean is_private;

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public String getType() {
            return type == null ? TYPE_TEXT : type;
        }

        public List<String> getOptions() {
            return options == null ? Collections.<String>emptyList() : options;
        }

        public boolean isRequired() {
            return required;
        }

        /**
         * Set at registration, not changed afterwards.
         */
        public boolean isRead_only() {
            return read_only;
        }

        /**
         * Shown on the user's own profile only.
         */
        public boolean isIs_private() {
            return is_private;
        }
    }

    private final LinearLayout container;
    private final GuestUser user;
    private final Context context;
    private final boolean isRegistration;
    private final boolean isEditable;
    private final List<DynamicField> fields;

    /**
     * @param container      the layout the rows go in
     * @param user           whose values a profile shows; null on the registration form
     * @param isRegistration the rows are inputs of the registration form
     * @param isEditable     the profile rows are inputs (profile editing) rather than text
     */
    public DynamicProfileFieldManager(LinearLayout container, GuestUser user, Context context, boolean isRegistration,
                                      boolean isEditable) {
        this.container = container;
        this.user = user;
        this.context = context;
        this.isRegistration = isRegistration;
        this.isEditable = isEditable;
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        List<DynamicField> defined = client == null ? null : client.getDynamic_profile_fields();
        this.fields = defined == null ? Collections.<DynamicField>emptyList() : defined;
    }

    /**
     * Builds one input row per field: a text box (numbers for "number"), a list for "dropdown", a
     * check box for "checkbox". Each input is tagged with its field key.
     */
    public void setUI() {
        container.removeAllViews();
        Map<String, String> values = user == null ? null : user.getDynamic_fields();
        for (DynamicField field : fields) {
            if (StringUtils.isBlank(field.getKey())) {
                continue;
            }
            String value = values == null ? null : values.get(field.getKey());
            View input;
            switch (field.getType()) {
                case TYPE_DROPDOWN: {
                    Spinner spinner = new Spinner(context);
                    List<String> options = new ArrayList<>(field.getOptions());
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, options);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    if (value != null && options.contains(value)) {
                        spinner.setSelection(options.indexOf(value));
                    }
                    input = spinner;
                    break;
                }
                case TYPE_CHECKBOX: {
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setText(field.getLabel());
                    checkBox.setChecked(Boolean.parseBoolean(value));
                    input = checkBox;
                    break;
                }
                default: {
                    EditText editText = new EditText(context);
                    editText.setHint(field.getLabel());
                    if (TYPE_NUMBER.equals(field.getType())) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    if (value != null) {
                        editText.setText(value);
                    }
                    input = editText;
                    break;
                }
            }
            input.setTag(field.getKey());
            input.setEnabled(isRegistration || !field.isRead_only());
            if (!TYPE_CHECKBOX.equals(field.getType())) {
                container.addView(label(field.getLabel()));
            }
            container.addView(input);
        }
    }

    /**
     * The values entered in layout, by field key. A required field left empty fails the form,
     * with every such field listed. The caller puts the values on the user request
     * (userBuilder.setDynamicFieldValues).
     */
    public JSONObject getFilledValues(LinearLayout layout, RequestBuilder.UserBuilder userBuilder) throws ErrorFilling {
        JSONObject values = new JSONObject();
        List<InvalidData> missing = new ArrayList<>();
        for (DynamicField field : fields) {
            View input = layout.findViewWithTag(field.getKey());
            if (input == null) {
                continue;
            }
            String value;
            if (input instanceof Spinner) {
                Object selected = ((Spinner) input).getSelectedItem();
                value = selected == null ? null : selected.toString();
            } else if (input instanceof CheckBox) {
                boolean checked = ((CheckBox) input).isChecked();
                value = !checked && field.isRequired() ? null : String.valueOf(checked);
            } else {
                value = ((TextView) input).getText().toString().trim();
            }
            if (StringUtils.isBlank(value)) {
                if (field.isRequired()) {
                    missing.add(new InvalidData(ERROR_DYNAMIC_FIELD_REQUIRED, field.getKey(),
                            field.getLabel() + ": " + context.getString(R.string.text_required)));
                }
                continue;
            }
            try {
                values.put(field.getKey(), value);
            } catch (JSONException e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        if (!missing.isEmpty()) {
            throw new ErrorFilling(missing);
        }
        return values;
    }

    /**
     * The keys of the fields that cannot be changed after registration.
     */
    public List<String> getReadOnlyValueKeys() {
        List<String> keys = new ArrayList<>();
        for (DynamicField field : fields) {
            if (field.isRead_only() && field.getKey() != null) {
                keys.add(field.getKey());
            }
        }
        return keys;
    }

    /**
     * Shows the user's values as "label: value" rows (or inputs, when editable). Private fields
     * show on the user's own profile only. The "view more" row shows only when there is a row.
     */
    public void showDynamicFieldsOnProfile(boolean isMainUserProfile, RelativeLayout viewMoreButtonParent) {
        if (isEditable) {
            setUI();
        } else {
            container.removeAllViews();
            Map<String, String> values = user == null ? null : user.getDynamic_fields();
            for (DynamicField field : fields) {
                String value = values == null || field.getKey() == null ? null : values.get(field.getKey());
                if (StringUtils.isBlank(value) || (field.isIs_private() && !isMainUserProfile)) {
                    continue;
                }
                container.addView(label(field.getLabel() + ": " + value));
            }
        }
        if (viewMoreButtonParent != null) {
            viewMoreButtonParent.setVisibility(container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private TextView label(String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        return textView;
    }
}
