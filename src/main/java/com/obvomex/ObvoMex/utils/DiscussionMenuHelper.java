package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;

/**
 * The options menu of a discussion chat: invite friends, leave the discussion, and end the chat
 * for the host of a live chat.
 */
public class DiscussionMenuHelper {

    /**
     * A screen that can invite people to a discussion (by its link or code).
     */
    public interface DiscussionInviteCodeListener {
        void onDiscussionInviteCode(UserDiscussionGroup group);
    }

    private static final int[] ITEMS = {R.id.menu_invite, R.id.menu_leave, R.id.end_chat};

    private final UserDiscussionGroup group;
    private DiscussionInviteCodeListener inviteCodeListener;

    /**
     * {@code context} is the hosting screen.
     */
    public DiscussionMenuHelper(Context context, UserDiscussionGroup group) {
        this.group = group;
    }

    public void setDiscussionInviteCodeListener(DiscussionInviteCodeListener listener) {
        this.inviteCodeListener = listener;
    }

    /**
     * Adds the options; which of them show is decided by {@link #updateMenu(Menu, boolean)}.
     */
    public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.utils_discussion_menu, menu);
    }

    /**
     * Members may invite and leave; the host of a live chat may end it.
     */
    public void updateMenu(Menu menu, boolean isInGroup) {
        show(menu, R.id.menu_invite, isInGroup && inviteCodeListener != null);
        show(menu, R.id.menu_leave, isInGroup);
        show(menu, R.id.end_chat, group != null && group.isLiveChat() && isOwner());
    }

    /**
     * Takes the options off the menu.
     */
    public void removeMenu(Menu menu) {
        for (int id : ITEMS) {
            menu.removeItem(id);
        }
    }

    /**
     * Invite goes to the listener; leave takes the user out of the discussion on the server.
     * Ending the chat is left to the screen.
     */
    public void onItemSelected(int itemId) {
        if (group == null) {
            return;
        }
        if (itemId == R.id.menu_invite && inviteCodeListener != null) {
            inviteCodeListener.onDiscussionInviteCode(group);
        } else if (itemId == R.id.menu_leave && !StringUtils.isBlank(group.getObjectId())) {
            RestContext.removeUserGroup(group.getObjectId());
        }
    }

    private boolean isOwner() {
        MainUser user = AppSession.getInstance().getMainUser();
        return user != null && user.getId() != null && user.getId().equals(group.getCreatedBy());
    }

    private static void show(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }
}
