/* Stand-in for Google Play services' GoogleSignInAccount (play-services-auth); written for this project from its
 * callers. Sign-in never succeeds here, so no account is ever handed out. */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/** A signed-in Google account. */
public final class GoogleSignInAccount {

    private final Account account;

    GoogleSignInAccount(Account account) {
        this.account = account;
    }

    /** The Android account of this Google account. */
    public Account getAccount() {
        return account;
    }
}
