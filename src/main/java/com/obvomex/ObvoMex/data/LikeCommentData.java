package com.obvomex.ObvoMex.data;

/**
 * The like and comment state the device keeps for a card, e.g. a manual ad (see DataContext.getAdCard).
 */
public class LikeCommentData {

    private final int likeCount;
    private final int commentCount;
    private final boolean likedByMainUser;

    public LikeCommentData(int likeCount, int commentCount, boolean likedByMainUser) {
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.likedByMainUser = likedByMainUser;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isLikedByMainUser() {
        return likedByMainUser;
    }
}
