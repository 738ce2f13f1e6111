package com.obvomex.ObvoMex.ui.adapter;

/**
 * Told when a #hashtag in a card's text is tapped.
 */
public interface SpannableStringListener {
    /**
     * @param hashTag the tag without its '#'
     */
    void onSpannableClick(String hashTag);
}
