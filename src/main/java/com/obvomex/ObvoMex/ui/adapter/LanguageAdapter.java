package com.obvomex.ObvoMex.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.dao.ObvoMexLocale;
import com.obvomex.ObvoMex.utils.LocaleUtils;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.List;
import java.util.Locale;

/**
 * The languages the app offers, the one in use checked. Picking another one makes it the app's
 * language: it is saved, applied to the app and the screen is rebuilt in it.
 */
public class LanguageAdapter extends ArrayAdapter<ObvoMexLocale> {

    private final FragmentActivity activity;
    /**
     * Whether one of the languages is marked as the one in use.
     */
    private boolean isDefaultLanguageStatus;

    public LanguageAdapter(FragmentActivity activity, List<ObvoMexLocale> locales, boolean isDefaultLanguageStatus) {
        super(activity, android.R.layout.simple_list_item_single_choice, locales);
        this.activity = activity;
        this.isDefaultLanguageStatus = isDefaultLanguageStatus;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        final ObvoMexLocale locale = getItem(position);
        row.setText(locale.getName());
        row.setChecked(isDefaultLanguageStatus && locale.getIsSelected());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(locale);
            }
        });
        return row;
    }

    private void select(ObvoMexLocale chosen) {
        if (isDefaultLanguageStatus && chosen.getIsSelected()) {
            return;
        }
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setIsSelected(getItem(i) == chosen);
        }
        isDefaultLanguageStatus = true;
        notifyDataSetChanged();

        SharedPref.getInstance(activity).setLocaleLanguage(chosen.getLanguage());
        SharedPref.getInstance(activity).setLocaleCountry(chosen.getCountry());
        ObvoMexAppDelegate.mDefSysLanguage = chosen.getLanguage();
        ObvoMexAppDelegate.mAppCountry = chosen.getCountry();
        LocaleUtils.setLocale(new Locale(chosen.getLanguage(), chosen.getCountry()));
        LocaleUtils.updateConfiguration(activity.getApplication(), activity.getResources().getConfiguration());
        activity.recreate();
    }
}
