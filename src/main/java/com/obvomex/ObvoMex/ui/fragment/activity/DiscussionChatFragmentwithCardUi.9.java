package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.util.List;

/**
 * A discussion chat fragment that builds feed item cards, either photo gallery, GIF or poll. Each
 * card uses the old or the new layout depending on cardLayoutView.
 */
@SuppressWarnings("unchecked")
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener,
        IDialogListener,
        Popup.DefaultPopupClickListener
{
    /**
     * Strings and drawables come from here. It must be set before any card view is built.
     */
    private Activity mActivity;
    /**
     * This width is the basis for the gallery slider height.
     */
    private int width;
    /**
     * This chooses between the old and the new card layouts. Null behaves as OLD_CARD.
     */
    public CardLayout cardLayoutView;

    public enum CardLayout
    {
        OLD_CARD,
        NEW_CARD
    }

    ///////////////////////////////////////////////////////////////////////////
    // ListView functions
    ///////////////////////////////////////////////////////////////////////////
    private View getPhotoGalleryView(final NewsFeedItem item)
    {
        // Any value other than NEW_CARD, including null, inflates the old layout.
        final View convertView = View.inflate(getContext(), (cardLayoutView == CardLayout.NEW_CARD) ? R.layout.item_news_feed_photogallery_new : R.layout.item_news_feed_photogallery, null);
        final PhotoGalleryViewHolder photoGalleryViewHolder = new PhotoGalleryViewHolder(convertView);

        convertView.setTag(photoGalleryViewHolder);

        if (photoGalleryViewHolder.cardLayout != null)
        {
            // Only the bottom padding is zeroed, and the other three sides keep their values. The
            // null check covers layouts that have no cardLayout view.
            photoGalleryViewHolder.cardLayout.setPadding(photoGalleryViewHolder.cardLayout.getPaddingLeft(), photoGalleryViewHolder.cardLayout.getPaddingTop(), photoGalleryViewHolder.cardLayout.getPaddingRight(), 0);
        }

        ViewGroup.LayoutParams layoutParams = photoGalleryViewHolder.slideViewPager.getLayoutParams();
        // The slider gets a 16:9 height derived from the width field, e.g. 1080 px wide gives
        // (int)(1080 * 0.5625) = 607 px, with the fraction truncated. The params object is changed
        // in place rather than set again.
        layoutParams.height = (int)(width * 0.5625);
        photoGalleryViewHolder.slideViewPager.invalidate();

        populateUserInfo(item, photoGalleryViewHolder);
        populateDiscussionDetails(item, photoGalleryViewHolder, convertView);
        populateThemeInfoTrivia(item, photoGalleryViewHolder, photoGalleryViewHolder.btnViewGallery, photoGalleryViewHolder.btnCallToActionGallery);
        photoGalleryViewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        photoGalleryViewHolder.tvGalleryTitle.setText(item.getContent().getTitle());
        photoGalleryViewHolder.btnCallToActionGallery.setVisibility(View.GONE);

        // Only a count of exactly 1 takes the singular label, so zero and all larger counts read
        // as plural.
        String photoLabel = (item.getContent().getGallery_images_count() == 1) ? mActivity.getString(R.string.photo) : mActivity.getString(R.string.photos);

        if (!StringUtils.isBlank(item.getContent().getCaption()))
        {
            photoGalleryViewHolder.tvGalleryCaption.setVisibility(View.VISIBLE);
            photoGalleryViewHolder.tvGalleryCaption.setText(item.getContent().getCaption());
        }
        else
        {
            photoGalleryViewHolder.tvGalleryCaption.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(item.getContent().getCallToAction()))
        {
            photoGalleryViewHolder.btnViewGallery.setText(item.getContent().getCallToAction());
        }
        else
        {
            // Fallback text is the view-gallery label, the image count and the photo label, joined
            // by single spaces.
            photoGalleryViewHolder.btnViewGallery.setText(mActivity.getString(R.string.view_gallery) + " " + item.getContent().getGallery_images_count() + " " + photoLabel);
        }

        final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The cap is half the whole display width from system metrics, e.g. 1080 px gives 540 px.
        photoGalleryViewHolder.btnViewGallery.setMaxWidth(screenWidth / 2);

        final SliderAdapter sliderAdapter = new SliderAdapter(item.getContent().getCover_images());
        photoGalleryViewHolder.slideViewPager.setAdapter(sliderAdapter);

        // Page dots only make sense with two or more slides.
        if (sliderAdapter.getCount() > 1)
        {
            photoGalleryViewHolder.dotLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            photoGalleryViewHolder.dotLayout.setVisibility(View.GONE);
        }

        // Dots are built even for a single slide. They stay hidden by the visibility set above.
        final ImageView[] dots = setUiPageViewController(photoGalleryViewHolder.dotLayout, sliderAdapter, item.getThemeInfo().getCard_sub_text_color());

        photoGalleryViewHolder.slideViewPager.setPagingEnabled(true);
        photoGalleryViewHolder.slideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            /**
             * On change of page.
             *
             * @param position Page current position.
             */
            public void onPageSelected(int position)
            {
                if (sliderAdapter.getCount() > 1)
                {
                    // change icon color.
                    for (int i = 0; i < sliderAdapter.getCount(); i++)
                    {
                        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.non_selected_item_dot);
                        // Every dot is reset to the unselected drawable tinted with the card
                        // sub-text color, then only the current page's dot gets the selected one.
                        // The color string must be one Color.parseColor accepts, or this throws.
                        drawable.setColorFilter(Color.parseColor(item.getThemeInfo().getCard_sub_text_color()), PorterDuff.Mode.SRC_OVER);
                        // dots is indexed by page, so it must have one entry per adapter page.
                        dots[i].setImageDrawable(drawable);
                    }

                    Drawable drawable = mActivity.getResources().getDrawable(R.drawable.selected_item_dot);
                    Drawable newDrawable = AppUtils.changeDrawableSolidColor(mActivity, drawable);
                    dots[position].setImageDrawable(newDrawable);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        photoGalleryViewHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, photoGalleryViewHolder);
            }
        });

        setTextColor(photoGalleryViewHolder.localTextViews, item);
        // This runs again after setTextColor, so whatever it sets on the two gallery buttons is
        // applied last.
        populateThemeInfoTrivia(item, photoGalleryViewHolder, photoGalleryViewHolder.btnViewGallery, photoGalleryViewHolder.btnCallToActionGallery);
        return convertView;
    }

    private View getGIFView(final NewsFeedItem item, final boolean isSuitableAd)
    {
        final View convertView = View.inflate(getContext(), (cardLayoutView == CardLayout.NEW_CARD) ? R.layout.item_news_feed_gif_new : R.layout.item_news_feed_gif, null);

        final GIFViewHolder gifViewHolder = new GIFViewHolder(convertView);
        convertView.setTag(gifViewHolder);

        if (gifViewHolder.cardLayout != null)
        {
            gifViewHolder.cardLayout.setPadding(gifViewHolder.cardLayout.getPaddingLeft(), gifViewHolder.cardLayout.getPaddingTop(), gifViewHolder.cardLayout.getPaddingRight(), 0);
        }
        // Both quiz buttons take the primary color configured for the app.
        gifViewHolder.btnStartQuiz.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        gifViewHolder.btnCompleteQuiz.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        populateUserInfo(item, gifViewHolder);
        populateDiscussionDetails(item, gifViewHolder, convertView);
        setSponseredTextIfAd(isSuitableAd, item, gifViewHolder.tvUserSubHeaderText);

        //Hide GIF call to action button
        gifViewHolder.callToActionGIF.setVisibility(View.GONE);

        if (!StringUtils.isBlank(item.getContent().getTitle()))
        {
            gifViewHolder.tvTitle.setVisibility(View.VISIBLE);
            gifViewHolder.tvTitle.setText(item.getContent().getTitle());
        }
        else
        {
            gifViewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(item.getContent().getCaption()))
        {
            gifViewHolder.tvDescription.setVisibility(View.VISIBLE);
            gifViewHolder.tvDescription.setText(item.getContent().getCaption());
        }
        else
        {
            gifViewHolder.tvDescription.setVisibility(View.GONE);
        }

        setTextColor(gifViewHolder.localTextViews, item);
        // GIF content is filled in last, after the texts and their colors are set.
        populateGIFInfo(item, gifViewHolder, convertView);
        return convertView;
    }

    private View getPollView(final NewsFeedItem item)
    {
        final View convertView = LayoutInflater.from(getContext()).inflate((cardLayoutView == CardLayout.NEW_CARD) ? R.layout.item_newsfeed_polls_new : R.layout.item_newsfeed_polls, null);
        final PollsViewHolder pollsViewHolder = new PollsViewHolder(convertView);
        convertView.setTag(pollsViewHolder);

        if (pollsViewHolder.cardLayout != null)
        {
            pollsViewHolder.cardLayout.setPadding(pollsViewHolder.cardLayout.getPaddingLeft(), pollsViewHolder.cardLayout.getPaddingTop(), pollsViewHolder.cardLayout.getPaddingRight(), 0);
        }

        populateUserInfo(item, pollsViewHolder);
        populateDiscussionDetails(item, pollsViewHolder, convertView);
        populateCardImageInfo(item, pollsViewHolder, convertView);
        populateThemeInfoPoll(item, pollsViewHolder, pollsViewHolder.btnVote, pollsViewHolder.btnVoted, null);
        pollsViewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        if (!StringUtils.isBlank(item.getContent().getCaption()))
        {
            pollsViewHolder.tvQuizCaption.setVisibility(View.VISIBLE);
            pollsViewHolder.tvQuizCaption.setText(item.getContent().getCaption());
        }
        else
        {
            pollsViewHolder.tvQuizCaption.setVisibility(View.GONE);
        }

        final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        pollsViewHolder.btnVoted.setMaxWidth(screenWidth / 2);

        // Completion is looked up by the item id as a string. It decides between the results view
        // and the voting view below.
        boolean hasCompletedPoll = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(item.getId()));

        final List<PollsOptionContent> pollsOptionContentlist = item.getContent().getOptions();
        String coins_name = this.getString(R.string.label_coins);

        // The resource label is used as the coin name unless a client exists with a non-blank
        // coins name.
        if ((AppSession.getInstance().getObvoMexClient() != null) && (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())))
        {
            coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        if (hasCompletedPoll)
        {
            pollsViewHolder.tvPollEarnText.setVisibility(View.GONE);
            pollsViewHolder.ivPollCoin.setVisibility(View.GONE);

            //Poll Result Label
            pollsViewHolder.tvPollTitle.setText(getString(R.string.poll_result_label) + " " + item.getContent().getTitle());
            if (item.getContent().getTotal_points() > 0)
            {
                pollsViewHolder.tvpollRewardpoints.setText(getString(R.string.earned_label) + " " + StringUtils.formatRelativeNumber(item.getContent().getTotal_points()) + " "
                        + AppSession.getInstance().getObvoMexClient().getCoins_name().toUpperCase() + "!");
                pollsViewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
            }
            else
            {
                pollsViewHolder.tvpollRewardpoints.setVisibility(View.GONE);
            }

            pollsViewHolder.btnVote.setVisibility(View.GONE);
            pollsViewHolder.btnVoted.setVisibility(View.VISIBLE);

            // A completed poll shows the earn-more text only when an ad follow-up is allowed.
            if (item.getContent().isAllow_ad_followup())
            {
                pollsViewHolder.btnVoted.setText(R.string.earn_more_point);
            }
            else
            {
                pollsViewHolder.btnVoted.setText(getString(R.string.voted_text));
            }
        }
        else //If user not yet vote
        {
            if (AppSession.getInstance().getObvoMexClient() != null)
            {
                ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), pollsViewHolder.ivPollCoin);
            }

            pollsViewHolder.tvPollTitle.setText(item.getContent().getTitle());
            if (item.getContent().getTotal_points() > 0)
            {
                pollsViewHolder.tvPollEarnText.setVisibility(View.VISIBLE);
                pollsViewHolder.ivPollCoin.setVisibility(View.VISIBLE);
                double earnPoints = item.getContent().getTotal_points();
                pollsViewHolder.tvpollRewardpoints.setText(StringUtils.formatRelativeNumber(earnPoints, 1000000L, 2) + " " + coins_name);
                pollsViewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
            }
            else
            {
                pollsViewHolder.tvPollEarnText.setVisibility(View.GONE);
                pollsViewHolder.ivPollCoin.setVisibility(View.GONE);
                pollsViewHolder.tvpollRewardpoints.setVisibility(View.GONE);
            }

            pollsViewHolder.btnVote.setVisibility(View.VISIBLE);
            pollsViewHolder.btnVoted.setVisibility(View.GONE);
        }

        // The stored choice is keyed by both the current user id and the item id.
        final long choosenPollOptionId = ObvomexPrefs.getAppPrefs(getContext()).getChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId());
        // The layout has four option rows. Rows from size up to pollCount are hidden, so an empty
        // list hides all four. The code assumes no more than pollCount options, since each option
        // is indexed straight into optionHolderArray.
        final int pollCount = 4;
        final int size = pollsOptionContentlist.size();

        // If options are less than 4, hide empty options
        for (int i = size; i < pollCount; i++)
        {
            pollsViewHolder.optionHolderArray[i].pollOptionView.setVisibility(View.GONE);
        }

        for (int i = 0; i < size; i++)
        {
            final PollsOptionContent pollsOptionContent = pollsOptionContentlist.get(i);
            final PollOptionHolder pollOptionView = pollsViewHolder.optionHolderArray[i];
            pollOptionView.pollOptionView.setVisibility(View.VISIBLE);
            pollOptionView.pollDescription.setText(pollsOptionContent.getDescription());

            //Populate poll image
            populatePollImageInfo(pollsOptionContent, pollOptionView, i);

            //Restore Checked or UnChecked
            if (item.getContent().getIndexOfChoosenPollOptionId() == i)
            {
                Drawable checkedDrawable = getPollCheckedDrawable();
                checkedDrawable = AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_checkbox_selected_bg, R.id.wl_checkbox_sel_bg_shape);
                pollOptionView.ivTickImage.setImageDrawable(checkedDrawable);
            }
            else
            {
                pollOptionView.ivTickImage.setImageDrawable(getPollUncheckedDrawable());
            }

            // If user completed poll, show progress
            if (hasCompletedPoll)
            {
                Drawable pollProgressDrawable;

                // The highlighted bar uses the option id stored in prefs for this user and item.
                // The tick above uses the item's own chosen index, so the two can differ.
                if (choosenPollOptionId == pollsOptionContent.get_id())
                {
                    pollProgressDrawable = AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_percentage_progress_bar_blue, android.R.id.progress);
                }
                else
                {
                    pollProgressDrawable = getContext().getResources().getDrawable(R.drawable.poll_percentage_progress_bar_grey);
                }

                pollOptionView.percentageDisplay.setProgressDrawable(pollProgressDrawable);
                // The same value drives the bar and the label. For example, 42 sets progress to 42
                // and the label reads "42%".
                pollOptionView.percentageDisplay.setProgress(pollsOptionContent.getPercentage());
                pollOptionView.tvPercentage.setText(pollsOptionContent.getPercentage() + "%");
                // INVISIBLE rather than GONE keeps the tick's space, so the row layout does not
                // shift when results replace the checkbox.
                pollOptionView.ivTickImage.setVisibility(View.INVISIBLE);
                pollOptionView.tvPercentage.setVisibility(View.VISIBLE);
                pollOptionView.percentageDisplay.setVisibility(View.VISIBLE);
            }
            else
            {
                pollOptionView.ivTickImage.setVisibility(View.VISIBLE);
                pollOptionView.tvPercentage.setVisibility(View.GONE);
                pollOptionView.percentageDisplay.setVisibility(View.GONE);
            }

            pollOptionView.pollOptionView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // While login and registration are skipped, option taps do nothing at all.
                    if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION)
                    {
                        return;
                    }

                    // Guests are sent to the sign-in screen, and nothing is selected.
                    if (AppSession.getInstance().getMainUser().isGuest())
                    {
                        Intent pendingIntentSplashGuestSignIn = new Intent(getContext(), TransparentActivity.class);
                        pendingIntentSplashGuestSignIn.putExtra("SplashContainerFragmentGuestSignIn", true);
                        getContext().startActivity(pendingIntentSplashGuestSignIn);
                        return;
                    }

                    if (!userHasAccess(item))
                    {
                        return;
                    }

                    // The choice can only change while the content is still locked. It updates the
                    // item in memory, not the stored prefs.
                    if (!AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId())))
                    {
                        // Mark as selected
                        item.getContent().setChoosen_poll_option_id(item.getContent().getOptions().get((int)v.getTag()).get_id());

                        // Update tick images
                        for (int i = 0; i < pollsOptionContentlist.size(); i++)
                        {
                            PollOptionHolder pollOptionView = pollsViewHolder.optionHolderArray[i];

                            // Comparing with == works because v is one of these row views, so its
                            // tag is the very same object. Tags taken from a different source
                            // would never match by identity.
                            if (v.getTag() == pollOptionView.pollOptionView.getTag())
                            {
                                pollOptionView.ivTickImage.setImageDrawable(getPollCheckedDrawable());
                            }
                            else
                            {
                                pollOptionView.ivTickImage.setImageDrawable(getPollUncheckedDrawable());
                            }
                        }
                    }
                }
            });
        }

        pollsViewHolder.btnVote.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Voting goes through the shared card click handler only while the content is
                // still locked.
                if (!AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId())))
                {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, pollsViewHolder);
                }
            }
        });

        // This listener is empty on purpose. Setting any click listener makes the card clickable,
        // so taps on the card body are consumed here and not passed on.
        pollsViewHolder.cardLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        pollsViewHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, pollsViewHolder);
            }
        });

        setTextColor(pollsViewHolder.localTextViews, item);
        return convertView;
    }

    /**
     * On Lollipop and later the drawable is resolved against the activity theme. Older releases
     * use the one-argument call.
     */
    private Drawable getPollCheckedDrawable()
    {
        Drawable checkedDrawable;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            checkedDrawable = mActivity.getResources().getDrawable(R.drawable.poll_checkbox_selected_bg, mActivity.getTheme());
        }
        else
        {
            checkedDrawable = mActivity.getResources().getDrawable(R.drawable.poll_checkbox_selected_bg);
        }

        return checkedDrawable;
    }

    private Drawable getPollUncheckedDrawable()
    {
        Drawable uncheckedDrawable;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            uncheckedDrawable = mActivity.getResources().getDrawable(R.drawable.poll_checkbox_unselected_bg, mActivity.getTheme());
        }
        else
        {
            uncheckedDrawable = mActivity.getResources().getDrawable(R.drawable.poll_checkbox_unselected_bg);
        }

        return uncheckedDrawable;
    }

    /**
     * These are the views of one poll option row: its description, image, tick, result bar and
     * percentage.
     */
    private static class PollOptionHolder
    {
        public View pollOptionView;
        public TextView pollDescription;
        public ImageView ivOptionImage;
        public ImageView ivTickImage;
        public ProgressBar percentageDisplay;
        public TextView tvPercentage;
        public ProgressBar pbImageLoading;
    }

    ///////////////////////////////////////////////////////////////////////////
    // User info
    ///////////////////////////////////////////////////////////////////////////
    private void populateUserInfo(final NewsFeedItem item, final BaseViewHolder baseViewHolder)
    {
        populateUserInfo(item, baseViewHolder, true);
    }

    /**
     * Same as the three-argument AAP overload with the flag set to true.
     */
    private void populateUserInfoAAP(final NewsFeedItem item, final BaseViewHolder baseViewHolder)
    {
        populateUserInfoAAP(item, baseViewHolder, true);
    }
}
