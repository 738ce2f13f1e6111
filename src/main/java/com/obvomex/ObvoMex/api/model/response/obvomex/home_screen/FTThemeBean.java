package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import java.io.Serializable;

/**
 * Look of the feed topics box on the home screen, copied from FeaturedFeedsMain and kept in the
 * session for the topic pages.
 */
public class FTThemeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ftTitle;
    private String ftFont;
    private String ftBoxFill;
    private String ftBoxBorder;
    private boolean ftApplyTexture;
    private String ft_box_bg_image;
    private boolean ft_box_outline_color;

    public String getFtTitle() {
        return ftTitle;
    }

    public void setFtTitle(String ftTitle) {
        this.ftTitle = ftTitle;
    }

    /**
     * Colour of the title text, as "#RRGGBB".
     */
    public String getFtFont() {
        return ftFont;
    }

    public void setFtFont(String ftFont) {
        this.ftFont = ftFont;
    }

    public void setFtBoxFill(String ftBoxFill) {
        this.ftBoxFill = ftBoxFill;
    }

    public void setFtBoxBorder(String ftBoxBorder) {
        this.ftBoxBorder = ftBoxBorder;
    }

    public void setFtApplyTexture(boolean ftApplyTexture) {
        this.ftApplyTexture = ftApplyTexture;
    }

    public void setFt_box_bg_image(String ft_box_bg_image) {
        this.ft_box_bg_image = ft_box_bg_image;
    }

    public void setFt_box_outline_color(boolean ft_box_outline_color) {
        this.ft_box_outline_color = ft_box_outline_color;
    }
}
