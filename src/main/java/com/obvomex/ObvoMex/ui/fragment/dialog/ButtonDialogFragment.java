package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The app's message dialog: a title, a message and a row of buttons. Every button closes the
 * dialog and tells the listener its tag. Built with {@link Builder}; the arguments are title,
 * msg, tag, cancelable and buttons.
 */
public class ButtonDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MSG = "msg";
    private static final String ARG_TAG = "tag";
    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_BUTTONS = "buttons";

    private IDialogListener mDialogListener;

    public void setDialogListener(IDialogListener listener) {
        mDialogListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(getArguments() == null || getArguments().getBoolean(ARG_CANCELABLE, true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_button_dialog, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();

        TextView title = (TextView) view.findViewById(R.id.frg_dialog_title);
        String titleText = args.getString(ARG_TITLE);
        title.setText(titleText);
        title.setVisibility(StringUtils.isBlank(titleText) ? View.GONE : View.VISIBLE);
        title.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        TextView message = (TextView) view.findViewById(R.id.frg_dialog_message);
        message.setText(args.getString(ARG_MSG));

        LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.frg_dialog_buttons_content);
        ArrayList<DialogButton> buttons = args.getParcelableArrayList(ARG_BUTTONS);
        if (buttons == null || buttons.isEmpty()) {
            // A dialog always has a way out.
            buttons = new ArrayList<>();
            buttons.add(new DialogButton("ok", getString(R.string.button_ok)));
        }
        for (DialogButton button : buttons) {
            Button b = (Button) inflater.inflate(R.layout.dialog_button, buttonsLayout, false);
            b.setText(button.text);
            b.setTag(button.tag);
            b.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            b.setOnClickListener(this);
            b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            buttonsLayout.addView(b);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
        if (mDialogListener != null) {
            String tag = getArguments() == null ? null : getArguments().getString(ARG_TAG);
            mDialogListener.onDialogAction(tag, (String) v.getTag());
        }
    }

    /**
     * A button: the tag the listener gets, and the text shown.
     */
    private static class DialogButton implements Parcelable {

        private final String tag;
        private final String text;

        DialogButton(String tag, String text) {
            this.tag = tag;
            this.text = text;
        }

        DialogButton(Parcel in) {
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
     * Collects the dialog's arguments. Buttons keep the order they were added in.
     */
    public static class Builder {
        private final Bundle mArgs = new Bundle(4);
        private WeakReference<IDialogListener> mReferenceListener = new WeakReference<IDialogListener>(null);

        public Builder(String title, String msg) {
            mArgs.putString(ARG_TITLE, title);
            mArgs.putString(ARG_MSG, msg);
        }

        /**
         * @param tag the fragment-manager tag, also handed to the listener
         */
        public Builder(String title, String msg, String tag) {
            this(title, msg);
            mArgs.putString(ARG_TAG, tag);
        }

        public Builder setCancelable(boolean cancelable) {
            mArgs.putBoolean(ARG_CANCELABLE, cancelable);
            return this;
        }

        public Builder addButton(String tag, String text) {
            ArrayList<DialogButton> buttons = mArgs.getParcelableArrayList(ARG_BUTTONS);
            if (buttons == null) {
                buttons = new ArrayList<>();
            }
            buttons.add(new DialogButton(tag, text));
            mArgs.putParcelableArrayList(ARG_BUTTONS, buttons);
            return this;
        }

        /**
         * The builder holds the listener weakly; the shown dialog holds it.
         */
        public Builder setListener(IDialogListener listener) {
            mReferenceListener = new WeakReference<IDialogListener>(listener);
            return this;
        }

        /**
         * Shows the dialog over activity and returns it; shows nothing and returns null while a
         * video player is in front.
         */
        public ButtonDialogFragment showDialog(FragmentActivity activity) {
            if (AppDelegate.isVideoActivity || activity == null) {
                return null;
            }
            ButtonDialogFragment fragment = (ButtonDialogFragment) Fragment.instantiate(activity,
                    ButtonDialogFragment.class.getName(), mArgs);
            fragment.setDialogListener(mReferenceListener.get());
            activity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, mArgs.getString(ARG_TAG)).commitAllowingStateLoss();
            return fragment;
        }
    }
}
