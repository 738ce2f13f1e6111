/* Stand-in for MakeMoji's com.makemoji.mojilib.MojiInputLayout; written for this project from its callers. */
package com.makemoji.mojilib;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message input bar: one horizontal row ("_mm_horizontal_ll") holding the left navigation (a camera button,
 * "_mm_camera_ib"), the text field (a MojiEditText, "_mm_edit_text") and the send button ("makemoji_post_tv").
 * The library's own layout resources are not available, so the children are made here and take the app's ids of
 * those names. Another MojiEditText can be attached to take over typing. MakeMoji's moji pages (the picker that
 * replaces the keyboard) need its online catalogue and are not part of this stand-in.
 */
public class MojiInputLayout extends LinearLayout {

    /** Told about a send tap with the input as plain text and as spanned text; returns true to clear the input. */
    public interface SendClickListener {
        boolean onClick(String plainText, Spanned spanned);
    }

    private final LinearLayout horizontalLayout;
    private final LinearLayout leftNavigation;
    private final ImageButton cameraButton;
    private final MojiEditText ownEditText;
    private final TextView sendButton;
    private MojiEditText input;
    private MojiEditText.IDrawableClick drawableClickListener;
    private HyperMojiListener hyperMojiListener;
    private SendClickListener sendClickListener;

    public MojiInputLayout(Context context) {
        this(context, null);
    }

    public MojiInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = dp(8);

        horizontalLayout = new LinearLayout(context);
        horizontalLayout.setId(appId("_mm_horizontal_ll"));
        horizontalLayout.setOrientation(HORIZONTAL);
        addView(horizontalLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        leftNavigation = new LinearLayout(context);
        leftNavigation.setOrientation(HORIZONTAL);
        horizontalLayout.addView(leftNavigation, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        cameraButton = new ImageButton(context);
        cameraButton.setId(appId("_mm_camera_ib"));
        cameraButton.setImageResource(android.R.drawable.ic_menu_camera);
        cameraButton.setBackground(null);
        cameraButton.setPadding(padding, padding, padding, padding);
        LayoutParams cameraParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cameraParams.rightMargin = dp(4);
        leftNavigation.addView(cameraButton, cameraParams);

        ownEditText = new MojiEditText(context);
        ownEditText.setId(appId("_mm_edit_text"));
        ownEditText.setPadding(padding, padding, padding, padding);
        horizontalLayout.addView(ownEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        sendButton = new TextView(context);
        sendButton.setId(appId("makemoji_post_tv"));
        sendButton.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_send, 0, 0, 0);
        sendButton.setPadding(padding, padding, padding, padding);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        horizontalLayout.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        input = ownEditText;
    }

    /** Typing moves to this edit text, and the layout's own text field is hidden. */
    public void attatchMojiEditText(MojiEditText editText) {
        ownEditText.setVisibility(GONE);
        input = editText;
        input.setDrawableClickListener(drawableClickListener);
        setHyperMojiListenerOn(input);
    }

    public void setDrawableClickListener(MojiEditText.IDrawableClick listener) {
        drawableClickListener = listener;
        input.setDrawableClickListener(listener);
    }

    public void setHyperMojiClickListener(HyperMojiListener listener) {
        hyperMojiListener = listener;
        setHyperMojiListenerOn(input);
    }

    public void setSendLayoutClickListener(SendClickListener listener) {
        sendClickListener = listener;
    }

    public void setCameraButtonClickListener(View.OnClickListener listener) {
        cameraButton.setOnClickListener(listener);
    }

    public void setCameraVisibility(boolean visible) {
        cameraButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows or hides the buttons left of the text field. */
    public void showLeftNavigation(boolean show) {
        leftNavigation.setVisibility(show ? VISIBLE : GONE);
    }

    /** Replaces the input with this plain text (moji tokens become mojis) and puts the cursor at its end. */
    public void setInputText(String plainText) {
        input.setText(Moji.plainTextToSpanned(plainText));
        input.setSelection(input.length());
    }

    public Spanned getInputAsSpanned() {
        return new SpannableStringBuilder(input.getText());
    }

    /** Back closes an open moji page; this stand-in has none (see the class comment), so there is never one. */
    public boolean canHandleBack() {
        return false;
    }

    /** Returns whether back was used up here. */
    public boolean onBackPressed() {
        return canHandleBack();
    }

    private void send() {
        Spanned spanned = getInputAsSpanned();
        if (sendClickListener != null && sendClickListener.onClick(Moji.spannedToPlainText(spanned), spanned)) {
            setInputText("");
        }
    }

    private void setHyperMojiListenerOn(View view) {
        view.setTag(Moji.hyperMojiTagId(getContext()), hyperMojiListener);
    }

    private int appId(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
