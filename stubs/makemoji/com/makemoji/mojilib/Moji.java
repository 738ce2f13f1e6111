/* Stand-in for MakeMoji's com.makemoji.mojilib.Moji (the MakeMoji SDK is not on Maven Central); written for this
 * project from its callers. It converts between plain and spanned text. In plain text a moji is the token
 * "[name.id]", or "[name.id link]" for a hypermoji (a moji that opens a link when tapped): name is letters, digits,
 * '_' or '-', id is letters and digits, link is an http(s) URL. In spanned text each token becomes a MojiSpan. */
package com.makemoji.mojilib;

import android.app.Application;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Moji {

    /** The Application the library was initialized with. */
    public static Context context;

    private static final Pattern TOKEN = Pattern.compile("\\[([A-Za-z0-9_\\-]+)\\.([A-Za-z0-9]+)(?: (https?://[^\\s\\]]+))?\\]");
    private static final String HYPERMOJI_TAG_ID = "_makemoji_hypermoji_listener_tag_id";

    private static HyperMojiListener defaultHyperMojiListener;

    private Moji() {
    }

    /** The key identifies the app to MakeMoji's servers (for the moji catalogue), which this stand-in does not reach. */
    public static void initialize(Application application, String key) {
        context = application;
    }

    /** Told about taps on hypermojis in views that have no listener of their own. */
    public static void setDefaultHyperMojiListener(HyperMojiListener listener) {
        defaultHyperMojiListener = listener;
    }

    public static Spanned plainTextToSpanned(String plainText) {
        SpannableStringBuilder spanned = new SpannableStringBuilder();
        Matcher m = TOKEN.matcher(plainText);
        int last = 0;
        while (m.find()) {
            spanned.append(plainText, last, m.start());
            int start = spanned.length();
            spanned.append(MojiSpan.TEXT);
            spanned.setSpan(new MojiSpan(m.group(1), m.group(2), m.group(3)), start, spanned.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = m.end();
        }
        spanned.append(plainText, last, plainText.length());
        return spanned;
    }

    public static String spannedToPlainText(Spanned spanned) {
        MojiSpan[] spans = spanned.getSpans(0, spanned.length(), MojiSpan.class);
        Arrays.sort(spans, new Comparator<MojiSpan>() {
            @Override
            public int compare(MojiSpan a, MojiSpan b) {
                return spanned.getSpanStart(a) - spanned.getSpanStart(b);
            }
        });
        StringBuilder plain = new StringBuilder();
        int last = 0;
        for (MojiSpan span : spans) {
            int start = spanned.getSpanStart(span);
            if (start < last) continue;
            plain.append(spanned, last, start).append(span.toPlainText());
            last = spanned.getSpanEnd(span);
        }
        plain.append(spanned, last, spanned.length());
        return plain.toString();
    }

    @SuppressWarnings("deprecation")
    public static String htmlToPlainText(String html) {
        return Html.fromHtml(html).toString();
    }

    /** Shows the text; hypermojis in it become tappable and report their link (see hyperMojiListenerFor). */
    public static void setText(Spanned text, TextView textView) {
        SpannableStringBuilder shown = new SpannableStringBuilder(text);
        boolean hasLinks = false;
        for (MojiSpan span : shown.getSpans(0, shown.length(), MojiSpan.class)) {
            if (span.getLink() != null) {
                shown.setSpan(new HyperMojiClick(span.getLink()), shown.getSpanStart(span), shown.getSpanEnd(span),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hasLinks = true;
            }
        }
        textView.setText(shown);
        if (hasLinks) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The listener for hypermoji taps in this view: the one set as its tag under the app's id
     * "_makemoji_hypermoji_listener_tag_id", else the default one.
     */
    static HyperMojiListener hyperMojiListenerFor(View view) {
        Object listener = view.getTag(hyperMojiTagId(view.getContext()));
        return listener instanceof HyperMojiListener ? (HyperMojiListener) listener : defaultHyperMojiListener;
    }

    static int hyperMojiTagId(Context context) {
        return context.getResources().getIdentifier(HYPERMOJI_TAG_ID, "id", context.getPackageName());
    }

    private static class HyperMojiClick extends ClickableSpan {
        private final String link;

        HyperMojiClick(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View widget) {
            HyperMojiListener listener = hyperMojiListenerFor(widget);
            if (listener != null) {
                listener.onClick(link);
            }
        }
    }
}
