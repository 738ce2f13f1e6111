package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.HomeScreenBean;
import com.obvomex.ObvoMex.utils.ImageHelper;

/**
 * One call-to-action button of a home screen row: its background image, with its title over it
 * when the home screen draws CTA titles (cta_buttons_gradient). It keeps the bean it was made
 * for, for the tap.
 */
public class CTAButtonView extends RelativeLayout {

    private CTAButtonBean ctaButtonBean;
    private final View rlCtaBtn;
    private final TextView tvTitle;
    private final ImageView ivImage;

    public CTAButtonView(Context context) {
        super(context);
        View.inflate(context, R.layout.layout_cta_buttton, this);
        rlCtaBtn = findViewById(R.id.rl_cta_btn);
        tvTitle = (TextView) findViewById(R.id.tvCategoryName);
        ivImage = (ImageView) findViewById(R.id.ivCategoryIcon);
    }

    public CTAButtonBean getCtaButtonBean() {
        return ctaButtonBean;
    }

    public void setCtaButtonBean(CTAButtonBean ctaButtonBean) {
        this.ctaButtonBean = ctaButtonBean;
    }

    /**
     * A blank image URL leaves the image empty.
     */
    public void setData(String imageUrl, String title, CTAButtonBean bean) {
        this.ctaButtonBean = bean;
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageHelper.displayDefaultImage(imageUrl, ivImage);
        }
        HomeScreenBean homeScreen = AppSession.getInstance().getObvoMexClient() == null ? null
                : AppSession.getInstance().getObvoMexClient().getHome_screen();
        if (homeScreen == null || homeScreen.isCta_buttons_gradient()) {
            tvTitle.setVisibility(VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(GONE);
        }
    }

    /**
     * Sizes the button, in pixels, inside its row.
     */
    public void setViewHeightAndWidth(int width, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        setLayoutParams(params);
        rlCtaBtn.getLayoutParams().width = width;
        rlCtaBtn.getLayoutParams().height = height;
        ivImage.getLayoutParams().width = width;
        ivImage.getLayoutParams().height = height;
        requestLayout();
    }
}
