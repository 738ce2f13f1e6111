/* Stand-in for the Facebook SDK's FacebookRequestError; written for this project from its callers. */
package com.facebook;

/** Why a Graph API request failed. */
public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
