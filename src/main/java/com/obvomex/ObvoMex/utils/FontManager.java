/*
 * Loads typefaces from the app's font assets and applies them to text views, keeping up to six
 * loaded typefaces in an LRU cache keyed by file name so that repeated lookups skip reading the
 * asset.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.LruCache;
import android.widget.TextView;

public class FontManager {
    private static LruCache<String, Typeface> typeFaces = new LruCache<>(6);

    public static final String FONT_ROBOTO_LIGHT = "Roboto-Light.ttf";
    public static final String FONT_ROBOTO_MEDIUM = "Roboto-Medium.ttf";

    public static Typeface getTypeFace(Context context, String font) {
        Typeface typeface = typeFaces.get(font);
        if (typeface == null) {
            // Fonts are read from the assets' font/ folder, so FONT_ROBOTO_LIGHT loads
            // font/Roboto-Light.ttf.
            typeface = Typeface.createFromAsset(context.getAssets(), "font/" + font);
            typeFaces.put(font, typeface);
        }

        return typeface;
    }

    public static void setFont(Context context, String font, TextView... textViews) {
        // Null views are skipped, and after the first view the typeface comes from the cache.
        for (TextView textView : textViews) {
            if (textView != null) {
                Typeface typeface = getTypeFace(context, font);
                if (typeface != null) {
                    textView.setTypeface(typeface);
                }
            }
        }
    }
}
