/*
 * Renders a list of call-to-action entries as button rows in a RecyclerView hosted by the camera
 * activity. Each bind tints the icon container and title backgrounds from hex strings on the
 * entry, falling back to fixed defaults, loads the icon through Glide and attaches a click
 * handler. A click first reports a "cta_clicked" event with the entry's URL to the application's
 * callback, if one is registered, and then either places a phone call or opens the URL in a
 * browser.
 */
package com.privania.visualintuition.sdk.adapters;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.privania.visualintuition.sdk.R;
import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.apis.campaign.models.CallAction;
import com.privania.visualintuition.sdk.app.VIApplication;

import java.util.List;
import java.util.Locale;

public class ButtonsAdapter extends RecyclerView.Adapter<ButtonsAdapter.ViewHolder> {

    /**
     * Hex digits without a leading '#', which getColor adds; colors supplied by entries follow the
     * same form.
     */
    private final String DEFAULT_TITLE_COLOR = "f47d1d";
    private final String DEFAULT_ICON_COLOR = "f85d29";
    private VICameraActivity activity;
    private List<CallAction> data;

    public ButtonsAdapter(VICameraActivity activity, List<CallAction> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout's root params, so width and height are set
        // explicitly below to make each row span the list.
        View v = activity.getLayoutInflater().inflate(R.layout.button_view, null);
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CallAction callAction = data.get(position);

        setupIconColor(holder, callAction);
        setupTitleColor(holder, callAction);

        Glide.with(activity).load(callAction.getIcon()).into(holder.iconImage);
        holder.buttonText.setText(callAction.getName());
        setupClickListener(holder, callAction);
    }

    private void setupClickListener(final ViewHolder holder, final CallAction callAction) {
        holder.buttonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((VIApplication) activity.getApplication()).getViFirebaseCallback() != null) {
                    ((VIApplication) activity.getApplication()).getViFirebaseCallback().onFirebaseLogged("cta_clicked",
                            callAction.getUrl());
                }
                // Only the exact lowercase type "call" dials; a null or any other type takes the
                // URL path.
                if (callAction.getType() != null && callAction.getType().equals("call")) {
                    createCallIntent(callAction);
                } else {
                    openUrl(callAction);
                }
            }
        });
    }

    private void openUrl(CallAction callAction) {
        // A null URL does nothing, with no message to the user.
        if (callAction.getUrl() != null) {
            openUrl(callAction.getUrl());
        }
    }

    private void createCallIntent(final CallAction callAction) {
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        // Dashes are stripped, so a value such as "12-34" becomes "tel:1234".
        phoneIntent.setData(Uri.parse("tel:" + callAction.getUrl().replace("-", "")));
        // If CALL_PHONE is not granted, the method returns without starting the call and without
        // asking for the permission.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        activity.startActivity(phoneIntent);
    }

    /**
     * Tints the title view's background drawable, not its text color; a null or empty entry color
     * falls back to the default.
     */
    private void setupTitleColor(ViewHolder holder, CallAction callAction) {
        if (callAction.getColorTitle() != null && !callAction.getColorTitle().isEmpty()) {
            setColor(holder.buttonText, callAction.getColorTitle());
        } else {
            setColor(holder.buttonText, DEFAULT_TITLE_COLOR);
        }
    }

    private void setupIconColor(ViewHolder holder, CallAction callAction) {
        if (callAction.getColorIcon() != null && !callAction.getColorIcon().isEmpty()) {
            setColor(holder.iconContainer, callAction.getColorIcon());
        } else {
            setColor(holder.iconContainer, DEFAULT_ICON_COLOR);
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * The cast requires a GradientDrawable background, such as a shape. mutate() gives this view
     * its own drawable state, so recoloring one row does not recolor other views that share the
     * same resource.
     */
    private void setColor(View container, String color) {
        ((GradientDrawable) container.getBackground().mutate()).setColor(getColor(color));
    }

    @ColorInt
    @SuppressWarnings("ResourceType")
    private int getColor(String color) {
        // Prefixes '#', so "f47d1d" becomes "#f47d1d". Color.parseColor accepts six or eight hex
        // digits and throws IllegalArgumentException for anything else, including a value that
        // already starts with '#'.
        return Color.parseColor(String.format(Locale.getDefault(), "#%s", color));
    }

    private void openUrl(String data) {
        if (URLUtil.isValidUrl(data)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            activity.startActivity(browserIntent);
        } else {
            Toast.makeText(activity, String.format(Locale.getDefault(), activity.getString(R.string.url_not_valid), data),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Caches the four child views by id; the casts require button_view to declare them with these
     * widget types.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout buttonContainer;
        protected FrameLayout iconContainer;
        protected ImageView iconImage;
        protected TextView buttonText;

        ViewHolder(View itemView) {
            super(itemView);
            buttonContainer = (LinearLayout) itemView.findViewById(R.id.buttonContainer);
            iconContainer = (FrameLayout) itemView.findViewById(R.id.iconContainer);
            iconImage = (ImageView) itemView.findViewById(R.id.iconImage);
            buttonText = (TextView) itemView.findViewById(R.id.buttonText);
        }
    }
}
