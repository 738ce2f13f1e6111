package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.SensibleLinkMovementMethod;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    private Activity mActivity;
    public enum CardLayout {
        OLD_CARD,
        NEW_CARD,
    }

    /**
     * Applies card colours from the item's theme, falling back to the main feed theme. Any
     * exception, such as an unparsable colour string, is only logged and stops the loop. Views
     * after the failing one keep their previous colours.
     */
    private void setTextColor(ArrayList<TextView> textViews, NewsFeedItem newsFeedItem) {
        if (cardLayoutView == CardLayout.NEW_CARD) {
            setTextColorNewCard(textViews, newsFeedItem);
        } else {
            try {
                NewsFeedThemeInfo newsFeedThemeInfo = newsFeedItem.getThemeInfo();
                if (newsFeedThemeInfo == null)
                    newsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;

                // A theme counts only when it has a card title colour. Without one, the fixed grey
                // defaults below are used, even if other theme colours are set.
                if (newsFeedThemeInfo != null && !TextUtils.isEmpty(newsFeedThemeInfo.getCard_title_color())) {
                    for (TextView textView : textViews) {
                        // Caption views take the card text colour. When that colour is null they
                        // fall through to the title colour like every other view.
                        if (newsFeedThemeInfo.getCard_text_color() != null &&
                                (textView.getId() == R.id.tvCaption
                                        || textView.getId() == R.id.tvVideoCaption
                                        || textView.getId() == R.id.tvChallengeCaption
                                        || textView.getId() == R.id.tvDiscussionCaption
                                        || textView.getId() == R.id.tvQuizCaption
                                        || textView.getId() == R.id.tvCaptionArticle
                                        || textView.getId() == R.id.tvCaptionMerchandise
                                        || textView.getId() == R.id.tvCaptionsocial
                                        || textView.getId() == R.id.tvGalleryCaption
                                        || textView.getId() == R.id.tvAlbumName)) {
                            textView.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_text_color()));
                        } else {
                            textView.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_title_color()));
                        }

                        // The user name and level views never get the link movement method; every
                        // other view does.
                        if (textView.getId() != R.id.tvUserLevel && textView.getId() != R.id.tvUserName) {
                            textView.setMovementMethod(new SensibleLinkMovementMethod());
                            // The link colour is applied only when it starts with "#". A null link
                            // colour throws here and aborts the remaining views.
                            if (newsFeedThemeInfo.getCard_link_color().startsWith("#")) {
                                textView.setLinkTextColor(Color.parseColor(newsFeedThemeInfo.getCard_link_color()));
                            }
                        }
                    }
                } else {
                    for (TextView textView : textViews) {
                        if (textView.getId() == R.id.tvCaption
                                || textView.getId() == R.id.tvVideoCaption
                                || textView.getId() == R.id.tvChallengeCaption
                                || textView.getId() == R.id.tvDiscussionCaption
                                || textView.getId() == R.id.tvQuizCaption
                                || textView.getId() == R.id.tvCaptionArticle
                                || textView.getId() == R.id.tvCaptionMerchandise
                                || textView.getId() == R.id.tvCaptionsocial
                                || textView.getId() == R.id.tvGalleryCaption
                                || textView.getId() == R.id.tvAlbumName) {
                            textView.setTextColor(Color.parseColor("#7a787a"));
                        } else {
                            textView.setTextColor(Color.parseColor("#545454"));
                        }
                        if (textView.getId() != R.id.tvUserLevel && textView.getId() != R.id.tvUserName) {
                            textView.setMovementMethod(new SensibleLinkMovementMethod());
                        }
                    }
                }

            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }
        }

    }

    /**
     * In the new layout only the header views are recoloured. Everything else keeps its layout
     * colour and only gets a font.
     */
    private void setTextColorNewCard(ArrayList<TextView> textViews, NewsFeedItem newsFeedItem) {

        try {
            NewsFeedThemeInfo newsFeedThemeInfo = newsFeedItem.getThemeInfo();
            if (newsFeedThemeInfo == null)
                newsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;

            // Fonts and link handling are set only when the theme has a header text colour.
            // Otherwise this method leaves every view untouched.
            if (newsFeedThemeInfo != null && !TextUtils.isEmpty(newsFeedThemeInfo.getHeader_text_color())) {
                for (TextView textView : textViews) {
                    // The null check guards only the colour step. The id checks below still run on
                    // the same view.
                    if (textView != null && newsFeedThemeInfo.getHeader_text_color() != null && newsFeedThemeInfo.getHeader_text_color().startsWith("#") &&
                            (
                                    textView.getId() == R.id.tvUserName
                                            || textView.getId() == R.id.tvUserLevel
                                            || textView.getId() == R.id.tvCoinAmount
                                            || textView.getId() == R.id.tvLevel
                                            || textView.getId() == R.id.ivtvTime
                            )) {
                        textView.setTextColor(Color.parseColor(newsFeedThemeInfo.getHeader_text_color()));
                    }
                    // Title views get the medium font; every other view, including headers and
                    // captions, gets the light font.
                    if ((textView.getId() == R.id.tvTitle
                            || textView.getId() == R.id.tvVideoTitle
                            || textView.getId() == R.id.tvPollsTitle
                            || textView.getId() == R.id.tvChallengeTitle
                            || textView.getId() == R.id.tvDiscussionTitle
                            || textView.getId() == R.id.tvQuizTitle
                            || textView.getId() == R.id.tvTitleArticle
                            || textView.getId() == R.id.tvTitleMerchandise
                            || textView.getId() == R.id.tvTitlesocial
                            || textView.getId() == R.id.tvGalleryTitle)) {
                        FontManager.setFont(this.getContext(), "Roboto-Medium.ttf", textView);
                    } else {
                        FontManager.setFont(this.getContext(), "Roboto-Light.ttf", textView);
                    }
                    if (textView.getId() != R.id.tvUserLevel && textView.getId() != R.id.tvUserName) {
                        textView.setMovementMethod(new SensibleLinkMovementMethod());
                    }
                }


            }

        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }
    }

    private int getThemeColor() {
        // Without a live fragment there is no activity to read the CMS colour from, so plain gray
        // is returned.
        if (!isAlive())
            return Color.GRAY;

        return AppUtils.getObvomexPrimaryColorCms(getActivity());
    }

    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    public CardLayout cardLayoutView;

    /**
     * Only photo, gif and reward items get an overlay; the type match ignores case. For those
     * types the overlay is always shown. An unlock type not listed below leaves the holder's texts
     * and icon visibility as they were.
     */
    private void showAccessLevelOverlay(NewsFeedItem newsFeedItem, BaseViewHolder baseViewHolder) {
        if (newsFeedItem.getType().toLowerCase().equals("photo") || newsFeedItem.getType().toLowerCase().equals("gif") || newsFeedItem.getType().toLowerCase().equals("reward")){
            String s1;
            switch (newsFeedItem.getUnlockType1()) {
                case 2: // VIP only
                    s1 = String.format(getContext().getString(R.string.vip_only_text), AppUtils.getVIPName(getContext()));
                    baseViewHolder.vip_only_text.setText(s1);
                    baseViewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
                    baseViewHolder.tap_to_join_text.setVisibility(View.VISIBLE);
                    AppUtils.setVIPIconLarge(baseViewHolder.ivVipIconOverlay);

                    break;
                case 3: // access level text
                    s1 = newsFeedItem.getAccess().getAccessLevelDisplayText(getContext()) + ", " + getContext().getString(R.string.tap_to_unlock);
                    baseViewHolder.vip_only_text.setText(s1);
                    baseViewHolder.ivVipIconOverlay.setVisibility(View.GONE);
                    baseViewHolder.tap_to_join_text.setVisibility(View.GONE);
                    break;
                case 4: // locked content
                case 5:
                case 7:
                    s1 = getContext().getString(R.string.content_is_locked) + " " + getContext().getString(R.string.tap_to_unlock);
                    baseViewHolder.vip_only_text.setText(s1);
                    baseViewHolder.ivVipIconOverlay.setVisibility(View.GONE);
                    baseViewHolder.tap_to_join_text.setVisibility(View.GONE);
                    break;
                case 1: // unlock with coins
                    baseViewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
                    String s = "";
                    baseViewHolder.tap_to_join_text.setVisibility(View.VISIBLE);
                    if (AppSession.getInstance().getObvoMexClient() != null) {
                        ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), baseViewHolder.ivVipIconOverlay);
                        s = AppSession.getInstance().getObvoMexClient().getCoins_name();
                    }
                    String cost = "";
                    // Rewards are priced by the content's point cost; every other type uses the
                    // access coin cost.
                    if("reward".equals(newsFeedItem.getType().toLowerCase()))
                        cost = StringUtils.formatRelativeNumber(newsFeedItem.getContent().getPointCost());
                    else
                        cost = StringUtils.formatRelativeNumber(newsFeedItem.getAccess().getCoinAccessCost());
                    // With no client, the coin name is empty and the text is just the cost
                    // followed by a space.
                    s1 = cost + " " + s;
                    baseViewHolder.vip_only_text.setText(s1);
                    baseViewHolder.tap_to_join_text.setText(getContext().getString(R.string.tap_to_unlock));
                    break;
                case 6: // in-app purchase
                    baseViewHolder.tap_to_join_text.setVisibility(View.GONE);
                    baseViewHolder.ivVipIconOverlay.setVisibility(View.GONE);
                    BillingManager.Sku sku = newsFeedItem.getSku();
                    if (sku != null) {
                        s1 = sku.getPrice() + " - " + getContext().getString(R.string.tap_to_purchase);
                        baseViewHolder.vip_only_text.setText(s1);
                    } else {
                        // Without a SKU only the device currency symbol is shown, with no amount.
                        s1 = getCurrency() + " - " + getContext().getString(R.string.tap_to_purchase);
                        baseViewHolder.vip_only_text.setText(s1);
                    }
                    break;
            }
            baseViewHolder.access_level_overlay.setVisibility(View.VISIBLE);
        }
    }

    public String getCurrency() {
        // Currency.getInstance throws IllegalArgumentException when the default locale has no
        // supported country.
        return Currency.getInstance(Locale.getDefault()).getSymbol();
    }

    /**
     * Rebuilds the page dots, one per slider page, with the first marked as selected. With 0 or 1
     * page no dots are drawn and null is returned. Callers must handle that.
     */
    private ImageView[] setUiPageViewController(LinearLayout linearLayoutDots, SliderAdapter mSliderAdapter,  String backgroundSlideColor) {
        int dotsCount = mSliderAdapter.getCount();
        ImageView[] dots = null;

        if (linearLayoutDots.getChildCount() > 0)
            linearLayoutDots.removeAllViews();

        if (dotsCount > 1) {
            dots = new ImageView[dotsCount];

            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new ImageView(mActivity);
                Drawable non_selected_item_dot = mActivity.getResources().getDrawable(R.drawable.non_selected_item_dot);
                // backgroundSlideColor must be a colour string Color.parseColor accepts, or this
                // throws.
                non_selected_item_dot.setColorFilter(Color.parseColor(backgroundSlideColor), PorterDuff.Mode.SRC_OVER);
                dots[i].setImageDrawable(non_selected_item_dot);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int dimness = (int) getContext().getResources().getDimension(R.dimen.space_between_viewpager_dots);
                // Each dot gets the margin on both sides, so adjacent dots sit two margins apart.
                params.setMargins(dimness, 0, dimness, 0);

                linearLayoutDots.addView(dots[i], params);
            }

            //set the selected dot
            Drawable selectedDrawable = mActivity.getResources().getDrawable(R.drawable.selected_item_dot);
            Drawable changeDrawableSolidColor = AppUtils.changeDrawableSolidColor(mActivity, selectedDrawable);
            dots[0].setImageDrawable(changeDrawableSolidColor);
        }

        return dots;
    }

    /**
     * Returns true only when the item can be opened now. Every locked case shows its own dialog
     * and returns false, including the coin case, whose unlock finishes later.
     */
    private boolean userHasAccess(final NewsFeedItem newsFeedItem) {

        // With login skipped, every item counts as accessible and no dialog is shown.
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION)
            return true;

        // Cleared first so the only saved item is the one stored by the 4/7 case below.
        SharedPref.getInstance(getContext()).removeSavedNewsFeedItem();

        // Unlock types not listed here, for example 0, are treated as open.
        switch (newsFeedItem.getUnlockType()) {
            case 4:
            case 7:
                new DialogActivity.Builder(getContext()).vipPopUpType(newsFeedItem.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).enableCloseButton(true).show();

                // remembered so it can be opened again after the VIP popup
                SharedPref.getInstance(getContext()).saveNewsFeedItemObject(newsFeedItem);
                return false;

            // Same popup as 4/7, but the item is not saved for reopening.
            case 2:
            case 8:
                new DialogActivity.Builder(getContext()).vipPopUpType(newsFeedItem.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).enableCloseButton(true).show();

                return false;


            case 1:
                unlockCoinCard(newsFeedItem);
                return false;


            case 3:
                String coin = getString(R.string.label_coins).toLowerCase();

                // A blank client coin name falls back to the localized "coins" label.
                if (AppSession.getInstance().getObvoMexClient() != null
                        && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coin = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
                String msg = getContext().getString(R.string.warning_msg_not_enough_status, coin);
                Button neutralButton = new AlertDialog.Builder(getContext())
                        .setMessage(msg)
                        .setNeutralButton(R.string.button_ok, null)
                        .show().getButton(DialogInterface.BUTTON_NEUTRAL);
                if (neutralButton != null) {
                    neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    neutralButton.setAllCaps(false);
                }

                return false;
        }

        return true;
    }




    /**
     * Confirms a coin unlock, or explains a short balance. Nothing is spent until the user
     * confirms.
     */
    private void unlockCoinCard(final NewsFeedItem newsFeedItem) {
        String coin = getString(R.string.label_coins).toLowerCase();

        if (AppSession.getInstance().getObvoMexClient() != null) {
            coin = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        final String coinSting = coin;

        //check if coin balance is enough before sending transaction request
        MainUser mainUser = AppSession.getInstance().getMainUser();

        // The check is strict, so a balance equal to the cost is enough. Example: cost 50 and
        // balance 50 goes on to the confirmation.
        if (newsFeedItem.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {
            AlertDialog alertDialog;
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String msg;
            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                msg = getContext().getString(R.string.warning_msg_not_enough_coins, coin);
            } else {
                msg = getContext().getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coin, coin);
            }

            // OK opens the coin purchase screen only when purchasing is enabled. Otherwise it just
            // closes the dialog.
            AlertDialog.Builder ok = new AlertDialog.Builder(getContext()).setMessage(msg).setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (canPurchaseCoins) {
                        Intent intent = new Intent(getContext(), ProfileActivity.class);
                        intent.setAction("show_purchase_coin");
                        getContext().startActivity(intent);
                    }
                }
            });
            // Cancel is offered only when OK leads somewhere.
            if (canPurchaseCoins) {
                ok.setNegativeButton(R.string.cancel, null);
            }
            alertDialog = ok.create();

            alertDialog.show();
            Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                btn.setAllCaps(false);
            }
            btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                btn.setAllCaps(false);
            }
        } else {

            // The cost is formatted with the default locale's grouping. Example: 1500 shows as
            // "1,500" in a US locale.
            String message = mActivity.getString(R.string.warning_msg_spent_coins, NumberFormat.getInstance().format(newsFeedItem.getAccess().getCoinAccessCost()), coinSting);

            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(newsFeedItem);

                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            alertDialog.show();
            Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                btn.setAllCaps(false);
            }
            btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                btn.setAllCaps(false);
            }
        }
    }

    /**
     * mActivity must be a DiscussionActivity here, or the cast throws.
     */
    private void requestUnlockCard(final NewsFeedItem newsFeedItem) {
        ((DiscussionActivity)mActivity).showProgressDialog(R.string.dialog_msg_wait);

        // The balance is decremented first. The unlock is recorded only after that succeeds.
        CoinManager.decrementUserBalanceAsync(newsFeedItem.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The callback can arrive after the fragment is gone. In that case nothing is
                // touched, not even the progress dialog.
                if (!isAlive())
                    return;
                dismissProgressDialog();
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                MainUser user = AppSession.getInstance().getMainUser();
                // Recorded locally before the server call, so the card reads as unlocked at once.
                // The ID is stored as a string.
                user.addUnlockedContent("" + newsFeedItem.getId());

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(user.getId(), newsFeedItem.getId());
                // The unlock request's result is not observed here.
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
            }
        });
    }

}
