package com.obvomex.ObvoMex.ui.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.dao.LinkPreviewDataCache;
import com.obvomex.ObvoMex.ui.SensibleLinkMovementMethod;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.ui.widget.WebLinkUrlLayout;
import com.obvomex.ObvoMex.ui.widget.socialview.ClickableSpanListener;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The forum's posts (Groups), a card each: author, text with its mentions, links and hashtags (or
 * the preview of its last link), photo or video, likes and comments, trending mark and forum
 * tags; and the ads placed between them (feed ad cards and Facebook native ads), drawn as in the
 * feed. Taps on a post's parts go to the screen's OnSubItemClickListener with the tapped view.
 * On a profile the list holds the profile user's posts; posts that come without their author
 * show that user.
 */
public class DiscussionAdapter extends FeedForumParentAdapter<Response> {

    private static final int TYPE_POST = 0;
    private static final int TYPE_VIDEO_AD = 1;
    private static final int TYPE_ARTICLE_AD = 2;
    private static final int TYPE_PHOTO_AD = 3;
    private static final int TYPE_GIF_AD = 4;
    private static final int TYPE_FACEBOOK_AD = 5;

    /**
     * Whether the list is a profile's posts.
     */
    private final boolean isProfile;
    private GuestUser user;
    private FeaturedFeeds themeObject;
    private ListView mListView;

    public DiscussionAdapter(FragmentActivity activity) {
        this(activity, false);
    }

    public DiscussionAdapter(FragmentActivity activity, boolean isProfile) {
        super(activity);
        this.isProfile = isProfile;
    }

    /**
     * The profile's user, author of the profile's posts.
     */
    public void setUser(GuestUser user) {
        this.user = user;
        notifyDataSetChanged();
    }

    /**
     * The colours of the cards; without them the community's main theme is used.
     */
    public void setThemeObject(FeaturedFeeds themeObject) {
        this.themeObject = themeObject;
    }

    /**
     * The list showing the posts, so a single changed post can be redrawn alone.
     */
    public void setmListView(ListView listView) {
        this.mListView = listView;
    }

