/* Stand-in for Facebook Audience Network's NativeAd; written for this project from its callers. No ad ever loads
 * here, so every field of the ad's content is empty. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/** One native ad whose parts (advertiser, headline, body, call to action) the app lays out itself. */
public class NativeAd {

    public NativeAd(Context context, String placementId) {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdHeadline() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }

    /** Would track impressions on view and clicks on clickableViews; an ad that never loaded has nothing to track. */
    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView, List<View> clickableViews) {
    }

    /** As the ImageView form, with the icon shown in a MediaView. */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
    }
}
