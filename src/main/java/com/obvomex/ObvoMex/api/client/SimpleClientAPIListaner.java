package com.obvomex.ObvoMex.api.client;

import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A client listener that hears only the tags it subscribed to. Subclasses subscribe in init(),
 * which runs when the listener is created, and handle answers in onAPIResult.
 */
public abstract class SimpleClientAPIListaner implements IClient.IClientAPIListener {

    private final Set<String> subscriptions = new CopyOnWriteArraySet<>();

    public SimpleClientAPIListaner() {
        init();
    }

    /**
     * Subscribes to the tags of interest; the default subscribes to none.
     */
    protected void init() {
    }

    public void addSubscription(String tag) {
        if (tag != null) {
            subscriptions.add(tag);
        }
    }

    @Override
    public final void onResponse(String tag, Response response) {
        if (tag != null && subscriptions.contains(tag)) {
            onAPIResult(tag, response);
        }
    }

    protected abstract void onAPIResult(String tag, Response response);
}
