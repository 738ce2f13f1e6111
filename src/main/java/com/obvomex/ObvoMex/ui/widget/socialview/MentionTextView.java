package com.obvomex.ObvoMex.ui.widget.socialview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view that turns @mentions into links in the link colour, telling the listener which
 * user a tapped mention names, and shows #hashtags in the link colour. Both are off until
 * enabled; turning one on or off re-marks the text already shown. Taps reach the spans only with
 * a link movement method set.
 */
public class MentionTextView extends AppCompatTextView {

    static final Pattern MENTION = Pattern.compile("@([A-Za-z0-9_.]+)");
    static final Pattern HASH_TAG = Pattern.compile("#([A-Za-z0-9_]+)");

    private boolean mentionTagEnabled;
    private boolean hashTagEnabled;
    private ClickableSpanListener onMentionNameClickListener;
    /**
     * The text as given, before marking.
     */
    private CharSequence rawText;

    public MentionTextView(Context context) {
        super(context);
    }

    public MentionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMentionTagEnabled(boolean enabled) {
        this.mentionTagEnabled = enabled;
        remark();
    }

    public void setHashTagEnabled(boolean enabled) {
        this.hashTagEnabled = enabled;
        remark();
    }

    public void setOnMentionNameClickListener(ClickableSpanListener listener) {
        this.onMentionNameClickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        rawText = text;
        super.setText(mark(text), type);
    }

    private void remark() {
        if (rawText != null) {
            super.setText(mark(rawText), BufferType.SPANNABLE);
        }
    }

    private CharSequence mark(CharSequence text) {
        if (text == null || (!mentionTagEnabled && !hashTagEnabled)) {
            return text;
        }
        SpannableString marked = new SpannableString(text);
        if (mentionTagEnabled) {
            Matcher matcher = MENTION.matcher(text);
            while (matcher.find()) {
                final String name = matcher.group(1);
                marked.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (onMentionNameClickListener != null) {
                            onMentionNameClickListener.onMentionNameClicked(name);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (hashTagEnabled) {
            Matcher matcher = HASH_TAG.matcher(text);
            while (matcher.find()) {
                // The colour is read when drawn, so a link colour set later still applies.
                marked.setSpan(new CharacterStyle() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : ds.linkColor);
                    }
                }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return marked;
    }
}
