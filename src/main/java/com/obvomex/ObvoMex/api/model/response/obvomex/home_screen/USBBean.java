package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * User status bar of the home screen.
 */
public class USBBean implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private boolean enable_user_status_bar;
    @Expose
    private String usb_bg_image;
    @Expose
    private String usb_logo;
    @Expose
    private String usb_border;
    @Expose
    private String usb_fill;
    @Expose
    private boolean usb_apply_texture;
    @Expose
    private boolean usb_outline_color;
    @Expose
    private String first_font_color;
    @Expose
    private String second_font_color;
    @Expose
    private String login_button_color;
    @Expose
    private String login_font_color;
    @Expose
    private String register_button_color;

    public boolean isEnable_user_status_bar() {
        return enable_user_status_bar;
    }

    public String getUsb_bg_image() {
        return usb_bg_image;
    }

    public String getUsb_logo() {
        return usb_logo;
    }

    public String getUsb_border() {
        return usb_border;
    }

    public String getUsb_fill() {
        return usb_fill;
    }

    public boolean isUsb_apply_texture() {
        return usb_apply_texture;
    }

    public boolean isUsb_outline_color() {
        return usb_outline_color;
    }

    public String getFirst_font_color() {
        return first_font_color;
    }

    public String getSecond_font_color() {
        return second_font_color;
    }

    public String getLogin_button_color() {
        return login_button_color;
    }

    public String getLogin_font_color() {
        return login_font_color;
    }

    public String getRegister_button_color() {
        return register_button_color;
    }
}
