package com.obvomex.ObvoMex.ui.fragment.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.utils.Popup;

/**
 * Chat fragment that shows discussion messages as cards, with one view holder type per card kind.
 * Each holder looks up its views by id once, when it is constructed. If an id is missing from the
 * inflated layout, findViewById returns null. A cast to the wrong widget type throws
 * ClassCastException when the holder is built.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * Reward card. Only the title and caption are registered in localTextViews. The redemption
     * count and button labels are left out of that list.
     */
    private static class RewardViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View cardLayout;
        TextView availableredumptions;
        LinearLayout btnReward;
        TextView redeem_button_coin_amount;
        TextView redeem_button_redeem_lable;
        ImageView redeem_button_coin_icon;

        private RewardViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvCaption = (TextView) v.findViewById(R.id.tvCaption);
            cardLayout = v.findViewById(R.id.cardLayout);
            availableredumptions = (TextView) v.findViewById(R.id.tvno_of_redempton_available);
            btnReward = (LinearLayout) v.findViewById(R.id.btnReward);
            redeem_button_coin_amount = (TextView) v.findViewById(R.id.redeem_button_coin_amount);
            redeem_button_redeem_lable = (TextView) v.findViewById(R.id.redeem_button_redeem_lable);
            redeem_button_coin_icon = (ImageView) v.findViewById(R.id.redeem_button_coin_icon);
            // Registration order matches field order. Views not added here are not part of the
            // base holder's localTextViews.
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Keeps the GIF in its own gifImage and blurGifImage fields. It never assigns the inherited
     * ivImage, so that field stays as the base holder leaves it.
     */
    private static class GIFViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvDescription;
        ImageView gifImage;
        ImageView blurGifImage;
        Button callToActionGIF;
        View photoLayout;
        Button btnStartQuiz;
        Button btnCompleteQuiz;

        private GIFViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvGIFTitle);
            tvDescription = (TextView) v.findViewById(R.id.tvGIFCaption);
            gifImage = (ImageView) v.findViewById(R.id.gifiImage);
            blurGifImage = (ImageView) v.findViewById(R.id.gifiImage_blur);
            callToActionGIF = (Button) v.findViewById(R.id.btnCallToActionGIF);
            photoLayout = v.findViewById(R.id.photoLayout);
            // These two are inherited fields. The GIF layout must declare the same pbImageLoading
            // and access_level_overlay ids as the photo and series layouts.
            pbImageLoading = (ProgressBar) v.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) v.findViewById(R.id.access_level_overlay);
            btnStartQuiz = (Button) v.findViewById(R.id.btnStartQuiz);
            btnCompleteQuiz = (Button) v.findViewById(R.id.btnCompleteQuiz);
            localTextViews.add(tvTitle);
            localTextViews.add(tvDescription);
        }
    }

    private static class SeriesViewHolder extends BaseViewHolder {
        TextView tvCaption;
        TextView tvTitle;
        View photoLayout;
        ImageView vrPanoImage;
        Button btnCallToActionViewSeries;
        /**
         * The who-viewed fields are final, so Java requires each of them to be assigned exactly
         * once in this constructor.
         */
        private final LinearLayout layoutWhoView;
        private final ImageView viewCountImage;
        private final TextView viewCount;


        private SeriesViewHolder(View v) {
            super(v);
            layoutWhoView = (LinearLayout) v.findViewById(R.id.layout_who_view);
            viewCountImage = (ImageView) v.findViewById(R.id.viewUserIcon);
            viewCount = (TextView) v.findViewById(R.id.tvCount);
            tvCaption = (TextView) v.findViewById(R.id.tvCaption);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            // Assigns the inherited ivImage, unlike the GIF holder.
            ivImage = (ImageView) v.findViewById(R.id.ivImage);
            photoLayout = v.findViewById(R.id.photoLayout);
            pbImageLoading = (ProgressBar) v.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) v.findViewById(R.id.access_level_overlay);
            vrPanoImage = (ImageView) v.findViewById(R.id.pano_vr_image_icon);
            btnCallToActionViewSeries = (Button) v.findViewById(R.id.btnCallToActionViewSeries);
            localTextViews.add(tvCaption);
            localTextViews.add(tvTitle);
        }
    }

    private static class PhotoViewHolder extends BaseViewHolder {
        TextView tvCaption;
        TextView tvTitle;
        View photoLayout;
        ImageView vrPanoImage;
        ImageView ivEdited;
        Button btnCallToActionPhoto;

        private PhotoViewHolder(View v) {
            super(v);
            tvCaption = (TextView) v.findViewById(R.id.tvCaption);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            ivImage = (ImageView) v.findViewById(R.id.ivImage);
            photoLayout = v.findViewById(R.id.photoLayout);
            pbImageLoading = (ProgressBar) v.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) v.findViewById(R.id.access_level_overlay);
            vrPanoImage = (ImageView) v.findViewById(R.id.pano_vr_image_icon);
            // The photo and video track holders both read iv_edited. Series and movie holders do
            // not.
            ivEdited = (ImageView) v.findViewById(R.id.iv_edited);
            btnCallToActionPhoto = (Button) v.findViewById(R.id.btnCallToActionPhoto);
            localTextViews.add(tvCaption);
            localTextViews.add(tvTitle);
        }
    }

    private static class MerchandiseViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View merchandiseLayout;
        Button btnBuy;

        private MerchandiseViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitleMerchandise);
            tvCaption = (TextView) v.findViewById(R.id.tvCaptionMerchandise);
            merchandiseLayout = v.findViewById(R.id.merchandiseLayout);
            btnBuy = (Button) v.findViewById(R.id.btnBuy);
            // Called directly on the lookup result, so this layout must contain btnBuy, or
            // construction throws NullPointerException. The button is hidden only here, at
            // creation. Visibility set on a reused holder later is not reset by the constructor.
            btnBuy.setVisibility(View.GONE);
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    private static class NewsArticleViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View articleLayout;
        Button btnCallToAction;

        private NewsArticleViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitleArticle);
            tvCaption = (TextView) v.findViewById(R.id.tvCaptionArticle);
            articleLayout = v.findViewById(R.id.articleLayout);
            btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
            // The call-to-action button starts hidden. The layout must contain btnCallToAction, or
            // this line throws NullPointerException.
            btnCallToAction.setVisibility(View.GONE);
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Shares the articleLayout and btnCallToAction ids with the news article holder. Its title and
     * caption come from the generic tvTitle and tvCaption ids instead of the article-specific
     * ones.
     */
    private static class ComicViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View articleLayout;
        Button btnCallToAction;

        private ComicViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvCaption = (TextView) v.findViewById(R.id.tvCaption);
            articleLayout = v.findViewById(R.id.articleLayout);
            btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
            btnCallToAction.setVisibility(View.GONE);
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * The only non-static holder here. Each instance keeps a reference to the enclosing fragment
     * instance.
     */
    private class DealsViewHolder extends BaseViewHolder {
        TextView tvDealsTitle;
        TextView tvDealCaption;
        TextView distance;
        Button viewDeatil;
        View buttonLayout;

        private DealsViewHolder(View v) {
            super(v);
            // The deal title and caption are read from the quiz ids, so the deal layout must
            // declare tvQuizTitle and tvQuizCaption.
            tvDealsTitle = (TextView) v.findViewById(R.id.tvQuizTitle);
            tvDealCaption = (TextView) v.findViewById(R.id.tvQuizCaption);
            distance = (TextView) v.findViewById(R.id.textDistance);
            viewDeatil = (Button) v.findViewById(R.id.btnviewDetail);
            buttonLayout = v.findViewById(R.id.button_layout);
            // The whole button row, including viewDeatil, starts hidden. The layout must contain
            // button_layout, or this throws NullPointerException.
            buttonLayout.setVisibility(View.GONE);
            localTextViews.add(tvDealsTitle);
            localTextViews.add(tvDealCaption);
            // Also registers the distance label, so this holder adds three views to localTextViews
            // instead of two.
            localTextViews.add(distance);
        }
    }


    private static class ClientChallengeViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View challengeCoinLayout;
        TextView tvChallengeCoinAmount;
        TextView tvInstantReward;
        Button btnCallToAction;
        TextView tvPlusSign;
        ImageView ivChallengeCoinIcon;

        private ClientChallengeViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvChallengeTitle);
            tvCaption = (TextView) v.findViewById(R.id.tvChallengeCaption);
            challengeCoinLayout = v.findViewById(R.id.challengeCoinLayout);
            tvChallengeCoinAmount = (TextView) v.findViewById(R.id.tvChallengeCoinAmount);
            tvInstantReward = (TextView) v.findViewById(R.id.tvInstantReward);
            btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
            // Every coin and reward view, plus the call-to-action button, starts hidden. All seven
            // ids used below must exist in the challenge layout, since each lookup result is
            // dereferenced immediately.
            btnCallToAction.setVisibility(View.GONE);
            tvPlusSign = (TextView) v.findViewById(R.id.tvPlusSign);
            ivChallengeCoinIcon = (ImageView) v.findViewById(R.id.ivChallengeCoinIcon);
            tvPlusSign.setVisibility(View.GONE);
            ivChallengeCoinIcon.setVisibility(View.GONE);
            challengeCoinLayout.setVisibility(View.GONE);
            tvChallengeCoinAmount.setVisibility(View.GONE);
            tvInstantReward.setVisibility(View.GONE);

            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    private static class SocialItemViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View socialItemLayout;

        private SocialItemViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitlesocial);
            tvCaption = (TextView) v.findViewById(R.id.tvCaptionsocial);
            socialItemLayout = v.findViewById(R.id.socialItemLayout);
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * The only holder that registers nothing in localTextViews. Its title and topic are therefore
     * outside that list.
     */
    private static class VideoWithMetaDataViewHolder extends BaseViewHolder {
        TextView cardTitle;
        TextView cardTopic;
        CircularImageView ivCardLogo;
        View topRightLayout;

        private VideoWithMetaDataViewHolder(View v) {
            super(v);
            cardTitle = (TextView) v.findViewById(R.id.meta_data_title);
            cardTopic = (TextView) v.findViewById(R.id.meta_data_feed_topic);
            ivCardLogo = (CircularImageView) v.findViewById(R.id.meta_data_logo);
            topRightLayout = v.findViewById(R.id.topRightLayout);
        }
    }

    private static class MovieViewHolder extends BaseViewHolder {
        TextView tvVideoTitle;
        TextView tvVideoCaption;
        View videoLayout;
        /**
         * The live container, live icon and VR icon use the same ids as the video track holder.
         * The same views can be looked up in either layout.
         */
        LinearLayout liveVrConatiner;
        ImageView liveStreamingIcon;
        Button callToActionButton;
        ImageView vrVidIcon;
        /**
         * Same final who-viewed fields as the series holder. They are assigned once, before the
         * other lookups.
         */
        private final LinearLayout layoutWhoView;
        private final ImageView viewCountImage;
        private final TextView viewCount;

        private MovieViewHolder(View v) {
            super(v);
            layoutWhoView = (LinearLayout) v.findViewById(R.id.layout_who_view);
            viewCountImage = (ImageView) v.findViewById(R.id.viewUserIcon);
            viewCount = (TextView) v.findViewById(R.id.tvCount);
            tvVideoTitle = (TextView) v.findViewById(R.id.tvVideoTitle);
            tvVideoCaption = (TextView) v.findViewById(R.id.tvVideoCaption);
            videoLayout = v.findViewById(R.id.video_layout);
            liveVrConatiner = (LinearLayout) v.findViewById(R.id.live_stream_container);
            liveStreamingIcon = (ImageView) v.findViewById(R.id.live_stream_red);
            callToActionButton = (Button) v.findViewById(R.id.btnCallToActionVideo);
            vrVidIcon = (ImageView) v.findViewById(R.id.vr_vid_icon);
            localTextViews.add(tvVideoTitle);
            localTextViews.add(tvVideoCaption);
        }
    }

    /**
     * Same video ids as the movie holder, plus iv_edited. It has no who-viewed row.
     */
    private static class VideoTrackViewHolder extends BaseViewHolder {
        TextView tvVideoTitle;
        TextView tvVideoCaption;
        View videoLayout;
        LinearLayout liveVrConatiner;
        ImageView liveStreamingIcon;
        Button callToActionButton;
        ImageView vrVidIcon;
        ImageView ivEdited;

        private VideoTrackViewHolder(View v) {
            super(v);
            tvVideoTitle = (TextView) v.findViewById(R.id.tvVideoTitle);
            tvVideoCaption = (TextView) v.findViewById(R.id.tvVideoCaption);
            videoLayout = v.findViewById(R.id.video_layout);
            liveVrConatiner = (LinearLayout) v.findViewById(R.id.live_stream_container);
            liveStreamingIcon = (ImageView) v.findViewById(R.id.live_stream_red);
            callToActionButton = (Button) v.findViewById(R.id.btnCallToActionVideo);
            vrVidIcon = (ImageView) v.findViewById(R.id.vr_vid_icon);
            ivEdited = (ImageView) v.findViewById(R.id.iv_edited);
            localTextViews.add(tvVideoTitle);
            localTextViews.add(tvVideoCaption);
        }
    }

    /**
     * Audio card with its own round progress and loading bar. It does not assign the inherited
     * ivImage or pbImageLoading. Unlike the merchandise holder, btnBuy is not hidden at creation.
     */
    private static class AudioTrackViewHolder extends BaseViewHolder {
        View audioImageLayout;


        ImageView ivAudioImage;
        ImageView ivAudioPlayerState;
        RoundProgress roundProgressWav;
        ProgressBar audioProgressBar;
        TextView tvAudioName;
        TextView tvCaption;
        TextView tvAudioDuration;

        Button btnBuy;

        private AudioTrackViewHolder(View v) {
            super(v);
            audioImageLayout = v.findViewById(R.id.audioImageLayout);
            ivAudioImage = (ImageView) v.findViewById(R.id.ivAudioImage);
            ivAudioPlayerState = (ImageView) v.findViewById(R.id.ivAudioPlayerState);
            roundProgressWav = (RoundProgress) v.findViewById(R.id.blue_progress_bar);
            audioProgressBar = (ProgressBar) v.findViewById(R.id.pbImageLoading_audio);
            tvAudioName = (TextView) v.findViewById(R.id.tvAudioName);
            tvCaption = (TextView) v.findViewById(R.id.tvCaption);
            tvAudioDuration = (TextView) v.findViewById(R.id.tvAudioDuration);

            btnBuy = (Button) v.findViewById(R.id.btnBuy);
            localTextViews.add(tvAudioName);
            localTextViews.add(tvCaption);
            // Also registers the duration label, giving three entries in localTextViews.
            localTextViews.add(tvAudioDuration);
        }
    }


    private static class DiscussionViewHolder extends BaseViewHolder {
        TextView tvDiscussionTitle;
        TextView tvDiscussionCaption;
        Button btnJoinLiveChat;
        Button btnCallToAction;

        private DiscussionViewHolder(View v) {
            super(v);
            tvDiscussionTitle = (TextView) v.findViewById(R.id.tvDiscussionTitle);
            tvDiscussionCaption = (TextView) v.findViewById(R.id.tvDiscussionCaption);
            btnJoinLiveChat = (Button) v.findViewById(R.id.btnJoinLiveChat);
            btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
            // Both buttons start hidden. The discussion layout must contain both ids, or
            // construction throws NullPointerException.
            btnCallToAction.setVisibility(View.GONE);
            btnJoinLiveChat.setVisibility(View.GONE);
            localTextViews.add(tvDiscussionTitle);
            localTextViews.add(tvDiscussionCaption);
        }
    }

    /**
     * Playlist card. Its image views use the AAP-suffixed ids rather than the audio track holder's
     * ids. Only the name and the song count line are registered in localTextViews.
     */
    private static class AdvanceAudioPlaylistViewHolder extends BaseViewHolder {
        View audioImageLayout;
        ImageView ivAudioImage;
        ImageView ivAudioPlayerState;
        TextView tvPlaylistName;
        TextView tvSongCountAndReleaseDate;
        Button btnListenToPlaylist;

        private AdvanceAudioPlaylistViewHolder(View v) {
            super(v);
            audioImageLayout = v.findViewById(R.id.audioImageLayoutAAP);
            ivAudioImage = (ImageView) v.findViewById(R.id.ivAudioImageAAP);
            ivAudioPlayerState = (ImageView) v.findViewById(R.id.ivAudioPlayerStateAAP);
            tvPlaylistName = (TextView) v.findViewById(R.id.tvPlaylistName);
            tvSongCountAndReleaseDate = (TextView) v.findViewById(R.id.tvSongCountAndReleaseDate);
            btnListenToPlaylist = (Button) v.findViewById(R.id.btnListenToPlaylist);
            localTextViews.add(tvPlaylistName);
            localTextViews.add(tvSongCountAndReleaseDate);
        }
    }
}
