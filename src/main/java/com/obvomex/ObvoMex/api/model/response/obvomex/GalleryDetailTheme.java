package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * Colours of a photo gallery screen, taken from the gallery card.
 */
public class GalleryDetailTheme extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private long _id;
    @Expose
    private String gallery_header_title;
    @Expose
    private String background_color;
    @Expose
    private String text_color;
    @Expose
    private String header_background_color;
    @Expose
    private String grid_button_pressed_color;
    @Expose
    private String header_text_color;
    @Expose
    private String list_seperator_color;
    @Expose
    private String message_bubble_color;
    @Expose
    private String message_text_color;
    @Expose
    private String footer_background_color;
    @Expose
    private String footer_text_color;

    public GalleryDetailTheme() {
    }

    public GalleryDetailTheme(String gallery_header_title, String background_color, String text_color,
                              String header_background_color, String grid_button_pressed_color,
                              String header_text_color, String list_seperator_color,
                              String message_bubble_color, String message_text_color) {
        this.gallery_header_title = gallery_header_title;
        this.background_color = background_color;
        this.text_color = text_color;
        this.header_background_color = header_background_color;
        this.grid_button_pressed_color = grid_button_pressed_color;
        this.header_text_color = header_text_color;
        this.list_seperator_color = list_seperator_color;
        this.message_bubble_color = message_bubble_color;
        this.message_text_color = message_text_color;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getText_color() {
        return text_color;
    }

    public String getGrid_button_pressed_color() {
        return grid_button_pressed_color;
    }

    public String getList_seperator_color() {
        return list_seperator_color;
    }

    public String getFooter_background_color() {
        return footer_background_color;
    }

    public void setFooter_background_color(String footer_background_color) {
        this.footer_background_color = footer_background_color;
    }

    public String getFooter_text_color() {
        return footer_text_color;
    }

    public void setFooter_text_color(String footer_text_color) {
        this.footer_text_color = footer_text_color;
    }
}
