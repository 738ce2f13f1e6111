/*
 * Shows the VIP small icon named in the session's subscription controls, loaded through Glide. It
 * uses the bundled locked drawable when that value is missing or empty, or when the load fails.
 * The view is always measured as a fixed 9 dp square.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;

public class VipLockedIcon extends ImageView {

    private Context mContext = null;

    public VipLockedIcon(Context context) {
        super(context);
        mContext = context;

        setVipLockIcon();
    }

    public VipLockedIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setVipLockIcon();
    }

    public VipLockedIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        setVipLockIcon();
    }

    /**
     * Chosen once per construction, so later session changes do not update the icon.
     */
    private void setVipLockIcon() {
        if (AppSession.getInstance().getObvoMexClient() != null &&
                AppSession.getInstance().getObvoMexClient().getSubscription_controls() != null &&
                !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getSubscription_controls().getVip_access_small_icon())) {
            Glide.with(mContext).load(
                    AppSession.getInstance().getObvoMexClient().getSubscription_controls().getVip_access_small_icon()
            )
                    .error(R.drawable.ic_locked).fitCenter().into(this);
        } else {
            setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_locked, null));
        }
    }

    /**
     * Ignores both measure specs and skips super, so parent constraints and layout params never
     * change the square's size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                AppUtils.dpToPx(mContext, 9),
                AppUtils.dpToPx(mContext, 9)
        );
    }
}
