package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.dao.PurchaseDetails;
import com.obvomex.ObvoMex.listeners.GetPurchasesCallback;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.TrialWarningFragment;
import com.obvomex.ObvoMex.ui.fragment.utils.ContentNotAccessDialougeFragment;
import com.obvomex.ObvoMex.ui.fragment.utils.SendRequestToTAMMAlreadyPurchased;
import com.obvomex.ObvoMex.ui.fragment.utils.UpgradePackageToAccess;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.PurchaseUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * Activity laucher activity for displaying a fragment in a modal form. This activity is used for showing fragments in a popup modal
 * window.
 */
public class DialogActivity extends BaseActivity {

    private static final String EXTRA_TRANPSARENT = "transparent";
    private static final String EXTRA_DIM_BACKGROUND = "dim_background";
    private static final String EXTRA_FRAGMENT_CLASS_NAME = "fragment_class_name";
    private static final String EXTRA_CLOSE_BUTTON_ENABLED = "close_button_enabled";

    private String fragmentClassName;
    private boolean transparent;
    private boolean closeButtonEnabled;
    private boolean dimBackground;
    public static final String IS_VIP_AND_IAP = "is_vip_and_iap";
    public static final String PRODUCT_SKU = "product_sku";
    public static final String ID = "_id";
    public static final String ACCESS_COIN_COST = "access_coin_cost";


    private ImageView ivClose;
    public static final String UNLOCK_TYPE = "unlock_type";

    @Override
    protected boolean requiresSession() {
        return false;
    }


