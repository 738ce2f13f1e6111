package com.obvomex.ObvoMex.api.model.request.volley.multipart;

import java.io.Serializable;

/**
 * Who may open a card the user publishes (live chat, photo, video): the access levels picked in
 * the publish dialog and the coin price, sent with the card's upload.
 */
public class MultipartModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final boolean vip_access;
    private final boolean platinum_access;
    private final boolean gold_access;
    private final boolean silver_access;
    private final boolean bronze_access;
    private final boolean coin_access;
    private final int coin_access_cost;

    public MultipartModel(boolean vip_access, boolean platinum_access, boolean gold_access,
                          boolean silver_access, boolean bronze_access, boolean coin_access,
                          int coin_access_cost) {
        this.vip_access = vip_access;
        this.platinum_access = platinum_access;
        this.gold_access = gold_access;
        this.silver_access = silver_access;
        this.bronze_access = bronze_access;
        this.coin_access = coin_access;
        this.coin_access_cost = coin_access_cost;
    }

    public boolean isVip_access() {
        return vip_access;
    }

    public boolean isPlatinum_access() {
        return platinum_access;
    }

    public boolean isGold_access() {
        return gold_access;
    }

    public boolean isSilver_access() {
        return silver_access;
    }

    public boolean isBronze_access() {
        return bronze_access;
    }

    public boolean isCoin_access() {
        return coin_access;
    }

    public int getCoin_access_cost() {
        return coin_access_cost;
    }
}
