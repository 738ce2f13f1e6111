package com.obvomex.ObvoMex.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a card's like and comment counts between screens: the list screen records the card it
 * opens, the detail screen changes the entry as the user likes or comments, and the list reads it
 * back on return. Entries are kept by card id; adding an id again replaces its entry.
 */
public class LikeAndCommentTracker {

    private static LikeAndCommentTracker instance;

    private final List<LikeAndComments> trackerArrayList = new ArrayList<>();

    private LikeAndCommentTracker() {
    }

    public static synchronized LikeAndCommentTracker getInstance() {
        if (instance == null) {
            instance = new LikeAndCommentTracker();
        }
        return instance;
    }

    /**
     * One card's counts. hasLiked is the 0/1 flag of the card models; isLikedByMainUser is what
     * the screens set when the user likes the card here.
     */
    public static class LikeAndComments {
        public String id;
        public int likes;
        public int comments;
        public int hasLiked;
        public boolean isLikedByMainUser;
        public String aftyDiscussionId;

        LikeAndComments(String id, int likes, int comments, int hasLiked, boolean isLikedByMainUser,
                        String aftyDiscussionId) {
            this.id = id;
            this.likes = likes;
            this.comments = comments;
            this.hasLiked = hasLiked;
            this.isLikedByMainUser = isLikedByMainUser;
            this.aftyDiscussionId = aftyDiscussionId;
        }
    }

    public synchronized void addItem(String id, int likes, int comments, int hasLiked) {
        put(new LikeAndComments(id, likes, comments, hasLiked, hasLiked == 1, null));
    }

    /**
     * A gallery photo, whose comments live in the discussion aftyDiscussionId.
     */
    public synchronized void addItem(long id, int likes, int comments, String aftyDiscussionId, int hasLiked) {
        put(new LikeAndComments(String.valueOf(id), likes, comments, hasLiked, hasLiked == 1, aftyDiscussionId));
    }

    public synchronized void addItem(long id, int likes, int comments, String aftyDiscussionId,
                                     boolean isLikedByMainUser, int hasLiked) {
        put(new LikeAndComments(String.valueOf(id), likes, comments, hasLiked, isLikedByMainUser, aftyDiscussionId));
    }

    /**
     * The entry for the card id, or null when the card was not recorded.
     */
    public synchronized LikeAndComments getItem(String id) {
        for (LikeAndComments item : trackerArrayList) {
            if (item.id != null && item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    public LikeAndComments getItem(long id) {
        return getItem(String.valueOf(id));
    }

    public synchronized void clearTrackerArrayList() {
        trackerArrayList.clear();
    }

    private void put(LikeAndComments entry) {
        LikeAndComments old = getItem(entry.id);
        if (old != null) {
            trackerArrayList.remove(old);
        }
        trackerArrayList.add(entry);
    }
}
