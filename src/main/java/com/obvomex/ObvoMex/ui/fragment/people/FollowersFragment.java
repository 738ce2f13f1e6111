package com.obvomex.ObvoMex.ui.fragment.people;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.FollowersAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * The profile screen's action 119: the followers of the user given as the argument (a GuestUser bundle; the
 * signed-in user without one), a page at a time. A row opens the profile (the VIP offer when
 * profiles are for VIPs); its button follows or, after a confirmation, unfollows the user.
 */
public class FollowersFragment extends BaseAPIListFragment<GuestUser>
        implements AdapterView.OnItemClickListener, OnSubItemClickListener<GuestUser> {

    private static final String KEY_LIST_POSITION = "key_list_position";

    private final String tagFollow = "people_follow_" + hashCode();
    private GuestUser user;

    private final SimpleClientAPIListaner followListener = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(tagFollow);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            dismissProgressDialog();
            if (!response.isSuccess()) {
                if (isAlive()) {
                    showResponseError(response);
                }
                return;
            }
            // the answer is the user with the new relation
            int position = response.getRequstMetadata().getInt(KEY_LIST_POSITION);
            if (position < getAdapter().getCount() && response instanceof GuestUser) {
                getAdapter().getAllItems().set(position, (GuestUser) response);
                getAdapter().notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GuestUser given = ConversionHelper.objectFromBundle(getArguments());
        user = given != null ? given : AppSession.getInstance().getMainUser();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.screensa_followers);
    }

    @Override
    protected BaseListAdapter<GuestUser> createAdapter() {
        FollowersAdapter adapter = new FollowersAdapter(getActivity());
        adapter.setDisplayFollowButton(true);
        adapter.setOnSubItemClickListener(this);
        return adapter;
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.GetFollowers;
    }

    @Override
    protected APIRequest.Builder getRequestBuilder() {
        RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
        builder.setPathIds(user.getId());
        return builder;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected String getNoContentText() {
        return getString(R.string.screensa_no_followers);
    }

    /**
     * The user whose list this is.
     */
    protected GuestUser getUser() {
        return user;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(followListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(followListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof GuestUser) {
            openProfile((GuestUser) item);
        }
    }

    @Override
    public void onClick(View view, GuestUser item, int position) {
        if (view.getId() == R.id.btnFollow) {
            if (getBaseActivity() != null && getBaseActivity().checkGuestUserWithWarning()) {
                confirmFollow(item, position);
            }
        } else if (view.getId() == R.id.user_imageview) {
            openProfile(item);
        }
    }

    private void openProfile(GuestUser item) {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (AppUtils.isAccessToUserProfileToVip() && mainUser != null && !mainUser.isObvoMexVip()) {
            new DialogActivity.Builder(getActivity())
                    .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                    .dimBackground(true).enableCloseButton(true).show();
        } else {
            ApplicationPager.openProfile(getActivity(), item.toBundle());
        }
    }

    private void confirmFollow(final GuestUser item, final int position) {
        if (!item.getIs_following()) {
            follow(item, position);
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(getString(R.string.unfollowing_alert_msg, item.getFirstName()))
                .setPositiveButton(R.string.unfollow_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        follow(item, position);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Follows the user, or unfollows one already followed.
     */
    private void follow(GuestUser item, int position) {
        showProgressDialog(R.string.dialog_msg_wait);
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(item.getId());
        Bundle metadata = new Bundle();
        metadata.putInt(KEY_LIST_POSITION, position);
        builder.setMetadata(metadata);
        AppDelegate.getAPIClient().request(item.getIs_following() ? RequestType.UnfollowUser : RequestType.FollowUser,
                builder.build(), tagFollow);
    }
}
