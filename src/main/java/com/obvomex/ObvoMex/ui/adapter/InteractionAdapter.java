package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.data.InteractionType;
import com.obvomex.ObvoMex.enums.CommentUpvotingType;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class InteractionAdapter extends RecyclerView.Adapter<InteractionAdapter.NotificationViewHolder> {

    private final static int MAX_GROUP_NAME_WORDS = 10;
    private List<Interaction> interactionList;
    private Context context;
    private OnSubItemClickListener<Interaction> onSubItemClickListener;

    public InteractionAdapter(Context context, OnSubItemClickListener<Interaction> onSubItemClickListener) {
        this.context = context;
        this.onSubItemClickListener = onSubItemClickListener;
        interactionList = new ArrayList<>();
    }

    public void addAll(List<Interaction> interactionList) {
        if (interactionList == null || interactionList.size() == 0)
            return;
        int startIndex = this.interactionList.size();
        this.interactionList.addAll(interactionList);
        notifyItemRangeInserted(startIndex, interactionList.size());
    }

    public void add(Interaction interaction) {
        if (!interactionList.contains(interaction)) {
            this.interactionList.add(interaction);
            notifyItemInserted(interactionList.size()-1);
        }
    }

    public Interaction getItem(int position) {
        if (interactionList != null && interactionList.size() > position) return interactionList.get(position);
        return null;
    }

    public void clearData() {
        interactionList.clear();
        notifyDataSetChanged();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_notification, null);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, final int position) {
        final Interaction item = getItem(position);
        actionStringStyled(item, holder.title);
        holder.date.setText(DateUtils.timeDiffBetweenNow(item.getCreateDate(), context, false));
        setImage(item, holder);

        if (item.getHasRead()) {
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.read_text_color));
            holder.title.setTypeface(Typeface.DEFAULT);
        } else {
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.highlight));
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.black_color));
            holder.title.setTypeface(Typeface.DEFAULT_BOLD);
        }

        holder.notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSubItemClickListener != null) {
                    onSubItemClickListener.onClick(v, item, position);
                }
            }
        });

        holder.ivNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSubItemClickListener != null) {
                    onSubItemClickListener.onClick(v, item, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return interactionList.size();
    }

    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public ImageView ivNotification;
        public View view;
        public View notificationLayout;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            date = itemView.findViewById(R.id.date_textview);
            title = itemView.findViewById(R.id.title_textview);
            ivNotification = itemView.findViewById(R.id.ivNotification);
            notificationLayout = itemView.findViewById(R.id.notificationLayout);
        }
    }

    private void setImage(Interaction item, NotificationViewHolder holder) {
        InteractionType type = item.getDeclaredType();
        if (type == InteractionType.InteractionTypeGift) {
            ImageHelper.displayAvatarImage(item.getSwag().getImgUrl(), holder.ivNotification);
        } else if (type == InteractionType.InteractionTypeUserScoreCoin || type == InteractionType.InteractionTypeCoinAwardKarma || type == InteractionType.InteractionShareCoin || type == InteractionType.InteractionTypeCoinAwardShare) {
            if (AppSession.getInstance().getObvoMexClient() != null) {
                ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon_large(), holder.ivNotification);
            }
        } else if (type == InteractionType.InteractionTypeDailySession) {
            holder.ivNotification.setImageResource(R.drawable.profile_default_avatar);
        } else {
            if (item.getCreatedByUser().getPhotoThumbUrl() != null && !item.getCreatedByUser().getPhotoThumbUrl().trim().isEmpty()) {
                ImageHelper.displayAvatarImage(item.getCreatedByUser().getPhotoThumbUrl(), holder.ivNotification);
            } else {
                holder.ivNotification.setImageResource(R.drawable.profile_default_avatar);
            }
        }
    }

    private void actionStringStyled(Interaction item, TextView title) {
        String coinsName = context.getString(R.string.label_coins).toLowerCase();
        String coinName = null;
        String actionString = null;

        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        if (item.getDeclaredType() == InteractionType.InteractionTypeLikeMessage) {
            double points = item.getUserPoints();
            if (points == 0.0 && AppSession.getInstance().getObvoMexClient() != null) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    points = AppSession.getInstance().getObvoMexClient().getCoin_earned().getAnother_user_like_ur_comment();
            }
            if (AppSession.getInstance().getCommunity().getCommentUpvotingType() == CommentUpvotingType.UP_VOTING) {
                actionString = (points == 0.0) ? String.format(context.getString(R.string.upvoted_your_comment_about), creator_name(item), getForumTitle(item)) : String.format(context.getString(R.string.upvoted_your_comment_and_you_earned), creator_name(item), getForumTitle(item), (StringUtils.formatRelativeNumber(points) + " " + coinsName));
            } else {
                actionString = (points == 0.0) ? String.format(context.getString(R.string.liked_your_comment_about), creator_name(item), getForumTitle(item)) : String.format(context.getString(R.string.liked_your_comment_and_you_earned), creator_name(item), getForumTitle(item), (StringUtils.formatRelativeNumber(points) + " " + coinsName));
            }
            addMakeMojiIconsInText(title, actionString);
            return;
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeLikeComment) {
            actionString = String.format("%s " + context.getString(R.string.likes_your_reply), creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeComment) {
            if (item.getForumGroupName() != null)
                actionString = String.format(context.getString(R.string.replied_to_your_comment_in_group), creator_name(item), getForumTitle(item), item.getForumGroupName());
            else
                actionString = String.format(context.getString(R.string.replied_to_your_comment), creator_name(item), getForumTitle(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeMention) {
            if (item.getForumGroupName() != null)
                addMakeMojiIconsInText(title, String.format(context.getString(R.string.mentioned_you_in_comment_in_group), creator_name(item), getForumTitle(item), item.getForumGroupName()));
            else
                addMakeMojiIconsInText(title, String.format(context.getString(R.string.mentioned_you_in_comment), creator_name(item), getForumTitle(item)));
            return;
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeMentionPost) {
            if (item.getForumGroupName() != null)
                addMakeMojiIconsInText(title, String.format(context.getString(R.string.mentioned_you_in_post_about_in_group), creator_name(item), getForumTitle(item), item.getForumGroupName()));
            else
                addMakeMojiIconsInText(title, String.format(context.getString(R.string.mentioned_you_in_post_about), creator_name(item), getForumTitle(item)));
            return;
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeReplied) {
            if (item.getForumGroupName() != null)
                addMakeMojiIconsInText(title, String.format(context.getString(R.string.replied_to_your_comment_in_group), creator_name(item), getForumTitle(item), item.getForumGroupName()));
            else
                addMakeMojiIconsInText(title, String.format(context.getString(R.string.replied_to_your_comment), creator_name(item), getForumTitle(item)));
            return;
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeDirectMessage) {
            actionString = String.format(context.getString(R.string.sent_you_direct_message), creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeFollow) {
            actionString = String.format("%s " + context.getString(R.string.followed_you), creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeFollowBack) {
            actionString = String.format(context.getString(R.string.followed_you_back), creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeNewOwnedGroup || item.getDeclaredType() == InteractionType.InteractionTypeNewFriendGroup) {
            if (item.getForumGroupName() != null)
                addMakeMojiIconsInText(title, String.format(context.getString(R.string.created_discussion_post_in_group), creator_name(item), getForumTitle(item), item.getForumGroupName()));
            else
                addMakeMojiIconsInText(title, String.format(context.getString(R.string.created_discussion_post), creator_name(item), getForumTitle(item)));
            return;
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeCoinAwardShare) {
            coinName = (item.getQuantity() > 1.0 ? (StringUtils.formatRelativeNumber(item.getQuantity()) + " " + coinsName) : ("a " + coinsName));
            actionString = String.format(context.getString(R.string.you) + " " + context.getString(R.string.got_for_sharing), coinName);
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeCoinAwardKarma && item.getMilestone() > 0) {
            coinName = (item.getQuantity() > 1.0 ? (StringUtils.formatRelativeNumber(item.getQuantity()) + " " + coinsName) : ("a " + coinsName));
            actionString = String.format(context.getString(R.string.you) + " " + context.getString(R.string.got_for_reaching_karma), coinName, item.getMilestone());
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeCoinAwardKarma) {
            coinName = (item.getQuantity() > 1.0 ? (StringUtils.formatRelativeNumber(item.getQuantity()) + " " + coinsName) : ("a " + coinsName));
            actionString = String.format(context.getString(R.string.you) + " " + context.getString(R.string.got_for_earning_karma), coinName);
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeDailySession) {
            actionString = String.format("%s " + context.getString(R.string.got_your_daily_dose_of_karma), creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeMatchRequest) {
            actionString = String.format("%s " + context.getString(R.string.is_matching_you_with_a_roleplay_partner), creator_name(item));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeMatchReceived) {
            addMakeMojiIconsInText(String.format("%s " + context.getString(R.string.put_you_in_comment), creator_name(item)), "%s.", getForumTitle(item), title);
            return;
        } else if (item.getDeclaredType() == InteractionType.InteractionInviteContact) {
            actionString = String.format(context.getString(R.string.earned_for_inviting), StringUtils.formatRelativeNumber(item.getQuantity()) + " " + coinsName);
        } else if (item.getDeclaredType() == InteractionType.InteractionShareCoin) {
            actionString = String.format(context.getString(R.string.you) + " " + context.getString(R.string.were_awarded_coin_for_sharing));
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeGift) {
            actionString = String.format("%s " + context.getString(R.string.sent_you_a_gift), item.getCreatedByUser().getDisplayName());
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeGroupLike) {
            if (getForumTitle(item) != null) {
                addMakeMojiIconsInText(title, String.format(context.getString(R.string.user_liked_post_about), creator_name(item), getForumTitle(item)));
                return;
            } else {
                actionString = String.format("%s " + context.getString(R.string.liked_your_post), item.getCreatedByUser().getDisplayName());
            }
        } else if (item.getDeclaredType() == InteractionType.InteractionGroupComment) {
            if (item.getForumGroupName() != null)
                addMakeMojiIconsInText(title, String.format(context.getString(R.string.commented_on_post_about_in_group), creator_name(item), getForumTitle(item), item.getForumGroupName()));
            else
                addMakeMojiIconsInText(title, String.format(context.getString(R.string.commented_on_post_about), creator_name(item), getForumTitle(item)));
            return;
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeUserScoreCoin) {
            com.obvomex.ObvoMex.api.model.response.Interaction.coinInteractionType[] coinTypes = com.obvomex.ObvoMex.api.model.response.Interaction.coinInteractionType.values();
            if (item.getAction() < 0 || item.getAction() >= coinTypes.length) {
                title.setText(context.getString(R.string.unknown_interaction_action));
                return;
            }
            com.obvomex.ObvoMex.api.model.response.Interaction.coinInteractionType interactionType = coinTypes[item.getAction()];

            switch (interactionType) {
                case CoinInteractionTypeAccessMerchandise:
                    actionString = String.format(context.getString(R.string.earned_for_accessing_merchandise), getFormattedCoins(item) + " " + coinsName);
                    break;

                case CoinInteractionTypeChallengeCompletion:
                    actionString = String.format(context.getString(R.string.earned_for_completing_challenge), getFormattedCoins(item) + " " + coinsName);
                    break;

                case CoinInteractionTypeCreateAccount:
                    actionString = String.format(context.getString(R.string.earned_for_creating_account), getFormattedCoins(item) + " " + coinsName);
                    break;

                case CoinInteractionTypeCreateComment:
                    actionString = String.format(context.getString(R.string.earned_for_making_comment), getFormattedCoins(item) + " " + coinsName);
                    break;

                case CoinInteractionTypeCreateDiscussion:
                    actionString = String.format(context.getString(R.string.earned_for_creating_discussion), getFormattedCoins(item) + " " + coinsName);
                    break;

                case CoinInteractionTypeDealRedemption:
                    actionString = String.format(context.getString(R.string.earned_for_redeeming_deal), getFormattedCoins(item) + " " + coinsName);
                    break;

                case CoinInteractionTypeLikeContent:
                    actionString = String.format(context.getString(R.string.earned_for_liking_content), getFormattedCoins(item) + " " + coinsName);
                    break;

                case CoinInteractionTypeListinSong:
                    String badgeName = AppUtils.getSongDynamicName(context);
                    actionString = String.format(context.getString(R.string.earned_for_listening_song_title), getFormattedCoins(item) + " " + coinsName, AppUtils.getSongVowel(badgeName) + " " + badgeName);
                    break;

                case CoinInteractionTypeLogin:
                    actionString = String.format(context.getString(R.string.earned_for_logginn_in), getFormattedCoins(item) + " " + coinsName);
                    break;

                case CoinInteractionTypePollVote:
                    actionString = String.format(context.getString(R.string.earned_for_participating_Poll), getFormattedCoins(item) + " " + coinsName);
                    break;

                case CoinInteractionTypeQuizPlay:
                    actionString = String.format(context.getString(R.string.earned_for_completing_quiz), getFormattedCoins(item) + " " + coinsName);
                    break;

                case CoinInteractionTypeReadArticle:
                    actionString = String.format(context.getString(R.string.earned_for_reading_article), getFormattedCoins(item) + " " + coinsName);
                    break;

                case CoinInteractionTypeRefferal:
                    String createdByName = item.getReferer();
                    if (createdByName == null) {
                        createdByName = SharedPref.getInstance(context).getRefererName();
                    }
                    if (createdByName == null) {
                        createdByName = (item.getCreatedByUser() == null ? "" : item.getCreatedByUser().getDisplayName());
                    }
                    actionString = String.format(context.getString(R.string.earned_for_being_referred), getFormattedCoins(item) + " " + coinsName, createdByName);
                    break;

                case CoinInteractionTypeShareContent:
                    actionString = String.format(context.getString(R.string.earned_for_sharing_content), getFormattedCoins(item) + " " + coinsName);
                    break;

                case CoinInteractionTypeWatchVideo:
                    actionString = String.format(context.getString(R.string.earned_for_watching_video), getFormattedCoins(item) + " " + coinsName);
                    break;

                case CoinInteractionTypeReffered:
                    createdByName = (item.getCreatedByUser() == null ? "" : item.getCreatedByUser().getDisplayName());
                    actionString = String.format(context.getString(R.string.earned_for_referring), getFormattedCoins(item) + " " + coinsName, createdByName);
                    break;

                default:
                    actionString = context.getString(R.string.unknown_interaction_action);
                    break;
            }
        } else if (item.getDeclaredType() == InteractionType.InteractionTypeFanwallExpire) {
            actionString = context.getResources().getString(R.string.fanwall_message);
        }

        title.setText(actionString);
    }

    private void addMakeMojiIconsInText(String actionText, String defaultText, String user, TextView view) {
        addMakeMojiIconsInText(actionText, defaultText, user, view, null);
    }

    private void addMakeMojiIconsInText(String actionText, String defaultText, String user, TextView view, String postfix) {
        if (MakeMojiProxy.isEnabled()) {
            try {
                if (user != null)
                    MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(user), view);
                view.setText(view.getText(), TextView.BufferType.EDITABLE);
                ((Editable) view.getText()).insert(0, actionText);
                if (postfix != null) {
                    ((Editable) view.getText()).insert(view.getText().length(), postfix);
                }
            } catch (Exception exc) {
                if (StringUtils.isBlank(postfix)) postfix = "";
                view.setText(actionText + String.format(defaultText, user) + postfix);
            }
        } else {
            if (StringUtils.isBlank(postfix)) postfix = "";
            view.setText(actionText + String.format(defaultText, user) + postfix);
        }
    }

    private void addMakeMojiIconsInText(TextView textView, String text) {
        if (MakeMojiProxy.isEnabled()) {
            MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(text), textView);
        } else {
            textView.setText(text);
        }
    }

    private String getFormattedCoins(Interaction item) {
        return AppUtils.getFormattedNumber(item.getUserPoints());
    }

    private String creator_name(Interaction item) {
        if (item.getDeclaredType() == InteractionType.InteractionTypeMatchRequest || item.getDeclaredType() == InteractionType.InteractionTypeMatchReceived) {
            return context.getString(R.string.text_freiend_finder);
        } else if (item.getCreatedById().equalsIgnoreCase(AppDelegate.getUserManager().getUser().getId())) {
            return context.getString(R.string.text_you);
        }
        return item.getCreatedByUser().getDisplayName();
    }

    private String getForumTitle(Interaction item) {
        String forumTitle = AppUtils.removeMentionTags(item.getGroupName());
        return AppUtils.getTruncatedText(forumTitle, MAX_GROUP_NAME_WORDS);
    }

}
