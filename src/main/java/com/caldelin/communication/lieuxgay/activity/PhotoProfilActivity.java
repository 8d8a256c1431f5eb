package com.caldelin.communication.lieuxgay.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.caldelin.communication.lieuxgay.R;
import com.squareup.picasso.Picasso;

/**
 * Affiche en plein écran la photo originale du profil d'un auteur d'avis.
 */
public class PhotoProfilActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_profil);

        String photoOriginale = getIntent().getStringExtra("photoOriginale");
        String pseudo = getIntent().getStringExtra("pseudo");

        // Le pseudo de l'auteur sert de titre
        setTitle(pseudo);

        ImageView photo = findViewById(R.id.photo_profil_originale);
        Picasso.get()
                .load(photoOriginale)
                .into(photo);
    }
}
