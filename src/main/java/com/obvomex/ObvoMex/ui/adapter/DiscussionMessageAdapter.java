package com.obvomex.ObvoMex.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.enums.CommentUpvotingType;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.SensibleLinkMovementMethod;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragmentwithCardUi;
import com.obvomex.ObvoMex.ui.widget.socialview.ClickableSpanListener;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The comments of a discussion. Top-level comments come in the discussion's order (oldest first
 * in chronological order, most voted first when ordered by votes), each followed by its replies,
 * oldest first. Until all comments are asked for (setFixedCount(false)), only the fixedCountSize
 * comment threads nearest the comment box show: the newest ones in chronological order, the
 * top-voted ones otherwise.
 * <p>
 * A comment written here shows at once under a local id ("local_0", "local_1"...) until its
 * server copy arrives. In a live chat, a question waiting for approval is not listed: for the
 * hosts it goes to the unapproved list they answer from; an answer that quotes a question shows
 * the question above it.
 * <p>
 * Taps on a comment's parts go to the screen's OnSubItemClickListener with the tapped view.
 */
public class DiscussionMessageAdapter extends BaseSubListAdapter<DiscussionMessage> {

    static final String UNAPPROVED_KEY = "kMessage#UnApproved$=Key";
    static final String APPROVED_KEY = "kMessage#Approved$=Key";
    static final String END_OF_CHAT = "kMessage#End$#Chat$=Key";
    private static final String QUOTE_START = "<!<@aam<#<";
    private static final String QUOTE_END = ">!>@aam>#>";
    private static final String LOCAL_ID_PREFIX = "local_";

    /**
     * Where the next page of older comments starts: the created date (in the server's form) and
     * votes score of the last comment the list holds in its order. Empty until comments arrive.
     */
    public static class LastSyncMessageDetail {
        public String lastSyncDate;
        public long lastSyncVotes;

        public void setData(String lastSyncDate, long lastSyncVotes) {
            this.lastSyncDate = lastSyncDate;
            this.lastSyncVotes = lastSyncVotes;
        }
    }

    private final FragmentActivity activity;
    private final UserDiscussionGroup group;
    private final DiscussionChatFragmentwithCardUi fragment;
    /**
     * New comments fade in as they first show.
     */
    private final boolean doShowAnimation;
    private final int fixedCountSize;
    /**
     * Shown while a live chat has no messages yet.
     */
    private final LinearLayout layoutToHide;
    private final ListView listView;

    private boolean fixedCount;
    /**
     * Live chat: questions wait for approval.
     */
    private boolean isLiveChat;
    /**
     * Live chat rows: no votes, replies or menu.
     */
    private boolean liveChat;
    private final List<DiscussionMessage> unApprovedList = new ArrayList<>();
    private final List<DiscussionMessage> displayed = new ArrayList<>();
    private final Map<String, Bitmap> localImages = new HashMap<>();
    private final Map<String, String> localReplyRoots = new HashMap<>();
    private final Set<String> shownIds = new HashSet<>();
    private LastSyncMessageDetail lastSyncMessageDetail = new LastSyncMessageDetail();
    private int cachedCount;

    private Integer nameColor;
    private Integer textColor;
    private Integer linkColor;

    public DiscussionMessageAdapter(FragmentActivity activity, UserDiscussionGroup group, DiscussionChatFragmentwithCardUi fragment,
                                    boolean doShowAnimation, int fixedCountSize, LinearLayout layoutToHide, ListView listView) {
        super(activity);
        this.activity = activity;
        this.group = group;
        this.fragment = fragment;
        this.doShowAnimation = doShowAnimation;
        this.fixedCountSize = fixedCountSize;
        this.layoutToHide = layoutToHide;
        this.listView = listView;
    }

    // ------------------------------------------------------------------------------- settings

    public void setFixedCount(boolean fixedCount) {
        this.fixedCount = fixedCount;
        notifyDataSetChanged();
    }

    public void setIsLiveChat(boolean isLiveChat) {
        this.isLiveChat = isLiveChat;
    }

    public void setLiveChat(boolean liveChat) {
        this.liveChat = liveChat;
        notifyDataSetChanged();
    }

    public void setThemeObject(NewsFeedThemeInfo theme) {
        setColors(theme == null ? null : theme.getCard_title_color(), theme == null ? null : theme.getCard_text_color(),
                theme == null ? null : theme.getCard_link_color());
    }

    public void setThemeObject(GalleryDetailTheme theme) {
        setColors(theme == null ? null : theme.getText_color(), theme == null ? null : theme.getText_color(), null);
    }

