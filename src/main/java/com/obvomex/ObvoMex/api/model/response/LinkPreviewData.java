package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * What a web page says about itself (title, description, image, icon), shown under a post that
 * links to it.
 */
public class LinkPreviewData implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String url;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String image;
    @Expose
    private String icon;

    public LinkPreviewData() {
    }

    public LinkPreviewData(String url, String title, String description, String image, String icon) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.image = image;
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getIcon() {
        return icon;
    }
}
