package com.obvomex.ObvoMex.data.loader;

import android.content.Context;

import java.util.List;

/**
 * A BaseListAdapter whose batches may repeat items it already shows (chat messages, users): such
 * items are updated in place rather than added twice. Items match by equals().
 */
public class BaseSubListAdapter<T> extends BaseListAdapter<T> {

    private OnItemSwapListener<T> onItemSwapListener;

    public BaseSubListAdapter(Context context) {
        super(context);
    }

    /**
     * With a swap listener, a repeated item's fresh values go into the held instance; without
     * one, the fresh instance takes the held one's place.
     */
    public void setOnItemSwapListener(OnItemSwapListener<T> listener) {
        this.onItemSwapListener = listener;
    }

    public void addOrUpdateItem(T item) {
        List<T> items = getAllItems();
        int index = items.indexOf(item);
        if (index < 0) {
            items.add(item);
        } else if (onItemSwapListener != null) {
            onItemSwapListener.swap(items.get(index), item);
        } else {
            items.set(index, item);
        }
        notifyDataSetChanged();
    }

    public void addOrUpdateItems(List<T> newItems) {
        if (newItems == null) {
            return;
        }
        setNotifyOnChange(false);
        for (T item : newItems) {
            List<T> items = getAllItems();
            int index = items.indexOf(item);
            if (index < 0) {
                items.add(item);
            } else if (onItemSwapListener != null) {
                onItemSwapListener.swap(items.get(index), item);
            } else {
                items.set(index, item);
            }
        }
        notifyDataSetChanged();
    }
}
