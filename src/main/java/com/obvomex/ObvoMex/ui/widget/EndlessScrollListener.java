package com.obvomex.ObvoMex.ui.widget;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled to within visibleThreshold rows of its end.
 * Only one request is out at a time: the next one waits until the list has grown. A list that
 * shrinks (cleared for a refresh) starts counting pages again.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private static final int DEFAULT_VISIBLE_THRESHOLD = 5;

    private final int visibleThreshold;
    /**
     * Pages the list holds so far; the first one is page 1.
     */
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessScrollListener() {
        this(DEFAULT_VISIBLE_THRESHOLD);
    }

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = 0;
            loading = true;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * @param page            the page to load, counting the first loaded page as 1
     * @param totalItemsCount rows the list has now (headers and footers included)
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
