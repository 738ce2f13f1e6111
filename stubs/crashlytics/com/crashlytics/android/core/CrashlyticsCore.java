/* Stand-in for Crashlytics' CrashlyticsCore (com.crashlytics.sdk.android:crashlytics-core); written for this
 * project from its callers. */
package com.crashlytics.android.core;

/** The crash reporting core. */
public final class CrashlyticsCore {

    private CrashlyticsCore() {
    }

    /** Builds the core. */
    public static final class Builder {

        /** Whether crash reporting is off; here nothing is ever reported either way. */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
