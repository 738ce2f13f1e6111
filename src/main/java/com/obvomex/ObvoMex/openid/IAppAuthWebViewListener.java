package com.obvomex.ObvoMex.openid;

import net.openid.appauth.AuthState;

/**
 * Hears an AppAuthWebView login: page loading, and the authorized state once the code has been
 * exchanged for tokens.
 */
public interface IAppAuthWebViewListener {
    void showLoadingLayout();

    void hideLoadingLayout();

    void onUserAuthorize(AuthState state);
}
