package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvomex.ObvoMex.AppSession;

/**
 * The "friends who watched this" row of a video or series card.
 */
public class FriendsWhoViewedLL extends LinearLayout {

    public FriendsWhoViewedLL(Context context) {
        super(context);
    }

    public FriendsWhoViewedLL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendsWhoViewedLL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shown only to a signed-in user, when at least one friend has viewed the item and the
     * client's series setting has the feature on; hidden otherwise.
     */
    public void checkifFriendsWhoViewdEnabled(int friendViewCount) {
        boolean enabled = !AppSession.getInstance().getMainUser().isGuest() && friendViewCount != 0
                && AppSession.getInstance().getObvoMexClient().getSeries_setting().isFriends_who_viewed_enabled();
        setVisibility(enabled ? VISIBLE : GONE);
    }
}
