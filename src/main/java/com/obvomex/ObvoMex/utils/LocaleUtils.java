package com.obvomex.ObvoMex.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.Locale;

/**
 * Applies the app's chosen language and country (see ObvoMexAppDelegate) over the device locale,
 * to the application's resources and to screens as they attach.
 */
public class LocaleUtils {

    private static Locale sLocale;

    private LocaleUtils() {
    }

    /**
     * Remembers the app locale and makes it the JVM default, so formatting follows it too.
     */
    public static void setLocale(Locale locale) {
        sLocale = locale;
        if (sLocale != null) {
            Locale.setDefault(sLocale);
        }
    }

    public static Locale getLocale() {
        return sLocale;
    }

    /**
     * Updates the application's resources to the app locale, starting from configuration.
     */
    @SuppressWarnings("deprecation")
    public static void updateConfiguration(Application app, Configuration configuration) {
        if (sLocale == null) {
            return;
        }
        Configuration config = new Configuration(configuration);
        config.setLocale(sLocale);
        Resources res = app.getBaseContext().getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * For a screen's attachBaseContext: overrides the screen's configuration with the app locale.
     * Must run before the screen first reads its resources.
     */
    public static void updateConfiguration(ContextThemeWrapper wrapper, Context base) {
        if (sLocale == null) {
            return;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(sLocale);
        try {
            wrapper.applyOverrideConfiguration(config);
        } catch (IllegalStateException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }
}
