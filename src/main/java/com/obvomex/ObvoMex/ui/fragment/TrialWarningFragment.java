package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * New subscriptions: shown in the modal host instead of the VIP popup when a subscriber
 * still in the free trial opens content closed to trial users. It gives the community's trial
 * text (subscription controls' trial_popup_description); the content opens once the trial has
 * turned into a paid subscription. OK closes the host.
 */
public class TrialWarningFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_button_dialog, container, false);
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        SubscriptionControlBean controls = client == null ? null : client.getSubscription_controls();

        TextView tvTitle = (TextView) view.findViewById(R.id.frg_dialog_title);
        String title = controls == null || StringUtils.isBlank(controls.getSubscription_program_name())
                ? getString(R.string.app_name) : controls.getSubscription_program_name();
        tvTitle.setText(title);
        tvTitle.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        String message = controls == null ? null : controls.getTrial_popup_description();
        ((TextView) view.findViewById(R.id.frg_dialog_message)).setText(StringUtils.isBlank(message)
                ? getString(R.string.screensb_trial_locked_content) : message);

        LinearLayout buttons = (LinearLayout) view.findViewById(R.id.frg_dialog_buttons_content);
        Button ok = (Button) inflater.inflate(R.layout.dialog_button, buttons, false);
        ok.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        ok.setOnClickListener(this);
        buttons.addView(ok);
        return view;
    }

    @Override
    public void onClick(View v) {
        finishActivity();
    }
}
