/* Stand-in for the Places SDK's AutocompleteSessionToken; written for this project from its callers. */
package com.google.android.libraries.places.api.model;

import java.util.UUID;

/** Groups the autocomplete queries of one search session. */
public final class AutocompleteSessionToken {

    private final String token;

    private AutocompleteSessionToken(String token) {
        this.token = token;
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken(UUID.randomUUID().toString());
    }

    @Override
    public String toString() {
        return token;
    }
}
