package com.obvomex.ObvoMex.carousal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's carousel: one slide per card, showing the card's large image, with the card's
 * title over a dark gradient along the bottom when the carousel asks for it, and a row of dots
 * telling which slide is shown. Slides can be swiped; with auto sliding on, the next slide comes
 * every SLIDE_INTERVAL ms (after the last, the first), pausing while a finger is down. A tap on
 * a slide goes to the image click listener with the slide's card and position.
 */
public class CarousalView extends RelativeLayout {

    private static final long SLIDE_INTERVAL = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<NewsFeedItem> cards = new ArrayList<>();
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private boolean showGradient;
    private boolean autoSliding;
    private OnSubItemClickListener<NewsFeedItem> onImageClickListener;
    private CScrollView scrollView;

    private final Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoSliding && cards.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % cards.size(), true);
            }
            scheduleNextSlide();
        }
    };

    public CarousalView(Context context) {
        super(context);
        init(context);
    }

    public CarousalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CarousalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotsLayout = new LinearLayout(context);
        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotsLayout.setGravity(Gravity.CENTER);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dotsParams.addRule(ALIGN_PARENT_BOTTOM);
        dotsParams.bottomMargin = dp(6);
        addView(dotsLayout, dotsParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots(position);
            }
        });
        viewPager.setAdapter(new SlideAdapter());
    }

    /**
     * Shows cards as the slides, from the first one. autoRotation is kept for the screen, which
     * starts or stops sliding itself; gradient puts each card's title over its image.
     */
    public void addSlider(ArrayList<NewsFeedItem> cards, boolean autoRotation, boolean gradient) {
        this.cards.clear();
        if (cards != null) {
            this.cards.addAll(cards);
        }
        this.showGradient = gradient;
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        showDots(0);
    }

    public void setOnImageClickListener(OnSubItemClickListener<NewsFeedItem> listener) {
        this.onImageClickListener = listener;
    }

    /**
     * The scroll view holding the carousel, kept from taking a swipe while it is on a slide.
     */
    public void setScrollViewRef(CScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void startAutoSliding() {
        autoSliding = true;
        scheduleNextSlide();
    }

    public void stopAutoSliding() {
        autoSliding = false;
        handler.removeCallbacks(slideRunnable);
    }

    private void scheduleNextSlide() {
        handler.removeCallbacks(slideRunnable);
        if (autoSliding) {
            handler.postDelayed(slideRunnable, SLIDE_INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(slideRunnable);
                if (scrollView != null) {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollView != null) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }
                scheduleNextSlide();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(slideRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNextSlide();
    }

    private void showDots(int selected) {
        dotsLayout.removeAllViews();
        if (cards.size() < 2) {
            return;
        }
        int primary = isInEditMode() ? Color.WHITE : AppUtils.getObvomexPrimaryColorCms(getContext());
        for (int i = 0; i < cards.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == selected ? primary : Color.argb(0x99, 0xFF, 0xFF, 0xFF));
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(7), dp(7));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            dotsLayout.addView(dot, params);
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Every slide is rebuilt when the cards change.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final NewsFeedItem card = cards.get(position);
            Context context = container.getContext();
            FrameLayout slide = new FrameLayout(context);

            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            slide.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ImageHelper.displayDefaultImage(card.getAftyDiscussionImageUrlForLargePhoto(), image);

            String title = card.getDisplayTitle(context, true);
            if (showGradient && !TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextColor(Color.WHITE);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                titleView.setMaxLines(2);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setPadding(dp(12), dp(24), dp(12), dp(20));
                titleView.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[]{Color.argb(0xB0, 0, 0, 0), Color.TRANSPARENT}));
                slide.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }

            slide.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImageClickListener != null) {
                        onImageClickListener.onClick(v, card, position);
                    }
                }
            });
            container.addView(slide);
            return slide;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
