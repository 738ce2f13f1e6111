/*
 * Holds one campaign target read from JSON: each annotated field is bound by Gson to the key named
 * in its @SerializedName, and the unannotated File fields are filled later by setFile and
 * setFileWW as icon files are matched by name. Most getters return the raw strings unchanged. The
 * scale and alpha getters parse their strings through getPercentFloat, and the int flags are
 * turned into booleans by comparing with 1. The JSON must be bound before setFileWW runs, because
 * that method builds its match patterns from the target's name.
 */
package com.privania.visualintuition.sdk.apis.campaign.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.privania.visualintuition.sdk.apis.infocard.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is the representation of the Target json object from the JSON file we receive upon requesting to the campaign endpoint.
 */
public class Target {
    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("version")
    @Expose
    private String version;

    @SerializedName("rgbFile")
    @Expose
    private String rgbFile;

    @SerializedName("alphaFile")
    @Expose
    private String alphaFile;

    /**
     * Read through isObject3DEnabled, where only the value 1 counts as enabled; an absent key
     * leaves the primitive at 0, which reads as disabled.
     */
    @SerializedName("object3DEnabled")
    @Expose
    private int object3DEnabled;

    @SerializedName("object3DDefinition")
    @Expose
    private String objectDefinition;

    @SerializedName("object3DTexture")
    @Expose
    private String objectTexture;

    /**
     * Follows the same rule as object3DEnabled: isWwEnabled is true only for 1, while getWwEnabled
     * returns the raw number.
     */
    @SerializedName("WW_enabled")
    @Expose
    private int wwEnabled;

    @SerializedName("WW_share")
    @Expose
    private String wwShareUrl;

    @SerializedName("WW_back")
    @Expose
    private String wwBackUrl;

    @SerializedName("WW_play")
    @Expose
    private String playUrl;

    /**
     * The JSON key starts with a digit, so it cannot be a Java field name and is mapped here
     * explicitly; get3dModel returns it.
     */
    @SerializedName("3DModelAndroid")
    @Expose
    private String android3dModel;

    @SerializedName("WW_watermark")
    @Expose
    private String watermark;

    @SerializedName("WW_buynowURL")
    @Expose
    private String wwBuyNowUrl;

    @SerializedName("WW_buynowText")
    @Expose
    private String wwBuyNowText;

    /**
     * Exposed both raw by getWwAccesoriesEnabled and as a boolean by isWwAccesoriesEnabled, which
     * is true only for 1.
     */
    @SerializedName("WW_accessories")
    @Expose
    private int wwAccesoriesEnabled;

    /**
     * Kept as text because the payload may give either a plain number or a percentage; getScale
     * converts it.
     */
    @SerializedName("scale")
    @Expose
    private String scale;

    /**
     * Stays null when the key is missing, so callers of getCallActions must handle null as well as
     * an empty list.
     */
    @SerializedName("callActions")
    @Expose
    private List<CallAction> callActions = null;

    @SerializedName("rotation")
    @Expose
    private Rotation rotation;

    @SerializedName("maintainAspectRatio")
    @Expose
    private int maintainAspectRatio;

    /**
     * Boxed, unlike maintainAspectRatio, so an absent key gives null from getFullScreen instead of
     * 0; cameraEnabled and enableRecording below behave the same way.
     */
    @SerializedName("fullScreen")
    @Expose
    private Integer fullScreen;

    @SerializedName("cameraEnabled")
    @Expose
    private Integer cameraEnabled;

    @SerializedName("triggerCameraButton")
    @Expose
    private String triggerCameraButton;

    @SerializedName("startVideoButton")
    @Expose
    private String startVideoButton;

    @SerializedName("stopVideoButton")
    @Expose
    private String stopVideoButton;

    @SerializedName("enableRecording")
    @Expose
    private Integer enableRecording;

    @SerializedName("maxVideoLength")
    @Expose
    private String maxVideoLength;

    @SerializedName("defaultShareText")
    @Expose
    private String defaultShareText;

