/*
 * Turns a news feed item into a like/comment action bar for the video player screens. When the
 * view is attached, it reads a JSON string from its own tag, parses it, and inflates one of two
 * data-bound layouts, chosen by a boolean resource. It then fills in counts, icon tints and click
 * handlers. Taps are forwarded to the host activity when it is one of the two video player
 * activity types. The same pass pushes counts into that activity's tracker, calls its setMetaData
 * and updateMetaDataBar, and tints metadata-bar icons found in the activity's layout. The tag,
 * setBaseParentActivity and setBackground must all be set before population runs, because each is
 * read only then.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ClientIcon;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.databinding.LayoutDiscussionActionsBinding;
import com.obvomex.ObvoMex.databinding.LayoutDiscussionActionsNewBinding;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivityMovies;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivitySeries;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;

/**
 * Custom view for displaying simple like and comment count for a News Feed Item
 */
public class LikeCommentBar extends LinearLayout {

    /**
     * Context captured by whichever constructor ran; populateCardInfo uses it for inflation and
     * for reading the layout-choice boolean resource.
     */
    private Context context = null;
    /**
     * Root of the inflated binding. It is null until the first population that gets past parsing.
     * After that, later calls reuse the holder stored in its tag instead of inflating a second
     * child.
     */
    private View convertView = null;
    /**
     * Raw JSON taken from this view's tag on the latest populateCardInfo call; it is overwritten
     * each time.
     */
    private String newsFeedItemJson = null;
    private NewsFeedItem newsFeedItem;
    /**
     * Host activity. Click forwarding, tracker updates, metadata calls and closed-captioning
     * handling all act only when it is one of the two video player activity types; any other type
     * makes those steps no-ops.
     */
    private ParentBaseActivity baseParentActivity;
    /**
     * Defaults to black. Only setLikeBarColor reads it, during population, so a later
     * setBackground call has no visible effect until populateCardInfo runs again.
     */
    private int bgColor = Color.BLACK;

    /**
     * Each constructor only stores the context; nothing is inflated until the view is attached to
     * a window.
     */
    public LikeCommentBar(Context context) {
        super(context);
        this.context = context;
    }

