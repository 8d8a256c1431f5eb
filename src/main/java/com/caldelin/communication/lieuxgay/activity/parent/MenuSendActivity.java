package com.caldelin.communication.lieuxgay.activity.parent;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.CustomProgressDialog;
import com.caldelin.communication.lieuxgay.util.CustomToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Activité parente des formulaires envoyés au webservice (contact, avis, signalement d'erreur,
 * proposition de lieu) : gère l'action "envoyer" du menu et l'envoi des données POST.
 */
public abstract class MenuSendActivity extends AppCompatActivity {

    /**
     * Action "envoyer" du menu, affichée seulement quand le formulaire est complet.
     */
    protected MenuItem menuSend;

    /**
     * Message affiché quand le webservice a bien reçu l'envoi.
     */
    protected String messageSuccess;

    /**
     * Données POST (url-encodées) envoyées au webservice.
     */
    protected String postParams = "";

    /**
     * Identifiant du lieu gardé dans les préférences ("idLieu"), 0 si aucun.
     */
    protected int lieuPref;

    /**
     * Met à jour l'affichage de l'action "envoyer" à chaque saisie.
     */
    protected TextWatcher textWatcherAfficheActionSend = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Le menu n'existe pas encore tant que onCreateOptionsMenu n'a pas été appelé
            if (menuSend != null) {
                gestionAffichageActionSend();
            }
        }
    };

    /**
     * Affiche ou cache l'action "envoyer" selon le remplissage du formulaire.
     */
    protected abstract void gestionAffichageActionSend();

    /**
     * Reconstruit postParams à partir du formulaire.
     */
    protected abstract void updatePostParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lieuPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("idLieu", 0);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        menuSend = menu.findItem(R.id.menu_send);
        gestionAffichageActionSend();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // animation retour
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
            case R.id.menu_send:
                new GetRequestHelper().execute();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Envoie postParams en POST au webservice ; en cas de succès affiche messageSuccess et ferme
     * l'activité, sinon affiche l'erreur.
     */
    public class GetRequestHelper extends AsyncTask<Void, Void, Boolean> {
        private CustomProgressDialog pDialog;
        private String erreur;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new CustomProgressDialog(MenuSendActivity.this, "Envoi en cours...");
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(ApplicationConstants.URL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                Log.e("Params", postParams);

                // Envoi des données POST
                OutputStream out = conn.getOutputStream();
                out.write(postParams.getBytes("UTF-8"));
                out.flush();
                out.close();

                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    erreur = "Erreur du serveur (" + code + ")";
                    return false;
                }

                // Lecture de la réponse
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                Log.e("Retour", sb.toString());
                return true;
            } catch (IOException e) {
                Log.e("Error IOException", String.valueOf(e.getLocalizedMessage()));
                erreur = e.getLocalizedMessage();
                return false;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean succes) {
            super.onPostExecute(succes);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (succes) {
                CustomToast.makeText(getApplicationContext(), messageSuccess, Toast.LENGTH_LONG);
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            } else {
                CustomToast.makeText(getApplicationContext(), "Erreur lors de l'envoi : " + erreur, Toast.LENGTH_LONG);
            }
        }
    }
}