    @SerializedName("facebook")
    @Expose
    private String facebook;

    @SerializedName("twitter")
    @Expose
    private String twitter;

    @SerializedName("youtube")
    @Expose
    private String youtube;

    @SerializedName("instagram")
    @Expose
    private String instagram;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("content")
    @Expose
    private String content;

    @SerializedName("buynowURL")
    @Expose
    private String buynowURL;

    @SerializedName("buynowText")
    @Expose
    private String buynowText;

    @SerializedName("buynowColor")
    @Expose
    private String buynowColor;

    @SerializedName("backgroundColor")
    @Expose
    private String backgroundColor;

    @SerializedName("backgroundAlpha")
    @Expose
    private String backgroundAlpha;

    @SerializedName("textBackgroundColor")
    @Expose
    private String textBackgroundColor;

    @SerializedName("textBackgroundAlpha")
    @Expose
    private String textBackgroundAlpha;

    @SerializedName("textTitleColor")
    @Expose
    private String textTitleColor;

    @SerializedName("textContentColor")
    @Expose
    private String textContentColor;

    @SerializedName("CLOSE_ICON")
    @Expose
    private String closeIcon;

    @SerializedName("BACK_ICON")
    @Expose
    private String backIcon;

    @SerializedName("CAMERA_ICON")
    @Expose
    private String cameraIcon;

    @SerializedName("INFO_ICON")
    @Expose
    private String infoIcon;

    @SerializedName("FACEBOOK_ICON")
    @Expose
    private String facebookIcon;

    @SerializedName("TWITTER_ICON")
    @Expose
    private String twitterIcon;

    @SerializedName("INSTAGRAM_ICON")
    @Expose
    private String instagramIcon;

    @SerializedName("YOUTUBE_ICON")
    @Expose
    private String youtubeIcon;

    @SerializedName("BUYNOW_ICON")
    @Expose
    private String buynowIcon;

    /**
     * Has no Gson annotations, so the JSON never sets these; they stay null until setFile matches
     * the exact icon file name.
     */
    private File backIconFile;
    private File closeIconFile;
    private File infoIconFile;
    private File cameraIconFile;
    private File facebookIconFile;
    private File twitterIconFile;
    private File instagramIconFile;
    private File youtubeIconFile;


    /**
     * Declared as the concrete ArrayList, and getMedia returns this same list object.
     */
    @SerializedName("media")
    @Expose
    private ArrayList<MediaItem> media;

    @SerializedName("WW_silhouette")
    @Expose
    private String silhouetteUrl;

    @SerializedName("WW_sword")
    @Expose
    private String swordUrl;

    @SerializedName("WW_shield")
    @Expose
    private String shieldUrl;

    @SerializedName("WW_lasso")
    @Expose
    private String lassoUrl;

    /**
     * Its downloaded image is stored in wwAccessoryFile by setFileWW, using the
     * wwAccessoryTitle.png suffix.
     */
    @SerializedName("WW_accessory_title")
    @Expose
    private String accessoryTitleUrl;


    /**
     * Set only by setFileWW; each stays null until a file name containing the target name plus the
     * matching suffix is passed in.
     */
    private File silhouetteFile;
    private File swordFile;
    private File shieldFile;
    private File lassoFile;
    private File wwAccessoryFile;

    private File wwPlayFile;
    private File wwShareFile;
    private File wwBackFile;
    private File wwWatermarkFile;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getRgbFile() {
        return rgbFile;
    }

    public String getAlphaFile() {
        return alphaFile;
    }

    public String getObjectDefinition() {
        return objectDefinition;
    }

    public String getObjectTexture() {
        return objectTexture;
    }

    /**
     * Returns the value from getPercentFloat boxed: "1.5" gives 1.5, "150%" gives 1.5, and an
     * unparsable string gives 0. A null scale is not caught, since Float.parseFloat throws
     * NullPointerException rather than NumberFormatException.
     */
    public Float getScale() { return getPercentFloat(scale); }

