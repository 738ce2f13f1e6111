package com.obvomex.ObvoMex.ui.fragment.gifts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.adapter.GiftsAdapter;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;

/**
 * The profile screen's action 117: the gifts one can give (GetSwags) to the user given as the argument (a
 * GuestUser bundle). A gift opens it for giving (action 114 in send mode).
 */
public class BrowseGiftsFragment extends BaseAPIListFragment<SwagContent> implements AdapterView.OnItemClickListener {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.screensa_give_gift);
    }

    @Override
    protected BaseListAdapter<SwagContent> createAdapter() {
        return new GiftsAdapter(getActivity());
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.GetSwags;
    }

    @Override
    protected APIRequest.Builder getRequestBuilder() {
        return RequestBuilder.getPageBuilder();
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected String getNoContentText() {
        return getString(R.string.screensa_no_gifts);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof SwagContent) || getArguments() == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putBundle(AppNavigator.ARG_SWAG_CONTENT, ((SwagContent) item).toBundle());
        args.putBoolean(AppNavigator.ARG_IS_SEND_GIFT_MODE, true);
        args.putBundle(GiftDetailFragment.ARG_TO, new Bundle(getArguments()));
        getAppNavigator().onShowAppAction(AppNavigator.ACTION_SHOW_GIVE_GIFT, args);
    }
}