    public void setThemeObject(FeaturedFeeds theme) {
        setColors(theme == null ? null : theme.getCard_title_color(), theme == null ? null : theme.getCard_text_color(), null);
    }

    private void setColors(String name, String text, String link) {
        nameColor = parse(name);
        textColor = parse(text);
        linkColor = parse(link);
        notifyDataSetChanged();
    }

    private static Integer parse(String color) {
        if (StringUtils.isBlank(color)) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------------------- the list

    /**
     * Live chat questions waiting for approval, oldest first; the hosts answer or skip the first.
     */
    public List<DiscussionMessage> getUnApprovedList() {
        return unApprovedList;
    }

    public LastSyncMessageDetail getLastSyncedId() {
        return lastSyncMessageDetail;
    }

    /**
     * Forgets where the last page started, for a list read again from its first page.
     */
    public void setLastSyncMessageDetail() {
        lastSyncMessageDetail = new LastSyncMessageDetail();
    }

    @Override
    public int getCount() {
        return displayed.size();
    }

    @Override
    public DiscussionMessage getItem(int position) {
        return displayed.get(position);
    }

    @Override
    public boolean isEmpty() {
        return getAllItems().isEmpty();
    }

    @Override
    public void clear() {
        unApprovedList.clear();
        localImages.clear();
        localReplyRoots.clear();
        super.clear();
    }

    @Override
    public void addOrUpdateItem(DiscussionMessage message) {
        List<DiscussionMessage> one = new ArrayList<>();
        one.add(message);
        addOrUpdateItems(one);
    }

    @Override
    public void addOrUpdateItems(List<DiscussionMessage> messages) {
        addOrUpdateItems((Collection<DiscussionMessage>) messages);
    }

    /**
     * Comments already listed (same id) take the fresh values; the others are added. The list
     * may be given its own comments.
     */
    public void addOrUpdateItems(Collection<DiscussionMessage> messages) {
        if (messages == null) {
            return;
        }
        List<DiscussionMessage> items = getAllItems();
        for (DiscussionMessage message : new ArrayList<>(messages)) {
            if (message == null || message.getObjectId() == null || END_OF_CHAT.equalsIgnoreCase(message.getText())) {
                continue;
            }
            if (isWaitingForApproval(message)) {
                if (!unApprovedList.contains(message)) {
                    unApprovedList.add(message);
                }
                continue;
            }
            answered(message);
            int index = items.indexOf(message);
            if (index < 0) {
                items.add(message);
            } else {
                items.set(index, message);
            }
        }
        updateLastSync();
        notifyDataSetChanged();
    }

    /**
     * A comment from someone else arrived. It takes the place of the local comment localId when
     * there is one.
     */
    public void addOrUpdateRemoteItem(DiscussionMessage message, String localId) {
        if (!StringUtils.isBlank(localId)) {
            List<DiscussionMessage> items = getAllItems();
            for (int i = 0; i < items.size(); i++) {
                if (localId.equals(items.get(i).getObjectId())) {
                    items.remove(i);
                    localImages.remove(localId);
                    localReplyRoots.remove(localId);
                    break;
                }
            }
        }
        addOrUpdateItem(message);
    }

    /**
     * Lists a comment the user just wrote, under a local id, and returns that id.
     */
    public String addLocalMessage(String text, Bitmap image, boolean isVerified, String rootMessageId, String replyToId) {
        DiscussionMessage message = newLocalMessage(text, image, isVerified, rootMessageId);
        getAllItems().add(message);
        notifyDataSetChanged();
        return message.getObjectId();
    }

    /**
     * As addLocalMessage; the comment also goes into initialList (the comments shown before all
     * are asked for), so it stays when the list is shown again from it.
     */
    public String addLocalMessage(String text, Bitmap image, boolean isVerified, List<DiscussionMessage> initialList,
                                  String rootMessageId, String replyToId) {
        DiscussionMessage message = newLocalMessage(text, image, isVerified, rootMessageId);
        getAllItems().add(message);
        if (initialList != null) {
            initialList.add(message);
        }
        notifyDataSetChanged();
        return message.getObjectId();
    }

    private DiscussionMessage newLocalMessage(String text, Bitmap image, boolean isVerified, String rootMessageId) {
        User localUser = AppDelegate.getDataContext().getLocalUser();
        DiscussionMessage message = new DiscussionMessage();
        String localId = LOCAL_ID_PREFIX + cachedCount++;
        message.setObjectId(localId);
        message.setCreatedById(localUser.getObjectId());
        message.setCreatedByUsername(localUser.getUsername());
        message.setFirstName(localUser.getFirst_name());
        message.setLastName(localUser.getLast_name());
        message.setGroupId(group.getObjectId());
        message.setHasRead(true);
        message.setIsOwned(true);
        message.setCreatedDate(ConversionHelper.formatAffinityDate(new Date()));
        message.setText(text);
        message.setActualText(text);
        message.setIsVerified(isVerified ? "true" : "false");
        message.setTagged(localUser.getTagged());
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null) {
            message.setUserImage(mainUser.getImgUrl());
            message.setUserImageThumb(mainUser.getThumbImgUrl());
            message.setVerified_user_label(mainUser.getVerified_user_label());
            message.setVerified_user_icon(mainUser.getVerified_user_icon());
        }
        if (image != null) {
            message.setBitmap(image);
            localImages.put(localId, image);
        }
        if (!StringUtils.isBlank(rootMessageId) && AppUtils.isNestedCommentsEnabled()) {
            localReplyRoots.put(localId, rootMessageId);
        }
        return message;
    }

