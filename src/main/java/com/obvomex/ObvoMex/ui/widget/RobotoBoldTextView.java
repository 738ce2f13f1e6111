package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obvomex.ObvoMex.ui.widget.base.BaseTextView;

/**
 * A text view drawn in Roboto Bold.
 */
public class RobotoBoldTextView extends BaseTextView {

    public RobotoBoldTextView(Context context) {
        super(context);
        setFont("Roboto-Bold.ttf");
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont("Roboto-Bold.ttf");
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont("Roboto-Bold.ttf");
    }
}
