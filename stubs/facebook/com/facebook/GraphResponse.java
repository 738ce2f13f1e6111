/* Stand-in for the Facebook SDK's GraphResponse; written for this project from its callers. */
package com.facebook;

/** The answer to a Graph API request; here always an error, since the Graph API is not reached. */
public final class GraphResponse {

    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    /** Why the request failed, or null when it succeeded. */
    public FacebookRequestError getError() {
        return error;
    }
}
