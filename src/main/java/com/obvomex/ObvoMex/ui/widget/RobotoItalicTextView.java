package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obvomex.ObvoMex.ui.widget.base.BaseTextView;

/**
 * A text view drawn in Roboto Italic.
 */
public class RobotoItalicTextView extends BaseTextView {

    public RobotoItalicTextView(Context context) {
        super(context);
        setFont("Roboto-Italic.ttf");
    }

    public RobotoItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont("Roboto-Italic.ttf");
    }

    public RobotoItalicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont("Roboto-Italic.ttf");
    }
}
