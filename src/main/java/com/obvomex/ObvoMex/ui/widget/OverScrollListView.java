package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The message list of a discussion. It tells a listener when a drag runs past its top or its
 * bottom, which the chat uses to load more messages.
 */
public class OverScrollListView extends ListView {

    public interface OnOverScrollListener {
        /**
         * @param atTop true past the top, false past the bottom
         */
        void onOverScrolled(boolean atTop);
    }

    private OnOverScrollListener onOverScrollListener;

    public OverScrollListView(Context context) {
        super(context);
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        this.onOverScrollListener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedY && onOverScrollListener != null) {
            onOverScrollListener.onOverScrolled(!canScrollVertically(-1));
        }
    }
}
