/*
 * Runs an OpenID authorization-code login inside an embedded WebView through AppAuthWebView. On
 * create it clears cookies and starts the flow only when no OpenID access token is stored, using
 * the client settings in string resources. When the listener reports authorization, the access
 * token is saved and the authorization code goes back to the caller with RESULT_OK. The listener's
 * loading callbacks show and hide a progress bar.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.openid.AppAuthWebView;
import com.obvomex.ObvoMex.openid.AppAuthWebViewData;
import com.obvomex.ObvoMex.openid.IAppAuthWebViewListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import net.openid.appauth.AuthState;

public class OpenIdLoginActivity extends ParentBaseActivity implements IAppAuthWebViewListener {


    private View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_openid_login);
        initViews();

        AppUtils.clearCookies(this);
        // With a token already stored no flow starts and the screen shows only the page and the
        // bar.
        if (StringUtils.isBlank(SharedPref.getInstance(getApplicationContext()).getOpenIdAccessToken())) {
            askUserForOuthLogin();
        }

    }


    private void initViews() {
        setActionBar();
        progressBar = findViewById(R.id.page_progress);
        AppUtils.changeIndeterminateProgressColor(this, (ProgressBar) progressBar);
    }

    private void askUserForOuthLogin() {
        // This activity is set as the listener, so it receives onUserAuthorize and the show and
        // hide loading callbacks.
        new AppAuthWebView.Builder()
                .webView((WebView) findViewById(R.id.webView))
                .authData(createAppViewData())
                .setConnectionTimeout(200000)
                .listener(this)
                .build();
    }


    private void setActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onUserAuthorize(AuthState state) {
        // Saves the access token before finishing so later launches see a stored token and skip
        // the flow.
        SharedPref.getInstance(getApplicationContext()).setKeyOpenidAccessToken(state.getAccessToken());
        // The caller gets the authorization code under the "code" extra.
        setResult(RESULT_OK, new Intent().putExtra("code", state.getLastAuthorizationResponse().authorizationCode));
        finish();
    }


    private AppAuthWebViewData createAppViewData() {

        // The scopes resource is a comma-separated list; a blank value yields null scopes.
        String scopes[] = splitCommaSeperatedScopes(getString(R.string.OAUTH_SCOPES));

        return new AppAuthWebViewData.Builder()
                .setClientId(getString(R.string.OPENID_CLIENT_ID))
                .setAuthorizationEndpointUri(getString(R.string.OPENID_AUTHORIZATION_ENDPOINT))
                .setClientSecret(getString(R.string.OPENID_CLIENT_SECRET))
                .setResponseType("code")
                .setRedirectLoginUri(getString(R.string.OPENID_REDIRECT_URI))
                .setRegistrationEndpointUri(getString(R.string.OPENID_TOKEN_ENDPOINT))
                .setScopes(scopes)
                .build();
    }

    /**
     * Splits on commas and trims the spaces around them, for example "openid , profile,email"
     * gives openid, profile and email; an empty string splits to one empty entry and returns null,
     * as does any exception.
     */
    private String[] splitCommaSeperatedScopes(String openidScopesCommaSeperated) {
        try {
            String scopes[] = openidScopesCommaSeperated.split("\\s*,\\s*"); //split with comma regardless of space
            if (scopes.length > 0 && TextUtils.isEmpty(scopes[0])) {
                return null;
            }
            return scopes;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is looked up again and destroyed after super.onDestroy, if the layout still
        // has it.
        WebView webView = (WebView) findViewById(R.id.webView);
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void showLoadingLayout() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingLayout() {
        progressBar.setVisibility(View.GONE);
    }
}