    /**
     * The comment was edited on the server: its new text, photo and update time.
     */
    public void updateMessage(String messageId, String text, String actualText, String imageUrl, String updateTime) {
        for (DiscussionMessage message : getAllItems()) {
            if (message.getObjectId() != null && message.getObjectId().equals(messageId)) {
                message.setText(text);
                message.setActualText(actualText);
                message.setPhotoUrl(imageUrl);
                message.setLastUpdateTime(updateTime);
                redraw(message);
                return;
            }
        }
    }

    /**
     * Drops every comment (and waiting question) of the user.
     */
    public void removeListObject(String userId) {
        if (userId == null) {
            return;
        }
        for (List<DiscussionMessage> list : new List[]{getAllItems(), unApprovedList}) {
            for (DiscussionMessage message : new ArrayList<>(list)) {
                if (userId.equals(message.getCreatedById())) {
                    list.remove(message);
                }
            }
        }
        notifyDataSetChanged();
    }

    private boolean isWaitingForApproval(DiscussionMessage message) {
        if (!isLiveChat || message.getText() == null || !message.getText().contains(UNAPPROVED_KEY)) {
            return false;
        }
        MainUser mainUser = AppSession.getInstance().getMainUser();
        // The one who asked sees their own question.
        return mainUser == null || !mainUser.getId().equals(message.getCreatedById());
    }

    /**
     * An answer that quotes a waiting question takes it off the waiting list and into the list.
     */
    private void answered(DiscussionMessage message) {
        String questionId = quotedQuestionId(message.getText());
        if (questionId == null) {
            return;
        }
        for (DiscussionMessage question : new ArrayList<>(unApprovedList)) {
            if (questionId.equals(question.getObjectId())) {
                unApprovedList.remove(question);
                if (!getAllItems().contains(question)) {
                    getAllItems().add(question);
                }
            }
        }
    }

    private static String quotedQuestionId(String text) {
        if (text == null) {
            return null;
        }
        int start = text.indexOf(QUOTE_START);
        int end = text.indexOf(QUOTE_END);
        return start >= 0 && end > start ? text.substring(start + QUOTE_START.length(), end) : null;
    }

    private boolean isByVotes() {
        return fragment != null && "upvoting".equals(fragment.getMessageOrderType());
    }

    private String rootOf(DiscussionMessage message) {
        String localRoot = localReplyRoots.get(message.getObjectId());
        return localRoot != null ? localRoot : message.getRootMessageId();
    }

    private boolean isReplyRow(DiscussionMessage message) {
        return localReplyRoots.containsKey(message.getObjectId()) || message.isReply();
    }

    private static long time(DiscussionMessage message) {
        Date date = message.getCreatedDate();
        return date == null ? Long.MAX_VALUE : date.getTime();
    }

