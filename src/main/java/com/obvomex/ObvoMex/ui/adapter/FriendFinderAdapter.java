/*
 * Binds a paged list of MainUser records to rows of the item_following_new layout for a
 * friend-finding list. Pages arrive through addItems, which appends the users and stores that
 * page's PageInfo on the base adapter, while clear drops the items and resets that info to
 * PageInfo.NULL. getView reuses rows through a ViewHolder kept in the row's tag. It sets each
 * badge, label and button from the user, the app session and the CMS primary color. Taps on the
 * follow button go to the base class's redirectToSubItemClick with the user and the row position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MainUserList;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.ui.custom.CheckableButton;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ViewUtils;

public class FriendFinderAdapter extends BaseSubListAdapter<MainUser> {

    private LayoutInflater mInflater;
    private String currentUserId = null;

    public FriendFinderAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        // Read once at construction, so the adapter must be built after the user manager holds a
        // signed-in user; a later change of account is not picked up here.
        currentUserId = AppDelegate.getUserManager().getUser().getId();
    }

    /**
     * Resets paging as well as items, so the next addItems starts from a fresh page state rather
     * than the last loaded page.
     */
    @Override
    public void clear() {
        super.clear();
        super.setPageInfo(PageInfo.NULL);
    }

    /**
     * A null list is ignored. Otherwise the users go after the existing rows, the page info is
     * replaced by the new list's, and the list is refreshed once for the whole batch.
     */
    public final void addItems(final MainUserList list) {
        if (list != null) {
            super.addAll(list);
            super.setPageInfo(list.getPageInfo());
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final MainUser mainUser = getItem(position);
        // Inflates against the parent for its layout params without attaching, since the list
        // attaches the row itself; the holder caches the child lookups for later reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_following_new, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppUtils.changeImageViewTintColor(getContext(), holder.mStarImage);
        ImageHelper.displayAvatarImage(mainUser.getThumbImgUrl(), holder.profilePicture);
        holder.userName.setText(mainUser.getDisplayName());
        // Sets the follow state from the friend status first; the is_following check further down
        // overwrites it, so that flag decides the final checked state.
        if (mainUser.getFriendStatus() == GuestUser.FriendStatus.FriendStatusIFollow || mainUser.getFriendStatus() == GuestUser.FriendStatus.FriendStatusFriends) {
            holder.btnFollow.setChecked(true);
        } else {
            holder.btnFollow.setChecked(false);
        }
        // Rows are recycled, so every indicator below is set in both branches; leaving one out
        // would keep a previous user's state on screen.
        if (mainUser.isOnline()) {
            holder.status.setVisibility(View.VISIBLE);
            // Decodes the light drawable again on each bind and passes it, with the source color
            // and the CMS primary color, to ViewUtils.replaceColor; the result becomes the status
            // image.
            Bitmap originalBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.light);
            holder.status.setImageBitmap(ViewUtils.replaceColor(originalBitmap, Color.parseColor("#01d5ac"), AppUtils.getObvomexPrimaryColorCms(getContext())));
        } else {
            holder.status.setVisibility(View.GONE);
        }

        // The verified label and icon show when the user is either verified or tagged, and both
        // are tinted with the primary color.
        if (!mainUser.isVarifieduser() && !mainUser.isTaggedUser()) {

            holder.ivVerified.setVisibility(View.GONE);
            holder.tvVerified.setVisibility(View.GONE);
        } else {
            holder.tvVerified.setText(mainUser.getVerified_user_label(getContext()));
            AppUtils.setVerifiedDrawable(getContext(), mainUser.getVerified_user_icon(), holder.ivVerified);
            holder.ivVerified.setVisibility(View.VISIBLE);
            holder.tvVerified.setVisibility(View.VISIBLE);

            holder.ivVerified.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
            holder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
        // Location shows only when the app-wide location setting is on and the user's location is
        // not blank.
        if (AppUtils.isUserLocationEnable() && !StringUtils.isBlank(mainUser.getLocation())) {
            holder.tvAddress.setText(mainUser.getLocation());
            holder.tvAddress.setVisibility(View.VISIBLE);
        } else {
            holder.tvAddress.setVisibility(View.GONE);
        }
        if (mainUser.isObvoMexVip()) {
            // A verified value of "true" or "1", in any letter case, hides the VIP badge even for
            // a VIP user. Otherwise the badge uses the client's subscription small icon, and it is
            // only touched when that icon URL is set.
            if (!StringUtils.isBlank(mainUser.getVerified()) && (mainUser.getVerified().equalsIgnoreCase("true") || mainUser.getVerified().equalsIgnoreCase("1"))) {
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
        if (StringUtils.isBlank(mainUser.getLevel())) {
            holder.tvLevel.setVisibility(View.GONE);
        } else {
            // Lowercased so the tier comparisons below ignore letter case.
            String levelText = mainUser.getLevel().toLowerCase();
            String resLevelText = AppUtils.getSupporterLevelDisplay(levelText, mainUser.getDisplayLevel());
            String programName = "";
            // Only VIP users get a program name, with "VIP" used when the client's subscription
            // controls give none; for everyone else it stays empty.
            if (mainUser.isObvoMexVip()) {
                programName = AppSession.getInstance().getObvoMexClient().getSubscription_controls().getSubscription_program_name();
                if (StringUtils.isBlank(programName)) {
                    programName = "VIP";
                }
            }

            // For the four tier levels the program name is put in front. For example, VIP with a
            // display value of "Gold" gives "VIP - Gold", and a blank display value gives just
            // "VIP".
            if (levelText.equals("platinum") || levelText.equals("gold") || levelText.equals("silver") || levelText.equals("bronze")) {
                if (StringUtils.isBlank(resLevelText)) {
                    resLevelText = programName;
                } else {
                    resLevelText = programName + " - " + resLevelText;
                }
            }

            // For a non-VIP tier user the step above built " - Gold" from an empty program name.
            // Cutting two characters leaves " Gold", and the trim when the text is set gives
            // "Gold".
            if (!StringUtils.isBlank(resLevelText) && StringUtils.isBlank(programName)
                    && (levelText.equals("platinum") || levelText.equals("gold") || levelText.equals("silver") || levelText.equals("bronze"))) {
                resLevelText = resLevelText.substring(2);
            }

            holder.tvLevel.setText(resLevelText.trim());
            holder.tvLevel.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            // The same "true"/"1" verified value that hides the VIP badge also hides the level
            // label.
            if (!StringUtils.isBlank(mainUser.getVerified()) && (mainUser.getVerified().equalsIgnoreCase("true") || mainUser.getVerified().equalsIgnoreCase("1"))) {
                holder.tvLevel.setVisibility(View.GONE);
            } else {
                holder.tvLevel.setVisibility(View.VISIBLE);
            }
        }
        holder.tvTime.setVisibility(View.GONE);

        holder.btnFollow.setVisibility(View.VISIBLE);
        if (mainUser.getIs_following()) {
            holder.btnFollow.setChecked(true);
        } else {
            holder.btnFollow.setChecked(false);
        }
        // The listener is replaced on each bind, so it captures this row's user and position
        // rather than those the recycled view showed before.
        holder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, mainUser, position);
            }
        });


        convertView.setBackgroundColor(Color.WHITE);
        // Hides the follow button for users on the signed-in user's ignored list and for the
        // session's own user. This must run after the button is made visible above.
        if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mainUser.getId()) || mainUser.getId().equals(AppSession.getInstance().getMainUser().getId())) {
            holder.btnFollow.setVisibility(View.GONE);
        }

        // The star shows only for users flagged as friends.
        if (mainUser.getIs_friend()) {
            holder.starImg.setVisibility(View.VISIBLE);
        } else {
            holder.starImg.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated, so rebinding a
     * recycled row skips the findViewById calls.
     */
    private static class ViewHolder {
        ImageView profilePicture;
        TextView userName;
        CheckableButton btnFollow;
        ImageView status;
        TextView tvLevel;
        TextView tvAddress;
        TextView tvVerified;
        TextView tvTime;
        ImageView ivVerified;
        ImageView ivVip;
        View starImg;
        ImageView mStarImage;

        public ViewHolder(View convertView) {
            profilePicture = (ImageView) convertView.findViewById(R.id.user_imageview);
            userName = (TextView) convertView.findViewById(R.id.username);
            btnFollow = (CheckableButton) convertView.findViewById(R.id.btnFollow);
            status = (ImageView) convertView.findViewById(R.id.status_imageview);
            tvLevel = (TextView) convertView.findViewById(R.id.tvLevel);
            tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            tvVerified = (TextView) convertView.findViewById(R.id.tvVerified);
            tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            ivVerified = (ImageView) convertView.findViewById(R.id.iverified);
            ivVip = (ImageView) convertView.findViewById(R.id.ivVip);
            starImg = convertView.findViewById(R.id.star_imageview);
            mStarImage = (ImageView) convertView.findViewById(R.id.mStarImage);
        }
    }
}
