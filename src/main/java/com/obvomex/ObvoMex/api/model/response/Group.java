package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * A forum post ("discussion"): its text (name), optional photo or video, author, forum groups,
 * likes and comment count.
 */
public class Group extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private String _id;
    @Expose
    private String alt_id;
    @Expose
    private String name;
    @Expose
    private String actual_name;
    @Expose
    private String type;
    @Expose
    private GuestUser created_by;
    @Expose
    private String created_at;
    @Expose
    private String last_update_time;
    @Expose
    private ArrayList<GroupItem> forum_groups;
    @Expose
    private boolean has_photo;
    @Expose
    private boolean has_video;
    @Expose
    private String image_url;
    @Expose
    private String image_thumb_url;
    @Expose
    private String video_url;
    @Expose
    private int image_height;
    @Expose
    private int image_width;
    @Expose
    private int likes_count;
    @Expose
    private boolean has_liked;
    @Expose
    private int messages_count;
    @Expose
    private boolean promotion;
    @Expose
    private boolean trending;
    @Expose
    private LinkPreviewData link_preview_data;

    public Group() {
    }

    /**
     * A post known only by id, text and author id (from the local chat list).
     */
    public Group(String id, String name, String createdById) {
        this._id = id;
        this.name = name;
        User author = new User();
        author.setObjectId(createdById);
        this.created_by = GuestUser.from(author);
    }

    public String getId() {
        return _id;
    }

    /**
     * Id of the feed card this post belongs to, when it is a card's comment thread.
     */
    public String getAlt_id() {
        return alt_id;
    }

    /**
     * The text with mentions in their display form.
     */
    public String getName() {
        return name;
    }

    /**
     * The text as the author typed it (mention markup kept), for editing.
     */
    public String getActual_name() {
        return actual_name;
    }

    public String getType() {
        return type;
    }

    /**
     * Analytics category of the post, from what it carries.
     */
    public String getTypeGA() {
        return getTypeGA(has_photo, has_video);
    }

    public String getTypeGA(boolean hasImage, boolean hasVideo) {
        if (hasVideo) {
            return "Forum Video Post";
        }
        if (hasImage) {
            return "Forum Photo Post";
        }
        return "Forum Text Post";
    }

    public GuestUser getCreatedBy() {
        return created_by;
    }

    public void setCreated_by(MainUser created_by) {
        this.created_by = created_by;
    }

    public Date getCreateDate() {
        return ConversionHelper.parseObvomexDate(created_at);
    }

    public String getLastUpdateTime() {
        return last_update_time;
    }

    public ArrayList<GroupItem> getForum_groups() {
        return forum_groups;
    }

    public boolean hasPhoto() {
        return has_photo;
    }

    public void setHas_photo(boolean has_photo) {
        this.has_photo = has_photo;
    }

    public boolean hasVideo() {
        return has_video;
    }

    public void setHas_video(boolean has_video) {
        this.has_video = has_video;
    }

    public String getImgFullUrl() {
        return image_url;
    }

    public String getImgThumbUrl() {
        return image_thumb_url;
    }

    public String getVideoFullUrl() {
        return video_url;
    }

    public int getImage_height() {
        return image_height;
    }

    public int getImage_width() {
        return image_width;
    }

    public int getLikes() {
        return likes_count;
    }

    public int getLikes_count() {
        return likes_count;
    }

    /**
     * Whether the signed-in user likes the post.
     */
    public boolean isLikedBy() {
        return has_liked;
    }

    /**
     * The signed-in user liked the post.
     */
    public void increaseLikeCount() {
        likes_count++;
        has_liked = true;
    }

    /**
     * The signed-in user took back their like.
     */
    public void decreaseLikeCount() {
        if (likes_count > 0) {
            likes_count--;
        }
        has_liked = false;
    }

    public int getMessagesCount() {
        return messages_count;
    }

    public void setMessages_count(int messages_count) {
        this.messages_count = messages_count;
    }

    public void increaseMessages_countByone() {
        messages_count++;
    }

    /**
     * count comments were deleted; the count does not go below zero.
     */
    public void decreaseTotalComments(int count) {
        messages_count = Math.max(0, messages_count - count);
    }

    public boolean isPromotion() {
        return promotion;
    }

    public boolean isTrending() {
        return trending;
    }

    public boolean hasLinkPreviewData() {
        return link_preview_data != null;
    }

    public LinkPreviewData getLinkPreviewData() {
        return link_preview_data;
    }

    /**
     * The same post: lists find and remove a post by its id (Response alone holds every answer
     * without an error equal).
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof Group && getId() != null && getId().equals(((Group) obj).getId());
    }

    @Override
    public int hashCode() {
        return getId() == null ? 0 : getId().hashCode();
    }
}
