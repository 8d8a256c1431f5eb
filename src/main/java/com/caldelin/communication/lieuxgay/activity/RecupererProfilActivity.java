/*
 * Restores a member's profile from a pseudo and password: recupereProfil sends them, and onNext
 * parses the JSON reply into a User while keeping the current location from Utils.loggedUser. If
 * the reply names a photo, ProfilRequestHelper downloads it in the background before saving;
 * otherwise the user is saved at once. Both paths store the user through
 * userDataSource.createOrUpdateUser into Utils.loggedUser and then call directionAction to choose
 * the next screen. The data source opened in onCreate is used by every save.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.model.User;
import com.caldelin.communication.lieuxgay.sqlite.db.LGUserDataSource;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.caldelin.communication.lieuxgay.util.retrofit.RetrofitHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecupererProfilActivity extends AppCompatActivity {

    protected String postParamsProfil = "";

    private User user;
    private EditText pseudoTv;
    private EditText mdpTv;
    private EditText emailTv;
    private EditText villeTv;
    private EditText serieTv;
    private LGUserDataSource userDataSource;
    private String photoURL;
    private TextView mdpInfoTv;
    private TextView mdpTitle;
    private TextView emailStatutTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperer_profil);

        // A failure to open is only logged; later saves would then raise SQLException, which their
        // callers catch and log.
        userDataSource = new LGUserDataSource(RecupererProfilActivity.this);
        try {
            userDataSource.open();
        } catch (SQLException e) {
            Utils.logError(e);
        }
        pseudoTv = findViewById(R.id.profil_pseudo);
        mdpTv = findViewById(R.id.profil_mdp);
        mdpInfoTv = findViewById(R.id.mdpInfoTv);
        mdpTitle = findViewById(R.id.mdpTitle);
        // Compares the current time with a fixed date; after it, the password info text is hidden
        // and the title becomes "Mot de passe".
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date myDate = null;
        try {
            myDate = formatter.parse("05/05/2018");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (new Date().after(myDate)) {
            mdpInfoTv.setVisibility(View.INVISIBLE);
            mdpTitle.setText("Mot de passe");
        }
        // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                // Without a logged-in pseudo the user is sent to AccueilActivity instead of going
                // back to the screen beneath.
                if (Utils.loggedUser.getPseudo() == null) {
                    startActivity(new Intent(getApplicationContext(), AccueilActivity.class));
                }
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void recupereProfil(View view) {
        // Sends action "restore_profil", the platform and the typed pseudo and password on a new
        // thread, retries up to 5 times, and delivers the callbacks on the main thread.
        RetrofitHelper.getProfilService()
                .recupererProfil("restore_profil", "android", pseudoTv.getText().toString(), mdpTv.getText().toString())
                .subscribeOn(Schedulers.newThread())
                .retry(5)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.logError(e);
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(ResponseBody response) {

                        try {
                            // MembreId fills both the id and the membreID; the notification flags
                            // are true for any non-zero value, so 0 gives false and 2 gives true.
                            JSONObject jsonProfil = new JSONObject(response.string());
                            user = new User();
                            user.setId(jsonProfil.getInt("MembreId"));
                            user.setMembreID(jsonProfil.getInt("MembreId"));
                            user.setPseudo(jsonProfil.getString("Pseudo"));
                            user.setNotifsAvis(jsonProfil.getInt("notif_avis") != 0);
                            user.setNotifsLieu(jsonProfil.getInt("notif_lieu") != 0);
                            // The reply carries no location, so the position of the current user
                            // is copied over.
                            user.setLatitude(Utils.loggedUser.getLatitude());
                            user.setLongitude(Utils.loggedUser.getLongitude());
                            user.setMdp(jsonProfil.getString("mdp"));

                            // An empty photo value means no picture; otherwise "http:" is
                            // prepended to form the download URL.
                            if (!jsonProfil.getString("photo").equals("")) {
                                photoURL = "http:" + jsonProfil.getString("photo");
                                new ProfilRequestHelper().execute();
                            } else {
                                Utils.loggedUser = userDataSource.createOrUpdateUser(user);
                                directionAction();
                            }

                        } catch (JSONException | SQLException | IOException e) {
                            // Any parse, database or read failure is reported to the user as an
                            // invalid identifier.
                            Utils.logError(e);
                            Toast.makeText(getApplicationContext(), "Identifiant invalide", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Routes only once the restored user has a pseudo, and first saves the typed password under
     * "mdp" in the default preferences. If the stored action is "Donner avis", it opens the review
     * screen for the stored idLieu (0 if absent) and closes this one; otherwise it opens the
     * places list and this screen stays on the back stack.
     */
    private void directionAction() {
        if (Utils.loggedUser.getPseudo() != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            sharedPref.edit().putString("mdp", mdpTv.getText().toString()).apply();
            if (sharedPref.getString("action", "").equals("Donner avis")) {
                int lieuId = sharedPref.getInt("idLieu", 0);
                Intent intent = new Intent(getApplicationContext(), DonnerAvisActivity.class);
                intent.putExtra("idLieu", lieuId);
                // The cast picks the Serializable overload of putExtra, so the null is stored
                // under "commentaire" as a Serializable extra.
                intent.putExtra("commentaire", (Serializable) null);
                finish();
                startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), LieuxListeActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Downloads the thumbnail off the main thread into the shared user field, then saves the user
     * and routes in onPostExecute, which runs on the main thread.
     */
    private class ProfilRequestHelper extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(photoURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // BitmapFactory.decodeStream returns null for data it cannot decode, which leaves
                // the thumbnail null.
                user.setThumbnail(BitmapFactory.decodeStream(input));
                input.close();
                connection.disconnect();
            } catch (IOException e) {
                // onPostExecute still runs after a failed download, so the user is saved without a
                // thumbnail.
                Utils.logError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                Utils.loggedUser = userDataSource.createOrUpdateUser(user);
                directionAction();
            } catch (SQLException e) {
                // If saving fails, directionAction is not reached and the screen stays where it
                // is.
                Utils.logError(e);
            }
        }
    }
}
