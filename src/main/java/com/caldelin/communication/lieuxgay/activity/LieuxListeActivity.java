/*
 * Shows a list of places fetched from a web service, filtered by a region spinner and a header of
 * category toggle buttons, inside a navigation drawer screen. Picking a new spinner position or
 * toggling a category starts a GetRequestHelper task. That task posts the user's coordinates, the
 * token, the active category ids and the selected region's departments, then parses the XML reply
 * into lieuxListe. Back on the UI thread, setListeRetour rebinds the list and the spinner. The
 * fields categActives, departements, positionSpinner, lieuxListe and hasInternetConnexion carry
 * this state between the listeners and the task. The push-notification receiver is registered in
 * onResume and unregistered in onPause.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.parent.MenuNotifProfilActivity;
import com.caldelin.communication.lieuxgay.model.LieuGay;
import com.caldelin.communication.lieuxgay.model.Region;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.CustomProgressDialog;
import com.caldelin.communication.lieuxgay.util.ListeLieuxXMLParser;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.caldelin.communication.lieuxgay.util.adapter.ListeLieuxGayAdapter;
import com.caldelin.communication.lieuxgay.util.adapter.SpinnerAdapter;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Also acts as the drawer's item listener. The afterLocation hook from MenuNotifProfilActivity is
 * overridden with an empty body.
 */
public class LieuxListeActivity extends MenuNotifProfilActivity implements NavigationView.OnNavigationItemSelectedListener {

    private ActionBarDrawerToggle toggle;
    /**
     * Set to this in onCreate, then used by GetRequestHelper for the progress dialog, the
     * connectivity check and the toasts.
     */
    private Context context;

    /*Récupérés à partir du webservice*/
    private ArrayList<LieuGay> lieuxListe;

    /**
     * The "Tous" button created by initTextView. It has no hint and is kept out of listTextView;
     * the click handler treats a missing hint as "clear every category filter".
     */
    private TextView categorie_tous;

    private NavigationView navigationView;

    /**
     * Replaced with a new dialog each time a request starts, in onPreExecute, and dismissed in
     * onPostExecute.
     */
    private CustomProgressDialog pDialog;

    private ListView lv;
    private TextView emptyListViewTextView;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private Spinner spinnerRegions;

    private static final String TAG = "LieuxListeActivity";

    /**
     * Written by doInBackground and read by setListeRetour to choose the empty-list message.
     */
    private boolean hasInternetConnexion = true;

    /**
     * Ids of the selected categories, parsed from the button hints. An empty list means all
     * categories, and the list is sent as the cat_id parameter.
     */
    private List<Integer> categActives = new ArrayList<>();
    /**
     * Starts at -1 so the first selection the spinner reports always differs from it and triggers
     * a load.
     */
    private int positionSpinner  = -1;
    /**
     * Department ids of the selected region, copied from the Region on selection and sent as the
     * region parameter.
     */
    private List<Integer> departements = new ArrayList<>();

    private TextView menu_notif_textview = null;

    /**
     * Every category button except "Tous", filled by initTextView; refreshCategories recolours
     * them from categActives.
     */
    private List<TextView> listTextView = new ArrayList<>();

