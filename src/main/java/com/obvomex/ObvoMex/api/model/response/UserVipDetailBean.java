/*
 * VIP membership details for a user, filled from JSON by Gson through PARSER, with three flags
 * bound from snake_case keys through SerializedName. Most getters return the raw fields. Three of
 * them reshape values for display: presales codes are joined with " | ", the expiration date is
 * reformatted, and the package name is blanked when it is null or the "N/A" sentinel. Each of
 * these display getters returns an empty string rather than null when it has nothing to show.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UserVipDetailBean extends Response{

    public static final APIParsingModule<UserVipDetailBean> PARSER = new APIParsingModule<UserVipDetailBean>() {
        @Override
        public UserVipDetailBean parse(RequestType requestType, JSONObject response, RestError restError) {
            return APIParsingModule.parseGson(response, restError, UserVipDetailBean.class);
        }
    };

    /**
     * Sentinel the server uses for "no package", which getPackage_name reports as an empty string.
     */
    public static final String DEFAULT_PACKAGE_NAME = "N/A";

    @Expose
    private String _id;
    @Expose
    @SerializedName("has_merchandise")
    private boolean hasMerchandise;
    @Expose
    @SerializedName("has_ticket")
    private boolean hasTickets;
    @Expose
    @SerializedName("has_subscription")
    private boolean hasSubscription;
    @Expose
    private List<String> presales_code;
    @Expose
    private String merchandise_code;
    @Expose
    private String vip_expiration_date;
    @Expose
    private String shipping_address;
    @Expose
    private String package_name;

    @Expose
    private boolean is_obvomex_vip;
    @Expose
    private boolean merchandise_hide_for_trial_users;
    @Expose
    private boolean presales_hide_for_trial_users;
    @Expose
    private String merchandise_hide_text;
    @Expose
    private String presales_hide_text;

    public boolean isHasMerchandise() {
        return hasMerchandise;
    }

    public boolean isHasTickets() {
        return hasTickets;
    }

    public boolean isHasSubscription() {
        return hasSubscription;
    }

    public String get_id() {
        return _id;
    }

    public String getMerchandise_code() {
        return merchandise_code;
    }

    public String getPresales_codes() {
        // Empty or null entries are skipped, so ["A", "", "B"] gives "A | B", and a null or empty
        // list gives "".
        String presales_codes = "";
        if (presales_code != null && presales_code.size() > 0) {
            for (String code : presales_code) {
                if(TextUtils.isEmpty(code)){
                    continue;
                }

                // Testing the accumulated string rather than the loop index keeps a separator off
                // the first non-empty code, even when earlier entries were skipped.
                if (TextUtils.isEmpty(presales_codes)) {
                    presales_codes += code;
                } else {
                    presales_codes += " | " + code;
                }

            }
        }
        return presales_codes;
    }

    public String getVip_expiration_date() {
        // Returns "" when the date is absent or cannot be parsed, and a parse failure is only
        // logged.
        String updateTime = "";
        if (!TextUtils.isEmpty(vip_expiration_date)) {
            try {
                Date vipDate = DateUtils.OBVOMEX_DATE_FORMAT.parse(vip_expiration_date);
                // The pattern gives an abbreviated month, an unpadded day and a four-digit year,
                // using the device's default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
                updateTime = sdf.format(vipDate);
            } catch (ParseException e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        return updateTime;
    }

    public String getPackage_name() {
        // For example, "N/A" or null becomes "", while "Gold" is returned unchanged.
        return package_name == null || package_name.equals(DEFAULT_PACKAGE_NAME) ? "" : package_name;
    }

    public String getShipping_address() {
        return shipping_address;
    }

    public boolean isIs_obvomex_vip() {
        return is_obvomex_vip;
    }

    public boolean isMerchandise_hide_for_trial_users() {
        return merchandise_hide_for_trial_users;
    }

    public boolean isPresales_hide_for_trial_users() {
        return presales_hide_for_trial_users;
    }

    public String getMerchandise_hide_text() {
        return merchandise_hide_text;
    }

    public String getPresales_hide_text() {
        return presales_hide_text;
    }
}
