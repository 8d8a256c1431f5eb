/*
 * Handles incoming push data messages and token refreshes. For each message it first records the
 * place or review it refers to as unseen in the local SQLite tables. It then posts a system
 * notification that opens SplashActivity. Last, it sends the message as a local PUSH_NOTIFICATION
 * broadcast so that open screens can react. A new token is saved in the shared preferences under
 * "regId" and announced by a local REGISTRATION_COMPLETE broadcast.
 */
package com.caldelin.communication.lieuxgay.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.caldelin.communication.lieuxgay.activity.SplashActivity;
import com.caldelin.communication.lieuxgay.model.Commentaire;
import com.caldelin.communication.lieuxgay.model.LieuGay;
import com.caldelin.communication.lieuxgay.sqlite.db.LGAvisDataSource;
import com.caldelin.communication.lieuxgay.sqlite.db.LGLieuxDataSource;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.NotificationUtils;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.sql.SQLException;
import java.util.Map;

/**
 * Reçoit les notifications push (nouveau lieu ou nouvel avis) et le jeton d'enregistrement.
 */
public class LGFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every field is read from the data payload, and Map.get gives null for any key the sender
        // leaves out. Title and message are passed on unchanged.
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("type");
        String title = data.get("title");
        String message = data.get("message");

        // Enregistre le lieu ou l'avis comme non regardé, pour les onglets de NotificationActivity
        try {
            // Only the types "lieu" and "avis" write to the database. Any other type, or a missing
            // one, still gets the notification and the broadcast below.
            if ("lieu".equals(type)) {
                LieuGay lieu = new LieuGay();
                // parseInt throws NumberFormatException on a missing or non-numeric id, and this
                // block catches only SQLException.
                lieu.setId(Integer.parseInt(data.get("id")));
                lieu.setRegarde(false);
                LGLieuxDataSource lieuxDataSource = new LGLieuxDataSource(getApplicationContext());
                lieuxDataSource.open();
                // The finally block closes the data source even when the write throws.
                try {
                    lieuxDataSource.createOrUpdateLieu(lieu);
                } finally {
                    lieuxDataSource.close();
                }
            } else if ("avis".equals(type)) {
                Commentaire commentaire = new Commentaire();
                // The same id rule applies here: it must be a decimal integer string.
                commentaire.setId(Integer.parseInt(data.get("id")));
                commentaire.setRegarde(false);
                LGAvisDataSource avisDataSource = new LGAvisDataSource(getApplicationContext());
                avisDataSource.open();
                try {
                    avisDataSource.createOrUpdateCommentaire(commentaire);
                } finally {
                    avisDataSource.close();
                }
            }
        } catch (SQLException e) {
            // A database failure is only logged, so the notification and the broadcast still
            // happen.
            Utils.logError(e);
        }

        // Notification système qui ouvre l'application par son écran de démarrage, qui charge l'utilisateur
        Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
        // The message text rides along so that the screen opened from the notification can read
        // it.
        resultIntent.putExtra("message", message);
        new NotificationUtils(getApplicationContext()).showNotificationMessage(title, message, resultIntent);

        // Prévient les écrans ouverts
        Intent pushNotification = new Intent(ApplicationConstants.PUSH_NOTIFICATION);
        pushNotification.putExtra("message", message);
        // LocalBroadcastManager delivers only inside this app's process, to receivers registered
        // for PUSH_NOTIFICATION.
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }

    @Override
    public void onNewToken(String token) {
        // Mode 0 is Context.MODE_PRIVATE, and apply() writes in the background without blocking
        // this callback.
        getApplicationContext().getSharedPreferences(ApplicationConstants.SHARED_PREF, 0)
                .edit().putString("regId", token).apply();

        Intent registrationComplete = new Intent(ApplicationConstants.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", token);
        // Screens waiting for registration get the token in the broadcast itself, without reading
        // the preferences.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
