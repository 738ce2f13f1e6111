/*
 * Models one call-to-action button for the home screen and menus: type, title, images, content
 * target (external link, markdown, a feed card or a featured feed), colors, age and gender
 * restrictions, size and placement flags. Instances come from JSON through PARSER, which hands one
 * object to Gson, and PARSER_OF_ARRAY, which walks the cta_buttons array and sends each entry
 * through PARSER. Code can also build them with the long constructor and the chainable with…
 * methods, each of which sets one field and returns this. Width is held as a string and turned
 * into an int on read by getWidth, with a default when it is absent.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.AgeBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenderBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTAButtonBean extends Response implements MenuListObjectInterface {

    /**
     * Always returns a list that carries restError; entries are parsed only when there is no error
     * and a JSON object is present, so an error or a null object gives an empty list.
     */
    public static final APIParsingModule<ResponseList<CTAButtonBean>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<CTAButtonBean>>() {
        @Override
        public ResponseList<CTAButtonBean> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<CTAButtonBean> ctaButtonBeans = new ResponseList<>();
            ctaButtonBeans.setRestError(restError);
            if (restError == null && jsonObject != null) {

                // A missing key, or a value that is not an array, gives null here and so an empty
                // list.
                JSONArray jsonArray = jsonObject.optJSONArray("cta_buttons");

                // Testing for null in the loop condition ends the loop at once when there is no
                // array.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    // optJSONObject gives null for an entry that is not an object, and that null
                    // is passed on to PARSER unchanged.
                    CTAButtonBean responseObj = PARSER.parse(requestType,
                            jsonArray.optJSONObject(i),
                            restError);
                    // Whatever PARSER returns is added, so the list keeps one entry per array
                    // position in array order.
                    ctaButtonBeans.add(responseObj);
                }
            }
            return ctaButtonBeans;
        }
    };
    /**
     * Parses a single button by handing the object, the error and the class token to parseGson.
     */
    public static final APIParsingModule<CTAButtonBean> PARSER = new APIParsingModule<CTAButtonBean>() {

        @Override
        public final CTAButtonBean parse(RequestType requestType,
                                         JSONObject jsonObject,
                                         RestError restError) {
            return parseGson(jsonObject,
                    restError,
                    CTAButtonBean.class);
        }
    };
    @Expose
    private int feed_item_id;
    @Expose
    private String button_type;
    @Expose
    private String title;
    @Expose
    private String background_image;
    @Expose
    private String content_type;
    @Expose
    private String external_link_url;
    @Expose
    private boolean use_external_browser;
    @Expose
    private String markdown_content;
    @Expose
    private String ic_title;
    @Expose
    private String ic_background_color;
    @Expose
    private String ic_text_color;
    @Expose
    private NewsFeedItem card;
    @Expose
    private GenderBean gender;
    @Expose
    private AgeBean age;
    /**
     * Read from the JSON key include_in_cta.
     */
    @Expose
    @SerializedName("include_in_cta")
    private boolean includeInHomeCTA;

    private int height;
    /**
     * Arrives as a string; getWidth converts it to an int, and withWidth stores ints back as
     * strings.
     */
    @Expose
    private String cta_width;
    @Expose
    private boolean include_in_ham_menu;
    @Expose
    private FeaturedFeeds featured_feed;
    @Expose
    private boolean outline_color;
    @Expose
    private int aap_screen;

    private String shortcut_image;

    @Expose
    private int location_accuracy;

    public int getLocationAccuracy() {
        return location_accuracy;
    }

    public void setLocationAccuracy(int location_accuracy) {
        this.location_accuracy = location_accuracy;
    }


    public int getFeed_item_id() {
        return feed_item_id;
    }

    public void setFeed_item_id(int feed_item_id) {
        this.feed_item_id = feed_item_id;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Chainable: sets height and returns this, so calls such as withHeight(120).withWidth(40) can
     * be strung together.
     */
    public CTAButtonBean withHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * Tries an integer first and a float second: "40" gives 40, "33.7" fails integer parsing, is
     * read as a float and truncated to 33, and a null or empty string gives 25.
     */
    public int getWidth() {
        if (!TextUtils.isEmpty(cta_width)) {
            try {

                return Integer.valueOf(cta_width);
            } catch (NumberFormatException e) {
                return ((int) Float.valueOf(cta_width).floatValue());
            }
        } else {
            return 25;
        }
    }

    /**
     * Stores the width as its decimal string, so getWidth returns the same int through the integer
     * branch.
     */
    public CTAButtonBean withWidth(int width) {
        this.cta_width = String.valueOf(width);
        return this;
    }

    public String getIc_title() {
        return ic_title;
    }

    public String getIc_background_color() {
        return ic_background_color;
    }

    public String getIc_text_color() {
        return ic_text_color;
    }

    public String getButton_type() {
        return button_type;
    }

    public String getTitle() {
        return title;
    }

    public String getBackground_image() {
        return background_image;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getExternal_link_url() {
        return external_link_url;
    }

    public boolean isUse_external_browser() {
        return use_external_browser;
    }

    public String getMarkdown_content() {
        return markdown_content;
    }

    public NewsFeedItem getCard() {
        return card;
    }

    public GenderBean getGender() {
        return gender;
    }

    public AgeBean getAge() {
        return age;
    }

    public boolean isIncludeInHomeCTA() {
        return includeInHomeCTA;
    }

    public void setIncludeInHomeCTA(boolean includeInHomeCTA) {
        this.includeInHomeCTA = includeInHomeCTA;
    }

    public boolean isInclude_in_ham_menu() {
        return include_in_ham_menu;
    }


    /**
     * True when either the age or the gender bean reports a restriction; a missing bean counts as
     * no restriction, and the checking order does not change the result.
     */
    public boolean isRestrictedByAgeOrGender() {
        if (age != null && age.isRestrictedByage()) {
            return true;
        }
        if (gender != null && gender.isRestrictedByGender()) {
            return true;
        }
        return false;
    }

    /**
     * Gson can use this no-arg constructor, so fields start at Java defaults before JSON values
     * are applied.
     */
    public CTAButtonBean() {
    }

    public boolean isShowOutlineColor() {
        return this.outline_color;
    }

    public FeaturedFeeds getFeatured_feed() {
        return featured_feed;
    }

    public void setFeatured_feed(FeaturedFeeds featured_feed) {
        this.featured_feed = featured_feed;
    }

    public CTAButtonBean withButton_type(String button_type) {
        this.button_type = button_type;
        return this;
    }

    public CTAButtonBean withTitle(String title) {
        this.title = title;
        return this;
    }

    public CTAButtonBean withBackground_image(String background_image) {
        this.background_image = background_image;
        return this;
    }

    public CTAButtonBean withContent_type(String content_type) {
        this.content_type = content_type;
        return this;
    }

    public CTAButtonBean withExternal_link_url(String external_link_url) {
        this.external_link_url = external_link_url;
        return this;
    }

    public CTAButtonBean withUse_external_browser(boolean use_external_browser) {
        this.use_external_browser = use_external_browser;
        return this;
    }

    public CTAButtonBean withMarkdown_content(String markdown_content) {
        this.markdown_content = markdown_content;
        return this;
    }

    public CTAButtonBean withIc_title(String ic_title) {
        this.ic_title = ic_title;
        return this;
    }

    public CTAButtonBean withIc_background_color(String ic_background_color) {
        this.ic_background_color = ic_background_color;
        return this;
    }

    public CTAButtonBean withIc_text_color(String ic_text_color) {
        this.ic_text_color = ic_text_color;
        return this;
    }

    public CTAButtonBean withCard(NewsFeedItem card) {
        this.card = card;
        return this;
    }

    public CTAButtonBean withGender(GenderBean gender) {
        this.gender = gender;
        return this;
    }

    public CTAButtonBean withAge(AgeBean age) {
        this.age = age;
        return this;
    }

    public CTAButtonBean withInclude_in_ham_menu(boolean include_in_ham_menu) {
        this.include_in_ham_menu = include_in_ham_menu;
        return this;
    }

    public CTAButtonBean withFeatured_feed(FeaturedFeeds featured_feed) {
        this.featured_feed = featured_feed;
        return this;
    }

    public CTAButtonBean withOutline_color(boolean outline_color) {
        this.outline_color = outline_color;
        return this;
    }

    /**
     * Sets the content fields for buttons built in code; fields it does not take, such as gender,
     * age, width, height and the placement flags, keep their defaults until a with… method sets
     * them.
     */
    public CTAButtonBean(String button_type, String title, String background_image, String content_type, String external_link_url, boolean use_external_browser, String markdown_content, String ic_title, String ic_background_color, String ic_text_color, NewsFeedItem card, FeaturedFeeds featured_feed, int aap_screen, String shortcut_image) {
        this.button_type = button_type;
        this.title = title;
        this.background_image = background_image;
        this.content_type = content_type;
        this.external_link_url = external_link_url;
        this.use_external_browser = use_external_browser;
        this.markdown_content = markdown_content;
        this.ic_title = ic_title;
        this.ic_background_color = ic_background_color;
        this.ic_text_color = ic_text_color;
        this.card = card;
        this.featured_feed = featured_feed;
        this.aap_screen = aap_screen;
        this.shortcut_image = shortcut_image;
    }

    public int getAap_screen() {
        return aap_screen;
    }

    public void setButton_type(String button_type) {
        this.button_type = button_type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBackground_image(String background_image) {
        this.background_image = background_image;
    }

    public void setInclude_in_ham_menu(boolean include_in_ham_menu) {
        this.include_in_ham_menu = include_in_ham_menu;
    }

    public void setAap_screen(int aap_screen) {
        this.aap_screen = aap_screen;
    }


    public String getShortcut_image() {
        return shortcut_image;
    }

    public void setShortcut_image(String shortcut_image) {
        this.shortcut_image = shortcut_image;
    }

    /**
     * The header setting comes as a pair, a flag and a key/value object; the getters return them
     * separately and nothing here checks that they agree.
     */
    @Expose
    private boolean custom_header;
    @Expose
    private CustomHeader custom_header_setting;

    public boolean isCustom_header() {
        return custom_header;
    }

    public CustomHeader getCustom_header_setting() {
        return custom_header_setting;
    }

    /**
     * A non-static inner class, so every instance belongs to an enclosing CTAButtonBean; it holds
     * one header key and one header value.
     */
    public class CustomHeader {

        @Expose
        private String header_key;
        @Expose
        private String header_value;

        public String getHeader_key() {
            return header_key;
        }

        public String getHeader_value() {
            return header_value;
        }

    }
}
