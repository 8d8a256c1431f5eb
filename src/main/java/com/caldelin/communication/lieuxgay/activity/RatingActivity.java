/*
 * Screen that asks the user to rate the app and offers four view callbacks: open the contact
 * screen, open the store listing, stop being asked, or just close.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.caldelin.communication.lieuxgay.R;

public class RatingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
    }

    public void contact(View view) {
        Intent intent = new Intent(this, ContactActivity.class);
        startActivity(intent);
    }

    public void ouvreNotation(View view) {
        // Opens the store listing through the market scheme; if no app can handle it, a toast
        // reports this instead of crashing.
        Uri uri = Uri.parse("market://details?id=com.caldelin.communication.lieuxgay");

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    public void dontShowAgain(View view) {
        // Sets "dontshowagain" in the private "apprater" preferences; commit writes it
        // synchronously, so the flag is saved before the screen closes.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("apprater", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dontshowagain", true);
        editor.commit();
        finish();
    }

    public void closeRating(View view) {
        finish();
    }
}
