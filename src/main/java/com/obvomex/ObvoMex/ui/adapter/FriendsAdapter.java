/*
 * Binds GuestUser records to rows of the item_following_new layout, showing the avatar, online
 * dot, VIP badge, level or verified label, location and a follow button. The host screen
 * configures the adapter through setters. setDisplayFollowButton decides whether the follow button
 * can appear at all, and the online-status and friends-map setters store values on the adapter.
 * getView reuses rows through a ViewHolder kept in the row's tag and rebinds every view for the
 * current user. Taps on the avatar and on the follow button both go to the base class's
 * redirectToSubItemClick with the user and position.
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

import java.util.Collection;
import java.util.HashMap;

public class FriendsAdapter extends BaseSubListAdapter<GuestUser> {

    private boolean displayOnlineStatus;
    /**
     * Defaults to false, so follow buttons stay hidden until setDisplayFollowButton(true) is
     * called. It is read on each bind, so a change shows once rows are redrawn.
     */
    private boolean displayFollowButton;

    HashMap<String,String> friendsMap=new HashMap<>();

    public FriendsAdapter(Context context) {
        super(context);
    }

    public void setDisplayOnlineStatus(boolean displayOnlineStatus) {
        this.displayOnlineStatus = displayOnlineStatus;
    }

    public void setOnFriendsStatus(HashMap<String, String> friendsMap) {
        // Keeps the given map reference itself rather than copying its entries.
        this.friendsMap = friendsMap;
    }

    /**
     * {@link android.widget.ListAdapter} Implementation
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates a new row only when no recycled one is given, and stores each child lookup in
        // the holder kept as the view's tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_following_new, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.user_imageview);
            holder.status = (ImageView) convertView.findViewById(R.id.status_imageview);
            holder.starImg = convertView.findViewById(R.id.star_imageview);
            holder.userName = (TextView) convertView.findViewById(R.id.username);
            holder.tvLevel = (TextView) convertView.findViewById(R.id.tvLevel);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.tvVerified = (TextView) convertView.findViewById(R.id.tvVerified);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.ivVerified = (ImageView) convertView.findViewById(R.id.iverified);
            holder.ivVip = (ImageView) convertView.findViewById(R.id.ivVip);
            holder.btnFollow = (CheckableButton) convertView.findViewById(R.id.btnFollow);
            holder.mStarImage = (ImageView) convertView.findViewById(R.id.mStarImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppUtils.changeImageViewTintColor(getContext(),holder.mStarImage);
        final GuestUser user = getItem(position);
        ImageHelper.displayAvatarImage(user.getThumbImgUrl(), holder.image);
        GuestUser.FriendStatus friendStatus = user.getFriendStatus();
        // Checked for any status other than none or they-follow; the is_following check below then
        // overwrites this, so that flag decides the final state.
        if (friendStatus == GuestUser.FriendStatus.FriendStatusNone || friendStatus == GuestUser.FriendStatus.FriendStatusTheyFollow) {
            holder.btnFollow.setChecked(false);
        } else {
            holder.btnFollow.setChecked(true);
        }

        if(user.getIs_friend()){
            holder.starImg.setVisibility(View.VISIBLE);
        } else {
            holder.starImg.setVisibility(View.GONE);
        }

        if(user.getIs_following()){
            holder.btnFollow.setChecked(true);
        } else {
            holder.btnFollow.setChecked(false);
        }

        // The button shows only when it is enabled on the adapter and the row is not the session's
        // own user.
        if (displayFollowButton && !user.getId().equals(AppSession.getInstance().getMainUser().getId())) {
            holder.btnFollow.setVisibility(View.VISIBLE);
        } else {
            holder.btnFollow.setVisibility(View.GONE);
        }

        String discussion = String.format("<font color='black'><b>%s</b></font> ", StringUtils.capitalizeFirstLetter(user.getUsername()));
        if (user.getLastPublicMessage() != null && user.getLastPublicMessage().getGroup() != null && user.getLastPublicMessage().getGroup().getName() != null) {
            discussion += getContext().getString(R.string.format_was_in) + " <font color='black'>" + user.getLastPublicMessage().getGroup().getName() + "</font>";
        }
        // Rows are recycled, so each indicator from here on is set in both branches; otherwise a
        // previous user's state would remain.
        if (user.isOnline()) {
            holder.status.setVisibility(View.VISIBLE);
            Bitmap originalBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.light);
            // Passes the freshly decoded light bitmap, the source color and the CMS primary color
            // to ViewUtils.replaceColor, and shows the result as the status dot.
            holder.status.setImageBitmap(ViewUtils.replaceColor(originalBitmap, Color.parseColor("#01d5ac"), AppUtils.getObvomexPrimaryColorCms(getContext())));
        } else {
            holder.status.setVisibility(View.GONE);
        }
        holder.userName.setText(user.getDisplayName());
        // Location shows only when the app-wide location setting is on and the user has a
        // non-blank location.
        if (AppUtils.isUserLocationEnable() && !StringUtils.isBlank(user.getLocation())) {
            holder.tvAddress.setText(user.getLocation());
            holder.tvAddress.setVisibility(View.VISIBLE);
        } else {
            holder.tvAddress.setVisibility(View.GONE);
        }
        if (user.isObvoMexVip()) {
            // A verified value of "true" or "1", in any letter case, hides the VIP badge.
            // Otherwise the subscription small icon is shown, but only when its URL is set.
            if (!StringUtils.isBlank(user.getVerified()) && (user.getVerified().equalsIgnoreCase("true") || user.getVerified().equalsIgnoreCase("1"))) {
                holder.ivVip.setVisibility(View.GONE);
            } else {
                SubscriptionControlBean subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                if (!StringUtils.isBlank(subscriptionControl.getSubscription_small_icon())) {
                    holder.ivVip.setVisibility(View.VISIBLE);
                    ImageHelper.displayDefaultImage(subscriptionControl.getSubscription_small_icon(), holder.ivVip);
                }
            }
        } else {
            holder.ivVip.setVisibility(View.GONE);
        }
        if (StringUtils.isBlank(user.getLevel())) {
            holder.tvLevel.setVisibility(View.GONE);
        } else {
            // Lowercased so the tier names match whatever letter case the server sends.
            String levelText = user.getLevel().toLowerCase();
            String resLevelText = AppUtils.getSupporterLevelDisplay(levelText, user.getDisplayLevel());
            String programName = "";
            // Only VIP users get a program name, with "VIP" used when the client gives none.
            if (user.isObvoMexVip()) {
                programName = AppSession.getInstance().getObvoMexClient().getSubscription_controls().getSubscription_program_name();
                if (StringUtils.isBlank(programName)) {
                    programName = "VIP";
                }
            }
            boolean tierLevel = levelText.equals("platinum") || levelText.equals("gold") || levelText.equals("silver") || levelText.equals("bronze");
            // For a tier level the program name is put in front. For example, VIP with a display
            // value of "Gold" gives "VIP - Gold", and a blank display value gives just "VIP".
            if (tierLevel) {
                if (StringUtils.isBlank(resLevelText)) {
                    resLevelText = programName;
                } else {
                    resLevelText = programName + " - " + resLevelText;
                }
            }

            // For a non-VIP tier user the step above built " - Gold". Cutting two characters
            // leaves " Gold", which is set as it is.
            if (tierLevel && !StringUtils.isBlank(resLevelText) && StringUtils.isBlank(programName)) {
                resLevelText = resLevelText.substring(2);
            }
            // Only the text and color are set here; the label's visibility is decided in the
            // verified check below.
            holder.tvLevel.setText(resLevelText);
            holder.tvLevel.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
        // A verified or tagged user shows the tinted verified label and icon, and the level label
        // is hidden. Otherwise the level label shows whenever the level is not blank.
        if (user.isVarifieduser() || user.isTaggedUser()) {
            holder.tvVerified.setText(user.getVerified_user_label(getContext()));
            AppUtils.setVerifiedDrawable(getContext(), user.getVerified_user_icon(), holder.ivVerified);
            holder.ivVerified.setVisibility(View.VISIBLE);
            holder.tvVerified.setVisibility(View.VISIBLE);
            holder.ivVerified.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
            holder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            holder.tvLevel.setVisibility(View.GONE);
        } else {
            holder.tvLevel.setVisibility(StringUtils.isBlank(user.getLevel()) ? View.GONE : View.VISIBLE);
            holder.ivVerified.setVisibility(View.GONE);
            holder.tvVerified.setVisibility(View.GONE);
        }
        // The time label is never shown in this list.
        holder.tvTime.setVisibility(View.GONE);

        // Both listeners are replaced on each bind so they capture this row's user and position.
        // The clicked view is passed along as well.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v,user, position);
            }
        });


        holder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v,user, position);
            }
        });

        return convertView;
    }

    @Override
    public void addAll(Collection<? extends GuestUser> collection) {
        // Passes the collection straight to the base adapter with no extra handling.
        super.addAll(collection);
    }

    public void setDisplayFollowButton(boolean displayFollowButton) {
        this.displayFollowButton = displayFollowButton;
    }

    /**
     * Caches the row's child views; getView fills it once per inflated row and reads it back from
     * the tag when the row is reused.
     */
    private static class ViewHolder {
        public ImageView image;
        public ImageView status;
        public View starImg;
        public TextView userName;
        public TextView discassion;
        private CheckableButton btnFollow;
        public ImageView ivVerified;
        public ImageView ivVip;
        public TextView tvVerified;
        public TextView tvLevel;
        public TextView tvAddress;
        public TextView tvTime;
        public ImageView mStarImage;
    }
}
