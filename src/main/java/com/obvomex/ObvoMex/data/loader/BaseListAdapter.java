package com.obvomex.ObvoMex.data.loader;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: an ArrayAdapter over a list the adapter owns (getAllItems gives
 * that list itself), the paging state of the list screen, and the hand-off of taps on a row's
 * parts to the screen.
 * <p>
 * Paging: a list the server pages carries its PageInfo (setPageInfo). A list the server does not
 * page is paged by number here: updatePageInfo moves to the next page after each non-empty batch,
 * stopNextHits ends paging after an empty one.
 */
public class BaseListAdapter<T> extends ArrayAdapter<T> {

    private final List<T> items;
    private PageInfo pageInfo = PageInfo.NULL;
    private int pageNumber;
    private OnSubItemClickListener<T> onSubItemClickListener;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    /**
     * The adapter works on data itself, not on a copy.
     */
    public BaseListAdapter(Context context, List<T> data) {
        super(context, 0, data);
        this.items = data;
    }

    /**
     * The adapter's own list; changes to it show after notifyDataSetChanged.
     */
    public List<T> getAllItems() {
        return items;
    }

    /**
     * null for a position outside the list (the players ask for their current row, -1, before any
     * row is there).
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void removeAll(List<T> toRemove) {
        List<T> copy = new ArrayList<>(toRemove);
        setNotifyOnChange(false);
        for (T item : copy) {
            remove(item);
        }
        notifyDataSetChanged();
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * null means no paging known yet (PageInfo.NULL), which also restarts app-side paging.
     */
    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo == null ? PageInfo.NULL : pageInfo;
        if (this.pageInfo == PageInfo.NULL) {
            pageNumber = 0;
        }
    }

    /**
     * App-side paging: the batch just added was page pageNumber + 1; the next request asks for the
     * page after it.
     */
    public void updatePageInfo() {
        pageNumber++;
        pageInfo = new PageInfo(String.valueOf(pageNumber), String.valueOf(pageNumber + 1));
    }

    /**
     * The last page has been read: no "next", so scrolling loads no more.
     */
    public void stopNextHits() {
        pageInfo = new PageInfo(pageInfo.pid, "");
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<T> listener) {
        this.onSubItemClickListener = listener;
    }

    /**
     * Hands a tap on part of a row (like, comment, avatar...) to the screen's listener.
     */
    protected void redirectToSubItemClick(View view, T item, int position) {
        if (onSubItemClickListener != null) {
            onSubItemClickListener.onClick(view, item, position);
        }
    }

    /**
     * The community's primary colour, for links and buttons in rows.
     */
    protected int getThemeColor() {
        return AppUtils.getObvomexPrimaryColorCms(getContext());
    }
}
