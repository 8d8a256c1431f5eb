/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.Status). The real library
 * needs the Google Play services app of the phone, which these machines lack. A status code and,
 * when the user can fix the problem, the Intent of the screen that fixes it:
 * startResolutionForResult starts it for result.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class Status {

    private final int statusCode;
    private final Intent resolution;

    public Status(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("Aucune résolution pour le code " + statusCode);
        }
        activity.startActivityForResult(resolution, requestCode);
    }
}
