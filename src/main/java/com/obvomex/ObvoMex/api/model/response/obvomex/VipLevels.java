package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A VIP level (subscription package) that opens content; lock_for_trial keeps it closed to users
 * in their trial.
 */
public class VipLevels implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private int _id;
    @Expose
    private boolean lock_for_trial;

    public boolean isLock_for_trial() {
        return lock_for_trial;
    }

    /**
     * Levels are the same level when their ids are, so the user's levels can be matched against a
     * card's.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof VipLevels && ((VipLevels) o)._id == _id;
    }

    @Override
    public int hashCode() {
        return _id;
    }
}
