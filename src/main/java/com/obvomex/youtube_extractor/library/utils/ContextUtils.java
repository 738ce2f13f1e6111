/*
 * Holds one app-wide Context in a static field so text can be copied to the clipboard without
 * passing a Context, which means init must run before CopytoClip.
 */
package com.obvomex.youtube_extractor.library.utils;

import android.content.Context;
import android.widget.Toast;

public class ContextUtils {
    public static Context context;

    public static void init(Context context) {
        ContextUtils.context = context;
    }

    /**
     * Sets plain text labelled "clipboard" as the primary clip, then shows a short "Copied" toast.
     */
    public static void CopytoClip(String string_to_copy) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("clipboard", string_to_copy);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
    }
}
