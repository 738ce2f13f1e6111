/*
 * Builds the long-press menu for one chat message and turns the chosen item into an app-internal
 * broadcast or a report request. Each overload starts from AppUtils' full item list and removes
 * entries by id, depending on whether the signed-in user wrote the message and on verified flags.
 * It then shows the list through AppUtils.showPopup and attaches a Popup listener. The listener
 * compares the tapped id against the same Constants.PopupIdRemoveUser ordinals used for filtering.
 * The first overload handles regular discussion messages and can offer edit; the second handles
 * live chat messages and never does.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Intent;
import android.view.View;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.LiveChatDiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;

import java.util.List;

@Deprecated
public class MessagePopupMenuHelper {

    /**
     * Activity used to build and show the list, send the broadcasts and supply the package name
     * that limits who receives them.
     */
    private final ParentBaseActivity mContext;

    public MessagePopupMenuHelper(ParentBaseActivity context) {
        this.mContext = context;
    }

    @Deprecated
    public void showPopupMenu(View btnShowPopup, UserDiscussionGroup discussionGroup, DiscussionMessage discussionMessage, NewsFeedItem newsFeedItem, View view) {

        // Item ids are the ordinals of Constants.PopupIdRemoveUser entries, so removing by ordinal
        // here and matching by ordinal in the click handler must use the same enum.
        List<PopupItem> popupItems = AppUtils.getPopupListRemoveUser(mContext);

        // Own message: the author id equals the signed-in user's id, so delete and edit stay while
        // ignore and report go. With no signed-in user the else branch runs, so delete and edit
        // go, report stays, and ignore stays unless the author is verified.
        if (AppSession.getInstance().getMainUser() != null && discussionMessage.getCreatedById().equals(AppSession.getInstance().getMainUser().getId())) {
            AppUtils.removeItem(popupItems, Constants.PopupIdRemoveUser.MENU_IGNORE_USER.ordinal());
            AppUtils.removeItem(popupItems, Constants.PopupIdRemoveUser.MENU_REPORT.ordinal());
        } else {
            AppUtils.removeItem(popupItems, Constants.PopupIdRemoveUser.MENU_DELETE.ordinal());
            AppUtils.removeItem(popupItems, Constants.PopupIdRemoveUser.MENU_EDIT.ordinal());
            if (discussionMessage.getCreatedByUser() != null && discussionMessage.getCreatedByUser().isVarifieduser()) {// Remove Ignore Option if the selected user is verified.
                AppUtils.removeItem(popupItems, Constants.PopupIdRemoveUser.MENU_IGNORE_USER.ordinal());
            }
        }


        // The listener is attached after showPopup returns. Popup calls it only on a later item
        // tap, passing the tapped item's id rather than its list position, so removed items do not
        // shift the ids compared below.
        Popup popup = AppUtils.showPopup(mContext, view, btnShowPopup, null, popupItems);
        popup.setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int itemId, Object data, Popup.DefaultPopupClickListener defaultPopupClickListener) {
                if (itemId == Constants.PopupIdRemoveUser.MENU_REPORT.ordinal()) {
                    // Reporting is handled directly as a REST call. The other actions are left to
                    // whichever receiver listens for their broadcast.
                    reportMessageRequest(discussionMessage.getObjectId());
                } else if (itemId == Constants.PopupIdRemoveUser.MENU_DELETE.ordinal()) {
                    // Delete, ignore and edit all send the message as a Bundle under "message",
                    // each with its own action string. setPackage keeps delivery inside this app.
                    Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.DELETE_MESSAGE");
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra("message", discussionMessage.toBundle());
                    mContext.sendBroadcast(intent);
                } else if (itemId == Constants.PopupIdRemoveUser.MENU_IGNORE_USER.ordinal()) {
                    Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION");
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra("message", discussionMessage.toBundle());
                    mContext.sendBroadcast(intent);
                } else if (itemId == Constants.PopupIdRemoveUser.MENU_EDIT.ordinal()) {
                    Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.EDIT_MESSAGE");
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra("message", discussionMessage.toBundle());
                    mContext.sendBroadcast(intent);
                }
            }
        });

    }


    /**
     * Live chat variant: createdById is compared with the signed-in user's id to decide whether
     * ignore may be offered to someone else's message.
     */
    @Deprecated
    public void showPopupMenu(View btnShowPopup, LiveChatDiscussionMessage discussionMessage, View view, String createdById) {

        List<PopupItem> popupItems = AppUtils.getPopupListRemoveUser(mContext);
        // Edit is removed first and unconditionally, so live chat messages never offer it.
        AppUtils.removeItem(popupItems, Constants.PopupIdRemoveUser.MENU_EDIT.ordinal());
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null && discussionMessage.getCreatedById().equals(mainUser.getId())) {
            AppUtils.removeItem(popupItems, Constants.PopupIdRemoveUser.MENU_IGNORE_USER.ordinal());
            AppUtils.removeItem(popupItems, Constants.PopupIdRemoveUser.MENU_REPORT.ordinal());
        } else {
            AppUtils.removeItem(popupItems, Constants.PopupIdRemoveUser.MENU_DELETE.ordinal());
            // Ignore survives only when the signed-in user is verified and their id equals
            // createdById. For example, verified user "u1" with createdById "u1" keeps it, while
            // an unverified user or createdById "u2" loses it. The check below can still remove it
            // when the message author is verified.
            if (mainUser == null || !(mainUser.isVarifieduser() && mainUser.getId().equals(createdById))) {
                AppUtils.removeItem(popupItems, Constants.PopupIdRemoveUser.MENU_IGNORE_USER.ordinal());
            }

            if (discussionMessage.getCreatedByUser() != null && discussionMessage.getCreatedByUser().isVarifieduser()) {// Remove Ignore Option if the selected user is verified.
                AppUtils.removeItem(popupItems, Constants.PopupIdRemoveUser.MENU_IGNORE_USER.ordinal());
            }
        }

        Popup popup = AppUtils.showPopup(mContext, view, btnShowPopup, null, popupItems);
        popup.setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int itemId, Object data, Popup.DefaultPopupClickListener defaultPopupClickListener) {
                if (itemId == Constants.PopupIdRemoveUser.MENU_REPORT.ordinal()) {
                    reportMessageRequest(discussionMessage.getObjectId());
                } else if (itemId == Constants.PopupIdRemoveUser.MENU_DELETE.ordinal()) {
                    Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.DELETE_MESSAGE");
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra("message", discussionMessage.toBundle());
                    mContext.sendBroadcast(intent);
                } else if (itemId == Constants.PopupIdRemoveUser.MENU_IGNORE_USER.ordinal()) {
                    Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION");
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra("message", discussionMessage.toBundle());
                    mContext.sendBroadcast(intent);
                }
            }
        });

    }

    /**
     * Sends the report request by object id; nothing here waits on or shows its outcome.
     */
    private void reportMessageRequest(String objectId) {
        RestContext.reportMessage(objectId);
    }
}
