/*
 * Shows the logged-in user's notifications on new places and new reviews as two swipeable tabs,
 * inside a screen with a toolbar and a side navigation drawer. The place and review counters are
 * read from the static fields ApplicationConstants.NOTIFS_LIEU and NOTIFS_AVIS; they feed both the
 * drawer badge and the two tab badges, which are rebuilt on every resume. The user object shared
 * through Utils.loggedUser fills the drawer header, and its notification flags are saved through
 * LGUserDataSource. Activating or clearing notifications writes to the local database, then
 * finishes and restarts this same activity so every view is rebuilt from fresh data.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.fragment.NotifAvisFragment;
import com.caldelin.communication.lieuxgay.activity.fragment.NotifLieuxFragment;
import com.caldelin.communication.lieuxgay.sqlite.db.LGAvisDataSource;
import com.caldelin.communication.lieuxgay.sqlite.db.LGLieuxDataSource;
import com.caldelin.communication.lieuxgay.sqlite.db.LGUserDataSource;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in onCreate and used again by onResume and setupTabIcons, so it must be set before
     * the first resume.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Replaced by a new instance on each activation call, then closed in that call's finally
     * block.
     */
    private LGUserDataSource userDataSource;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) { // lors de la creation de l'activite
        // on remplit l'activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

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
        // syncState is called after the listener is added so the toolbar's drawer icon matches the
        // drawer's current open or closed state.
        toggle.syncState();
        drawer.setScrimColor(getResources().getColor(R.color.scrimColorMenu));
        // navigation view
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null); // permet d'avoir les icones colorees
        // onResume runs after onCreate and sets the notifications entry as checked, so that is the
        // entry shown as checked once the screen is visible.
        navigationView.setCheckedItem(R.id.menu_faq);
        /************************************************************/

        /********************* NAVIGATION VIEW HEADER ***************/
        // mettre à jour les données du header du menu latéral
        ImageView profilImageView = navigationView.getHeaderView(0)
                .findViewById(R.id.profilImageView);
        // With no thumbnail the header keeps the image from its layout; the pseudo is set either
        // way.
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
        // The badge is hidden only when both counters are zero; otherwise it shows their sum, for
        // example 3 places and 2 reviews give "5". INVISIBLE keeps the badge's space in the menu
        // row.
        if(ApplicationConstants.NOTIFS_LIEU == 0 && ApplicationConstants.NOTIFS_AVIS == 0){
            notificationsTv.setVisibility(View.INVISIBLE);
        } else{
            notificationsTv.setVisibility(View.VISIBLE);
            notificationsTv.setText(Integer.toString(ApplicationConstants.NOTIFS_LIEU + ApplicationConstants.NOTIFS_AVIS));
        }
        /************************************************************/

        /********************* VIEW PAGER ***************************/
        // ViewPager
        viewPager = findViewById(R.id.viewpager);
        // Order matters: the adapter must be set before setupWithViewPager, which builds one tab
        // per adapter page, and setupTabIcons needs those two tabs to exist.
        setupViewPager(viewPager);
        // TabLayout
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        // Relies on the TabLayout's first child being a LinearLayout that holds the tabs; any
        // other type would throw ClassCastException here.
        LinearLayout linearLayout = (LinearLayout)tabLayout.getChildAt(0);
        // A 2 by 1 pixel gray drawable drawn only between tabs, with 10 pixels of padding at its
        // ends.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawableStart = new GradientDrawable();
        drawableStart.setColor(getResources().getColor(R.color.colorGray));
        drawableStart.setSize(2, 1);
        linearLayout.setDividerPadding(10);
        linearLayout.setDividerDrawable(drawableStart);
        // Bolds the label of the selected tab and resets the label of the tab that is left, and
        // also keeps the pager on the tab that was tapped.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() { // listener change de tab
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Reads the tab's current custom view on each call, so it still works after
                // onResume replaces those views.
                TextView tw=tab.getCustomView().findViewById(R.id.tab_notif_txt);
                tw.setTypeface(null, Typeface.BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tw=tab.getCustomView().findViewById(R.id.tab_notif_txt);
                tw.setTypeface(null, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * listener menu latéral selection item
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Stays null for entries with no branch, such as the notifications entry itself, so
        // nothing is started but the drawer still closes.
        Intent intent = null;
        int id = item.getItemId();
        if (id == R.id.menu_lieux) {
            intent = new Intent(this, LieuxListeActivity.class);
        } else if (id == R.id.menu_profil) {
            // user loggé = ok lancer profil activity sinon accueil activity
            if(Utils.loggedUser.getPseudo()!=null) {
                intent = new Intent(this, ProfilActivity.class);
            } else{
                intent = new Intent(this, AccueilActivity.class);
            }
        } else if (id == R.id.menu_faq) {
            intent = new Intent(this, FAQActivity.class);
        } else if (id == R.id.menu_cgu) {
            intent = new Intent(this, CGUActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped entry as the selected one.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both custom views are cleared before setupTabIcons inflates new ones, so the badges show
        // the counters as they stand at each resume. The new labels carry their layout's own
        // style, not the bold set by the tab listener.
        tabLayout.getTabAt(0).setCustomView(null);
        tabLayout.getTabAt(1).setCustomView(null);
        setupTabIcons();
        navigationView.setCheckedItem(R.id.menu_notifications);
        // Asks the system to rebuild the options menu.
        invalidateOptionsMenu();
    }


    private void setupTabIcons() { // affichage des icones dans les tabs en fonction des notifs lieu et avis
        // Tab 0 gets the places badge and tab 1 the reviews badge, matching the order in which
        // setupViewPager adds the fragments.
        View tabLieuxView = LayoutInflater.from(this).inflate(R.layout.tab_notif_lieux, null);
        TextView tw = tabLieuxView.findViewById(R.id.notifs_nombre);
        tw.setText(Integer.toString(ApplicationConstants.NOTIFS_LIEU));
        // A zero counter hides the badge with GONE, so the tab takes no room for it; any other
        // value, for example 4, is shown as "4".
        if(ApplicationConstants.NOTIFS_LIEU==0)
            tw.setVisibility(View.GONE);
        tabLayout.getTabAt(0).setCustomView(tabLieuxView);

        View tabAvisView = LayoutInflater.from(this).inflate(R.layout.tab_notif_avis, null);
        TextView tw2 = tabAvisView.findViewById(R.id.notifs_nombre);
        tw2.setText(Integer.toString(ApplicationConstants.NOTIFS_AVIS));
        if(ApplicationConstants.NOTIFS_AVIS==0)
            tw2.setVisibility(View.GONE);
        tabLayout.getTabAt(1).setCustomView(tabAvisView);
    }

    private void setupViewPager(ViewPager viewPager) { // on ajoute les fragments aux viewPager
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Titles are empty because each tab shows a custom view instead of a page title.
        adapter.addFragment(new NotifLieuxFragment(), "");
        adapter.addFragment(new NotifAvisFragment(), "");
        viewPager.setAdapter(adapter);
    }

    @Override // back arrow listener
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow closes this screen and plays the reverse slide animation.
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void activationNotifsLieu(View view) {
        userDataSource = new LGUserDataSource(this);
        try {
            userDataSource.open();
        } catch (SQLException ex) {
            Utils.logError(ex);
        }
        // The flag is set on the shared user object in memory even when opening the database
        // threw, and the save then runs on that data source.
        Utils.loggedUser.setNotifsLieu(true);
        try {
            userDataSource.createOrUpdateUser(Utils.loggedUser);
        } catch (SQLException ex) {
            Utils.logError(ex);
        } finally {
            userDataSource.close();
        }

        // Finishing and starting the same intent again recreates the activity, so the fragments
        // and badges reload with the new setting.
        finish();
        startActivity(getIntent());
    }


    public void activationNotifsAvis(View view) {
        userDataSource = new LGUserDataSource(this);
        try {
            userDataSource.open();
        } catch (SQLException ex) {
            Utils.logError(ex);
        }
        // Same steps as activationNotifsLieu, for the review notification flag.
        Utils.loggedUser.setNotifsAvis(true);
        try {
            userDataSource.createOrUpdateUser(Utils.loggedUser);
        } catch (SQLException ex) {
            Utils.logError(ex);
        } finally {
            userDataSource.close();
        }
        finish();
        startActivity(getIntent());
    }


    public void deleteNotifsLieux(View view) {
        // Asks for confirmation first; "Annuler" has no listener, so it only closes the dialog and
        // nothing is deleted.
        new AlertDialog.Builder(this)
                .setTitle("Effacer")
                .setMessage("Effacer les notifications sur les nouveaux lieux gay.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The application context is used because this code runs inside the
                        // dialog's anonymous listener.
                        LGLieuxDataSource lieuxDataSource = new LGLieuxDataSource(getApplicationContext());
                        try {
                            lieuxDataSource.open();
                            lieuxDataSource.deleteNotifsLieux();
                        } catch (SQLException ex) {
                            Utils.logError(ex);
                        } finally {
                            lieuxDataSource.close();
                        }
                        // Runs whether or not the delete threw, since the exception is caught and
                        // only logged.
                        finish();
                        startActivity(getIntent());
                    }
                })
                .setNegativeButton("Annuler", null)
                .show();
    }


    public void deleteNotifsAvis(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Effacer")
                .setMessage("Effacer les notifications sur les nouveaux avis.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same steps as deleteNotifsLieux, for the review notifications table.
                        LGAvisDataSource avisDataSource = new LGAvisDataSource(getApplicationContext());
                        try {
                            avisDataSource.open();
                            avisDataSource.deleteNotifsAvis();
                        } catch (SQLException ex) {
                            Utils.logError(ex);
                        } finally {
                            avisDataSource.close();
                        }
                        finish();
                        startActivity(getIntent());
                    }
                })
                .setNegativeButton("Annuler", null)
                .show();
    }

    /**
     * classe pour les swipes view pager
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two lists are kept the same length by addFragment, so a position valid for getItem
         * is also valid for getPageTitle; a position out of range throws
         * IndexOutOfBoundsException.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment stored at creation; the adapter asks for it only when the
            // fragment manager does not already hold the page.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public void partageReseauxSociaux(View v){
        // Sends the app's store page address as plain text through the system chooser, so the user
        // picks the app that shares it.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String shareBody = "https://play.google.com/store/apps/details?id=com.caldelin.communication.lieuxgay";
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Partager par"));
    }

}
