/*
 * Stand-in for Google Play services location
 * (com.google.android.gms.location.LocationSettingsRequest). The real library needs the Google
 * Play services app of the phone, which these machines lack. The location requests whose
 * providers SettingsApi checks.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(requests));
        }
    }

    private final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = requests;
    }

    /** Le GPS s'il est demandé par une des requêtes, sinon le réseau. */
    String fournisseur() {
        for (LocationRequest request : requests) {
            if (LocationManager.GPS_PROVIDER.equals(request.fournisseur())) {
                return LocationManager.GPS_PROVIDER;
            }
        }
        return LocationManager.NETWORK_PROVIDER;
    }
}
