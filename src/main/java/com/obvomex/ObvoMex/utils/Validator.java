package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.AppDelegate;

/**
 * Texts for messages built outside a screen.
 */
public class Validator {

    private Validator() {
    }

    public static String getString(int resId) {
        return AppDelegate.getAppContext().getString(resId);
    }
}
