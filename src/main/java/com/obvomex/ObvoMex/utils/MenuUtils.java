package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.dao.DaoMaster;
import com.obvomex.ObvoMex.dao.DirectMessageDao;
import com.obvomex.ObvoMex.data.DataContext;

/**
 * The direct-message item of the profile menu, drawn as its icon with the number of unread
 * messages in the corner.
 */
public class MenuUtils {

    private static final String BADGE_TAG = "dm_badge_count";

    private static DirectMessageDao directMessages;

    private MenuUtils() {
    }

    /**
     * Replaces the item's icon by the badge view. A tap on it selects the item as a tap on the
     * icon would.
     */
    public static void setDMBadgeView(final Activity activity, final MenuItem item) {
        if (activity == null || item == null) {
            return;
        }
        FrameLayout frame = new FrameLayout(activity);
        int size = AppUtils.dpToPx(activity, 48);
        frame.setLayoutParams(new FrameLayout.LayoutParams(size, size));

        ImageView icon = new ImageView(activity);
        int iconSize = AppUtils.dpToPx(activity, 24);
        icon.setImageDrawable(item.getIcon());
        frame.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));

        TextView count = new TextView(activity);
        count.setTag(BADGE_TAG);
        count.setTextColor(Color.WHITE);
        count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        count.setGravity(Gravity.CENTER);
        count.setMinWidth(AppUtils.dpToPx(activity, 16));
        int padding = AppUtils.dpToPx(activity, 3);
        count.setPadding(padding, 0, padding, 0);
        GradientDrawable dot = new GradientDrawable();
        dot.setCornerRadius(AppUtils.dpToPx(activity, 8));
        dot.setColor(AppUtils.getObvomexPrimaryColorCms(activity));
        count.setBackground(dot);
        FrameLayout.LayoutParams countParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        countParams.topMargin = AppUtils.dpToPx(activity, 6);
        countParams.rightMargin = AppUtils.dpToPx(activity, 4);
        frame.addView(count, countParams);

        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }
        });
        item.setActionView(frame);
        updateDMBadge(item);
    }

    /**
     * Shows the unread direct messages on the badge (hidden at 0, "99+" above 99).
     */
    static void updateDMBadge(MenuItem item) {
        View view = item.getActionView();
        TextView count = view == null ? null : (TextView) view.findViewWithTag(BADGE_TAG);
        if (count == null) {
            return;
        }
        int unread = unreadDirectMessages(view.getContext());
        count.setText(unread > 99 ? "99+" : String.valueOf(unread));
        count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Direct messages to the signed-in user that are not read or deleted, from the app's
     * database.
     */
    private static synchronized int unreadDirectMessages(Context context) {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user == null || user.getId() == null) {
            return 0;
        }
        if (directMessages == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DataContext.DATABASE_NAME, null)
                    .getReadableDatabase();
            directMessages = new DaoMaster(db).newSession().getDirectMessageDao();
        }
        return (int) directMessages.queryBuilder()
                .where(DirectMessageDao.Properties.RecipientId.eq(user.getId()),
                        DirectMessageDao.Properties.HasRead.eq(false),
                        DirectMessageDao.Properties.Deleted.eq(false))
                .count();
    }
}
