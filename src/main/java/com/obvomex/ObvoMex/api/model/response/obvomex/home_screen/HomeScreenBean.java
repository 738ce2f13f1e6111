/*
 * Describes the home screen layout sent by the server: background images, CTA rows and buttons,
 * button styling, a user status bar, an event button, a carousel and several feature switches.
 * Gson fills the fields, while cta_rows and carousel can also be replaced in code through
 * chainable with… methods. The only derived value is isFeed_or_aap_search, which turns the
 * feed_or_aap_search text into a boolean.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

public class HomeScreenBean extends Response {
    @Expose
    private boolean active;
    @Expose
    private String background_image;
    @Expose
    private List<CTARowBean> cta_rows;

    @Expose
    private String hm_bg_image;
    @Expose
    private boolean enable_feed_topic;
    @Expose
    private USBBean user_status_bar;
    @Expose
    private List<CTAButtonBean> cta_buttons;

    @Expose
    private boolean cta_buttons_gradient;

    @Expose
    private String cta_button_font;
    @Expose
    private String cta_button_border;
    @Expose
    private EventCTAButtonBean event_cta_button;
    @Expose
    private CarouselBean carousel;
    @Expose
    private String feed_or_aap_search;
    @Expose
    private boolean hs_widget_enabled;
    /**
     * Labels compared without regard to case against feed_or_aap_search; being static they are not
     * part of the parsed data.
     */
    private static final String feedSearch = "Feed Search";
    private static final String aapsearch = "AAP Search";


    public List<CTARowBean> getCta_rows() {
        return cta_rows;
    }

    /**
     * Chainable: replaces the whole row list and returns this.
     */
    public HomeScreenBean withCta_rows(List<CTARowBean> cta_rows) {
        this.cta_rows = cta_rows;
        return this;
    }

    public CarouselBean getCarousel() {
        return carousel;
    }
    public HomeScreenBean withCarousel(CarouselBean carousel) {
        this.carousel= carousel;
        return this;
    }



    public boolean isActive() {
        return active;
    }

    public String getBackground_image() {
        return background_image;
    }

    public String getCta_button_font() {
        return cta_button_font;
    }

    public String getCta_button_border() {
        return cta_button_border;
    }

    public USBBean getUser_status_bar() {
        return user_status_bar;
    }

    public List<CTAButtonBean> getCta_buttons() {
        return cta_buttons;
    }

    public boolean isEnable_feed_topic() {
        return enable_feed_topic;
    }

    public boolean isCta_buttons_gradient() {
        return cta_buttons_gradient;
    }

    public String getHm_bg_image() {
        return hm_bg_image;
    }

    public EventCTAButtonBean getEvent_cta_button() {
        return event_cta_button;
    }

    /**
     * Returns false only when the text equals "AAP Search" ignoring case; blank text as judged by
     * StringUtils.isBlank, "Feed Search" in any case and any other value all return true. For
     * example "aap search" gives false, while "Feed search" and "Other" give true.
     */
    public boolean isFeed_or_aap_search() {
        if (StringUtils.isBlank(feed_or_aap_search)) {
            return true;
        } else if (feed_or_aap_search.equalsIgnoreCase(feedSearch)) {
            return true;
        } else if (feed_or_aap_search.equalsIgnoreCase(aapsearch)) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isHs_widget_enabled() {
        return hs_widget_enabled;
    }
}
