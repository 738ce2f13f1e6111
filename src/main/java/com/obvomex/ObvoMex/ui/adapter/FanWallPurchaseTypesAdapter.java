package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obvomex.ObvoMex.R;

/**
 * The text choices of a list screen's spinner (BaseAPIListFragment fills it with the "near me" distances).
 */
public class FanWallPurchaseTypesAdapter extends ArrayAdapter<String> {

    public FanWallPurchaseTypesAdapter(Context context) {
        super(context, R.layout.item_spinner);
        setDropDownViewResource(R.layout.dropdown_spinner);
    }
}
