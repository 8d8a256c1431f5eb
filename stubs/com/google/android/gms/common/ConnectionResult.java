/*
 * Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult). The real
 * library needs the Google Play services app of the phone, which these machines lack. This one
 * only carries the code of a connection attempt: SUCCESS, or SERVICE_MISSING when the phone has
 * no location service to answer in its place.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
