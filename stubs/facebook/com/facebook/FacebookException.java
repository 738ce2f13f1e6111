/* Stand-in for the Facebook SDK's FacebookException; written for this project from its callers. */
package com.facebook;

/** A failure reported by the Facebook SDK. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
