package com.kiwitech.framework.filter.colour;

import android.content.Context;

import com.obvomex.ObvoMex.R;

/** The "Amatorka" colour grade, from its lookup table. */
public class AmatorkaFilter extends LookupFilter {

    public AmatorkaFilter(Context context) {
        super(context, R.drawable.lookup_amatorka);
    }
}
