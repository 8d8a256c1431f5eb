/*
 * Shows the detail page of one place taken from the arguments bundle: a list header shows its
 * name, category, distance, rating, contact details and picture, and the list body shows reviews
 * fetched from a web service. onAttach keeps the host activity as the navigation callback.
 * onCreateView fills the header, wires every button and starts two background requests: one fills
 * the review list, the other looks up the current user's own review so the review button can
 * switch to editing it. onResume marks the place as seen in the local database, but only while
 * this page is the visible one. Tapping a review asks a profile service for the reviewer's site
 * and opens it in a browser.
 */
package com.caldelin.communication.lieuxgay.activity.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.AccueilActivity;
import com.caldelin.communication.lieuxgay.activity.DonnerAvisActivity;
import com.caldelin.communication.lieuxgay.activity.GallerieActivity;
import com.caldelin.communication.lieuxgay.activity.SignalerErreurActivity;
import com.caldelin.communication.lieuxgay.model.Commentaire;
import com.caldelin.communication.lieuxgay.model.LieuGay;
import com.caldelin.communication.lieuxgay.sqlite.db.LGLieuxDataSource;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.CustomProgressDialog;
import com.caldelin.communication.lieuxgay.util.ParamsHelper;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.caldelin.communication.lieuxgay.util.adapter.ListeCommentaireAdapter;
import com.caldelin.communication.lieuxgay.util.loader.ImageLoader;
import com.caldelin.communication.lieuxgay.util.retrofit.RetrofitHelper;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DetailLieuFragment extends Fragment {
    /**
     * Reviews shown in the list. doInBackground swaps this reference for a new list, so
     * setListeRetour must build a new adapter before the new content appears.
     */
    private ArrayList<Commentaire> commentaires = new ArrayList<>();

    private ListView lv;
    /**
     * Both background tasks write this from worker threads. It is set false when no connection is
     * found and true otherwise.
     */
    private boolean hasInternetConnexion = true;
    /**
     * Stays null unless the second request finds a review by the current user. It is passed to
     * DonnerAvisActivity so an existing review can be edited.
     */
    private Commentaire commentaireUtilisateur = null;
    /**
     * Copied from the place in onCreateView. Both requests and onResume read it, so it must be set
     * before they run.
     */
    private Integer idLieu;
    private Button donner_avis;
    private ImageLoader imageLoader = new ImageLoader(getContext());
    private ImageView[] dots;
    /**
     * Number of detail images. It stays 0 when the place has none, and then no indicator dots are
     * drawn.
     */
    private int dotsCount;
    private LinearLayout pager_indicator;
    private Context mContext;
    protected CustomProgressDialog pDialog;
    /**
     * The host activity cast in onAttach. The header back and next arrows forward their taps to
     * it.
     */
    private OnHeaderNavigateListener mCallback;

    /*
     * Container Activity must implement this interface
     */
    public interface OnHeaderNavigateListener {
        /**
         * Called when the header back arrow is tapped. The host decides which place to show next.
         */
        void changePositionBack();

        /**
         * Called when the header next arrow is tapped. That arrow is hidden on the last position.
         */
        void changePositionNext();
    }

    @Override
    public void onAttach(Context context) {
        // The context is kept in mContext for the permission check in onCreateView.
        super.onAttach(context);
        mContext = context;
        try {
            mCallback = (OnHeaderNavigateListener) context;

        } catch (ClassCastException e) {
            // Casting here makes a host without the interface fail as soon as the fragment
            // attaches, with a message naming the host, instead of failing on the first arrow tap.
            throw new ClassCastException(context.toString()
                    + " must implement OnHeaderNavigateListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_lieu, container, false);
        // The footer and header are inflated without a parent so they can be attached to the list
        // below.
        View footerView = inflater.inflate(R.layout.listview_commentaires_footer, null);
        View headerView = inflater.inflate(R.layout.listview_commentaires_header, null);

        lv = rootView.findViewById(R.id.listViewCommentaires);
        lv.setAdapter(new ListeCommentaireAdapter(getContext(), commentaires));
        // The footer is added as not selectable, while the header keeps the default and takes list
        // position 0. The item click handler relies on that offset.
        lv.addFooterView(footerView, null, false);
        lv.addHeaderView(headerView);
        lv.setHeaderDividersEnabled(false);
        lv.setFooterDividersEnabled(false);

        TextView fragment_header_nom = headerView.findViewById(R.id.fragment_header_nom);
        ImageView fragment_header_back = headerView.findViewById(R.id.fragment_header_back);
        ImageView fragment_header_next = headerView.findViewById(R.id.fragment_header_next);
        TextView lieux_nom = headerView.findViewById(R.id.lieux_nom);
        TextView lieux_rubrique = headerView.findViewById(R.id.lieux_rubrique);
        TextView lieux_distance = headerView.findViewById(R.id.lieux_distance);
        ImageView lieux_imageLieu = headerView.findViewById(R.id.lieux_imageLieu);
        RatingBar lieux_ratingBar = headerView.findViewById(R.id.lieux_ratingBar);
        TextView lieux_notes = headerView.findViewById(R.id.lieux_notes);
        TextView lieux_avis = headerView.findViewById(R.id.lieux_avis);
        TextView mot_du_patron = headerView.findViewById(R.id.mot_du_patron);
        TextView infos = headerView.findViewById(R.id.infos);
        TextView lieux_adresse = headerView.findViewById(R.id.lieux_adresse);
        final TextView lieux_telephone = headerView.findViewById(R.id.lieux_telephone);
        final TextView lieux_email = headerView.findViewById(R.id.lieux_email);
        final TextView lieux_siteweb = headerView.findViewById(R.id.lieux_siteweb);
        Button signaler_erreur = headerView.findViewById(R.id.signaler_erreur);
        Button calculer_itineraire = headerView.findViewById(R.id.calculer_itineraire);
        donner_avis = headerView.findViewById(R.id.donner_avis);
        pager_indicator = headerView.findViewById(R.id.viewPagerCountDots);

        // The arguments must hold "lieu", "position" and "count". Without "lieu" the cast gives
        // null and the next line throws.
        final Bundle bundle = getArguments();
        final LieuGay lieu = (LieuGay) bundle.getSerializable("lieu");
        // The seen flag is set on this deserialized copy of the place only.
        lieu.setRegarde(true);
        Integer count = bundle.getInt("count");

        if (lieu.getDetailsImages() != null) {
            dotsCount = lieu.getDetailsImages().size();
        }

        final Integer position = bundle.getInt("position");

        idLieu = lieu.getId();

        // The header title is replaced only for a non-empty name; otherwise the layout's own text
        // stays.
        if (!lieu.getNom().isEmpty()) {
            fragment_header_nom.setText(lieu.getNom());
        }

        lieux_nom.setText(lieu.getNom());
        lieux_rubrique.setText(lieu.getRubrique());
        // The pattern keeps at most two decimals and drops trailing zeros, so 3.456 becomes "à
        // 3.46 km" and 2.0 becomes "à 2 km".
        DecimalFormat df = new DecimalFormat("#.##");
        lieux_distance.setText("à " + df.format(lieu.getDistance()) + " km");
        lieux_ratingBar.setRating(lieu.getNote());
        // The plural "s" is added only above one: 1 gives "1 note", 3 gives "3 notes" and 0 gives
        // "0 note".
        lieux_notes.setText(lieu.getNbnotes() + " note" + ((lieu.getNbnotes() > 1) ? "s" : ""));
        lieux_avis.setText(lieu.getNbcoms() + " avis");
        mot_du_patron.setText(lieu.getMotPatron());
        infos.setText(lieu.getCommentaire());
        lieux_adresse.setText(lieu.getAdresse() + "\n" + lieu.getCp() + " " + lieu.getVille());
        // Underlining makes the phone, mail and site look like links. Their click handlers read
        // the text back from these views.
        SpannableString tel = new SpannableString(lieu.getTelephone());
        tel.setSpan(new UnderlineSpan(), 0, tel.length(), 0);
        lieux_telephone.setText(tel);
        SpannableString mail = new SpannableString(lieu.getEmail());
        mail.setSpan(new UnderlineSpan(), 0, mail.length(), 0);
        lieux_email.setText(mail);
        SpannableString site = new SpannableString(lieu.getWebURL());
        site.setSpan(new UnderlineSpan(), 0, site.length(), 0);
        lieux_siteweb.setText(site);
        // When permission to write external storage is not granted, the picture is loaded with
        // Picasso; otherwise the app's ImageLoader is used.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Picasso.get().load(lieu.getImageURL()).into(lieux_imageLieu);
        } else {
            imageLoader.DisplayImage(lieu.getImageURL(), lieux_imageLieu);
        }

        // With at least one review, the review count gets the filled bubble icon on its left.
        if (lieu.getNbcoms() > 0) {
            lieux_avis.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.comment_bubble_full_detail_lieu), null, null, null);
        }

        // For the "Drague" and "Plage" categories, the owner's word, the info block and the
        // contact block are hidden. The null check comes first so equals never runs on null.
        if (lieu.getRubrique()!=null && (lieu.getRubrique().equals("Drague") || lieu.getRubrique().equals("Plage"))) {
            LinearLayout layout = headerView.findViewById(R.id.mot_du_patron_et_infos);
            LinearLayout linearLayout = headerView.findViewById(R.id.contact_layout);
            linearLayout.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }

        // With AsyncTask.execute on current platforms, these two run one after the other on one
        // shared background thread, the review list first.
        new GetCommentairesRequestHelper().execute();
        new GetCommentaireUtilisateurRequestHelper().execute();

        donner_avis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user with no pseudo is treated as logged out. The wanted action is stored
                // under idLieu, position and action, and commit writes it synchronously before the
                // home screen starts.
                if (Utils.loggedUser.getPseudo() == null) {
                    //stockage de l'action en attente dans les préférences partagées avant la connexion
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("idLieu", lieu.getId());
                    editor.putInt("position", position);
                    editor.putString("action", "Donner avis");
                    editor.commit();

                    Intent i = new Intent(getContext(), AccueilActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getContext(), DonnerAvisActivity.class);
                    i.putExtra("idLieu", lieu.getId());
                    // This can still be null if the lookup has not finished yet or the user has no
                    // review of this place.
                    i.putExtra("commentaire", commentaireUtilisateur);
                    startActivity(i);
                }
            }
        });

        signaler_erreur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), SignalerErreurActivity.class);
                i.putExtra("idLieu", lieu.getId());
                startActivity(i);
            }
        });

        calculer_itineraire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation URI carries latitude and longitude, and setPackage restricts the
                // intent to the named maps app.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lieu.getLatitude() + "," + lieu.getLongitude());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

        lieux_telephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty number does nothing on tap.
                if (lieux_telephone.getText().length() != 0) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // This tap only requests the permission, with request code 100. The call
                        // itself is placed on a later tap once the permission is granted.
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);
                    } else {

                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + lieux_telephone.getText().toString()));
                        startActivity(intent);
                    }

                }
            }
        });

        lieux_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lieux_email.getText().length() != 0) {
                    // fromParts builds a mailto URI from the shown address, so the user picks a
                    // mail app to write to it.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", lieux_email.getText().toString(), null));
                    startActivity(intent);
                }
            }
        });

        lieux_siteweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (lieux_siteweb.getText().length() != 0) {
                    String url = lieux_siteweb.getText().toString();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url.startsWith("www.") ? ("http://" + url) : url));
                    startActivity(i);
                }
            }
        });

        lieux_imageLieu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery receives the whole place, which is serializable.
                Intent intent = new Intent(getActivity(), GallerieActivity.class);
                intent.putExtra("lieu", lieu);
                startActivity(intent);
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                      @Override
                                      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                          Log.e("Position du click : ", String.valueOf(position));
                                          // the list header occupies position 0
                                          int adapter_position = position - 1;
                                          // The header makes list positions one higher than
                                          // adapter positions. Tapping the header gives -1 and
                                          // tapping the footer gives the list size, and both are
                                          // ignored.
                                          if (adapter_position < 0 || adapter_position >= commentaires.size()) {
                                              return;
                                          }
                                          final String pseudo = commentaires.get(adapter_position).getPseudo();
                                          // The lookup runs on a new thread and is resubscribed up
                                          // to five more times on error. Results are delivered on
                                          // the main thread so they can start activities and show
                                          // toasts.
                                          RetrofitHelper.getProfilService().recupererSiteOrigine(pseudo)
                                                  .subscribeOn(Schedulers.newThread())
                                                  .retry(5)
                                                  .observeOn(AndroidSchedulers.mainThread())
                                                  .subscribe(new Observer<ResponseBody>() {
                                                      @Override
                                                      public void onCompleted() {

                                                      }

                                                      @Override
                                                      public void onError(Throwable e) {
                                                          // After the retries, a failure ends here and its message
                                                          // shows while the page is still there.
                                                          if (getContext() != null) {
                                                              Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                                          }
                                                      }

                                                      @Override
                                                      public void onNext(ResponseBody responseBody) {
                                                          try {
                                                              String json = responseBody.string();
                                                              JSONObject jsonObject = new JSONObject(json);
                                                              String url = jsonObject.getString("url");

                                                              // An empty url, or the literal text "null", opens
                                                              // the fixed home page instead of a profile.
                                                              if (url.equals("") || url.equals("null")) {
                                                                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.site.example/home.php"));
                                                                  startActivity(intent);
                                                              } else {

                                                                  if (url.contains("tablet")) {
                                                                      url = url.replace("tablet", "mobile");
                                                                  }
                                                                  url = url.charAt(url.length() - 1) == '/' ? url : url + "/";
                                                                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + pseudo));
                                                                  startActivity(intent);
                                                              }
                                                          } catch (IOException e) {
                                                              e.printStackTrace();
                                                              onError(e);
                                                          } catch (JSONException e) {
                                                              e.printStackTrace();
                                                              onError(e);
                                                          }

                                                      }
                                                  });
                                      }
                                  }

        );

        // The next arrow is hidden on the last place: with a count of 5, position 4 hides it. The
        // back arrow is always shown.
        if (position == (count - 1)) {

            fragment_header_next.setVisibility(View.INVISIBLE);
        } else {
            fragment_header_next.setVisibility(View.VISIBLE);
        }

        fragment_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mCallback.changePositionBack();

            }
        });
        fragment_header_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mCallback.changePositionNext();
            }
        });

        // The dots can only be built after dotsCount has been set from the place's images.
        setUiPageViewController();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page kept alive next to the visible one is already resumed, so becoming visible would
        // not trigger onResume again. The call is made by hand here so the place gets marked as
        // seen.
        if (isVisibleToUser && isResumed()) {
            // Only manually call onResume if fragment is already visible
            // Otherwise allow natural fragment lifecycle to call onResume
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages resumed while hidden return here, so preloaded neighbours are not marked as seen.
        if (!getUserVisibleHint()) {
            return;
        }
        //mise à jour de la date de vue

        LGLieuxDataSource lieuxDataSource = new LGLieuxDataSource(getContext());
        try {
            lieuxDataSource.open();
            // setLieuVu needs an open data source. The finally block closes it even when the
            // update throws.
            lieuxDataSource.setLieuVu(idLieu);
        } catch (SQLException e) {
            Utils.logError(e);
        } finally {
            lieuxDataSource.close();
        }
    }

    private void setUiPageViewController() {
        // One dot is added per image, but only when there are at least two. With zero or one image
        // the array holds no views and the indicator stays empty.
        dots = new ImageView[dotsCount];
        if (dotsCount > 1) {
            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new ImageView(getActivity());
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.fiche_lieu_dot));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The left and right margins of 2 and 1 are converted by Utils.getSizeInPx before
                // use.
                params.setMargins(Utils.getSizeInPx(getResources(), 2), 0, Utils.getSizeInPx(getResources(), 1), 0);
                pager_indicator.addView(dots[i], params);
            }
        }
    }

    private void setListeRetour() {
        // A new adapter is needed because the background task replaced the list object the old
        // adapter holds.
        lv.setAdapter(new ListeCommentaireAdapter(getContext(), commentaires));
    }

    /**
     * Fetches every review of the place from the web service and rebuilds the list when done. On
     * failure it returns a message string, which is shown as a toast.
     */
    private class GetCommentairesRequestHelper extends AsyncTask<Void, Void, String> {

        // Contexte de l'application, pris à la création : la page peut être fermée avant la requête
        private final Context context = getContext().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // A fresh list is started on each run. The adapter keeps showing the old list until
            // onPostExecute.
            commentaires = new ArrayList<>();

            // When offline, the message returned here becomes the toast, and the list shows empty
            // after the rebuild.
            if (!Utils.hasActiveInternetConnection(context)) {
                hasInternetConnexion = false;
                return "Vous n'êtes pas connecté à Internet";
            }

            hasInternetConnexion = true;

            try {
                URL url = new URL("https://mobile.site.example/webservice/lg/webservice.php");

                URLConnection urlConnection = url.openConnection();
                // Connect and read each time out after 10 seconds.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(10000);
                urlConnection.setDoInput(true);
                // Enabling output makes an HTTP connection send the parameters below as the body
                // of a POST.
                urlConnection.setDoOutput(true);

                List<Pair<String, Object>> listeParams = new ArrayList<>();
                listeParams.add(new Pair<String, Object>("action", "comments"));
                listeParams.add(new Pair<String, Object>("version", "android"));
                listeParams.add(new Pair<String, Object>("token", ApplicationConstants.TOKEN));
                listeParams.add(new Pair<String, Object>("id", idLieu));
                // The form fields are the action, the platform, the token, the place id and the
                // current time in milliseconds.
                listeParams.add(new Pair<String, Object>("ts", new Date().getTime()));

                Log.e("URLConnect", "https://mobile.site.example/webservice/lg/webservice.php");

                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                os.writeBytes(ParamsHelper.getQuery(listeParams));
                os.flush();
                os.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line is rejoined with a newline, so the whole body is parsed as one
                    // text.
                    stringBuilder.append(line).append('\n');
                }
                reader.close();

                Log.e("Params", stringBuilder.toString());

                // The body must be a JSON array. Its lieuid and note values come as strings and
                // are parsed to ints.
                JSONArray commentairesJSON = new JSONArray(stringBuilder.toString());

                for (int i = 0; i < commentairesJSON.length(); i++) {
                    JSONObject commentaireJSON = commentairesJSON.getJSONObject(i);
                    int lieuid = Integer.parseInt(commentaireJSON.getString("lieuid"));
                    String pseudo = commentaireJSON.getString("pseudo");
                    int note = Integer.parseInt(commentaireJSON.getString("note"));
                    String avis = commentaireJSON.getString("avis");
                    // The vote time is in seconds and is turned into milliseconds: 1500000000
                    // becomes 1500000000000.
                    Date datevote = new Date(commentaireJSON.getLong("datevote") * 1000);

                    // Recupere la date en millisecondes afin que les images puissent être actualisées
                    Long millis = (new Date()).getTime();

                    // A non-empty photo gets "?ts=" and the time appended, so "a.jpg" becomes
                    // "a.jpg?ts=" plus the milliseconds. An empty value stays empty.
                    String photo = commentaireJSON.getString("photo").equals("") ? "" : commentaireJSON.getString("photo") + "?ts=" + millis;
                    String original = commentaireJSON.getString("original").equals("") ? "" : commentaireJSON.getString("original") + "?ts=" + millis;
                    String photoX = commentaireJSON.getString("photoX").equals("") ? "" : commentaireJSON.getString("photoX");

                    // A photoX value of "1" clears both picture addresses for this review.
                    if (photoX.equals("1")) {
                        photo = "";
                        original = "";
                    }

                    // The id passed is always 0 and the final flag always false for reviews built
                    // here.
                    Commentaire commentaire = new Commentaire(0, pseudo, avis,
                            note, datevote, photo, original, lieuid, false);

                    Log.e("Commentaire", commentaire.toString());

                    commentaires.add(commentaire);
                }

            } catch (MalformedURLException e) {
                Log.e("MalformedURLException", e.getLocalizedMessage());
                return e.getLocalizedMessage();
            } catch (IOException e) {
                Log.e("Error IOException", e.getLocalizedMessage());
                return e.getLocalizedMessage();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // The list is rebuilt even after a failure, showing whatever the list holds, possibly
            // nothing.
            setListeRetour();
            if (str != null && getContext() != null) {
                Toast.makeText(getContext(), str, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the web service whether the current user has already reviewed this place, and stores
     * that review in commentaireUtilisateur.
     */
    private class GetCommentaireUtilisateurRequestHelper extends AsyncTask<Void, Void, String> {

        // Contexte de l'application, pris à la création : la page peut être fermée avant la requête
        private final Context context = getContext().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            if (!Utils.hasActiveInternetConnection(context)) {
                hasInternetConnexion = false;
                return "Vous n'êtes pas connecté à Internet";
            }

            hasInternetConnexion = true;

            try {
                URL url = new URL("https://mobile.site.example/webservice/lg/webservice.php");

                URLConnection urlConnection = url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(10000);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                List<Pair<String, Object>> listeParams = new ArrayList<>();
                // The action is visu_comment and no timestamp field is sent.
                listeParams.add(new Pair<String, Object>("action", "visu_comment"));
                listeParams.add(new Pair<String, Object>("version", "android"));
                listeParams.add(new Pair<String, Object>("token", ApplicationConstants.TOKEN));
                listeParams.add(new Pair<String, Object>("id", idLieu));

                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                os.writeBytes(ParamsHelper.getQuery(listeParams));
                os.flush();
                os.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append('\n');
                }
                reader.close();

                // A blank body means no review by this user, and commentaireUtilisateur stays
                // null.
                if (!("".equals(stringBuilder.toString().trim()))) {

                    JSONObject commentaireJSON = new JSONObject(stringBuilder.toString());
                    int lieuid = Integer.parseInt(commentaireJSON.getString("lieuid"));
                    String pseudo = commentaireJSON.getString("pseudo");
                    int note = Integer.parseInt(commentaireJSON.getString("note"));
                    // The text is read from the "comment" key here, while the list request reads
                    // "avis". Date and pictures are left null.
                    String avis = commentaireJSON.getString("comment");

                    commentaireUtilisateur = new Commentaire(0, pseudo, avis, note,
                            null, null, null, lieuid, false);
                }

            } catch (MalformedURLException e) {
                Log.e("MalformedURLException", e.getLocalizedMessage());
                return e.getLocalizedMessage();
            } catch (IOException e) {
                Log.e("Error IOException", e.getLocalizedMessage());
                return e.getLocalizedMessage();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // The button switches to the edit label only when a review was found. The isAdded
            // check prevents getResources from running on a detached fragment.
            if (commentaireUtilisateur != null && isAdded()) {
                donner_avis.setText(getResources().getString(R.string.fiche_lieu_modifier_avis));
            }
        }
    }

}
