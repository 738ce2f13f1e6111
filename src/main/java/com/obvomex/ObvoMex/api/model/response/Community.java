package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.enums.CommentUpvotingType;

import java.io.Serializable;

/**
 * The community (fan club) the app belongs to and its forum rules.
 */
public class Community implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String name;
    @Expose
    private String icon_url;
    @Expose
    private String hero_image_url;
    @Expose
    private CommentUpvotingType comment_upvoting_type;
    @Expose
    private String comment_ordering;
    @Expose
    private String daily_digest_option_label;
    @Expose
    private Integer item_lock_time;
    @Expose
    private boolean daily_digest_enabled;
    @Expose
    private boolean group_visibility;
    @Expose
    private boolean non_editable_profile_feature;
    @Expose
    private boolean show_daily_digest_option_on_reg;

    public String getName() {
        return name;
    }

    public String getComment_ordering() {
        return comment_ordering;
    }

    public String getDaily_digest_option_label() {
        return daily_digest_option_label;
    }

    public Integer getItem_lock_time() {
        return item_lock_time;
    }

    public boolean isDaily_digest_enabled() {
        return daily_digest_enabled;
    }

    public boolean isGroup_visibility() {
        return group_visibility;
    }

    public boolean isNon_editable_profile_feature() {
        return non_editable_profile_feature;
    }

    public boolean isShow_daily_digest_option_on_reg() {
        return show_daily_digest_option_on_reg;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public String getHeroImageUrl() {
        return hero_image_url;
    }

    /**
     * How comments are rated; NONE when the server sent nothing.
     */
    public CommentUpvotingType getCommentUpvotingType() {
        return comment_upvoting_type == null ? CommentUpvotingType.NONE : comment_upvoting_type;
    }
}
