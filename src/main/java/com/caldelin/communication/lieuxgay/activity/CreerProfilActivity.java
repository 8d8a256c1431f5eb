/*
 * Profile creation screen built on the shared profile layout and the parent's fields. onCreate
 * sets up the toolbar, progress dialogs and local user database, relabels the save button, and
 * asks the server whether the pseudo is available each time the pseudo field loses focus while
 * holding text. Up returns explicitly to the welcome screen, and stopping the screen dismisses the
 * main progress dialog.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.parent.AbstractProfilActivity;
import com.caldelin.communication.lieuxgay.sqlite.db.LGUserDataSource;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.ParamsHelper;
import com.caldelin.communication.lieuxgay.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activité permettant la création d'un nouveau profil
 */
public class CreerProfilActivity extends AbstractProfilActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil_content);

        // Toolbar
        ActionBar actionBar = getSupportActionBar();
        // Shows the title and home area with an Up arrow; zero elevation removes the toolbar
        // shadow.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0);

        dialog = new ProgressDialog(this);
        dialogPhotoOriginale = new ProgressDialog(this);
        dialogPortrait = new ProgressDialog(this);

        userDataSource = new LGUserDataSource(this);
        // A failure to open the database is only logged, and the screen still builds.
        try {
            userDataSource.open();
        } catch (SQLException e) {
            Utils.logError(e);
        }

        pseudoTv = findViewById(R.id.profil_pseudo);
        switchLieu = findViewById(R.id.switchLieu);
        switchAvis = findViewById(R.id.switchAvis);
        ((TextView) findViewById(R.id.enregistrerProfil)).setText("Créer mon profil");
        enregistrerTV = findViewById(R.id.enregistrerProfil);
        // The button is enabled from the start rather than after a successful pseudo check.
        enregistrerTV.setEnabled(true);
        profilPictureIv = findViewById(R.id.profil_picture);
        pseudoStatutTv = findViewById(R.id.profil_pseudo_statut);
        mdpTv = findViewById(R.id.profil_mdp);

        // Traitement contrôle pseudo
        pseudoTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // An empty field hides the status label on any focus change; a filled field
                // triggers the check only on losing focus, so gaining focus does nothing.
                if (!pseudoTv.getText().toString().isEmpty()) {
                    if (!hasFocus) {
                        List<Pair<String, Object>> requestParams = new ArrayList<>();
                        requestParams.add(new Pair<String, Object>("action", "check_pseudo"));
                        requestParams.add(new Pair<String, Object>("version", "android"));
                        requestParams.add(new Pair<String, Object>("token", ApplicationConstants.TOKEN));
                        requestParams.add(new Pair<String, Object>("pseudo", pseudoTv.getText().toString()));
                        // The encoded check_pseudo query is kept in postParamsPseudo before the
                        // asynchronous check is started.
                        postParamsPseudo = ParamsHelper.getQuery(requestParams);

                        // requête http de vérification du pseudo
                        new CheckPseudoRequestHelper().execute();
                    }
                } else {
                    pseudoStatutTv.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // AccueilActivity finishes itself when opening this screen, so Up has to restart
                // it explicitly rather than fall back to the stack.
                startActivity(new Intent(getApplicationContext(), AccueilActivity.class));
                // animation retour
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Dismissing before super.onStop keeps the progress dialog from outliving the visible
        // screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onStop();
    }
}
