package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvomex.ObvoMex.utils.ImageHelper;

/**
 * A feed topic's logo, loaded from its URL and shown round (the client's feed topic shape is not
 * square).
 */
public class FeedImageView extends AppCompatImageView {

    public FeedImageView(Context context) {
        super(context);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A blank URL shows the stub avatar.
     */
    public void setImage(String url) {
        ImageHelper.displayAvatarImage(url, this);
    }
}
