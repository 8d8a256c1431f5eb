/*
 * Stand-in for Google Play services location (com.google.android.gms.location.LocationListener).
 * The real library needs the Google Play services app of the phone, which these machines lack.
 * Receives the positions that FusedLocationProviderApi forwards from the LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
