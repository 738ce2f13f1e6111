/* Stand-in for Facebook Audience Network's AdError; written for this project from its callers. */
package com.facebook.ads;

/** Why ads could not be loaded. */
public final class AdError {

    /** No ad was available to serve. */
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
