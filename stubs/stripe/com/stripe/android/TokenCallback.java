/* Stand-in for Stripe's TokenCallback (com.stripe:stripe-android); written for this project from its callers. */
package com.stripe.android;

import com.stripe.android.model.Token;

/** Hears the outcome of Stripe.createToken, on the main thread. */
public interface TokenCallback {

    void onError(Exception error);

    void onSuccess(Token token);
}
