/*
 * Binds a list of gallery photos (CoverPhotoBean) to list rows, each showing a thumbnail with a
 * loading indicator, an optional caption, like and comment counts, and like, comment and share
 * buttons. The four-argument constructor reads a boolean resource once to pick between two card
 * layouts, and that choice then decides which row layout is inflated, how counts are rendered and
 * which theming path runs. getView reuses rows through a tagged ViewHolder, resets per-row state,
 * starts the thumbnail load and wires click handlers that forward the position and item to the
 * caller's OnClickListener. Theme colours are strings from GalleryDetailTheme parsed with
 * Color.parseColor, and any exception while theming is caught and printed so the row still
 * renders.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.SensibleLinkMovementMethod;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter.CardLayout;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

import static com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter.CardLayout.NEW_CARD;
import static com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter.CardLayout.OLD_CARD;

public class GalleryDetailListAdapter extends BaseListAdapter<CoverPhotoBean> {

    /**
     * Receives image, like, comment and share taps for every row; only the four-argument
     * constructor assigns it.
     */
    private OnClickListener onClickListener;
    /**
     * When null, both theming paths skip all colour changes and the layout's own colours remain.
     */
    private GalleryDetailTheme galleryDetailTheme;
    private NewsFeedPagination pagination;
    /**
     * Any value other than NEW_CARD, including null when a shorter constructor was used, sends
     * getView down the old-card layout, counts and theming paths.
     */
    private CardLayout cardLayoutType;

    public GalleryDetailListAdapter(Context context) {
        super(context);
    }

    /**
     * Pagination is only stored and returned here for callers; the adapter itself never reads it.
     */
    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    public GalleryDetailListAdapter(Context context, List<CoverPhotoBean> data) {
        super(context, data);
    }

    public GalleryDetailListAdapter(Context context, List<CoverPhotoBean> data, OnClickListener onClickListener, GalleryDetailTheme galleryDetailTheme) {
        super(context, data);
        // Resolved once, so a row layout never changes for the lifetime of the adapter.
        this.cardLayoutType = context.getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW) ? NEW_CARD : OLD_CARD;
        this.onClickListener = onClickListener;
        this.galleryDetailTheme = galleryDetailTheme;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The layout is chosen by card type; a recycled convertView already has the matching
            // layout because the type never changes.
            convertView = View.inflate(getContext(), cardLayoutType == NEW_CARD ? R.layout.item_gallery_list_image_new : R.layout.item_gallery_list_image, null);
            // The progress colour is applied only at inflation because recycled rows keep it.
            AppUtils.setProgressColor(getContext(), convertView, R.id.progressbar);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, whether the row is new or recycled.
        AppUtils.changeLikeCommentShareOnCondition(holder.ivLike, holder.ivComment, holder.ivShare);
        // With a blank caption, the top spacer is hidden only for the first row so the list starts
        // flush; for example position 0 hides it while position 3 keeps it. A non-blank caption
        // always shows the spacer.
        if (StringUtils.isBlank(getItem(position).getImage_caption())) {
            holder.txtCaption.setVisibility(View.GONE);
            if (position == 0) {
                holder.top_margin.setVisibility(View.GONE);
            } else {
                holder.top_margin.setVisibility(View.VISIBLE);
            }
        } else {
            holder.top_margin.setVisibility(View.VISIBLE);
            holder.txtCaption.setVisibility(View.VISIBLE);
            holder.txtCaption.setText(getItem(position).getImage_caption());
            // The movement method makes links in the caption tappable, and they take the CMS
            // primary colour.
            holder.txtCaption.setMovementMethod(new SensibleLinkMovementMethod());
            holder.txtCaption.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
        // Clear the recycled image before loading the new one
        holder.img.setImageBitmap(null);
        // The indicator stays visible until one of the displayImage listener callbacks hides it.
        holder.progressBar.setVisibility(View.VISIBLE);

        displayImage(position, holder);

        // Update likes and comments
        if (cardLayoutType == NEW_CARD) {
            // New cards show separate numeric counts, while old cards build one combined plural
            // text in tvComment.
            setLikesAndCommentsNew(getItem(position).getTotalComments(), getItem(position).getLikes_count(), holder);
        } else {
            setLikesAndComments(getItem(position).getTotalComments(), getItem(position).getLikes_count(), holder);
        }

        // Listeners are reattached on every bind so the captured position matches the item now in
        // this recycled row.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onImageClicked(v, position, getItem(position));
            }
        });

        holder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onLikeClicked(v, position, getItem(position));
            }
        });

        holder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onCommentClicked(v, position, getItem(position));
            }
        });

        // Visibility is forced back on each time, so the share button shows on every row.
        holder.ivShare.setVisibility(View.VISIBLE);
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onShareClicked(v, position, getItem(position));
            }
        });

        // Tapping the comment text opens comments just as the comment icon does.
        holder.tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onCommentClicked(v, position, getItem(position));
            }
        });

        if (cardLayoutType == NEW_CARD) {
            populateThemeForNewCard(holder, position);
        } else {
            // Old-card theming tints the caption, comment text and every icon with the text
            // colour, except that the like icon gets the pressed colour when the main user has
            // liked the item.
            if (galleryDetailTheme != null) {
                try {
                    holder.txtCaption.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                    holder.tvComment.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                    holder.ivComment.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
                    holder.ivShare.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
                    if (getItem(position).isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                        holder.ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getGrid_button_pressed_color()));
                    } else {
                        holder.ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }

    /**
     * Picks the like drawable from the client icon setting (icon value 1 gives like_new, anything
     * else the discussion icon) and applies footer colours only when both footer text and
     * background colours are present. A liked item always gets the pressed tint; an unliked one
     * has its filter cleared when there are no footer colours, so a recycled row drops an earlier
     * liked tint, or keeps the footer text tint set just above.
     */
    private void populateThemeForNewCard(ViewHolder holder, int position) {
        int iconType = 0;
        if (galleryDetailTheme != null) {
            try {
                // When the client has no icon, iconType stays 0.
                if (AppSession.getInstance().getObvoMexClient().getClient_icon() != null)
                    iconType = AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1 ? 1 : 0;
                if (galleryDetailTheme.getFooter_text_color() != null && galleryDetailTheme.getFooter_background_color() != null) {
                    holder.tvLikeCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
                    holder.tvCommentCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
                    holder.ivComment.setColorFilter(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
                    holder.ivShare.setColorFilter(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
                    holder.ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
                    holder.actionsLayout.setBackgroundColor(Color.parseColor(galleryDetailTheme.getFooter_background_color()));
                }
                holder.txtCaption.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                FontManager.setFont(getContext(), "Roboto-Light.ttf", holder.txtCaption);
                holder.tvComment.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));

                if (getItem(position).isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    if (iconType != 0) {
                        holder.ivLike.setImageResource(R.drawable.like_new);
                    } else {
                        holder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                    }
                    holder.ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getGrid_button_pressed_color()));
                } else {
                    if (galleryDetailTheme.getFooter_text_color() == null || galleryDetailTheme.getFooter_background_color() == null) {
                        holder.ivLike.clearColorFilter();
                    }
                    if (iconType != 0) {
                        holder.ivLike.setImageResource(R.drawable.like_new);
                    } else {
                        holder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * New-card counts: the combined text is hidden and each count shows only when non-zero; for
     * example 0 comments and 5 likes hides the comment count and shows "5".
     */
    private void setLikesAndCommentsNew(int totalComments, int totalLikes, final ViewHolder holder) {
        holder.tvComment.setVisibility(View.GONE);
        FontManager.setFont(getContext(), "Roboto-Light.ttf", holder.tvLikeCount, holder.tvCommentCount);
        if (totalComments == 0) {
            holder.tvCommentCount.setVisibility(View.GONE);
        } else {
            holder.tvCommentCount.setVisibility(View.VISIBLE);
            holder.tvCommentCount.setText(String.valueOf(totalComments));
        }

        if (totalLikes > 0) {
            holder.tvLikeCount.setVisibility(View.VISIBLE);
            holder.tvLikeCount.setText(String.valueOf(totalLikes));
        } else {
            holder.tvLikeCount.setVisibility(View.GONE);
        }
    }

    /**
     * Old-card counts share one text view. With 2 comments and 3 likes it shows the likes plural,
     * a space, then the comments plural; with 0 comments and 3 likes only the likes plural; with 2
     * comments and 0 likes only the comments plural from the first block; with neither the view is
     * hidden.
     */
    private void setLikesAndComments(int totalComments, int totalLikes, final ViewHolder holder) {
        // set comments string
        if (totalComments == 0) {
            holder.tvComment.setVisibility(View.GONE);
        } else {
            holder.tvComment.setVisibility(View.VISIBLE);
            holder.tvComment.setText(Html.fromHtml(getContext().getResources().getQuantityString(R.plurals.comments, totalComments, totalComments)));
        }

        // set likes string
        if (totalLikes > 0) {
            String strLike;
            // The view is shown again here because the first block hides it when there are no
            // comments.
            holder.tvComment.setVisibility(View.VISIBLE);
            if (totalComments > 0) {
                strLike = getContext().getResources().getQuantityString(R.plurals.likes, totalLikes, totalLikes) + " " + getContext().getResources().getQuantityString(R.plurals.comments, totalComments, totalComments);
                holder.tvComment.setText(Html.fromHtml(strLike));
            } else {
                strLike = getContext().getResources().getQuantityString(R.plurals.likes, totalLikes, totalLikes);
                holder.tvComment.setText(Html.fromHtml(strLike));
            }
        }
    }

    /**
     * Loads the thumbnail and hides the progress view on completion, failure or cancellation;
     * failure and cancellation also put the thumb_big placeholder in place of the cleared image.
     */
    private void displayImage(final int position, final ViewHolder holder) {
        ImageHelper.displayDefaultImageWithListener(getItem(position).getThumbnail_url(), holder.img, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);
                holder.img.setImageResource(R.drawable.thumb_big);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                holder.progressBar.setVisibility(View.GONE);
                holder.img.setImageResource(R.drawable.thumb_big);
            }
        });
    }

    /**
     * Caches the row's view lookups; the share button is found by the card action menu id.
     */
    public class ViewHolder {
        TextView txtCaption;
        TextView tvLikeCount;
        TextView tvCommentCount;
        TextView tvComment;
        View progressBar;
        ImageView img;
        ImageView ivLike;
        ImageView ivComment;
        ImageView ivShare;
        View actionsLayout;
        View top_margin;
        public ViewHolder(View view) {
            actionsLayout = view.findViewById(R.id.footer);
            txtCaption = (TextView) view.findViewById(R.id.txt_caption);
            tvComment = (TextView) view.findViewById(R.id.tv_comment);
            tvCommentCount = (TextView) view.findViewById(R.id.tv_comment_count);
            tvLikeCount = (TextView) view.findViewById(R.id.tv_like_count);
            img = (ImageView) view.findViewById(R.id.list_image);
            ivLike = (ImageView) view.findViewById(R.id.ivLike);
            ivComment = (ImageView) view.findViewById(R.id.ivComment);
            ivShare = (ImageView) view.findViewById(R.id.ivCardActionMenu);
            progressBar = view.findViewById(R.id.loaderView);
            top_margin = view.findViewById(R.id.gallery_list_top_margin);
        }
    }

    /**
     * Each callback receives the tapped view, the row position and the item at that position at
     * tap time.
     */
    public interface OnClickListener {
        void onImageClicked(View v, int position, CoverPhotoBean mContentsBean);
        void onLikeClicked(View v, int position, CoverPhotoBean mContentsBean);
        void onCommentClicked(View v, int position, CoverPhotoBean mContentsBean);
        void onShareClicked(View v, int position, CoverPhotoBean mContentsBean);
    }
}
