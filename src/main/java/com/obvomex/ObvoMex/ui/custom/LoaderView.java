package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * A dimmed cover with a spinner in the middle, shown over a screen while it waits. It takes the
 * touches meant for the views under it.
 */
public class LoaderView extends FrameLayout {

    public LoaderView(Context context) {
        super(context);
        init(context);
    }

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        setClickable(true);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        if (!isInEditMode()) {
            AppUtils.changeIndeterminateProgressColor(context, progressBar);
        }
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
