/* Stand-in for Amplitude's Amplitude (com.amplitude:android-sdk); written for this project from its callers.
 * Analytics: nothing is recorded or sent. */
package com.amplitude.api;

/** Holds the default Amplitude client. */
public final class Amplitude {

    private static final AmplitudeClient INSTANCE = new AmplitudeClient();

    private Amplitude() {
    }

    public static AmplitudeClient getInstance() {
        return INSTANCE;
    }
}
