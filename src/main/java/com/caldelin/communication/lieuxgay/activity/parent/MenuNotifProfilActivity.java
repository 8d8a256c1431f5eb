package com.caldelin.communication.lieuxgay.activity.parent;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.AccueilActivity;
import com.caldelin.communication.lieuxgay.activity.NotificationActivity;
import com.caldelin.communication.lieuxgay.activity.ProfilActivity;
import com.caldelin.communication.lieuxgay.sqlite.db.LGAvisDataSource;
import com.caldelin.communication.lieuxgay.sqlite.db.LGLieuxDataSource;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.Utils;

import java.sql.SQLException;

/**
 * MenuNotifProfilActivity qui gère l'affichage de la photo de profil de l'utilisateur courant et du
 * compteur de notifications du menu.
 */
public abstract class MenuNotifProfilActivity extends LocationActivity {

    /**
     * Stays null until the menu is inflated. updateNotifCount() still refreshes the counters
     * before that, but skips the display.
     */
    private TextView actionbar_notif_textview = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // A user counts as logged in when loggedUser has a non-null pseudo. Both menu icons send
        // other users to AccueilActivity.
        getMenuInflater().inflate(R.menu.notif_profil_menu, menu);
        final MenuItem menuItemNotif = menu.findItem(R.id.menu_notifs);
        /**On applique une action au click sur le compteur de notifications*/
        View actionViewNotif = menuItemNotif.getActionView();
        /**On autorise la mise à jour du nombre de notifications*/
        actionbar_notif_textview = actionViewNotif.findViewById(R.id.notifs_nombre);
        actionViewNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                /**On vérifie si l'utilisateur est connecté*/
                if(Utils.loggedUser.getPseudo()!=null){
                    /**Si l'utilisateur est connecté alors on affiche ses notifications*/
                    startActivity(new Intent(getApplicationContext(), NotificationActivity.class));
                }else{
                    /**Sinon on l'envoie vers l'onglet de connexion*/
                    startActivity(new Intent(getApplicationContext(),AccueilActivity.class));
                }
            }
        });

        final MenuItem menuItemProfil = menu.findItem(R.id.menu_profil);
        /**On applique une action au click sur la photo de profil de l'utilisateur*/
        View actionViewProfil = menuItemProfil.getActionView();
        // Without a thumbnail, the image from the menu layout is left as is.
        if(Utils.loggedUser.getThumbnail()!=null){
            ImageView profilImage = actionViewProfil.findViewById(R.id.photo_profil);
            profilImage.setImageBitmap(Utils.loggedUser.getThumbnail());
        }
        actionViewProfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**On vérifie si l'utilisateur est connecté*/
                if(Utils.loggedUser.getPseudo() != null){
                    startActivity(new Intent(getApplicationContext(), ProfilActivity.class));
                }else{
                    /**Sinon on l'envoie vers l'onglet de connexion*/
                    startActivity(new Intent(getApplicationContext(),AccueilActivity.class));
                }
            }
        });
        // Called after actionbar_notif_textview is set, so the counter shows as soon as the menu
        // exists.
        updateNotifCount();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Lit dans base de données le nombre d'avis ou de lieu non regardés et update le compteur de
     * notifications de la navigation bar.
     */
    protected void updateNotifCount() {
        LGLieuxDataSource lieuxDataSource = new LGLieuxDataSource(this);
        LGAvisDataSource avisDataSource = new LGAvisDataSource(this);
        try {
            lieuxDataSource.open();
            avisDataSource.open();
            // The counts go into global static fields. On a SQLException they keep their previous
            // values, or only NOTIFS_LIEU changes if the second query fails.
            ApplicationConstants.NOTIFS_LIEU = lieuxDataSource.getNombreNotifsLieux();
            ApplicationConstants.NOTIFS_AVIS = avisDataSource.getNombreNotifsAvis();
        } catch (SQLException sqle) {
            Utils.logError(sqle);
        } finally {
            lieuxDataSource.close();
            avisDataSource.close();
        }
        if(actionbar_notif_textview == null) return;
        // Posted to the UI thread so the method may be called from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The badge shows the sum of both counts, e.g. 2 places and 3 reviews give "5". It
                // is hidden when both are 0.
                if (ApplicationConstants.NOTIFS_LIEU == 0 && ApplicationConstants.NOTIFS_AVIS == 0) {
                    actionbar_notif_textview.setVisibility(View.INVISIBLE);
                } else {
                    actionbar_notif_textview.setVisibility(View.VISIBLE);
                    actionbar_notif_textview.setText(
                            Integer.toString(ApplicationConstants.NOTIFS_LIEU + ApplicationConstants.NOTIFS_AVIS));
                }
            }
        });
    }

    /**
     * Gère le comportement du click sur le bouton retour .
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition animation is applied after the back navigation has started.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    protected void onRestart() {
        // onStart() follows onRestart(), so on a restart the counts are read twice.
        updateNotifCount();
        super.onRestart();
    }

    @Override
    protected void onStart() {
        updateNotifCount();
        super.onStart();
    }

}
