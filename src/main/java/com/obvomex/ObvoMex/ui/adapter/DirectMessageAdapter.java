/*
 * Shows a chat conversation between two users, adding messages the sender has just typed before
 * the server confirms them. addLocalMessage builds a message from the from and to users with a
 * temporary id "local_N" and keeps it in localCache. addOrUpdateRemoteItem later matches the
 * server's copy to that id, copies the server fields into the cached object and stores it through
 * the base adapter. addOrUpdateItems takes a server batch: it drops every pending local message,
 * merges the batch and re-sorts oldest first. getView binds each row with a recycled ViewHolder
 * and picks avatar, bubble style, attachment and badge from the message's creator.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.Badge;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.data.loader.OnItemSwapListener;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.widget.socialview.ClickableSpanListener;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DirectMessageAdapter extends BaseSubListAdapter<DirectMessage> {


    /**
     * to is the recipient and from is the sender of every local message; getView also uses from to
     * choose which badge to show.
     */
    private User to, from;
    /**
     * Holds messages that are shown locally but not yet confirmed by the server, looked up by
     * their temporary object id.
     */
    private List<DirectMessage> localCache = new ArrayList<>();
    /**
     * Counter behind the temporary ids. It only grows, so ids stay unique for the adapter's
     * lifetime: the first call gives "local_0", the next "local_1".
     */
    private int cachedCount = 0;
    private String lastMessageSync;
    /**
     * These default to "", which StringUtils.isBlank treats as unset, so getView falls back to the
     * creator's thumbnail URL.
     */
    private String avtar_self_user = "", avtar_other_user = "";


    public DirectMessageAdapter setAvtar_other_user(String avtar_other_user) {
        this.avtar_other_user = avtar_other_user;
        return this;
    }

    public DirectMessageAdapter setAvtar_self_user(String avtar_self_user) {
        this.avtar_self_user = avtar_self_user;
        return this;
    }

    /**
     * The swap listener is registered here so the base adapter's swaps copy fresh data into the
     * existing objects from the first update on.
     */
    public DirectMessageAdapter(Context context, User to, User from) {
        super(context);
        this.to = to;
        this.from = from;
        setOnItemSwapListener(dataSwapListener);
    }

    /**
     * A null or empty list changes nothing, so pending local messages and the last synced id
     * survive an empty refresh.
     */
    public void addOrUpdateItems(List<DirectMessage> items) {
        if (items != null && !items.isEmpty()) {
            // Removes the pending local messages from the adapter list and forgets them. A later
            // confirmation carrying one of their temporary ids then finds no match and is added as
            // a new item.
            removeAll(localCache);
            localCache.clear();
            super.addOrUpdateItems(items);
            // Ascending by creation date, so the oldest message comes first and local messages
            // stamped with new Date() fall at the end.
            sort(new Comparator<DirectMessage>() {
                @Override
                public int compare(DirectMessage lhs, DirectMessage rhs) {
                    return lhs.getCreatedDate().compareTo(rhs.getCreatedDate());
                }
            });
            // Taken from the list as passed in, before the sort, so it is the first element of the
            // incoming batch.
            lastMessageSync = items.get(0).getObjectId();
        }
    }

    /**
     * Null until addOrUpdateItems has received a non-empty batch.
     */
    public String getLastSyncedId() {
        return lastMessageSync;
    }

    /**
     * The caller keeps the returned id and passes it to addOrUpdateRemoteItem so the server's copy
     * replaces this local message.
     */
    public String addLocalMessage(String text, Bitmap image) {
        DirectMessage item = new DirectMessage();
        String tempId = String.format("local_%d", cachedCount++);
        item.setObjectId(tempId);

        item.setCreatedById(from.getObjectId());
        item.setCreatedByUsername(from.getUsername());


        item.setVarified(from.getIsVerified());
        item.setTagged(from.getTagged());
        item.getCreatedByUser().setBadge(from.getBadge());
        item.setFirstName(from.getFirst_name());
        item.setLastName(from.getLast_name());


        item.setUserImageThumb(from.getUserImageThumb());
        item.setUserImage(from.getUserImage());
        item.setVerified_user_label(from.getVerified_user_label());
        item.setVerified_user_icon(from.getVerified_user_icon());


        item.setRecipientId(to.getObjectId());
        item.setRecipientUsername(to.getUsername());
        item.setRecipientFirstName(to.getFirst_name());

        item.setRecipientLastName(to.getLast_name());
        item.setRecipientUserImage(to.getUserImage());
        item.setRecipientUserImageThumb(to.getUserImageThumb());
        item.setRecipientUserVarified(to.getIsVerified());
        item.setRecipientUserTagged(to.getTagged());


        // The conversation id is the recipient's object id.
        item.setConversationId(to.getObjectId());
        // Marked read because the current user wrote it.
        item.setHasRead(true);
        item.setCreatedDate(new Date());
        item.setText(text);
        if (image != null) {
            // Stores an immutable copy (isMutable false), so later changes to the caller's bitmap
            // do not reach the message.
            item.setBitmap(image.copy(image.getConfig(), false));
        }
        localCache.add(item);
        return tempId;
    }

    /**
     * A null or empty localId, or one no longer in localCache, stores the remote item as-is. On a
     * match, the cached object takes the remote fields and is stored instead.
     */
    public void addOrUpdateRemoteItem(DirectMessage item, String localId) {
        if (!TextUtils.isEmpty(localId)) {
            DirectMessage temp = null;
            for (DirectMessage i : localCache) {
                if (i.getObjectId().equals(localId)) {
                    temp = i;
                    break;
                }
            }
            if (temp != null) {
                // Removing it first means a second confirmation with the same localId finds no
                // match and goes to the plain add branch.
                localCache.remove(temp);
                temp.copyFrom(item);
                addOrUpdateItem(temp);
            } else {
                addOrUpdateItem(item);
            }
        } else {
            addOrUpdateItem(item);
        }
    }



    /**
     * Rows are recycled: the layout and its ViewHolder are made once per new view, and each bind
     * resets every visible state so nothing carries over from the previous message.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(getContext(), R.layout.item_chat_message, null);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.user_avatar);
            holder.text = (MentionTextView) view.findViewById(R.id.message_text);
            holder.username = (TextView) view.findViewById(R.id.tvUserName);
            holder.time = (TextView) view.findViewById(R.id.message_time);
            holder.attach = (ImageView) view.findViewById(R.id.attachment);
            holder.badge = (ImageView) view.findViewById(R.id.user_badge);
            holder.chatBubbleLayout = (View) view.findViewById(R.id.chatBubbleLayout);
            holder.tvVerified = (TextView) view.findViewById(R.id.tvVerified);
            holder.ivVerified = (ImageView) view.findViewById(R.id.ivVerified);


            // Mentions become clickable links and hashtags stay plain text; mention taps go to
            // clickableSpanListener.
            holder.text.setLinksClickable(true);
            holder.text.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            holder.text.setMentionTagEnabled(true);
            holder.text.setHashTagEnabled(false);
            holder.text.setOnMentionNameClickListener(clickableSpanListener);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        DirectMessage item = getItem(position);






        User user = item.getCreatedByUser();

        String imagePath = user.getPhotoThumbUrl();
        // Chooses the avatar by comparing the creator with the logged-in user. A non-blank
        // override for that side replaces the creator's thumbnail URL.
        if (user != null && user.getObjectId().equals(AppDelegate.getUserManager().getUser().getId())) {
            if (!StringUtils.isBlank(avtar_self_user)) {
                imagePath = avtar_self_user;
            }
        } else {
            if (!StringUtils.isBlank(avtar_other_user)) {
                imagePath = avtar_other_user;
            }
        }


        // Both verified and tagged users get the label and icon, tinted with the primary colour.
        if (user != null && (user.isVarifieduser() || user.getTagged())) {

            holder.tvVerified.setText(user.getVerified_user_label(getContext()));
            AppUtils.setVerifiedDrawable(getContext(), user.getVerified_user_icon(), holder.ivVerified);
            holder.ivVerified.setVisibility(View.VISIBLE);
            holder.tvVerified.setVisibility(View.VISIBLE);
            holder.ivVerified.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
            holder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        } else {
            holder.ivVerified.setVisibility(View.GONE);
            holder.tvVerified.setVisibility(View.GONE);

        }


        ImageHelper.displayAvatarImage(imagePath, holder.image);

        // If the emoji formatting throws, the plain text is shown so the row still shows the
        // message.
        if (MakeMojiProxy.isEnabled()) {
            try {
                MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(item.getText()), holder.text);
            } catch (Exception e) {
                holder.text.setText(item.getText());
            }
        } else {
            holder.text.setText(item.getText());
        }


        try {
            // The item's expanded flag is passed so a recycled row restores its view-more state.
            // Any exception is only printed; the movement method, which makes link spans respond
            // to taps, is then not set for this bind.
            AppUtils.makeTextViewResizable(item.getText(), getContext(), holder.text, item.getIsViewMoreExpanded(), 6, "", null, null);
            holder.text.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.time.setText(DateUtils.timeDiffBetweenNow(item.getCreatedDate(), getContext()));



        holder.username.setText(user.getDisplayName());


        // Own messages get the sent bubble and text colour, all others the received ones. This
        // check uses AppSession's main user, while the avatar check above uses the user manager's
        // user.
        if (item.getCreatedById().equals(AppSession.getInstance().getMainUser().getId())) {
            holder.chatBubbleLayout.setBackgroundResource(R.drawable.bg_sent_message);
            holder.text.setTextColor(getContext().getResources().getColor(R.color.sent_message_color));
        } else {
            holder.chatBubbleLayout.setBackgroundResource(R.drawable.bg_received_message);
            holder.text.setTextColor(getContext().getResources().getColor(R.color.received_message_color));
        }

        // A photo takes precedence over a YouTube preview; with neither, the attachment view is
        // hidden.
        if (item.hasPhoto()) {
            holder.attach.setVisibility(View.VISIBLE);
            ImageHelper.displayPhotoImage(item.getPhotoThumbUrl(), holder.attach);
        } else {
            String youtube = item.getYoutubePreview();

            if (youtube != null) {

                holder.attach.setVisibility(View.VISIBLE);
                ImageHelper.displayPhotoImage(youtube, holder.attach);
            } else {
                holder.attach.setVisibility(View.GONE);
            }

        }

        Badge badge = null;
        // For messages created by the sender, the badge comes from the from user rather than from
        // the message's creator.
        if (user.getObjectId().equals(from.getObjectId())) {
            badge = from.getBadge();
        } else {
            badge = user.getBadge();
        }

        if (badge != null) {
            holder.badge.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(badge.getImageThumbUrl(), holder.badge);
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        // Listeners are set on every bind so a recycled view reports the current item and
        // position, not those of the row it showed before.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        });

        holder.attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, item, position);
            }
        });

        return view;
    }

    private static class ViewHolder {
        public ImageView image;

        public MentionTextView text;
        public TextView username;
        public TextView time;
        public ImageView attach;
        public TextView tvVerified;
        public ImageView ivVerified;
        private ImageView badge;
        private View chatBubbleLayout;


    }

    /**
     * Handles taps on mentioned names and does nothing once the adapter has no context.
     */
    private final ClickableSpanListener clickableSpanListener = new ClickableSpanListener() {
        @Override
        public void onMentionNameClicked(String name) {
            if (getContext() != null) {
                // If profile access is restricted for VIP and the main user is not VIP, a VIP
                // popup opens instead of the profile.
                if (AppUtils.isAccessToUserProfileToVip() && !AppSession.getInstance().getMainUser().isObvoMexVip()) {
                    new DialogActivity.Builder(getContext())
                            .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class).dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                } else {
                    ApplicationPager.openUserProfile(getContext(), name);
                }

            }

        }
    };

    /**
     * Copies the fresh object's fields into the one already held, so references to the original
     * keep seeing current data.
     */
    private final OnItemSwapListener<DirectMessage> dataSwapListener = new OnItemSwapListener<DirectMessage>() {
        @Override
        public void swap(DirectMessage original, DirectMessage fresh) {
            original.copyFrom(fresh);
        }
    };
}
