package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.utils.DateUtils;

import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The count-down clock laid over the bottom of the home carousel: a title and the time left to
 * the clock's end, as days:hours:minutes:seconds, ticking once a second while it is on screen.
 * It stays hidden until it is given a clock, and shows 00:00:00:00 once the end has passed.
 */
public class CountDownTimerView extends LinearLayout {

    private static final long TICK = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView tvTitle;
    private TextView tvTime;
    /**
     * The moment counted down to, or null while there is no clock.
     */
    private Date endTime;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            showTimeLeft();
            if (endTime != null && endTime.getTime() > System.currentTimeMillis()) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public CountDownTimerView(Context context) {
        super(context);
        init(context);
    }

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Adds a hidden clock along the bottom of parent and returns it.
     */
    public static CountDownTimerView attachToView(RelativeLayout parent) {
        CountDownTimerView view = new CountDownTimerView(parent.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(view, params);
        return view;
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setVisibility(GONE);
        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvTime = new TextView(context);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tvTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the clock of the carousel response and starts it. A missing clock or an unreadable
     * end time hides the view. Unreadable colours keep the current ones.
     */
    public void updateCountDownClockInfo(NewsFeedResponse.CountdownClockInfo info) {
        handler.removeCallbacks(ticker);
        endTime = info == null || TextUtils.isEmpty(info.getEnd_time()) ? null
                : DateUtils.OBVOMEX_DATE_FORMAT.parse(info.getEnd_time(), new ParsePosition(0));
        if (endTime == null) {
            setVisibility(GONE);
            return;
        }
        tvTitle.setText(info.getTitle());
        tvTitle.setVisibility(TextUtils.isEmpty(info.getTitle()) ? GONE : VISIBLE);
        try {
            if (!TextUtils.isEmpty(info.getText_color())) {
                int textColor = Color.parseColor(info.getText_color());
                tvTitle.setTextColor(textColor);
                tvTime.setTextColor(textColor);
            }
        } catch (IllegalArgumentException ignored) {
        }
        try {
            if (!TextUtils.isEmpty(info.getBackground_color())) {
                setBackgroundColor(Color.parseColor(info.getBackground_color()));
            }
        } catch (IllegalArgumentException ignored) {
        }
        setVisibility(VISIBLE);
        ticker.run();
    }

    private void showTimeLeft() {
        long left = endTime == null ? 0 : Math.max(0, endTime.getTime() - System.currentTimeMillis());
        long days = TimeUnit.MILLISECONDS.toDays(left);
        long hours = TimeUnit.MILLISECONDS.toHours(left) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(left) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(left) % 60;
        tvTime.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d:%02d", days, hours, minutes, seconds));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (endTime != null) {
            handler.removeCallbacks(ticker);
            ticker.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }
}
