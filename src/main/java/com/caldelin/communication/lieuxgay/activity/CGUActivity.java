/*
 * Shows the terms-of-use screen inside the shared navigation drawer: onCreate wires the toolbar
 * toggle, fills the drawer header from Utils.loggedUser and the notification badge from the two
 * ApplicationConstants counters, then loads each terms paragraph from string resources into its
 * own WebView. Drawer choices open other screens, and profile and notifications go to
 * AccueilActivity when no pseudo is set. onResume re-highlights this screen's menu entry, and a
 * share action offers the store link through a chooser.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.parent.MenuNotifProfilActivity;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.Utils;

public class CGUActivity extends MenuNotifProfilActivity implements NavigationView.OnNavigationItemSelectedListener {
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;

    /**
     * Required by the parent class; this screen has no use for a location, so the hook is left
     * empty.
     */
    @Override
    protected void afterLocation() {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgu);

        // Récupération de la toolbar avec le logo
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Menu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The toggle links the toolbar's menu button to the drawer; syncState aligns its icon with
        // the drawer's current state, and the listener keeps it updated as the drawer moves.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        drawer.setScrimColor(getResources().getColor(R.color.scrimColorMenu));

        // Menu : activité par défaut
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon's own colours instead of the default tint.
        navigationView.setItemIconTintList(null);
        navigationView.setCheckedItem(R.id.menu_faq);

        // Menu header
        // image de profil
        ImageView profilImage = navigationView.getHeaderView(0).findViewById(R.id.profilImageView);
        // Keeps the layout's default image when the user has no thumbnail.
        if (Utils.loggedUser.getThumbnail() != null) {
            profilImage.setImageBitmap(Utils.loggedUser.getThumbnail());
        }
        // Pseudo
        TextView pseudo = navigationView.getHeaderView(0).findViewById(R.id.profil_pseudo);
        pseudo.setText(Utils.loggedUser.getPseudo());

        // Menu nombre de notifs
        TextView notifsNombre = navigationView.getMenu().findItem(R.id.menu_notifications)
                .getActionView().findViewById(R.id.notifs_nombre);
        // The badge is hidden only when both counters are zero; otherwise it shows their sum, so 2
        // place notifications and 3 review notifications display 5.
        if (ApplicationConstants.NOTIFS_LIEU == 0 && ApplicationConstants.NOTIFS_AVIS == 0) {
            notifsNombre.setVisibility(View.INVISIBLE);
        } else {
            notifsNombre.setVisibility(View.VISIBLE);
            notifsNombre.setText(Integer.toString(
                    ApplicationConstants.NOTIFS_LIEU + ApplicationConstants.NOTIFS_AVIS));
        }


        // webview
        WebView webView = findViewById(R.id.cgu_intro);
        // Each paragraph pairs a WebView id with the string resource of the same name, so adding a
        // paragraph means adding a view, a string and a call here.
        prepareWebView(webView, getResources().getString(R.string.cgu_intro));
        webView = findViewById(R.id.cgu_paragraphe_1);
        prepareWebView(webView, getResources().getString(R.string.cgu_paragraphe_1));
        webView = findViewById(R.id.cgu_paragraphe_2);
        prepareWebView(webView, getResources().getString(R.string.cgu_paragraphe_2));
        webView = findViewById(R.id.cgu_paragraphe_3);
        prepareWebView(webView, getResources().getString(R.string.cgu_paragraphe_3));
        webView = findViewById(R.id.cgu_paragraphe_4);
        prepareWebView(webView, getResources().getString(R.string.cgu_paragraphe_4));
        webView = findViewById(R.id.cgu_paragraphe_5);
        prepareWebView(webView, getResources().getString(R.string.cgu_paragraphe_5));
        webView = findViewById(R.id.cgu_paragraphe_6);
        prepareWebView(webView, getResources().getString(R.string.cgu_paragraphe_6));
        webView = findViewById(R.id.cgu_paragraphe_7);
        prepareWebView(webView, getResources().getString(R.string.cgu_paragraphe_7));
        webView = findViewById(R.id.cgu_paragraphe_8);
        prepareWebView(webView, getResources().getString(R.string.cgu_paragraphe_8));
    }

    private void prepareWebView(WebView webView, String text) {
        // The text is loaded as UTF-8 HTML, so markup in the string resources is rendered rather
        // than shown as text.
        webView.loadData(String.format(" %s ", text), "text/html; charset=utf-8", "utf-8");
        // configuration webview
        webView.getSettings().setDefaultFontSize(13);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen with the reverse slide animation instead of the parent's
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // animation retour
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Stays null for any item with no branch below, such as this screen's own entry, so
        // nothing is started and the drawer just closes.
        Intent intent = null;

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.menu_lieux) {
            intent = new Intent(this, LieuxListeActivity.class);
        } else if (id == R.id.menu_profil) {
            // A null pseudo means no profile is loaded, so the user is sent to the welcome screen
            // to create or recover one.
            if (Utils.loggedUser.getPseudo() != null) {
                intent = new Intent(this, ProfilActivity.class);
            } else {
                intent = new Intent(this, AccueilActivity.class);
            }
        } else if (id == R.id.menu_notifications) {
            if (Utils.loggedUser.getPseudo() != null) {
                intent = new Intent(this, NotificationActivity.class);
            } else {
                intent = new Intent(this, AccueilActivity.class);
            }
        } else if (id == R.id.menu_faq) {
            intent = new Intent(this, FAQActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
            // animation pour changer d'activité
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

        // The drawer is closed and true returned in every case, so the tapped item is always
        // treated as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Mise à jour des couleurs du menu
        navigationView.setCheckedItem(R.id.menu_cgu);

        invalidateOptionsMenu();
    }


    /**
     * Public with a View parameter, the signature a layout onClick attribute needs; it sends the
     * store link as plain text and lets the user pick the target app.
     */
    public void partageReseauxSociaux(View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.caldelin.communication.lieuxgay");
        startActivity(Intent.createChooser(share, "Partager par"));
    }
}
