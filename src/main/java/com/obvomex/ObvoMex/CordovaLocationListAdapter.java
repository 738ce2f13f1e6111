package com.obvomex.ObvoMex;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvomex.ObvoMex.api.model.response.obvomex.CitySections;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;

/**
 * The cities of the store locator, listed under letter headers: a header row (the letter, in
 * capitals and the community colour) before the first city of each letter.
 */
public class CordovaLocationListAdapter extends ArrayAdapter<CitySections> {

    private static final int TYPE_CITY = 0;
    private static final int TYPE_HEADER = 1;

    public CordovaLocationListAdapter(BaseActivity activity) {
        super(activity, android.R.layout.simple_list_item_1, new ArrayList<CitySections>());
    }

    /**
     * Every row, headers included, in list order.
     */
    public ArrayList<CitySections> getCitiesList() {
        ArrayList<CitySections> rows = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            rows.add(getItem(i));
        }
        return rows;
    }

    /**
     * The row at position, or null outside the list.
     */
    public CitySections getCitySection(int position) {
        return position >= 0 && position < getCount() ? getItem(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader() ? TYPE_HEADER : TYPE_CITY;
    }

    /**
     * Letter headers cannot be picked.
     */
    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isHeader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        CitySections section = getItem(position);
        if (section.isHeader()) {
            row.setText(section.getName() == null ? "" : section.getName().toUpperCase());
            row.setTypeface(Typeface.DEFAULT_BOLD);
            row.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        } else {
            row.setText(section.getName());
        }
        return row;
    }
}
