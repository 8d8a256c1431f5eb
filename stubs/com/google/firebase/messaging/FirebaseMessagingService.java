/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessagingService).
 * The real library needs the Google Play services app of the phone, which these machines lack.
 * The base of the app's push service: a plain Service, not bound, whose onMessageReceived and
 * onNewToken the app overrides. Whoever plays the server creates the service and calls them.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Un message est arrivé ; rien par défaut, l'application redéfinit cette méthode. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Un nouveau jeton d'enregistrement ; rien par défaut, l'application redéfinit cette méthode. */
    public void onNewToken(String token) {
    }
}
