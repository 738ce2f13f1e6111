package com.obvomex.ObvoMex.ui.fragment.gifts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.SimpleSwagContent;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.api.model.response.UserSwagContent;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.adapter.GiftsAdapter;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * The profile screen's action 116 (and the "show_gifts" profile screen): the gifts a user has (their swags,
 * GetUserSwags, without the coin wallet). The argument is the user (a GuestUser bundle; the
 * signed-in user without one). A gift opens its details (action 114).
 */
public class UserGiftsFragment extends BaseAPIListFragment<SwagContent> implements AdapterView.OnItemClickListener {

    /**
     * The swag type of the coin wallet, which is no gift.
     */
    private static final int TYPE_COINS = 5;

    private GuestUser user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GuestUser given = ConversionHelper.objectFromBundle(getArguments());
        user = given != null ? given : AppSession.getInstance().getMainUser();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.screensa_gifts);
    }

    @Override
    protected BaseListAdapter<SwagContent> createAdapter() {
        return new GiftsAdapter(getActivity());
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.GetUserSwags;
    }

    @Override
    protected APIRequest.Builder getRequestBuilder() {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(user.getId());
        return builder;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected String getNoContentText() {
        return getString(R.string.screensa_no_gifts);
    }

    /**
     * The user's swags come as UserSwagContent; the list shows the gifts among them.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    protected ResponseList insertAdCardsInList(ResponseList list) {
        ResponseList<SwagContent> gifts = new ResponseList<>();
        gifts.setPageInfo(list.getPageInfo());
        for (Object item : list) {
            SimpleSwagContent swag = item instanceof UserSwagContent ? ((UserSwagContent) item).getSwag() : null;
            if (swag instanceof SwagContent && swag.getType() != TYPE_COINS) {
                gifts.add((SwagContent) swag);
            }
        }
        return gifts;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof SwagContent)) {
            return;
        }
        Bundle args = new Bundle();
        args.putBundle(AppNavigator.ARG_SWAG_CONTENT, ((SwagContent) item).toBundle());
        args.putBoolean(AppNavigator.ARG_IS_SEND_GIFT_MODE, false);
        getAppNavigator().onShowAppAction(AppNavigator.ACTION_SHOW_GIVE_GIFT, args);
    }
}
