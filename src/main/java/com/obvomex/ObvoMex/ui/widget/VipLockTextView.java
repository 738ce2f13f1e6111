/*
 * Shows the VIP access name from the session client's subscription controls. It falls back to the
 * locked string resource when the client, its controls or the name is missing or empty.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.widget.base.BaseTextView;

/**
 * A subclass of TextView
 */
public class VipLockTextView extends BaseTextView {

    private Context mContext = null;

    public VipLockTextView(Context context) {
        super(context);
        mContext = context;

        setVipLockedText();
    }

    public VipLockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setVipLockedText();
    }

    public VipLockTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        setVipLockedText();
    }

    /**
     * Runs once from each constructor, so the label shows the session as it was at creation and
     * does not follow later session changes.
     */
    private void setVipLockedText() {
        if (AppSession.getInstance().getObvoMexClient() != null &&
                AppSession.getInstance().getObvoMexClient().getSubscription_controls() != null &&
                !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getSubscription_controls().getVip_access_name())) {
            setText(AppSession.getInstance().getObvoMexClient().getSubscription_controls().getVip_access_name());
        } else {
            setText(R.string.locked);
        }
    }
}
