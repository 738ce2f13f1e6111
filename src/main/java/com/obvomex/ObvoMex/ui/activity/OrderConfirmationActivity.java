/*
 * Shows an order confirmation built from intent extras: the total price, the number of tickets,
 * who receives the receipt and the concert place. On create it resets and stops the shared
 * CountDownSingleton timer. Leaving by the Done button or by back returns result code 5 with an
 * empty intent and finishes.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.FontManager;

public class OrderConfirmationActivity extends BaseActivity {
    /**
     * Extra keys that callers must use when starting this activity.
     */
    public static final String EXTRA_TOTAL_PRICE = "total_price";
    public static final String EXTRA_NO_OF_TICKETS = "no_of_tickets";
    public static final String EXTRA_SEND_AS_RECEIPT = "send_as_receipt";
    public static final String EXTRA_RECEIPIENT_EMAIL = "receipient_email";
    public static final String EXTRA_CONCERT_PLACE = "concert_place";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);
        setActionBar();
        initViews();
        // Resets the shared countdown with empty values and then stops it when the confirmation
        // opens.
        CountDownSingleton.getInstance().init("", false);
        CountDownSingleton.getInstance().stopTimer(false);
    }

    private void initViews() {
        Intent intent = getIntent();
        // The total extra must be a number once "$" is removed, for example "$12.50" gives 12.5; a
        // missing extra or any other characters make this throw.
        float total = Float.parseFloat(intent.getStringExtra(EXTRA_TOTAL_PRICE).replace("$", ""));
        TextView tv = findViewById(R.id.total_price);
        tv.setText(AppUtils.formatPrice(total));
        tv = findViewById(R.id.no_of_tickets);
        // Defaults to one ticket when the extra is absent.
        tv.setText(intent.getIntExtra(EXTRA_NO_OF_TICKETS, 1) + "");
        MainUser mainUser = AppSession.getInstance().getMainUser();
        String emailText = "";
        // When send-as-receipt is set, the signed-in user's email is added on a new line after the
        // recipient email.
        if (intent.getBooleanExtra(EXTRA_SEND_AS_RECEIPT, false))
            emailText += "\n" + mainUser.getEmail();
        tv = findViewById(R.id.receipt_mailed_to);
        // A missing recipient extra is joined as the text "null", since string concatenation turns
        // null into that word.
        tv.setText(intent.getStringExtra(EXTRA_RECEIPIENT_EMAIL) + emailText);
        tv = findViewById(R.id.concert_place);
        tv.setText(intent.getStringExtra(EXTRA_CONCERT_PLACE));
        findViewById(R.id.btn_done).setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        comeToFeedMerchandiseActivity();
    }

    private void comeToFeedMerchandiseActivity() {
        Intent intent = new Intent();
        setResult(5, intent);
        finish();
    }
    
    private void setActionBar() {
        View customView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);
        ImageView homeButtonIc = (ImageView) customView.findViewById(R.id.home_button_ic);
        TextView customHeaderTitle = (TextView) customView.findViewById(R.id.custom_header_title);
        try {
            customHeaderTitle.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        FontManager.setFont(this, "Roboto-Medium.ttf", customHeaderTitle);
        // Resource 0 clears the home button image.
        homeButtonIc.setImageResource(0);
        ActionBarUtils.setCustomView(this, customView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // The cast needs a Toolbar-backed action bar, and the parent is set only after
        // setCustomView has attached the view.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(this, "");
        // The header icon tint, title colour and background are then styled by AppUtils.
        AppUtils.changeHeaderImageViewTintColor(this, homeButtonIc);
        AppUtils.setTextColorOnToggle(this, customHeaderTitle);
        AppUtils.changeHeaderBackgroundFromApi(this, customView);
    }

}
