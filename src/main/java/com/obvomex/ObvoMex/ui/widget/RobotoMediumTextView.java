package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obvomex.ObvoMex.ui.widget.base.BaseTextView;

/**
 * A text view drawn in Roboto Medium.
 */
public class RobotoMediumTextView extends BaseTextView {

    public RobotoMediumTextView(Context context) {
        super(context);
        setFont("Roboto-Medium.ttf");
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont("Roboto-Medium.ttf");
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont("Roboto-Medium.ttf");
    }
}
