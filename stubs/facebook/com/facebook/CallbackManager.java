/* Stand-in for the Facebook SDK's CallbackManager; written for this project from its callers. */
package com.facebook;

import android.content.Intent;

/** Routes activity results of Facebook's activities to the registered callbacks. */
public interface CallbackManager {

    /** True when the result belonged to a Facebook activity; this stand-in starts none, so it is always false. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Makes callback managers. */
    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
