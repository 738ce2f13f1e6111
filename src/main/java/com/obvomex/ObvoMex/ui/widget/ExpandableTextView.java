package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A description that shows its first COLLAPSED_LINES lines until toggled open. Collapsing only
 * caps the lines shown, so getLineCount still counts every line of the text.
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 3;

    private boolean expanded;

    public ExpandableTextView(Context context) {
        super(context);
        collapse();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapse();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        collapse();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Opens a collapsed text to all its lines, or collapses an open one.
     */
    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expanded = true;
            setMaxLines(Integer.MAX_VALUE);
        }
    }

    private void collapse() {
        expanded = false;
        setMaxLines(COLLAPSED_LINES);
    }
}
