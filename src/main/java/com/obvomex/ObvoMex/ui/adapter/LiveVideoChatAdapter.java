/*
 * Backs a live video comment list of DiscussionMessage rows. Batches from the server are inserted
 * at the head, and locally typed messages are appended at the tail. addOrUpdateItems records the
 * first item of each batch as the last-synced marker and adds only messages whose object id is not
 * already listed. addLocalMessage gives each local message a temporary "local_N" id, and
 * updateItemId later swaps in the server id. Every data change goes through the overridden
 * notifyDataSetChanged, which also tells the owning fragment. getView can slide in rows that lie
 * past the highest position shown so far.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.loader.RefreshableListAdapter;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.LiveVideoCommentListFragmet;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveVideoChatAdapter extends BaseAdapter implements RefreshableListAdapter<DiscussionMessage> {

    private Context mContext;
    /**
     * Backing list for getCount and getItem. The add and update methods change it inside a
     * synchronized block on mLock.
     */
    private List<DiscussionMessage> mObjects = new ArrayList<>();
    /**
     * Set to true by addItemWithAnimation and cleared only by stopAnimation. While it is true,
     * getView animates each newly reached row.
     */
    private boolean doShowAnimation;
    /**
     * Highest position bound so far. It starts at 0, so row 0 never takes the slide animation.
     */
    private int lastPosition;
    /**
     * Filled in place from the first item of each non-empty batch in addOrUpdateItems, and handed
     * out by getLastSyncedId.
     */
    private DiscussionMessageAdapter.LastSyncMessageDetail lastSyncMessageDetail = new DiscussionMessageAdapter.LastSyncMessageDetail();
    private final Object mLock = new Object();
    /**
     * Scratch list reused by addOrUpdateItems. It is cleared at the start of each call and then
     * copied into mObjects.
     */
    private ArrayList<DiscussionMessage> localMsgs = new ArrayList<>();
    private UserDiscussionGroup to;
    /**
     * Counter behind the temporary ids. It is incremented on each addLocalMessage call, so one
     * adapter hands out local_0, local_1 and so on.
     */
    private int cachedCount;
    private ItemClickListener itemClickListener;
    /**
     * Told about every data change through notifyDataSetChanged; it may be null.
     */
    private LiveVideoCommentListFragmet fragment;

    /**
     * Receives taps on a row's avatar or user name, along with that row's message and position.
     */
    public interface ItemClickListener {
        void onItenClick(View subItemView, DiscussionMessage currentDiscussion, int currentPosition);
    }

    /**
     * The group passed as "to" supplies the group id stamped on every local message.
     */
    public LiveVideoChatAdapter(Context context, UserDiscussionGroup to, LiveVideoCommentListFragmet fragment) {
        this.mContext = context;
        this.to = to;
        this.fragment = fragment;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return mObjects == null ? 0 : mObjects.size();
    }

    @Override
    public DiscussionMessage getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so every id shifts when addOrUpdateItems inserts messages
        // at the head.
        return position;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Reuses convertView through its ViewHolder tag. Every view property is set on each bind,
     * because a recycled view still carries the state of the row it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_live_video_chat_msg, null);
            holder = new ViewHolder();
            holder.authorImage = (ImageView) convertView.findViewById(R.id.user_avatar);
            holder.messageText = (TextView) convertView.findViewById(R.id.message_text);
            holder.username = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.tvVerified = (TextView) convertView.findViewById(R.id.tvVerified);
            holder.ivVerfied = (ImageView) convertView.findViewById(R.id.ivVerified);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DiscussionMessage message = getItem(position);

        //set user profile image
        ImageHelper.displayAvatarImage(message.getCreatedByUser().getPhotoThumbUrl(), holder.authorImage);


        //Set user name
        holder.username.setText(message.getCreatedByUsername());

        // A final copy of the holder, so the anonymous listeners below can capture it.
        final ViewHolder itemHolder = holder;
        // Listeners are replaced on every bind, so a recycled view reports the current message and
        // position rather than those of an earlier row.
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(itemHolder.username, message, position);
            }
        });

        holder.authorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(itemHolder.authorImage, message, position);
            }
        });


        // When MakeMojiProxy.isEnabled() is true, the text is converted through MakeMojiProxy
        // before display; otherwise it is set as plain text.
        if (MakeMojiProxy.isEnabled()) {
            MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(message.getText()),
                    holder.messageText);
        } else {
            holder.messageText.setText(message.getText());
        }


        // LinkMovementMethod makes link spans in the message text respond to taps.
        holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.messageText.setTextColor(Color.BLACK);

        // Both verified views are hidden first, so a recycled row from a verified user does not
        // keep the badge. They are shown again only for verified users, tinted with the primary
        // color from AppUtils.
        holder.ivVerfied.setVisibility(View.INVISIBLE);
        holder.tvVerified.setVisibility(View.INVISIBLE);
        if (message.isUserVerified()) {
            holder.tvVerified.setText(message.getVerified_user_label(getContext()));
            AppUtils.setVerifiedDrawable(getContext(), message.getVerified_user_icon(), holder.ivVerfied);
            holder.ivVerfied.setVisibility(View.VISIBLE);
            holder.tvVerified.setVisibility(View.VISIBLE);
            holder.ivVerfied.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
            holder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }

        // Only positions past the highest one seen so far can animate, so scrolling back does not
        // replay the slide. For example, after rows 0 to 5 have been shown, lastPosition is 5:
        // binding row 6 may animate, binding row 3 never does. lastPosition advances even while
        // animation is off.
        if (lastPosition < position) {
            lastPosition = position;
            if (doShowAnimation) {
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_to_bottom);
                convertView.startAnimation(animation);
            }
        }

        return convertView;
    }

    /**
     * Forwards a tap to the registered listener and does nothing when none is set.
     */
    protected final void redirectToSubItemClick(View view, DiscussionMessage currentDiscussion, int currentPosition) {
        if (itemClickListener != null) {
            itemClickListener.onItenClick(view, currentDiscussion, currentPosition);
        }
    }

    /**
     * Returns the same instance on every call. addOrUpdateItems updates it in place.
     */
    public DiscussionMessageAdapter.LastSyncMessageDetail getLastSyncedId() {
        return lastSyncMessageDetail;
    }

    @Override
    public void addItems(List<DiscussionMessage> items) {
        // not used...
    }

    /**
     * Returns early on a null or empty batch, leaving the sync marker unchanged. Items whose id is
     * already listed are skipped, not updated. The rest are inserted at index 0 in batch order.
     * For example, list [A, B] with batch [C, A, D] becomes [C, D, A, B].
     */
    @Override
    public void addOrUpdateItems(List<DiscussionMessage> items) {
        if (items == null || items.size() == 0)
            return;

        // The marker always comes from the batch's first item, even when that item is then skipped
        // as already present.
        lastSyncMessageDetail.setData(items.get(0).getObjectId(), items.get(0).getCached_votes_score());
        localMsgs.clear();
        for (int i = 0; i < items.size(); i++) {
            if (!alreadyContains(items.get(i)))
                localMsgs.add(items.get(i));

        }

        synchronized (mLock) {
            mObjects.addAll(0, localMsgs);
        }
        this.notifyDataSetChanged();

    }

    /**
     * Creates a local message for transmission to service
     *
     * @param text            of message
     * @param bitmap          if there are any image attachments
     * @param isVerifiedGroup whether the message is marked as verified
     * @return the local temporary id
     */
    public String addLocalMessage(String text, Bitmap bitmap, boolean isVerifiedGroup) {
        return addLocalMessage(text, bitmap, isVerifiedGroup, null);
    }


    /**
     * Creates a local message for transmission to service
     *
     * @param text            of message
     * @param bitmap          if there are any image attachments
     * @param isVerifiedGroup whether the message is marked as verified
     * @return the local temporary id
     */
    public String addLocalMessage(String text, Bitmap bitmap, boolean isVerifiedGroup, List<DiscussionMessage> taggedUser) {
        // The sender id and username come from the data context's local user.
        User recipient = AppDelegate.getInstance().getDataContext().getLocalUser();
        String tempId;
        DiscussionMessage msg = new DiscussionMessage();

        // Produces ids such as "local_0" and "local_1", which later stand for the server id in
        // updateItemId.
        tempId = String.format("local_%d", cachedCount++);
        msg.setObjectId(tempId);        //this is just so we don't have duplicate Ids

        msg.setCreatedById(recipient.getObjectId());
        msg.setCreatedByUsername(recipient.getUsername());
        msg.setGroupId(to.getObjectId());
        msg.setHasRead(true);
        msg.setCreatedDate(ConversionHelper.formatAffinityDate(new Date()));
        msg.setText(text);
        // The verified flag is stored as the string "true" or "false".
        msg.setIsVerified(isVerifiedGroup ? "true" : "false");

        msg.setTagged(recipient.getTagged());

        if (bitmap != null) {
            // Stores an immutable copy of the bitmap in its original config, so later changes to
            // the caller's bitmap do not reach the message.
            msg.setBitmap(bitmap.copy(bitmap.getConfig(), false));
        }

        // Avatar URLs are filled in only when a main user is available; otherwise they stay unset.
        MainUser mainUser = AppDelegate.getInstance().getMainUser();
        if (mainUser != null) {
            msg.setUserImage(mainUser.getImgUrl());
            msg.setUserImageThumb(mainUser.getThumbImgUrl());
        }

        // The temporary id is returned even if addItem skipped the message as already present.
        addItem(msg);

        return tempId;
    }

    /**
     * Appends at the tail while holding mLock, then notifies outside the lock.
     */
    public void addItem(DiscussionMessage item) {
        synchronized (mLock) {
            if (!alreadyContains(item))
                mObjects.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Matches on object id. A message whose text equals the fixed marker string also counts as
     * present, so addItem and addOrUpdateItems never add it. The match is exact when the list is
     * empty and ignores case otherwise.
     */
    public boolean alreadyContains(DiscussionMessage item) {

        if (mObjects.size() == 0 && item.getText().equals("kMessage#End$#Chat$=Key"))
            return true;
        for (int i = 0; i < mObjects.size(); i++) {
            if (mObjects.get(i).getObjectId().equals(item.getObjectId()) || item.getText().equalsIgnoreCase("kMessage#End$#Chat$=Key")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every data change goes through here, so the fragment hears about the same updates as the
     * list view.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (fragment != null) {
            fragment.notifyDataSetChanged();
        }
    }

    /**
     * The animation flag stays on after this call, so later rows also slide in until stopAnimation
     * is called.
     */
    public void addItemWithAnimation(DiscussionMessage item) {
        doShowAnimation = true;
        addItem(item);
    }


    /**
     * Removes by equals and does not notify; callers must refresh the view themselves, as
     * updateItemId does.
     */
    public void remove(DiscussionMessage object) {
        mObjects.remove(object);
    }

    public void stopAnimation() {
        doShowAnimation = false;
    }

    /**
     * given original tempId, finds the item and removes it if the provided item is already present,
     * otherwise updates its id to the provided item's id
     */
    public void updateItemId(String originalTempId, DiscussionMessage item) {
        // If the server id is already listed, for example because a synced batch brought the
        // message in first, the local copy is removed instead of renamed.
        synchronized (mLock) {
            for (int i = 0; i < getCount(); i++) {
                DiscussionMessage msg = getItem(i);
                if (msg.getObjectId().equals(originalTempId)) {
                    if (alreadyContains(item)) {
                        remove(msg);
                    } else {
                        msg.setObjectId(item.getObjectId());
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the child views, looked up once for each inflated row.
     */
    private static class ViewHolder {
        private ImageView authorImage;

        private TextView username;

        private TextView messageText;
        private TextView tvVerified;
        private ImageView ivVerfied;
    }
}
