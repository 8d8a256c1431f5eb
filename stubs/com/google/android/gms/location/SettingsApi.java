/*
 * Stand-in for Google Play services location (com.google.android.gms.location.SettingsApi). The
 * real library needs the Google Play services app of the phone, which these machines lack. Checks
 * the LocationManager: SUCCESS when the provider the requests need (GPS for high accuracy) is on;
 * RESOLUTION_REQUIRED when it is off, the resolution being the system's location settings screen;
 * SETTINGS_CHANGE_UNAVAILABLE when the phone has no such provider. The answer reaches the callback
 * on the main looper.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        String fournisseur = request.fournisseur();
        Status status;
        if (!manager.getAllProviders().contains(fournisseur)) {
            status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, null);
        } else if (manager.isProviderEnabled(fournisseur)) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS, null);
        } else {
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
