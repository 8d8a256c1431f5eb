/*
 * Stand-in for Google Play services location
 * (com.google.android.gms.location.LocationSettingsStatusCodes). The real library needs the
 * Google Play services app of the phone, which these machines lack. Codes of the Status that
 * SettingsApi gives: provider on, provider off (the user can turn it on), no such provider.
 */
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
