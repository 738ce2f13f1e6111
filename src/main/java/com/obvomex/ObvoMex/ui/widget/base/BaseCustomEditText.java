package com.obvomex.ObvoMex.ui.widget.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Base of the app's edit texts.
 */
public class BaseCustomEditText extends AppCompatEditText {

    public BaseCustomEditText(Context context) {
        super(context);
    }

    public BaseCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
