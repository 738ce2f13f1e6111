/*
 * Sends a purchase to the server as soon as the view is created, and shows a loader while the
 * request runs. Touch input on the host window is blocked until the response arrives. The token,
 * type and subscription name come from the fragment arguments, and the fixed-price dates come from
 * the session's subscription controls. On success, the callback copies the VIP, content-access and
 * fixed-price flags onto the session's main user. It then broadcasts a purchase-success intent,
 * closes its DialogActivity host and opens a follow-up dialog. The nested Builder collects dialog
 * arguments and buttons in a Bundle and shows a ButtonDialogFragment from them.
 */
package com.obvomex.ObvoMex.ui.fragment.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.custom.LoaderView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SendRequestToTAMMAlreadyPurchased extends BaseFragment implements View.OnClickListener {
    /**
     * Set by setListener; being weak, it does not keep the listener alive after its owner is gone.
     */
    private WeakReference mReferenceListener;
    private TextView content_text;

    private LoaderView loaderView;
    private ProgressBar progressBar;
    /**
     * Filled from the "subs_name", "token" and "type" arguments before the request is sent.
     */
    private String subs_name;
    private String token;
    private int subscriptionType;
    /**
     * Read once in onCreateView and read again inside the response callback, for
     * isFixed_price_enabled and for the start date shown to the user.
     */
    private SubscriptionControlBean subscriptionControl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.send_to_tamm_purchased, container, false);
        subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        try {
            LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.frg_dialog_root);
            ll_content.setGravity(Gravity.CENTER);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            loaderView = (LoaderView) view.findViewById(R.id.loaderview);
            AppUtils.changeIndeterminateProgressColor(getActivity(), progressBar);
            loaderView.setVisibility(View.VISIBLE);
            // Keeps the loader drawn above its sibling views for as long as the request runs.
            loaderView.bringToFront();

            // block touches until the server has answered
            if (getActivity() != null) {
                // This flag is cleared only in the callback branch where getActivity() is
                // non-null, so if the fragment is detached before the answer arrives the flag
                // remains on that window.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            // Hiding the close button has its own try, so a failure here does not stop the request
            // below from being sent.
            try {
                if (getActivity() instanceof DialogActivity) {
                    ImageView ivClose = ((DialogActivity) getActivity()).getIvClose();
                    ivClose.setVisibility(View.GONE);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }


            // Without arguments, token and subs_name stay null and subscriptionType stays 0, and
            // those values are sent as they are.
            if (getArguments() != null) {
                token = getArguments().getString("token");
                subs_name = getArguments().getString("subs_name");
                subscriptionType = getArguments().getInt("type");

                Log.e("got the values", "valuess received");
            }

            // Both dates default to empty strings when there are no subscription controls.
            String start_date = "", end_date = "";
            if (subscriptionControl != null) {
                start_date = subscriptionControl.getFixed_price_start_date();
                end_date = subscriptionControl.getFixed_price_end_date();
            }
            // The callback may run after the fragment has been detached, which is why every step
            // inside it re-checks getActivity().
            RestContext.sendingPurchaseDetails(token, subscriptionType, subs_name, null, start_date, end_date, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    // Session flags, the broadcast and the follow-up dialog are handled only while
                    // the fragment is still attached.
                    if (getActivity() != null) {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccess()) {
                            // A successful response is used as a UserSubscription, so this cast
                            // relies on the REST layer returning that subtype for this call.
                            UserSubscription userSubscription = (UserSubscription) response;
                            if (userSubscription != null) {
                                AppSession.getInstance().getMainUser().setIs_obvomex_vip(userSubscription.is_obvomex_vip());
                            }

                            // Sent through the application context, so the broadcast does not
                            // depend on the host activity that is about to finish.
                            getApplicationContext().sendBroadcast(new Intent("user_vip_purchase_success"));
                            AppSession.getInstance().getMainUser().setCan_access_content(userSubscription.isCan_access_content());
                            AppSession.getInstance().getMainUser().setFixed_price_subscription(userSubscription.isFixed_price_subscription());
                            Log.e("Sent to tamm server", "sent to tamm server updated");

                            // The host is closed before the follow-up dialog is built. The same
                            // check inside showVipDialogueSuccess then finds it finishing and does
                            // nothing.
                            if (getActivity() != null) {
                                if (getActivity() instanceof DialogActivity) {
                                    if (!getActivity().isFinishing())
                                        ((DialogActivity) getActivity()).finish();
                                }
                            }

                            // Four outcomes. Fixed price off gives the thank-you dialog. Fixed
                            // price on, with a fixed-price user who can access content, also gives
                            // the thank-you dialog. Fixed price on, with a fixed-price user who
                            // cannot access content yet, gives the start-date dialog. Fixed price
                            // on with a user not on a fixed-price plan gives no dialog.
                            if (subscriptionControl.isFixed_price_enabled()) {
                                if (AppSession.getInstance().getMainUser().isFixed_price_subscription()) {
                                    if (AppSession.getInstance().getMainUser().isCan_access_content()) {
                                        showVipDialogueSuccess();
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("title", "Purchase successful");
                                        // The date shown comes from the same subscription controls
                                        // object whose start date was sent with the request.
                                        bundle.putString("msg", "Your VIP Subscription will begin on " + subscriptionControl.getFixed_price_start_date());

                                        new DialogActivity.Builder(getActivity()).
                                                fragmentClass(ContentNotAccessDialougeFragment.class).transparentBackground(true).
                                                dimBackground(true).withExtras(bundle).enableCloseButton(false).show();
                                    }
                                }
                            } else {
                                showVipDialogueSuccess();
                            }

                        } else if (getActivity() instanceof DialogActivity && !getActivity().isFinishing()) {
                            getActivity().finish();
                        }
                    } else {
                        try {
                            if (getActivity() != null) {
                                if (getActivity() instanceof DialogActivity) {
                                    if (!getActivity().isFinishing())
                                        ((DialogActivity) getActivity()).finish();
                                }
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return view;
    }

    /**
     * Synchronized on this fragment instance. It closes the host if it is not already finishing,
     * then opens a new DialogActivity with a thank-you title and message taken from string
     * resources and no close button. When getActivity() is null, the getString calls throw, the
     * catch prints the trace and no dialog appears.
     */
    public synchronized void showVipDialogueSuccess() {
        try {
            if (getActivity() != null) {
                if (getActivity() instanceof DialogActivity) {
                    if (!getActivity().isFinishing())
                        ((DialogActivity) getActivity()).finish();
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("title", getActivity().getString(R.string.title_thank_you));
            bundle.putString("msg", getActivity().getString(R.string.message_now_vip_user));


            new DialogActivity.Builder(getActivity()).transparentBackground(true).enableCloseButton(false).fragmentClass(ContentNotAccessDialougeFragment.class).dimBackground(true).withExtras(bundle).show();


        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * A tag and label pair. It is Parcelable so a list of them can be stored in a Bundle under
     * "buttons". writeToParcel and the Parcel constructor must read and write in the same order,
     * tag then text.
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

        /**
         * Parcelable needs this static CREATOR to rebuild instances and arrays when the Bundle is
         * read back.
         */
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
     * Stores the listener weakly in the fragment. It returns null rather than a Builder, so
     * callers must not chain on the result.
     */
    public SendRequestToTAMMAlreadyPurchased.Builder setListener(IDialogListener listener) {
        mReferenceListener = new WeakReference(listener);
        return null;
    }

    @Override
    public void onClick(View v) {
    }

    public static class Builder {
        /**
         * The 4 is only an initial capacity; the Bundle grows as more keys are added.
         */
        Bundle mArgs = new Bundle(4);
        /**
         * Starts as a weak reference to null, so if setListener is never called, showDialog hands
         * the fragment a null listener.
         */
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
         * The list is created on the first call and extended on later ones. For example,
         * addButton("cancel","Cancel") then addButton("ok","Proceed") leaves two entries under
         * "buttons", in that order.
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
         * Returns null while AppDelegate.isVideoActivity is true, so callers must handle a null
         * result. The fragment tag is whatever "tag" holds, which is null if it was never set.
         */
        public ButtonDialogFragment showDialog(FragmentActivity activity) {
            // no dialogs while a video is playing
            if (!AppDelegate.isVideoActivity) {
                ButtonDialogFragment fragment = (ButtonDialogFragment) Fragment.instantiate(activity, ButtonDialogFragment.class.getName(), mArgs);
                // The weak reference is resolved at this point; if the listener has already been
                // collected, the dialog receives null.
                fragment.setDialogListener(mReferenceListener.get());
                fragment.show(activity.getSupportFragmentManager(), mArgs.getString("tag"));
                return fragment;
            }
            return null;
        }
    }
}
