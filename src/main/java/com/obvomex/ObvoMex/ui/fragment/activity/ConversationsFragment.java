package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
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
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.DirectMessageAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "My activity", messages tab: the user's direct messages (GetDirectMessages, kept in
 * the DIRECT_MESSAGE table as well). Opened for one user (ApplicationPager.openConversationChat),
 * only the messages exchanged with that user, and an input to write to them (SendDirectMessage;
 * the message shows once the server has it). Messages of ignored users are left out. The list is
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
    private User conversationUser;
    private String conversationUserId;

    private final IClient.IClientAPIListener listener = new IClient.IClientAPIListener() {
        @Override
        public void onResponse(String tag, Response response) {
            if (response.getRequestType() == RequestType.GetDirectMessages && isAlive()) {
                onDirectMessages(response);
            } else if (response.getRequestType() == RequestType.SendDirectMessage && isAlive()) {
                onDirectMessageSent(response);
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
        adapter = new DirectMessageAdapter(getActivity(), conversationUser, AppDelegate.getDataContext().getLocalUser());
        adapter.setOnSubItemClickListener(this);
        listView.setAdapter(adapter);
        View input = view.findViewById(R.id.screensa_list_input);
        if (conversationUser != null) {
            input.setVisibility(View.VISIBLE);
            ((TextView) MakeMojiProxy.getEditText(input)).setHint(R.string.message_hint);
            MakeMojiProxy.showLeftNavigation(input, false);
            MakeMojiProxy.setSendClickProxyOnMojiInputLayout(input, new MakeMojiProxy.SendClickProxy() {
                @Override
                public boolean onClick(String plainText, Spanned spanned) {
                    return send(plainText);
                }
            });
        }
        return view;
    }

    /**
     * Sends the text to the conversation's user; an empty text is not sent. True when it went
     * (the input is then emptied).
     */
    private boolean send(String text) {
        String message = text == null ? "" : text.trim();
        if (message.isEmpty()) {
            return false;
        }
        String localId = adapter.addLocalMessage(message, null);
        RestContext.sendDirectMessage(conversationUser.getObjectId(), message, localId);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationUser = getConversationUser();
        conversationUserId = conversationUser == null ? null : conversationUser.getObjectId();
    }

    /**
     * The user the messages were opened for, from the host's intent; null for all messages.
     */
    private User getConversationUser() {
        Intent intent = getActivity() == null ? null : getActivity().getIntent();
        if (intent == null) {
            return null;
        }
        String userId = intent.getStringExtra(ApplicationPager.EXTRA_CONVERSATION_USER_ID);
        GuestUser user = ConversionHelper.objectFromBundle(intent.getBundleExtra(ApplicationPager.EXTRA_CONVERSATION_USER));
        if (StringUtils.isBlank(userId)) {
            userId = user == null ? null : user.getId();
        }
        if (userId == null) {
            return null;
        }
        if (user == null) {
            return new User(null, userId, null, null, null, null, null, null);
        }
        User to = new User(null, userId, user.getUsername(), null, user.getFirstName(), user.getLastName(),
                user.getImgUrl(), user.getThumbImgUrl());
        to.setIsVerified(user.getVerified());
        to.setTagged(user.isTaggedUser());
        return to;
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
                // A message deleted since it was shown leaves the list.
                if (message != null && message.getDeleted()) {
                    adapter.remove(message);
                }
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

    private void onDirectMessageSent(Response response) {
        if (!response.isSuccess()) {
            showResponseError(response);
            return;
        }
        DirectMessage message = DaoConverter.convert(DirectMessage.class, response, AppSession.getInstance().getMainUser());
        adapter.addOrUpdateRemoteItem(message, response.getRequstMetadata().getString("localId"));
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
