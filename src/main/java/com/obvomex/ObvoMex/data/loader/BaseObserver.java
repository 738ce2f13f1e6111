package com.obvomex.ObvoMex.data.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.loader.content.Loader;

/**
 * Reloads a loader when the app broadcasts a change of its data (action). The broadcast is the
 * app's own (Context.sendBroadcast), so the receiver takes no outside senders. isChanged decides
 * whether a broadcast concerns this loader's data.
 */
public abstract class BaseObserver<T> extends BroadcastReceiver {

    private final Loader<T> loader;

    public BaseObserver(Loader<T> loader, String action) {
        this.loader = loader;
        IntentFilter filter = new IntentFilter(action);
        Context context = loader.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    protected abstract boolean isChanged(Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isChanged(intent)) {
            loader.onContentChanged();
        }
    }
}
