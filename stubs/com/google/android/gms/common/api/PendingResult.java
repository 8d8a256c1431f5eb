/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.PendingResult). The real
 * library needs the Google Play services app of the phone, which these machines lack. The result
 * is known when this object is made; like the real one, it reaches the callback asynchronously,
 * posted to the main looper.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
