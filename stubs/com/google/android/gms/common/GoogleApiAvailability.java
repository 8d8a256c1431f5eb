/*
 * Stand-in for Google Play services (com.google.android.gms.common.GoogleApiAvailability). The
 * real library needs the Google Play services app of the phone, which these machines lack. Here
 * the services are the phone's own LocationManager: they are available (SUCCESS) when the phone
 * has a location service, otherwise SERVICE_MISSING, explained by a simple dialog.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS
                : ConnectionResult.SERVICE_MISSING;
    }

    /**
     * Boîte de dialogue expliquant l'erreur. Rien ne peut être installé ici pour la corriger :
     * requestCode, le code du résultat de la correction, reste donc sans usage.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Le service de localisation n'est pas disponible sur cet appareil (code " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
