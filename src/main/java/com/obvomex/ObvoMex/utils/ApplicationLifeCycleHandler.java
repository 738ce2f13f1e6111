package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AnalyticsProvider;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.Session;

import java.util.HashMap;

/**
 * Follows the app between foreground and background. Going to the background ends the time-on-app
 * session and records it ("Sessions" with its length in seconds); coming back starts a new one.
 * A configuration change re-applies the app's own locale, which the system change would drop.
 */
public class ApplicationLifeCycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private final Application application;
    private boolean isInBackground;

    public ApplicationLifeCycleHandler(Application application) {
        this.application = application;
    }

    public boolean isInBackground() {
        return isInBackground;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isInBackground) {
            isInBackground = false;
            Session.getInstance().setStartTime();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && !isInBackground) {
            isInBackground = true;
            long seconds = Session.getInstance().end();
            if (seconds >= 0) {
                recordSession(seconds);
            }
        }
    }

    private void recordSession(long seconds) {
        AnalyticsProvider provider = AppDelegate.getInstance().getAnalyticsProvider();
        if (provider == null) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put(Constants.EVENT_PROP_SESSION_LENGTH, seconds);
        provider.recordEvent(Constants.EVENT_NAME_SESSIONS, properties);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LocaleUtils.updateConfiguration(application, newConfig);
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
