/* Stand-in for Stripe's Token (com.stripe:stripe-android); written for this project from its callers. Tokens come
 * only from Stripe's servers, which are not reached here, so none is ever made. */
package com.stripe.android.model;

/** A single-use reference to card details held by Stripe; the app sends its id to its server. */
public final class Token {

    private final String id;

    Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
