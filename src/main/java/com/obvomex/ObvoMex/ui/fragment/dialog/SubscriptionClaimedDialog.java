package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * Tells the buyer of a subscription package that the package and its shipping details are saved. It has no cancel:
 * OK is the only way out, and OK runs the listener given with setOnOkButtonClickListener after closing.
 */
public class SubscriptionClaimedDialog extends Dialog {

    private View.OnClickListener onOkButtonClickListener;

    public SubscriptionClaimedDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_subscription_claimed);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        TextView tvOk = (TextView) findViewById(R.id.tv_claimed_ok);
        tvOk.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(activity));
        tvOk.setTextColor(Color.WHITE);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onOkButtonClickListener != null) {
                    onOkButtonClickListener.onClick(v);
                }
            }
        });
    }

    public void setOnOkButtonClickListener(View.OnClickListener onOkButtonClickListener) {
        this.onOkButtonClickListener = onOkButtonClickListener;
    }
}
