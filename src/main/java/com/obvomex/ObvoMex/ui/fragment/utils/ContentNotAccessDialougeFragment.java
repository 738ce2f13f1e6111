package com.obvomex.ObvoMex.ui.fragment.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A notice in the modal host (DialogActivity) after a purchase: its "title" and "msg"
 * arguments (thanks for becoming a VIP, or when a fixed-price subscription begins, which is why
 * the content is not open yet). OK closes the host.
 */
public class ContentNotAccessDialougeFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_button_dialog, container, false);
        String title = getArgument("title", getString(R.string.app_name));
        TextView tvTitle = (TextView) view.findViewById(R.id.frg_dialog_title);
        tvTitle.setText(title);
        tvTitle.setVisibility(StringUtils.isBlank(title) ? View.GONE : View.VISIBLE);
        tvTitle.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        String message = getArgument("msg", "");
        ((TextView) view.findViewById(R.id.frg_dialog_message)).setText(message);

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
