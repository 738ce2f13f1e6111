package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

/**
 * A forum group (board) posts are filed under, and the user's membership of it.
 */
public class GroupItem extends Response {
    private static final long serialVersionUID = 1L;

    /**
     * Membership states; membership_status holds the ordinal.
     */
    public enum groupState {
        JOIN,
        JOINED,
        REQUESTED,
        REJECTED
    }

    @Expose
    private String _id;
    @Expose
    private long cms_id;
    @Expose
    private String title;
    @Expose
    private boolean forum_enabled;
    @Expose
    private boolean locked;
    @Expose
    private int membership_status;

    private boolean locallySelected;

    public GroupItem() {
    }

    public String get_id() {
        return _id;
    }

    /**
     * Id of the group in the CMS, used to join or leave it.
     */
    public long getCms_id() {
        return cms_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isForum_enabled() {
        return forum_enabled;
    }

    /**
     * Joining needs the moderators' approval.
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * JOIN when the stored value is not a known state.
     */
    public groupState getMembership_status() {
        groupState[] states = groupState.values();
        return membership_status >= 0 && membership_status < states.length ? states[membership_status] : groupState.JOIN;
    }

    public void setMembership_status(int membership_status) {
        this.membership_status = membership_status;
    }

    /**
     * Picked in a group list on this screen.
     */
    public boolean isLocallySelected() {
        return locallySelected;
    }

    public void setLocallySelected(boolean locallySelected) {
        this.locallySelected = locallySelected;
    }
}
