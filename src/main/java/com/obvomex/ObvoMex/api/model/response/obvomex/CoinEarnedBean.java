/*
 * Holds eleven double amounts, one for each listed user action, such as logging in, liking,
 * commenting, sharing, watching a video or clicking merch. Each amount has its own getter and
 * setter and there is no other logic. Any key absent from the parsed JSON leaves its amount at
 * 0.0.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

public class CoinEarnedBean {

    /**
     * A double, not an int, so fractional amounts such as 0.5 survive parsing.
     */
    @Expose
    private double initial_login;

    @Expose
    private double daily_login;

    @Expose
    private double like;

    @Expose
    private double comment;

    @Expose
    private double post_in_forum;

    /**
     * The JSON key must match this long snake-case name exactly, or the value stays 0.0.
     */
    @Expose
    private double another_user_like_ur_comment;

    public double getInitial_login() {
        return initial_login;
    }

    public void setInitial_login(double initial_login) {
        this.initial_login = initial_login;
    }

    public double getDaily_login() {
        return daily_login;
    }

    public void setDaily_login(double daily_login) {
        this.daily_login = daily_login;
    }

    public double getLike() {
        return like;
    }

    public void setLike(double like) {
        this.like = like;
    }

    public double getComment() {
        return comment;
    }

    public void setComment(double comment) {
        this.comment = comment;
    }

    public double getPost_in_forum() {
        return post_in_forum;
    }

    public void setPost_in_forum(double post_in_forum) {
        this.post_in_forum = post_in_forum;
    }

    public double getAnother_user_like_ur_comment() {
        return another_user_like_ur_comment;
    }

    public void setAnother_user_like_ur_comment(double another_user_like_ur_comment) {
        this.another_user_like_ur_comment = another_user_like_ur_comment;
    }

    public double getShare() {
        return share;
    }

    public void setShare(double share) {
        this.share = share;
    }

    public double getWatch_video() {
        return watch_video;
    }

    public void setWatch_video(double watch_video) {
        this.watch_video = watch_video;
    }

    public double getRead_article() {
        return read_article;
    }

    public void setRead_article(double read_article) {
        this.read_article = read_article;
    }

    public double getListen_to_song() {
        return listen_to_song;
    }

    public void setListen_to_song(double listen_to_song) {
        this.listen_to_song = listen_to_song;
    }

    public double getClick_merch() {
        return click_merch;
    }

    public void setClick_merch(double click_merch) {
        this.click_merch = click_merch;
    }

    /**
     * These fields come after the accessors, which Java allows; they are exposed the same way as
     * those above.
     */
    @Expose
    private double share;

    @Expose
    private double watch_video;

    @Expose
    private double read_article;

    @Expose
    private double listen_to_song;

    @Expose
    private double click_merch;
}
