package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The images of a card, by role.
 */
public class NewsFeedItemContentImages implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private Image thumbnail;
    @Expose
    private Image photo;
    @Expose
    private Image promo;
    @Expose
    private Image banner;
    @Expose
    private Image large;
    @Expose
    private Image detail;
    @Expose
    private Image detailed;
    @Expose
    private Image image;
    @Expose
    private String versioned_image;

    public Image getThumbnail() {
        return thumbnail;
    }

    public Image getPhoto() {
        return photo;
    }

    public Image getPromo() {
        return promo;
    }

    public Image getBanner() {
        return banner;
    }

    public Image getLarge() {
        return large;
    }

    public Image getDetail() {
        return detail;
    }

    public Image getDetailed() {
        return detailed;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Cache-busting version of the card's images, appended to their URLs by the image helper.
     */
    public String getVersionedImage() {
        return versioned_image;
    }

    /**
     * One image of a card in its original size; downloadedUrl is the local copy saved with an
     * offline audio track.
     */
    public static class Image implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        @SerializedName("original_url")
        private String originalUrl;
        @Expose
        @SerializedName("downloaded_url")
        private String downloadedUrl;

        public String getOriginalUrl() {
            return originalUrl;
        }

        public String getDownloadedUrl() {
            return downloadedUrl;
        }
    }
}
