package com.privania.visualintuition.sdk.apis.infocard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * One entry of a target's info-card media list: the link it opens and the local copy of its
 * thumbnail, which is filled once the thumbnail has been downloaded.
 */
public class MediaItem {

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;

    private transient File file;

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
