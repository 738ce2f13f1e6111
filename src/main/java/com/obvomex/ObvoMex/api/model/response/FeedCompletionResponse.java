package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply to finishing a challenge, poll or quiz card: the user's attempts so far.
 */
public class FeedCompletionResponse extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private List<MainUser.UserAttempt> user_attempts;

    public List<MainUser.UserAttempt> getUser_attempts() {
        return user_attempts;
    }
}
