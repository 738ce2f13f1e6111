/*
 * Shows or hides a merchandise item's discount header and fills its text view with a styled
 * message built from the item's discount info, the signed-in user and the subscription program
 * name. When the user is a member of the program, the text states the discount percentage and the
 * formatted price, with the percentage colored. Otherwise it offers the discount with the
 * percentage colored and a short underlined link that opens a subscription popup. All styling runs
 * inside one try block, so a failure leaves the header visible with its text view unchanged or
 * only partly styled.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;

public class DiscountCodeUtils {
    public static void checkIfMerchandiseVipDiscountExist(Context context, NewsFeedItem newsFeedItem, float originalPrice, RelativeLayout rlYouPageHeader, TextView tv_vip_discount_info, LinearLayout background_layout) {
        // Nothing happens when the item or context is null or the price is zero, not even hiding
        // the header, so the header keeps whatever visibility it had before.
        if (newsFeedItem != null && context!=null && originalPrice!=0)
        {
            if(newsFeedItem.getContent()!=null && newsFeedItem.getContent().getVip_discount_info()!=null && newsFeedItem.getContent().getVip_discount_info().isVip_discount_available())
            {
                // Without a header view the method does no work at all, because the text is only
                // filled inside this branch.
                if(rlYouPageHeader!=null)
                {
                    rlYouPageHeader.setVisibility(View.VISIBLE);

                    // The header is shown before any styling, so without a background layout it
                    // appears with its text view untouched.
                    if(background_layout!=null)
                    {
                        try {
                            // Each color is applied only when a value is given; Color.parseColor
                            // throws on a string it cannot parse, which jumps to the catch and
                            // skips all the text setup below.
                            if(!TextUtils.isEmpty(newsFeedItem.getContent().getVip_discount_info().getDiscount_bg_color()))
                                background_layout.setBackgroundColor(Color.parseColor(newsFeedItem.getContent().getVip_discount_info().getDiscount_bg_color()));

                            if(!TextUtils.isEmpty(newsFeedItem.getContent().getVip_discount_info().getDiscount_text_color()))
                                tv_vip_discount_info.setTextColor(Color.parseColor(newsFeedItem.getContent().getVip_discount_info().getDiscount_text_color()));

                            // The session's main user decides below which of the two messages is
                            // shown.
                            MainUser mainUser = AppSession.getInstance().getMainUser();
                            AppUtils.getSupporterLevelDisplay(mainUser.getLevel().toLowerCase(),mainUser.getDisplayLevel());
                            String program_name="";

                            SubscriptionControlBean subscription_controls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                            if (subscription_controls!=null) {
                                program_name = subscription_controls.getSubscription_program_name();

                            }
                            // Falls back to "VIP" when the client has no subscription controls or
                            // the program name is blank, so the offsets below have a name to
                            // count.
                            if (StringUtils.isBlank(program_name)) {
                                program_name = "VIP";
                            }

                            // Members of the program get the price message, and everyone else gets
                            // the offer text with a link to join.
                            if(mainUser.isObvoMexVip()) {
                                Spannable WordtoSpan = new SpannableString(context.getString(R.string.merchandise_discount_text, program_name, newsFeedItem.getContent().getVip_discount_info().getDiscount_percentage() + "%", originalPrice==0?"$0" : ""+ AppUtils.formatPrice(originalPrice)));
                                // The colored range comes from fixed offsets into the formatted
                                // string resource, so it lands on the percentage only while that
                                // string's wording keeps the same lengths; with program "VIP" and
                                // "15%" it covers characters 28 to 31.
                                WordtoSpan.setSpan(new ForegroundColorSpan(AppUtils.getObvomexPrimaryColorCms(context)), 5 + program_name.length() + 20, 5 + program_name.length() +20 + (newsFeedItem.getContent().getVip_discount_info().getDiscount_percentage() + "%").length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                tv_vip_discount_info.setText(WordtoSpan);
                            }else {
                                Spannable WordtoSpan = new SpannableString(context.getString(R.string.non_vip_merchandise_discount_text, program_name, newsFeedItem.getContent().getVip_discount_info().getDiscount_percentage() + "%"));
                                ClickableSpan clickableSpan = new ClickableSpan() {
                                    @Override
                                    public void onClick(final View textView) {
                                        textView.invalidate();
                                        // The popup opens only when checkGuestUserWithWarning
                                        // returns true, and the context is cast to BaseActivity
                                        // for that check, so this text must sit in such an
                                        // activity.
                                        if(((BaseActivity)context).checkGuestUserWithWarning()) {
                                            // The popup fragment is chosen by
                                            // AppUtils.isNewSubscriptionEnable() and is shown over
                                            // a dimmed background with a close button.
                                            new DialogActivity.Builder(context)
                                                    .fragmentClass(AppUtils.isNewSubscriptionEnable()?NewVipPopupFragment.class : BecomeVIPFragment.class)
                                                    .dimBackground(true)
                                                    .enableCloseButton(true)
                                                    .show();
                                        }
                                    }
                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        // The link is drawn in a fixed blue in every state; since
                                        // super is not called, no default link underline is drawn,
                                        // and the underline comes from the UnderlineSpan below.
                                        if (tv_vip_discount_info.isPressed()) {
                                            ds.setColor(Color.parseColor("#0057ff"));
                                        } else {
                                            ds.setColor(Color.parseColor("#0057ff"));
                                        }
                                        tv_vip_discount_info.invalidate();
                                    }
                                };

                                // With "VIP" and "15%" the colored range runs from 19 to 27,
                                // covering the percentage and the five characters after it; these
                                // offsets also depend on the wording of the non-member string
                                // resource.
                                WordtoSpan.setSpan(new ForegroundColorSpan(AppUtils.getObvomexPrimaryColorCms(context)), 16 + program_name.length(), 16 + program_name.length() + (newsFeedItem.getContent().getVip_discount_info().getDiscount_percentage() + "%").length()+5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                // The link and its underline share one five-character range; with
                                // "VIP" and "15%" it starts at 20 + 3 + 3 + 5 + 3 = 34 and ends at
                                // 39.
                                WordtoSpan.setSpan(clickableSpan, 20 +program_name.length() + (newsFeedItem.getContent().getVip_discount_info().getDiscount_percentage() + "%").length() +5+3, 20 +program_name.length() + (newsFeedItem.getContent().getVip_discount_info().getDiscount_percentage() + "%").length() +10+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                WordtoSpan.setSpan(new UnderlineSpan(), 20 +program_name.length() + (newsFeedItem.getContent().getVip_discount_info().getDiscount_percentage() + "%").length() +5+3, 20 +program_name.length() + (newsFeedItem.getContent().getVip_discount_info().getDiscount_percentage() + "%").length() +10+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                tv_vip_discount_info.setText(WordtoSpan);
                                // A ClickableSpan only receives taps when the text view uses
                                // LinkMovementMethod.
                                tv_vip_discount_info.setMovementMethod(LinkMovementMethod.getInstance());
                                // A transparent highlight keeps a tap on the link from painting a
                                // colored box behind it.
                                tv_vip_discount_info.setHighlightColor(Color.TRANSPARENT);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }
            }
            else if(rlYouPageHeader!=null)
            {
                // Items without an available discount hide the header.
                rlYouPageHeader.setVisibility(View.GONE);
            }
        }
    }

}
