/*
 * Binds a list of CTAButtonBean entries to tappable tiles, each with an optional background image
 * and title. Styling comes from one of two sources, chosen by constructor. One is the home screen
 * settings from AppSession. The other is a featured feed looked up by id, which also fixes tile
 * size by device type and may add a border drawn from a shared GradientDrawable. Non-featured
 * tiles take their size from each bean instead. Taps go to a CtaClickedListener set through the
 * chainable setCtaClickListener.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.HomeScreenBean;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.List;

public class HomeSlidingViewAdapter extends RecyclerView.Adapter<HomeSlidingViewAdapter.SlidingViewHolder> {
    private Context mContext;
    private List<CTAButtonBean> dynamicViews;
    private CtaClickedListener ctaClickListener;
    private static final String TAG = HomeSlidingViewAdapter.class.getSimpleName();
    private Typeface typeface;
    private boolean isFeaturedScreen = false;
    private FeaturedFeeds mFeaturedFeed;
    /**
     * Featured tile size in pixels, set only by the featured constructor and applied once per
     * holder.
     */
    private int height, width;
    /**
     * May be null; onBindViewHolder then only sets the title.
     */
    HomeScreenBean homeScreenBean;
    /**
     * One drawable shared by every bordered tile.
     */
    GradientDrawable gd;
    /**
     * Stays 0 unless the feed enables a border, leaving padding and stroke at zero width.
     */
    private int borderWidth;

    public HomeSlidingViewAdapter(Context mContext, List<CTAButtonBean> dynamicViews) {
        // This constructor leaves mFeaturedFeed, gd and the size fields unset; those paths never
        // run because isFeaturedScreen stays false.
        homeScreenBean = AppSession.getInstance().getObvoMexClient().getHome_screen();
        this.dynamicViews = dynamicViews;
        this.mContext = mContext;
        // Must be set before any holder is created, since SlidingViewHolder reads it in its
        // constructor.
        typeface = Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Bold.ttf");
    }

    public HomeSlidingViewAdapter(Context mContext, List<CTAButtonBean> dynamicViews, boolean isFeaturedScreen, int feedID) {
        typeface = Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Bold.ttf");
        // The result is dereferenced below without a null check, so feedID must resolve to a feed.
        mFeaturedFeed = AppSession.getInstance().getFeaturedFeedByID(feedID);
        this.dynamicViews = dynamicViews;
        this.mContext = mContext;
        this.isFeaturedScreen = isFeaturedScreen;
        // Tiles are 270 by 193 dp on tablets and 154 by 110 dp on phones, converted to pixels for
        // the layout params.
        if (AppUtils.isTablet(mContext)) {
            height = AppUtils.dpToPx(mContext, 193);
            width = AppUtils.dpToPx(mContext, 270);
        } else {
            height = AppUtils.dpToPx(mContext, 110);
            width = AppUtils.dpToPx(mContext, 154);
        }
        if (mFeaturedFeed.isEnable_cta_border_app())
            borderWidth = AppUtils.dpToPx(mContext, 1);
        // Runs last because it reads mFeaturedFeed and borderWidth.
        initialiseGradient();
    }

    @Override
    public SlidingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cta_buttton, parent, false);
        return new SlidingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SlidingViewHolder holder, int position) {
        final CTAButtonBean slidingViewBean = dynamicViews.get(position);
        // With no image, a recycled view keeps whatever image it already shows.
        if (!TextUtils.isEmpty(slidingViewBean.getBackground_image())) {
            ImageHelper.displayDefaultImage(slidingViewBean.getBackground_image(), holder.ctaButtonImage);
        }

        if (isFeaturedScreen) {
            if (mFeaturedFeed.isCta_buttons_gradient()) {
                holder.ctaButonTitle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(slidingViewBean.getTitle()))
                    holder.ctaButonTitle.setText(slidingViewBean.getTitle());
                // Color.parseColor throws IllegalArgumentException if the feed's font colour
                // string is not a valid colour.
                holder.ctaButonTitle.setTextColor(Color.parseColor(mFeaturedFeed.getCta_button_font()));
            } else {
                holder.ctaButonTitle.setVisibility(View.GONE);
            }

            if (mFeaturedFeed.isEnable_cta_border_app()) {
                // Padding equal to the stroke width keeps the content inside the border drawn by
                // gd.
                holder.rlCtaBtn.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
                holder.rlCtaBtn.setBackground(gd);
            }
        } else {
            if (homeScreenBean != null) {
                if (homeScreenBean.isCta_buttons_gradient()) {
                    holder.ctaButonTitle.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(slidingViewBean.getTitle()))
                        holder.ctaButonTitle.setText(slidingViewBean.getTitle());
                } else {
                    holder.ctaButonTitle.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(slidingViewBean.getTitle())) {
                holder.ctaButonTitle.setText(slidingViewBean.getTitle());
            }
            // Non-featured tiles are sized from the bean on every bind, unlike featured tiles,
            // whose size is fixed in the holder.
            holder.rlCtaBtn.getLayoutParams().height = slidingViewBean.getHeight();
            holder.rlCtaBtn.getLayoutParams().width = slidingViewBean.getWidth();
        }

        holder.rlCtaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than capturing the bound one, so the
                // tile maps to the current bean after items move.
                if (ctaClickListener != null)
                    ctaClickListener.onctaClicked(dynamicViews.get(holder.getAdapterPosition()));
            }
        });


    }

    void initialiseGradient() {
        gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // Only a stroke is set, with no fill colour; with borderWidth 0 the stroke has zero width.
        gd.setStroke(borderWidth, Color.parseColor(mFeaturedFeed.getCta_button_border()));
    }

    @Override
    public int getItemCount() {
        return dynamicViews.size();
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public HomeSlidingViewAdapter setCtaClickListener(CtaClickedListener ctaClickListener) {
        this.ctaClickListener = ctaClickListener;
        return this;
    }

    /**
     * Non-static so it can read typeface, isFeaturedScreen, height and width from the adapter.
     */
    class SlidingViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlCtaBtn;
        private TextView ctaButonTitle;
        private ImageView ctaButtonImage;

        SlidingViewHolder(View itemView) {
            super(itemView);
            rlCtaBtn = (RelativeLayout) itemView.findViewById(R.id.rl_cta_btn);
            ctaButonTitle = (TextView) itemView.findViewById(R.id.tvCategoryName);
            ctaButtonImage = (ImageView) itemView.findViewById(R.id.ivCategoryIcon);
            ctaButonTitle.setTypeface(typeface);
            // The featured size never changes, so it is set once here instead of on every bind.
            if (isFeaturedScreen) {
                rlCtaBtn.getLayoutParams().height = height;
                rlCtaBtn.getLayoutParams().width = width;
            }

        }
    }

    public interface CtaClickedListener {
        void onctaClicked(CTAButtonBean slidingViewBean);
    }
}