    /**
     * Parses on every call with Integer.parseInt, so a null or non-numeric version throws
     * NumberFormatException here instead of during deserialization.
     */
    public int getVersion() { return Integer.parseInt(version); }

    public void setVersion(String version) { this.version = version; }

    public List<CallAction> getCallActions() {
        return callActions;
    }

    public Rotation getRotation() { return rotation; }

    public int getMaintainAspectRatio() { return maintainAspectRatio; }

    public Integer getFullScreen() { return fullScreen; }

    public Integer getCameraEnabled() { return cameraEnabled; }

    public String getTriggerCameraButton() { return triggerCameraButton; }

    public String getStartVideoButton() { return startVideoButton; }

    public String getStopVideoButton() { return stopVideoButton; }

    public Integer getEnableRecording() { return enableRecording; }

    public String getMaxVideoLength() { return maxVideoLength; }

    public String getDefaultShareText() { return defaultShareText; }

    public String getFacebook() { return facebook; }

    public String getTwitter() { return twitter; }

    public String getYoutube() { return youtube; }

    public String getInstagram() { return instagram; }

    public String getTitle() { return title; }

    public String getContent() { return content; }

    public String getBuynowURL() { return buynowURL; }

    public String getBuynowText() { return buynowText; }

    public String getBuynowColor() { return buynowColor; }

    public String getBackgroundColor() { return backgroundColor; }

    /**
     * Goes through getPercentFloat, so "50%" and "0.5" both give 0.5. Plain "50" gives 50, not
     * 0.5, because only a percent sign triggers the division by 100.
     */
    public Float getBackgroundAlpha() { return getPercentFloat(backgroundAlpha); }

    public String getTextBackgroundColor() { return textBackgroundColor; }

    public Float getTextBackgroundAlpha() { return getPercentFloat(textBackgroundAlpha); }

    public String getTextTitleColor() { return textTitleColor; }

    public String getTextContentColor() { return textContentColor; }

    public String getCloseIcon() { return closeIcon; }

    public String getBackIcon() { return backIcon; }

    public String getCameraIcon() { return cameraIcon; }

    public String getInfoIcon() { return infoIcon; }

    public String getFacebookIcon() { return facebookIcon; }

    public String getTwitterIcon() { return twitterIcon; }

    public String getInstagramIcon() { return instagramIcon; }

    public String getYoutubeIcon() { return youtubeIcon; }

    public String getBuynowIcon() { return buynowIcon; }


    public File getBackIconFile() { return backIconFile; }

    public File getCloseIconFile() { return closeIconFile; }

    public File getInfoIconFile() { return infoIconFile; }

    public File getCameraIconFile() { return cameraIconFile; }

    public File getFacebookIconFile() { return facebookIconFile; }

    public File getTwitterIconFile() { return twitterIconFile; }

    public File getInstagramIconFile() { return instagramIconFile; }

    public File getYoutubeIconFile() { return youtubeIconFile; }

    public ArrayList<MediaItem> getMedia() { return media; }

    public String getSilhouetteUrl() { return silhouetteUrl; }

    public String getSwordUrl() { return swordUrl; }

    public String getShieldUrl() { return shieldUrl; }

    public String getLassoUrl() { return lassoUrl; }

    public File getSilhouetteFile() { return silhouetteFile; }

    public File getSwordFile() { return swordFile; }

    public File getShieldFile() { return shieldFile; }

    public File getLassoFile() { return lassoFile; }

    public String getAccessoryTitle() { return accessoryTitleUrl; }

    public File getWwAccessoryFile() { return wwAccessoryFile; }

    public String getWwBuyNowUrl() { return wwBuyNowUrl; }

    public String getWwBuyNowText() { return wwBuyNowText; }

    public int getWwAccesoriesEnabled() { return wwAccesoriesEnabled; }

    /**
     * Reads the same field as getWwAccesoriesEnabled; any value other than 1, including 2, counts
     * as disabled.
     */
    public boolean isWwAccesoriesEnabled() {
        return wwAccesoriesEnabled == 1;
    }

