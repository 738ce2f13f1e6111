package com.obvomex.ObvoMex.data.loader;

import android.content.BroadcastReceiver;
import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

/**
 * A loader of a list from the local database that reloads when told the data changed: its
 * observer (a BaseObserver, made by createObserver) listens while the loader is started.
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<List<T>> {

    private List<T> data;
    private BroadcastReceiver observer;

    public BaseLoader(Context context) {
        super(context);
    }

    /**
     * The receiver that marks this loader's content changed; it registers itself.
     */
    protected abstract BroadcastReceiver createObserver();

    @Override
    public void deliverResult(List<T> result) {
        if (isReset()) {
            return;
        }
        data = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        if (observer == null) {
            observer = createObserver();
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        data = null;
        if (observer != null) {
            getContext().unregisterReceiver(observer);
            observer = null;
        }
    }
}
