/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.ResultCallback). The real
 * library needs the Google Play services app of the phone, which these machines lack. Receives the
 * result of a PendingResult on the main looper.
 */
package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

public interface ResultCallback<R extends Result> {
    void onResult(@NonNull R result);
}
