/*
 * Stand-in for Google Play services location (com.google.android.gms.location.LocationServices).
 * The real library needs the Google Play services app of the phone, which these machines lack.
 * Entry points: API to add to a GoogleApiClient (its disconnection stops that client's location
 * updates), FusedLocationApi (positions from the LocationManager) and SettingsApi (provider
 * check).
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final SettingsApi SettingsApi = new SettingsApi();

    public static final Api API = new Api() {
        @Override
        protected void liberer(GoogleApiClient client) {
            FusedLocationApi.retirerTout(client);
        }
    };

    private LocationServices() {
    }
}
