package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Builds the chat cards for news feed items. The playback and download fields below are rebound to
 * the views of whichever card was built last, so callbacks update that card only.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {
    /**
     *  Points to the {@link BaseViewHolder#roundProgress} of currently playing card
     *  Used to show progress of user currently playing track.
     *  This has to be updated everytime when the current card change
     */
    private RoundProgress roundProgress;
    /**
     *  Points to the {@link BaseViewHolder#ivAudioPlayerState} of currently playing card
     *  This has to be updated everytime when the current card change
     */
    private ImageView ivAudioPlayerState;
    /**
     *  Points to the {@link BaseViewHolder#audioProgressBar} of currently playing card
     *  This has to be updated everytime when the current card change
     */
    private ProgressBar audioProgressBar;
    /**
     * Duration label of the current plain audio card; only getAudioView sets it.
     */
    private TextView tvAudioDuration;
    /**
     * points to the current card which is currently playing
     */
    private NewsFeedItem currentPlayingSong;
    /**
     * Download button of the last advance audio card built.
     */
    private Button btnDownload;
    private ProgressBar downloadProgressBar;
    /**
     * When true, video cards are built by getVideoViewWithMetaData.
     */
    private boolean isMetaDataEnabled;
    /**
     * Selects which card layouts are inflated
     */
    public CardLayout cardLayoutView;

    /**
     * Used for string lookups in the advance audio card, so it must be set before that card is
     * built.
     */
    private Activity mActivity;

    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    // region private method to handle the card view creation

        /**
         * Advance Audio Card View
         */
        private View getAdvanceAudioView(NewsFeedItem item) {
            // Set on every build of an advance audio card, not only when playback starts, so it
            // follows the last card built.
            currentPlayingSong = item;
            // Only NEW_CARD picks the new layouts; OLD_CARD or a null cardLayoutView falls back to
            // the old ones.
            int resId = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_advance_audio_new : R.layout.item_newsfeed_advance_audio;
            View convertView = View.inflate(getContext(), resId, null);
            final AdvanceAudioTrackViewHolder viewHolder = new AdvanceAudioTrackViewHolder(convertView);
            convertView.setTag(viewHolder);
            btnDownload = viewHolder.btnDownload;

            // A card in mid-download shows the progress bar at the item's percent and offers
            // "stop"; otherwise the bar is hidden and the button offers "start".
            if (!item.isDownloading()) {
                viewHolder.btnDownload.setText(mActivity.getString(R.string.text_start_download));
                viewHolder.downloadProgressBar.setVisibility(View.GONE);
            } else {
                viewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
                Drawable progressDrawable = AppUtils.changeDrawableLayerList(getContext(), R.drawable.aap_download_progress, android.R.id.progress);
                viewHolder.downloadProgressBar.setProgressDrawable(progressDrawable);
                viewHolder.downloadProgressBar.setProgress(item.getPercent());
                viewHolder.btnDownload.setText(mActivity.getString(R.string.text_stop_download));
            }

            populateUserInfo(item, viewHolder);

            populateThemeInfo(item, viewHolder, viewHolder.btnAddToPlaylist);
            populateThemeInfo(item, viewHolder, viewHolder.btnPlayNow);
            populateThemeInfo(item, viewHolder, viewHolder.btnBuy);
            populateThemeInfo(item, viewHolder, viewHolder.btnDownload);
            populateThemeInfo(item, viewHolder, null);
            populateDiscussionDetails(item, viewHolder, convertView);
            setTextColor(viewHolder.localTextViews, item);
            viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

            // Content, images and promo must all be non-null here, or this chain throws.
            ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), viewHolder.ivAudioImage);

            // Rebinds the shared playback and download fields to this card so progress updates
            // reach its views.
            roundProgress = viewHolder.roundProgressWav;
            ivAudioPlayerState = viewHolder.ivAudioPlayerState;
            downloadProgressBar = viewHolder.downloadProgressBar;

            viewHolder.tvAudioName.setText(item.getContent().getName());
            // A missing album or a blank album title both leave the album label empty.
            String albumName = null;
            if (item.getContent().getAlbum() != null) {
                albumName = item.getContent().getAlbum().getTitle();
            }
            if (!StringUtils.isBlank(albumName)) {
                viewHolder.tvAlbumNameAAP.setText(albumName);
            } else {
                viewHolder.tvAlbumNameAAP.setText("");
            }


            if (!item.getContent().isPlaying()) {
                viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
            } else {
                viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
            }

            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            };
            viewHolder.audioImageLayout.setTag(viewHolder.roundProgressWav);
            viewHolder.audioImageLayout.setOnClickListener(clickListener);

            viewHolder.audioImageLayout.setOnClickListener(clickListener);
            viewHolder.cardLayout.setOnClickListener(clickListener);
            setTextColor(viewHolder.localTextViews, item);
            // get buttons from settings
            AapSetting aapSetting = AppUtils.getAapSetting();
            // Without app settings all three buttons stay hidden. Download is offered only while
            // the item is below 100 percent, so at 100 it never shows.
            boolean isAddToPlaylist = false;
            boolean isPlayNow = false;
            boolean isDownload = false;
            if (aapSetting != null) {
                isAddToPlaylist = aapSetting.isAdd_to_playlist();
                isPlayNow = aapSetting.isPlay_now();
                isDownload = aapSetting.isDownload() && item.getPercent() < 100;
            }

            final String releaseDate = DateUtils.formatReleaseDate(item.getContent().getRelease_date());
            final String duration = AppUtils.getFormatedDuration(item.getContent().getDuration());
            if (!StringUtils.isBlank(releaseDate)) {
                viewHolder.tvReleaseDate.setVisibility(View.VISIBLE);
                viewHolder.tvReleaseDate.setText(getContext().getString(R.string.released_date) + " " + releaseDate);
            } else {
                viewHolder.tvReleaseDate.setVisibility(View.GONE);
                viewHolder.tvReleaseDate.setText("");
            }

            if (!StringUtils.isBlank(duration)) {
                viewHolder.tvAudioDuration.setText(duration);
                viewHolder.tvAudioDuration.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvAudioDuration.setText("");
                viewHolder.tvAudioDuration.setVisibility(View.GONE);
            }
            // show and hide add to playlist
            if (isAddToPlaylist) {
                viewHolder.btnAddToPlaylist.setVisibility(View.VISIBLE);
                viewHolder.btnAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                    }
                });
            } else {
                viewHolder.btnAddToPlaylist.setVisibility(View.GONE);
            }

            // show and hide play now

            if (isPlayNow) {
                viewHolder.btnPlayNow.setVisibility(View.VISIBLE);
                viewHolder.btnPlayNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                    }
                });
            } else {
                viewHolder.btnPlayNow.setVisibility(View.GONE);
            }
            // show and hide download

            if (isDownload) {
                viewHolder.btnPlayNow.setVisibility(View.GONE);
                viewHolder.btnPlayNow.setOnClickListener(null);
                viewHolder.btnDownload.setVisibility(View.VISIBLE);
                viewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                    }
                });
            } else {
                viewHolder.btnDownload.setVisibility(View.GONE);
            }

            // A purchase URL wins over both play now and download. This block must stay after
            // theirs, or they would show again; add to playlist is left as it is.
            if (!StringUtils.isBlank(item.getContent().getGooglePlayUrl())) {
                viewHolder.btnBuy.setVisibility(View.VISIBLE);
                viewHolder.btnPlayNow.setVisibility(View.GONE);
                viewHolder.btnDownload.setVisibility(View.GONE);
                viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                    }
                });
            } else {
                viewHolder.btnBuy.setVisibility(View.GONE);
            }


            // A setting of 1 shows the description in place of the waveform. The description falls
            // back to the caption, and if both are blank the label keeps its inflated text.
            if (AppUtils.getAapSetting() != null && AppUtils.getAapSetting().isWaveform_or_description() == 1) {
                viewHolder.tvAudioDescri.setVisibility(View.VISIBLE);
                if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getAap_description())) {
                    viewHolder.tvAudioDescri.setText(item.getContent().getAap_description());
                } else {
                    if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getCaption())) {
                        viewHolder.tvAudioDescri.setText(item.getContent().getCaption());
                    }
                }
                viewHolder.waveFormLayout.setVisibility(View.GONE);
            } else {
                viewHolder.tvAudioDescri.setVisibility(View.GONE);
                viewHolder.waveFormLayout.setVisibility(View.VISIBLE);
            }

            // Not every layout has this view. It is shown only for self-published content when the
            // user's verified flag reads "true", in any letter case.
            if (viewHolder.ivMoreOptions != null) {
                MainUser mainUser = AppSession.getInstance().getMainUser();
                if (item.getContent().isSelf_published() && !StringUtils.isBlank(mainUser.getVerified()) && mainUser.getVerified().equalsIgnoreCase("true")) {
                    viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                    viewHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DiscussionChatFragmentwithCardUi.this.showMoreOptionsPopup(item, v);
                        }
                    });

                    if (item.getThemeInfo() != null && item.getThemeInfo().getCard_title_color() != null) {
                        // Color.parseColor throws IllegalArgumentException for a colour string it
                        // cannot parse.
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(item.getThemeInfo().getCard_title_color()));
                    } else {
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions);
                    }
                } else {
                    viewHolder.ivMoreOptions.setVisibility(View.GONE);
                }
            }
            // Any non-null last update time marks the card as edited.
            if(item.getLastUpdateTime() != null) {
                viewHolder.ivEdited.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivEdited.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * New AAP Album and Playlist Card View Item
         */
        private View getAdvanceAudioPlaylistView(NewsFeedItem item) {
            int resId = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_audio_playlist_new : R.layout.item_newsfeed_audio_playlist;
            View convertView = View.inflate(getContext(), resId, null);
            final AdvanceAudioPlaylistViewHolder viewHolder = new AdvanceAudioPlaylistViewHolder(convertView);
            convertView.setTag(viewHolder);

            populateUserInfoAAP(item, viewHolder);
            populateDiscussionDetails(item, viewHolder, convertView);
            populateThemeInfo(item, viewHolder, viewHolder.btnListenToPlaylist);
            setTextColor(viewHolder.localTextViews, item);
            ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), viewHolder.ivAudioImage);
            viewHolder.ivCardActionMenu.setVisibility(View.GONE);

            viewHolder.tvPlaylistName.setText(item.getContent().getTitle());
            if(item.isAudioAlbum()){
                // For albums the button text gets the app's own word for an album filled in.
                viewHolder.btnListenToPlaylist.setText(String.format(getContext().getString(R.string.listen_to_album), AppUtils.getAlbumDynamicName(getContext())));
            }
            else{
                viewHolder.btnListenToPlaylist.setText(getContext().getString(R.string.listen_to_playlist));
            }

            final String releaseDate = DateUtils.formatReleaseDate(item.getCardDateAsString());
            final String songOrTrackText = AppDelegate.getInstance().getSongName(getContext());

            // The count is always 1. With a date the format gets (1, song or track word, date);
            // without one it reads, for example, "1 track".
            viewHolder.tvSongCountAndReleaseDate.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(releaseDate)) {
                viewHolder.tvSongCountAndReleaseDate.setText(getContext().getString(R.string.song_value_date_text, 1, songOrTrackText, releaseDate));
            } else {
                viewHolder.tvSongCountAndReleaseDate.setText("1 " + songOrTrackText);
            }

            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            };

            viewHolder.btnListenToPlaylist.setOnClickListener(clickListener);
            viewHolder.audioImageLayout.setOnClickListener(clickListener);

            return convertView;
        }

        /**
         * Audio track card item
         */
        private View getAudioView(NewsFeedItem item) {

            int resId = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_audio_new : R.layout.item_newsfeed_audio;
            View convertView = View.inflate(getContext(), resId, null);
            final AudioTrackViewHolder viewHolder = new AudioTrackViewHolder(convertView);
            convertView.setTag(viewHolder);
            populateUserInfo(item, viewHolder);
            populateThemeInfo(item, viewHolder, viewHolder.btnBuy);
            populateDiscussionDetails(item, viewHolder, convertView);
            setTextColor(viewHolder.localTextViews, item);
            viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(item.getContent().getImages().getPromo().getOriginalUrl(), viewHolder.ivAudioImage);
            roundProgress = viewHolder.roundProgressWav;
            viewHolder.tvAudioName.setText(item.getContent().getName());
            viewHolder.tvCaption.setText(item.getContent().getCaption());

            if (!StringUtils.isBlank(item.getContent().getGooglePlayUrl())) {
                viewHolder.btnBuy.setVisibility(View.GONE);
                viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                    }
                });

            } else {
                viewHolder.btnBuy.setVisibility(View.GONE);
            }

            ivAudioPlayerState = viewHolder.ivAudioPlayerState;
            audioProgressBar = viewHolder.audioProgressBar;
            tvAudioDuration = viewHolder.tvAudioDuration;

            if (!item.getContent().isPlaying()) {
                viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
            } else {
                viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
            }

            // While buffering, the play/pause icon is swapped for the spinner.
            if (item.getContent().isBufering()) {
                viewHolder.ivAudioPlayerState.setVisibility(View.GONE);
                viewHolder.audioProgressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivAudioPlayerState.setVisibility(View.VISIBLE);
                viewHolder.audioProgressBar.setVisibility(View.GONE);
            }

            // A known progress max, in milliseconds, takes priority over the stored duration. For
            // example 215999 ms becomes 215 s, because integer division drops the remainder.
            int duration = 0;
            if (item.getContent().getProgressMaxTime() > 0) {
                // convert milliseconds to seconds
                duration = (int) (item.getContent().getProgressMaxTime() / 1000);
            } else {
                duration = item.getContent().getDuration();
            }
            String strDuration = AppUtils.getFormatedDuration(duration);
            if (!StringUtils.isBlank(strDuration)) {
                viewHolder.tvAudioDuration.setText(strDuration);
                viewHolder.tvAudioDuration.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvAudioDuration.setText("");
                viewHolder.tvAudioDuration.setVisibility(View.GONE);
            }
            if (item.getContent().isRunningMediaState()) {
                // A max of 100 is taken as not yet set, so the max becomes progressMaxTime only
                // once. Progress is then in the same units as that max.
                if (viewHolder.roundProgressWav.getMax() == 100) {
                    viewHolder.roundProgressWav.setMax(item.getContent().getProgressMaxTime());
                }
                viewHolder.roundProgressWav.setProgress(item.getContent().getProgressTimeChanged());
            }

            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            };
            // The round progress view rides on the tag so the shared click handler can reach this
            // card's progress view from the clicked view.
            viewHolder.audioImageLayout.setTag(viewHolder.roundProgressWav);
            viewHolder.audioImageLayout.setOnClickListener(clickListener);
            viewHolder.ivCardActionMenu.setOnClickListener(clickListener);
            return convertView;
        }

        /**
         * Video card item
         */
        private View getVideoView(NewsFeedItem item, final boolean isAd) {

            // In metadata mode the whole card comes from getVideoViewWithMetaData, and isAd is not
            // passed on.
            if (isMetaDataEnabled) {
                return getVideoViewWithMetaData(item);
            }
            int resId = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_video_new : R.layout.item_newsfeed_video;
            View convertView = View.inflate(getContext(), resId, null);
            final VideoTrackViewHolder viewHolder = new VideoTrackViewHolder(convertView);
            convertView.setTag(viewHolder);
            // set the tint color of Vr video icon
            AppUtils.changeImageViewTintColor(getContext(), viewHolder.vrVidIcon);
            // Only the bottom padding is cleared; the other sides keep their layout values. Some
            // layouts lack cardLayout.
            if (viewHolder.cardLayout != null) {
                viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
            }
            populateUserInfo(item, viewHolder);
            populateDiscussionDetails(item, viewHolder, convertView);
            populateCardImageInfo(item, viewHolder, convertView);
            setSponseredTextIfAd(isAd, item, viewHolder.tvUserSubHeaderText);
            // The call-to-action button starts hidden, even though a listener and theme are
            // applied to it further down.
            viewHolder.callToActionButton.setVisibility(View.GONE);
            viewHolder.tvVideoTitle.setText(item.getContent().getTitle());

            // set caption
            if (!StringUtils.isBlank(item.getContent().getCaption())) {
                viewHolder.tvVideoCaption.setVisibility(View.VISIBLE);
                viewHolder.tvVideoCaption.setText(item.getContent().getCaption());
            } else {
                viewHolder.tvVideoCaption.setVisibility(View.GONE);
            }
            ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
            if (item.getContent().isVREnabled()) {
                viewHolder.vrVidIcon.setVisibility(View.VISIBLE);
                // The VR icon image is fetched only when one is configured. Otherwise the tinted
                // icon from the layout stays.
                if(obvomexClient.getVr_video_icon() != null && !obvomexClient.getVr_video_icon().equals("")) {
                    ImageLoader.getInstance().loadImage(obvomexClient.getVr_video_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
                        {
                            super.onLoadingComplete(imageUri, view, bitmap);
                            // A failed load leaves the icon already shown.
                            if (bitmap == null) {
                                return;
                            }
                            viewHolder.vrVidIcon.setImageBitmap(bitmap);
                        }
                    });
                }
            } else {
                viewHolder.vrVidIcon.setVisibility(View.GONE);
            }
            if(item.getContent().isEnable_live_streaming()) {
                viewHolder.liveVrConatiner.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(obvomexClient.getLive_streaming_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
                    {
                        super.onLoadingComplete(imageUri, view, bitmap);
                        // A failed load leaves the icon already shown.
                        if (bitmap == null) {
                            return;
                        }
                        viewHolder.liveStreamingIcon.setImageBitmap(bitmap);
                    }
                });
            } else {
                viewHolder.liveVrConatiner.setVisibility(View.GONE);
            }
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            };

            viewHolder.videoLayout.setOnClickListener(clickListener);
            viewHolder.callToActionButton.setOnClickListener(clickListener);
            setTextColor(viewHolder.localTextViews, item);
            populateThemeInfo(item, viewHolder, viewHolder.callToActionButton);

            // Same rule as the audio card: shown only for self-published content with the user's
            // verified flag "true".
            if (viewHolder.ivMoreOptions != null) {
                MainUser mainUser = AppSession.getInstance().getMainUser();
                if (item.getContent().isSelf_published() && !StringUtils.isBlank(mainUser.getVerified()) && mainUser.getVerified().equalsIgnoreCase("true")) {
                    viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                    viewHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DiscussionChatFragmentwithCardUi.this.showMoreOptionsPopup(item, v);
                        }
                    });
                    if (item.getThemeInfo() != null && item.getThemeInfo().getCard_title_color() != null) {
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(item.getThemeInfo().getCard_title_color()));
                    } else {
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions);
                    }
                } else {
                    viewHolder.ivMoreOptions.setVisibility(View.GONE);
                }
            }
            if(item.getLastUpdateTime() != null) {
               viewHolder.ivEdited.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivEdited.setVisibility(View.GONE);
            }

            return convertView;
        }

        // endregion

}
