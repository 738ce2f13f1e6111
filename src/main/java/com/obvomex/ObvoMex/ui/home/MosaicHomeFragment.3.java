package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MosaicHomeFragment extends BaseFragment implements
		SearchView.OnQueryTextListener,BillingManager.BillingListener,
		BillingManager.DeadObjectNotify, BaseActivity.BackButtonListener,
		OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

	private Activity mActivity;
	private boolean isUserStatusBarshown = false;
	/**
	 * The fragment's hash code identifies its registration with the billing manager. The same
	 * value is passed to requestPurchase and to removeListener in onDestroy, so it must not
	 * change.
	 */
	private int billingManagerRequestToken = hashCode();
	private List<BillingManager.Sku> mskus;
	private BaseActivity mBaseActivity;
	private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
	/** the carousal feeds for pending results of In app */
	private NewsFeedResponse pendingCarousalListData;
	private View layoutTopHeader;

	private CarousalView mCarousalView;
	/** the list to get CTA items in */
	private ResponseList<CTAButtonBean> listCtaButtons;
	/** the list of carousal items for home screen */
	private ArrayList<NewsFeedItem> listCarousalCards;

	private ArrayList<String> listProductIdsOfCarousal;
	private ArrayList<String> listProductIdsOfCTA;
	/** boolean flag to ensure that the call is from CTA button click only */
	private boolean isCalledFromCTAButton;
	private boolean isCalledFromCarouselFeeds;
	private boolean isOpenUrl;
	/** boolean flag to check if the sku details fetch process is done again or
	 * not */
	private boolean isFetchingSkuDetailAgain;

	private MenuItem searchMenuItem;
	private SearchView searchView;
	private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();

	private boolean doRefreshOnResume = false;
	private boolean isInBackground = false;

	private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		if (activity instanceof BaseActivity) {
			((BaseActivity) getBaseActivity()).setBackButtonListener(this);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		isInBackground = false;

		// The flag is cleared before refreshing, so one request causes exactly one refresh. The
		// early return skips the rest of this method for this resume.
		if (doRefreshOnResume) {
			doRefreshOnResume = false;
			refreshPage();
			return;
		}

		if (searchMenuItem != null) {
			searchMenuItem.collapseActionView();
		}

		// Register for dead object notifications of the billing manager
		mBaseActivity.getBillingManager().setDeadObjectNotify(this);

		if(Constants.IS_TAB_BAR_ENABLED){
			ActionBarUtils.setDisplayShowCustomEnabled(mBaseActivity,true);
			ActionBarUtils.show(mBaseActivity);
		}else {
			ActionBarUtils.hide(mBaseActivity);
		}

		// Show the user status view or hide the top header
		if (isUserStatusBarshown) {
			showRequriedUserStatusView();
		} else {
			layoutTopHeader.setVisibility(View.GONE);
		}

		// Start carousal auto sliding
		if (mCarousalView != null)
			mCarousalView.startAutoSliding();

		// A card id left in the app prefs is handled once. It is removed before the fetch starts,
		// so a failed fetch is not retried on the next resume.
		if(!StringUtils.isBlank(ObvomexPrefs.getAppPrefs(getActivity())
				.getCardIDgetfromClevertappn())){
			showProgressDialog(R.string.dialog_msg_wait);
			String CardIDgetfromClevertappn=ObvomexPrefs.getAppPrefs(getActivity())
					.getCardIDgetfromClevertappn();
			ObvomexPrefs.getAppPrefs(getActivity()).removeCardIDgetfromClevertappn();

			RestContext.getSingleCardAsync(CardIDgetfromClevertappn, getActivity(), new OnResultListener<Response>() {
				@Override
				public void onResult(Response data) {
					dismissProgressDialog();
					if (data != null && data.isSuccess() ) {
						SingleCard singleCard = (SingleCard) data;
						if (singleCard.getCard() != null) {
							NewsFeedItem newsFeedItem = singleCard.getCard();
							openFeedActivity(newsFeedItem);
						}
					}else {
						// The callback can arrive after the fragment has detached, so the toast is
						// shown only while an activity is still attached.
						if(getActivity()!=null)
							Toast.makeText(getActivity(), getActivity().getString(R.string.unable_to_fetch_card_deatail), Toast.LENGTH_LONG).show();

					}
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The flag is consumed here, so the user is updated only once per URL opening.
		if (isOpenUrl) {
			AppUtils.updateUser(getBaseActivity());
			isOpenUrl = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isInBackground = true;

		// Unregister from dead object notifications of the billing manager
		mBaseActivity.getBillingManager().setDeadObjectNotify(null);

		// stop carousal auto sliding
		if (mCarousalView != null)
			mCarousalView.stopAutoSliding();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("on stop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("on destroy");
		// The three steps share one try block. If one throws, for example unregisterReceiver on a
		// receiver that is not registered, the steps after it are skipped.
		try {
			getBaseActivity().unregisterReceiver(contentChangedReceiver);
			mBaseActivity.getBillingManager().removeListener(
					billingManagerRequestToken);
			((BaseActivity) getBaseActivity()).getBillingManager().unbind();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** the method called when purchase completed */
	@Override
	public void onPurchase(BillingManager.Purchase purchase) {
		if (purchase != null) {

			// check if the VIP version was purchased
			if (purchase.getProductId().equals(
					getString(R.string.IAP_VIP_MONTHLY))
					|| purchase.getProductId().equals(
							getString(R.string.IAP_VIP_YEARLY))) {
				// let the activity handle the VIP subscription
				BillingManager.Sku sku = AppUtils.getselectedSku(
						purchase.getProductId(), mskus);
				mBaseActivity.vipSubscriptionCancelOrRenew(purchase, sku);
			} else {
				String productId = purchase.getProductId();
				// update carousal data
				if (listCarousalCards != null) {
					updateCarousalData(productId);
				}

				// update CTA button data
				if (listCtaButtons != null) {
					updateCTAData(productId);
				}

				// added purchased product to list
				addPurchasedProductInPurchasedList(productId);

				// added productid to list of unlocked products
				ContentAccessUtil.addToUnlockContent(purchase.getProductId());
			}
		}
	}

	/** method to update the CTA data - seting setPurchased flag as true */
	private void updateCTAData(String productId) {
		for (CTAButtonBean ctaBean : listCtaButtons) {
			NewsFeedItem feedComponents = ctaBean.getCard();
			if (feedComponents == null) {
				return;
			}

			String cProductId = feedComponents.getProductId();
			if (!TextUtils.isEmpty(cProductId)) {
				// Only the first CTA card with a matching product id is marked.
				if (cProductId.equals(productId)) {
					feedComponents.setPurchased(true);
					break;
				}
			}
		}
	}

	/**
	 * marks the first carousal card or CTA card with the given product id as
	 * purchased
	 * 
	 * @param productId
	 */
	private void updateCarousalAndCTAForPurchasedProduct(String productId) {
		// update carousal data
		if (listCarousalCards != null) {
			// A carousal match returns before the CTA list is checked. A product present in both
			// lists is marked only on the carousal card.
			for (NewsFeedItem newsFeedItem : listCarousalCards) {
				String cProductId = newsFeedItem.getProductId();
				if (!TextUtils.isEmpty(cProductId)) {
					if (cProductId.equals(productId)) {
						newsFeedItem.setPurchased(true);
						return;
					}
				}
			}
		}

		// update CTA data
		if (listCtaButtons != null) {
			for (CTAButtonBean ctaBean : listCtaButtons) {
				NewsFeedItem feedComponents = ctaBean.getCard();
				if (feedComponents == null) {
					continue;
				}

				String cProductId = feedComponents.getProductId();
				if (!TextUtils.isEmpty(cProductId)) {
					if (cProductId.equals(productId)) {
						feedComponents.setPurchased(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * method to add purchased product id to the global list
	 * 
	 * @param productId
	 */
	private void addPurchasedProductInPurchasedList(String productId) {
		// Nothing is recorded while the purchased map is still null. An id that is already present
		// keeps its existing Sku. A new entry carries only the product id.
		if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
			HashMap<String, BillingManager.Sku> mapPurhasedProducts = InAppItemsBean
					.getInstance().getPurchasedItems();
			if (!mapPurhasedProducts.containsKey(productId)) {
				BillingManager.Sku app_Sku = new BillingManager.Sku();
				app_Sku.setSku(productId);
				mapPurhasedProducts.put(productId, app_Sku);
			}
		}
	}

	/**
	 * apply a condition to check in the list that whether the product thats
	 * purchased needs to be unlocked or not
	 * 
	 * @param productId
	 */
	private void updateCarousalData(String productId) {
		// update carousal data
		for (NewsFeedItem newsFeedItem : listCarousalCards) {
			String cProductId = newsFeedItem.getProductId();
			if (!TextUtils.isEmpty(cProductId)) {
				if (cProductId.equals(productId)) {
					newsFeedItem.setPurchased(true);
					break;
				}
			}
		}
	}

	/** the method called if purchase get error while in app purchase */
	@Override
	public void onPurchaseError(int error) {
		getBaseActivity().showWarningDialog(
				getBaseActivity().getString(R.string.inapp_purchase_product_error));
	}

	/**
	 * the method that get list of all the sku added in console
	 * 
	 * @param skus
	 */
	@Override
	public void onSkuDetails(List<BillingManager.Sku> skus) {
		if (skus == null) {
			return;
		}

		// check if the user is premium to complete VIP purchase process
		MainUser appuser = AppSession.getInstance().getMainUser();

		// mskus is filled only here, and only for a signed-in user who is not VIP. Purchases are
		// then requested with this fragment's token. The return skips the CTA and carousal
		// handling for this result.
		if (mskus == null || mskus.size() == 0) {
			if (appuser != null) {
				if (!appuser.isObvoMexVip()) {
					mskus = skus;
					AppUtils.requestPurchase(
							((BaseActivity) getBaseActivity()).getBillingManager(),
							billingManagerRequestToken);
					return;
				}
			}
		}

		// manage if sku details is fetched again
		if (isFetchingSkuDetailAgain) {
			isFetchingSkuDetailAgain = false;
			if (skus == null) {
				showErrorIAPFetch();
			} else if (skus.size() == 0) {
				showErrorIAPFetch();
			}
			return;
		}

		// The CTA flag wins over the carousel flag. Each flag is cleared when its branch runs, so
		// one sku result is applied once.
		if (isCalledFromCTAButton) {

			// get the skus not having products available
			if (skus.size() == 0) {
				if (listProductIdsOfCTA != null) {
					if (listProductIdsOfCTA.size() > 0) {
						arrayListProductIdNotHavingSku.addAll(listProductIdsOfCTA);
					}
				}
			}

			try {
				isCalledFromCTAButton = false;
				// match all the product ids of fetched skus with the items of
				// CTA button and sync its sku as well
				for (BillingManager.Sku sku : skus) {
					for (CTAButtonBean ctaBean : pendingCTAButtonBeans) {
						if (sku.getSku().equals(ctaBean.getCard().getProductId())) {
							ctaBean.getCard().setSku(sku);
						}
					}
				}

				HashMap<String, BillingManager.Sku> purchasedProducts = InAppItemsBean
						.getInstance().getPurchasedItems();
				// now check the subscription status of all the items and set it
				// in CTA
				for (CTAButtonBean ctaBean : pendingCTAButtonBeans) {
					String productId = ctaBean.getCard().getProductId();
					if (productId != null) {
						// Any exception here is logged, for example from a null card or a
						// purchased map not yet loaded. The finally block still shows the pending
						// buttons with whatever was set before the failure.
						if (purchasedProducts.containsKey(productId)) {
							ctaBean.getCard().setPurchased(true);
						}
					}
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This appends to listCtaButtons without clearing it, and listCtaButtons must
				// already exist.
				displayCTAButtonData(pendingCTAButtonBeans);
			}
		} else if (isCalledFromCarouselFeeds) {

			if (skus.size() == 0) {
				if (listProductIdsOfCarousal != null) {
					if (listProductIdsOfCarousal.size() > 0) {
						arrayListProductIdNotHavingSku.addAll(listProductIdsOfCarousal);
					}
				}
			}

			isCalledFromCarouselFeeds = false;
			try {
				List<NewsFeedItem> cards = pendingCarousalListData.getCards();

				// match all the product ids of fetched skus with the items of
				// carousal and sync its sku as well
				for (BillingManager.Sku sku : skus) {
					for (NewsFeedItem newsFeedItem : cards) {
						if (sku.getSku().equals(newsFeedItem.getProductId())) {
							newsFeedItem.setSku(sku);
						}
					}
				}

				HashMap<String, BillingManager.Sku> purchasedProducts = InAppItemsBean
						.getInstance().getPurchasedItems();
				// now check the subscription status of all the items and set it
				// in carousal as well
				for (NewsFeedItem newsFeedItem : cards) {
					String productId = newsFeedItem.getProductId();
					if (productId != null) {
						if (purchasedProducts.containsKey(productId)) {
							newsFeedItem.setPurchased(true);
						}
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The pending carousal data is passed on even when matching failed partway.
				onNewsFeedResponse(pendingCarousalListData);
			}
		}
	}

	/** the method to get all the displays all the items in cta button */
	private void displayCTAButtonData(ResponseList<CTAButtonBean> listData) {
		// Only buttons flagged for the home CTA are added.
		for (CTAButtonBean ctaB : listData) {
			if (ctaB.isIncludeInHomeCTA()) {
				listCtaButtons.add(ctaB);
			}
		}
	}

	/**
	 * method to show the error in failed sku fetching.
	 */
	private void showErrorIAPFetch() {
		mBaseActivity
				.showWarningDialog(mBaseActivity
						.getString(R.string.inapp_fetch_product_error));
	}

	/**
	 * the method called to get BillingManager.Purchase items of owned in
	 * app-items
	 * 
	 * @param purchases
	 */
	@Override
	public void onGetPurchases(HashMap<String, BillingManager.Sku> purchases) {
		// The purchased map is replaced before the pending results run, so they see the current
		// ownership.
		InAppItemsBean.getInstance().setPurchasedItems(purchases);
		executePendingOnActivityResult();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.newsfeed_menu, menu);
		searchMenuItem = menu.findItem(R.id.search);
		AppUtils.changeMenuItemColor(getContext(), searchMenuItem.getIcon());
		if(Constants.IS_TAB_BAR_ENABLED)
			searchMenuItem.setVisible(true);
		else
			searchMenuItem.setVisible(false);

		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
			private boolean isSearchViewExpanded;

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// This records the positions of items that were already hidden before the search
				// expanded, so collapsing restores only the items that were visible. The positions
				// are indexes, so the menu must keep its order while search is open.
				invisibleMenuItem.clear();
				for (int i = 0; i < menu.size(); i++) {
					if (!menu.getItem(i).isVisible()) {
						invisibleMenuItem.add(i);
					}

					menu.getItem(i).setVisible(false);

				}

				isSearchViewExpanded = true;
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Items are restored only if this listener saw the expansion.
				if (isSearchViewExpanded) {

					for (int i = 0; i < menu.size(); i++) {
						if (!invisibleMenuItem.contains(i)) {
							menu.getItem(i).setVisible(true);

						}
					}
				}

				isSearchViewExpanded = false;
				return true;
			}
		});

		// The action view must be a SearchView, or this cast throws.
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setOnQueryTextListener(this);

		if (AppUtils.isFeedSearch()) {
			searchView.setQueryHint(getString(R.string.search_hint_text1));
		} else {
			String hintText = String.format(getString(R.string.search_hint_aap), AppUtils.getAlbumPluralDynamicName(getContext())
					,AppUtils.getSongPluralName(getContext()));
			searchView.setQueryHint(hintText);
		}

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				for (int i = 0; i < menu.size(); i++) {
					if (!invisibleMenuItem.contains(i)) {
						menu.getItem(i).setVisible(true);
					}
				}
				return true;
			}
		});


		// The host is assumed to be HomeActivity. Any other host throws a ClassCastException here.
		AppUtils.changeBackColor(getContext(),((HomeActivity) getBaseActivity()).getToolbar());
		AppUtils.changeSearchViewTextColor(getContext(),searchView);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		searchView.clearFocus();
		boolean isFeedSearch = AppUtils.isFeedSearch();
		// The search is collapsed before the new activity starts, so the normal menu is back on
		// return.
		MenuItemCompat.collapseActionView(searchMenuItem);
		Intent intent = null;

		if (isFeedSearch) {
			// The outside flag is set only for the feed search path.
			ObvomexPrefs.getAppPrefs(mActivity).setIsFromOutside(true);
			intent = new Intent(getActivity(), FeedActivity.class);
		} else {
			intent = new Intent(getActivity(), AdvanceAudioPlayerActivity.class);

		}
		intent.putExtra("search_extra", query);
		startActivity(intent);

		return true;
	}


	@Override
	public void onClick(View view, Object feedModelcom, int position) {

		NewsFeedItem feedToShow = (NewsFeedItem) feedModelcom;
		// Cards that fail group validation ignore the click completely and record no analytics.
		if (RestContext.isCardValidateAsGroups(feedToShow) == false) {
			return;
		}

		HashMap<String, Object> metaData = new HashMap<String, Object>();
		if (feedToShow != null) {

			metaData.put("Content Type", feedToShow.getTypeForClevertap());

			String fDisplayTitle = feedToShow.getDisplayTitle(getContext());
			if (!StringUtils.isBlank(fDisplayTitle)) {
				// Titles are cut for the analytics metadata. For example, a 1500-character title
				// sends only its first 1024 characters. The Google Analytics event below still
				// sends the full title.
				if (fDisplayTitle.length() > 1024)
					fDisplayTitle = fDisplayTitle.substring(0, 1024);
			}
			metaData.put("Post Name Carousel", fDisplayTitle);
			AppUtils.setCleverTabMetaTags(metaData, AppDelegate.getInstance().getObvomexClient(), feedToShow);

			TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedInteraction", false, null, false, null, null, null, null, null);
			AppDelegate.getInstance().getAnalyticsProvider()
					.recordEvent("Feed Content Interactions", metaData);
			AppDelegate.getInstance().getGoogleAnalyticsProvider()
					.sendGAEvent(feedToShow.getType(), "Feed Content Interactions", feedToShow.getDisplayTitle(getContext()));
			onCardClicked(feedToShow);
		}
	}


}