    /**
     * Puts the fresh copy of a post (same id) in the list and redraws it.
     */
    public void updateItem(Group group) {
        List<Response> items = getAllItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Group && ((Group) items.get(i)).getId().equals(group.getId())) {
                items.set(i, group);
                redraw(i);
                return;
            }
        }
    }

    /**
     * Redraws the row at position alone when it is on screen; otherwise the whole list.
     */
    private void redraw(int position) {
        if (mListView != null) {
            int row = position + mListView.getHeaderViewsCount();
            int first = mListView.getFirstVisiblePosition();
            if (row >= first && row <= mListView.getLastVisiblePosition()) {
                getView(position, mListView.getChildAt(row - first), mListView);
                return;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Takes the counts a discussion screen left in the LikeAndCommentTracker for posts and ad
     * cards of this list, and shows them.
     */
    public void updateLikeAndComment() {
        LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
        for (Response response : getAllItems()) {
            if (response instanceof Group) {
                Group group = (Group) response;
                LikeAndCommentTracker.LikeAndComments counts = tracker.getItem(group.getId());
                if (counts == null) {
                    continue;
                }
                group.setMessages_count(counts.comments);
                boolean liked = counts.hasLiked == 1 || counts.isLikedByMainUser;
                if (liked && !group.isLikedBy()) {
                    group.increaseLikeCount();
                } else if (!liked && group.isLikedBy()) {
                    group.decreaseLikeCount();
                }
            } else if (response instanceof NewsFeedItem) {
                NewsFeedItem item = (NewsFeedItem) response;
                LikeAndCommentTracker.LikeAndComments counts = tracker.getItem(item.getId());
                if (counts != null) {
                    item.setLikes_count(counts.likes);
                    item.setTotalComments(counts.comments);
                    item.setHas_liked(counts.hasLiked);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A tapped #hashtag of an ad card searches the feed for it, as a search from outside the
     * feed screen.
     */
    @Override
    public void onSpannableClick(String hashTag) {
        ObvomexPrefs.getAppPrefs(getContext()).setIsFromOutside(true);
        Intent intent = new Intent(getContext(), FeedActivity.class);
        intent.putExtra("search_extra", "#" + hashTag);
        getContext().startActivity(intent);
    }

    // ------------------------------------------------------------------------------- rows

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        Response item = getItem(position);
        if (!(item instanceof NewsFeedItem)) {
            return TYPE_POST;
        }
        String type = ((NewsFeedItem) item).getType() == null ? "" : ((NewsFeedItem) item).getType().toLowerCase();
        switch (type) {
            case "videoadvertisement":
                return TYPE_VIDEO_AD;
            case "photoadvertisement":
                return TYPE_PHOTO_AD;
            case "gifadvertisement":
                return TYPE_GIF_AD;
            case "facebookadvertisement":
                return TYPE_FACEBOOK_AD;
            default:
                return TYPE_ARTICLE_AD;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_VIDEO_AD:
                return getVideoView(position, convertView, parent, true);
            case TYPE_PHOTO_AD:
                return getPhotoView(position, convertView, parent, true);
            case TYPE_GIF_AD:
                return getGIFView(position, convertView, parent, true);
            case TYPE_FACEBOOK_AD:
                return getFacebookAdsView(position, convertView, parent, true, AppDelegate.getNativeAdsManager());
            case TYPE_ARTICLE_AD:
                return getNewsArticleView(position, convertView, parent, true);
            default:
                return getPostView(position, convertView);
        }
    }

    private View getPostView(final int position, View convertView) {
        final PostViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.discuaaion_card_layout, null);
            holder = new PostViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PostViewHolder) convertView.getTag();
        }
        final Group group = (Group) getItem(position);
        final GuestUser author = group.getCreatedBy() != null ? group.getCreatedBy() : user;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, group, position);
            }
        };

        AppUtils.changeLikeCommentShareOnCondition(holder.ivLike, holder.ivComment, holder.ivCardActionMenu);
        if (author != null) {
            holder.tvUserName.setText(author.getDisplayName());
            ImageHelper.displayAvatarImage(author.getThumbImgUrl(), holder.ivUserPicture);
        }
        bindText(holder, group);
        bindMedia(holder, group);
        holder.tvTime.setText(DateUtils.timeDiffBetweenNow(group.getCreateDate(), getContext(), false));
        holder.ivEdited.setVisibility(group.getLastUpdateTime() != null ? View.VISIBLE : View.GONE);
        bindCounts(holder, group);
        bindAuthorLevel(holder, author);
        bindMoreOptions(holder, author);
        holder.trendingLayout.setVisibility(group.isTrending() ? View.VISIBLE : View.GONE);
        AppUtils.changeImageViewTintColor(getContext(), holder.ivTrending_icon);
        if (AppUtils.isGroupActive()) {
            setPostTags(holder.tagView, group.getForum_groups());
        }

        // A profile shows only its own user's posts, so the author leads nowhere new there.
        View[] authorViews = isProfile ? new View[0] : new View[]{holder.ivUserPicture, holder.tvUserName};
        for (View view : authorViews) {
            view.setOnClickListener(listener);
        }
        for (View view : new View[]{holder.ivLike, holder.ivComment, holder.tvCommentsText, holder.ivDiscussionImage,
                holder.ivMoreOptions, holder.ivCardActionMenu, holder.tvDiscussionTitle}) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
        applyTheme(holder, group.isLikedBy());
        return convertView;
    }

    /**
     * The post's text with its mentions, links and hashtags, or the preview of its last link
     * when it has no photo or video.
     */
    private void bindText(final PostViewHolder holder, Group group) {
        String name = group.getName();
        if (StringUtils.isBlank(name)) {
            holder.tvDiscussionTitle.setVisibility(View.GONE);
        } else {
            holder.tvDiscussionTitle.setVisibility(View.VISIBLE);
            holder.tvDiscussionTitle.setOnMentionNameClickListener(new ClickableSpanListener() {
                @Override
                public void onMentionNameClicked(String mentioned) {
                    com.obvomex.ObvoMex.ui.ApplicationPager.openUserProfile(getContext(), mentioned);
                }
            });
            if (MakeMojiProxy.isEnabled()) {
                MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(name), holder.tvDiscussionTitle);
            } else {
                holder.tvDiscussionTitle.setText(name);
            }
            holder.tvDiscussionTitle.setMovementMethod(new SensibleLinkMovementMethod());
            holder.tvDiscussionTitle.setLinksClickable(true);
            holder.tvDiscussionTitle.setMentionTagEnabled(true);
            holder.tvDiscussionTitle.setHashTagEnabled(true);
        }

        List<String> urls = name == null ? new ArrayList<String>() : AppUtils.extractUrls(name);
        if (holder.lay_web_link_preview == null) {
            return;
        }
        if (!urls.isEmpty() && !group.hasPhoto() && !group.hasVideo()) {
            String lastUrl = urls.get(urls.size() - 1);
            holder.lay_web_link_preview.setVisibility(View.VISIBLE);
            if (group.hasLinkPreviewData()) {
                holder.lay_web_link_preview.loadLinkPreviewData(group.getLinkPreviewData(), name);
            } else if (LinkPreviewDataCache.getInstance().hasLinkPreviewData(lastUrl)) {
                holder.lay_web_link_preview.loadLinkPreviewData(LinkPreviewDataCache.getInstance().getLinkPreviewData(lastUrl), name);
            } else {
                // Fetched once; the list is redrawn when the preview is in the cache.
                holder.lay_web_link_preview.initializeWebLinkPreview(lastUrl, 0, name, this);
            }
        } else {
            // The title is inside the preview layout: it stays, without the link card.
            holder.lay_web_link_preview.setVisibility(View.VISIBLE);
            holder.lay_web_link_preview.findViewById(R.id.weblink_layout).setVisibility(View.GONE);
            holder.lay_web_link_preview.findViewById(R.id.progressbar).setVisibility(View.GONE);
        }
    }

    /**
     * The post's photo, or its video's still with a play mark; a post without either, or whose
     * picture fails to load, shows none.
     */
    private void bindMedia(final PostViewHolder holder, final Group group) {
        holder.ivDiscussionPlayIcon.setVisibility(View.GONE);
        if (!group.hasPhoto() && !group.hasVideo()) {
            holder.forumImageLayout.setVisibility(View.GONE);
            holder.ivDiscussionImage.setVisibility(View.GONE);
            return;
        }
        holder.forumImageLayout.setVisibility(View.VISIBLE);
        holder.ivDiscussionImage.setVisibility(View.VISIBLE);
        AppUtils.changeIndeterminateProgressColor(getContext(), holder.pbImageLoading);
        holder.pbImageLoading.setVisibility(View.VISIBLE);
        ImageHelper.displayDefaultImageWithListener(group.getImgThumbUrl(), holder.ivDiscussionImage, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.pbImageLoading.setVisibility(View.GONE);
                holder.ivDiscussionPlayIcon.setVisibility(group.hasVideo() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.pbImageLoading.setVisibility(View.GONE);
                holder.forumImageLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                holder.pbImageLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Likes and comments: one summary line on old cards, separate counts on new cards.
     */
    private void bindCounts(PostViewHolder holder, Group group) {
        int likes = group.getLikes_count();
        int comments = group.getMessagesCount();
        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            holder.tvCommentsText.setVisibility(View.GONE);
            if (holder.tv_like_count != null) {
                holder.tv_like_count.setVisibility(likes > 0 ? View.VISIBLE : View.GONE);
                holder.tv_like_count.setText(StringUtils.formatRelativeNumber(likes));
            }
            if (holder.tv_comment_count != null) {
                holder.tv_comment_count.setVisibility(comments > 0 ? View.VISIBLE : View.GONE);
                holder.tv_comment_count.setText(StringUtils.formatRelativeNumber(comments));
            }
            return;
        }
        StringBuilder summary = new StringBuilder();
        if (likes > 0) {
            summary.append(getContext().getResources().getQuantityString(R.plurals.likes, likes, StringUtils.formatRelativeNumber(likes)));
        }
        if (comments > 0) {
            if (summary.length() > 0) {
                summary.append(" ");
            }
            summary.append(getContext().getResources().getQuantityString(R.plurals.comments, comments, StringUtils.formatRelativeNumber(comments)));
        }
        if (summary.length() == 0) {
            holder.tvCommentsText.setVisibility(View.GONE);
        } else {
            holder.tvCommentsText.setVisibility(View.VISIBLE);
            holder.tvCommentsText.setText(Html.fromHtml(summary.toString()));
        }
    }

    /**
     * The author's supporter level (after the VIP name for VIPs), or the verified mark instead
     * for verified and tagged authors.
     */
    private void bindAuthorLevel(PostViewHolder holder, GuestUser author) {
        holder.ivVerfied.setVisibility(View.GONE);
        holder.tvVerified.setVisibility(View.GONE);
        holder.tvUserLevel.setVisibility(View.VISIBLE);
        if (author == null) {
            holder.tvUserLevel.setText("");
            return;
        }
        String level = author.getLevel() == null ? "" : author.getLevel().toLowerCase();
        String levelText = AppUtils.getSupporterLevelDisplay(level, author.getDisplayLevel());
        String vipName = "";
        if (author.isObvoMexVip()) {
            vipName = AppSession.getInstance().getObvoMexClient().getSubscription_controls().getSubscription_program_name();
            if (StringUtils.isBlank(vipName)) {
                vipName = "VIP";
            }
        }
        if (!StringUtils.isBlank(vipName)) {
            levelText = StringUtils.isBlank(levelText) ? vipName : vipName + " - " + levelText;
        }
        holder.tvUserLevel.setText(levelText);
        holder.tvUserLevel.setTextColor(getThemeColor());
        if (author.isVarifieduser() || author.isTaggedUser()) {
            holder.tvVerified.setText(author.getVerified_user_label(getContext()));
            holder.tvVerified.setTextColor(getThemeColor());
            AppUtils.setVerifiedDrawable(getContext(), author.getVerified_user_icon(), holder.ivVerfied);
            holder.ivVerfied.setColorFilter(getThemeColor());
            holder.ivVerfied.setVisibility(View.VISIBLE);
            holder.tvVerified.setVisibility(View.VISIBLE);
            holder.tvUserLevel.setVisibility(View.GONE);
        }
    }

    /**
     * Posts of verified authors offer their menu only to the author.
     */
    private void bindMoreOptions(PostViewHolder holder, GuestUser author) {
        boolean verified = author != null && author.getVerified() != null
                && (author.getVerified().equalsIgnoreCase("true") || author.getVerified().equals("1"));
        boolean own = author != null && !AppSession.getInstance().getMainUser().isGuest()
                && author.getUsername() != null
                && author.getUsername().equalsIgnoreCase(AppSession.getInstance().getMainUser().getUsername());
        holder.ivMoreOptions.setVisibility(verified && !own ? View.GONE : View.VISIBLE);
    }

    private void setPostTags(TagView tagView, ArrayList<GroupItem> tags) {
        if (tagView == null) {
            return;
        }
        if (tags == null || tags.isEmpty()) {
            tagView.setVisibility(View.GONE);
            return;
        }
        tagView.setVisibility(View.VISIBLE);
        tagView.addTags(tags);
    }

    /**
     * The card in the colours of the theme given, or of the main theme.
     */
    private void applyTheme(PostViewHolder holder, boolean isLiked) {
        holder.tvDiscussionTitle.setLinkTextColor(getThemeColor());
        AppUtils.changeImageViewTintColor(getContext(), holder.ivMoreOptions, getThemeColor());
        FeaturedFeeds theme = themeObject != null ? themeObject : SharedPref.getInstance(getContext()).getMainThemeInfoObject();
        if (theme == null) {
            holder.ivLike.setColorFilter(isLiked ? getThemeColor() : ContextCompat.getColor(getContext(), android.R.color.darker_gray));
            return;
        }
        try {
            holder.rootView.setBackgroundColor(StringUtils.isBlank(theme.getCard_bg_color()) ? Color.WHITE : Color.parseColor(theme.getCard_bg_color()));
            if (!StringUtils.isBlank(theme.getCard_sub_text_color())) {
                int subText = Color.parseColor(theme.getCard_sub_text_color());
                holder.ivCardActionMenu.setColorFilter(subText);
                holder.ivComment.setColorFilter(subText);
                if (!isLiked) {
                    holder.ivLike.setColorFilter(subText);
                }
            } else if (!isLiked) {
                holder.ivLike.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
            }
            if (isLiked) {
                holder.ivLike.setColorFilter(!StringUtils.isBlank(theme.getCard_abutton_color())
                        ? Color.parseColor(theme.getCard_abutton_color()) : getThemeColor());
            }
            if (!StringUtils.isBlank(theme.getCard_text_color())) {
                holder.tvDiscussionTitle.setTextColor(Color.parseColor(theme.getCard_text_color()));
            }
            if (!StringUtils.isBlank(theme.getCard_title_color())) {
                int title = Color.parseColor(theme.getCard_title_color());
                for (TextView view : new TextView[]{holder.tvTime, holder.trendingtext, holder.tvUserName, holder.tvUserLevel,
                        holder.tvVerified, holder.tvCommentsText, holder.tv_comment_count, holder.tv_like_count}) {
                    if (view != null) {
                        view.setTextColor(title);
                    }
                }
                AppUtils.changeImageViewTintColor(getContext(), holder.ivMoreOptions, title);
            } else {
                holder.tvUserName.setTextColor(Color.BLACK);
            }
            holder.cardShadow.setBackgroundColor(!StringUtils.isBlank(theme.getCard_shadow_color())
                    ? Color.parseColor(theme.getCard_shadow_color()) : ContextCompat.getColor(getContext(), R.color.default_shadow_color));
        } catch (IllegalArgumentException ignored) {
            // A colour the theme spells wrongly leaves the rest of the card as it was.
        }
    }

    /**
     * The views of a post card. The like, comment and menu icons are those of the action bar of
     * the client's card style (actionsLayoutnew on new cards, actionsLayout on old ones).
     */
    class PostViewHolder {
        final View rootView;
        final View cardShadow;
        final ImageView ivUserPicture;
        final TextView tvUserName;
        final TextView tvUserLevel;
        final TextView tvTime;
        final ImageView ivVerfied;
        final TextView tvVerified;
        final ImageView ivEdited;
        final ImageView ivMoreOptions;
        final WebLinkUrlLayout lay_web_link_preview;
        final MentionTextView tvDiscussionTitle;
        final View forumImageLayout;
        final ImageView ivDiscussionImage;
        final ImageView ivDiscussionPlayIcon;
        final ProgressBar pbImageLoading;
        final View trendingLayout;
        final ImageView ivTrending_icon;
        final TextView trendingtext;
        final TagView tagView;
        final ImageView ivLike;
        final ImageView ivComment;
        final ImageView ivCardActionMenu;
        final TextView tvCommentsText;
        final TextView tv_like_count;
        final TextView tv_comment_count;

        PostViewHolder(View view) {
            rootView = view.findViewById(R.id.rootViewForum) != null ? view.findViewById(R.id.rootViewForum) : view;
            cardShadow = view.findViewById(R.id.cardShadow);
            ivUserPicture = (ImageView) view.findViewById(R.id.ivUserPicture);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            tvUserLevel = (TextView) view.findViewById(R.id.tvUserLevel);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            ivVerfied = (ImageView) view.findViewById(R.id.ivVerified);
            tvVerified = (TextView) view.findViewById(R.id.tvVerified);
            ivEdited = (ImageView) view.findViewById(R.id.iv_edited);
            ivMoreOptions = (ImageView) view.findViewById(R.id.iv_more_options);
            lay_web_link_preview = (WebLinkUrlLayout) view.findViewById(R.id.lay_web_link_preview);
            tvDiscussionTitle = (MentionTextView) view.findViewById(R.id.tvDiscussionTitle);
            forumImageLayout = view.findViewById(R.id.forum_image_layout);
            ivDiscussionImage = (ImageView) view.findViewById(R.id.ivDiscussionImage);
            ivDiscussionPlayIcon = (ImageView) view.findViewById(R.id.ivDiscussionPlayIcon);
            pbImageLoading = (ProgressBar) view.findViewById(R.id.pbImageLoading);
            trendingLayout = view.findViewById(R.id.tvTrendinglayout);
            ivTrending_icon = (ImageView) view.findViewById(R.id.ivTrending_icon);
            trendingtext = (TextView) view.findViewById(R.id.tvTrending);
            tagView = (TagView) view.findViewById(R.id.tag_group);
            View divider = view.findViewById(R.id.divider_newsfeeditem);
            if (divider != null) {
                if (listViewDivider == null) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setBackground(listViewDivider);
                }
            }

            boolean newCard = cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD;
            View oldBar = view.findViewById(R.id.actionsLayout);
            View newBar = view.findViewById(R.id.actionsLayoutnew);
            oldBar.setVisibility(newCard ? View.GONE : View.VISIBLE);
            newBar.setVisibility(newCard ? View.VISIBLE : View.GONE);
            View bar = newCard ? newBar : oldBar;
            ivLike = (ImageView) bar.findViewById(R.id.ivLike);
            ivComment = (ImageView) bar.findViewById(R.id.ivComment);
            ivCardActionMenu = (ImageView) bar.findViewById(R.id.ivCardActionMenu);
            tvCommentsText = (TextView) oldBar.findViewById(R.id.tv_comment);
            tv_like_count = (TextView) newBar.findViewById(R.id.tv_like_count);
            tv_comment_count = (TextView) newBar.findViewById(R.id.tv_comment_count);
        }
    }
}
