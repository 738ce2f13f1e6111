package com.obvomex.ObvoMex.overlays;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.obvomex.AgeBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenderBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemAccess;

import java.io.Serializable;

/**
 * One item of the overlay editor's list: an overlay laid over the user's picture, or a background
 * laid under it. Access, gender and age gate it like a feed card.
 */
public class OverlayOrBgBean implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("thumb_url")
    private String thumbUrl;

    @Expose
    @SerializedName("large_url")
    private String largeUrl;

    @Expose
    @SerializedName("hash_tag")
    private String hashTag;

    /**
     * True for an overlay, false for a background.
     */
    @Expose
    @SerializedName("is_overlay")
    private boolean overlay;

    @Expose
    @SerializedName("access")
    private NewsFeedItemAccess access;

    @Expose
    @SerializedName("gender")
    private GenderBean genderBean;

    @Expose
    @SerializedName("age")
    private AgeBean ageBean;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }

    public String getHashTag() {
        return hashTag;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public boolean isOverlay() {
        return overlay;
    }

    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
    }

    public NewsFeedItemAccess getAccess() {
        return access;
    }

    public void setAccess(NewsFeedItemAccess access) {
        this.access = access;
    }

    public GenderBean getGenderBean() {
        return genderBean;
    }

    public void setGenderBean(GenderBean genderBean) {
        this.genderBean = genderBean;
    }

    public AgeBean getAgeBean() {
        return ageBean;
    }

    public void setAgeBean(AgeBean ageBean) {
        this.ageBean = ageBean;
    }
}
