/*
 * Posts the app's one system notification and removes the app's notifications.
 * showNotificationMessage turns the caller's intent into an immutable PendingIntent and creates
 * the channel on Android 8 and later. It then builds an auto-cancelling notification with
 * expandable text and posts it under the fixed ApplicationConstants.NOTIFICATION_ID, so each call
 * replaces the notification already shown instead of adding another. clearNotifications is static
 * and needs only a Context.
 */
package com.caldelin.communication.lieuxgay.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.caldelin.communication.lieuxgay.R;

/**
 * Affichage et suppression des notifications système de l'application.
 */
public class NotificationUtils {

    /**
     * The channel creation and the builder both use this id, so they must stay the same value for
     * the notification to land in the created channel.
     */
    private static final String CHANNEL_ID = "lieuxgay_notifications";

    private Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    /**
     * Affiche une notification qui ouvre intent au clic.
     */
    public void showNotificationMessage(String title, String message, Intent intent) {
        // This changes the caller's own Intent. NEW_TASK lets the activity start from a context
        // that is not an activity, and CLEAR_TOP finishes the activities above an existing
        // instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every call uses request code 0, so all notifications share one PendingIntent.
        // FLAG_UPDATE_CURRENT makes the latest intent's extras replace the earlier ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // À partir d'Android 8, une notification doit appartenir à un canal
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves the user's settings as they are, so
            // repeating this on every notification is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Nouveaux lieux et avis", NotificationManager.IMPORTANCE_DEFAULT));
        }

        Notification notification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_header)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        // Because the id is fixed, a new message replaces the one shown.
        notificationManager.notify(ApplicationConstants.NOTIFICATION_ID, notification);
    }

    /**
     * Supprime toutes les notifications affichées par l'application.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This removes every notification of the app, not only the one posted under
        // NOTIFICATION_ID.
        notificationManager.cancelAll();
    }
}
