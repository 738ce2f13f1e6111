/*
 * Binds GroupItem rows showing the group title, a lock or status icon and one of three buttons. A
 * constructor flag fixes the mode: when set, every row shows only the leave button; otherwise the
 * item's membership status chooses between an active join button and a disabled status button.
 * Leave and join taps go to redirectToSubItemClick from BaseSubListAdapter with the item and
 * position. The CMS primary colour is read once at construction and tints the status icon and the
 * join button background.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;

public class GroupAdapter<T> extends BaseSubListAdapter<GroupItem> {
    /**
     * When true, every row shows the leave button whatever the membership status.
     */
    private final boolean doShowLeaveGroup;
    /**
     * Read once in the constructor, so later changes to the CMS colour do not reach this adapter.
     */
    private final int appColor;
    private final Context mContext;

    public GroupAdapter(Context mContext, boolean doShowLeaveGroup) {
        super(mContext);
        this.appColor = AppUtils.getObvomexPrimaryColorCms(mContext);
        this.mContext = mContext;
        this.doShowLeaveGroup = doShowLeaveGroup;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupItem item = (GroupItem) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_groups, null);
            // Child views are looked up only when a row is inflated; recycled rows reuse the
            // holder from the tag.
            holder = new ViewHolder();
            holder.ivRowLock = (ImageView) convertView.findViewById(R.id.item_group_iv_status);
            holder.tvGroupName = (TextView) convertView.findViewById(R.id.item_group_tv_title);
            holder.btnLeaveGroup = (Button) convertView.findViewById(R.id.item_group_btn_leave);
            holder.btnJoinGroup = (Button) convertView.findViewById(R.id.item_group_btn_join);
            holder.btnAlreadyJoinGroup=(Button)convertView.findViewById(R.id.item_group_btn_joined);
            convertView.setTag(holder);
        } else {
            // there is a view available for reuse
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ivRowLock.setColorFilter(appColor);

        holder.tvGroupName.setText(item.getTitle());

        holder.ivRowLock.setColorFilter(appColor);

        setButtonsAsPerStatus(holder, item, position);

        return convertView;
    }

    /**
     * Each branch sets the visibility of all three buttons, so a recycled row never keeps a button
     * from its previous item.
     */
    private void setButtonsAsPerStatus(ViewHolder holder, final GroupItem item, final int position) {
        if (doShowLeaveGroup) {
            holder.btnLeaveGroup.setVisibility(View.VISIBLE);
            holder.btnLeaveGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToSubItemClick(v, item, position);
                }
            });

            holder.btnJoinGroup.setVisibility(View.GONE);
            holder.btnAlreadyJoinGroup.setVisibility(View.GONE);
        } else {
            holder.btnLeaveGroup.setVisibility(View.GONE);

            GroupItem.groupState state = item.getMembership_status();
            // Only JOIN gets a clickable button; every other status falls to the disabled status
            // button.
            if (state == GroupItem.groupState.JOIN) {
                holder.btnJoinGroup.setVisibility(View.VISIBLE);
                holder.btnJoinGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redirectToSubItemClick(v, item, position);
                    }
                });

                ((GradientDrawable) holder.btnJoinGroup.getBackground()).setColor(appColor);
                holder.btnAlreadyJoinGroup.setVisibility(View.GONE);
            } else {
                holder.btnJoinGroup.setVisibility(View.GONE);
                holder.btnAlreadyJoinGroup.setVisibility(View.VISIBLE);
                setButtonText(holder.btnAlreadyJoinGroup, state);
            }
        }
        // Set in both modes: locked groups get the lock icon and all others the success icon.
        holder.ivRowLock.setImageResource(item.isLocked() ? R.drawable.locked_icon : R.drawable.success_icon);
    }

    /**
     * Disables the button and dims it to half opacity; JOINED, REJECTED and REQUESTED each get
     * their own string, and any other status leaves the text empty.
     */
    private void setButtonText(Button btnAlreadyJoinGroup, GroupItem.groupState state) {
        String text = "";
        btnAlreadyJoinGroup.setEnabled(false);
        btnAlreadyJoinGroup.setAlpha(0.5f);

        switch (state) {
            case JOINED:
                text = mContext.getString(R.string.btn_text_joined_group);
                break;
            case REJECTED:
                text = mContext.getString(R.string.btn_text_rejected_group);
                break;
            case REQUESTED:
                text = mContext.getString(R.string.btn_text_request_group);
                break;
        }
        btnAlreadyJoinGroup.setText(text);
    }

    /**
     * Static so it holds no reference to the adapter; fields are filled in getView on inflation.
     */
    private static class ViewHolder {
        public TextView tvGroupName;
        public Button btnLeaveGroup;
        public Button btnJoinGroup;
        public ImageView ivRowLock;
        public Button btnAlreadyJoinGroup;
    }
}
