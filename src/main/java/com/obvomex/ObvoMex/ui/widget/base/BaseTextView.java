package com.obvomex.ObvoMex.ui.widget.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvomex.ObvoMex.utils.FontManager;

/**
 * Base of the app's text views. Subclasses that draw in one of the app's fonts pass its file name
 * (under assets/font) to setFont.
 */
public class BaseTextView extends AppCompatTextView {

    public BaseTextView(Context context) {
        super(context);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Layout previews have no assets, so the font is only set on a device.
     */
    protected void setFont(String fontFile) {
        if (!isInEditMode()) {
            FontManager.setFont(getContext(), fontFile, this);
        }
    }
}
