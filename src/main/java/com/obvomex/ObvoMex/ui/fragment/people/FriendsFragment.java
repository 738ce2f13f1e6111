package com.obvomex.ObvoMex.ui.fragment.people;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.adapter.FriendsAdapter;

/**
 * The profile screen's action 120: the users the given user follows, friends (who follow back) starred; rows and
 * buttons work as in the followers list.
 */
public class FriendsFragment extends FollowersFragment {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.screensa_following);
    }

    @Override
    protected BaseListAdapter<GuestUser> createAdapter() {
        FriendsAdapter adapter = new FriendsAdapter(getActivity());
        adapter.setDisplayFollowButton(true);
        adapter.setDisplayOnlineStatus(true);
        adapter.setOnSubItemClickListener(this);
        return adapter;
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.GetFollowing;
    }

    @Override
    protected String getNoContentText() {
        return getString(R.string.screensa_no_following);
    }
}
