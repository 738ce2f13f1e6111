package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A page of feed cards, or a single card ("card", "article"), with the paging, the screen's theme,
 * the server time and the carousel settings that come with it.
 */
public class NewsFeedResponse extends Response {
    private static final long serialVersionUID = 1L;

    public static final APIParsingModule<NewsFeedResponse> PARSER = APIParsingModule.of(NewsFeedResponse.class);

    @Expose
    private ArrayList<NewsFeedItem> cards = new ArrayList<>();
    @Expose
    private NewsFeedItem card;
    @Expose
    private NewsFeedItem article;
    @Expose
    private NewsFeedPagination pagination;
    @Expose
    private MovieThemeInfo theme_info;
    @Expose
    private String current_time;
    @Expose
    private boolean carousel_auto_rotation;
    @Expose
    private boolean carousel_box_outline_color;
    @Expose
    private String carousel_border_color;
    @Expose
    private boolean carousel_gradient;
    @Expose
    private boolean enable_countdown_clock;
    @Expose
    private CountdownClockInfo countdown_clock_info;

    private boolean hasProduct;
    private long deviceTime;
    private Calendar calendar;

    /**
     * Never null.
     */
    public List<NewsFeedItem> getCards() {
        if (cards == null) {
            cards = new ArrayList<>();
        }
        return cards;
    }

    public void setCards(ArrayList<NewsFeedItem> cards) {
        this.cards = cards;
    }

    public NewsFeedItem getCard() {
        return card;
    }

    public void setCard(NewsFeedItem card) {
        this.card = card;
    }

    public NewsFeedItem getArticle() {
        return article;
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public MovieThemeInfo getTheme_info() {
        return theme_info;
    }

    /**
     * Server time of the reply, in the feed's date format.
     */
    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public boolean isCarousel_auto_rotation() {
        return carousel_auto_rotation;
    }

    public boolean isCarousel_box_outline_color() {
        return carousel_box_outline_color;
    }

    public String getCarouselBorderColor() {
        return carousel_border_color;
    }

    public boolean isCarousel_gradient() {
        return carousel_gradient;
    }

    public boolean isEnable_countdown_clock() {
        return enable_countdown_clock;
    }

    public CountdownClockInfo getCountdown_clock_info() {
        return countdown_clock_info;
    }

    /**
     * Whether a card of the page is a product on timed sale (set by the screen, not the server).
     */
    public boolean isHasProduct() {
        return hasProduct;
    }

    public void setHasProduct(boolean hasProduct) {
        this.hasProduct = hasProduct;
    }

    /**
     * Device clock when the server time was read, to tell how far the device clock is off.
     */
    public long getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(long deviceTime) {
        this.deviceTime = deviceTime;
    }

    /**
     * Server time of the reply as a Calendar.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Count-down clock of the home carousel: what it counts down to and how it looks.
     */
    public static class CountdownClockInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private String title;
        @Expose
        private String end_time;
        @Expose
        private String text_color;
        @Expose
        private String background_color;

        public String getTitle() {
            return title;
        }

        /**
         * The moment counted down to, in the feed's date format.
         */
        public String getEnd_time() {
            return end_time;
        }

        public String getText_color() {
            return text_color;
        }

        public String getBackground_color() {
            return background_color;
        }
    }
}
