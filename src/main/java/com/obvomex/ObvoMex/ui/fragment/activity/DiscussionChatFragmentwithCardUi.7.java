package com.obvomex.ObvoMex.ui.fragment.activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;

public class  DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback,BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener, IDialogListener,Popup.DefaultPopupClickListener {

    /**
     * Selects between the old and new layout resource for each card type; it is read when each
     * card is inflated.
     */
    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    public CardLayout cardLayoutView;
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private DisplayImageOptions imageOptions;

    private static class ComicViewHolder extends BaseViewHolder{

        TextView tvTitle;
        TextView tvCaption;

        View articleLayout;
        Button btnCallToAction;

        private ComicViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvCaption = (TextView) itemView.findViewById(R.id.tvCaption);

            articleLayout = itemView.findViewById(R.id.articleLayout);
            btnCallToAction = (Button) itemView.findViewById(R.id.btnCallToAction);
            // Comic cards start with the call-to-action hidden. getComicView shows it only when
            // the content has somewhere to go.
            btnCallToAction.setVisibility(View.GONE);

            // Views added to localTextViews are the ones setTextColor recolours for the item's
            // theme.
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    private class DealsViewHolder extends BaseViewHolder {

        TextView tvDealsTitle;
        TextView tvDealCaption;
        TextView distance;
        Button viewDeatil;
        View buttonLayout;

        private DealsViewHolder(View itemView) {
            super(itemView);

            tvDealsTitle = itemView.findViewById(R.id.tvQuizTitle);
            tvDealCaption = itemView.findViewById(R.id.tvQuizCaption);
            distance = itemView.findViewById(R.id.textDistance);

            viewDeatil = itemView.findViewById(R.id.btnviewDetail);
            buttonLayout = itemView.findViewById(R.id.button_layout);
            // The button row starts hidden when the holder is built. getDealsView sets the
            // button's label and listener but never changes this row's visibility.
            buttonLayout.setVisibility(View.GONE);

            // The distance text is themed together with the title and caption.
            localTextViews.add(tvDealsTitle);
            localTextViews.add(tvDealCaption);
            localTextViews.add(distance);
        }
    }

    private static class SocialItemViewHolder extends BaseViewHolder{
        TextView tvTitle;
        TextView tvCaption;

        View socialItemLayout;

        private SocialItemViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitlesocial);
            tvCaption = (TextView) itemView.findViewById(R.id.tvCaptionsocial);
            socialItemLayout = itemView.findViewById(R.id.socialItemLayout);

            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    private static class VideoWithMetaDataViewHolder extends BaseViewHolder{
        TextView cardTitle;
        TextView cardTopic;
        CircularImageView ivCardLogo;

        View topRightLayout;

        private VideoWithMetaDataViewHolder(View itemView) {
            super(itemView);

            cardTitle = (TextView) itemView.findViewById(R.id.meta_data_title);
            cardTopic = (TextView) itemView.findViewById(R.id.meta_data_feed_topic);
            ivCardLogo = (CircularImageView) itemView.findViewById(R.id.meta_data_logo);
            topRightLayout = itemView.findViewById(R.id.topRightLayout);
        }
    }


    private View getMovieView(final NewsFeedItem item) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout choice follows cardLayoutView: NEW_CARD picks the new layout and any other
        // value, including null, picks the old one. Inflating with a null parent drops the
        // layout-params attributes of the layout's root view.
        View convertView = inflater.inflate((cardLayoutView==CardLayout.NEW_CARD)? R.layout.item_newsfeed_movie_new : R.layout.item_newsfeed_movie, null);
        final MovieViewHolder viewHolder = new MovieViewHolder(convertView);
        convertView.setTag(viewHolder);

        // clear the card's bottom padding
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, convertView);

        populateCardImageInfo(item, viewHolder, convertView);

        populateThemeInfo(item, viewHolder, viewHolder.callToActionButton);
        // This runs after populateThemeInfo, so the button stays hidden on movie cards whatever
        // that call did to its visibility. The listener set on it below never fires while it is
        // gone.
        viewHolder.callToActionButton.setVisibility(View.GONE);
        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        viewHolder.tvVideoTitle.setText(item.getContent().getTitle());

