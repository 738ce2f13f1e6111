package com.kiwitech.framework.filter.colour;

import android.content.Context;

import com.obvomex.ObvoMex.R;

/** The "Miss Etikate" colour grade, from its lookup table. */
public class MissEtikateFilter extends LookupFilter {

    public MissEtikateFilter(Context context) {
        super(context, R.drawable.lookup_miss_etikate);
    }
}
