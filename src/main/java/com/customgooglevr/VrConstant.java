package com.customgooglevr;

/** Settings shared by the app and its VR screens. */
public class VrConstant {

    /** When set, dialog buttons use DIALOGUE_FONT_SIZE instead of their theme's text size. */
    public static boolean fixedFontSizeForDialogue = false;

    /** Dialog button text size, in dp. */
    public static final int DIALOGUE_FONT_SIZE = 15;
}
