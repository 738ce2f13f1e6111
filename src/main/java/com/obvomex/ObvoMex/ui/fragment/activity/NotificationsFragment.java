/*
 * Shows the user's activity notifications in a paged, pull-to-refresh list and opens the screen
 * each notification points to when it is tapped. Page requests go out through
 * RestContext.getInteractions. Their results come back asynchronously to onResponse, which works
 * only while the fragment is registered with the API client between onStart and onStop. onResponse
 * fills the InteractionAdapter and re-arms the endless scroll listener, which asks for the next
 * page once a full page has loaded. Taps mark an item read and then branch on its InteractionType.
 * Some branches load a group and its card on background threads before opening the discussion
 * screen.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.IClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.data.InteractionType;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.adapter.InteractionAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.widget.RecyclerViewEndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NotificationsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, IClient.IClientAPIListener, OnSubItemClickListener<Interaction> {
	private InteractionAdapter adapter;

	private AppNavigator mDelegate;
	private RecyclerView rvNotifications;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerViewEndlessScrollListener endlessScrollListener;
	/**
	 * Page size the next-page arithmetic relies on: a list length that is an exact multiple of
	 * this is read as "more pages may follow".
	 */
	private static int NOTIFICATION_PER_PAGE = 15;
	/**
	 * Request code for a profile opened from a notification image; onActivityResult reloads page 1
	 * when it comes back.
	 */
	private int REQUEST_CODE_DO_REFERSH = 100;

	// **********************************************************************************//
	// ********************************Constructors, lifecycle calls*********************//
	// **********************************************************************************//

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_notifications, container, false);

		init(view);
		return view;
	}

	private void init(View view) {
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

		refreshLayout.setOnRefreshListener(this);

		// UI initialization
		rvNotifications = (RecyclerView) view.findViewById(R.id.recycler_view);

		adapter = new InteractionAdapter(getActivity(), this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		rvNotifications.setLayoutManager(layoutManager);
		rvNotifications.setAdapter(adapter);

		// Example: with 30 items loaded, 30 % 15 == 0, so page 30 / 15 + 1 = 3 is requested. With
		// 37 items the last page came back short, so nothing more is fetched.
		endlessScrollListener = new RecyclerViewEndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				if (totalItemsCount % NOTIFICATION_PER_PAGE == 0) {
					int nextPage = (totalItemsCount / NOTIFICATION_PER_PAGE) + 1;
					fetchData(nextPage);
				}
			}
		};
		endlessScrollListener.setVisibleThreshold(0);
		rvNotifications.addOnScrollListener(endlessScrollListener);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The first load always starts at page 1, so populateInteractionResponse clears the
		// adapter before adding the results.
		fetchData(1);

		// onResponse stops this spinner once the interactions response arrives, failed or not.
		startRefreshing();
	}

	// **********************************************************************************//
	// ********************************Event handling************************************//
	// **********************************************************************************//

	@Override
	public void onClick(View view, Interaction item, int position) {
		if (item == null) {
			return;
		}

		// The read state is sent to the server and set on the local item before any navigation, so
		// a tap marks the item read even when no screen opens afterwards.
		RestContext.readMyActivityNotification(item.getObjectId());

		item.setHasRead(true);
		adapter.notifyItemChanged(position);

		updateSharedPref(item.getObjectId());

		// Gift notifications always take the type-specific branch, even when the image is tapped.
		// For every other type, a tap on the image goes to the creator's profile in the else
		// branch.
		if (item.getDeclaredType() == InteractionType.InteractionTypeGift || view.getId() != R.id.ivNotification) { // not a click on the notification image

			// These group-related types all open the group's discussion through openCard.
			if (item.getDeclaredType() == InteractionType.InteractionTypeNewOwnedGroup
					||
					item.getDeclaredType() == InteractionType.InteractionTypeNewFriendGroup
					||
					item.getDeclaredType() == InteractionType.InteractionTypeLikeMessage
					||
					item.getDeclaredType() == InteractionType.InteractionTypeGroupLike
					||
					item.getDeclaredType() == InteractionType.InteractionGroupComment
					||
					item.getDeclaredType() == InteractionType.InteractionTypeMention
					||
					item.getDeclaredType() == InteractionType.InteractionTypeMentionPost
					||
					item.getDeclaredType() == InteractionType.InteractionTypeReplied) {

				// Without a group id there is nothing to open; the item still stays marked read.
				if (item.getGroupId() == null) {
					return;
				}
				showProgressDialog(R.string.dialog_msg_wait);
				// The group lookup makes network calls, so it runs off the main thread.
				new Thread(new Runnable() {
					public void run() {
						openCard(item.getGroupId());
					}
				}).start();
			} else if (item.getDeclaredType() == InteractionType.InteractionTypeFollow || item.getDeclaredType() == InteractionType.InteractionTypeFollowBack) {
				MainUser mUser = AppSession.getInstance().getMainUser();

				// When profile access is limited to VIP members and the current user is not VIP,
				// an upgrade popup is shown instead of the profile. The popup class depends on
				// whether the new subscription flow is enabled.
				if (AppUtils.isAccessToUserProfileToVip() && mUser != null && !mUser.isObvoMexVip()) {
					DialogActivity.Builder builder = new DialogActivity.Builder(getActivity())
							.fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
							.dimBackground(true)
							.enableCloseButton(true);

					builder.show();
				} else {
					// getOwner receives the current user's id to choose which user's profile to
					// open.
					GuestUser receiver = GuestUser.from(item.getOwner(AppDelegate.getUserManager().getUser().getId()));
					ApplicationPager.openProfile(getActivity(), receiver.toBundle());
				}
			} else if (item.getDeclaredType() == InteractionType.InteractionTypeGift) {
				//item contains data of the swag and user who sent the swag so with that user pass it to the swag profile page

				Bundle bundle = new Bundle();
				// The gift-details profile screen reads the sender, the swag, the date string, the
				// message and a flag that turns off send mode from these bundle keys.
				GuestUser receiver = GuestUser.from(item.getCreatedByUser());
				bundle.putBundle("from", receiver.toBundle());

				bundle.putBundle("swag", item.getSwag().toBundle());

				bundle.putString("gift_date", new DateTime(item.getCreateDate()).toString());

				bundle.putBoolean("send_gift_mode_enabled", false);

				bundle.putString("gift_message", item.getText());
				ApplicationPager.openProfile(getActivity(), bundle, "show_gift_details");
			} else if (item.getDeclaredType() == InteractionType.InteractionTypeFanwallExpire) {
				ApplicationPager.openForumActivity(getActivity());
			}
		} else { // show user's profile
			GuestUser user = GuestUser.from(item.getCreatedByUser());

			// A null creator means there is no profile to open.
			if (user == null) {
				return;
			}
			ApplicationPager.openProfile(getActivity(), user.toBundle(), this, REQUEST_CODE_DO_REFERSH);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with unregisterListener in onStop, so responses that arrive while
		// the fragment is stopped are not delivered here.
		AppDelegate.getAPIClient().registerListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		AppDelegate.getAPIClient().unregisterListener(this);
		// Rebuilds the host activity's options menu so this fragment's mark-all-as-read item does
		// not remain once it stops.
		getBaseActivity().invalidateOptionsMenu();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDelegate = AppNavigator.NULL;
	}

	/**
	 * Loads the stored set of read-notification ids, drops objectId from it if present, and writes
	 * the set back.
	 */
	private void updateSharedPref(final String objectId) {
		Set<String> itemArrayList = SharedPref.getInstance(getActivity()).getReadNotifications();
		if (itemArrayList != null) {
			if (itemArrayList.contains(objectId))
				itemArrayList.remove(objectId);
		}
		SharedPref.getInstance(getActivity()).setReadNotifications(itemArrayList);
	}

	/**
	 * Resolves a group id to a screen on a worker thread. It first fetches the group. A group
	 * without an alt id opens the chat-only UI. Otherwise the card with that id is fetched; if it
	 * has no card, the chat-only UI opens. If it has one, its discussion group is looked up or
	 * created and the chat-with-card screen opens on the UI thread. Every exit path dismisses the
	 * progress dialog.
	 */
	private void openCard(final String groupId) {
		showProgressDialog(R.string.dialog_msg_wait);

		new Thread(new Runnable() {
			public void run() {
				Response grpResponse = RestContext.getGroup(groupId);

				// instanceof is also false for a null response, so a failed or empty lookup just
				// closes the dialog.
				if (!(grpResponse instanceof Group)) {
					dismissProgressDialog();
					return;
				}
				final Group group = (Group) grpResponse;
				if (grpResponse.isSuccess() && group != null) {
					if (StringUtils.isBlank(group.getAlt_id())) {
						ApplicationPager.openDiscussionChatOnlyWithCardUi(getActivity(), group);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
							}
						});
						return;
					}

					try {
						// If this returns null or a response that is not a SingleCard, the cast or
						// getCard call throws and the catch below closes the dialog.
						Response singleNewsFeedItem = getSingleNewsFeedItem(group.getAlt_id());

						final NewsFeedItem newsFeedItem = ((SingleCard) singleNewsFeedItem).getCard();

						if (newsFeedItem == null) {
							ApplicationPager.openDiscussionChatOnlyWithCardUi(getActivity(), group);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgressDialog();
								}
							});
							return;
						}

						// A null result means the discussion group could not be created or
						// fetched; getGroup has already shown the error.
						final Group chatGroup = getGroup(newsFeedItem);
						if (chatGroup == null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgressDialog();
								}
							});
							return;
						}
						getBaseActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Gson gson = new Gson();
								String myJson = gson.toJson(chatGroup);
								// The resolved chat group is stored as JSON under "group_key"; the
								// bundle below carries the card, while its "group" entry is left
								// null.
								SharedPref.getInstance(getBaseActivity()).setValueByKey("group_key", myJson);

								Bundle bundle = new Bundle();

								// The active group is not passed
								bundle.putBundle("group", null);
								bundle.putBundle("newsfeeditem", newsFeedItem.toBundle());

								bundle.putBoolean("status", false);

								if (newsFeedItem.getStream_url() != null) {
									bundle.putString("stream_url", newsFeedItem.getStream_url());
								}

								// Live video chat cards cannot be opened from here; the user gets
								// a one-button dialog instead.
								if (newsFeedItem.getContent().isLiveVideoChat()) {
									dismissProgressDialog();
									ParentBaseActivity baseActivity = (ParentBaseActivity) getActivity();
									baseActivity.showDialogWithOneButton(getString(R.string.msg_card_not_accessible), "Ok", null);
								} else {
									dismissProgressDialog();
									ApplicationPager.openDiscussionChatWithCardUi(getActivity(), bundle);
									dismissProgressDialog();
								}
							}
						});

					} catch (Exception ex) {
						dismissProgressDialog();
					}
				}
			}
		}).start();

	}

	/**
	 * Builds the optional request context for a card fetch: the current location when known, and
	 * for signed-in non-guest users an age and a lowercased gender. Returns the server response,
	 * or null when there is no access token.
	 */
	private Response getSingleNewsFeedItem(String cardId) {
		String currentLatitude = null;
		String currentLongitude = null;

		Location location = AppDelegate.getInstance().getCurrentLocation();
		if (location != null) {
			currentLatitude = "" + location.getLatitude();
			currentLongitude = "" + location.getLongitude();
		}

		String MaxAge = null, gender = null;

		OAuthAccessToken audioToken = ObvoMexOAuthManager.getAccessToken();
		if (AppDelegate.getInstance() == null) {
			dismissProgressDialog();
			showWarningDialog("unable to retrieve access audioToken");
			return null;
		}

		MainUser user = AppSession.getInstance().getMainUser();
		if (user == null || user.isGuest()) {
			//No need to send age and gender for guest user
		} else {
			try {
				String tempDate = user.getBirthDate();

				if (!StringUtils.isBlank(tempDate)) {
					tempDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
					DateTimeFormatter dtf = DateTimeFormat.forPattern("MM/dd/yyyy");
					DateTime dateFromPattern = DateTime.parse(tempDate, dtf);

					LocalDate fromDate = new LocalDate(dateFromPattern);

					// Subtracting the birth year from the current date and taking the year gives
					// the current year minus the birth year. Month and day of birth are ignored. A
					// date that fails to parse is logged and leaves MaxAge null.
					MaxAge = "" + (DateTime.now().minusYears(fromDate.getYear())).getYear();
				}
			} catch (Exception e) {
				AndroidLogger.logException(e.getMessage());
			}

			gender = user.getGender();
			if (gender != null) {
				gender = gender.toLowerCase();
			}
		}

		if (audioToken != null) {
			return RestContext.getSingleItem(audioToken.getAccessToken(), String.valueOf(cardId), "VirtualReality", currentLatitude, currentLongitude, MaxAge, gender, false, getActivity());
		}
		return null;
	}

	/**
	 * Returns the card's discussion group. If the card has no discussion id yet, a new group is
	 * created and its id is written back onto the item; otherwise the existing group is fetched.
	 * On failure the response error is shown and null is returned.
	 */
	private Group getGroup(NewsFeedItem item) {
		String discussionId = item.getAftyDiscussionId();

		if (StringUtils.isBlank(discussionId)) {
			Response grpResponse = RestContext.createAltGroup(getContext(), item);

			if (!grpResponse.isSuccess()) {
				getBaseActivity().showResponseError(grpResponse);
				return null;
			}

			final Group group = (Group) grpResponse;
			item.setAftyDiscussionId(group.getId());
			return group;
		} else {
			Response grpResponse = RestContext.getGroup(discussionId);

			if (!grpResponse.isSuccess()) {
				getBaseActivity().showResponseError(grpResponse);
				return null;
			}
			final Group group = (Group) grpResponse;
			return group;

		}
	}

	private void startRefreshing() {
		refreshLayout.setRefreshing(true);
	}

	private void stopRefreshing() {
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The navigator is taken from the parent fragment first, then from the activity. Otherwise
		// the AppNavigator.NULL placeholder is used, which onDestroy also restores.
		if (getParentFragment() instanceof AppNavigator) {
			mDelegate = (AppNavigator) getParentFragment();
		} else if (getActivity() instanceof AppNavigator) {
			mDelegate = (AppNavigator) getActivity();
		} else {
			mDelegate = AppNavigator.NULL;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.notifications_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.mark_all_as_read) {
			markAllRead();
			return true;
		} else {
			return super.onOptionsItemSelected(menuItem);
		}
	}

	/**
	 * Only sends the request; the result arrives later through onResponse.
	 */
	protected void fetchData(int page) {
		RestContext.getInteractions(page);
	}

	/**
	 * Tells the server to mark everything read, sets the read flag on each non-null item already
	 * loaded and redraws the list. It then broadcasts INTERACTION_UPDATED so other listeners of
	 * that action can refresh their state.
	 */
	public void markAllRead() {
		RestContext.readAllMyActivityNotifications();

		List<Interaction> interactions = new ArrayList<>();
		for (int i = 0, ii = adapter.getItemCount(); i < ii; i++) {
			Interaction interaction = adapter.getItem(i);
			if (interaction != null) {
				interaction.setHasRead(true);
				interactions.add(interaction);
			}
		}

		adapter.notifyDataSetChanged();
		getActivity().sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.INTERACTION_UPDATED"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the profile opened from a notification image uses this code; coming back from it
		// reloads the first page and shows the spinner.
		if (requestCode == REQUEST_CODE_DO_REFERSH) {
			fetchData(1);
			startRefreshing();
		}
	}

	// **********************************************************************************//
	// ***********************************IClientAPIListener methods*********************//
	// **********************************************************************************//

	@Override
	public void onResponse(String requestType, Response response) {
		// A failed interactions response re-arms the listener and stops the spinner before
		// returning.
		if (response == null || !response.isSuccess()) {
			// Failed responses are only acted on when they belong to an interactions request,
			// since this listener also receives other request types.
			if (response != null && response.getRequestType() == RequestType.GetInteractions) {
				endlessScrollListener.loaded();
				stopRefreshing();
			}
			return;
		}

		if (response.getRequestType() == RequestType.GetInteractions) {
			populateInteractionResponse(response);
			// Only interaction responses re-arm the endless scroll listener.
			endlessScrollListener.loaded();
			stopRefreshing();
		}
	}

	// **********************************************************************************//
	// ********************************Private methods and functions**********************//
	// **********************************************************************************//

	@SuppressWarnings("unchecked")
	private void populateInteractionResponse(Response response) {
		Bundle metadata = response.getRequstMetadata();
		// Only a page-1 response replaces the list; later pages are appended. A response without
		// page metadata is also appended.
		if (metadata != null && metadata.containsKey("page") && metadata.getInt("page", 0) == 1) {
			adapter.clearData();
		}

		// For an interactions request, the response object is itself the list of server
		// interactions; each one is converted to the DAO Interaction for the current user before
		// being added.
		List<com.obvomex.ObvoMex.api.model.response.Interaction> items = (List<com.obvomex.ObvoMex.api.model.response.Interaction>) response;
		for (com.obvomex.ObvoMex.api.model.response.Interaction item : items) {
			Interaction iData = DaoConverter.convert(Interaction.class, item, AppSession.getInstance().getMainUser());
			adapter.add(iData);
		}
	}

	// **********************************************************************************//
	// ****************************SwipeRefreshLayout.OnRefreshListener methods**********//
	// **********************************************************************************//

	@Override
	public void onRefresh() {
		// The spinner is already showing from the swipe gesture; marking the listener as loading
		// stops a scroll-triggered page request during the reload, and onResponse clears both.
		fetchData(1);
		endlessScrollListener.loading();
	}
}
