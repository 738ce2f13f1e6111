package com.obvomex.ObvoMex.ui.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a RecyclerView is scrolled to within visibleThreshold items of its
 * end. The screen marks a request with loading() and its answer with loaded(); no new request is
 * made in between.
 */
public abstract class RecyclerViewEndlessScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private int visibleThreshold = 5;
    private boolean loading;
    /**
     * Pages asked for so far, the first page counting as 1; a list that shrank starts again.
     */
    private int currentPage = 1;
    private int previousTotalItemCount = 0;

    public RecyclerViewEndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public void loading() {
        loading = true;
    }

    public void loaded() {
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only a scroll down towards the end can need a new page.
        if (dy <= 0 || loading) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1;
        }
        previousTotalItemCount = totalItemCount;
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (totalItemCount > 0 && lastVisibleItem + visibleThreshold >= totalItemCount - 1) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    /**
     * @param page            the page to load, counting the first one as 1
     * @param totalItemsCount items the list holds now
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
