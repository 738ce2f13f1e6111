package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Colours and logo of a feed topic, carried by each of its cards.
 */
public class NewsFeedThemeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String logo_image;
    @Expose
    private String background_color;
    @Expose
    private String card_abutton_color;
    @Expose
    private String card_bg_color;
    @Expose
    private String card_link_color;
    @Expose
    private String card_shadow_color;
    @Expose
    private String card_sub_text_color;
    @Expose
    private String card_text_color;
    @Expose
    private String card_title_color;
    @Expose
    private String footer_background_color;
    @Expose
    private String footer_text_color;
    @Expose
    private String header_background_color;
    @Expose
    private String header_text_color;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo_image() {
        return logo_image;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getCard_abutton_color() {
        return card_abutton_color;
    }

    public String getCard_bg_color() {
        return card_bg_color;
    }

    public String getCard_link_color() {
        return card_link_color;
    }

    public String getCard_shadow_color() {
        return card_shadow_color;
    }

    public String getCard_sub_text_color() {
        return card_sub_text_color;
    }

    public String getCard_text_color() {
        return card_text_color;
    }

    public String getCard_title_color() {
        return card_title_color;
    }

    public String getFooter_background_color() {
        return footer_background_color;
    }

    public String getFooter_text_color() {
        return footer_text_color;
    }

    public String getHeader_background_color() {
        return header_background_color;
    }

    public String getHeader_text_color() {
        return header_text_color;
    }
}
