/*
 * Represents one gallery photo: its id, caption, three image URLs, a cover flag, a theme and
 * linked forum groups from JSON. It also carries like and comment state that has no Expose
 * annotation and is kept in step through setters and counter methods. Callers adjust totalComments
 * by single steps or by a count, and only the count form stops at zero.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.Like;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.ArrayList;
import java.util.List;

public class CoverPhotoBean extends Response {

    @Expose
    private long _id;

    @Expose
    private boolean cover_image;

    @Expose
    private String image_caption;

    @Expose
    private String thumbnail_url;

    @Expose
    private String original_url;

    @Expose
    private String large_url;

    @Expose
    private GalleryDetailTheme theme;
    /**
     * These five fields have no Expose annotation, unlike the rest, and are read and written
     * through the accessors below.
     */
    private String aftyDiscussionId;
    private List<Like> likes;
    private int totalComments;
    private int has_liked;
    private int likes_count;

    @Expose
    private ArrayList<GroupItem> forum_groups;

    /**
     * Static and not final, so the type string can be reassigned and every instance will see the
     * change.
     */
    public static String TYPE = "PhotoGallery:Photo";

    public CoverPhotoBean() {

    }


    public void setLarge_url(String large_url) {
        this.large_url = large_url;
    }

    public String  getThumbnail_url()
    {
        return thumbnail_url;
    }


    public String getImage_caption() {

        // A null caption becomes "", so callers can use the result without a null check.
        return image_caption==null?"":image_caption;
    }


    public String getOriginal_url() {
        return original_url;
    }


    public String getLarge_url() {
        return large_url;
    }

    public boolean isCover_image() {
        return cover_image;
    }


    public long get_id() {
        return _id;
    }
    public void set_id(long id) {
        _id = id;
    }

    public String getAftyDiscussionId() {
        return aftyDiscussionId;
    }

    public void setAftyDiscussionId(String aftyDiscussionId) {
        this.aftyDiscussionId = aftyDiscussionId;
    }

    public List<Like> getLikes() {
        // Lazily creates and keeps an empty list, so the getter never returns null.
        if(likes == null)
            likes = new ArrayList<>();
        return likes;
    }

    public void setLikes(List<Like> likes) {
        this.likes = likes;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public boolean isLikedBy(String userId) {
        // True only when has_liked is exactly 1; the default 0 or any other value gives false.
        return has_liked == 1;
    }

    public GalleryDetailTheme getTheme() {
        return theme;
    }

    public void setTheme(GalleryDetailTheme theme) {
        this.theme = theme;
    }

    public void increasemessageCountbyOne(){
        totalComments += 1;
    }

    public void decreasemessageCountbyOne(){
        // Has no floor, so a count of 0 becomes -1.
        totalComments -= 1;
    }

    public void decreaseTotalComments(int count) {
        // Subtracts the count and then clamps the result at zero; for example, 3 minus 5 gives -2,
        // which is reset to 0.
        totalComments -= count;
        if (totalComments < 0) {
            totalComments = 0;
        }
    }

    public int getHas_liked() {
        return has_liked;
    }

    public void setHas_liked(int has_liked) {
        this.has_liked = has_liked;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }


    public ArrayList<GroupItem> getForum_groups() {
        return forum_groups;
    }

    public void setForum_groups(ArrayList<GroupItem> forum_groups) {
        this.forum_groups = forum_groups;
    }
}
