package com.obvomex.ObvoMex.data;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.dao.DiscussionMessage;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends, answers and edits discussion messages. The calls run in the background; the message the
 * server keeps is stored locally and announced with the broadcasts the chat screen listens for:
 * DISCUSSION_MESSAGE_ADDED (with the sender's local id) or EDIT_MESSAGE, and COMENTED_AFTER_REPORTED
 * (with SocketIOService.KEY_ERROR) when the server refuses a user who was reported or blocked. The
 * broadcasts stay inside the app.
 */
public final class MessagesService {

    public static final String ACTION_MESSAGE_ADDED = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED";
    public static final String ACTION_EDIT_MESSAGE = "com.obvomex.ObvoMex.intent.action.EDIT_MESSAGE";
    public static final String ACTION_COMMENTED_AFTER_REPORTED = "com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED";

    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "messages-service");
        thread.setDaemon(true);
        return thread;
    });

    private MessagesService() {
    }

    public static void sendDiscussionMessage(FragmentActivity activity, String groupId, String text, String youtubeUrl,
                                             String vimeoUrl, String localId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        send(activity, RequestType.SendMessage, body(builder, text, youtubeUrl, vimeoUrl), localId, null);
    }

    /**
     * A reply under the thread of rootMessageId, answering replyToId.
     */
    public static void sendReplyDiscussionMessage(FragmentActivity activity, String rootMessageId, String groupId, String replyToId,
                                                  String text, String youtubeUrl, String vimeoUrl, String localId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId, rootMessageId);
        APIRequest request = body(builder, text, youtubeUrl, vimeoUrl);
        request.setKeyValue("reply_to_id", replyToId);
        send(activity, RequestType.SendReplyMessage, request, localId, rootMessageId);
    }

    /**
     * Edits a message's text; hasNewImage tells the server a new picture replaces the old one.
     */
    public static void updateDiscussionMessage(FragmentActivity activity, String messageId, String text, String youtubeUrl,
                                               String vimeoUrl, boolean hasNewImage) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(messageId);
        APIRequest request = body(builder, text, youtubeUrl, vimeoUrl);
        request.setKeyValue("has_new_image", hasNewImage);
        send(activity, RequestType.UpdateMessage, request, null, null);
    }

    private static APIRequest body(APIRequest.Builder builder, String text, String youtubeUrl, String vimeoUrl) {
        APIRequest request = builder.build();
        request.setKeyValue("text", text);
        if (youtubeUrl != null) {
            request.setKeyValue("youtube_url", youtubeUrl);
        }
        if (vimeoUrl != null) {
            request.setKeyValue("vimeo_url", vimeoUrl);
        }
        return request;
    }

    private static void send(Context context, final RequestType type, final APIRequest request, final String localId,
                             final String rootMessageId) {
        final Context appContext = context.getApplicationContext();
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                Response response = AppDelegate.getAPIClient().requestSync(type, request);
                if (!response.isSuccess()) {
                    refused(appContext, response);
                    return;
                }
                DiscussionMessage message = (DiscussionMessage) ((ResponseList<?>) response).get(0);
                AppDelegate.getDataContext().updateDiscussionMessage(message);
                Intent intent = new Intent(type == RequestType.UpdateMessage ? ACTION_EDIT_MESSAGE : ACTION_MESSAGE_ADDED);
                intent.putExtra("message", message.toBundle());
                if (localId != null) {
                    intent.putExtra("localId", localId);
                }
                if (rootMessageId != null) {
                    intent.putExtra("rootMessageId", rootMessageId);
                }
                appContext.sendBroadcast(intent.setPackage(appContext.getPackageName()));
            }
        });
    }

    /**
     * A user who was reported or blocked is told why; other failures only drop the message.
     */
    private static void refused(Context context, Response response) {
        String body = response.getHttpStatusMsg();
        String error = null;
        try {
            JSONObject json = new JSONObject(body);
            if (json.has("errors")) {
                JSONObject errors = new JSONObject(json.getString("errors"));
                if (errors.optBoolean(SocketIOService.KEY_IS_BLOCKED) || errors.has(SocketIOService.KEY_ERROR)) {
                    error = errors.optString(SocketIOService.KEY_ERROR);
                }
            } else if (response.getHttpStatusCode() == 403) {
                error = json.optString("status");
            }
        } catch (Exception e) {
            // not a JSON error body: nothing to tell the user
        }
        if (error != null && !error.isEmpty()) {
            Intent intent = new Intent(ACTION_COMMENTED_AFTER_REPORTED);
            intent.putExtra(SocketIOService.KEY_ERROR, error);
            context.sendBroadcast(intent.setPackage(context.getPackageName()));
        }
    }
}
