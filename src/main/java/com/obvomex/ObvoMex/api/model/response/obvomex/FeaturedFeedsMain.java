package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed topics of the client, the main feed, and the look of the topics box on the home screen.
 */
public class FeaturedFeedsMain extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private List<FeaturedFeeds> featured_feeds;
    @Expose
    private FeaturedFeeds main_feed;
    @Expose
    private boolean hide_main_feed;
    @Expose
    private String ft_title;
    @Expose
    private String ft_font;
    @Expose
    private String ft_box_fill;
    @Expose
    private String ft_box_border;
    @Expose
    private boolean ft_apply_texture;
    @Expose
    private String ft_box_bg_image;
    @Expose
    private boolean ft_box_outline_color;

    public List<FeaturedFeeds> getFeatured_feeds() {
        return featured_feeds;
    }

    public FeaturedFeeds getMain_feed() {
        return main_feed;
    }

    public boolean isHide_main_feed() {
        return hide_main_feed;
    }

    public String getFt_title() {
        return ft_title;
    }

    public String getFt_font() {
        return ft_font;
    }

    public String getFt_box_fill() {
        return ft_box_fill;
    }

    public String getFt_box_border() {
        return ft_box_border;
    }

    public boolean getFt_apply_texture() {
        return ft_apply_texture;
    }

    public String getFt_box_bg_image() {
        return ft_box_bg_image;
    }

    public boolean isFt_box_outline_color() {
        return ft_box_outline_color;
    }

    /**
     * How many of the given topics are listed in the hamburger menu.
     */
    public int getHamburgerMenuFeedTopicListSize(ArrayList<FeaturedFeeds> featuredFeeds) {
        int count = 0;
        if (featuredFeeds != null) {
            for (FeaturedFeeds featuredFeed : featuredFeeds) {
                if (featuredFeed.isShow_in_ham_menu()) {
                    count++;
                }
            }
        }
        return count;
    }
}
