/* Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login); written for this project from
 * its callers. Facebook login is not available here: every login ends, on the main thread, in onError of the
 * registered callback. */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/** Logs the user in to Facebook and out again. */
public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The callback that hears how the next login ends. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Starts a login asking for read permissions; it fails, since Facebook login is not available. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        if (target == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onError(new FacebookException("Facebook login is not available"));
            }
        });
    }

    /** Ends the Facebook session; none is ever opened here. */
    public void logOut() {
    }
}
