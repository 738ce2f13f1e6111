package com.obvomex.ObvoMex.ui.adapter;

import android.view.View;

/**
 * Told when a part of a list row (like, comment, avatar, button...) is tapped: the tapped view
 * (its id tells the parts apart), the row's item and the row's position.
 */
public interface OnSubItemClickListener<T> {
    void onClick(View view, T item, int position);
}
