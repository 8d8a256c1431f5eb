/*
 * Fills the places list, inserting an advertising row after every ten places. getCount and getView
 * share one mapping between list positions and place indices: positions 10, 21, 32 and so on are
 * ad rows, and every other position maps back to its place. An ad row starts GetRequestHelper, and
 * its JSON result supplies an image and a target link that are bound once the request completes. A
 * place row is bound directly from its LieuGay and opens LieuDetailActivity with the whole list
 * when tapped.
 */
package com.caldelin.communication.lieuxgay.util.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.LieuDetailActivity;
import com.caldelin.communication.lieuxgay.model.LieuGay;
import com.caldelin.communication.lieuxgay.util.loader.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListeLieuxGayAdapter extends BaseAdapter {

    /**
     * Kept as an Activity rather than a plain Context because the row click calls
     * overridePendingTransition after starting the detail screen.
     */
    private Activity context;
    private ArrayList<LieuGay> result;
    private LayoutInflater inflater = null;
    private ImageLoader imageLoader;

    public ListeLieuxGayAdapter(Activity context, ArrayList<LieuGay> result) {
        this.result = result;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(context.getApplicationContext());
    }

    private class Holder {
        ImageView img;
        TextView rubrique;
        TextView nom;
        TextView adresse;
        TextView ville;
        RatingBar ratingBar;
        TextView notes;
        TextView avis;
        TextView distance;
        ImageView comment;
    }

    @Override
    public int getCount() {
        // One ad row is added per full ten places: 25 places give 25 + 2 = 27 rows, and 9 places
        // give 9 rows with no ad.
        if(result != null)
            return Math.abs(result.size() + (result.size() / 10));
        else
            return 0;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = null;
        // (position + 1) % 11 == 0 picks positions 10, 21, 32 and so on, that is the eleventh row
        // of each block of eleven.
        if (position != 0 && (position+1)%11 == 0) {
            // Mur publicitaire
            rowView = inflater.inflate(R.layout.pub_lieux, null);
            // Final because the callback below, which runs after the request returns, binds the
            // image into this holder.
            final Holder holder = new Holder();
            holder.img = rowView.findViewById(R.id.lieux_imageLieu);
            new GetRequestHelper() {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    try {
                        JSONObject obj = new JSONObject(result);
                        final String url = obj.getString("url");
                        final String img = obj.getString("img");
                        // With write-storage permission the image goes through ImageLoader,
                        // otherwise through Picasso; place rows below use the same choice.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Picasso.get().load(img).into(holder.img);
                        } else {
                            imageLoader.DisplayImage(img, holder.img);
                        }
                        holder.img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent;
                                // Sans la permission d'appeler, le numéro s'ouvre dans le composeur
                                if(url.contains("tel:"))
                                    intent = new Intent(ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                                else
                                    intent = new Intent(Intent.ACTION_VIEW);

                                intent.setData(Uri.parse(url));
                                context.startActivity(intent);
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("JSONException", "Error: " + e.toString());
                    }
                }
            }.execute();
        } else {
            // Mur liste de lieux
            final int pos = Math.abs((position - (position / 11)));

            rowView = inflater.inflate(R.layout.listview_lieux, null);
            Holder holder = new Holder();
            holder.rubrique = rowView.findViewById(R.id.lieux_rubrique);
            holder.img = rowView.findViewById(R.id.lieux_imageLieu);
            holder.nom = rowView.findViewById(R.id.lieux_nom);
            holder.adresse = rowView.findViewById(R.id.lieux_adresse);
            holder.ville = rowView.findViewById(R.id.lieux_ville);
            holder.ratingBar = rowView.findViewById(R.id.lieux_ratingBar);
            holder.notes = rowView.findViewById(R.id.lieux_notes);
            holder.avis = rowView.findViewById(R.id.lieux_avis);
            holder.distance = rowView.findViewById(R.id.lieux_distance);
            holder.comment = rowView.findViewById(R.id.commentImageView);

            // Places not yet viewed get a grey background on both the row and its content area.
            // Because a new row is inflated on every call, viewed places simply keep the layout's
            // default.
            if (!result.get(pos).isRegarde()) {
                rowView.setBackgroundColor(context.getResources().getColor(R.color.grisNotifs));
                rowView.findViewById(R.id.content_lieu).setBackgroundColor(context.getResources().getColor(R.color.grisNotifs));
            }

            holder.rubrique.setText(result.get(pos).getRubrique());
            Log.e("LLGA", result.get(pos).getImageURL());
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Picasso.get().load(result.get(pos).getImageURL()).into(holder.img);
            } else {
                imageLoader.DisplayImage(result.get(pos).getImageURL(), holder.img);
            }

            holder.nom.setText(result.get(pos).getNom());
            holder.adresse.setText(result.get(pos).getAdresse());
            holder.ville.setText(result.get(pos).getCp() + " " + result.get(pos).getVille());
            holder.ratingBar.setRating(result.get(pos).getNote());
            // The plural suffix is added only above one: 1 gives "1 note", 0 gives "0 note" and 3
            // gives "3 notes".
            holder.notes.setText(result.get(pos).getNbnotes() + " note" + (result.get(pos).getNbnotes() > 1 ? "s" : ""));

            holder.avis.setText(result.get(pos).getNbcoms() + " avis");
            // At most two decimals, with trailing zeros dropped and the default locale's
            // separator: 3.456 gives 3.46 km and 2.0 gives 2 km.
            DecimalFormat df = new DecimalFormat("#.##");
            holder.distance.setText(df.format(result.get(pos).getDistance()) + " km");


            // A filled bubble icon marks places with at least one comment; otherwise the layout's
            // own icon stays.
            if(result.get(pos).getNbcoms() > 0) {
                holder.comment.setImageResource(R.drawable.comment_bubble_full_liste);
            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, LieuDetailActivity.class);
                    // The detail activity gets the full list and the place index pos, not the
                    // adapter position, so ad rows never shift the index it receives.
                    intent.putExtra("listeLieux", result);
                    intent.putExtra("position", pos);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
        }
        return rowView;
    }

    /**
     * Runs a GET on a fixed ad endpoint on a background thread and hands the body to
     * onPostExecute, read line by line with a newline after each line. On a malformed URL or an
     * I/O error it logs and returns the exception's message instead.
     */
    private class GetRequestHelper extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL("https://adserver.example/webservice/lg/adserver.php");
                URLConnection connection = url.openConnection();
                // Gives up after 15 s without a connection or 10 s without data.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setDoInput(true);

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append('\n');
                }
                reader.close();
                return stringBuilder.toString();
            } catch (MalformedURLException e) {
                Log.e("MalformedURLException", e.getLocalizedMessage());
                return e.getLocalizedMessage();
            } catch (IOException e) {
                Log.e("Error IOException", e.getLocalizedMessage());
                return e.getLocalizedMessage();
            }
        }
    }
}
