/*
 * Shows the comments the user gets notifications for, each paired with its place. onResume reads
 * the stored comments from the local database and records their ids in ids and their seen flags in
 * etat. If there are any, it starts GetRequestHelper, which posts the user's position and the
 * comma-joined ids and parses the JSON reply into two parallel lists. onPostExecute swaps those
 * lists into the fragment, and setListeRetour puts the saved seen flags back before refreshing the
 * adapter. Scrolling marks each visible unseen comment as seen, both in memory and in the
 * database, so onCreateView must run before onResume has views and an adapter to use.
 */
package com.caldelin.communication.lieuxgay.activity.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.model.Commentaire;
import com.caldelin.communication.lieuxgay.model.LieuGay;
import com.caldelin.communication.lieuxgay.sqlite.db.LGAvisDataSource;
import com.caldelin.communication.lieuxgay.util.CustomProgressDialog;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.caldelin.communication.lieuxgay.util.adapter.ListeNotifsAvisAdapter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose UI state is rebuilt on every resume from the local database and a web service
 * call.
 */
public class NotifAvisFragment extends Fragment {

    private ListView lv;
    private CustomProgressDialog pDialog;
    private TextView emptyListViewTextView;
    /**
     * Written by the background task and read by setListeRetour to choose the empty-list message;
     * it starts true, so the first call from onCreateView shows "Aucune notification".
     */
    private boolean hasInternetConnexion = true;
    private ListeNotifsAvisAdapter adapter;
    private ImageView corbeille;