    /**
     * The comment threads in the discussion's order: each top-level comment with its replies.
     */
    private List<List<DiscussionMessage>> threads() {
        Map<String, List<DiscussionMessage>> byRoot = new LinkedHashMap<>();
        List<DiscussionMessage> roots = new ArrayList<>();
        List<DiscussionMessage> replies = new ArrayList<>();
        for (DiscussionMessage message : getAllItems()) {
            if (isReplyRow(message)) {
                replies.add(message);
            } else {
                roots.add(message);
            }
        }
        final boolean byVotes = isByVotes();
        Collections.sort(roots, new Comparator<DiscussionMessage>() {
            @Override
            public int compare(DiscussionMessage a, DiscussionMessage b) {
                if (byVotes && a.getCached_votes_score() != b.getCached_votes_score()) {
                    return b.getCached_votes_score() - a.getCached_votes_score();
                }
                return Long.compare(time(a), time(b));
            }
        });
        for (DiscussionMessage root : roots) {
            List<DiscussionMessage> thread = new ArrayList<>();
            thread.add(root);
            byRoot.put(root.getObjectId(), thread);
        }
        Collections.sort(replies, new Comparator<DiscussionMessage>() {
            @Override
            public int compare(DiscussionMessage a, DiscussionMessage b) {
                return Long.compare(time(a), time(b));
            }
        });
        for (DiscussionMessage reply : replies) {
            List<DiscussionMessage> thread = byRoot.get(rootOf(reply));
            if (thread != null) {
                thread.add(reply);
            } else {
                // A reply whose comment is not listed stands on its own.
                List<DiscussionMessage> alone = new ArrayList<>();
                alone.add(reply);
                byRoot.put(reply.getObjectId(), alone);
            }
        }
        return new ArrayList<>(byRoot.values());
    }

    private void updateLastSync() {
        List<List<DiscussionMessage>> threads = threads();
        if (threads.isEmpty()) {
            return;
        }
        // Older pages come after the least voted comment the server has, or before the oldest
        // one it has (comments still being sent are newer than any page).
        DiscussionMessage edge;
        if (isByVotes()) {
            edge = threads.get(threads.size() - 1).get(0);
            for (int i = threads.size() - 1; i >= 0; i--) {
                if (!threads.get(i).get(0).getObjectId().startsWith(LOCAL_ID_PREFIX)) {
                    edge = threads.get(i).get(0);
                    break;
                }
            }
        } else {
            edge = threads.get(0).get(0);
            for (List<DiscussionMessage> thread : threads) {
                if (!thread.get(0).getObjectId().startsWith(LOCAL_ID_PREFIX)) {
                    edge = thread.get(0);
                    break;
                }
            }
        }
        Date date = edge.getCreatedDate();
        lastSyncMessageDetail.setData(date == null ? null : ConversionHelper.formatAffinityDate(date), edge.getCached_votes_score());
    }