    public static void startActivityDialogue(Context context, Intent intent, Class fragment, boolean isTransparentBackground, boolean hasCloseButton, Bundle bundle, boolean isDimBackgroundRequired) {
        try {
            intent.putExtra(EXTRA_FRAGMENT_CLASS_NAME, fragment.getName());
            intent.putExtra(EXTRA_TRANPSARENT, isTransparentBackground);
            intent.putExtra(EXTRA_CLOSE_BUTTON_ENABLED, hasCloseButton);
            intent.putExtra(EXTRA_DIM_BACKGROUND, isDimBackgroundRequired);

            if (bundle != null)
                intent.putExtras(bundle);

            context.startActivity(intent);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

        setContentView(R.layout.activity_dialog_layout);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        double w = (width * 0.90);
        double inset = width - w;
        params.width = (int) w;
        params.gravity = Gravity.CENTER;

        ivClose = (ImageView) findViewById(R.id.ivClose);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Class fragmentClass = null;
        if (StringUtils.isBlank(fragmentClassName)) {
            finish();
            return;
        } else {
            try {
                fragmentClass = Class.forName(fragmentClassName);
            } catch (Exception e) {
                L.e(e);
                finish();
                return;
            }
        }

        if (transparent)
            getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 0, (int) inset / 2, 0, (int) inset / 2));
        else
            getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.WHITE), 0, (int) inset / 2, 0, (int) inset / 2));


        if (!dimBackground) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        if (closeButtonEnabled) {
            ivClose.setVisibility(View.VISIBLE);
        } else {
            ivClose.setVisibility(View.GONE);
        }

        getSegueBuilderTo(fragmentClass).
                withArgs(getIntent().
                        getExtras()).addToBackStack().segueTo();
    }

    private void init() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            fragmentClassName = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS_NAME);
            transparent = getIntent().getBooleanExtra(EXTRA_TRANPSARENT, false);
            dimBackground = getIntent().getBooleanExtra(EXTRA_DIM_BACKGROUND, false);
            closeButtonEnabled = getIntent().getBooleanExtra(EXTRA_CLOSE_BUTTON_ENABLED, false);
        }
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isFinishing())
            return;
        getBillingManager().bind();
    }

    @Override
    protected void onActivityDestroyed() {
        super.onActivityDestroyed();
        if (isServiceBound()) {
            try {
                getBillingManager().unbind();
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Override
    protected void onMusicBarShowHide() {
        super.onMusicBarShowHide();
        //do not show mini player
        MusicBar.getMusicBarInstance(getApplicationContext()).setIsAvailable(false);
        MusicBar.getMusicBarInstance(getApplicationContext()).hideMusicBar();
    }

    public ImageView getIvClose() {
        return ivClose;
    }

    public static class Builder {
        private Context context;
        private boolean enableCloseButton;
        private boolean dimBackground;
        private boolean transparentBackground;
        private Class fragmentClass;
        private int vipPopupType = 0;
        private Bundle extras;
        private Intent intent;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableCloseButton(boolean enableCloseButton) {
            this.enableCloseButton = enableCloseButton;
            return this;
        }

        public Builder dimBackground(boolean dimBackground) {
            this.dimBackground = dimBackground;
            return this;
        }

        public Builder transparentBackground(boolean setTransparentBackground) {
            this.transparentBackground = setTransparentBackground;
            return this;
        }

        public Builder fragmentClass(Class fragmentClass) {
            try {
                this.fragmentClass = fragmentClass;
            } catch (Exception e) {
                this.fragmentClass = fragmentClass;
                AndroidLogger.logException(e.getMessage());
            }
            return this;
        }

        public Builder vipPopUpType(boolean isTrial, boolean isPriceAvailable) {

            if (AppUtils.isNewSubscriptionEnable()) {
                if (isTrial && isPriceAvailable) {
                    vipPopupType = 2;
                } else if (isPriceAvailable) {
                    vipPopupType = 3;
                } else {
                    vipPopupType = 1;
                }
            }

            try {
                switch (vipPopupType) {
                    case 0:
                        fragmentClass = BecomeVIPFragment.class;
                        break;
                    case 1:
                        fragmentClass = NewVipPopupFragment.class;
                        break;
                    case 2:
                        fragmentClass = TrialWarningFragment.class;
                        break;
                    case 3:
                        fragmentClass = UpgradePackageToAccess.class;
                        transparentBackground = true;
                        break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }

            return this;
        }

        public Builder withExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public void show() {
            try {
                intent = new Intent(context, DialogActivity.class);
                SubscriptionControlBean mSubscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                try {
                    if (mSubscriptionControlBean.isFixed_price_enabled()) {

                        if (!AppDelegate.getUserManager().getUser().isFixed_price_subscription()) {
                            findIfUserPurchaseExist();
                        } else {
                            if (AppDelegate.getUserManager().getUser().isFixed_price_subscription() &&
                                    !AppDelegate.getUserManager().getUser().isCan_access_content() &&
                                    !AppDelegate.getUserManager().getUser().isObvoMexVip()) {
                                fragmentClass = ContentNotAccessDialougeFragment.class;
                                enableCloseButton = false;
                                transparentBackground = true;
                                extras = new Bundle();
                                extras.putString("title", context.getString(R.string.text_purchase_successfull));
                                extras.putString("msg", context.getString(R.string.subcription_will_began_on, mSubscriptionControlBean.getFixed_price_start_date()));
                                DialogActivity.startActivityDialogue(context, intent, fragmentClass, transparentBackground, enableCloseButton, extras, dimBackground);
                            }
                        }

                    } else {
                        findIfUserPurchaseExist();
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }


        void findIfUserPurchaseExist() {
            try {
                PurchaseUtils mPurchasesUtils = new PurchaseUtils((BaseActivity) context);
                mPurchasesUtils.getUserPurchases(new GetPurchasesCallback() {
                    @Override
                    public void gotPurchasesInformationCallback(PurchaseDetails purchaseDetails) {
                        if (purchaseDetails != null) {
                            enableCloseButton = false;
                            transparentBackground = true;
                            fragmentClass = SendRequestToTAMMAlreadyPurchased.class;
                            extras = new Bundle();
                            extras.putString("token", purchaseDetails.getPurchaseToken());
                            extras.putInt("type", purchaseDetails.getSubscriptionType());
                            extras.putString("subs_name", purchaseDetails.getSubs_name());
                        }
                        DialogActivity.startActivityDialogue(context, intent, fragmentClass, transparentBackground, enableCloseButton, extras, dimBackground);
                    }
                });
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

}
