package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

/**
 * Poll result after a vote: every option with its share of the votes.
 */
public class PollsOption extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private List<PollsOptionContent> options;

    public List<PollsOptionContent> getOptions() {
        return options;
    }
}
