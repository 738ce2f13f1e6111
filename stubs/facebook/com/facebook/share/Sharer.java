/* Stand-in for the Facebook SDK's Sharer (com.facebook.android:facebook-share); written for this project from its
 * callers. */
package com.facebook.share;

/** Shares content to Facebook. */
public interface Sharer {

    /** The outcome of a successful share. */
    final class Result {

        private final String postId;

        Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
