/*
 * Wraps the MakeMoji library behind static helpers, so screens pass plain View, TextView and
 * EditText references and the casts to MojiInputLayout happen here. The helpers set up the library
 * and its default link handling, wire listeners and focus rules onto an input layout, adjust that
 * layout's buttons, padding and colors, and convert between plain text, HTML and moji spans. Many
 * helpers return quietly on a null layout, while the rest assume it exists. removeMakeMojiFromText
 * and addMojiToText work as a pair: the first swaps mojis for spaces and records them in
 * MojiContainer objects, and the second puts them back.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makemoji.keyboard.MMKB;
import com.makemoji.mojilib.HyperMojiListener;
import com.makemoji.mojilib.Moji;
import com.makemoji.mojilib.MojiEditText;
import com.makemoji.mojilib.MojiInputLayout;
import com.makemoji.mojilib.MojiSpan;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.PackageLockedActivity;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.List;

public class MakeMojiProxy {

    /**
     * The default listener opens a tapped hypermoji's trimmed URL in whatever app handles
     * ACTION_VIEW. The new-task flag allows starting it from a context that is not an activity.
     * Any failure, such as a malformed URL or no handler, is only printed.
     */
    public static void initialize(Application application, String api_key) {
        Moji.initialize(application, api_key);
        Moji.setDefaultHyperMojiListener(new HyperMojiListener() {
            @Override
            public void onClick(String s) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s.trim()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Moji.context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds a hyperMoiListener to TextView which handles the click of HyperMoji
     *
     * @param textView      The TextView where the MojiText is displayed
     * @param hyperMojiProxy Interface where the onClick() method implementation handles the URL of the HyperMoji clicked.
     */
    public static void setHyperMojiProxyOnTextView(TextView textView,
                                                   final HyperMojiProxy hyperMojiProxy) {
        if (textView != null) {
            // The listener is stored as a view tag under the hypermoji tag id, so each TextView
            // carries its own proxy; a null view is skipped.
            textView.setTag(R.id._makemoji_hypermoji_listener_tag_id,
                    new HyperMojiListener() {
                        @Override
                        public void onClick(String s) {
                            hyperMojiProxy.onClick(s);
                        }
                    });
        }
    }

    /**
     * Shows a clear icon while the edit text has input and clears the input when it is tapped.
     */
    public static void setClearDrawable(View mojiInputLayout, final EditText editText) {
        // Does nothing unless both views are given; mojiInputLayout must be a MojiInputLayout,
        // because the clear tap is routed through its drawable click listener.
        if (mojiInputLayout != null && editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                @SuppressWarnings("deprecation")
                public void afterTextChanged(Editable s) {
                    // The delete icon goes in the right-hand drawable slot, which matches the
                    // index checked in the click listener below.
                    if (s.length() > 0) {
                        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, editText.getResources().getDrawable(R.drawable.delete_text), null);
                    } else {
                        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            });

            ((MojiInputLayout) mojiInputLayout).setDrawableClickListener(new MojiEditText.IDrawableClick() {
                public void onClick(int i) {
                    // 2 is the right-hand drawable
                    if (i == 2) {
                        ((MojiInputLayout) mojiInputLayout).setInputText("");
                    }
                }
            });
        }
    }


    /**
     * @param mojiInputLayout The mojiInputLayout view in which other buttons like camera and send will be added
     * @param cameraClick     To perform an action on the camera button click
     * @param isForum         Indicates if the comment is being posted in forum
     * @param isCommentScreen Indicates if the screen is a comment screen
     */
    public static void setCameraClickListenerOnMojiInputLayout(final Activity activity, View mojiInputLayout, View.OnClickListener cameraClick, final boolean isForum, boolean isCommentScreen, boolean isLocked) {
        if (mojiInputLayout != null) {
            // The camera click handler goes on the layout, while the focus listener goes on the
            // inner edit text found by the library's id.
            MojiInputLayout mInputLayout = (MojiInputLayout) mojiInputLayout;
            mInputLayout.setCameraButtonClickListener(cameraClick);
            View mojiInputView = (View) mojiInputLayout.findViewById(R.id._mm_edit_text);
            final boolean showCommentOnLock = isLocked;
            final boolean isCommentPost = isCommentScreen;

            // keeps guests, unverified users and locked comments from typing
            mojiInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Checks run in order and the first that applies wins: a guest warning from
                    // either activity base, then the email reminder on comment screens, then the
                    // VIP or locked-package prompt when the input is locked. Clearing focus stops
                    // the user from typing.
                    if (hasFocus) {
                        if (activity instanceof ParentBaseActivity && !((ParentBaseActivity) activity).checkGuestUserWithWarning()) {
                            v.clearFocus();
                        } else if (activity instanceof BaseActivity && !((BaseActivity) activity).checkGuestUserWithWarning()) {
                            v.clearFocus();
                        } else if (isCommentPost && !AppSession.getInstance().getMainUser().isEmailVerified()) {
                            activity.startActivity(new Intent(activity, ReminderVerifyEmailActivity.class));
                            v.clearFocus();
                        } else if (showCommentOnLock) {
                            // The prompt appears only when VIP comments are set to show a dialog
                            // for this forum flag. The package-locked screen opens when new
                            // subscriptions are on but not enabled for Android; otherwise the VIP
                            // popup matching the subscription mode opens.
                            if (AppUtils.isVipCommentEnableShowDialog(isForum)) {
                                if (AppUtils.isNewSubscriptionEnable() && !(AppSession.getInstance().getObvoMexClient().getNewSubscriptionInfoBean().isEnabled_for_android())) {
                                    Intent intent = new Intent(activity, PackageLockedActivity.class);
                                    activity.startActivity(intent);
                                } else {
                                    new DialogActivity.Builder(activity).fragmentClass((AppUtils.isNewSubscriptionEnable()) ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                                            .dimBackground(true).enableCloseButton(true).show();
                                    v.clearFocus();
                                }
                            }
                        }
                    }
                }

                ;
            });
        }
    }


    /**
     * Assumes a non-null layout; postText is a string resource id.
     */
    public static void setPostButtonText(View mojiInputLayout, int postText) {
        TextView postTv = (TextView) mojiInputLayout.findViewById(R.id.makemoji_post_tv);
        postTv.setText(postText);
    }

    public static void setPostButtonLayoutMargins(View view){
        if (view != null){
            try {
                View editText = view.findViewById(R.id._mm_edit_text);
                // The right padding equals the camera button's right padding plus its right
                // margin, and the left padding is that sum minus the edit text's right padding.
                // With 8, 4 and 6 this gives left 6 and right 12. A missing view or wrong layout
                // params is logged, and the padding is left unchanged.
                int editTextPadding = editText.getPaddingRight();
                View cameraBtnButton = view.findViewById(R.id._mm_camera_ib);
                int cameraButtonRightPadding = cameraBtnButton.getPaddingRight();
                LinearLayout.LayoutParams cameraButtonLayoutParam = (LinearLayout.LayoutParams) cameraBtnButton.getLayoutParams();
                int cameraButtonRightMargin = cameraButtonLayoutParam.rightMargin;
                View postButton = view.findViewById(R.id.makemoji_post_tv);
                postButton.setPadding(cameraButtonRightPadding + cameraButtonRightMargin - editTextPadding, 0, cameraButtonRightPadding + cameraButtonRightMargin, 0);
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }
        }
    }


    public static void setCameraVisible(View mojiInputLayout, boolean visible) {
        if (mojiInputLayout != null) {
            MojiInputLayout mInputLayout = (MojiInputLayout) mojiInputLayout;
            mInputLayout.setCameraVisibility(visible);
            // With the camera hidden, the edit text's left margin becomes the post button's right
            // padding plus its right margin, for example 12 + 4 = 16.
            if (!visible) {
                View mojiInputView = (View) mojiInputLayout.findViewById(R.id._mm_edit_text);
                View postButton = mojiInputLayout.findViewById(R.id.makemoji_post_tv);
                int editTextLeftMargin = postButton.getPaddingRight() + ((LinearLayout.LayoutParams) postButton.getLayoutParams()).rightMargin;
                ((LinearLayout.LayoutParams) mojiInputView.getLayoutParams()).leftMargin = editTextLeftMargin;
            }
        }
    }

    public static void setSendClickProxyOnMojiInputLayout(View mojiInputLayout, final SendClickProxy sendClickProxy) {
        if (mojiInputLayout != null) {
            MojiInputLayout mInputLayout = (MojiInputLayout) mojiInputLayout;
            mInputLayout.setSendLayoutClickListener(new MojiInputLayout.SendClickListener() {
                @Override
                public boolean onClick(String s, Spanned spanned) {
                    // The proxy's boolean result is returned to the library unchanged.
                    return sendClickProxy.onClick(s, spanned);
                }
            });
        }
    }

    public static void setHyperMojiProxyOnMojiInputLayout(View mojiInputLayout, final HyperMojiProxy hyperMojiProxy) {
        if (mojiInputLayout != null) {
            MojiInputLayout mInputLayout = (MojiInputLayout) mojiInputLayout;
            // Unlike the TextView variant, this sets the listener directly on the input layout
            // instead of through a tag.
            mInputLayout.setHyperMojiClickListener(new HyperMojiListener() {
                @Override
                public void onClick(String s) {
                    hyperMojiProxy.onClick(s);
                }
            });
        }
    }

    /**
     * sets moji background on a given color
     */
    public static void setBackgroundColor(int bgColor, View mojiInputLayout) {
        if (mojiInputLayout != null) {
            // Colors the horizontal bar found inside the layout, not the layout itself.
            View mMJHorizontalLL = (View) mojiInputLayout.findViewById(R.id._mm_horizontal_ll);
            mMJHorizontalLL.setBackgroundColor(bgColor);
        }
    }


    public static void setBitmapAsLeftDrawable(View mojiInputLayout, Drawable drawable, Context context) {
        if (mojiInputLayout == null) {
            return;
        }
        Drawable drawableReturn;
        // A null drawable falls back to the chat camera icon; either way the camera button is
        // resized to the chat camera size in both dimensions.
        if (drawable == null) {
            drawableReturn = mojiInputLayout.getResources().getDrawable(R.drawable.chat_screen_icon_camera);
        } else {
            drawableReturn = drawable;
        }
        ((ImageButton) mojiInputLayout.findViewById(R.id._mm_camera_ib)).getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.chat_screen_camera_button_size);
        ((ImageButton) mojiInputLayout.findViewById(R.id._mm_camera_ib)).getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.chat_screen_camera_button_size);
        ((ImageButton) mojiInputLayout.findViewById(R.id._mm_camera_ib)).setImageDrawable(drawableReturn);
    }

    public static void insertSpaceIfEmpty(View mojiInputLayout) {
        if (mojiInputLayout == null) {
            return;
        }
        // An empty input becomes a single space; existing text is left alone.
        if (((MojiInputLayout) mojiInputLayout).getInputAsSpanned().length() == 0) {
            ((MojiInputLayout) mojiInputLayout).setInputText(" ");
        }
    }

    /**
     * Hands the given edit text to the layout's attatchMojiEditText; it must be a MojiEditText or
     * the cast throws.
     */
    public static void detatchInput(View mojiInputLayout, EditText editText) {
        if (mojiInputLayout == null) {
            return;
        }
        ((MojiInputLayout) mojiInputLayout).attatchMojiEditText((MojiEditText) editText);
    }

    /**
     * Both back helpers report false for a null layout, so a missing layout never claims the back
     * press.
     */
    public static boolean canGoBack(View mojiInputLayout) {
        if (mojiInputLayout == null) {
            return false;
        }
        return ((MojiInputLayout) mojiInputLayout).canHandleBack();
    }

    public static boolean onBackPressed(View mojiInputLayout) {
        if (mojiInputLayout == null) {
            return false;
        }
        return ((MojiInputLayout) mojiInputLayout).onBackPressed();

    }

    public static void showLeftNavigation(View mojiInputLayout, boolean show) {
        if (mojiInputLayout == null) {
            return;
        }
        ((MojiInputLayout) mojiInputLayout).showLeftNavigation(show);
    }

    public static Spanned fromPlainText(CharSequence plaintext) {
        // Null becomes an empty string; HTML is stripped to plain text first, then moji markup is
        // turned into spans. fromPlainTextWithNoHtml skips the HTML step.
        return Moji.plainTextToSpanned(fromHtMLtoPlainText((plaintext != null) ? plaintext.toString() : ""));
    }

    public static Spanned fromPlainTextWithNoHtml(CharSequence plaintext) {
        return Moji.plainTextToSpanned((plaintext != null) ? plaintext.toString() : "");
    }

    public static String toPlainText(CharSequence s) {
        // Copies s into a new builder, so the library converts the copy and not the caller's
        // sequence.
        return Moji.spannedToPlainText(new SpannableStringBuilder(s));
    }

    /**
     * Converts HTML text to plain text.
     *
     * @return the plain text.
     */
    public static String fromHtMLtoPlainText(CharSequence text) {
        // text must not be null, since toString is called on it.
        return Moji.htmlToPlainText((text.toString()));
    }

    public static void setText(Spanned value, TextView targetView) {
        Moji.setText(value, targetView);
    }

    public static View getEditText(View mojiInputLayout) {
        // Returns the inner edit text view; a null layout throws here.
        return mojiInputLayout.findViewById(R.id._mm_edit_text);
    }

    public static boolean isEnabled() {
        return true;
    }

    public static void setShareMessage(String shareMsg) {
        MMKB.setShareMessage(shareMsg);
    }

    /**
     * Replaces the mojis ending within the limit with spaces and returns them so they can be put back later.
     */
    public static List<MojiContainer> removeMakeMojiFromText(SpannableStringBuilder ssb, int limit) {
        // Only mojis whose span ends at or before limit are taken: with limit 10, a span from 5 to
        // 8 is recorded and replaced by three spaces, while one from 9 to 12 stays. Each container
        // keeps the moji's plain text and the start and end read before its replacement.
        List<MojiContainer> mojiPosWithTextList = new ArrayList<>();
        int startIndex;
        int endIndex;
        int len = ssb.length();
        MojiSpan[] mojiSpans = ssb.getSpans(0, len, MojiSpan.class);
        for (MojiSpan span : mojiSpans) {
            startIndex = ssb.getSpanStart(span);
            endIndex = ssb.getSpanEnd(span);
            if (endIndex <= limit) {
                String plainText = toPlainText(ssb.subSequence(startIndex, endIndex));
                mojiPosWithTextList.add(new MojiContainer(plainText, startIndex, endIndex));
                ssb.replace(startIndex, endIndex, "   ");
            }
        }
        return mojiPosWithTextList;
    }

    /**
     * Used while iterating through the moji views in the text to add the moji in the text.
     */
    public static void addMojiToText(SpannableStringBuilder message, List<MojiContainer> list) {
        // Each container's range is replaced by spans rebuilt from its stored plain text, in list
        // order, so the builder should still have the layout that removeMakeMojiFromText left.
        for (MojiContainer container : list) {
            Spanned stringValSpanned = MakeMojiProxy.fromPlainText(container.getMojiSpanText());
            message.replace(container.getMojiStartIndex(), container.getMojiEndIndex(), stringValSpanned);
        }
    }

    public interface SendClickProxy {
        boolean onClick(String s, Spanned spanned);
    }

    public interface HyperMojiProxy {
        void onClick(String s);
    }

}
