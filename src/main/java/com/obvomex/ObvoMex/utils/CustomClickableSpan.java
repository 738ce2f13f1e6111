package com.obvomex.ObvoMex.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in text that hands its address to a listener instead of opening it.
 */
public class CustomClickableSpan extends ClickableSpan {

    public interface OnClickListener {
        void onClick(String url);
    }

    private final String url;
    private final OnClickListener listener;

    public CustomClickableSpan(String url, OnClickListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(url);
        }
    }

    /**
     * Drawn in the text view's link colour, without the underline.
     */
    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(paint.linkColor);
        paint.setUnderlineText(false);
    }
}
