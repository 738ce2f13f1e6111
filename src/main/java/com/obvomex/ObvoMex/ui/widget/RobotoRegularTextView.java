package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obvomex.ObvoMex.ui.widget.base.BaseTextView;

/**
 * A text view drawn in Roboto Regular.
 */
public class RobotoRegularTextView extends BaseTextView {

    public RobotoRegularTextView(Context context) {
        super(context);
        setFont("Roboto-Regular.ttf");
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont("Roboto-Regular.ttf");
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont("Roboto-Regular.ttf");
    }
}
