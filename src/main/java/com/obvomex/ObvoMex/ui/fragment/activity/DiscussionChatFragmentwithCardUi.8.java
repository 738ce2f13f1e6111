package com.obvomex.ObvoMex.ui.fragment.activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.util.Locale;

/**
 * Builds one feed card view per call for each content type: it inflates a new layout, tags the
 * view with its holder and fills it from the NewsFeedItem, and it never reuses a view that was
 * passed in.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
		implements AudioPlayerInterface.AudioPlayerCallback,
		BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener,
		Popup.DefaultPopupClickListener {
	// 0 -> old card layout
	// 1 -> new card layout
	public enum CardLayout {
		OLD_CARD, NEW_CARD
	}

	/**
	 * Only NEW_CARD selects the "_new" layouts; OLD_CARD and null both fall through to the old
	 * layouts, because the check is a plain == comparison.
	 */
	public CardLayout cardLayoutView;

	private View getNewsArticleView(final NewsFeedItem item, boolean isAd) {
		View convertView = View.inflate(getContext(), (cardLayoutView==CardLayout.NEW_CARD)?R.layout.item_newsfeed_article_new:R.layout.item_newsfeed_article, null);
		final NewsArticleViewHolder viewHolder = new NewsArticleViewHolder(convertView);
		convertView.setTag(viewHolder);
		if (viewHolder.cardLayout != null) {
			// Only the bottom padding is cleared; left, top and right keep the layout's values.
			// Some layouts have no cardLayout, hence the null check.
			viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}
		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);
		// Runs after the user info is filled in and only acts on ads; for non-ads the sub-header
		// is left as populateUserInfo set it.
		setSponseredTextIfAd(isAd, item, viewHolder.tvUserSubHeaderText);
		viewHolder.tvTitle.setText(item.getContent().getTitle());
		// A blank caption is hidden rather than shown empty.
		if (!StringUtils.isBlank(item.getContent().getCaption())) {
			viewHolder.tvCaption.setVisibility(View.VISIBLE);
			viewHolder.tvCaption.setText(item.getContent().getCaption());
		} else {
			viewHolder.tvCaption.setVisibility(View.GONE);
		}
		setTextColor(viewHolder.localTextViews, item);

		populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);

		return convertView;
	}

	/**
	 * Sponsored text is shown only if the item is an ad, sponsoring is enabled and the text is not
	 * blank; otherwise an ad's sub-header is hidden.
	 */
	private void setSponseredTextIfAd(boolean isAd, NewsFeedItem item, TextView tvUserSubHeaderText) {
		if (isAd) {
			final String sponsored_text;
			if (item.getContent().isEnableSponsored()) {
				sponsored_text = item.getContent().getSponsored_text();
			} else {
				sponsored_text = null;
			}
			if (!StringUtils.isBlank(sponsored_text)) {
				tvUserSubHeaderText.setVisibility(View.VISIBLE);
				tvUserSubHeaderText.setText(sponsored_text);
			} else {
				tvUserSubHeaderText.setVisibility(View.GONE);
			}
		}
	}

	private View getMerchandiseView(final NewsFeedItem item) {
		final View convertView = View.inflate(getContext(), (cardLayoutView==CardLayout.NEW_CARD)?R.layout.item_newsfeed_merchandise_new:R.layout.item_newsfeed_merchandise, null);
		final MerchandiseViewHolder viewHolder = new MerchandiseViewHolder(convertView);
		convertView.setTag(viewHolder);
		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}
		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);
		populateThemeInfo(item, viewHolder, viewHolder.btnBuy);
		viewHolder.tvTitle.setText(item.getContent().getTitle());
		viewHolder.tvCaption.setText(item.getContent().getCaption());
		// Caps the buy button at half of the whole display width, not this fragment's width; on a
		// 1080 px wide screen the cap is 540 px.
		int reqWidth = (Resources.getSystem().getDisplayMetrics().widthPixels) / 2; // max width of buy button
		viewHolder.btnBuy.setMaxWidth(reqWidth);
		// The button and the whole merchandise area share one listener; every path calls onClick
		// with the same item, view and holder, so the target is told apart only by v.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
			}
		};
		viewHolder.btnBuy.setOnClickListener(clickListener);
		viewHolder.merchandiseLayout.setOnClickListener(clickListener);
		viewHolder.tvTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
			}
		});
		viewHolder.tvCaption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
			}
		});

		setTextColor(viewHolder.localTextViews, item);
		return convertView;
	}

	private View getPhotoView(final NewsFeedItem item, boolean isAd) {
		final View convertView = View.inflate(getContext(), (cardLayoutView==CardLayout.NEW_CARD)?R.layout.item_newsfeed_photo_new:R.layout.item_newsfeed_photo, null);
		final PhotoViewHolder viewHolder = new PhotoViewHolder(convertView);
		convertView.setTag(viewHolder);

		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}

		AppUtils.changeImageViewTintColor(getContext(), viewHolder.vrPanoImage);

		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder,convertView);
		populateCardImageInfo(item, viewHolder, convertView);
		setSponseredTextIfAd(isAd, item, viewHolder.tvUserSubHeaderText);

		// The call-to-action is hidden before it is passed to populateThemeInfo below.
		viewHolder.btnCallToActionPhoto.setVisibility(View.GONE);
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

		viewHolder.photoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
			}
		});

		if (item.getContent().isVr_photo()) {
			viewHolder.vrPanoImage.setVisibility(View.VISIBLE);
			ObvoMexClient client = AppDelegate.getInstance().getObvomexClient();

			// The VR badge icon loads asynchronously and is written into this holder's image view
			// when it arrives. A null bitmap leaves the view as it was, still visible.
			ImageLoader.getInstance().loadImage(client.getVr_photo_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if (loadedImage == null) return;

					viewHolder.vrPanoImage.setImageBitmap(loadedImage);
				}
			});
		} else {
			viewHolder.vrPanoImage.setVisibility(View.GONE);
		}
		setTextColor(viewHolder.localTextViews, item);
		populateThemeInfo(item, viewHolder, viewHolder.btnCallToActionPhoto);
		if (viewHolder.ivMoreOptions != null) {
			MainUser user = AppSession.getInstance().getMainUser();
			// The verified flag is a string; the isBlank check runs first so equalsIgnoreCase is
			// never called on null, and only "true" in any letter case shows the options menu for
			// self-published photos.
			if (item.getContent().isSelf_published() && !StringUtils.isBlank(user.getVerified()) && user
					.getVerified().equalsIgnoreCase("true")) {
				viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
				viewHolder.ivMoreOptions.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DiscussionChatFragmentwithCardUi.this.showMoreOptionsPopup(item, v);
					}
				});
				// A null theme or null title color keeps the default tint; the color string goes
				// to Color.parseColor unchanged.
				if (item.getThemeInfo()!=null && item.getThemeInfo().getCard_title_color() != null) {
					AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(item
							.getThemeInfo().getCard_title_color()));
				} else {
					AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions);
				}
			} else {
				viewHolder.ivMoreOptions.setVisibility(View.GONE);
			}
		}
		// Any non-null last update time shows the edited marker; its value is not checked.
		if (item.getLastUpdateTime() != null) {
			viewHolder.ivEdited.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivEdited.setVisibility(View.GONE);
		}
		return convertView;
	}

	private View getSeriesView(final NewsFeedItem item) {
		final View convertView = View.inflate(getContext(), (cardLayoutView==CardLayout.NEW_CARD)?R.layout.item_newsfeed_series_new:R.layout.item_newsfeed_series, null);
		final SeriesViewHolder viewHolder = new SeriesViewHolder(convertView);
		convertView.setTag(viewHolder);
		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
		}
		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);


		viewHolder.btnCallToActionViewSeries.setVisibility(View.GONE);
		viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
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

		viewHolder.photoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
			}
		});
		if (item.getContent().isVr_photo()) {
			viewHolder.vrPanoImage.setVisibility(View.VISIBLE);
			ObvoMexClient client = AppDelegate.getInstance().getObvomexClient();

			ImageLoader.getInstance().loadImage(client.getVr_photo_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if (loadedImage == null) return;

					viewHolder.vrPanoImage.setImageBitmap(loadedImage);
				}
			});
		} else {
			viewHolder.vrPanoImage.setVisibility(View.GONE);
		}
		populateThemeInfo(item, viewHolder, viewHolder.btnCallToActionViewSeries);
		setTextColor(viewHolder.localTextViews, item);
		return convertView;
	}

	private View getRewardView(final NewsFeedItem item) {
		final View convertView = View.inflate(getContext(), (cardLayoutView==CardLayout.NEW_CARD)?R.layout.item_newsfeed_reward_new:R.layout.item_newsfeed_reward, null);
		final RewardViewHolder viewHolder = new RewardViewHolder(convertView);
		convertView.setTag(viewHolder);
		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder,convertView);
		populateCardImageInfo(item, viewHolder, convertView);

		viewHolder.ivCardActionMenu.setVisibility(View.GONE);

		// The main user is read once here and used for the unlock check below.
		final MainUser user = AppSession.getInstance().getMainUser();
		// The string form of the content id is the key for both the unlock check and the stored
		// redemption count, so the two must stay in the same format.
		final String rewardId = String.valueOf(item.getContent().getId());

		viewHolder.tvTitle.setText(item.getContent().getTitle());
		viewHolder.tvCaption.setText(item.getContent().getCaption());

		AppUtils.changeDrawableStrokColor(getContext(), viewHolder.btnReward.getBackground());

		if (item.getContent().display_quantity_available()) {
			viewHolder.availableredumptions.setVisibility(View.VISIBLE);
			// The count is grouped with the device locale, so 12345 shows as "12,345" in an
			// English locale and "12.345" in a German one.
			viewHolder.availableredumptions.setText(getContext().getString(R.string.remaining,
					String.format(Locale.getDefault(), "%,d", item.getContent().getQuantity_available())));
		} else {
			viewHolder.availableredumptions.setVisibility(View.GONE);
		}
		if (AppSession.getInstance().getObvoMexClient() != null) {
			ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), viewHolder
					.redeem_button_coin_icon);
		}

		// Rewards that are not unlocked always show the coin icon, the redeem label and the point
		// cost.
		if (user.hasUnlockedContent(rewardId)) {
			// True only when the follow-up URL is blank and the virtual prize URL is not; in that
			// case an unlocked reward shows the "view reward" label without the coin icon or the
			// redeem label.
			if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url())
					&& (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || !StringUtils
					.isBlank(item
					.getContent().getVirtualPrizeUrl()))) {
				// virtual prize: no coins view
				viewHolder.redeem_button_coin_icon.setVisibility(View.GONE);
				viewHolder.redeem_button_redeem_lable.setVisibility(View.GONE);
				viewHolder.redeem_button_coin_amount.setText(getContext().getString(R.string.text_view_reward));
			} else {
				viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
				viewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
				viewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(item.getContent()
						.getPointCost()));
			}
		} else {
			viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
			viewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
			viewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(item.getContent()
					.getPointCost()));
		}

		// A blank or missing card title color falls back to getThemeColor(); a non-blank value
		// that Color.parseColor cannot read throws instead of falling back.
		if (item.getThemeInfo() != null && !StringUtils.isBlank(item.getThemeInfo().getCard_title_color())) {
			viewHolder.redeem_button_redeem_lable.setTextColor(Color.parseColor(item.getThemeInfo()
					.getCard_title_color()));
			viewHolder.redeem_button_coin_amount.setTextColor(Color.parseColor(item.getThemeInfo()
					.getCard_title_color()));

			// setColor below replaces the empty gradient with a solid transparent fill, so only
			// the 3 px stroke in the card title color is drawn, with corners of radius 1 px.
			GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{});
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setCornerRadius(1);
			drawable.setStroke(3, Color.parseColor(item.getThemeInfo().getCard_title_color()));
			drawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
			viewHolder.btnReward.setBackground(drawable);
			viewHolder.availableredumptions.setTextColor(Color.parseColor(item.getThemeInfo().getCard_title_color
					()));
		} else {
			viewHolder.redeem_button_redeem_lable.setTextColor(getThemeColor());
			viewHolder.redeem_button_coin_amount.setTextColor(getThemeColor());

			GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{});
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setCornerRadius(1);
			drawable.setStroke(3, getThemeColor());
			drawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
			viewHolder.btnReward.setBackground(drawable);
			// Without a card color, the remaining-count text keeps a fixed grey while the button
			// follows the theme color.
			viewHolder.availableredumptions.setTextColor(Color.parseColor("#545454"));
		}

		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
			}
		};
		viewHolder.cardLayout.setOnClickListener(clickListener);
		viewHolder.btnReward.setOnClickListener(clickListener);

		// if max redemption is reached for user then dim the button
		if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && (!StringUtils.isBlank(item.getContent()
				.getFollow_up_ext_url()) || !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))) {
			// Rewards that match the virtual prize condition are never dimmed, whatever their
			// redemption count.
			viewHolder.btnReward.setAlpha(1f);
		} else {
			// The count comes from local preferences, keyed by the logged-in user's id and this
			// reward id. A max_redemption_per_user of 0 therefore dims the button even before the
			// first redemption.
			int currentNoOfRedemption = ObvomexPrefs.getAppPrefs(getContext())
					.getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), rewardId);
			if (currentNoOfRedemption >= item.getContent().getMax_redemption_per_user()) {
				viewHolder.btnReward.setAlpha(0.60f);
			} else {
				viewHolder.btnReward.setAlpha(1f);
			}
		}

		setTextColor(viewHolder.localTextViews, item);
		// Called with no button because reward cards style their own button above.
		populateThemeInfo(item, viewHolder, null);
		return convertView;
	}

	private View getTriviaView(final NewsFeedItem item) {
		final View convertView = View.inflate(getContext(), (cardLayoutView==CardLayout.NEW_CARD)?R.layout.item_newsfeed_quiz_new:R.layout.item_newsfeed_quiz, null);
		final TriviaViewHolder viewHolder = new TriviaViewHolder(convertView);
		convertView.setTag(viewHolder);
		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}
		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder,convertView);
		populateCardImageInfo(item, viewHolder, convertView);
		// Trivia theming runs twice: first without buttons, then again after setTextColor with the
		// start and completed buttons.
		populateThemeInfoTrivia(item, viewHolder, null,null);

		viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
		viewHolder.tvQuizTitle.setText(item.getContent().getTitle());
		viewHolder.tvQuizCaption.setText(item.getContent().getCaption());
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
			}
		};

		viewHolder.ivCardActionMenu.setOnClickListener(clickListener);
		setTextColor(viewHolder.localTextViews, item);
		populateThemeInfoTrivia(item, viewHolder, viewHolder.btnStartQuiz, viewHolder.btnCompletedQuiz);
		return convertView;
	}

	/**
	 * The call-to-action starts hidden. Title and caption are registered in localTextViews so that
	 * setTextColor recolors them.
	 */
	private static class NewsArticleViewHolder extends BaseViewHolder {
		Button btnCallToAction;

		TextView tvTitle;
		TextView tvCaption;
		View articleLayout;

		private NewsArticleViewHolder(View itemView) {
			super(itemView);

			tvTitle = (TextView) itemView.findViewById(R.id.tvTitleArticle);
			tvCaption = (TextView) itemView.findViewById(R.id.tvCaptionArticle);
			articleLayout = itemView.findViewById(R.id.articleLayout);
			btnCallToAction = (Button) itemView.findViewById(R.id.btnCallToAction);

			btnCallToAction.setVisibility(View.GONE);
			localTextViews.add(tvTitle);
			localTextViews.add(tvCaption);
		}
	}

	/**
	 * The buy button starts hidden here; getMerchandiseView still sets its width cap and click
	 * listener.
	 */
	private static class MerchandiseViewHolder extends BaseViewHolder {
		TextView tvTitle;
		TextView tvCaption;
		Button btnBuy;
		View merchandiseLayout;

		private MerchandiseViewHolder(View itemView) {
			super(itemView);

			tvTitle = (TextView) itemView.findViewById(R.id.tvTitleMerchandise);
			tvCaption = (TextView) itemView.findViewById(R.id.tvCaptionMerchandise);
			merchandiseLayout = itemView.findViewById(R.id.merchandiseLayout);
			btnBuy = (Button) itemView.findViewById(R.id.btnBuy);

			btnBuy.setVisibility(View.GONE);
			localTextViews.add(tvTitle);
			localTextViews.add(tvCaption);
		}
	}
}
