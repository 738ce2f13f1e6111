package com.obvomex.ObvoMex.ui.activity;

/**
 * Hears that a season's extras list has been loaded.
 */
public interface GetSeasonExtraListCallBack {

    /**
     * @param count the number of extras the season has on the loaded page
     */
    void onExtraListReceived(int count);
}
