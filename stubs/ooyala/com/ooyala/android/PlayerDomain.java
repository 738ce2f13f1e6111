/* Stand-in for the Ooyala Android SDK's com.ooyala.android.PlayerDomain (the web domain a player is registered
 * for); written for this project from its callers. */
package com.ooyala.android;

public class PlayerDomain {

    private final String domain;

    public PlayerDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        return domain;
    }
}
