/* Stand-in for MakeMoji's keyboard entry point com.makemoji.keyboard.MMKB (the MakeMoji SDK is not on Maven Central);
 * written for this project from its callers. It keeps the message the MakeMoji keyboard adds when a moji is shared. */
package com.makemoji.keyboard;

public final class MMKB {

    private static String shareMessage;

    private MMKB() {
    }

    public static void setShareMessage(String message) {
        shareMessage = message;
    }
}
