package com.obvomex.ObvoMex.ui.fragment.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.CustomViewPager;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {
    private static ImageView cardivLike;
    private static TextView like_comment_textView;
    private static TextView tvComment_Count;
    private static TextView tvLike_Count;

    private static class AdvanceAudioTrackViewHolder extends BaseViewHolder {
        View audioImageLayout;
        Button btnAddToPlaylist;
        Button btnBuy;
        Button btnDownload;
        Button btnPlayNow;
        ProgressBar downloadProgressBar;
        ImageView ivAudioImage;
        ImageView ivAudioPlayerState;
        ImageView ivEdited;
        View waveFormLayout;
        RoundProgress roundProgressWav;
        TextView tvAlbumNameAAP;
        TextView tvAudioDescri;
        TextView tvAudioDuration;
        TextView tvAudioName;
        TextView tvReleaseDate;

        private AdvanceAudioTrackViewHolder(View convertView) {
            super(convertView);
            this.audioImageLayout = convertView.findViewById(R.id.audioImageLayout);
            this.ivAudioImage = (ImageView) convertView.findViewById(R.id.ivAudioImage);
            this.ivAudioPlayerState = (ImageView) convertView.findViewById(R.id.ivAudioPlayerState);
            this.roundProgressWav = (RoundProgress) convertView.findViewById(R.id.blue_progress_bar);
            this.tvAudioName = (TextView) convertView.findViewById(R.id.tvAudioName);
            this.tvAlbumNameAAP = (TextView) convertView.findViewById(R.id.tvAlbumName);
            this.tvAudioDuration = (TextView) convertView.findViewById(R.id.tvAudioDuration);
            this.tvReleaseDate = (TextView) convertView.findViewById(R.id.tvReleaseDate);
            this.btnAddToPlaylist = (Button) convertView.findViewById(R.id.btnAddToPlaylist);
            this.btnPlayNow = (Button) convertView.findViewById(R.id.btnPlayNow);
            this.btnBuy = (Button) convertView.findViewById(R.id.btnBuy);
            this.btnDownload = (Button) convertView.findViewById(R.id.btn_download);
            this.downloadProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_download);
            this.tvAudioDescri = (TextView) convertView.findViewById(R.id.tvAudioDescri);
            this.waveFormLayout = convertView.findViewById(R.id.waveFormLayout);
            this.ivEdited = (ImageView) convertView.findViewById(R.id.iv_edited);
            // These are added after the base constructor has added its own text views, so the list
            // holds the base views first.
            this.localTextViews.add(this.tvAudioName);
            this.localTextViews.add(this.tvAlbumNameAAP);
            this.localTextViews.add(this.tvAudioDescri);
            this.localTextViews.add(this.tvAudioDuration);
            this.localTextViews.add(this.tvReleaseDate);
        }
    }

    private static abstract class BaseViewHolder {
        View cardLayout;
        View cardShadow;
        ImageView ivCardActionMenu;
        ImageView ivComment;
        ImageView ivImage;
        ImageView ivLike;
        ImageView ivMoreOptions;
        ImageView ivPhoto;
        View locked_layout;
        ImageView ivUserPicture;
        ImageView ivUserPictureSquare;
        ImageView ivVideoPlayerState;
        public ArrayList<TextView> localTextViews = new ArrayList<>();
        View discussionActionsLayout;
        View userProfileLayout;
        TextView tvUserName;
        TextView tvUserSubHeaderText;
        TextView tvDivisionView;
        TextView tvCommentCount;
        TextView tvChallengeEarnText;
        TextView tvComment;
        TextView tvLikeCount;
        TextView tvTime;
        TextView tap_to_join_text;
        TextView vip_only_text;
        private TagView tagView;
        LinearLayout userTitleLayout;
        ProgressBar pbImageLoading;
        RelativeLayout relativeLayoutSocial;
        ImageView ivThumbnail;
        ImageView ivSocialBlur1;
        ImageView ivSocialBlur2;
        View divider_newsfeeditem;
        LinearLayout access_level_overlay;


        View rootView;
        ImageView ivVipIconOverlay;

        /**
         * A card layout may lack some of these ids, so any of these fields can be null. Only the
         * views checked below are guarded.
         */
        private BaseViewHolder(View convertView) {
            rootView = convertView;
            this.cardShadow = convertView.findViewById(R.id.cardShadow);
            this.divider_newsfeeditem = convertView.findViewById(R.id.divider_newsfeeditem);
            // The shadow and divider are hidden whenever the inflated layout has them.
            if (cardShadow != null) {
                cardShadow.setVisibility(View.GONE);
            }
            this.divider_newsfeeditem = convertView.findViewById(R.id.divider_newsfeeditem);
            if (divider_newsfeeditem != null) {
                divider_newsfeeditem.setVisibility(View.GONE);
            }
            userProfileLayout = convertView.findViewById(R.id.userProfileLayout);
            discussionActionsLayout = convertView.findViewById(R.id.actionsLayout);
            tagView = (TagView) convertView.findViewById(R.id.tag_group);
            ivUserPicture = (ImageView) convertView.findViewById(R.id.ivUserPicture);
            tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            tvUserSubHeaderText = (TextView) convertView.findViewById(R.id.tvUserLevel);
            ivUserPictureSquare = (ImageView) convertView.findViewById(R.id.ivUserPictureSquare);
            tvDivisionView = (TextView) convertView.findViewById(R.id.tvDivisionView);
            tvTime = (TextView) convertView.findViewById(R.id.ivtvTime);
            userTitleLayout = (LinearLayout) convertView.findViewById(R.id.user_title_layout);
            ivMoreOptions = (ImageView) convertView.findViewById(R.id.iv_more_options);
            tvChallengeEarnText = (TextView) convertView.findViewById(R.id.tvChallengeEarnText);
            cardLayout = convertView.findViewById(R.id.cardLayout);
            tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            ivLike = (ImageView) convertView.findViewById(R.id.ivLike);
            tvLikeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
            // These static fields are shared by every instance of the fragment and are overwritten
            // by each holder constructed, so they always point at the most recently built card's
            // views.
            like_comment_textView = tvComment;
            cardivLike = ivLike;
            tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            ivComment = (ImageView) convertView.findViewById(R.id.ivComment);
            // The comment icon is shown only when the new card layout is enabled.
            if (ivComment != null) {
                if (Constants.IS_NEW_CARD_LAYOUT) {
                    ivComment.setVisibility(View.VISIBLE);
                } else {
                    ivComment.setVisibility(View.GONE);
                }
            }
            ivCardActionMenu = (ImageView) convertView.findViewById(R.id.ivCardActionMenu);
            // Like the statics above, these end up holding the views of the last holder built, not
            // of any particular card.
            tvLike_Count = tvLikeCount;
            tvComment_Count = tvCommentCount;
            ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            ivSocialBlur1 = (ImageView) convertView.findViewById(R.id.ivBlurSocial);
            ivSocialBlur2 = (ImageView) convertView.findViewById(R.id.ivBlurSocial_copy);
            ivPhoto = (ImageView) convertView.findViewById(R.id.ivImage_photo);
            ivThumbnail = (ImageView) convertView.findViewById(R.id.ivImage_thumb);
            relativeLayoutSocial = (RelativeLayout) convertView.findViewById(R.id.rlParent);
            pbImageLoading = (ProgressBar) convertView.findViewById(R.id.pbImageLoading);

            access_level_overlay = (LinearLayout) convertView.findViewById(R.id.access_level_overlay);

            ivVipIconOverlay = (ImageView) convertView.findViewById(R.id.ivVipIconOverlay);
            vip_only_text = (TextView) convertView.findViewById(R.id.vip_only_text);
            tap_to_join_text = (TextView) convertView.findViewById(R.id.tap_to_join_text);

            ivVideoPlayerState = (ImageView) convertView.findViewById(R.id.ivVideoPlayerState);
            locked_layout = (View) convertView.findViewById(R.id.locked_layout);

            // These four views are added even if the layout lacks them, so the list can hold
            // nulls. tvChallengeEarnText is added only when present.
            this.localTextViews.add(this.tvUserName);
            this.localTextViews.add(this.tvUserSubHeaderText);
            this.localTextViews.add(this.tvComment);
            this.localTextViews.add(this.tvTime);
            if (tvChallengeEarnText != null) {
                this.localTextViews.add(tvChallengeEarnText);
            }
        }
    }


    /**
     * Fragment class for each picture
     **/

    @SuppressLint("ValidFragment")
    public class ImageSlideFragment extends Fragment {
        CoverPhotoBean coverPhoto;
        ProgressBar imageProgressBar;

        public ImageSlideFragment() {
        }

        public ImageSlideFragment(CoverPhotoBean coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            ViewGroup rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_item_gallery_image, container, false);
            ImageView imageView = (ImageView) rootView
                    .findViewById(R.id.item_gallery_image);
            imageProgressBar = (ProgressBar) rootView.findViewById(R.id.pbImageLoadingGallery);
            // coverPhoto must be set through the one-argument constructor; the no-argument one
            // leaves it null.
            if (!StringUtils.isBlank(coverPhoto.getThumbnail_url())) {
                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                };
                ImageHelper.displayDefaultImageWithListener(coverPhoto.getThumbnail_url(), imageView, imageLoadingListener);
            } else {
                // With no thumbnail URL no load starts, so no callback would ever hide the
                // progress bar.
                imageProgressBar.setVisibility(View.GONE);
            }
            return rootView;
        }
    }

    private class SliderAdapter extends PagerAdapter {
        List<CoverPhotoBean> coverPhoto;
        ProgressBar imageProgressBar;

        SliderAdapter(List<CoverPhotoBean> coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        @Override
        public int getCount() {
            return coverPhoto.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = layoutInflater.inflate(R.layout.fragment_item_gallery_image, null);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.item_gallery_image);
            imageProgressBar = (ProgressBar) rootView.findViewById(R.id.pbImageLoadingGallery);
            if (!StringUtils.isBlank(coverPhoto.get(position).getThumbnail_url())) {
                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                };
                ImageHelper.displayDefaultImageWithListener(coverPhoto.get(position).getThumbnail_url(), imageView, imageLoadingListener);
            } else {
                // With no thumbnail URL no load starts, so no callback would ever hide the
                // progress bar.
                imageProgressBar.setVisibility(View.GONE);
            }
            // The page must be added to the container here; the pager does not add it.
            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((CustomViewPager) container).removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself, so identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * Loads the messages for one conversation only, and only after a matching
     * "DISCUSSION_MESSAGES" broadcast has named the ids to fetch.
     */
    private static class MessagesLoader extends BaseLoader<DiscussionMessage> {
        private final String mConversationId;
        private final OffsetCounter offset;
        /**
         * Holds up to 10 ids from the latest matching broadcast. Only the first lastSyncItemsCount
         * entries are meaningful.
         */
        private final String[] lastSyncItems = new String[10];
        /**
         * Set once when the loader is built and passed unchanged to every query.
         */
        private Date lastSyncDate = new Date();
        /**
         * -1 means no broadcast has been accepted yet. loadInBackground returns an empty list
         * until a broadcast brings at least one id.
         */
        private int lastSyncItemsCount = -1;

        public MessagesLoader(Context context, String conversationId, OffsetCounter offset) {
            super(context);
            this.mConversationId = conversationId;
            this.offset = offset;
        }

        @Override
        protected BroadcastReceiver createObserver() {
            return new BaseObserver<List<DiscussionMessage>>(this, "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES") {
                @Override
                protected boolean isChanged(Intent intent) {
                    try {
                        String groupId = intent.getStringExtra("groupID");
                        String[] items = intent.getStringArrayExtra("items");

                        // A null or different groupID counts as unchanged and leaves the previous
                        // sync state as it was.
                        if (!mConversationId.equals(groupId)) {
                            return false;
                        }

                        // Clearing before the copy keeps no ids from an earlier, longer broadcast
                        // past the new count. This step runs only after the group check, so
                        // broadcasts for other conversations never touch the buffer.
                        Arrays.fill(lastSyncItems, null);
                        // A missing "items" extra makes this throw; the catch below logs it and
                        // reports no change.
                        lastSyncItemsCount = items.length;

                        if (lastSyncItemsCount > 0) {
                            System.arraycopy(items, 0, lastSyncItems, 0, items.length);
                        }
                        // The group check above has already passed, so this is always true here.
                        return mConversationId.equals(groupId);
                    } catch (Exception e) {
                        AndroidLogger.logAAPMessage(e.getMessage());
                    }
                    return false;

                }
            };
        }

        @Override
        public List<DiscussionMessage> loadInBackground() {
            // A count of -1 (no broadcast yet) or 0 (empty broadcast) skips both the database read
            // and marking the discussion as read.
            if (lastSyncItemsCount <= 0) {
                return new ArrayList<>();
            }
            // Marking as read happens before the fetch and only when there are synced ids to load.
            AppDelegate.getDataContext().markAsReadDiscussion(mConversationId);
            // The offset is read from the counter at load time, not when the loader was built.
            return AppDelegate.getDataContext().getDiscussionMessages(mConversationId, offset.getOffset(), lastSyncDate, lastSyncItems, lastSyncItemsCount);
        }
    }

    private interface OffsetCounter {
        public int getOffset();
    }

}
