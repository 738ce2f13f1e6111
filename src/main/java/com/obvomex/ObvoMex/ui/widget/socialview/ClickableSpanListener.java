package com.obvomex.ObvoMex.ui.widget.socialview;

/**
 * Told which user an @mention names when the mention is tapped.
 */
public interface ClickableSpanListener {
    /**
     * @param name the user name after the '@'
     */
    void onMentionNameClicked(String name);
}
