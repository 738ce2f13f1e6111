/*
 * Reports whether a home-screen card's call-to-action button is blocked for the current user by
 * the client-wide gender firewall.
 */
package com.obvomex.ObvoMex.filter;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;

public class Filters {
    public class GenderFireWallFilter {

        public boolean isCardRestrictedByGenderFirewall(CTAButtonBean ctaButtonBean) {
            // Nothing is restricted when the button or client is missing, the firewall is off, or
            // the button sets no gender rule.
            if (ctaButtonBean == null ||
                    AppSession.getInstance().getObvoMexClient() == null ||
                    !AppSession.getInstance().getObvoMexClient().isGender_firewall() ||
                    ctaButtonBean.getGender() == null) {
                return false;
            }
            MainUser mainUser = AppDelegate.getUserManager().getUser();
            if (mainUser.getGender() == null) {
                return false;
            }

            // Only the exact strings Male, Female and Other are checked, and any other value
            // returns false. Example: a Female user with a button whose isFemale is false gives
            // true.
            switch (mainUser.getGender()) {
                case "Male":
                    return !ctaButtonBean.getGender().isMale();
                case "Female":
                    return !ctaButtonBean.getGender().isFemale();
                case "Other":
                    return !ctaButtonBean.getGender().isOther();
                default:
                    return false;
            }
        }

    }
}
