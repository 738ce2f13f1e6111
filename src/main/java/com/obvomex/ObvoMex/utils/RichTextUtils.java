package com.obvomex.ObvoMex.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;

/**
 * Swaps the spans of styled text for others.
 */
public class RichTextUtils {

    private RichTextUtils() {
    }

    /**
     * Turns one span into its replacement.
     */
    public interface SpanConverter<A, B> {
        B convert(A span, CustomClickableSpan.OnClickListener listener);
    }

    /**
     * Web links become {@link CustomClickableSpan}s reporting their address.
     */
    public static class URLSpanConverter implements SpanConverter<URLSpan, CustomClickableSpan> {
        @Override
        public CustomClickableSpan convert(URLSpan span, CustomClickableSpan.OnClickListener listener) {
            return new CustomClickableSpan(span.getURL(), listener);
        }
    }

    /**
     * A copy of {@code text} where every span of {@code type} is replaced, over the same range, by
     * what {@code converter} makes of it.
     */
    public static <A, B> CharSequence replaceAll(CharSequence text, Class<A> type, SpanConverter<A, B> converter,
                                                 CustomClickableSpan.OnClickListener listener) {
        if (text == null) {
            return null;
        }
        SpannableString result = new SpannableString(text);
        for (A span : result.getSpans(0, result.length(), type)) {
            int start = result.getSpanStart(span);
            int end = result.getSpanEnd(span);
            int flags = result.getSpanFlags(span);
            result.removeSpan(span);
            result.setSpan(converter.convert(span, listener), start, end, flags == 0 ? Spannable.SPAN_EXCLUSIVE_EXCLUSIVE : flags);
        }
        return result;
    }
}
