package com.obvomex;

import android.view.Menu;
import android.view.View;

import com.obvomex.ObvoMex.R;

/**
 * Shows and reads the state of the Vizbee cast button (id vizbee_cast_button). Casting itself is a device feature
 * handled by the Vizbee SDK, which the app does not include; this only handles the button.
 */
public class VizbeeProxy {

    /** Whether the bar holds a cast button that is visible. */
    public static boolean isVizbeeButtonVisible(View customActionBar) {
        View castButton = customActionBar.findViewById(R.id.vizbee_cast_button);
        return castButton != null && castButton.getVisibility() == View.VISIBLE;
    }

    /** Shows or hides the cast item of a menu inflated from menu/vizbee_menu_cast_button. */
    public static void setCastButtonVisibility(Menu menu, boolean visible) {
        menu.findItem(R.id.vizbee_cast_button).setVisible(visible);
    }
}
