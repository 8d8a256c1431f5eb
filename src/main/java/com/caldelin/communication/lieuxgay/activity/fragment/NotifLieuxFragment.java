/*
 * Shows the stored places the user gets notifications for. onResume reads them from the local
 * database, noting their ids in ids and their seen flags in etat. If there are any, it starts
 * GetRequestHelper, which posts the user's position, a token and the comma-joined ids, then parses
 * the XML reply into lieuxListe. The saved seen flags are put back in the background, and
 * onPostExecute sets a new adapter through setListeRetour. No adapter is set until the first
 * reply.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.model.LieuGay;
import com.caldelin.communication.lieuxgay.sqlite.db.LGLieuxDataSource;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.CustomProgressDialog;
import com.caldelin.communication.lieuxgay.util.ListeLieuxXMLParser;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.caldelin.communication.lieuxgay.util.adapter.ListeLieuxGayAdapter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class NotifLieuxFragment extends Fragment {

    private ListView lv;
    private CustomProgressDialog pDialog;
    private TextView emptyListViewTextView;
    private boolean hasInternetConnexion = true;
    /**
     * Null until the first request; doInBackground assigns it on the background thread and
     * setListeRetour wraps it in a new adapter.
     */
    private ArrayList<LieuGay> lieuxListe;
    private ImageView corbeille;

    private List<Integer> ids = new ArrayList<>();
    /**
     * Place id to seen flag from the database; it is never cleared, so entries from earlier
     * resumes stay.
     */
    private Map<Integer, Boolean> etat = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_notif_lieux, container, false);

        lv =  v.findViewById(R.id.listView);

        RelativeLayout emptyListView = v.findViewById(R.id.emptyListView);
        emptyListViewTextView = emptyListView.findViewById(R.id.emptyListViewTextView);

        lv.setDivider(new ColorDrawable(Color.parseColor("#EFEFEF")));
        lv.setDividerHeight(Utils.getSizeInPx(getResources(), 1));
        lv.setFooterDividersEnabled(true);
        // While the adapter is empty, emptyListView is shown with the message set in
        // setListeRetour.
        lv.setEmptyView(emptyListView);

        LinearLayout notifs_activer = v.findViewById(R.id.notifs_activer);
        LinearLayout notifs_desactiver = v.findViewById(R.id.notifs_desactiver);
        corbeille = v.findViewById(R.id.corbeille_notif);

        // Exactly one banner is visible, chosen from the user's place-notification setting.
        if(Utils.loggedUser.isNotifsLieu()){
            notifs_activer.setVisibility(View.VISIBLE);
            notifs_desactiver.setVisibility(View.GONE);
        } else {
            notifs_activer.setVisibility(View.GONE);
            notifs_desactiver.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Called only from onPostExecute; it sets the empty-list message and then replaces the adapter
     * instead of updating the old one.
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
        lv.setAdapter(new ListeLieuxGayAdapter(getActivity(), lieuxListe));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the places are fetched again each time the fragment comes back.
        LGLieuxDataSource dataSource = new LGLieuxDataSource(getContext());
        List<LieuGay> lieux = new ArrayList<>();
        try {
            dataSource.open();
            lieux = dataSource.getLieux();
        } catch (SQLException e) {
            Utils.logError(e);
        } finally{
            dataSource.close();
        }

        ids.clear();
        for(LieuGay lieu: lieux){
            ids.add(lieu.getId());
            etat.put(lieu.getId(), lieu.isRegarde());
        }

        // With no stored places, no request is made and the trash icon is hidden.
        if(ids.size() > 0) {
            new GetRequestHelper().execute();
            corbeille.setVisibility(View.VISIBLE);
        } else {
            corbeille.setVisibility(View.GONE);
        }
    }

    /**
     * Comma-joins ids, so [3, 8] gives "3,8" and an empty list gives an empty string.
     */
    private String formatListForWebservice(List<Integer> ids) {
        StringBuilder builder = new StringBuilder();

        for(Integer id: ids){
            builder.append(Integer.toString(id));
            builder.append(',');
        }

        // Skips removing the trailing comma when nothing was appended.
        if (!builder.toString().equals("")) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * Returns null on success or an error message that onPostExecute shows as a Toast.
     */
    private class GetRequestHelper extends AsyncTask<String, Void, String> {

        // Contexte de l'application, pris à la création : l'écran peut être fermé avant la requête
        private final Context context = getContext().getApplicationContext();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new CustomProgressDialog(getContext(), "Chargement en cours...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reset before anything else, so a missing connection or a failed request leaves an
            // empty list rather than the previous one.
            lieuxListe = new ArrayList<>();

            if (!Utils.hasActiveInternetConnection(context)) {
                hasInternetConnexion = false;
                return "Vous n'êtes pas connecté à Internet";
            } else {
                URL url;
                hasInternetConnexion = true;
                try {
                    // Sent as a POST because output is enabled, with form-style pairs as the body;
                    // the connect timeout is 15 s and the read timeout 10 s.
                    url = new URL("https://mobile.webservice.example/webservice/lg/listing.php");
                    URLConnection conn = url.openConnection();
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(15000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    Log.e("Params","lat=" + Utils.loggedUser.getLatitude() + "&long=" + Utils.loggedUser.getLongitude() + "&token=***" + "&lieux="+ formatListForWebservice(ids));
                    wr.writeBytes("lat=" + Utils.loggedUser.getLatitude() + "&long=" + Utils.loggedUser.getLongitude() + "&token=" + ApplicationConstants.TOKEN + "&lieux="+ formatListForWebservice(ids));
                    wr.flush();
                    wr.close();

                    ListeLieuxXMLParser parserLG = new ListeLieuxXMLParser();
                    // The reply is parsed straight from the response stream as XML.
                    lieuxListe = parserLG.parse(conn.getInputStream());

                    // restore the local "seen" state of each place
                    for(LieuGay lieu: lieuxListe){
                        // Parsed places lack the local seen state; a place stored as seen with id
                        // 7 gets its flag from etat.get(7).
                        lieu.setRegarde(etat.get(lieu.getId()));
                    }
                } catch (MalformedURLException e) {
                    Log.e("MalformedURLException", e.getLocalizedMessage());
                    return e.getLocalizedMessage();
                } catch (IOException e) {
                    Log.e("Error IOException", e.getLocalizedMessage());
                    return e.getLocalizedMessage();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    return e.getLocalizedMessage();
                }
            }
            // Null signals success, so no Toast follows.
            return null;
        }

        @Override
        protected void onPostExecute(final String errorMessage) {
            super.onPostExecute(errorMessage);

            if (pDialog.isShowing())
                pDialog.dismiss();

            // The dialog is dismissed first, then UI work is skipped if the fragment has left its
            // activity.
            if (getActivity() == null) // écran fermé pendant le chargement
                return;

            setListeRetour();

            if (errorMessage != null) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

}
