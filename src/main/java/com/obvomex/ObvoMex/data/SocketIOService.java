package com.obvomex.ObvoMex.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.client.IClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.dao.DiscussionMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Live updates of the discussions on screen. The server has no socket endpoint, so while a chat
 * listens to a group this service asks the server for the group's new messages every few seconds.
 * New messages are stored locally and announced as the socket events were: DISCUSSION_MESSAGES
 * (the group's id and the new message ids, for the chat's loader) and, for each message of another
 * user, DISCUSSION_MESSAGE_ADDED. The message pages RestContext asks for are stored and announced
 * the same way.
 */
public class SocketIOService extends Service {

    public static final String KEY_ERROR = "error";
    public static final String KEY_IS_BLOCKED = "is_blocked";

    static final String ACTION_MESSAGES = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES";
    private static final String ACTION_CONNECT = "com.obvomex.ObvoMex.socket.CONNECT";
    private static final String ACTION_LISTEN = "com.obvomex.ObvoMex.socket.LISTEN";
    private static final String ACTION_STOP_LISTEN = "com.obvomex.ObvoMex.socket.STOP_LISTEN";
    private static final String EXTRA_GROUP_ID = "groupID";
    private static final long POLL_INTERVAL_MS = 5000;

    private static volatile boolean connected;
    /**
     * Listened group id -> creation time (ms) of the newest message seen; 0 before the first poll.
     */
    private static final Map<String, Long> groups = new ConcurrentHashMap<>();
    private static final ExecutorService POLLER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "socket-poller");
        thread.setDaemon(true);
        return thread;
    });
    private static IClient.IClientAPIListener pageListener;
    private static IClient pageListenerClient;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            for (final String groupId : groups.keySet()) {
                POLLER.execute(new Runnable() {
                    @Override
                    public void run() {
                        fetchNewMessages(getApplicationContext(), groupId);
                    }
                });
            }
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    public static boolean isSocketConnected() {
        return connected;
    }

    /**
     * Starts and steers the service.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public static void connect(Context context) {
            listenToMessagePages(context.getApplicationContext());
            context.startService(new Intent(context, SocketIOService.class).setAction(ACTION_CONNECT));
        }

        public static void startListenGroupChat(FragmentActivity activity, String groupId, String groupName) {
            listenToMessagePages(activity.getApplicationContext());
            activity.startService(new Intent(activity, SocketIOService.class).setAction(ACTION_LISTEN)
                    .putExtra(EXTRA_GROUP_ID, groupId).putExtra("groupName", groupName));
        }

        public static void stopListenGroupChat(FragmentActivity activity, String groupId, String groupName) {
            activity.startService(new Intent(activity, SocketIOService.class).setAction(ACTION_STOP_LISTEN)
                    .putExtra(EXTRA_GROUP_ID, groupId).putExtra("groupName", groupName));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connected = true;
        handler.postDelayed(poll, POLL_INTERVAL_MS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        String groupId = intent == null ? null : intent.getStringExtra(EXTRA_GROUP_ID);
        if (ACTION_LISTEN.equals(action) && groupId != null) {
            groups.putIfAbsent(groupId, 0L);
        } else if (ACTION_STOP_LISTEN.equals(action) && groupId != null) {
            groups.remove(groupId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        connected = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Asks for the messages of a group newer than the newest one seen.
     */
    private static void fetchNewMessages(Context context, String groupId) {
        Long newest = groups.get(groupId);
        if (newest == null) {
            return;
        }
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        builder.setQueryParameter("order", "chronological");
        if (newest > 0) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            builder.setQueryParameter("after", iso.format(new Date(newest)));
        }
        Response response = AppDelegate.getAPIClient().requestSync(RequestType.GetGroupMessages, builder.build());
        if (!response.isSuccess() || !groups.containsKey(groupId)) {
            return;
        }
        List<DiscussionMessage> messages = messagesOf(response);
        storeAndAnnounce(context, groupId, messages);
        MainUser me = AppSession.getInstance().getMainUser();
        long latest = newest;
        for (DiscussionMessage message : messages) {
            if (message.getCreatedDate() != null) {
                latest = Math.max(latest, message.getCreatedDate().getTime());
            }
            boolean mine = me != null && me.getId().equals(message.getCreatedById());
            // The first poll only finds where the group stands; later ones bring news.
            if (newest > 0 && !mine) {
                Intent added = new Intent(MessagesService.ACTION_MESSAGE_ADDED);
                added.putExtra("message", message.toBundle());
                context.sendBroadcast(added.setPackage(context.getPackageName()));
            }
        }
        groups.replace(groupId, Math.max(latest, 1L));
    }

    /**
     * Stores the messages of a page that RestContext asked for, when the answer comes in.
     */
    private static synchronized void listenToMessagePages(final Context context) {
        // once per API client (a new Application has a new one)
        if (pageListener != null && pageListenerClient == AppDelegate.getAPIClient()) {
            return;
        }
        pageListenerClient = AppDelegate.getAPIClient();
        pageListener = new IClient.IClientAPIListener() {
            @Override
            public void onResponse(String tag, final Response response) {
                RequestType type = response.getRequestType();
                Bundle metadata = response.getRequstMetadata();
                if (!response.isSuccess() || metadata == null
                        || (type != RequestType.GetGroupMessages && type != RequestType.GetReplyMessages)) {
                    return;
                }
                final String groupId = metadata.getString(EXTRA_GROUP_ID);
                POLLER.execute(new Runnable() {
                    @Override
                    public void run() {
                        storeAndAnnounce(context, groupId, messagesOf(response));
                    }
                });
            }
        };
        AppDelegate.getAPIClient().registerListener(pageListener);
    }

    private static List<DiscussionMessage> messagesOf(Response response) {
        List<DiscussionMessage> messages = new ArrayList<>();
        for (Object item : (ResponseList<?>) response) {
            if (item instanceof DiscussionMessage) {
                messages.add((DiscussionMessage) item);
            }
        }
        return messages;
    }

    private static void storeAndAnnounce(Context context, String groupId, List<DiscussionMessage> messages) {
        String[] ids = new String[messages.size()];
        for (int i = 0; i < messages.size(); i++) {
            AppDelegate.getDataContext().updateDiscussionMessage(messages.get(i));
            ids[i] = messages.get(i).getObjectId();
        }
        Intent intent = new Intent(ACTION_MESSAGES);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra("items", ids);
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
