package com.obvomex.ObvoMex.ui.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuListObjectInterface;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuTitleObject;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

/**
 * The menu of feed topics and shortcuts: section titles, then under them a row per feed topic
 * (its logo, round or square as the client draws topics, and its name) or per shortcut button
 * (its image and title). Tapping a topic or a shortcut tells the listener.
 */
public class FeaturedFeedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ENTRY = 1;

    private final BaseActivity activity;
    private final List<MenuListObjectInterface> items;
    private final ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private OnSubItemClickListener onSubItemClickListener;

    public FeaturedFeedRecyclerViewAdapter(BaseActivity activity, List<MenuListObjectInterface> items,
                                           ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape) {
        this.activity = activity;
        this.items = items;
        this.feedTopicShape = feedTopicShape;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener listener) {
        this.onSubItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof MenuTitleObject ? TYPE_TITLE : TYPE_ENTRY;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = AppUtils.dpToPx(activity, 12);
        if (viewType == TYPE_TITLE) {
            TextView title = new TextView(activity);
            title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title.setPadding(padding, padding, padding, padding / 2);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            return new TitleViewHolder(title);
        }
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(padding, padding / 2, padding, padding / 2);
        ImageView icon = new ImageView(activity);
        int side = AppUtils.dpToPx(activity, 40);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(icon, new LinearLayout.LayoutParams(side, side));
        TextView name = new TextView(activity);
        name.setTextColor(Color.DKGRAY);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        nameParams.leftMargin = padding;
        row.addView(name, nameParams);
        return new EntryViewHolder(row, icon, name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final MenuListObjectInterface item = items.get(position);
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).title.setText(((MenuTitleObject) item).getTitle());
            return;
        }
        EntryViewHolder entry = (EntryViewHolder) holder;
        if (item instanceof FeaturedFeeds) {
            FeaturedFeeds feed = (FeaturedFeeds) item;
            entry.name.setText(feed.getName());
            String logo = StringUtils.isBlank(feed.getLogo_image()) && AppSession.getInstance().getCommunity() != null
                    ? AppSession.getInstance().getCommunity().getIconUrl() : feed.getLogo_image();
            ImageHelper.displayAvatarImage(logo, entry.icon, feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE
                    ? ImageHelper.sRectAvatarImageOption : ImageHelper.sAvatarImageOption);
        } else if (item instanceof CTAButtonBean) {
            CTAButtonBean button = (CTAButtonBean) item;
            entry.name.setText(button.getTitle());
            ImageHelper.displayDefaultImage(button.getBackground_image(), entry.icon);
        }
        entry.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSubItemClickListener != null) {
                    onSubItemClickListener.onClick(v, item, holder.getAdapterPosition());
                }
            }
        });
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TitleViewHolder(TextView title) {
            super(title);
            this.title = title;
        }
    }

    static class EntryViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        EntryViewHolder(View row, ImageView icon, TextView name) {
            super(row);
            this.icon = icon;
            this.name = name;
        }
    }
}
