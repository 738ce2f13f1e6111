package com.obvomex.ObvoMex.sharelocation;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The "share my location" shortcut (CTA "sml"): finds where the device is, names the place
 * (GeocoderHelper) and shares it with the app the user picks. A location accuracy above 0 shares
 * only the town, region and country, with the position rounded to about a kilometre; 0 shares the
 * street address and the exact position.
 */
public class ShareLocationActivity extends BaseActivity implements GeocoderHelper.GeocoderCallback {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_LOCATION_ACCURACY = "location_accuracy";

    private GeocoderHelper geocoderHelper;
    private TextView placeText;
    private Button shareButton;
    private Location location;
    private String placeName;

    public static void start(FragmentActivity activity, String title, int locationAccuracy) {
        Intent intent = new Intent(activity, ShareLocationActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_LOCATION_ACCURACY, locationAccuracy);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screensa_form);
        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ActionBarUtils.setTitle(this, StringUtils.isBlank(title) ? getString(R.string.text_location) : title);

        placeText = (TextView) findViewById(R.id.screensa_form_message);
        shareButton = (Button) findViewById(R.id.screensa_form_button);
        shareButton.setText(R.string.cta_action_share);
        shareButton.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (location == null) {
                    locate();
                } else {
                    share();
                }
            }
        });
        geocoderHelper = new GeocoderHelper(this, this);
        locate();
    }

    @Override
    protected void onActivityDestroyed() {
        geocoderHelper.cancel();
    }

    private boolean isApproximate() {
        return getIntent().getIntExtra(EXTRA_LOCATION_ACCURACY, 0) > 0;
    }

    /**
     * Asks for the location permission when it is missing (onRequestPermissionsResult comes back
     * here), else names the place of the latest fix.
     */
    private void locate() {
        CustomGoogleAPIClient.getInstance().getCurrentLocation(this);
        location = AppDelegate.getInstance().getCurrentLocation();
        if (location == null) {
            placeText.setText(R.string.text_current_location_not_found);
            return;
        }
        geocoderHelper.requestGeocoderAsync(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            locate();
        }
    }

    @Override
    public void onGeocoderStart() {
        placeText.setText(R.string.dialog_msg_wait);
    }

    @Override
    public void onAddressResult(Address address) {
        placeName = address == null ? null : describe(address);
        placeText.setText(StringUtils.isBlank(placeName) ? coordinates() : placeName + "\n" + coordinates());
    }

    @Override
    public void onGeocoderError(Exception e) {
        AndroidLogger.logException(e.getMessage());
        placeName = null;
        placeText.setText(coordinates());
    }

    private String describe(Address address) {
        List<String> parts = new ArrayList<>();
        if (!isApproximate()) {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                add(parts, address.getAddressLine(i));
            }
            if (!parts.isEmpty()) {
                return TextUtils.join(", ", parts);
            }
        }
        add(parts, address.getLocality());
        add(parts, address.getAdminArea());
        add(parts, address.getCountryName());
        return parts.isEmpty() ? null : TextUtils.join(", ", parts);
    }

    private static void add(List<String> parts, String part) {
        if (!StringUtils.isBlank(part) && !parts.contains(part)) {
            parts.add(part);
        }
    }

    private String coordinates() {
        String format = isApproximate() ? "%.2f,%.2f" : "%.6f,%.6f";
        return String.format(Locale.US, format, location.getLatitude(), location.getLongitude());
    }

    private void share() {
        String where = coordinates();
        StringBuilder text = new StringBuilder();
        if (!StringUtils.isBlank(placeName)) {
            text.append(placeName).append('\n');
        }
        text.append("https://maps.google.com/?q=").append(where);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(intent, getString(R.string.cta_action_share)));
    }
}
