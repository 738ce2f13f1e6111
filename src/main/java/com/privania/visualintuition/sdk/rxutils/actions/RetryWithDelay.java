package com.privania.visualintuition.sdk.rxutils.actions;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * For retryWhen: a failed load is tried once more after the given delay; if that fails too, the
 * error goes on to the subscriber.
 */
public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private static final int MAX_RETRIES = 1;

    private final int retryDelayMillis;
    private int retryCount = 0;

    public RetryWithDelay(int retryDelayMillis) {
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {
                if (++retryCount <= MAX_RETRIES) {
                    Log.d("VideoPlayback", "retrying in " + retryDelayMillis + " ms: " + throwable);
                    return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
