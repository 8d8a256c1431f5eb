/*
 * Shows and edits the logged-in user's profile: pseudo, the stored password, the notification
 * switches and the profile picture, inside a screen with a toolbar and a side navigation drawer.
 * Most fields it assigns, together with the enregistrer save method and the pseudo-check request,
 * come from AbstractProfilActivity. Leaving the pseudo field with a changed value builds the
 * parameters for a server check, and the pseudoModifie flag then governs leaving the screen. While
 * that flag is set, both the back button and the drawer entries show a dialog that either saves or
 * leaves without saving.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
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
 * The fields assigned in onCreate without a declaration here, such as userDataSource, dialog and
 * pseudoTv, are inherited from AbstractProfilActivity.
 */
public class ProfilActivity extends AbstractProfilActivity implements NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);

        /************************* DB HANDLER ***************************/
        userDataSource = new LGUserDataSource(this);
        try {
            userDataSource.open();
        } catch (SQLException ex) {
            Utils.logError(ex);
        }
        /************************************************************/

        /************************* PROGRESS BARS ************************/
        dialog = new ProgressDialog(ProfilActivity.this);
        dialogPhotoOriginale = new ProgressDialog(ProfilActivity.this);
        dialogPortrait = new ProgressDialog(ProfilActivity.this);
        /******************************************************************/

        /********************* TOOLBAR ******************************/
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        /************************************************************/

        /********************* DRAWER LAYOUT ************************/
        // on ajoute le drawer layout
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // toggle
        toggle = new ActionBarDrawerToggle(
                this,drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        drawer.setScrimColor(getResources().getColor(R.color.scrimColorMenu));
        // navigation view
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null); // permet d'avoir les icones colorees
        // Marks the profile entry as checked; onResume sets it again when the user comes back from
        // another screen.
        navigationView.setCheckedItem(R.id.menu_profil);
        /************************************************************/

        /***************** NAVIGATION VIEW HEADER *******************/
        // mettre à jour les données du header du menu latéral
        ImageView profilImageView = navigationView.getHeaderView(0)
                .findViewById(R.id.profilImageView);
        if(Utils.loggedUser.getThumbnail()!=null) {
            profilImageView.setImageBitmap(Utils.loggedUser.getThumbnail());
        }
        TextView pseudo_nav_header_tv = navigationView.getHeaderView(0)
                .findViewById(R.id.profil_pseudo);
        pseudo_nav_header_tv.setText(Utils.loggedUser.getPseudo());
        /************************************************************/

        /********************* NOTIFICATIONS LIEUX DRAWER ***********/
        // bouton notifications dans le menu
        TextView notificationsTv = navigationView.getMenu().findItem(R.id.menu_notifications).
                getActionView().findViewById(R.id.notifs_nombre);
        // Same drawer badge rule as the notifications screen: hidden when both counters are zero,
        // otherwise their sum, for example 1 and 0 give "1".
        if(ApplicationConstants.NOTIFS_LIEU == 0 && ApplicationConstants.NOTIFS_AVIS == 0){
            notificationsTv.setVisibility(View.INVISIBLE);
        } else{
            notificationsTv.setVisibility(View.VISIBLE);
            notificationsTv.setText(Integer.toString(ApplicationConstants.NOTIFS_LIEU + ApplicationConstants.NOTIFS_AVIS));
        }
        /************************************************************/


        /********************* PROFIL *******************************/
        pseudoTv = findViewById(R.id.profil_pseudo);
        pseudoTv.setText(Utils.loggedUser.getPseudo());
        mdpTv = findViewById(R.id.profil_mdp);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The password comes from the default shared preferences under the key "mdp", and is an
        // empty string when nothing is stored.
        mdpTv.setText(pref.getString("mdp", ""));
        switchLieu = findViewById(R.id.switchLieu);
        switchAvis = findViewById(R.id.switchAvis);
        // The switches are set from the user's flags only when getMembreID() is above 1; for an id
        // of 1 or less they keep their layout defaults.
        if(Utils.loggedUser.getMembreID()>1) {
            switchAvis.setChecked(Utils.loggedUser.isNotifsAvis());
            switchLieu.setChecked(Utils.loggedUser.isNotifsLieu());
        }
        profilPictureIv = findViewById(R.id.profil_picture);
        // With no thumbnail the picture view keeps the image from its layout.
        if(Utils.loggedUser.getThumbnail()!=null)
            profilPictureIv.setImageBitmap(Utils.loggedUser.getThumbnail());
        enregistrerTV = findViewById(R.id.enregistrerProfil);
        enregistrerTV.setEnabled(true);
        pseudoStatutTv = findViewById(R.id.profil_pseudo_statut);

        // verification du pseudo a la perte du focus
        pseudoTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!pseudoTv.getText().toString().isEmpty()) {
                    if (!hasFocus && !pseudoTv.getText().toString().equals(Utils.loggedUser.getPseudo())) {
                        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                        params.add(new Pair<>("action", "check_pseudo"));
                        params.add(new Pair<>("version", "android"));
                        params.add(new Pair<>("token", ApplicationConstants.TOKEN));
                        params.add(new Pair<>("pseudo", pseudoTv.getText().toString()));
                        postParamsPseudo = ParamsHelper.getQuery(params);
                        new CheckPseudoRequestHelper().execute();
                    } else {
                        pseudoModifie = true;
                    }
                } else{
                   pseudoStatutTv.setVisibility(View.INVISIBLE);
                }
            }
        });
        /***************************************************************/
    }

    @Override // gestion du retour arrière
    public void onBackPressed() {
        // With unsaved changes a dialog opens: ENREGISTRER calls enregistrer with the content root
        // view, and Quitter leaves without saving.
        if(pseudoModifie){
            new AlertDialog.Builder(this)
                    .setTitle("Enregistrer")
                    .setMessage("Avant de quitter la page tu dois enregistrer les modifications sinon elles seront perdues.")
                    .setPositiveButton("ENREGISTRER", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            enregistrer(findViewById(android.R.id.content));
                        }})
                    .setNegativeButton("Quitter", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // ProfilActivity.super is needed because a plain super inside the
                            // anonymous listener would refer to the listener's own superclass.
                            ProfilActivity.super.onBackPressed();
                        }
                    })
                    .show();
        } else{
            super.onBackPressed();
        }
    }

    @Override // back arrow listener
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow finishes at once, with no unsaved-changes check, unlike the back
            // button.
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * listener menu latéral selection item
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        Intent intent = null;
        // Declared final so the anonymous Quitter listener below can read it.
        final int id = item.getItemId();
        // The target follows the same rules as the notifications screen; for the notifications
        // entry, a null pseudo leads to the home screen.
        if (id == R.id.menu_lieux) {
            intent = new Intent(this, LieuxListeActivity.class);
        } else if (id == R.id.menu_notifications) {
            // user loggé = ok lancer autre notification activity sinon accueil activity
            if(Utils.loggedUser.getPseudo()!=null) {
                intent = new Intent(this, NotificationActivity.class);
            } else{
                intent = new Intent(this, AccueilActivity.class);
            }
        } else if (id == R.id.menu_faq) {
            intent = new Intent(this, FAQActivity.class);
        } else if (id == R.id.menu_cgu) {
            intent = new Intent(this, CGUActivity.class);
        }
        // A null intent, for example from the profile entry itself, starts nothing and leaves the
        // drawer open.
        if (intent != null) {
            if(pseudoModifie){
                new AlertDialog.Builder(this)
                        .setTitle("Enregistrer")
                        .setMessage("Avant de quitter la page tu dois enregistrer les modifications sinon elles seront perdues.")
                        .setPositiveButton("ENREGISTRER", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing to save only calls enregistrer; it does not open the
                                // chosen screen or close the drawer.
                                enregistrer(findViewById(android.R.id.content));
                            }})
                        .setNegativeButton("Quitter", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // This branch rebuilds the target by id instead of reusing intent,
                                // with the same pseudo check for menu_notifications.
                                if (id == R.id.menu_lieux) {
                                    startActivity(new Intent(getApplicationContext(),LieuxListeActivity.class));
                                } else if (id == R.id.menu_notifications) {
                                    startActivity(new Intent(getApplicationContext(),Utils.loggedUser.getPseudo()!=null ? NotificationActivity.class : AccueilActivity.class));
                                } else if (id == R.id.menu_faq) {
                                    startActivity(new Intent(getApplicationContext(),FAQActivity.class));
                                } else if (id == R.id.menu_cgu) {
                                    startActivity(new Intent(getApplicationContext(),CGUActivity.class));
                                }
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                                drawer.closeDrawer(GravityCompat.START);
                            }
                        })
                        .show();
            } else{
                // Without unsaved changes the chosen screen opens at once with the enter and exit
                // animations, and the drawer is closed.
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the profile entry as checked when coming back from a screen opened through the
        // drawer, then asks for the options menu to be rebuilt.
        navigationView.setCheckedItem(R.id.menu_profil);
        invalidateOptionsMenu();
    }
}
