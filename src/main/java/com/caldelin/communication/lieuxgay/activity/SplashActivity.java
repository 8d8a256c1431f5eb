/*
 * Startup screen that prepares the session and routes the user to the place list. It sets the
 * shared device token from ANDROID_ID, subscribes to the global messaging topic and bumps a launch
 * counter, then either opens the list at once for a user with a pseudo or goes through
 * permissions, local user creation and location search. On API 23 and up, the outcome arrives in
 * onRequestPermissionsResult, which either starts location search or calls afterLocation directly.
 * A "reload" preference switches to a headless mode: no layout, a location search, then finish,
 * with afterLocation clearing the flag.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.parent.LocationActivity;
import com.caldelin.communication.lieuxgay.model.User;
import com.caldelin.communication.lieuxgay.sqlite.db.LGUserDataSource;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.CustomToast;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

import java.sql.SQLException;

public class SplashActivity extends LocationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean needReload = sp.getBoolean("reload", false);

        // In reload mode no layout is set, because this activity finishes at the end of onCreate.
        if(!needReload) {
            setContentView(R.layout.activity_splashscreen);
        }

        // The shared static token must be filled before any screen builds request parameters,
        // since those read ApplicationConstants.TOKEN.
        ApplicationConstants.TOKEN = android.provider.Settings.Secure.getString(this.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        FirebaseMessaging.getInstance().subscribeToTopic(ApplicationConstants.TOPIC_GLOBAL);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once "dontshowagain" is true, only the launch counter is skipped.
        if (!prefs.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            // Increment launch counter
            long launchCount = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launchCount);
            editor.apply();
        }

        if(Utils.loggedUser != null && Utils.loggedUser.getPseudo() != null) {
            Intent intent = new Intent(this, LieuxListeActivity.class);
            startActivity(intent);
        } else {
            // Greater than 22 means API 23 or later, where permissions are granted at run time;
            // the request code 100 is the one checked in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT > 22) { // M on android devices
                this.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            } else {
                // On older versions permissions are granted at install, so the user is created
                // right away and location search starts only if that succeeded.
                initUser();
                if(Utils.loggedUser != null) {
                    startLocationSearch();
                } else {
                    CustomToast.makeText(this, "L'utilisateur n'a pas été initialisé correctement.", Toast.LENGTH_LONG);
                }
            }
        }

        // Applies after whichever branch ran above, so a reload always ends with one more location
        // search and the splash closing.
        if(needReload) {
            startLocationSearch();
            finish();
        }
    }

    private void initUser() {
        // userDataSource is an inherited field; opening it here makes it available for the user
        // write below.
        userDataSource = new LGUserDataSource(this);

        try {
            userDataSource.open();
        } catch (SQLException e) {
            // A failed open is only reported, and the user creation is still attempted afterwards.
            CustomToast.makeText(this, "Impossible d'ouvrir la base de donnée. " + e.getLocalizedMessage(),Toast.LENGTH_LONG);
        }

        User u = new User();
        // The id is fixed at 1, so repeated launches update the same single local user row instead
        // of adding new ones.
        u.setId(1L);
        try {
            Utils.loggedUser = userDataSource.createOrUpdateUser(u);
        } catch (SQLException e) {
            CustomToast.makeText(this, "Impossible d'initialiser l'utilisateur : " + e.getLocalizedMessage(),Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == 100) {
            if (grantResults.length == 0) { // Demande interrompue : comme un refus
                afterLocation();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                startLocationSearch();
            } else if(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                startLocationSearch();
            } else if((grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    || (grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                // A refused location skips the search whatever the storage answers, going straight
                // to the list.
                afterLocation();
            }
        }
    }

    @Override
    protected void afterLocation() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag is re-read here because it may be set differently than when onCreate ran.
        boolean needReload = sp.getBoolean("reload", false);

        if(!needReload) {
            Intent intent = new Intent(this, LieuxListeActivity.class);
            startActivity(intent);
        } else {
            // Clearing the flag first means the next launch goes back to the normal splash path.
            sp.edit().putBoolean("reload", false).apply();
            Intent intent = new Intent(this, LieuxListeActivity.class);
            // The list is opened with request code 150 and the splash finishes immediately after.
            startActivityForResult(intent, 150);
            finish();
        }
    }
}
