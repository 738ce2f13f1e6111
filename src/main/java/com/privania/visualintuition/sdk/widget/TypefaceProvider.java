package com.privania.visualintuition.sdk.widget;

/**
 * Fonts of the host app, held by VIApplication. The camera screen loads its own font from assets
 * (Config.FONT_TYPE_WW), so no member is asked of it.
 */
public interface TypefaceProvider {
}
