package com.obvomex.ObvoMex.utils;

import android.view.View;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.data.CardDetailsForMinibar;

/**
 * The cast part of the minibar (R.id.llMinibar): it shows while a cast session plays a card, and is
 * hidden otherwise.
 */
public class ChromeCastMinibarManager {

    private static ChromeCastMinibarManager instance;

    private View castBarView;

    private ChromeCastMinibarManager() {
    }

    public static synchronized ChromeCastMinibarManager getInstance() {
        if (instance == null) {
            instance = new ChromeCastMinibarManager();
        }
        return instance;
    }

    public void initViews(View minibarView) {
        castBarView = minibarView == null ? null : minibarView.findViewById(R.id.llMinibar);
        if (castBarView == null) {
            return;
        }
        CastDataProviderSingleton cast = CastDataProviderSingleton.getInstance();
        CardDetailsForMinibar card = cast.getCardItem();
        boolean casting = cast.hasCurrentSession() && card != null && card.getNewsFeedItem() != null;
        castBarView.setVisibility(casting ? View.VISIBLE : View.GONE);
    }
}
