package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obvomex.ObvoMex.R;

/**
 * The like / comment bar of a new-style card, included in the card's layout. Screens that show a
 * card read-only find it by type and hide it.
 */
public class IncludeLIkeCommentBarNew extends LinearLayout {

    public IncludeLIkeCommentBarNew(Context context) {
        super(context);
        init(context);
    }

    public IncludeLIkeCommentBarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IncludeLIkeCommentBarNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        View.inflate(context, R.layout.layout_discussion_actions_new, this);
    }
}
