/*
 * Builds a dialog telling the user that a VIP upgrade is needed. It shows the app name with an
 * info icon, a background from the CMS primary color, and, when present, the lock text from the
 * subscription controls as HTML in a WebView. There are two buttons, and either one closes the
 * DialogActivity host. "ok" then opens a VIP purchase screen, and
 * AppUtils.isNewSubscriptionEnable() decides whether that is NewVipPopupFragment or
 * BecomeVIPFragment. Links tapped in the WebView go to AppUtils.openUrl instead of loading inside
 * it. The nested Builder packs dialog arguments into a Bundle and shows a ButtonDialogFragment
 * unless a video activity is flagged.
 */
package com.obvomex.ObvoMex.ui.fragment.utils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UpgradePackageToAccess extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned only by setListener.
     */
    private WeakReference mReferenceListener;
    /**
     * The prefix placed before the lock text in getHTMLdataWithCSS; as initialised it is empty.
     */
    private String inLineCSS = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upgrade_package_to_access, null, false);

        // The WebView is configured and loaded only when subscription controls exist and their
        // lock text is non-empty; otherwise it keeps its layout defaults.
        if ((AppSession.getInstance().getObvoMexClient().getSubscription_controls() != null)) {
            if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getSubscription_controls().getVip_lock_text())) {
                WebView wvDetails = (WebView) view.findViewById(R.id.wvDetails);
                setWebViewSetting(wvDetails);
                // A transparent WebView background lets the root's CMS color show through behind
                // the HTML.
                wvDetails.setBackgroundColor(0);
                loadDataInWebView(wvDetails, AppSession.getInstance().getObvoMexClient().getSubscription_controls().getVip_lock_text());
            }
        }
        View root = view.findViewById(R.id.frg_dialog_root);
        root.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        TextView tv = ((TextView) view.findViewById(R.id.frg_dialog_title));
        tv.setText(getString(R.string.app_name));

        // The same frg_dialog_root view used for the background color above is fetched again here
        // as a LinearLayout, to center its children.
        LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.frg_dialog_root);
        ll_content.setGravity(Gravity.CENTER);


        // Converts 18dp to pixels; at a display density of 2.0 this gives 36 px. Explicit bounds
        // are needed because setCompoundDrawables uses the drawable's bounds as they are.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        Drawable drawable = getResources().getDrawable(android.R.drawable.ic_dialog_info);
        drawable.setBounds(0, 0, pixels, pixels);
        tv.setCompoundDrawables(drawable, null, null, null);


        try {
            // With the close button hidden, the dialog can only be left through the two buttons.
            if (getActivity() instanceof DialogActivity) {
                ImageView ivClose = ((DialogActivity) getActivity()).getIvClose();
                ivClose.setVisibility(View.GONE);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }


        // The buttons are fixed here and inflated in list order, Cancel first and Proceed second,
        // so the size check always passes.
        ArrayList<DialogButton> mButtons = new ArrayList<DialogButton>();
        mButtons.add(new DialogButton("cancel", "Cancel"));
        mButtons.add(new DialogButton("ok", "Proceed"));

        if (mButtons.size() > 0) {
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.frg_dialog_buttons_content);

            for (DialogButton button : mButtons) {
                // Inflated against container only for its layout parameters; the weight-1.0
                // parameters set below replace them, so both buttons share the free space equally
                // along the layout's orientation.
                Button b = (Button) inflater.inflate(R.layout.dialog_button, container, false);
                b.setText(button.text);
                b.setTag(button.tag);
                b.setOnClickListener(this);
                b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                ll.addView(b);
                // This listener replaces the one set just above, so clicks are handled here and
                // not in this fragment's onClick.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            if (getActivity() instanceof DialogActivity) {
                                if (!getActivity().isFinishing())
                                    ((DialogActivity) getActivity()).finish();
                            }
                        }
                        // The tag is compared without regard to case; "cancel" only closes the
                        // host.
                        if (v.getTag().toString().equalsIgnoreCase("ok")){
                            // The host's finish() was called just above, yet it is still used as
                            // the context that launches the next DialogActivity.
                            new DialogActivity.Builder(getActivity()).fragmentClass(AppUtils.isNewSubscriptionEnable()? NewVipPopupFragment.class: BecomeVIPFragment.class).dimBackground(true).enableCloseButton(true).show();
                        }
                    }
                });

            }
        }


        return view;
    }

    /**
     * Stores the listener weakly and returns null rather than a Builder, so callers must not chain
     * on the result.
     */
    public SendRequestToTAMMAlreadyPurchased.Builder setListener(IDialogListener listener) {
        mReferenceListener = new WeakReference(listener);
        return null;
    }

    /**
     * A tag and label pair that can be put in a Bundle. The Parcel constructor must read the
     * fields in the order writeToParcel writes them, tag then text.
     */
    private static class DialogButton implements Parcelable {

        private String tag;
        private String text;


        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public DialogButton(String tag, String text) {
            this.tag = tag;
            this.text = text;
        }

        public DialogButton(Parcel in) {
            tag = in.readString();
            text = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tag);
            dest.writeString(text);
        }

        public static final Creator<DialogButton> CREATOR = new Creator<DialogButton>() {
            @Override
            public DialogButton createFromParcel(Parcel in) {
                return new DialogButton(in);
            }

            @Override
            public DialogButton[] newArray(int size) {
                return new DialogButton[size];
            }
        };
    }

    /**
     * Concatenates the prefix, the data and the closing tags. With the empty prefix, "<p>Hi</p>"
     * becomes "<p>Hi</p></body></html>".
     */
    private String getHTMLdataWithCSS(String data) {
        return inLineCSS + data + "</body></html>";
    }

    /**
     * Turns off overview mode, wide viewport and every zoom control so the HTML lays out at the
     * WebView's own width, and enables JavaScript for the loaded content.
     */
    private void setWebViewSetting(WebView webView) {
        WebSettings wSet = webView.getSettings();
        wSet.setLoadWithOverviewMode(false);
        wSet.setUseWideViewPort(false);
        wSet.setSupportZoom(false);
        wSet.setBuiltInZoomControls(false);
        wSet.setDisplayZoomControls(false);
        wSet.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // links are opened outside of this web view
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Blank URLs are ignored, but the method still returns true, so the WebView never
                // navigates away from the loaded HTML.
                if (!StringUtils.isBlank(url)) {
                    AppUtils.openUrl(getActivity(), url, true, true, null);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
    }

    private void loadDataInWebView(WebView webView, String data) {
        // The asset base URL lets relative references in the HTML resolve to files in the app's
        // assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", getHTMLdataWithCSS(data), "text/html", "UTF-8", "");
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Collects dialog arguments in a Bundle and a listener in a weak reference, then shows a
     * ButtonDialogFragment built from them.
     */
    public static class Builder {
        Bundle mArgs = new Bundle(4);
        WeakReference<IDialogListener> mReferenceListener = new WeakReference<IDialogListener>(null);

        public Builder() {
        }

        public Builder(String title, String msg) {
            this();
            mArgs.putString("title", title);
            mArgs.putString("msg", msg);
        }

        public Builder(String title, String msg, String tag) {
            this();
            mArgs.putString("title", title);
            mArgs.putString("msg", msg);
            mArgs.putString("tag", tag);
        }

        public Builder setTitle(String title) {
            mArgs.putString("title", title);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mArgs.putBoolean("cancelable", cancelable);
            return this;
        }

        public Builder setMsg(String msg) {
            mArgs.putString("msg", msg);
            return this;
        }

        public Builder setTag(String tag) {
            mArgs.putString("tag", tag);
            return this;
        }

        /**
         * Creates the "buttons" list on the first call and appends to it on later calls, keeping
         * the order in which buttons were added.
         */
        public Builder addButton(String tag, String text) {
            if (mArgs.getParcelableArrayList("buttons") == null) {
                mArgs.putParcelableArrayList("buttons", new ArrayList<DialogButton>());
            }
            ArrayList<DialogButton> buttons = mArgs.getParcelableArrayList("buttons");
            buttons.add(new DialogButton(tag, text));
            mArgs.putParcelableArrayList("buttons", buttons);
            return this;
        }

        public Builder setListener(IDialogListener listener) {
            mReferenceListener = new WeakReference<IDialogListener>(listener);
            return this;
        }

        /**
         * Returns null, and shows nothing, while AppDelegate.isVideoActivity is true. Otherwise it
         * instantiates the fragment with the collected arguments and shows it under the "tag"
         * value.
         */
        public ButtonDialogFragment showDialog(FragmentActivity activity) {
            // no dialogs while a video is playing
            if (!AppDelegate.isVideoActivity) {
                ButtonDialogFragment fragment = (ButtonDialogFragment) Fragment.instantiate(activity, ButtonDialogFragment.class.getName(), mArgs);
                fragment.setDialogListener(mReferenceListener.get());
                fragment.show(activity.getSupportFragmentManager(), mArgs.getString("tag"));
                return fragment;
            }
            return null;
        }
    }

}
