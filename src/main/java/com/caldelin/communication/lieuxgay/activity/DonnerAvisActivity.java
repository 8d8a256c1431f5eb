/*
 * Review screen where the logged-in user rates a place and may write a comment, either new or
 * pre-filled from a Commentaire passed in the intent. The place id comes from the intent or,
 * failing that, from a pending preference that is then cleared. Rating changes and text edits both
 * re-evaluate the send action, which appears only once a non-zero rating is set and then carries
 * freshly encoded parameters.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.Pair;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.parent.MenuSendActivity;
import com.caldelin.communication.lieuxgay.model.Commentaire;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.ParamsHelper;
import com.caldelin.communication.lieuxgay.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activité pour énoncer une note et donner un avis à un lieu.
 * L'activité peut permettre de modifier un avis déjà existant.
 */
public class DonnerAvisActivity extends MenuSendActivity {
    private Integer idLieu;
    private EditText avisEditText;
    private RatingBar ratingBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donner_avis);

        // 0 is the default when the extra is absent, and here it means no place was passed.
        idLieu = getIntent().getIntExtra("idLieu", 0);
        // Falling back to lieuPref consumes the stored pending action: both the action string and
        // the saved place id are reset so the same place is not picked up again.
        if (idLieu == 0 && lieuPref != 0) {
            idLieu = lieuPref;

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            pref.edit().putString("action", "").apply();
            pref.edit().putInt("idLieu", 0).apply();
        }

        messageSuccess = "Merci pour votre avis, il sera publié après validation.";

        ratingBar = findViewById(R.id.ratingBar);
        avisEditText = findViewById(R.id.avis);
        TextView pseudo = findViewById(R.id.profil_pseudo);

        // couleur rating bar
        Drawable progress = ((LayerDrawable) ratingBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
        DrawableCompat.setTint(progress, ContextCompat.getColor(this, R.color.colorPurple));

        // cas modification d'un commentaire
        Commentaire commentaire = (Commentaire) getIntent().getSerializableExtra("commentaire");
        // Pre-filling happens before the listeners below are attached, so setting the stored
        // rating and text here does not itself re-evaluate the send action.
        if (commentaire != null) {
            ratingBar.setRating(commentaire.getNote());
            avisEditText.setText(commentaire.getAvis());
            setTitle(R.string.fiche_lieu_modifier_avis);
        }

        ratingBar.setOnRatingBarChangeListener( new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                gestionAffichageActionSend();
            }
        });

        pseudo.setText(Utils.loggedUser.getPseudo());
        avisEditText.addTextChangedListener(textWatcherAfficheActionSend);
    }

    @Override
    protected void updatePostParams() {
        // ajouter données POST
        List<Pair<String, Object>> requestParams = new ArrayList<>();
        requestParams.add(new Pair<String, Object>("action", "send_comment"));
        requestParams.add(new Pair<String, Object>("version", "android"));
        requestParams.add(new Pair<String, Object>("token", ApplicationConstants.TOKEN));
        requestParams.add(new Pair<String, Object>("comment", avisEditText.getText().toString()));
        requestParams.add(new Pair<String, Object>("nickname", Utils.loggedUser.getPseudo()));
        // getRating returns a float, boxed as a Float in the pair; idLieu is the intent or
        // preference id resolved in onCreate.
        requestParams.add(new Pair<String, Object>("note", ratingBar.getRating()));
        requestParams.add(new Pair<String, Object>("membre", Utils.loggedUser.getMembreID()));
        requestParams.add(new Pair<String, Object>("id", idLieu));

        postParams = ParamsHelper.getQuery(requestParams);
    }

    @Override
    protected void gestionAffichageActionSend() {
        // Only the rating decides: with an empty comment and 4 stars the send action still shows,
        // while 0 stars hides it whatever the text.
        if (ratingBar == null || ratingBar.getRating() == 0) {
            menuSend.setVisible(false);
        } else {
            menuSend.setVisible(true);
            updatePostParams();
        }
    }
}