    public LikeCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LikeCommentBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    /**
     * Must be called before the view is attached, since both populate paths look up views in this
     * activity's layout.
     */
    public void setBaseParentActivity(ParentBaseActivity baseParentActivity){
        this.baseParentActivity = baseParentActivity;
    }
    /**
     * Population runs on every attach, so detaching and re-attaching rebinds from whatever tag
     * string is current at that moment.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        populateCardInfo();
    }

    /**
     * Public so a caller can re-run binding after changing the tag. It parses the item, picks a
     * layout variant, inflates it once, then delegates to the matching populate method.
     */
    public void populateCardInfo() {
        try {
            LikeCommentHolder holder;

            // The tag is expected to hold the item's JSON. A missing tag ends the call quietly; a
            // non-String tag throws ClassCastException, which the catch below swallows.
            newsFeedItemJson = (String) this.getTag();
            if (newsFeedItemJson == null) {
                return;
            }

            // If ConversionHelper returns null for the JSON, population stops here and nothing is
            // inflated.
            newsFeedItem = ConversionHelper.objectFromJson(newsFeedItemJson, NewsFeedItem.class);
            if (newsFeedItem == null) {
                return;
            }

            // Maps the IS_CARD_LAYOUT_NEW resource to 0 or 1. True selects the new layout with
            // separate counters; false selects the classic layout with a single combined text
            // line.
            switch (this.context.getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW) ? 1 : 0) {
                case 0:
                    if (convertView == null) {
                        // attachToRoot is true, so the inflated root is added as a child of this
                        // LinearLayout, and later findViewById calls on this view can reach its
                        // children.
                        LayoutDiscussionActionsBinding layoutBinding = DataBindingUtil.inflate(LayoutInflater.from(this.context), R.layout.layout_discussion_actions, this, true);

                        // Binds the client's guest user settings to the layout's likecommentsh
                        // variable; the layout expressions decide what that controls.
                        layoutBinding.setLikecommentsh(AppDelegate.getInstance().getObvomexClient().getGuestUserSettings());
                        layoutBinding.setCommentVisible(true); // Comments visible by default

                        convertView = layoutBinding.getRoot();
                        holder = new LikeCommentHolder(convertView);

                        // Caching the holder on the root means later populations skip the many
                        // findViewById lookups done in the holder constructor.
                        convertView.setTag(holder);
                    } else {
                        holder = (LikeCommentHolder) convertView.getTag();
                    }
                    // Classic variant: a single tvComment line shows likes and comments together.
                    populateDiscussionDetails(holder, newsFeedItem);
                    break;
                case 1:
                    if (convertView == null) {
                        LayoutDiscussionActionsNewBinding layoutBinding = DataBindingUtil.inflate(LayoutInflater.from(this.context), R.layout.layout_discussion_actions_new, this, true);

                        layoutBinding.setLikecommentsh(AppDelegate.getInstance().getObvomexClient().getGuestUserSettings());
                        layoutBinding.setCommentVisible(true); // Comments visible by default

                        convertView = layoutBinding.getRoot();
                        holder = new LikeCommentHolder(convertView);

                        convertView.setTag(holder);
                    } else {
                        holder = (LikeCommentHolder) convertView.getTag();
                    }
                    // New variant: separate like and comment counters, with icons chosen by the
                    // client icon theme.
                    populateDiscussionDetailsForNewCard(holder, newsFeedItem);
                    break;
            }

        } catch (Exception e) {
            // Any failure during parsing, inflation or population is printed and swallowed, so the
            // bar keeps whatever state was applied before the exception.
            e.printStackTrace();
        }
    }

    /**
     * Fills the new-card layout. It shows the like and comment counters, reports counts to the
     * activity, tints the local and metadata-bar icons from the item's theme, and wires clicks. It
     * ends with updateMetaDataBar, which sits outside the inner try and so still runs when a theme
     * colour fails to parse.
     */
    private void populateDiscussionDetailsForNewCard(LikeCommentHolder likeCommentViewHolder, NewsFeedItem newsFeedItem) {

        int theme = 0;

        if (newsFeedItem == null) {
            this.findViewById(R.id.bottom_meta_data_bar_portrait).setVisibility(GONE);
            this.findViewById(R.id.layout_discussion_container).setVisibility(GONE);
            return;
        }

        AppUtils.changeLikeCommentShareOnCondition(likeCommentViewHolder.ivLike, likeCommentViewHolder.ivComment, likeCommentViewHolder.ivCardActionMenu);

        // theme becomes 1 only when the client icon exists and its icon_value is 1. A missing icon
        // or any other value, for example 2, leaves theme 0, which selects the older drawable set
        // below.
        ClientIcon client_icon = AppSession.getInstance().getObvoMexClient().getClient_icon();
        if (client_icon != null) {
            if (AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1) {
                theme = 1;
            } else {
                theme = 0;
            }
        }

        // Re-reads both counters from this view's whole subtree and overwrites the values the
        // holder constructor stored.
        likeCommentViewHolder.tvCommentCount = findViewById(R.id.tv_comment_count);
        likeCommentViewHolder.tvLikeCount    = findViewById(R.id.tv_like_count);

        FontManager.setFont(context, "Roboto-Light.ttf", likeCommentViewHolder.tvLikeCount, likeCommentViewHolder.tvCommentCount);
        // The new card shows the two counters instead of the combined text line, so that line is
        // hidden.
        likeCommentViewHolder.tvComment.setVisibility(View.GONE);

        // Apply the configured background colour
        setLikeBarColor(likeCommentViewHolder);

        // Forwards the tapped view to the activity's own onClick, so the activity tells like,
        // comment and menu taps apart by the view it receives. With a null or other activity type,
        // a tap does nothing.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(baseParentActivity!=null) {
                    if(baseParentActivity instanceof AdvancedVideoPlayerActivityMovies){
                        ((AdvancedVideoPlayerActivityMovies) baseParentActivity).onClick(v);
                    } else if(baseParentActivity instanceof AdvancedVideoPlayerActivitySeries){
                        ((AdvancedVideoPlayerActivitySeries) baseParentActivity).onClick(v);
                    }
                }
            }

        };

        int likeCount = 0;

        // Zero comments uses INVISIBLE rather than GONE, so the counter keeps its space and the
        // row does not shift.
        if (newsFeedItem.getTotalComments() == 0) {
            likeCommentViewHolder.tvCommentCount.setVisibility(View.INVISIBLE);
        } else {
            int totalComments = newsFeedItem.getTotalComments();
            likeCommentViewHolder.tvCommentCount.setVisibility(View.VISIBLE);
            likeCommentViewHolder.tvCommentCount.setText(StringUtils.formatRelativeNumber(totalComments));
        }

        // Only a positive like count is shown; zero or a negative value hides the counter but
        // keeps its space.
        likeCount = newsFeedItem.getLikes_count();
        if (likeCount > 0) {
            likeCommentViewHolder.tvLikeCount.setVisibility(View.VISIBLE);
            likeCommentViewHolder.tvLikeCount.setText(StringUtils.formatRelativeNumber(likeCount));
        } else {
            likeCommentViewHolder.tvLikeCount.setVisibility(View.INVISIBLE);
        }

        // Records the item's id, like count, comment count and has_liked flag in the activity's
        // tracker before any tinting happens.
        if(baseParentActivity instanceof AdvancedVideoPlayerActivityMovies) {
            ((AdvancedVideoPlayerActivityMovies) baseParentActivity).tracker.addItem(newsFeedItem.getId(),likeCount,newsFeedItem.getTotalComments(),newsFeedItem.getHas_liked());
        } else if(baseParentActivity instanceof AdvancedVideoPlayerActivitySeries){
            ((AdvancedVideoPlayerActivitySeries) baseParentActivity).tracker.addItem(newsFeedItem.getId(),likeCount,newsFeedItem.getTotalComments(),newsFeedItem.getHas_liked());
        }

        // setMetaData runs here, before the tints, and again after the tinting block inside the
        // try.
        if(baseParentActivity instanceof AdvancedVideoPlayerActivityMovies) {
            ((AdvancedVideoPlayerActivityMovies) baseParentActivity).setMetaData();
        } else if (baseParentActivity instanceof AdvancedVideoPlayerActivitySeries){
            ((AdvancedVideoPlayerActivitySeries)baseParentActivity).setMetaData();
        }

        // These three icons belong to the activity's metadata bar, not to this view, so every tint
        // below is applied to both bars to keep them matching.
        final ImageView bjMeta_CardActionMenu = baseParentActivity.findViewById(R.id.iv_meta_data_CardActionMenu);
        final ImageView bjMeta_Comment  = baseParentActivity.findViewById(R.id.iv_metadata_Comment);
        final ImageView bjMeta_Like = baseParentActivity.findViewById(R.id.iv_metadata_Like);

        // A non-empty card_abutton_color selects the themed path; otherwise default colours are
        // used. Example: abutton "#FF0000" and footer "#FFFFFF" turn every icon white, then make
        // both like icons red when the main user has liked the item.
        NewsFeedThemeInfo themeInfo = newsFeedItem.getThemeInfo();
        try {
            if (themeInfo != null && !TextUtils.isEmpty(themeInfo.getCard_abutton_color())) {
                if (!TextUtils.isEmpty(themeInfo.getFooter_text_color())) {
                    // Color.parseColor throws IllegalArgumentException on a malformed value. The
                    // catch at the end of this block swallows it, skipping the rest of the block,
                    // but updateMetaDataBar still runs.
                    likeCommentViewHolder.ivCardActionMenu.setColorFilter(Color.parseColor(themeInfo.getFooter_text_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    likeCommentViewHolder.ivComment.setColorFilter(Color.parseColor(themeInfo.getFooter_text_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    bjMeta_CardActionMenu.setColorFilter(Color.parseColor(themeInfo.getFooter_text_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    bjMeta_Comment.setColorFilter(Color.parseColor(themeInfo.getFooter_text_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    likeCommentViewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getFooter_text_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    bjMeta_Like.setColorFilter(Color.parseColor(themeInfo.getFooter_text_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
                // The liked state comes from the item's own likes checked against the main user's
                // id. A liked item has its like icons re-tinted with the button colour, replacing
                // the footer tint set just above.
                if (newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    // The drawable depends only on theme, not on the liked state; liked and
                    // unliked differ only by tint.
                    if (theme == 0) {
                        likeCommentViewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                        bjMeta_Like.setImageResource(R.drawable.discussion_post_icon_like);
                    } else {
                        likeCommentViewHolder.ivLike.setImageResource(R.drawable.like_new);
                        bjMeta_Like.setImageResource(R.drawable.like_new);
                    }
                    likeCommentViewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_abutton_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    bjMeta_Like.setColorFilter(Color.parseColor(themeInfo.getCard_abutton_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    // The activity's ivMetaDataLike field is tinted as well, so the metadata like
                    // icon also shows the liked colour.
                    if(baseParentActivity instanceof AdvancedVideoPlayerActivityMovies) {
                        ((AdvancedVideoPlayerActivityMovies) baseParentActivity).ivMetaDataLike.setColorFilter(Color.parseColor(themeInfo.getCard_abutton_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    } else if (baseParentActivity instanceof AdvancedVideoPlayerActivitySeries){
                        ((AdvancedVideoPlayerActivitySeries)baseParentActivity).ivMetaDataLike.setColorFilter(Color.parseColor(themeInfo.getCard_abutton_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    if (theme == 0) {
                        likeCommentViewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                        bjMeta_Like.setImageResource(R.drawable.discussion_post_icon_like);
                    } else {
                        likeCommentViewHolder.ivLike.setImageResource(R.drawable.like_new);
                        bjMeta_Like.setImageResource(R.drawable.like_new);
                    }
                    likeCommentViewHolder.ivLike.setOnClickListener(clickListener);
                }
            } else {
                // No button colour is configured, so menu and comment icons in both bars fall back
                // to the default_text_color resource.
                likeCommentViewHolder.ivCardActionMenu.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                likeCommentViewHolder.ivComment.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);

                bjMeta_CardActionMenu.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                bjMeta_Comment.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                if (newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    // Without a theme, a liked item's like icons use the client primary colour
                    // from AppUtils, and unliked ones use the default text colour.
                    likeCommentViewHolder.ivLike.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    bjMeta_Like.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    if (theme == 0) {
                        likeCommentViewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                        bjMeta_Like.setImageResource(R.drawable.discussion_post_icon_like);
                    } else {
                        likeCommentViewHolder.ivLike.setImageResource(R.drawable.like_new);
                        bjMeta_Like.setImageResource(R.drawable.like_new);
                    }
                } else {
                    if (theme == 0) {
                        likeCommentViewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                        bjMeta_Like.setImageResource(R.drawable.discussion_post_icon_like);
                    } else {
                        likeCommentViewHolder.ivLike.setImageResource(R.drawable.like_new);
                        bjMeta_Like.setImageResource(R.drawable.like_new);
                    }
                    likeCommentViewHolder.ivLike.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    bjMeta_Like.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    likeCommentViewHolder.ivLike.setOnClickListener(clickListener);
                }
            }
            // Runs setMetaData a second time now that the icons are tinted.
            if(baseParentActivity instanceof AdvancedVideoPlayerActivityMovies) {
                ((AdvancedVideoPlayerActivityMovies) baseParentActivity).setMetaData();
            } else if (baseParentActivity instanceof AdvancedVideoPlayerActivitySeries){
                ((AdvancedVideoPlayerActivitySeries)baseParentActivity).setMetaData();
            }

            // Passes the tapped closed-captioning button itself to the activity, so the activity
            // can update the very button it received.
            likeCommentViewHolder.closed_captioning_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(baseParentActivity instanceof AdvancedVideoPlayerActivitySeries) {
                        ((AdvancedVideoPlayerActivitySeries)baseParentActivity).onClosedCaptioningClick(likeCommentViewHolder.closed_captioning_button);
                    } else if (baseParentActivity instanceof AdvancedVideoPlayerActivityMovies){
                        ((AdvancedVideoPlayerActivityMovies)baseParentActivity).onClosedCaptioningClick(likeCommentViewHolder.closed_captioning_button);
                    }
                }
            });

            // The portrait closed-captioning button comes from the activity's layout, not this
            // view, and is wired the same way.
            final ImageView closed_captioning_button_portrait = baseParentActivity.findViewById(R.id.closed_captioning_button_portrait);
            closed_captioning_button_portrait.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(baseParentActivity instanceof AdvancedVideoPlayerActivitySeries) {
                        ((AdvancedVideoPlayerActivitySeries)baseParentActivity).onClosedCaptioningClick(closed_captioning_button_portrait);
                    } else if (baseParentActivity instanceof AdvancedVideoPlayerActivityMovies){
                        ((AdvancedVideoPlayerActivityMovies)baseParentActivity).onClosedCaptioningClick(closed_captioning_button_portrait);
                    }
                }
            });

            // This is reached only when themeInfo has a non-empty footer colour. Otherwise the
            // counters keep their current text colour.
            if (themeInfo != null && !TextUtils.isEmpty(themeInfo.getFooter_text_color()) && likeCommentViewHolder.tvLikeCount != null) {
                likeCommentViewHolder.tvLikeCount.setTextColor(Color.parseColor(themeInfo.getFooter_text_color()));
            }

            if (themeInfo != null && !TextUtils.isEmpty(themeInfo.getFooter_text_color()) && likeCommentViewHolder.tvCommentCount != null) {
                likeCommentViewHolder.tvCommentCount.setTextColor(Color.parseColor(themeInfo.getFooter_text_color()));
            }

            if(likeCommentViewHolder.tvComment != null) {
                FontManager.setFont(this.getContext(), "Roboto-Light.ttf", likeCommentViewHolder.tvCommentCount);
            }

            if(likeCommentViewHolder.tvLikeCount != null) {
                FontManager.setFont(this.getContext(), "Roboto-Light.ttf", likeCommentViewHolder.tvLikeCount);
            }

            // Each setOnClickListener replaces the previous listener, so repeated populations do
            // not stack handlers. This block gives every action view, including the like icon, the
            // forwarding listener.
            likeCommentViewHolder.tvComment.setOnClickListener(clickListener);
            likeCommentViewHolder.ivLike.setOnClickListener(clickListener);
            likeCommentViewHolder.ivComment.setOnClickListener(clickListener);
            likeCommentViewHolder.ivCardActionMenu.setOnClickListener(clickListener);
            bjMeta_CardActionMenu.setOnClickListener(clickListener);
            bjMeta_Comment.setOnClickListener(clickListener);

            // theme also picks the metadata-bar menu and comment drawables: theme 1 uses the
            // share_new and comment_new pair, theme 0 the classic pair.
            if (theme == 0) {
                bjMeta_CardActionMenu.setImageResource(R.drawable.icon_menu);
                bjMeta_Comment.setImageResource(R.drawable.discussion_post_icon_comment);
            } else {
                bjMeta_CardActionMenu.setImageResource(R.drawable.share_new);
                bjMeta_Comment.setImageResource(R.drawable.comment_new);
            }


        } catch (Exception e) {
            // Only the block above is guarded here, so a colour or lookup failure still lets the
            // orientation update below run.
            e.printStackTrace();
        }

        // Tells the activity whether its current configuration is portrait, using the activity's
        // own configuration field, so it can adjust its metadata bar.
        if(baseParentActivity instanceof AdvancedVideoPlayerActivityMovies) {
            ((AdvancedVideoPlayerActivityMovies)baseParentActivity).updateMetaDataBar(((AdvancedVideoPlayerActivityMovies)baseParentActivity).configuration.orientation
                    == Configuration.ORIENTATION_PORTRAIT);
        } else if (baseParentActivity instanceof AdvancedVideoPlayerActivitySeries){
            ((AdvancedVideoPlayerActivitySeries) baseParentActivity).updateMetaDataBar(((AdvancedVideoPlayerActivitySeries)baseParentActivity).configuration.orientation
                    == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Paints only the view with id actionsLayout. A layout without that id leaves the holder field
     * null, and the colour is skipped.
     */
    private void setLikeBarColor(LikeCommentHolder holder) {
        if (holder.discussionActionsLayout != null) {
            holder.discussionActionsLayout.setBackgroundColor(bgColor);
        }
    }

    /**
     * Fills the classic layout: one text line combining likes and comments, icons tinted from the
     * item's card colours, and forwarding clicks. Unlike the new-card path, nothing here is
     * wrapped in its own try.
     */
    private void populateDiscussionDetails(final LikeCommentHolder likeCommentViewHolder, NewsFeedItem newsFeedItem) {

        if (newsFeedItem == null) {
            this.findViewById(R.id.bottom_meta_data_bar_portrait).setVisibility(GONE);
            this.findViewById(R.id.layout_discussion_container).setVisibility(GONE);
            return;
        }

        AppUtils.changeLikeCommentShareOnCondition(likeCommentViewHolder.ivLike, likeCommentViewHolder.ivComment, likeCommentViewHolder.ivCardActionMenu);

        // Apply the configured background colour
        setLikeBarColor(likeCommentViewHolder);

        // Stays 0 unless the item has comments; the likes step below uses it to decide whether to
        // append the comment text.
        int commentCount = 0;
        // GONE here can be undone by the likes step when there are likes.
        if (newsFeedItem.getTotalComments() == 0) {
            likeCommentViewHolder.tvComment.setVisibility(View.GONE);
        } else {
            commentCount = newsFeedItem.getTotalComments();
            int totalComments = newsFeedItem.getTotalComments();
            likeCommentViewHolder.tvComment.setVisibility(View.VISIBLE);
            // The comments plural resource picks its quantity form from the raw count and receives
            // the formatted number as its argument. Html.fromHtml then renders any markup the
            // string contains.
            likeCommentViewHolder.tvComment.setText(Html.fromHtml(this.baseParentActivity.getResources().getQuantityString(
                    R.plurals.comments, totalComments, StringUtils.formatRelativeNumber(totalComments))));
        }

        // With likes, the text is rewritten. Example: 3 likes and 5 comments give the likes
        // plural, a space, then the comments plural. 3 likes and 0 comments give only the likes
        // plural. 0 likes and 5 comments keep the comments-only text set above.
        int likes = newsFeedItem.getLikes_count();
        if (likes > 0) {
            likeCommentViewHolder.tvComment.setVisibility(View.VISIBLE);
            if (commentCount > 0) {
                likeCommentViewHolder.tvComment.setText(Html.fromHtml(this.baseParentActivity.getResources().getQuantityString(R.plurals.likes, likes, StringUtils.formatRelativeNumber(likes)) + ' ' +
                        this.baseParentActivity.getResources().getQuantityString(R.plurals.comments, commentCount, StringUtils.formatRelativeNumber(commentCount))));
            } else {
                likeCommentViewHolder.tvComment.setText(Html.fromHtml(this.baseParentActivity.getResources().getQuantityString(R.plurals.likes, likes, StringUtils.formatRelativeNumber(likes))));
            }
        }

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(baseParentActivity!=null) {

                    if(baseParentActivity instanceof AdvancedVideoPlayerActivityMovies){
                        ((AdvancedVideoPlayerActivityMovies) baseParentActivity).onClick(v);
                    } else if(baseParentActivity instanceof AdvancedVideoPlayerActivitySeries){
                        ((AdvancedVideoPlayerActivitySeries) baseParentActivity).onClick(v);
                    }
                }
            }

        };

        // Hands the holder's closed-captioning button to the activity's handler, choosing by
        // activity type as in the new-card path.
        likeCommentViewHolder.closed_captioning_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(baseParentActivity instanceof AdvancedVideoPlayerActivitySeries) {
                    ((AdvancedVideoPlayerActivitySeries)baseParentActivity).onClosedCaptioningClick(likeCommentViewHolder.closed_captioning_button);
                } else if (baseParentActivity instanceof AdvancedVideoPlayerActivityMovies){
                    ((AdvancedVideoPlayerActivityMovies)baseParentActivity).onClosedCaptioningClick(likeCommentViewHolder.closed_captioning_button);
                }
            }
        });

        final ImageView closed_captioning_button_portrait = baseParentActivity.findViewById(R.id.closed_captioning_button_portrait);
        closed_captioning_button_portrait.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(baseParentActivity instanceof AdvancedVideoPlayerActivitySeries) {
                    ((AdvancedVideoPlayerActivitySeries)baseParentActivity).onClosedCaptioningClick(closed_captioning_button_portrait);
                } else if (baseParentActivity instanceof AdvancedVideoPlayerActivityMovies){
                    ((AdvancedVideoPlayerActivityMovies)baseParentActivity).onClosedCaptioningClick(closed_captioning_button_portrait);
                }
            }
        });
        // Menu and comment icons always forward taps. The like icon gets the listener only in the
        // unliked branches below.
        likeCommentViewHolder.ivCardActionMenu.setOnClickListener(clickListener);
        likeCommentViewHolder.ivComment.setOnClickListener(clickListener);

        // Reports the item's id, like count, comment count and liked flag to the activity's
        // tracker, as the new-card path does.
        if(baseParentActivity instanceof AdvancedVideoPlayerActivityMovies) {
            ((AdvancedVideoPlayerActivityMovies)baseParentActivity).tracker.addItem(newsFeedItem.getId(),likes,newsFeedItem.getTotalComments(),newsFeedItem.getHas_liked());
        } else if(baseParentActivity instanceof AdvancedVideoPlayerActivitySeries){
            ((AdvancedVideoPlayerActivitySeries) baseParentActivity).tracker.addItem(newsFeedItem.getId(),likes,newsFeedItem.getTotalComments(),newsFeedItem.getHas_liked());
        }

        // Text and provisional icon tints use the client primary colour. The theme branch below
        // then overwrites both icon tints.
        int color = AppUtils.getObvomexPrimaryColorCms(this.baseParentActivity);
        likeCommentViewHolder.tvComment.setTextColor(color);
        likeCommentViewHolder.ivCardActionMenu.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        likeCommentViewHolder.ivComment.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);

        // Metadata-bar icons are looked up in the activity's layout so they can be tinted to match
        // this bar.
        final ImageView bjMeta_CardActionMenu = baseParentActivity.findViewById(R.id.iv_meta_data_CardActionMenu);
        final ImageView bjMeta_Comment  = baseParentActivity.findViewById(R.id.iv_metadata_Comment);
        final ImageView bjMeta_Like = baseParentActivity.findViewById(R.id.iv_metadata_Like);

        // In this variant, setMetaData runs only once, before the tinting.
        if(baseParentActivity instanceof AdvancedVideoPlayerActivityMovies) {
            ((AdvancedVideoPlayerActivityMovies)baseParentActivity).setMetaData();
        } else if (baseParentActivity instanceof AdvancedVideoPlayerActivitySeries){
            ((AdvancedVideoPlayerActivitySeries)baseParentActivity).setMetaData();
        }

        NewsFeedThemeInfo themeInfo = newsFeedItem.getThemeInfo();
        // The original card tints unliked icons with card_sub_text_color and liked ones with
        // card_abutton_color. Both colours are checked for emptiness. There is no try here, so a
        // malformed colour throws into populateCardInfo's catch and updateMetaDataBar is
        // skipped.
        if (themeInfo != null && !TextUtils.isEmpty(themeInfo.getCard_abutton_color()) && !TextUtils.isEmpty(themeInfo.getCard_sub_text_color())) {
            likeCommentViewHolder.ivCardActionMenu.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
            likeCommentViewHolder.ivComment.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);

            bjMeta_CardActionMenu.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
            bjMeta_Comment.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);

            // Liked items get the button colour and no new like listener. Unliked items get the
            // sub-text colour, and their like icon forwards taps so the user can like from it.
            if (newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                likeCommentViewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_abutton_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                bjMeta_Like.setColorFilter(Color.parseColor(themeInfo.getCard_abutton_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
            } else {
                likeCommentViewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                likeCommentViewHolder.ivLike.setOnClickListener(clickListener);
                bjMeta_Like.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            // Without both theme colours, icons use default_text_color, and a liked like icon uses
            // the client primary colour.
            likeCommentViewHolder.ivCardActionMenu.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
            likeCommentViewHolder.ivComment.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);

            bjMeta_CardActionMenu.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
            bjMeta_Comment.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);

            if (newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                likeCommentViewHolder.ivLike.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                bjMeta_Like.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), android.graphics.PorterDuff.Mode.SRC_ATOP);
            } else {
                likeCommentViewHolder.ivLike.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                likeCommentViewHolder.ivLike.setOnClickListener(clickListener);
                bjMeta_Like.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Same orientation-based metadata bar update as the new-card path. Here it runs only if
        // nothing above threw.
        if(baseParentActivity instanceof AdvancedVideoPlayerActivityMovies) {
            ((AdvancedVideoPlayerActivityMovies)baseParentActivity).updateMetaDataBar(((AdvancedVideoPlayerActivityMovies)baseParentActivity).configuration.orientation
                    == Configuration.ORIENTATION_PORTRAIT);
        } else if (baseParentActivity instanceof AdvancedVideoPlayerActivitySeries){
            ((AdvancedVideoPlayerActivitySeries) baseParentActivity).updateMetaDataBar(((AdvancedVideoPlayerActivitySeries)baseParentActivity).configuration.orientation
                    == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Takes a String, so it overloads rather than overrides View.setBackground(Drawable). For
     * example, "#112233" is stored as the opaque colour 0xFF112233. A string parseColor rejects is
     * logged and stored as black, and the bar is recoloured only on the next population.
     */
    public void setBackground(String strBackgroundColor) {

        int bgColor;
        try {

            bgColor = Color.parseColor(strBackgroundColor);
        } catch (Exception e) {

            AndroidLogger.logException(e.getMessage());
            bgColor = Color.BLACK;
        }

        this.bgColor = bgColor;
    }

    /**
     * Finds every known card id in the inflated root once. Ids absent from the inflated layout
     * leave their fields null. Of these fields, this bar reads only the counters, tvComment, the
     * three action icons, actionsLayout and the closed-captioning button.
     */
    private abstract static class BaseViewHolder {
        public ArrayList<TextView> localTextViews = new ArrayList<>();

        View rootView;
        View cardShadow;
        View userProfileLayout;
        View discussionActionsLayout;

        //UserProfile fields
        ImageView ivUserPicture, ivUserPictureSquare;
        TextView tvUserName, tvUserSubHeaderText, tvLevel, tvDivisionView;
        View levelLayout;
        ImageView ivVipIcon;
        TextView tvTime;
        LinearLayout userTitleLayout;

        //Coin fields
        View coinAmountLayout;
        ImageView ivCoinIcon;
        TextView tvCoinAmount, tvChallengeEarnText;

        //card fields
        View cardLayout;

        //like and comment
        TextView tvComment;
        TextView tvLikeCount;
        TextView tvCommentCount;
        ImageView ivLike, ivComment, ivCardActionMenu;

        ImageView ivImage;
        ImageView ivSocialBlur1;
        ImageView ivSocialBlur2;
        ImageView ivPhoto;
        ImageView ivThumbnail;
        RelativeLayout relativeLayoutSocial;
        ProgressBar pbImageLoading;

        //access level overlay
        LinearLayout access_level_overlay;
        ImageView ivVipIconOverlay;
        TextView vip_only_text, tap_to_join_text;

        ImageView ivVideoPlayerState;
        ImageView closed_captioning_button;
        ImageView closed_captioning_button_portrait;



        /**
         * Private, but still callable by the nested subclass, because it sits in the same
         * enclosing class.
         */
        private BaseViewHolder(View view) {
            rootView = view;

            cardShadow = view.findViewById(R.id.cardShadow);
            userProfileLayout = view.findViewById(R.id.userProfileLayout);
            // Bound to the actionsLayout id; setLikeBarColor paints this view.
            discussionActionsLayout = view.findViewById(R.id.actionsLayout);

            ivUserPicture = (ImageView) view.findViewById(R.id.ivUserPicture);
            ivUserPictureSquare = (ImageView) view.findViewById(R.id.ivUserPictureSquare);

            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            // This field is bound to the tvUserLevel id, despite its name.
            tvUserSubHeaderText = (TextView) view.findViewById(R.id.tvUserLevel);

            tvLevel = (TextView) view.findViewById(R.id.tvLevel);
            tvDivisionView = (TextView) view.findViewById(R.id.tvDivisionView);
            levelLayout = view.findViewById(R.id.levelLayout);

            ivVipIcon = (ImageView) view.findViewById(R.id.ivVipIcon);

            // This field is bound to the ivtvTime id.
            tvTime = (TextView) view.findViewById(R.id.ivtvTime);
            userTitleLayout = (LinearLayout) view.findViewById(R.id.user_title_layout);

            coinAmountLayout = view.findViewById(R.id.coinAmountLayout);
            ivCoinIcon = (ImageView) view.findViewById(R.id.ivCoinIcon);
            tvCoinAmount = (TextView) view.findViewById(R.id.tvCoinAmount);
            tvChallengeEarnText = (TextView) view.findViewById(R.id.tvChallengeEarnText);

            cardLayout = view.findViewById(R.id.cardLayout);

            // The like and comment fields filled here are the ones both populate paths use; the
            // new-card path later re-reads the two counters from the bar itself.
            tvComment = (TextView) view.findViewById(R.id.tv_comment);
            tvLikeCount = (TextView) view.findViewById(R.id.tv_like_count);
            tvCommentCount = (TextView) view.findViewById(R.id.tv_comment_count);
            ivLike = (ImageView) view.findViewById(R.id.ivLike);
            ivComment = (ImageView) view.findViewById(R.id.ivComment);
            ivCardActionMenu = (ImageView) view.findViewById(R.id.ivCardActionMenu);

            ivImage = (ImageView) view.findViewById(R.id.ivImage);

            ivSocialBlur1 = (ImageView) view.findViewById(R.id.ivBlurSocial);
            ivSocialBlur2 = (ImageView) view.findViewById(R.id.ivBlurSocial_copy);
            ivPhoto = (ImageView) view.findViewById(R.id.ivImage_photo);
            ivThumbnail = (ImageView) view.findViewById(R.id.ivImage_thumb);
            relativeLayoutSocial=view.findViewById(R.id.rlParent);
            pbImageLoading = (ProgressBar) view.findViewById(R.id.pbImageLoading);
            access_level_overlay=(LinearLayout)view.findViewById(R.id.access_level_overlay);
            ivVipIconOverlay=(ImageView)view.findViewById(R.id.ivVipIconOverlay);
            vip_only_text=(TextView)view.findViewById(R.id.vip_only_text);
            tap_to_join_text=(TextView)view.findViewById(R.id.tap_to_join_text);
            ivVideoPlayerState = (ImageView) view.findViewById(R.id.ivVideoPlayerState);
            closed_captioning_button=(ImageView)view.findViewById(R.id.closed_captioning_button);

            // The portrait closed-captioning lookup has its own catch, so a failure here is
            // printed and the remaining fields are still filled.
            try {
                closed_captioning_button_portrait = (ImageView) view.findViewById(R.id.closed_captioning_button_portrait);
            }  catch (Exception e){
                e.printStackTrace();
            }
            // Every text view except tvChallengeEarnText is added without a null check, so an id
            // missing from the layout adds a null entry to the list.
            localTextViews.add(tvUserName);
            localTextViews.add(tvUserSubHeaderText);
            localTextViews.add(tvCoinAmount);
            localTextViews.add(tvDivisionView);
            localTextViews.add(tvLevel);
            localTextViews.add(tvComment);
            localTextViews.add(tvTime);
            if (tvChallengeEarnText != null) {
                localTextViews.add(tvChallengeEarnText);
            }
        }
    }

    /**
     * Adds no members; it is the concrete type stored in the root's tag and cast back on later
     * populations.
     */
    private class LikeCommentHolder extends BaseViewHolder {

        private LikeCommentHolder(View view) {
            super(view);
        }
    }
}