    public int getWwEnabled() {
        return wwEnabled;
    }

    public boolean isWwEnabled() {
        return wwEnabled == 1;
    }

    public boolean isObject3DEnabled() {
        return object3DEnabled == 1;
    }

    public String get3dModel() {
        return android3dModel;
    }

    public String getPlayUrl() { return playUrl; }

    public String getWwBackUrl() { return wwBackUrl; }

    public String getWwShareUrl() { return wwShareUrl; }

    public String getWatermark() { return watermark; }

    public File getWwPlayFile() { return wwPlayFile; }

    public File getWwShareFile() { return wwShareFile; }

    public File getWwBackFile() { return wwBackFile; }

    public File getWwWatermarkFile() { return wwWatermarkFile; }

    /**
     * Matches the whole file name exactly, so a path or prefix in front of the name matches
     * nothing and the call is silently ignored. Only these eight icons have File fields here;
     * buynowIcon has none. A null file name makes the String switch throw NullPointerException.
     */
    public void setFile(String file, File filePath) {
        switch (file) {
            case "backIcon.png": this.backIconFile = filePath; break;
            case "closeIcon.png": this.closeIconFile = filePath; break;
            case "infoIcon.png": this.infoIconFile = filePath; break;
            case "cameraIcon.png": this.cameraIconFile = filePath; break;
            case "facebookIcon.png": this.facebookIconFile = filePath; break;
            case "twitterIcon.png": this.twitterIconFile = filePath; break;
            case "instagramIcon.png": this.instagramIconFile = filePath; break;
            case "youtubeIcon.png": this.youtubeIconFile = filePath; break;
        }
    }

    /**
     * Builds each pattern from the name of the passed target, not from this object, and tests it
     * with contains, so the file may carry any directory or prefix. For a target named "hero",
     * "/cache/herowwPlayIcon.png" sets wwPlayFile. The checks are independent ifs, so a name
     * containing several patterns sets several fields. A target whose name ends another name also
     * matches: "superherowwPlayIcon.png" matches for "hero". A null target name throws
     * NullPointerException from concat.
     */
    public void setFileWW(String file, File filePath, Target target) {
        if (file.contains(target.getName().concat("silhouetteIcon.png"))) {
            this.silhouetteFile = filePath;
        };
        if (file.contains(target.getName().concat("swordIcon.png"))) {
            this.swordFile = filePath;
        };
        if (file.contains(target.getName().concat("shieldIcon.png"))) {
            this.shieldFile = filePath;
        };
        if (file.contains(target.getName().concat("lassoIcon.png"))) {
            this.lassoFile = filePath;
        };
        if (file.contains(target.getName().concat("wwPlayIcon.png"))) {
            this.wwPlayFile = filePath;
        };
        if (file.contains(target.getName().concat("wwShareIcon.png"))) {
            this.wwShareFile = filePath;
        };
        if (file.contains(target.getName().concat("wwBackIcon.png"))) {
            this.wwBackFile = filePath;
        };
        if (file.contains(target.getName().concat("wwWatermarkIcon.png"))) {
            this.wwWatermarkFile = filePath;
        };
        if (file.contains(target.getName().concat("wwAccessoryTitle.png"))) {
            this.wwAccessoryFile = filePath;
        };
    }

    /**
     * Tries a plain float first, so "0.8" returns 0.8. If that fails, it strips the percent signs
     * and divides by 100, so "80%" returns 0.8. If both parses fail, as with "abc", it returns 0.
     * The method never returns null.
     */
    private static float getPercentFloat(String raw) {
        try {
            return Float.parseFloat(raw);
        } catch (NumberFormatException e) {
            try {
                // Removes every '%', not only a trailing one, so "8%0" also parses, as 0.8.
                return Float.parseFloat(raw.replace("%", "")) / 100f;
            } catch (NumberFormatException ignored) {
                return 0f;
            }
        }
    }

}