        //show video caption.
        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvVideoCaption.setVisibility(View.VISIBLE);
            viewHolder.tvVideoCaption.setText(item.getContent().getCaption());
        } else {
            viewHolder.tvVideoCaption.setVisibility(View.GONE);
        }

        ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();

        if(item.getContent().isVREnabled()) {
            viewHolder.vrVidIcon.setVisibility(View.VISIBLE);
            // With a null or empty VR icon URL the icon is still shown, with the layout's default
            // image.
            if(obvomexClient.getVr_video_icon() !=null && !obvomexClient.getVr_video_icon().equals("")) {
                ImageLoader.getInstance().loadImage(obvomexClient.getVr_video_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        // A failed or empty load leaves the icon from the layout in place while
                        // the icon stays visible.
                        if (loadedImage == null) {
                            return;
                        }

                        viewHolder.vrVidIcon.setImageBitmap(loadedImage);
                    }

                });
            }

        } else {
            viewHolder.vrVidIcon.setVisibility(View.GONE);
        }

        if(item.getContent().isEnable_live_streaming()) {
            // display live icon
            viewHolder.liveVrConatiner.setVisibility(View.VISIBLE);
            // Unlike the VR icon, this URL is passed to the loader without a null or empty check.
            ImageLoader.getInstance().loadImage(obvomexClient.getLive_streaming_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);

                            if (loadedImage == null) {
                                return;
                            }

                            viewHolder.liveStreamingIcon.setImageBitmap(loadedImage);
                        }

                    }
            );
        } else {
            viewHolder.liveVrConatiner.setVisibility(View.GONE);
        }

        // Every tappable part of the card routes to the fragment's shared onClick with the item,
        // the root view and the holder. The clicked view tells that handler which action was
        // meant.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };

        viewHolder.videoLayout.setOnClickListener(onClickListener);
        viewHolder.callToActionButton.setOnClickListener(onClickListener);

        setTextColor(viewHolder.localTextViews, item);

        return convertView;
    }

    /**
     * This card gets no user info, no theme info and no click listeners, only the image, metadata
     * and subscriber info.
     */
    private View getVideoViewWithMetaData(final NewsFeedItem item) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View convertView = inflater.inflate(R.layout.item_newsfeed_video_with_metadata, null);
        final VideoWithMetaDataViewHolder viewHolder = new VideoWithMetaDataViewHolder(convertView);
        convertView.setTag(viewHolder);

        populateCardImageInfo(item, viewHolder, convertView);
        setMetaData(item, viewHolder);
        setMetaDataSubscriberInfo(item, viewHolder);

        return convertView;
    }

    private void setMetaData(NewsFeedItem item, VideoWithMetaDataViewHolder viewHolder) {
        viewHolder.cardTitle.setText(item.getContent().getTitle());
        if (item.getThemeInfo() != null) {
            viewHolder.cardTopic.setText(item.getThemeInfo().getName());
            // The theme logo is drawn without a border. The community fallback below leaves the
            // border width unchanged.
            viewHolder.ivCardLogo.setBorderWidth(0);
            ImageHelper.displayAvatarImage(item.getThemeInfo().getLogo_image(), viewHolder.ivCardLogo);
        } else {
            // With no theme, the card falls back to the current community's name and icon, so a
            // community must be set in the session.
            viewHolder.cardTopic.setText(AppSession.getInstance().getCommunity().getName());
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), viewHolder.ivCardLogo);
        }

        // LinkMovementMethod lets links inside the title receive taps.
        viewHolder.cardTitle.setMovementMethod(new LinkMovementMethod());

        // A theme link colour is used only when it starts with "#", for example "#FF6600"; any
        // other value, including a colour name, falls back to the app's primary colour. With a
        // theme present, its card_link_color must not be null, or startsWith throws before the
        // fallback is reached.
        if (item.getThemeInfo() != null && item.getThemeInfo().getCard_link_color().startsWith("#")) {
            viewHolder.cardTitle.setLinkTextColor(Color.parseColor(item.getThemeInfo().getCard_link_color()));
        } else {
            viewHolder.cardTitle.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.obvomex_primary_color));
        }
    }

    private View getSocialItemView(final NewsFeedItem item) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View convertView = inflater.inflate((cardLayoutView==CardLayout.NEW_CARD)? R.layout.item_newsfeed_socialitem_new: R.layout.item_newsfeed_socialitem, null);
        final SocialItemViewHolder viewHolder = new SocialItemViewHolder(convertView);
        convertView.setTag(viewHolder);

        // clear the card's bottom padding
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }

        // This overload takes a false flag. The picture is then set below from the social network.
        populateUserInfo(item, viewHolder,false);
        populateDiscussionDetails(item, viewHolder, convertView);

        populateCardImageInfo(item, viewHolder, convertView);

        if (!StringUtils.isBlank(item.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(item.getContent().getTitle());
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(item.getContent().getCaption());
        } else {
            viewHolder.tvCaption.setVisibility(View.GONE);
        }

        //set social media icon corner
        ImageView userPic = feedTopicShape== ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE?viewHolder.ivUserPictureSquare:viewHolder.ivUserPicture;

        if(feedTopicShape== ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE){
            viewHolder.ivUserPicture.setVisibility(View.GONE);
            viewHolder.ivUserPictureSquare.setVisibility(View.VISIBLE);
        }else {
            viewHolder.ivUserPicture.setVisibility(View.VISIBLE);
            viewHolder.ivUserPictureSquare.setVisibility(View.GONE);
        }

        // Network names are matched exactly and case-sensitively, and getNetwork() must not be
        // null. Any other network shows the community icon, shaped by imageOptions.
        if (item.getContent().getNetwork().equals("instagram")) {
            if(feedTopicShape!= ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                userPic.setImageResource(R.drawable.insta_round_icn);
            }else{
                userPic.setImageResource(R.drawable.insta_square_icn);
            }
        } else if (item.getContent().getNetwork().equals("twitter")) {
            if (feedTopicShape != ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                userPic.setImageResource(R.drawable.card_avatar_twitter);
            } else {
                userPic.setImageResource(R.drawable.card_avatar_twitter_square);
            }
        } else if (item.getContent().getNetwork().equals("facebook")) {
            if (feedTopicShape != ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                userPic.setImageResource(R.drawable.card_avatar_facebook);
            } else {
                userPic.setImageResource(R.drawable.card_avatar_facebook_square);
            }
        } else if (item.getContent().getNetwork().equals("tumblr")) {
            if (feedTopicShape != ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                userPic.setImageResource(R.drawable.tumbler);
            } else {
                userPic.setImageResource(R.drawable.tumbler_square);
            }
        } else {
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), userPic, imageOptions);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };

        viewHolder.socialItemLayout.setOnClickListener(onClickListener);

        viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        });

        viewHolder.tvCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        });

        setTextColor(viewHolder.localTextViews, item);

        // Social cards have no call-to-action button, so none is passed. Here the theme is applied
        // after the text colour, not before as on other cards.
        populateThemeInfo(item,viewHolder,null);
        return convertView;
    }


    private View getClientChallengeView(final NewsFeedItem item) {
        // child card type 1 is the referral card
        if (item.getContent() != null && item.getContent().getChild_card_type() == 1) {
            return getChallengeReferralCardType(item);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View convertView = inflater.inflate((cardLayoutView == CardLayout.NEW_CARD) ? R.layout.item_newsfeed_challenge_new : R.layout.item_newsfeed_challenge, null);
        final ClientChallengeViewHolder viewHolder = new ClientChallengeViewHolder(convertView);
        convertView.setTag(viewHolder);

        // clear the card's bottom padding
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, convertView);

        populateCardImageInfo(item, viewHolder, convertView);

        populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);
        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        viewHolder.tvTitle.setText(item.getContent().getTitle());
        viewHolder.tvCaption.setText(item.getContent().getCaption());

        // The coin and instant-reward views are always hidden on challenge cards in this fragment.
        viewHolder.challengeCoinLayout.setVisibility(View.GONE);
        viewHolder.tvInstantReward.setVisibility(View.GONE);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };
        viewHolder.btnCallToAction.setOnClickListener(onClickListener);
        viewHolder.ivCardActionMenu.setOnClickListener(onClickListener);
        setTextColor(viewHolder.localTextViews, item);

        return convertView;
    }


    /**
     * Unlike the other card builders, the referral card keeps the layout's bottom padding. Its
     * image comes from populateReferralCardImageInfo, and the whole card is clickable, with the
     * action menu hidden.
     */
    private View getChallengeReferralCardType(final NewsFeedItem item) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View convertView = inflater.inflate((cardLayoutView == CardLayout.NEW_CARD) ? R.layout.item_newsfeed_challenge_new : R.layout.item_newsfeed_challenge, null);
        final ClientChallengeViewHolder viewHolder = new ClientChallengeViewHolder(convertView);
        convertView.setTag(viewHolder);

        populateUserInfo(item, viewHolder);
        populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);
        populateDiscussionDetails(item, viewHolder, convertView);

        populateReferralCardImageInfo(item, viewHolder, convertView);

        // The referral CTA text is set after populateThemeInfo, so it replaces any label the theme
        // call put on the button.
        viewHolder.btnCallToAction.setText(AppDelegate.getInstance().getReferralProgramCtaText());

        viewHolder.tvTitle.setText(item.getContent().getTitle());
        viewHolder.tvCaption.setText(item.getContent().getCaption());

        viewHolder.challengeCoinLayout.setVisibility(View.GONE);
        viewHolder.tvInstantReward.setVisibility(View.GONE);
        viewHolder.ivCardActionMenu.setVisibility(View.GONE);

        viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        });
        viewHolder.btnCallToAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        });

        setTextColor(viewHolder.localTextViews, item);

        return convertView;
    }


    private View getDealsView(final NewsFeedItem item) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View convertView = inflater.inflate((cardLayoutView == CardLayout.NEW_CARD) ? R.layout.item_newsfeed_deals_new : R.layout.item_newsfeed_deals, null);
        final DealsViewHolder viewHolder = new DealsViewHolder(convertView);
        convertView.setTag(viewHolder);

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, convertView);

        populateCardImageInfo(item, viewHolder, convertView);

        populateThemeInfo(item, viewHolder, viewHolder.viewDeatil);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };
        viewHolder.tvDealsTitle.setText(item.getContent().getTitle());

        // A null caption or one of only whitespace hides the caption view instead of leaving an
        // empty line.
        if (item.getContent().getCaption() != null && !item.getContent().getCaption().trim().isEmpty()) {
            viewHolder.tvDealCaption.setText(item.getContent().getCaption());
            viewHolder.tvDealCaption.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvDealCaption.setVisibility(View.GONE);
        }

        viewHolder.tvDealsTitle.setOnClickListener(onClickListener);
        viewHolder.tvDealCaption.setOnClickListener(onClickListener);
        // A blank call-to-action falls back to the localized "view detail" label.
        String cta = (StringUtils.isBlank(item.getContent().getCallToAction())) ? getContext().getString(R.string.cta_lable_view_detail) : item.getContent().getCallToAction();

        viewHolder.viewDeatil.setText(cta);
        viewHolder.viewDeatil.setOnClickListener(onClickListener);
        viewHolder.cardLayout.setOnClickListener(onClickListener);
        setTextColor(viewHolder.localTextViews, item);
        // Links in the distance text do not react to taps, so a tap there does not follow a link.
        viewHolder.distance.setLinksClickable(false);

        return convertView;
    }


    private View getComicView(final NewsFeedItem item) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View convertView = inflater.inflate((cardLayoutView == CardLayout.NEW_CARD) ? R.layout.item_newsfeed_comic_new : R.layout.item_newsfeed_comic, null);
        final ComicViewHolder viewHolder = new ComicViewHolder(convertView);
        convertView.setTag(viewHolder);

        // clear the card's bottom padding
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, convertView);

        populateCardImageInfo(item, viewHolder, convertView);

        populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);

        viewHolder.tvTitle.setText(item.getContent().getTitle());
        viewHolder.tvCaption.setText(item.getContent().getCaption());

        // The call-to-action is shown only when the content has a non-blank, valid URL or
        // non-blank internal content. Otherwise the button stays hidden, as set in
        // ComicViewHolder.
        if (item.getContent() != null && ((!StringUtils.isBlank(item.getContent().getUrl()) && AppUtils.isValidUrl(item.getContent().getUrl())) ||
                !StringUtils.isBlank(item.getContent().getInternalContent()))) {
            // A blank call-to-action label falls back to "Read Comic".
            String cta = (StringUtils.isBlank(item.getContent().getCallToAction())) ? "Read Comic" : item.getContent().getCallToAction();
            viewHolder.btnCallToAction.setText(cta);
            viewHolder.btnCallToAction.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnCallToAction.setVisibility(View.GONE);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };

        viewHolder.articleLayout.setOnClickListener(onClickListener);
        viewHolder.btnCallToAction.setOnClickListener(onClickListener);

        setTextColor(viewHolder.localTextViews, item);

        return convertView;
    }


}
