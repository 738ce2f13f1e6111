package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Stock of one variant combination of a product: left in all, and left for this user.
 */
public class CombinationInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private int id;
    @Expose
    private int remaining_combination_per_user;
    @Expose
    private int total_remaining_inventory;

    public int getId() {
        return id;
    }

    public int getRemainingCombinationPerUser() {
        return remaining_combination_per_user;
    }

    public int getTotalRemainingInventory() {
        return total_remaining_inventory;
    }
}
