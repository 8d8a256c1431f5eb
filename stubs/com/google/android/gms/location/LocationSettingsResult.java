/*
 * Stand-in for Google Play services location
 * (com.google.android.gms.location.LocationSettingsResult). The real library needs the Google
 * Play services app of the phone, which these machines lack. The answer of
 * SettingsApi.checkLocationSettings: its Status.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class LocationSettingsResult implements Result {

    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