    /**
     * Parallel to commentairesListe: index n of each list describes the same notification, because
     * both are appended in the same loop iteration; both fields are replaced whole in
     * onPostExecute.
     */
    private ArrayList<LieuGay> lieuxListe = new ArrayList<>();
    private ArrayList<Commentaire> commentairesListe = new ArrayList<>();
    /**
     * Rebuilt from the database on each onResume and sent to the web service as the list of
     * comment ids.
     */
    private List<Integer> ids = new ArrayList<>();
    /**
     * Comment id to seen flag, as read from the database; it is never cleared, so a later resume
     * overwrites entries but does not remove old ones.
     */
    private Map<Integer, Boolean> etat = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_notif_avis, container, false);

        lv =  v.findViewById(R.id.listView);

        RelativeLayout emptyListView = v.findViewById(R.id.emptyListView);
        emptyListViewTextView = emptyListView.findViewById(R.id.emptyListViewTextView);

        lv.setDivider(new ColorDrawable(Color.parseColor("#EFEFEF")));
        lv.setDividerHeight(Utils.getSizeInPx(getResources(), 1));

        // While the adapter has no rows the ListView shows emptyListView, so the text set in
        // setListeRetour is what the user sees when there are no results.
        lv.setEmptyView(emptyListView);

        LinearLayout notifs_activer = v.findViewById(R.id.notifs_activer);
        LinearLayout notifs_desactiver = v.findViewById(R.id.notifs_desactiver);
        corbeille = v.findViewById(R.id.corbeille_notif);

        // Exactly one of the two banners is visible, chosen from the logged-in user's
        // comment-notification setting.
        if(Utils.loggedUser.isNotifsAvis()){
            notifs_activer.setVisibility(View.VISIBLE);
            notifs_desactiver.setVisibility(View.GONE);
        } else {
            notifs_activer.setVisibility(View.GONE);
            notifs_desactiver.setVisibility(View.VISIBLE);
        }
        // Built on the initial, still empty lists; later data reaches it only through
        // updateResults, since onPostExecute replaces the list fields rather than filling them.
        adapter = new ListeNotifsAvisAdapter(getActivity(), lieuxListe, commentairesListe);
        lv.setAdapter(adapter);


        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Runs on layout and on each scroll; for firstVisibleItem 3 and visibleItemCount 4 it
            // checks positions 3 to 6, and with no rows the loop does not run. Only comments not
            // yet seen touch the database.
            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                        // mark every visible comment as seen
                        for(int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                            Commentaire commentaire = commentairesListe.get(i);
                            // The in-memory flag is set before the database write, so it stays
                            // true even if the write throws.
                            if(!commentaire.isRegarde()){
                                commentaire.setRegarde(true);
                                // A data source is opened and closed for each newly seen comment.
                                LGAvisDataSource dataSource = new LGAvisDataSource(getContext());
                                try {
                                    dataSource.open();
                                    dataSource.setAvisVu(commentaire.getId());
                                    commentairesListe.get(firstVisibleItem).setRegarde(true);
                                    adapter.updateResults(commentairesListe, lieuxListe);
                                } catch (SQLException e) {
                                    Utils.logError(e);
                                } finally{
                                    dataSource.close();
                                }
                            }

                        }
            }
        });
        // First call happens with empty lists, so the empty-view message is in place before any
        // data arrives.
        setListeRetour();

        return v;
    }

    /**
     * Picks the empty-list message from hasInternetConnexion, restores each comment's seen flag
     * from etat, then gives both lists to the adapter. Called from onCreateView and from
     * onPostExecute.
     */
    private void setListeRetour() {
        Log.e("Error", "setListeRetour()");

        if(!hasInternetConnexion) {
            emptyListViewTextView.setText("Pas connecté à Internet ");
            emptyListViewTextView.setError("Pas connecté à Internet ");
        }
        else {
            emptyListViewTextView.setText("Aucune notification");
            emptyListViewTextView.setError(null);
        }

        // Received comments are built with seen false; if comment 12 was stored as seen, etat maps
        // 12 to true and its flag is set back to true here.
        for(Commentaire comm: commentairesListe){
            comm.setRegarde(etat.get(comm.getId()));
        }

        adapter.updateResults(commentairesListe, lieuxListe);
    }

    /**
     * Runs each time the fragment resumes, so the request is repeated on every resume while stored
     * comments exist.
     */
    @Override
    public void onResume() {
        super.onResume();

        LGAvisDataSource dataSource = new LGAvisDataSource(getContext());
        List<Commentaire> commentaires = new ArrayList<>();
        try {
            dataSource.open();
            commentaires = dataSource.getAvis();
        } catch (SQLException e) {
            Utils.logError(e);
        } finally{
            dataSource.close();
        }

        ids.clear();
        for(Commentaire comm: commentaires){
            ids.add(comm.getId());
            etat.put(comm.getId(), comm.isRegarde());
        }

        // With no stored comments, no request is sent, the trash icon is hidden and the list keeps
        // what it already held.
        if(ids.size() > 0) {
            new GetRequestHelper().execute();
            corbeille.setVisibility(View.VISIBLE);
        } else {
            corbeille.setVisibility(View.GONE);
        }
    }

    /**
     * Joins ids with commas and drops the trailing one: [4, 9, 15] gives "4,9,15", and an empty
     * list gives an empty string.
     */
    private String formatListForWebservice(List<Integer> ids) {
        StringBuilder builder = new StringBuilder();

        for(Integer id: ids){
            builder.append(Integer.toString(id));
            builder.append(',');
        }

        // The guard keeps deleteCharAt from running on an empty builder, where it would throw.
        if (!builder.toString().equals("")) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * Loads the notifications off the UI thread; doInBackground returns null on success or an
     * error message that onPostExecute shows as a Toast.
     */
    private class GetRequestHelper extends AsyncTask<String, Void, String> {

        // Contexte de l'application, pris à la création : l'écran peut être fermé avant la requête
        private final Context context = getContext().getApplicationContext();

        // Remplies en arrière-plan, elles ne remplacent les listes de la page, lues par onScroll, que dans onPostExecute
        private ArrayList<LieuGay> lieuxRecus = new ArrayList<>();
        private ArrayList<Commentaire> commentairesRecus = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the fragment field so onPostExecute can dismiss it.
            pDialog = new CustomProgressDialog(getContext(), "Chargement en cours...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Without a connection no request is made, the received lists stay empty and
            // onPostExecute clears the shown list.
            if (!Utils.hasActiveInternetConnection(context)) {
                hasInternetConnexion = false;
                return "Vous n'êtes pas connecté à Internet";
            } else {
                URL url;
                hasInternetConnexion = true;

                try {
                    // setDoOutput(true) on an HTTP connection makes this a POST, with form-style
                    // key=value pairs as the body; it waits at most 15 s to connect and 10 s per
                    // read.
                    url = new URL("https://mobile.webservice.example/webservice/lg/webservice.php?");
                    URLConnection conn = url.openConnection();
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(15000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    Log.e("Params", "lat=" + Utils.loggedUser.getLatitude() + "&long=" + Utils.loggedUser.getLongitude() + "&action=notif_comments&comments=" + formatListForWebservice(ids));
                    wr.writeBytes("lat=" + Utils.loggedUser.getLatitude() + "&long=" + Utils.loggedUser.getLongitude() + "&action=notif_comments&comments=" + formatListForWebservice(ids));
                    wr.flush();
                    wr.close();

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    // The whole reply is gathered into one string, with lines joined by newline,
                    // before parsing.
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append('\n');
                    }
                    reader.close();

                    Log.e("Retour", sb.toString());

                    // The reply must be a JSON array with one object per comment, each holding a
                    // nested "lieu" object that describes the place.
                    JSONArray array = new JSONArray(sb.toString());

                    for (int n = 0; n < array.length(); n++) {
                        JSONObject object = array.getJSONObject(n);
                        // pull out the comment fields
                        int lieuId = Integer.parseInt(object.getString("lieuid"));
                        int commentId = Integer.parseInt(object.getString("commentid"));
                        String pseudo = object.getString("pseudo");
                        int note = Integer.parseInt(object.getString("note"));
                        String avis = object.getString("avis");
                        // datevote is a Unix timestamp in seconds
                        Date datevote = new Date(object.getLong("datevote") * 1000);
                        String photo = object.getString("photo");
                        String original = object.getString("original");

                        JSONObject lieu = object.getJSONObject("lieu");
                        JSONArray images = lieu.getJSONArray("images");
                        ArrayList<String> listeImages = new ArrayList<>();

                        for (int i = 0; i < images.length(); i++) {
                            listeImages.add(images.get(i).toString());
                        }

                        LieuGay lieuGay = new LieuGay(lieuId, lieu.getString("Rubrique"),
                                lieu.getString("Nom"),
                                lieu.getString("Adresse"),
                                lieu.getString("Telephone"),
                                lieu.getString("CP"),
                                lieu.getString("Ville"),
                                lieu.getString("imageURL"),
                                lieu.getString("Email"),
                                lieu.getString("Url"),
                                lieu.getString("motPatron"),
                                Integer.parseInt(lieu.getString("idcat")),
                                Float.parseFloat(lieu.getString("Note")),
                                Integer.parseInt(lieu.getString("NbNotes")),
                                Float.parseFloat(lieu.getString("Longitude")),
                                Float.parseFloat(lieu.getString("Latitude")),
                                Integer.parseInt(lieu.getString("nbcoms")),
                                Float.parseFloat(lieu.getString("distance")),
                                lieu.getString("commentaires"),
                                listeImages, false);

                        // Both lists grow together, which keeps the index pairing; comments start
                        // unseen and setListeRetour corrects them.
                        lieuxRecus.add(lieuGay);
                        commentairesRecus.add(new Commentaire(commentId, pseudo, avis, note, datevote, photo, original, lieuId, false));
                    }
                } catch (MalformedURLException e) {
                    Log.e("MalformedURLException", e.getLocalizedMessage());
                    return e.getLocalizedMessage();
                } catch (IOException e) {
                    Log.e("Error IOException", e.getLocalizedMessage());
                    return e.getLocalizedMessage();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return e.getLocalizedMessage();
                }
            }
            // A null result means success, so no Toast is shown.
            return null;
        }

        @Override
        protected void onPostExecute(final String errorMessage) {
            super.onPostExecute(errorMessage);

            if (pDialog.isShowing())
                pDialog.dismiss();

            // Replaced even on error, so a failed load shows an empty or partial list rather than
            // the previous one.
            commentairesListe = commentairesRecus;
            lieuxListe = lieuxRecus;
            setListeRetour();

            // The Toast is skipped when the fragment no longer has a context.
            if (errorMessage != null && getContext() != null) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

}
