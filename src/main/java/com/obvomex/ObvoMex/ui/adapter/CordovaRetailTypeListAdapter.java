package com.obvomex.ObvoMex.ui.adapter;

import android.widget.ArrayAdapter;

import com.obvomex.ObvoMex.api.model.response.obvomex.CityList;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;

import java.util.ArrayList;

/**
 * The kinds of retailer the store locator can be filtered by, one name a row.
 */
public class CordovaRetailTypeListAdapter extends ArrayAdapter<CityList.RetailerType> {

    public CordovaRetailTypeListAdapter(BaseActivity activity) {
        super(activity, android.R.layout.simple_list_item_1, new ArrayList<CityList.RetailerType>());
    }
}
