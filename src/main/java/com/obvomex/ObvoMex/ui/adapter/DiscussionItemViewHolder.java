/*
 * Looks up the child views of a discussion list row once, in the constructor, and exposes them
 * through getters. The class holds no data and sets no content; binding text, images and counts is
 * left to its user.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;

public class DiscussionItemViewHolder {

    private ImageView ivUserPicture;
    private TextView tvUserName, tvTime, tvDiscussionTitle;
    private TextView tvTotalLikes, tvTotalComments;
    private ImageView ivDiscussionImage, ivLike,ivTrending_icon;

    public ImageView getUserPicture() {
        return ivUserPicture;
    }

    public TextView getUserName() {
        return tvUserName;
    }

    public TextView getTime() {
        return tvTime;
    }

    public TextView getDiscussionTitle() {
        return tvDiscussionTitle;
    }

    public ImageView getDiscussionImage() {
        return ivDiscussionImage;
    }

    public ImageView getLike() {
        return ivLike;
    }

    public TextView getTotalLikes() {
        return tvTotalLikes;
    }

    public TextView getTotalComments() {
        return tvTotalComments;
    }

    public ImageView getIvTrending_icon() {
        return ivTrending_icon;
    }

    /**
     * Each field is a findViewById lookup on rootView. If the inflated layout lacks one of these
     * ids, that getter returns null. The like and comment counters come from the ids tv_like_count
     * and tv_comment_count.
     */
    public DiscussionItemViewHolder(View rootView) {
        this.ivUserPicture = (ImageView) rootView.findViewById(R.id.ivUserPicture);
        this.tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
        this.tvTime = (TextView) rootView.findViewById(R.id.tvTime);
        this.tvDiscussionTitle = (TextView) rootView.findViewById(R.id.tvDiscussionTitle);
        this.ivDiscussionImage = (ImageView) rootView.findViewById(R.id.ivDiscussionImage);
        this.ivLike = (ImageView) rootView.findViewById(R.id.ivLike);
        this.tvTotalLikes = (TextView) rootView.findViewById(R.id.tv_like_count);
        this.tvTotalComments = (TextView) rootView.findViewById(R.id.tv_comment_count);
        this.ivTrending_icon= (ImageView) rootView.findViewById(R.id.ivTrending_icon);

    }




}
