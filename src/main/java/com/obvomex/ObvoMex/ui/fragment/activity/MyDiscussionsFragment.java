package com.obvomex.ObvoMex.ui.fragment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.DiscussionAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;

/**
 * "My activity", discussions tab: the discussions the user takes part in (GetUserDiscussions),
 * a tap opens its discussion chat. The list follows DISCUSSION_GROUPS broadcasts (a post made or changed).
 */
public class MyDiscussionsFragment extends BaseAPIListFragment<Response> implements AdapterView.OnItemClickListener {

    @Override
    protected BaseListAdapter<Response> createAdapter() {
        return new DiscussionAdapter(getActivity());
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.GetUserDiscussions;
    }

    @Override
    protected APIRequest.Builder getRequestBuilder() {
        return RequestBuilder.getPageBuilder();
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected String getNoContentText() {
        return getString(R.string.text_no_posts_to_view);
    }

    @Override
    protected String[] getBroadcastActions() {
        return new String[]{"com.obvomex.ObvoMex.intent.action.DISCUSSION_GROUPS"};
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Group) {
            ApplicationPager.openDiscussionChatOnlyWithCardUi(getActivity(), (Group) item);
        }
    }
}