    /**
     * The same Region objects back both spinner adapters, so the checked flags set in
     * onItemSelected are what the adapter sees.
     */
    private List<Region> regions = ApplicationConstants.getRegionsNew();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lieux_liste);

        context = this;

        //-------------------- Contruction du menu --------------------//

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setIcon(R.drawable.logo_header);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, myToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();
        drawer.setScrimColor(getResources().getColor(R.color.scrimColorMenu));

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        navigationView.setCheckedItem(R.id.menu_lieux);

        updateNotifCount();

        ImageView profilImage = navigationView.getHeaderView(0).findViewById(R.id.profilImageView);
        if(Utils.loggedUser != null && Utils.loggedUser.getThumbnail() != null){
            profilImage.setImageBitmap(Utils.loggedUser.getThumbnail());
        }
        TextView pseudo = navigationView.getHeaderView(0).findViewById(R.id.profil_pseudo);
        if (Utils.loggedUser.getPseudo() != null) {
            pseudo.setText(Utils.loggedUser.getPseudo());
        } else {
            pseudo.setText("");
        }

        menu_notif_textview = navigationView.getMenu().findItem(R.id.menu_notifications).getActionView().
                findViewById(R.id.notifs_nombre);

        // The badge shows the sum of the place and review counters, for example 2 and 3 show "5".
        // It is hidden only when both counters are zero.
        if (ApplicationConstants.NOTIFS_LIEU == 0 && ApplicationConstants.NOTIFS_AVIS == 0) {
            menu_notif_textview.setVisibility(View.INVISIBLE);
        } else {
            menu_notif_textview.setVisibility(View.VISIBLE);
            menu_notif_textview.setText(Integer.toString(ApplicationConstants.NOTIFS_LIEU + ApplicationConstants.NOTIFS_AVIS));
        }

        //-------------------- FIN Contruction du menu --------------------//


        spinnerRegions = findViewById(R.id.spinner);
        SpinnerAdapter adapter = new SpinnerAdapter(LieuxListeActivity.this, R.layout.spinner_item, regions);
        spinnerRegions.setAdapter(adapter);
        // Without fine-location permission, position 1 is preselected instead of the
        // location-based entry 0. The listener attached below then receives that selection and
        // triggers the first load.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            spinnerRegions.setSelection(1);
        }

        spinnerRegions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Runtime permission requests exist only from API 23 on. The answer arrives in
                    // onRequestPermissionsResult under request code 100.
                    if (position == 0 && Build.VERSION.SDK_INT > 22) {
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                    }
                }
                // Reporting the same position again does nothing. This covers setListeRetour's
                // setSelection(positionSpinner) after rebinding, which would otherwise start
                // another fetch in a loop.
                if (position == positionSpinner){
                    //Do Nothing
                } else{
                    // Keeps exactly one region marked as checked, the selected one, for the
                    // spinner adapter to draw.
                    for (Region region : regions){
                        region.setChecked(false);
                    }
                    regions.get(position).setChecked(true);
                    departements = regions.get(position).getDepartements();
                    positionSpinner = position;
                    // Entry 0 is the location-based choice, so location search starts before the
                    // fetch.
                    if (positionSpinner == 0) {
                        startLocationSearch();
                    }
                    new GetRequestHelper().execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing to do
            }
        });

        lv = findViewById(R.id.listView);
        RelativeLayout emptyRelativeLayout = findViewById(R.id.emptyListView);
        emptyListViewTextView = emptyRelativeLayout.findViewById(R.id.emptyListViewTextView);

        // A thin light-grey divider, 1 dp tall after conversion to pixels.
        lv.setDivider(new ColorDrawable(Color.parseColor("#EFEFEF")));
        lv.setDividerHeight(Utils.getSizeInPx(getResources(), 1));
        lv.setEmptyView(emptyRelativeLayout);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because ListView attaches header and footer views itself.
        View viewFooter = inflater.inflate(R.layout.listview_lieux_footer, null);
        View viewHeader = inflater.inflate(R.layout.listview_lieux_header, null);

        //Boutons de catégories
        TableLayout containerTable = viewHeader.findViewById(R.id.containerTable);

        // Each label must exactly match a case in initTextView, which creates and registers the
        // button for that label.
        String[] categories_ligne_1 = getResources().getStringArray(R.array.categories_ligne_1);
        String[] categories_ligne_2 = getResources().getStringArray(R.array.categories_ligne_2);

        TableRow tableRowLine1 = new TableRow(this);
        containerTable.addView(tableRowLine1, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        containerTable.setBackgroundColor(getResources().getColor(R.color.grisCategories));

        tableRowLine1.setLayoutParams(new TableRow.LayoutParams(categories_ligne_1.length));
        int i = 0;

        for (String cat : categories_ligne_1){
            // initTextView builds the view and registers its category id; the label text and
            // centring are applied here.
            TextView tv = initTextView(cat);
            tv.setText(cat);
            tv.setGravity(Gravity.CENTER);
            tableRowLine1.addView(tv, i);
            i++;
        }

        TableRow tableRowLine2 = new TableRow(this);
        containerTable.addView(tableRowLine2, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        i = 0;
        for (String cat : categories_ligne_2){
            TextView tv = initTextView(cat);
            tv.setText(cat);
            tv.setGravity(Gravity.CENTER);
            tableRowLine2.addView(tv, i);
            i++;
        }
        // Nothing is active yet, so this paints "Tous" as selected and every other category as
        // unselected.
        refreshCategories();

        // Header and footer are added while the list has no adapter, which older ListView versions
        // require. setListeRetour sets the adapter only after a fetch.
        lv.addFooterView(viewFooter);
        lv.addHeaderView(viewHeader);

        // Handles both local broadcast actions. It is only registered between onResume and
        // onPause.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals(ApplicationConstants.REGISTRATION_COMPLETE)) {
                    // registration complete
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic(ApplicationConstants.TOPIC_GLOBAL);

                    displayFirebaseRegId();

                } else if (intent.getAction().equals(ApplicationConstants.PUSH_NOTIFICATION)) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                    // Shows the "message" extra of the push broadcast in a long toast.
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };

        displayFirebaseRegId();

        //Propose de noter l'application après un certain nombre de lancements
        rateApp();
    }

    /**
     * Handles only request code 100, sent when the user picks entry 0. If permission is still
     * missing, position 1 is selected, which loads that region through the spinner listener. If it
     * was granted but GPS is off, a dialog asks the user to enable it. Otherwise a "reload" flag
     * is stored and the app restarts through SplashActivity, and this screen finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // The permission is checked again through ContextCompat instead of reading
                // grantResults.
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    spinnerRegions.setSelection(1);
                } else {
                    LocationManager manager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE );
                    if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                        buildAlertMessageNoGps();
                    }
                    else{
                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // The flag is written before SplashActivity starts so that screen can read
                        // it.
                        defaultSharedPreferences.edit().putBoolean("reload", true).apply();
                        startActivity(intent);
                        finish();
                    }
                }
                return;
            }
        }
    }

    @Override
    protected void afterLocation() {

    }

    /**
     * Request code 1 comes from the location settings screen opened by buildAlertMessageNoGps. On
     * return it pauses 500 ms, then relaunches SplashActivity with a "Finish" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 1:{
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.putExtra("Finish", "Reload Gelocalisation");
                startActivity(intent);
            }
        }

    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. "Oui" opens the system location
     * settings with request code 1, handled in onActivityResult, and "Non" just closes it.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Ton GPS n'est pas activé, pourrais-tu l'activer pour utiliser \"Autour de moi\" ?")
                .setCancelable(false)
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);


                    }
                })
                .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Does nothing once "dontshowagain" is true. Otherwise, when the stored launch_count is above
     * 20, for example 21, it resets the count to 0 and opens RatingActivity.
     */
    private void rateApp(){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("apprater", 0);
        boolean dontShowAgain = prefs.getBoolean("dontshowagain",false);
        if(dontShowAgain){
            return;
        }else{
            long launchCount = prefs.getLong("launch_count", 0);
            if (launchCount > 20){
                prefs.edit().putLong("launch_count", 0).apply();
                startActivity(new Intent(this, RatingActivity.class));
            }
        }
    }

    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(ApplicationConstants.SHARED_PREF, 0);
        pref.getString("regId", null);
    }

    /**
     * Unregisters the receiver that onResume registers, so broadcasts stop reaching it while the
     * screen is paused.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Public with a single View parameter, the signature layout onClick handlers need; it opens
     * the place-proposal screen.
     */
    public void proposerLieuAction (View view) {
        Intent intent = new Intent(context, ProposerLieuActivity.class);
        startActivity(intent);
    }

    /**
     * Maps a label to a new button. Non-"Tous" buttons keep their category id as a string hint,
     * which the click handler and refreshCategories parse back. The booleans give 1 dp left, top
     * and right margins that let the grey table background show as separators. An unknown label
     * returns null.
     */
    private TextView initTextView(String string){
        switch (string) {
            case "Tous":
                categorie_tous = createTextView(false, true, false);
                return categorie_tous;
            case "Bars":
                TextView bars = createTextView(false, false, true);
                bars.setHint(Integer.toString(ApplicationConstants.CATEGORIE_BAR));
                listTextView.add(bars);
                return bars;
            case "Boites":
                TextView boites = createTextView(false, false, true);
                boites.setHint(Integer.toString(ApplicationConstants.CATEGORIE_BOITE));
                listTextView.add(boites);
                return boites;
            case "Cruising":
                TextView cruising = createTextView(false, false, true);
                cruising.setHint(Integer.toString(ApplicationConstants.CATEGORIE_CRUISING_BAR));
                listTextView.add(cruising);
                return cruising;
            case "Drague":
                TextView drague = createTextView(false, false, false);
                drague.setHint(Integer.toString(ApplicationConstants.CATEGORIE_DRAGUE_PLAGE));
                listTextView.add(drague);
                return drague;
            case "Héberg.":
                TextView hebergement = createTextView(false, true, true);
                hebergement.setHint(Integer.toString(ApplicationConstants.CATEGORIE_CHAMBRE_HOTES_HOTELS));
                listTextView.add(hebergement);
                return hebergement;
            case "Restos":
                TextView restos = createTextView(false, true, true);
                restos.setHint(Integer.toString(ApplicationConstants.CATEGORIE_RESTO));
                listTextView.add(restos);
                return restos;
            case "Saunas":
                TextView saunas = createTextView(false, true, true);
                saunas.setHint(Integer.toString(ApplicationConstants.CATEGORIE_SAUNA));
                listTextView.add(saunas);
                return saunas;
            default:
                return null;
        }
    }

    /**
     * With no active category, every button is white and grey and "Tous" is highlighted. Otherwise
     * each button is highlighted only if its hinted id is in categActives, and "Tous" is shown as
     * unselected.
     */
    private void refreshCategories(){
        if (categActives.isEmpty()){
            for (TextView textView : listTextView){
                textView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                textView.setTextColor(getResources().getColor(R.color.colorGrayDark));
            }
            categorie_tous.setBackgroundColor(getResources().getColor(R.color.grisCategories));
            categorie_tous.setTextColor(getResources().getColor(R.color.colorPurple));
            categorie_tous.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            for (TextView textView : listTextView) {
                // The hint holds the category id, for example "3", parsed to 3 and looked up in
                // categActives.
                if (categActives.contains(Integer.parseInt(textView.getHint().toString()))) {
                    textView.setBackgroundColor(getResources().getColor(R.color.grisCategories));
                    textView.setTextColor(getResources().getColor(R.color.colorPurple));
                    textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                } else {
                    textView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    textView.setTextColor(getResources().getColor(R.color.colorGrayDark));
                    textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                }
            }
            categorie_tous.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            categorie_tous.setTextColor(getResources().getColor(R.color.colorGrayDark));
        }
    }

    /**
     * Runs from onPostExecute on the UI thread after every fetch outcome. It sets the empty-view
     * text from hasInternetConnexion, then rebinds the spinner so the checked flags are redrawn
     * and binds a new adapter over lieuxListe. It restores the spinner position last, which the
     * listener ignores because the position is unchanged.
     */
    private void setListeRetour (){
        Log.e("Error", "setListeRetour()");
        if (!hasInternetConnexion) {
            emptyListViewTextView.setText("Pas connecté à Internet ");
            emptyListViewTextView.setError("Pas connecté à Internet ");
        } else {
            emptyListViewTextView.setText("Aucun lieu trouvé ");
            emptyListViewTextView.setError(null);
        }
        spinnerRegions.setAdapter(new SpinnerAdapter(LieuxListeActivity.this, R.layout.spinner_item, regions));
        lv.setAdapter(new ListeLieuxGayAdapter(LieuxListeActivity.this, lieuxListe));
        spinnerRegions.setSelection(positionSpinner);
    }

    /**
     * Width 0 with weight 1 makes the buttons in a row share its width equally. The margin
     * arguments are left, top and right, each 1 dp when true.
     */
    private TextView createTextView(boolean gauche, boolean haut, boolean droite){
        final TextView text = new TextView(this);

        text.setId(getResources().getIdentifier("", "id", getPackageName()));
        TableRow.LayoutParams lp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(
                Utils.getSizeInPx(getResources(), gauche ? 1 : 0),
                Utils.getSizeInPx(getResources(), haut? 1 : 0),
                Utils.getSizeInPx(getResources(), droite? 1 : 0),
                0
        );
        text.setLayoutParams(lp);

        text.setPadding(
                Utils.getSizeInPx(getResources(), 10),
                Utils.getSizeInPx(getResources(), 12),
                Utils.getSizeInPx(getResources(), 10),
                Utils.getSizeInPx(getResources(), 12)
        );

        text.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hinted button toggles its id: with categActives [3], tapping 3 gives [] and
                // tapping 5 gives [3, 5]. "Tous" clears the list and counts as a change only if
                // something was active, so tapping it with no filter does not refetch.
                boolean isChanged = true;
                if (text.getHint() != null) {
                    if (categActives.contains(Integer.parseInt(text.getHint().toString()))) {
                        // indexOf gives a position, so remove(int) drops that entry rather than
                        // looking for an Integer object.
                        categActives.remove(categActives.indexOf(Integer.parseInt(text.getHint().toString())));
                    } else{
                        categActives.add(Integer.parseInt(text.getHint().toString()));
                    }
                } else {
                    isChanged = !categActives.isEmpty();
                    categActives.clear();
                }
                if (isChanged == true){
                    // The fetch starts before the repaint. Both read categActives as it now
                    // stands.
                    new GetRequestHelper().execute();
                    refreshCategories();
                }
            }
        });
        return text;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Profile and notifications go to AccueilActivity when the logged user has no pseudo. FAQ and
     * CGU open directly, and any other item opens nothing. The drawer always closes and the item
     * is reported handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Intent intent = null;
        int id = item.getItemId();
        if (id == R.id.menu_profil) {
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
        } else if (id == R.id.menu_cgu) {
            intent = new Intent(this, CGUActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back closes an open drawer first and leaves the screen only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Refreshes the notification count each time the screen returns and registers the receiver for
     * both push actions.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateNotifCount();

        // Registered for both push actions while the screen shows; onPause unregisters it.
        IntentFilter filter = new IntentFilter(ApplicationConstants.REGISTRATION_COMPLETE);
        filter.addAction(ApplicationConstants.PUSH_NOTIFICATION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, filter);

        navigationView.setCheckedItem(R.id.menu_lieux);
        // Asks the framework to rebuild the options menu so it reflects the current state.
        invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()

    }

    /**
     * Joins the ids with commas, for example [2, 5] gives "2,5". The trailing comma is removed
     * only when something was appended, so an empty list gives an empty string.
     */
    private String formatListForWebservice(List<Integer> list){
        StringBuilder res = new StringBuilder();
        for (Integer i : list){
            res.append(Integer.toString(i));
            res.append(',');
        }
        if (!res.toString().equals(""))
            res.deleteCharAt(res.length()-1);
        return res.toString();
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground fetches and parses
     * off it, and onPostExecute updates the views. A String result is an error message for a
     * toast, and null means success. Each run assigns the activity's shared pDialog and lieuxListe
     * fields.
     */
    private class GetRequestHelper extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new CustomProgressDialog(context, "Chargement en cours...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset first so every failure path leaves an empty list, which the list's empty view
            // then shows.
            lieuxListe = new ArrayList<>();
            // With no connection, the flag makes setListeRetour show the offline text, and the
            // returned message becomes a toast.
            if (!Utils.hasActiveInternetConnection(context)){
                hasInternetConnexion = false;
                return "Vous n'êtes pas connecté à Internet";
                }
            hasInternetConnexion = true;
            try
            {
                URL url = new URL("https://mobile.places-service.example/webservice/lg/listing.php");
                URLConnection con = url.openConnection();
                // Read and connect timeouts in milliseconds, 10 s and 15 s.
                con.setReadTimeout(10000); // 10 seconds
                con.setConnectTimeout(15000); // 15 seconds
                con.setDoInput(true);
                // Enabling output makes the HTTP connection send the form below as a POST body.
                con.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream (con.getOutputStream ());
                // Logs the same parameters as the request body except the token.
                Log.e("Params", "lat=" + Utils.loggedUser.getLatitude()
                        + "&long=" + Utils.loggedUser.getLongitude()
                        + "&cat_id=" + formatListForWebservice(categActives)
                        + "&region=" + formatListForWebservice(departements));
                // Form fields lat, long, token, cat_id and region, for example
                // "...&cat_id=2,5&region=" when no region departments apply.
                wr.writeBytes("lat=" + Utils.loggedUser.getLatitude()
                        + "&long=" + Utils.loggedUser.getLongitude()
                        + "&token=" + ApplicationConstants.TOKEN
                        + "&cat_id=" + formatListForWebservice(categActives)
                        + "&region=" + formatListForWebservice(departements));
                // The output stream is closed before getInputStream, which is when the response is
                // read.
                wr.flush ();
                wr.close ();

                ListeLieuxXMLParser listeLieuxXMLParser = new ListeLieuxXMLParser();
                // The parser turns the XML response into the list that setListeRetour binds.
                lieuxListe = listeLieuxXMLParser.parse(con.getInputStream());

                for (LieuGay lieuGay : lieuxListe){
                    Log.e("Retour", lieuGay.toString());
                }
            }
            catch (MalformedURLException e){
                // Each failure returns its message for the toast. lieuxListe stays the empty list
                // unless parsing had already assigned it.
                Log.e("MalformedURLException", e.getLocalizedMessage());
                return e.getLocalizedMessage();
            }
            catch (IOException e){
                Log.e("Error IOException", e.getLocalizedMessage());
                return e.getLocalizedMessage();
            }
            catch (XmlPullParserException e){
                e.printStackTrace();
                return e.getLocalizedMessage();
            }
            // Null tells onPostExecute not to show a toast.
            return null;
        }
        @Override
        protected void onPostExecute(String retour) {
            super.onPostExecute(retour);
            // Dismisses the dialog this run created, if it is still showing.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // The list is rebound on success and on failure alike, so the empty-view text always
            // matches hasInternetConnexion.
            setListeRetour();
            if (retour != null)
                Toast.makeText(context, retour, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a share chooser with plain text holding the app's store page link.
     */
    public void partageReseauxSociaux(View v){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.caldelin.communication.lieuxgay");
        startActivity(Intent.createChooser(intent,"Partager par"));
    }
}
