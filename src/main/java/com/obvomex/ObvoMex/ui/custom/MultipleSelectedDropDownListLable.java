package com.obvomex.ObvoMex.ui.custom;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A form field that shows its value (or its hint) with a drop-down arrow and lets the user pick
 * the value from a dialog on tap:
 * <ul>
 * <li>a list of choices, once given one (setAllTags): country, state, quantity... Single choice
 * tells the SingleObjectSelectionListener which item was picked;</li>
 * <li>the three genders, for the gender fields (btnGender, btn_gender);</li>
 * <li>otherwise a date (birth date), shown "MM/dd/yyyy" and sent "yyyy/MM/dd".</li>
 * </ul>
 * The list dialog also has a Clear button, which empties the field and tells the
 * DropDownTopBtnCallBack (true); closing it with Cancel tells it false.
 */
public class MultipleSelectedDropDownListLable extends LinearLayout {

    private static final String DISPLAY_DATE = "MM/dd/yyyy";
    private static final String REQUEST_DATE = "yyyy/MM/dd";

    /**
     * Told which choice the user picked from a single-choice list.
     */
    public interface SingleObjectSelectionListener {
        void onDropDownObjectSelected(DropDownItem selectedDropDownItem);
    }

    /**
     * Told when the list dialog's buttons close it: true for Clear, false for Cancel.
     */
    public interface DropDownTopBtnCallBack {
        void isDropDownTopBtnClicked(boolean isClearClicked);
    }

    private TextView valueView;
    private List<DropDownItem> tags;
    private boolean multipleSelection;
    private final List<DropDownItem> selectedItems = new ArrayList<>();
    /**
     * The value as shown; for a date "MM/dd/yyyy".
     */
    private String displayValue = "";
    /**
     * A date's value as sent, "yyyy/MM/dd"; "" for anything else.
     */
    private String requestValue = "";
    private Date maxDate;
    private SingleObjectSelectionListener singleObjectSelectionListener;
    private DropDownTopBtnCallBack dropDownTopBtnCallBack;

    public MultipleSelectedDropDownListLable(Context context) {
        super(context);
        init(context);
    }

    public MultipleSelectedDropDownListLable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultipleSelectedDropDownListLable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        valueView = new TextView(context);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        addView(valueView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView arrow = new ImageView(context);
        arrow.setImageResource(R.drawable.down_arrow);
        addView(arrow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getId() == R.id.btnGender || getId() == R.id.btn_gender) {
            tags = new ArrayList<>();
            tags.add(new DropDownItem(context.getString(R.string.gender_male), Constants.Gender.male));
            tags.add(new DropDownItem(context.getString(R.string.gender_female), Constants.Gender.female));
            tags.add(new DropDownItem(context.getString(R.string.gender_other), Constants.Gender.other));
        }
    }

    /**
     * Runs the click listener the screen set, then opens the picker.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (isEnabled()) {
            showPicker();
        }
        return handled;
    }

    // ---------------------------------------------------------------- what the field shows

    /**
     * The value shown, "" when empty.
     */
    public String getText() {
        return displayValue;
    }

    /**
     * Shows value; in a list it picks the choice with that label (or value). "" empties the field.
     */
    public void setText(String value) {
        selectedItems.clear();
        requestValue = "";
        displayValue = value == null ? "" : value;
        DropDownItem item = findTag(displayValue);
        if (item != null) {
            selectedItems.add(item);
            displayValue = item.getLabel();
        }
        showValue();
    }

    public void setHintText(String hint) {
        valueView.setHint(hint);
    }

