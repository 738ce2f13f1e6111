/* Stand-in for MakeMoji's com.makemoji.mojilib.MojiSpan; written for this project from its callers. */
package com.makemoji.mojilib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * One moji in spanned text. It covers {@link #TEXT}, three placeholder characters, and draws the moji's name in
 * their place (the moji images come from MakeMoji's servers). Every moji has the same length in spanned text, so a
 * moji can be swapped for three spaces and back without moving the text around it.
 */
public class MojiSpan extends ReplacementSpan {

    /** The characters a moji covers in spanned text. */
    public static final String TEXT = "\uFFFC\uFFFC\uFFFC";

    private final String name;
    private final String id;
    private final String link;

    public MojiSpan(String name, String id, String link) {
        this.name = name;
        this.id = id;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /** The hypermoji's link, or null for a plain moji. */
    public String getLink() {
        return link;
    }

    /** This moji as a plain-text token (see Moji). */
    public String toPlainText() {
        return "[" + name + "." + id + (link != null ? " " + link : "") + "]";
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return Math.round(paint.measureText(name));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(name, x, y, paint);
    }
}
