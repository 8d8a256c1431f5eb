/*
 * Shows question-and-answer entries in an expandable list, with a navigation drawer and a toolbar
 * search box. onCreate builds the drawer and the list, then starts GetFAQRequestHelper. That task
 * posts an action=liste request on a worker thread and fills listFAQ from the JSON array it gets
 * back. Back on the UI thread, setListeRetour rebuilds the adapter from listFAQ. Search intents
 * and the search view either filter listFAQ into a separate list or restore the full list. A like
 * click goes to onMyClickListener, which stores the encoded form in postParams before starting
 * ChangeLikeCountRequestHelper; that task updates the matching entry's counts and rebuilds the
 * list, with previousGroup carrying the open group across each rebuild.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.model.Commentaire;
import com.caldelin.communication.lieuxgay.model.FAQ;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.ClickListenerInterface;
import com.caldelin.communication.lieuxgay.util.ParamsHelper;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.caldelin.communication.lieuxgay.util.adapter.ExpandableListAdapter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQActivity extends AppCompatActivity implements ClickListenerInterface, NavigationView.OnNavigationItemSelectedListener {

    private SearchView searchView;
    /**
     * Replaced with a new adapter every time the shown entries change: after each request, after a
     * search and when search collapses.
     */
    ExpandableListAdapter listAdapter;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;
    ExpandableListView expListView;
    /**
     * Holds every entry from the last list request. Search filters copy matches into their own
     * list and leave this one whole, while like updates change its entries in place.
     */
    private List<FAQ> listFAQ;
    private AutoCompleteTextView search_text;
    private MenuItem menuItem;
    private Context context;

    // -------------------------------------
    // PARAMS
    // -------------------------------------//
    protected String postParams = "";
    // -------------------------------------//

    private int previousGroup = -1;
    private ArrayList<Commentaire> commentaires = new ArrayList<>();
    private boolean hasInternetConnexion = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Gestion de l'ActionBar (menu déroulant)
        //----------------------------------------
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Aligns the toggle's indicator with the drawer's current open or closed state.
        toggle.syncState();
        //----------------------------------------

        // Changement de la couleur de l'overLay
        drawer.setScrimColor(getResources().getColor(R.color.scrimColorMenu));

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list draws the menu icons in their own colours instead of one tint.
        navigationView.setItemIconTintList(null);
        // Highlights this screen's drawer entry; onResume repeats this when the user comes back
        // from another screen.
        navigationView.setCheckedItem(R.id.menu_faq);


        // Gestion persos du menu déroulant
        //----------------------------------------
        final ImageView profilImage = navigationView.getHeaderView(0).findViewById(R.id.profilImageView);
        // A null thumbnail leaves the header image from the layout in place.
        if (Utils.loggedUser.getThumbnail() != null) {
            profilImage.setImageBitmap(Utils.loggedUser.getThumbnail());
        }

        // Pour l'affichage des notifications propres à ce menu
        TextView pseudo = navigationView.getHeaderView(0).findViewById(R.id.profil_pseudo);
        pseudo.setText(Utils.loggedUser.getPseudo());

        TextView notif = navigationView.getMenu().findItem(R.id.menu_notifications).getActionView().findViewById(R.id.notifs_nombre);
        // The badge is hidden only when both counters are zero; otherwise it shows their sum, e.g.
        // 2 place notifications plus 3 review notifications displays "5".
        if (ApplicationConstants.NOTIFS_LIEU == 0 && ApplicationConstants.NOTIFS_AVIS == 0) {
            notif.setVisibility(View.INVISIBLE);
        } else {
            notif.setVisibility(View.VISIBLE);
            notif.setText(Integer.toString(ApplicationConstants.NOTIFS_LIEU + ApplicationConstants.NOTIFS_AVIS));
        }
        //----------------------------------------

        // Get the listview
        expListView = findViewById(R.id.lvExp);


        // Listener on group open
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps one group open at a time: expanding group 2 while group 0 is open
                // collapses group 0 and records 2. Collapsing a group by hand does not reset
                // previousGroup, so setListeRetour re-expands the last group that was opened.
                if (groupPosition != previousGroup)
                    expListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });


        // Displaying the "no result found" icon when empty
        TextView emptyView = findViewById(R.id.txtEmptyView);
        // The list shows this view whenever its adapter has no groups, such as a search that
        // matches nothing.
        expListView.setEmptyView(emptyView);



        // Appel et récupération des données pour le remplissage
        new GetFAQRequestHelper().execute();

        // The request has only been started at this point, and onCreateOptionsMenu has not yet set
        // searchView. handleIntent reads listFAQ and searchView as they stand.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent){
        // Intents delivered to this existing instance go through the same search handling as the
        // launch intent.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only ACTION_SEARCH intents are acted on. Matching is a case-sensitive substring test on
        // the question or the answer, so the query "bar" matches "Un bar ?" but not "Bar". The
        // filtered list goes into a new adapter, and collapsing the search item later restores the
        // full list.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())){
            searchView.requestFocusFromTouch();
            final String query = intent.getStringExtra(SearchManager.QUERY);

            List<FAQ> faqs = new ArrayList<>();
            for (FAQ faq : listFAQ) {
                if(faq.getQuestion().contains(query) || faq.getReponse().contains(query)) {
                    faqs.add(faq);
                }
            }

            listAdapter = new ExpandableListAdapter(FAQActivity.this, faqs);
            expListView.setAdapter(listAdapter);
        }
    }


    /**
     * Sets searchView, menuItem and search_text, which handleIntent and the listeners below depend
     * on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // ****** RECHERCHE ******
        getMenuInflater().inflate(R.menu.faq_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        menuItem = menu.findItem(R.id.search);
        searchView = (SearchView) menuItem.getActionView();
        // Connects the view to this activity's searchable configuration, so a submitted query
        // comes back as an ACTION_SEARCH intent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // setIconified(false) shows the text field expanded, and the clearFocus call below keeps
        // it from taking focus right away.
        searchView.setIconified(false);
        searchView.setQueryHint("Rechercher");
        searchView.clearFocus();

        final ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        // The close button starts without an image; the text watcher gives it the cross image once
        // there is text.
        searchClose.setImageDrawable(null);
        // Clears both the raw field and the query, then collapses the menu item. The collapse
        // fires onMenuItemActionCollapse, which brings back the full list.
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_text.setText("");
                FAQActivity.this.searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
                menuItem.collapseActionView();
            }
        });

        search_text = searchView.findViewById(R.id.search_src_text);
        search_text.setTextColor(Color.WHITE);
        search_text.setHintTextColor(Color.GRAY);
        search_text.setTextSize(20);

        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "a" shows the cross, and deleting back to an empty field hides it with
                // GONE, so it takes no space.
                if (!search_text.getText().toString().equals("")) {
                    searchClose.setImageResource(R.drawable.croix_faq);
                    searchClose.setVisibility(View.VISIBLE);
                }else {
                    searchClose.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });


        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView.requestFocusFromTouch();
                // Returning true in either callback lets the expand or collapse go ahead.
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchView.clearFocus();
                searchView.setQuery("", false);
                searchView.setIconified(false);
                // Undoes any search filter by building the adapter from the full listFAQ again.
                listAdapter = new ExpandableListAdapter(context, listFAQ);
                expListView.setAdapter(listAdapter);
                return true;
            }
        });

        return true;
    }

    /**
     * Profile and notifications open AccueilActivity when the logged user has no pseudo. Other
     * ids, including this screen's own entry, start nothing, but the drawer still closes.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Intent myIntent = null;
        if (id == R.id.menu_lieux) {
            myIntent = new Intent(FAQActivity.this, LieuxListeActivity.class);
        } else if (id == R.id.menu_profil) {
            if (Utils.loggedUser.getPseudo() != null) {
                myIntent = new Intent(FAQActivity.this, ProfilActivity.class);
            } else {
                myIntent = new Intent(FAQActivity.this, AccueilActivity.class);
            }
        } else if (id == R.id.menu_notifications) {
            if (Utils.loggedUser.getPseudo() != null) {
                myIntent = new Intent(FAQActivity.this, NotificationActivity.class);
            } else {
                myIntent = new Intent(FAQActivity.this, AccueilActivity.class);
            }
        } else if (id == R.id.menu_cgu) {
            myIntent = new Intent(FAQActivity.this, CGUActivity.class);
        }

        if (myIntent != null) {
            startActivity(myIntent);
            // Replaces the default transition with the app's enter and exit animations.
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    
    // *************************************************************
    // Chargement de la liste
    // *************************************************************
    private void setListeRetour() {
        // Both request tasks call this from onPostExecute even when they fail, so the list is
        // rebuilt from whatever listFAQ holds at that moment.
        listAdapter = new ExpandableListAdapter(this, listFAQ);

        // Setting the expandable listView
        expListView.setAdapter(listAdapter);

        // Expand previously open group
        if (previousGroup != -1) {
            // Re-expands the group that was open before, so an answer stays open after a like
            // update rebuilds the adapter.
            expListView.expandGroup(previousGroup);
        }
    }


    // ********************* REQUETE ************************//
    private class GetFAQRequestHelper extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns null on success. Otherwise it returns a message that onPostExecute shows as a
         * toast.
         */
        protected String doInBackground(Void... voids) {
            commentaires = new ArrayList<>();

            // Without a connection it stops before any request and returns the French "not
            // connected" message.
            if (!Utils.hasActiveInternetConnection(getApplicationContext())) {
                hasInternetConnexion = false;
                return "Vous n'êtes pas connecté à Internet";
            } else {
                hasInternetConnexion = true;
            }

            URL url;
            BufferedReader in;

            try {
                url = new URL("https://mobile.service.example/webservice/lg/faq.php");
                URLConnection conn = url.openConnection();

                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(10000 /* milliseconds */);
                conn.setDoInput(true);
                // Enabling output makes the connection send the form below as the request body,
                // which for an HTTP connection means a POST.
                conn.setDoOutput(true);

                // -------------------------------------
                // PARAMS
                List<Pair<String, Object>> params = new ArrayList<>();
                params.add(new Pair<String, Object>("action", "liste"));
                params.add(new Pair<String, Object>("version", "android"));
                params.add(new Pair<String, Object>("token", ApplicationConstants.TOKEN));
                // -------------------------------------

                DataOutputStream wr = new DataOutputStream(
                        conn.getOutputStream());
                // The body is the query string ParamsHelper builds from the three pairs: action,
                // version and token.
                wr.writeBytes(ParamsHelper.getQuery(params));
                wr.flush();
                wr.close();

                // 4. Recupération des données de retour
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                // 5. Lecture du retour
                StringBuilder sb = new StringBuilder();
                // Reads the whole reply, ending each line with a newline, before any parsing
                // starts.
                while ((line = in.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                in.close();

                // A fresh list is assigned before parsing. If an element fails partway through,
                // listFAQ keeps only the entries parsed up to that point.
                listFAQ = new ArrayList<>();
                JSONArray recupJSONArray = new JSONArray(sb.toString());

                for (int i=0; i < recupJSONArray.length(); i++)
                {
                    // Each element must carry id, question, reponse, like, unlike, mon_like and
                    // mon_unlike. A missing or mistyped key throws JSONException and ends the
                    // loop.
                    JSONObject faq = recupJSONArray.getJSONObject(i);
                    // ajoute dans le model
                    FAQ reponse = new FAQ(
                            faq.getInt("id"),
                            faq.getString("question"),
                            faq.getString("reponse"),
                            faq.getInt("like"),
                            faq.getInt("unlike"),
                            faq.getInt("mon_like"),
                            faq.getInt("mon_unlike")
                    );
                    listFAQ.add(reponse);
                }
            } catch (MalformedURLException e) {
                Log.e("MalformedURLException", e.getLocalizedMessage());
                // Each failure returns its localized message, so the user sees it as a toast.
                return e.getLocalizedMessage();
            } catch (IOException e) {
                Log.e("Error IOException", e.getLocalizedMessage());
                return e.getLocalizedMessage();
            } catch (JSONException e) {
                e.printStackTrace();
                return e.getLocalizedMessage();
            }

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, so the adapter can be rebuilt here.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            setListeRetour();
            if (result != null && getApplicationContext() != null) Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
        }
    }
    // *******************************************************************

    // ************************************************************
    // Envoi du choix au click sur le bouton (j'aime) ou autres
    // ************************************************************
    @Override
    public void onMyClickListener(FAQ faq, boolean isJaime) {
            // -------------------------------------
            // PARAMS
            List<Pair<String, Object>> params = new ArrayList<>();
            // Called through ClickListenerInterface. Like and unlike are sent as opposite flags:
            // isJaime true sends like=1 and unlike=0, and false sends like=0 and unlike=1.
            params.add(new Pair<String, Object>("action", "choice"));
            params.add(new Pair<String, Object>("version", "android"));
            params.add(new Pair<String, Object>("token", ApplicationConstants.TOKEN));
            params.add(new Pair<String, Object>("id", faq.getQuestionID()));
            params.add(new Pair<String, Object>("like", isJaime ? 1 : 0));
            params.add(new Pair<String, Object>("unlike", isJaime ? 0 : 1));
            // The task copies postParams when it is constructed on the next line, so this field
            // must be set first.
            postParams = ParamsHelper.getQuery(params);
            // -------------------------------------

            new ChangeLikeCountRequestHelper().execute();

    }

    // ********************* REQUETE ************************//
    private class ChangeLikeCountRequestHelper extends AsyncTask<Void, Void, String> {

        // Les paramètres du clic qui a créé la tâche, même si un autre clic suit
        private final String params = postParams;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Void... voids) {
            commentaires = new ArrayList<>();

            // Runs the same connectivity check as the list request and returns the same message
            // when offline.
            if (!Utils.hasActiveInternetConnection(getApplicationContext())) {
                hasInternetConnexion = false;
                return "Vous n'êtes pas connecté à Internet";
            } else {
                hasInternetConnexion = true;
            }

            URL url;
            BufferedReader in;

            try {
                url = new URL("https://mobile.service.example/webservice/lg/faq.php");
                URLConnection conn = url.openConnection();

                conn.setReadTimeout(10000 /*milliseconds*/);
                // Allows 15 seconds to connect, compared with 10 seconds for the list request.
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(
                        conn.getOutputStream());
                wr.writeBytes(params);
                wr.flush();
                wr.close();

                // 4. Recupération des données de retour
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                // 5. Lecture du retour
                StringBuilder sb = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    sb.append(line).append('\n');
                    // Logs every reply line at error level.
                    Log.e("Retour", line);
                }
                in.close();

                // *********** Remplissage de la classe ***************//
                JSONObject recup = new JSONObject(sb.toString().replace("[", "").replace("]",""));

                // The reply is parsed as one object after every '[' and ']' is removed, so
                // [{"id":4,...}] becomes that object. Every entry with id 4 gets the four counts,
                // changed in place on the worker thread and shown once setListeRetour rebuilds the
                // adapter.
                for (FAQ faq: listFAQ) {
                    if (faq.getQuestionID() == recup.getInt("id")) {
                        faq.setLike(recup.getInt("like"));
                        faq.setUnlike(recup.getInt("unlike"));
                        faq.setMonLike(recup.getInt("mon_like"));
                        faq.setMonUnlike(recup.getInt("mon_unlike"));
                    }
                }
            } catch (MalformedURLException e) {
                Log.e("MalformedURLException", e.getLocalizedMessage());
                return e.getLocalizedMessage();
            } catch (IOException e) {
                Log.e("Error IOException", e.getLocalizedMessage());
                return e.getLocalizedMessage();
            } catch (JSONException e) {
                Log.e("Error JSONException", e.getLocalizedMessage());
                return e.getLocalizedMessage();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Rebuilds the list so the new counts appear, and re-expands the group that was open.
            setListeRetour();
            if (result != null && getApplicationContext() != null) Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restores this screen's highlight in the drawer when the user comes back here.
        navigationView.setCheckedItem(R.id.menu_faq);
    }

    // Bouton (Contacter)
    public void contacterAction(View v) {
        // Takes a View parameter, the signature a layout onClick handler uses.
        Intent myIntent = new Intent(this, ContactActivity.class);
        startActivity(myIntent);
    }

    public void partageReseauxSociaux(View v) {
        // Shares the store link as plain text through a chooser titled "Partager par".
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain"); //Type de fichier en cas de partage
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.caldelin.communication.lieuxgay");
        startActivity(Intent.createChooser(intent, "Partager par"));


    }
}