    /**
     * Font of the value, as an asset path ("font/Roboto-Regular.ttf").
     */
    public void setSingleValueLableFontType(String fontAssetPath) {
        valueView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontAssetPath));
    }

    /**
     * Margins around the field, in pixels, inside its parent.
     */
    public void setMargin(int left, int top, int right, int bottom) {
        if (getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) getLayoutParams()).setMargins(left, top, right, bottom);
            requestLayout();
        }
    }

    private void showValue() {
        valueView.setText(displayValue);
    }

    // ---------------------------------------------------------------- date (and gender) value

    /**
     * The value as shown: a date as "MM/dd/yyyy", a gender in the device language.
     */
    public String getDatePickerValve() {
        return displayValue;
    }

    /**
     * A date as sent, "yyyy/MM/dd"; "" when no date is set.
     */
    public String getRequestDatePickerValve() {
        return requestValue;
    }

    /**
     * Shows a value given in any date form (the date is also kept in the sent form), or a
     * gender's name.
     */
    public void setDatePickerValue(String value) {
        setText(value);
        requestValue = DateUtils.formatBirthDateOnTimeStamp(value);
    }

    public void setDatePickerValue(String displayValue, String requestValue) {
        setText(displayValue);
        this.requestValue = requestValue == null ? "" : requestValue;
    }

    public void setMaxDateForDatePicker(Date maxDate) {
        this.maxDate = maxDate;
    }

    // ---------------------------------------------------------------- list value

    /**
     * The choices of the list. The current value stays picked when it is among them, and is
     * cleared otherwise. null takes the list away.
     */
    public void setAllTags(List<DropDownItem> items, boolean multipleSelection) {
        this.tags = items == null ? null : new ArrayList<>(items);
        this.multipleSelection = multipleSelection;
        List<DropDownItem> kept = new ArrayList<>();
        for (DropDownItem item : selectedItems) {
            if (tags != null && tags.contains(item)) {
                kept.add(item);
            }
        }
        if (kept.size() != selectedItems.size()) {
            selectedItems.clear();
            selectedItems.addAll(kept);
            displayValue = joinLabels();
            showValue();
        } else if (selectedItems.isEmpty() && findTag(displayValue) != null) {
            selectedItems.add(findTag(displayValue));
            displayValue = joinLabels();
            showValue();
        }
    }

    /**
     * The value (not the label) of the picked choice, or of the picked choices joined by commas;
     * "" when none is picked.
     */
    public String getSingleSelectionValue() {
        StringBuilder values = new StringBuilder();
        for (DropDownItem item : selectedItems) {
            if (values.length() > 0) {
                values.append(",");
            }
            values.append(item.getValue());
        }
        return values.toString();
    }

    /**
     * Picks item as the field's value, whether or not it is one of the choices.
     */
    public void setSigleSelectionValue(DropDownItem item) {
        selectedItems.clear();
        requestValue = "";
        if (item != null) {
            selectedItems.add(item);
        }
        displayValue = joinLabels();
        showValue();
    }

    public void setSingleObjectSelectionListener(SingleObjectSelectionListener listener) {
        this.singleObjectSelectionListener = listener;
    }

    public void setDropDownSelectedTextListener(DropDownTopBtnCallBack callBack) {
        this.dropDownTopBtnCallBack = callBack;
    }

    private DropDownItem findTag(String text) {
        if (tags == null || TextUtils.isEmpty(text)) {
            return null;
        }
        for (DropDownItem item : tags) {
            if (text.equalsIgnoreCase(item.getLabel()) || text.equalsIgnoreCase(item.getValue())) {
                return item;
            }
        }
        return null;
    }

    private String joinLabels() {
        StringBuilder labels = new StringBuilder();
        for (DropDownItem item : selectedItems) {
            if (labels.length() > 0) {
                labels.append(", ");
            }
            labels.append(item.getLabel());
        }
        return labels.toString();
    }

    // ---------------------------------------------------------------- pickers

    private void showPicker() {
        if (tags != null) {
            showListPicker();
        } else {
            showDatePicker();
        }
    }

    private void showListPicker() {
        final List<DropDownItem> choices = new ArrayList<>(tags);
        CharSequence[] labels = new CharSequence[choices.size()];
        for (int i = 0; i < choices.size(); i++) {
            labels[i] = choices.get(i).getLabel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (valueView.getHint() != null) {
            builder.setTitle(valueView.getHint());
        }
        if (multipleSelection) {
            final boolean[] checked = new boolean[choices.size()];
            for (int i = 0; i < choices.size(); i++) {
                checked[i] = selectedItems.contains(choices.get(i));
            }
            builder.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedItems.clear();
                    for (int i = 0; i < choices.size(); i++) {
                        if (checked[i]) {
                            selectedItems.add(choices.get(i));
                        }
                    }
                    requestValue = "";
                    displayValue = joinLabels();
                    showValue();
                }
            });
        } else {
            int checkedItem = selectedItems.isEmpty() ? -1 : choices.indexOf(selectedItems.get(0));
            builder.setSingleChoiceItems(labels, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DropDownItem item = choices.get(which);
                    setSigleSelectionValue(item);
                    dialog.dismiss();
                    if (singleObjectSelectionListener != null) {
                        singleObjectSelectionListener.onDropDownObjectSelected(item);
                    }
                }
            });
        }
        builder.setNeutralButton(R.string.drop_down_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setText("");
                if (dropDownTopBtnCallBack != null) {
                    dropDownTopBtnCallBack.isDropDownTopBtnClicked(true);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dropDownTopBtnCallBack != null) {
                    dropDownTopBtnCallBack.isDropDownTopBtnClicked(false);
                }
            }
        });
        builder.show();
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        Date current = parse(requestValue, REQUEST_DATE);
        if (current != null) {
            calendar.setTime(current);
        } else if (maxDate != null) {
            calendar.setTime(maxDate);
        }
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth);
                setDatePickerValue(format(picked.getTime(), DISPLAY_DATE), format(picked.getTime(), REQUEST_DATE));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        dialog.show();
    }

    private static String format(Date date, String pattern) {
        return new java.text.SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        return format.parse(text, new java.text.ParsePosition(0));
    }
}
