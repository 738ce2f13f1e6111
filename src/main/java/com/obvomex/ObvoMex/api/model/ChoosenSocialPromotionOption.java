package com.obvomex.ObvoMex.api.model;

/**
 * Where the user chose to promote the live chat card being created (Facebook, Twitter, push
 * notification) and the text for each. One per app, filled before the card is sent and read when
 * it has been created.
 */
public final class ChoosenSocialPromotionOption {

    private static final ChoosenSocialPromotionOption INSTANCE = new ChoosenSocialPromotionOption();

    private boolean facebookChecked;
    private String facebookShareText;
    private boolean twitterChecked;
    private String twitterShareText;
    private boolean pushNotificationChecked;
    private String pushNotificationText;

    private ChoosenSocialPromotionOption() {
    }

    public static ChoosenSocialPromotionOption getInstance() {
        return INSTANCE;
    }

    public boolean isFacebookChecked() {
        return facebookChecked;
    }

    public void setFacebookChecked(boolean facebookChecked) {
        this.facebookChecked = facebookChecked;
    }

    public String getFacebookShareText() {
        return facebookShareText;
    }

    public void setFacebookShareText(String facebookShareText) {
        this.facebookShareText = facebookShareText;
    }

    public boolean isTwitterChecked() {
        return twitterChecked;
    }

    public void setTwitterChecked(boolean twitterChecked) {
        this.twitterChecked = twitterChecked;
    }

    public String getTwitterShareText() {
        return twitterShareText;
    }

    public void setTwitterShareText(String twitterShareText) {
        this.twitterShareText = twitterShareText;
    }

    public boolean isPushNotificationChecked() {
        return pushNotificationChecked;
    }

    public void setPushNotificationChecked(boolean pushNotificationChecked) {
        this.pushNotificationChecked = pushNotificationChecked;
    }

    public String getPushNotificationText() {
        return pushNotificationText;
    }

    public void setPushNotificationText(String pushNotificationText) {
        this.pushNotificationText = pushNotificationText;
    }
}
