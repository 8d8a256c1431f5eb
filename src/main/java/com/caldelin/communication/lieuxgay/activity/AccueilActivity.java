/*
 * Welcome screen that sends the user either to profile creation or to profile recovery, and clears
 * pending notifications whenever it comes to the foreground.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.util.NotificationUtils;

/**
 * Première activité, permet d'accéder à la création de profil ou au profil déjà existant.
 */
public class AccueilActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accueil);
    }

    public void startCreerProfil(View view) {
        // Finishing first removes this screen from the back stack, so leaving the next screen does
        // not come back here.
        finish();
        Intent i = new Intent(this, CreerProfilActivity.class);
        startActivity(i);
        // Nouvelle page
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public void startRecuperProfil(View view) {
        finish();
        Intent i = new Intent(this, RecupererProfilActivity.class);
        startActivity(i);
        // Nouvelle page
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so notifications are cleared even when returning from another app.
        NotificationUtils.clearNotifications(getApplicationContext());
    }
}