    @Override
    public void notifyDataSetChanged() {
        displayed.clear();
        List<List<DiscussionMessage>> threads = threads();
        if (fixedCount && threads.size() > fixedCountSize) {
            threads = isByVotes() ? threads.subList(0, fixedCountSize) : threads.subList(threads.size() - fixedCountSize, threads.size());
        }
        for (List<DiscussionMessage> thread : threads) {
            displayed.addAll(thread);
        }
        if (layoutToHide != null && !getAllItems().isEmpty()) {
            layoutToHide.setVisibility(View.GONE);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Redraws the comment's row alone when it is on screen; otherwise the whole list.
     */
    private void redraw(DiscussionMessage message) {
        int position = displayed.indexOf(message);
        if (listView != null && position >= 0) {
            int row = position + listView.getHeaderViewsCount();
            int first = listView.getFirstVisiblePosition();
            if (row >= first && row <= listView.getLastVisiblePosition()) {
                getView(position, listView.getChildAt(row - first), listView);
                return;
            }
        }
        notifyDataSetChanged();
    }

    // ------------------------------------------------------------------------------- rows

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_discussion_message, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DiscussionMessage message = getItem(position);
        MainUser mainUser = AppSession.getInstance().getMainUser();
        boolean own = mainUser != null && mainUser.getId() != null && mainUser.getId().equals(message.getCreatedById());
        boolean pending = message.getObjectId().startsWith(LOCAL_ID_PREFIX);
        User author = message.getCreatedByUser();

        // Replies sit in under their comment.
        int indent = isReplyRow(message) ? AppUtils.dpToPx(getContext(), 44) : AppUtils.dpToPx(getContext(), 8);
        holder.row.setPadding(indent, holder.row.getPaddingTop(), holder.row.getPaddingRight(), holder.row.getPaddingBottom());
        holder.row.setAlpha(pending ? 0.6f : 1f);
        holder.chatBubbleLayout.setBackgroundResource(own ? R.drawable.bg_sent_message : R.drawable.bg_received_message);

        ImageHelper.displayAvatarImage(!StringUtils.isBlank(message.getUserImageThumb()) ? message.getUserImageThumb() : message.getUserImage(), holder.userAvatar);
        String fullName = author.getFullName();
        holder.tvUserName.setText(StringUtils.isBlank(fullName) ? message.getCreatedByUsername() : fullName);
        if (author.isVarifieduser() || message.getTagged()) {
            holder.tvVerified.setText(message.getVerified_user_label(getContext()));
            AppUtils.setVerifiedDrawable(getContext(), message.getVerified_user_icon(), holder.ivVerified);
            holder.ivVerified.setColorFilter(getThemeColor());
            holder.tvVerified.setTextColor(getThemeColor());
            holder.ivVerified.setVisibility(View.VISIBLE);
            holder.tvVerified.setVisibility(View.VISIBLE);
        } else {
            holder.ivVerified.setVisibility(View.GONE);
            holder.tvVerified.setVisibility(View.GONE);
        }

        bindText(holder, message);
        bindAttachment(holder, message);

        CharSequence time = DateUtils.timeDiffBetweenNow(message.getCreatedDate() == null ? new Date() : message.getCreatedDate(), getContext());
        holder.messageTime.setText(isEdited(message)
                ? time + " " + getContext().getString(R.string.discussion_message_edited) : time);
        bindActions(holder, message, pending);

        if (nameColor != null) {
            holder.tvUserName.setTextColor(nameColor);
        }
        if (textColor != null) {
            holder.messageText.setTextColor(textColor);
            holder.messageTime.setTextColor(textColor);
        }
        holder.messageText.setLinkTextColor(linkColor != null ? linkColor : getThemeColor());

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, message, position);
            }
        };
        for (View view : new View[]{holder.userAvatar, holder.tvUserName, holder.messageText, holder.attachment,
                holder.messageMore, holder.messageReply, holder.ivLike, holder.ivdisLike}) {
            view.setOnClickListener(pending ? null : listener);
        }
        // The replies count opens the replies as a tap on the comment does.
        holder.repliesCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(holder.messageText, message, position);
            }
        });

        if (doShowAnimation && shownIds.add(message.getObjectId())) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            convertView.startAnimation(fadeIn);
        }
        return convertView;
    }

    /**
     * Changed after it was written: the server gives an unchanged comment its creation time as its
     * update time.
     */
    private static boolean isEdited(DiscussionMessage message) {
        if (StringUtils.isBlank(message.getLastUpdateTime()) || message.getCreatedDate() == null) {
            return false;
        }
        Date updated = ConversionHelper.parseAffinityDate(message.getLastUpdateTime());
        return updated != null && updated.getTime() - message.getCreatedDate().getTime() > 1000;
    }

    /**
     * The comment's text without the live chat keys; an answer shows the question it answers
     * above it.
     */
    private void bindText(ViewHolder holder, DiscussionMessage message) {
        String text = message.getText() == null ? "" : message.getText();
        String questionId = quotedQuestionId(text);
        if (questionId != null) {
            text = text.substring(0, text.indexOf(QUOTE_START)) + text.substring(text.indexOf(QUOTE_END) + QUOTE_END.length());
        }
        text = text.replace(UNAPPROVED_KEY, "").replace(APPROVED_KEY, "");
        if (questionId != null) {
            DiscussionMessage question = findMessage(questionId);
            if (question != null && question.getText() != null) {
                String asked = question.getText().replace(UNAPPROVED_KEY, "").replace(APPROVED_KEY, "");
                text = "\u201C" + asked + "\u201D\n" + text;
            }
        }
        holder.messageText.setOnMentionNameClickListener(new ClickableSpanListener() {
            @Override
            public void onMentionNameClicked(String name) {
                ApplicationPager.openUserProfile(activity, name);
            }
        });
        holder.messageText.setMentionTagEnabled(true);
        holder.messageText.setHashTagEnabled(true);
        holder.messageText.setMovementMethod(new SensibleLinkMovementMethod());
        if (MakeMojiProxy.isEnabled()) {
            MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(text), holder.messageText);
        } else {
            holder.messageText.setText(text);
        }
        holder.messageText.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
    }

    private DiscussionMessage findMessage(String objectId) {
        for (DiscussionMessage message : getAllItems()) {
            if (objectId.equals(message.getObjectId())) {
                return message;
            }
        }
        for (DiscussionMessage message : unApprovedList) {
            if (objectId.equals(message.getObjectId())) {
                return message;
            }
        }
        return null;
    }

    /**
     * The comment's photo (the picture itself while it is being sent), else its YouTube still.
     */
    private void bindAttachment(ViewHolder holder, DiscussionMessage message) {
        Bitmap local = localImages.get(message.getObjectId());
        if (local != null) {
            holder.attachment.setVisibility(View.VISIBLE);
            holder.attachment.setImageBitmap(local);
        } else if (!StringUtils.isBlank(message.getPhotoUrl())) {
            holder.attachment.setVisibility(View.VISIBLE);
            ImageHelper.displayPhotoImage(message.getPhotoThumbUrl(), holder.attachment);
        } else if (message.getYoutubePreview() != null) {
            holder.attachment.setVisibility(View.VISIBLE);
            ImageHelper.displayPhotoImage(message.getYoutubePreview(), holder.attachment);
        } else {
            holder.attachment.setVisibility(View.GONE);
        }
    }

    /**
     * Votes as the community has them (likes, or up and down votes), replies and the menu; a live
     * chat and a comment still being sent have none.
     */
    private void bindActions(ViewHolder holder, DiscussionMessage message, boolean pending) {
        CommentUpvotingType voting = AppSession.getInstance().getCommunity() == null
                ? CommentUpvotingType.NONE : AppSession.getInstance().getCommunity().getCommentUpvotingType();
        boolean actions = !liveChat && !pending;
        boolean likes = actions && voting != CommentUpvotingType.NONE;
        holder.ivLike.setVisibility(likes ? View.VISIBLE : View.GONE);
        holder.tvLikeCount.setVisibility(likes ? View.VISIBLE : View.GONE);
        holder.ivdisLike.setVisibility(likes && voting == CommentUpvotingType.UP_VOTING ? View.VISIBLE : View.GONE);
        if (likes) {
            int inactive = ContextCompat.getColor(getContext(), android.R.color.darker_gray);
            holder.ivLike.setColorFilter(message.getLiked() ? getThemeColor() : inactive, PorterDuff.Mode.SRC_ATOP);
            holder.ivdisLike.setColorFilter(message.isDiliked() ? getThemeColor() : inactive, PorterDuff.Mode.SRC_ATOP);
            holder.tvLikeCount.setText(StringUtils.formatRelativeNumber(voting == CommentUpvotingType.UP_VOTING
                    ? message.getCached_votes_score() : message.getLikesCount()));
        }
        boolean replies = actions && AppUtils.isNestedCommentsEnabled();
        holder.messageReply.setVisibility(replies ? View.VISIBLE : View.GONE);
        holder.messageReply.setTextColor(getThemeColor());
        int replyCount = message.getTotal_reply_messages();
        if (replies && !isReplyRow(message) && replyCount > 0) {
            holder.repliesCount.setVisibility(View.VISIBLE);
            holder.repliesCount.setText(getContext().getResources().getQuantityString(R.plurals.discussion_message_replies, replyCount, replyCount));
            holder.repliesCount.setTextColor(getThemeColor());
        } else {
            holder.repliesCount.setVisibility(View.GONE);
        }
        holder.messageMore.setVisibility(actions ? View.VISIBLE : View.GONE);
    }

    private static class ViewHolder {
        final View row;
        final View chatBubbleLayout;
        final ImageView userAvatar;
        final TextView tvUserName;
        final ImageView ivVerified;
        final TextView tvVerified;
        final ImageView messageMore;
        final MentionTextView messageText;
        final ImageView attachment;
        final TextView messageTime;
        final ImageView ivLike;
        final TextView tvLikeCount;
        final ImageView ivdisLike;
        final TextView messageReply;
        final TextView repliesCount;

        ViewHolder(View view) {
            row = view;
            chatBubbleLayout = view.findViewById(R.id.chatBubbleLayout);
            userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            ivVerified = (ImageView) view.findViewById(R.id.ivVerified);
            tvVerified = (TextView) view.findViewById(R.id.tvVerified);
            messageMore = (ImageView) view.findViewById(R.id.message_more);
            messageText = (MentionTextView) view.findViewById(R.id.message_text);
            attachment = (ImageView) view.findViewById(R.id.attachment);
            messageTime = (TextView) view.findViewById(R.id.message_time);
            ivLike = (ImageView) view.findViewById(R.id.ivLike);
            tvLikeCount = (TextView) view.findViewById(R.id.tv_like_count);
            ivdisLike = (ImageView) view.findViewById(R.id.ivdisLike);
            messageReply = (TextView) view.findViewById(R.id.message_reply);
            repliesCount = (TextView) view.findViewById(R.id.message_replies_count);
        }
    }
}
