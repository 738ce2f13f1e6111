/* Stand-in for Stripe's Stripe client (com.stripe:stripe-android); written for this project from its callers.
 * Stripe's servers are not reached: createToken checks the key and the card locally, then reports, asynchronously
 * on the main thread, onError with what is wrong or that tokens cannot be created without Stripe. */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;

/** Turns card details into Stripe tokens. */
public class Stripe {

    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void createToken(Card card, final TokenCallback callback) {
        if (card == null) throw new RuntimeException("Required Parameter: 'card' is required to create a token");
        if (callback == null) {
            throw new RuntimeException("Required Parameter: 'callback' is required to use the created token and handle errors");
        }
        final Exception error;
        if (publishableKey == null || publishableKey.trim().isEmpty() || publishableKey.startsWith("sk_")) {
            error = new IllegalArgumentException("Invalid Publishable Key: You must use a valid publishable key to create a token.");
        } else if (!card.validateCard()) {
            error = new IllegalArgumentException("Your card's details are incomplete or invalid.");
        } else {
            error = new IllegalStateException("Could not connect to Stripe: card payments are not available.");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
