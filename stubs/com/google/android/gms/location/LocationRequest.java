/*
 * Stand-in for Google Play services location (com.google.android.gms.location.LocationRequest).
 * The real library needs the Google Play services app of the phone, which these machines lack.
 * The wanted update interval and accuracy: PRIORITY_HIGH_ACCURACY asks for the GPS provider of the
 * LocationManager, any other priority for the network provider.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;
    // LocationManager ne connaît qu'un intervalle, celui de setInterval : celui-ci est seulement gardé.
    private long fastestInterval;
    private int priority;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    long getInterval() {
        return interval;
    }

    /** Fournisseur du LocationManager qui répond à cette demande. */
    String fournisseur() {
        return priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }
}
