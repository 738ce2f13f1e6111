package obvomex.com.ar;

import android.app.Activity;
import android.content.Intent;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.config.Config;

/**
 * Entry point of the app into the AR SDK.
 */
public final class ArProxy {

    private ArProxy() {
    }

    /**
     * Opens the AR camera for a campaign. endPoint is the CMS address (ending with '/'): the
     * campaign is read from endPoint + campaignName, and endPoint alone is the fallback address.
     * Download progress is not shown.
     */
    public static void launchArCamreaScreen(Activity activity, String campaignName, String endPoint) {
        Intent intent = new Intent(activity, VICameraActivity.class);
        intent.putExtra(Config.PRELOAD_CAMPAIGN, campaignName);
        intent.putExtra(Config.API_URL, endPoint);
        intent.putExtra(Config.ENDPOINT, endPoint);
        intent.putExtra(Config.PROGRESS_MODE, Config.PROGRESS_INVISIBLE);
        activity.startActivity(intent);
    }
}
