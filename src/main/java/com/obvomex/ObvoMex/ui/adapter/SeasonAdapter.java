/*
 * Binds a list of feed items to season rows in a RecyclerView. Each row shows a title, a thumbnail
 * loaded through ImageHelper with a loader overlay, an optional rating and release date, and a
 * friends-viewed count, all tinted by an optional MovieThemeInfo. notify replaces the item list
 * and the theme together and redraws every row, while addAll appends to the same list without
 * redrawing. Pagination is only stored here for callers to read back. Row clicks go to the
 * listener given at construction, together with the row's layout position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.ui.widget.FriendsWhoViewedLL;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.ViewHolder> {
    /**
     * Must be non-null before any row is clicked, because ViewHolder.onClick calls it without a
     * check.
     */
    OnClickListItemListener listener;
    private Context context;
    /**
     * Backing list, which must be non-null because getItemCount reads its size. addAll and
     * getAllItems work on this same list object.
     */
    private ArrayList<NewsFeedItem> seasionObjects;
    private NewsFeedPagination pagination;
    private MovieThemeInfo themeInfo;

    public SeasonAdapter(Context context, ArrayList<NewsFeedItem> seasionObjects, OnClickListItemListener listener) {
        this.context = context;
        this.listener = listener;
        this.seasionObjects = seasionObjects;
    }

    /**
     * Replaces both the list and the theme, then redraws every row. A null theme makes later binds
     * skip all theme coloring.
     */
    public void notify(ArrayList<NewsFeedItem> seasionObjects, MovieThemeInfo themeInfo) {
        this.seasionObjects = seasionObjects;
        this.themeInfo = themeInfo;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_season, parent, false);
        return new ViewHolder(v);
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    public NewsFeedPagination getPagination() {
        return this.pagination;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Any exception while binding (missing content or an unparsable theme color) is
        // logged. The row stays partly bound instead of crashing the list.
        try {
            final NewsFeedItemContent content = seasionObjects.get(position).getContent();

            holder.seasonTitle.setText(content.getTitle());

            // A row without a thumbnail is cleared to transparent and its loader hidden, so a
            // recycled row does not show the previous item's image or a stale spinner.
            if (content.getImages() == null || content.getImages().getThumbnail() == null) {
                holder.imageView.setImageResource(android.R.color.transparent);
                holder.loaderview.setVisibility(View.GONE);
            } else {
            ImageHelper.displayMovieImage(content.getImages().getThumbnail().getOriginalUrl(), holder.imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    // Clears the old bitmap and shows the tinted loader while the new image loads.
                    holder.imageView.setImageResource(android.R.color.transparent);
                    AppUtils.changeIndeterminateProgressColor(context, holder.progressBar);
                    holder.loaderview.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    holder.loaderview.setVisibility(View.GONE);
                    // A null bitmap leaves the transparent placeholder that onLoadingStarted set.
                    if (loadedImage == null) {
                        return;
                    }
                    holder.imageView.setImageBitmap(loadedImage);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // Cancel and failure only hide the loader, so the image stays transparent.
                    super.onLoadingCancelled(imageUri, view);
                    holder.loaderview.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    holder.loaderview.setVisibility(View.GONE);
                }

            });
            }

            // A null or whitespace-only rating hides the view. The text is still set on the next
            // line either way.
            if (content.getRating() == null || content.getRating().trim().isEmpty()) {
                holder.rating.setVisibility(View.GONE);
            } else {
                holder.rating.setVisibility(View.VISIBLE);
            }
            holder.rating.setText(content.getRating());
            try {
                // This inner catch keeps a failure in the friends-viewed widget from skipping the
                // count, date and theme steps that follow.
                holder.layoutWhoView.checkifFriendsWhoViewdEnabled(seasionObjects.get(position).getFriend_view_count());
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.viewCount.setText(String.valueOf(seasionObjects.get(position).getFriend_view_count()));

            // Unlike the rating, a whitespace-only date is still shown. Only a null or empty date
            // hides the view.
            if (content.getRelease_date() == null || content.getRelease_date().isEmpty()) {
                holder.seasonDate.setVisibility(View.GONE);
            } else {
                holder.seasonDate.setVisibility(View.VISIBLE);
            }
            // Appending "" turns a null date into the text "null", although the view is hidden in
            // that case.
            holder.seasonDate.setText(content.getRelease_date() + "");

            // Color.parseColor throws IllegalArgumentException on a malformed string, and the
            // outer catch then skips the remaining color steps. For example, a bad date color
            // leaves the title colored but the count, icon, rating and background unchanged. The
            // rating reuses the title color.
            if (themeInfo != null) {
                holder.seasonTitle.setTextColor(Color.parseColor(themeInfo.getTitle_color()));
                holder.seasonDate.setTextColor(Color.parseColor(themeInfo.getDate_color()));

                holder.viewCount.setTextColor(Color.parseColor(themeInfo.getNumber_of_views_color()));
                holder.viewUserIcon.setColorFilter(Color.parseColor(themeInfo.getNumber_of_views_color()));
                holder.rating.setTextColor(Color.parseColor(themeInfo.getTitle_color()));
                holder.itemView.setBackgroundColor(Color.parseColor(themeInfo.getRow_bg_Color()));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the first view has been laid out, copies its measured height into the layout params of
     * the other two views. Only the params field is assigned here, and no setLayoutParams or
     * requestLayout call follows.
     */
    private void getAndSetHeightOfView(final View view, final View viewH, final View viewH2) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = view.getHeight();
                // The listener is removed on its first callback, so the copy runs once per call of
                // this method.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                viewH.getLayoutParams().height = height;
                viewH2.getLayoutParams().height = height;
            }
        });

    }

    @Override
    public int getItemCount() {
        return seasionObjects.size();
    }

    /**
     * Appends in place without notifying, so callers must trigger a redraw themselves. A null list
     * is ignored.
     */
    public void addAll(List<NewsFeedItem> data) {
        if (data != null) {
            seasionObjects.addAll(data);
        }
    }

    public void setThemeInfo(MovieThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
    }

    public interface OnClickListItemListener {
        void onClickItem(View view, int position);
    }

    /**
     * Returns the live backing list, so changes a caller makes to it change what the adapter
     * shows.
     */
    public ArrayList<NewsFeedItem> getAllItems() {
        return this.seasionObjects;
    }

    /**
     * Looks up its child views once when it is created and registers itself as the click handler
     * for the whole row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final FriendsWhoViewedLL layoutWhoView;
        private ImageView imageView, viewUserIcon;
        private TextView seasonTitle, seasonDate, rating, viewCount;
        private ProgressBar progressBar;
        private View loaderview;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            layoutWhoView = (FriendsWhoViewedLL) itemView.findViewById(R.id.layout_who_view);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            viewUserIcon = (ImageView) itemView.findViewById(R.id.viewUserIcon);
            seasonTitle = (TextView) itemView.findViewById(R.id.seasonTitle);
            seasonDate = (TextView) itemView.findViewById(R.id.seasonDate);
            rating = (TextView) itemView.findViewById(R.id.rating);
            viewCount = (TextView) itemView.findViewById(R.id.tvCount);
            loaderview = itemView.findViewById(R.id.loaderview);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);


        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition reports the position from the last layout pass, which can differ
            // from the adapter position while updates are pending.
            listener.onClickItem(view, getLayoutPosition());
        }
    }

}
