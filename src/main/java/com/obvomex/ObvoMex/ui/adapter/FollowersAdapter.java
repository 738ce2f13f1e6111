/*
 * Binds a list of users in follower rows. Each row shows the avatar, a follow button, an online
 * dot recoloured to the primary colour, a verified label, an optional location, a VIP icon and a
 * level label. Each bind recomputes the follow button's checked state and visibility from the
 * user's friend status, the is_friend flag, displayFollowButton, whether the row is the main user
 * and the ignored-users list. Taps on the avatar and the follow button go to
 * redirectToSubItemClick with the row's user and position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.ui.custom.CheckableButton;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ViewUtils;

import java.util.HashMap;

public class FollowersAdapter extends BaseSubListAdapter<GuestUser> {

    /**
     * Read on every bind, so a change only shows in rows that are bound again.
     */
    private boolean displayFollowButton;
    HashMap<String, String> friendsMap = new HashMap<>();

    public FollowersAdapter(Context context) {
        super(context);
    }

    public void setDisplayFollowButton(boolean displayFollowButton) {
        this.displayFollowButton = displayFollowButton;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to it are seen here.
     */
    public void setOnFriendsStatus(HashMap<String, String> friendsMap) {
        this.friendsMap = friendsMap;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final GuestUser follower = getItem(position);

        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(getContext(), R.layout.item_follower_new, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The star tint is reapplied on every bind.
        AppUtils.changeImageViewTintColor(getContext(),viewHolder.mStarImage);
        ImageHelper.displayAvatarImage(follower.getThumbImgUrl(), viewHolder.ivUserPicture);


        GuestUser.FriendStatus status = follower.getFriendStatus();
        // None and TheyFollow leave the button unchecked; any other status checks it.
        if (status == GuestUser.FriendStatus.FriendStatusNone || status == GuestUser.FriendStatus.FriendStatusTheyFollow) {
            viewHolder.btnFollow.setChecked(false);
        } else {
            viewHolder.btnFollow.setChecked(true);
        }

        // This block sets the final checked state, overriding the status branch above. A friend is
        // checked, and its status object is updated to FriendStatusFriends; anyone else is
        // unchecked.
        if (follower.getIs_friend()) {
            viewHolder.starImg.setVisibility(View.VISIBLE);
            viewHolder.btnFollow.setChecked(true);
            follower.setFriendStatus(GuestUser.FriendStatus.FriendStatusFriends);
        } else {
            viewHolder.starImg.setVisibility(View.GONE);
            viewHolder.btnFollow.setChecked(false);
        }

        // The button shows only when displayFollowButton is on and the row is not the main user's
        // own entry.
        if (displayFollowButton && !follower.getId().equals(AppSession.getInstance().getMainUser().getId())) {
            viewHolder.btnFollow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnFollow.setVisibility(View.GONE);
        }

        // display online/offline status
        if (follower.isOnline()) {
            viewHolder.status.setVisibility(View.VISIBLE);
            // The online icon is decoded and recoloured on every bind: pixels of the given colour
            // are replaced with the primary colour.
            Bitmap oldIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.light);
            Bitmap newIcon = ViewUtils.replaceColor(oldIcon, Color.parseColor("#01d5ac"), AppUtils.getObvomexPrimaryColorCms(getContext()));
            viewHolder.status.setImageBitmap(newIcon);
        } else {
            viewHolder.status.setVisibility(View.GONE);
        }

        // display verified user
        if (follower.isVarifieduser() || follower.isTaggedUser()) {

            viewHolder.tvVerified.setText(follower.getVerified_user_label(getContext()));
            AppUtils.setVerifiedDrawable(getContext(), follower.getVerified_user_icon(), viewHolder.ivVerified);
            viewHolder.ivVerified.setVisibility(View.VISIBLE);
            viewHolder.tvVerified.setVisibility(View.VISIBLE);
            viewHolder.ivVerified.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
            viewHolder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        } else {
            viewHolder.ivVerified.setVisibility(View.GONE);
            viewHolder.tvVerified.setVisibility(View.GONE);
        }


        // display user location
        if (AppUtils.isUserLocationEnable() && !StringUtils.isBlank(follower.getLocation())) {
            viewHolder.tvAddress.setText(follower.getLocation());
            viewHolder.tvAddress.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvAddress.setVisibility(View.GONE);
        }

        // Display vip icon
        if (follower.isObvoMexVip()) {

                // Hide vip icon for verified user
                if (!StringUtils.isBlank(follower.getVerified()) && (follower.getVerified().equalsIgnoreCase("true") || follower.getVerified().equalsIgnoreCase("1"))) {
                    viewHolder.ivVip.setVisibility(View.GONE);
                } else {
                    // Display vip icon
                    SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                    if (!StringUtils.isBlank(subscriptionControlBean.getSubscription_small_icon())) {
                        viewHolder.ivVip.setVisibility(View.VISIBLE);
                        ImageHelper.displayDefaultImage(subscriptionControlBean.getSubscription_small_icon(), viewHolder.ivVip);
                    }
                }
        } else {
            viewHolder.ivVip.setVisibility(View.GONE);
        }

        // display level name
        if (StringUtils.isBlank(follower.getLevel())) {
            viewHolder.tvLevel.setVisibility(View.GONE);
        } else {

            // Lower-cased so "Gold" and "gold" both match the metal levels below.
            String level = follower.getLevel().toLowerCase();
            String displayLevel = follower.getDisplayLevel();
            String level_name = AppUtils.getSupporterLevelDisplay(level,displayLevel);

            String vipName = "";
            // Non-VIP users keep an empty vipName. VIP users get the subscription program name, or
            // "VIP" when it is blank.
            if (follower.isObvoMexVip()) {
                vipName = AppSession.getInstance().getObvoMexClient().getSubscription_controls().getSubscription_program_name();
                if (StringUtils.isBlank(vipName)) {
                    vipName = "VIP";
                }
            }

            // Prefix the level name with the VIP name for the metal levels
            if (level.equals("platinum")) {
                if (StringUtils.isBlank(level_name)) {
                    level_name = vipName;
                } else {
                    level_name = vipName + " - " + level_name;
                }
            } else if (level.equals("gold")) {
                if (StringUtils.isBlank(level_name)) {
                    level_name = vipName;
                } else {
                    level_name = vipName + " - " + level_name;
                }
            } else if (level.equals("silver")) {
                if (StringUtils.isBlank(level_name)) {
                    level_name = vipName;
                } else {
                    level_name = vipName + " - " + level_name;
                }
            } else if (level.equals("bronze")) {
                if (StringUtils.isBlank(level_name)) {
                    level_name = vipName;
                } else {
                    level_name = vipName + " - " + level_name;
                }
            }

            // if vip Name is empty remove [-] dash from vip name and super vip name
            if (!StringUtils.isBlank(level_name) && StringUtils.isBlank(vipName) && level_name.startsWith(" - ")) {
                level_name = level_name.substring(2);
            }

            // Set Level name
            viewHolder.tvLevel.setText(level_name.trim());
            viewHolder.tvLevel.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));



            // hide level name for verified user
            if (!StringUtils.isBlank(follower.getVerified()) && (follower.getVerified().equalsIgnoreCase("true") || follower.getVerified().equalsIgnoreCase("1"))) {
                viewHolder.tvLevel.setVisibility(View.GONE);
            } else {
                viewHolder.tvLevel.setVisibility(View.VISIBLE);
            }

        }

        // Runs after the visibility set above, so ignored users lose the button here.
        if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(follower.getId())) {
            viewHolder.btnFollow.setVisibility(View.GONE);
        }

        // The time field is always hidden in this list.
        viewHolder.tvTime.setVisibility(View.GONE);

        viewHolder.tvUserName.setText(follower.getDisplayName());
        // Listeners are set on every bind so a recycled view reports the current user and
        // position.
        viewHolder.ivUserPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, follower, position);
            }
        });

        viewHolder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToSubItemClick(view, follower, position);
            }
        });
        return view;
    }

    /**
     * Looks up all row views once, when a new row is inflated. getView keeps the holder as the
     * row's tag and reuses it when the row is recycled.
     */
    private static class ViewHolder {
        private ImageView ivUserPicture,ivVerified,ivVip,mStarImage;
        private TextView tvUserName, tvLevel, tvAddress,tvVerified,tvTime;
        private CheckableButton btnFollow;
        private View starImg;
        public ImageView status;

        private ViewHolder(View view) {
            ivUserPicture = (ImageView) view.findViewById(R.id.user_imageview);
            tvUserName = (TextView) view.findViewById(R.id.username);
            btnFollow = (CheckableButton) view.findViewById(R.id.btnFollow);
            starImg = (View) view.findViewById(R.id.star_imageview);
            status = (ImageView) view.findViewById(R.id.status_imageview);
            tvLevel = (TextView) view.findViewById(R.id.tvLevel);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            tvVerified = (TextView) view.findViewById(R.id.tvVerified);
            tvTime= (TextView) view.findViewById(R.id.tvTime);
            ivVerified = (ImageView) view.findViewById(R.id.iverified);
            ivVip = (ImageView) view.findViewById(R.id.ivVip);
            mStarImage = (ImageView) view.findViewById(R.id.mStarImage);
        }
    }

}
