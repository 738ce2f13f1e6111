package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.IClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.DirectMessageAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "My activity", messages tab: the user's direct messages (GetDirectMessages, kept in
 * the DIRECT_MESSAGE table as well). Opened for one user (ApplicationPager.openConversationChat),
 * only the messages exchanged with that user. Messages of ignored users are left out. The list is
 * fetched again when a direct message is added, removed or changed.
 */
public class ConversationsFragment extends BaseFragment implements OnSubItemClickListener<DirectMessage> {

    private static final String[] DIRECT_MESSAGE_ACTIONS = {
            "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED",
            "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_REMOVED",
            "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED"
    };

    private DirectMessageAdapter adapter;
    private TextView emptyView;
    private View progress;
    private String conversationUserId;

    private final IClient.IClientAPIListener listener = new IClient.IClientAPIListener() {
        @Override
        public void onResponse(String tag, Response response) {
            if (response.getRequestType() == RequestType.GetDirectMessages && isAlive()) {
                onDirectMessages(response);
            }
        }
    };

    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RestContext.getDirectMessages();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screensa_fragment_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.screensa_list);
        emptyView = (TextView) view.findViewById(R.id.screensa_list_empty);
        progress = view.findViewById(R.id.screensa_list_progress);
        listView.setDivider(null);
        adapter = new DirectMessageAdapter(getActivity(), null, AppDelegate.getDataContext().getLocalUser());
        adapter.setOnSubItemClickListener(this);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationUserId = getConversationUserId();
    }

    /**
     * The user the messages were opened for, from the host's intent; null for all messages.
     */
    private String getConversationUserId() {
        Intent intent = getActivity() == null ? null : getActivity().getIntent();
        if (intent == null) {
            return null;
        }
        String userId = intent.getStringExtra(ApplicationPager.EXTRA_CONVERSATION_USER_ID);
        if (StringUtils.isBlank(userId)) {
            GuestUser user = ConversionHelper.objectFromBundle(intent.getBundleExtra(ApplicationPager.EXTRA_CONVERSATION_USER));
            userId = user == null ? null : user.getId();
        }
        return userId;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(listener);
        IntentFilter filter = new IntentFilter();
        for (String action : DIRECT_MESSAGE_ACTIONS) {
            filter.addAction(action);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(changeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(changeReceiver, filter);
        }
        if (adapter.isEmpty()) {
            progress.setVisibility(View.VISIBLE);
        }
        RestContext.getDirectMessages();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(listener);
        getActivity().unregisterReceiver(changeReceiver);
    }

    @SuppressWarnings("unchecked")
    private void onDirectMessages(Response response) {
        progress.setVisibility(View.GONE);
        if (!response.isSuccess()) {
            showResponseError(response);
            showEmptyText();
            return;
        }
        ResponseList<Directmessage> messages = (ResponseList<Directmessage>) response;
        AppDelegate.getDataContext().insertDirectMessages(messages, null);
        MainUser me = AppSession.getInstance().getMainUser();
        List<String> ignored = me == null ? new ArrayList<String>() : me.getIgnoredUsers();
        List<DirectMessage> shown = new ArrayList<>();
        for (Directmessage source : messages) {
            DirectMessage message = DaoConverter.convert(DirectMessage.class, source, me);
            if (message == null || message.getDeleted() || message.getCreatedDate() == null) {
                continue;
            }
            if (ignored.contains(message.getCreatedById()) || ignored.contains(message.getRecipientId())) {
                continue;
            }
            if (conversationUserId != null && !conversationUserId.equals(message.getCreatedById())
                    && !conversationUserId.equals(message.getRecipientId())) {
                continue;
            }
            shown.add(message);
        }
        adapter.addOrUpdateItems(shown);
        showEmptyText();
    }

    private void showEmptyText() {
        emptyView.setText(R.string.screensa_no_messages);
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view, DirectMessage message, int position) {
        if (view.getId() == R.id.attachment && !StringUtils.isBlank(message.getPhotoUrl())) {
            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            intent.setData(Uri.parse(message.getPhotoUrl()));
            startActivity(intent);
        } else if (view.getId() == R.id.user_avatar && message.getCreatedByUser() != null) {
            ApplicationPager.openProfile(getActivity(), GuestUser.from(message.getCreatedByUser()).toBundle());
        }
    }
}
