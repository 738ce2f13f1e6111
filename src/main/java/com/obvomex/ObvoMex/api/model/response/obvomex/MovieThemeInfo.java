package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Colours of the movie and series screens.
 */
public class MovieThemeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String caption_text_color;
    @Expose
    private String category_title_color;
    @Expose
    private String date_color;
    @Expose
    private String duration_color;
    @Expose
    private String episode_number_color;
    @Expose
    private String like_bar_background_color;
    @Expose
    private String number_of_views_color;
    @Expose
    private String play_button_color;
    @Expose
    private String rec_and_extra_bg_color;
    @Expose
    @SerializedName("row_bg_color")
    private String row_bg_Color;
    @Expose
    private String selected_tab_color;
    @Expose
    private String tab_text_color;
    @Expose
    private String title_color;
    @Expose
    private String view_who_border_color;
    @Expose
    private String view_who_text_color;
    @Expose
    private boolean is_gradient_visible;

    public String getCaption_text_color() {
        return caption_text_color;
    }

    public String getCategory_title_color() {
        return category_title_color;
    }

    public String getDate_color() {
        return date_color;
    }

    public String getDuration_color() {
        return duration_color;
    }

    public String getEpisode_number_color() {
        return episode_number_color;
    }

    public String getLike_bar_background_color() {
        return like_bar_background_color;
    }

    public String getNumber_of_views_color() {
        return number_of_views_color;
    }

    public String getPlay_button_color() {
        return play_button_color;
    }

    public String getRec_and_extra_bg_color() {
        return rec_and_extra_bg_color;
    }

    public String getRow_bg_Color() {
        return row_bg_Color;
    }

    public String getSelected_tab_color() {
        return selected_tab_color;
    }

    public String getTab_text_color() {
        return tab_text_color;
    }

    public String getTitle_color() {
        return title_color;
    }

    public String getView_who_border_color() {
        return view_who_border_color;
    }

    public String getView_who_text_color() {
        return view_who_text_color;
    }

    public boolean is_gradient_visible() {
        return is_gradient_visible;
    }
}
