/*
 * Fills a list with reader comments, one row per Commentaire, showing profile photo, pseudonym,
 * date, star rating and text. getView inflates a fresh row on each call. It chooses among three
 * ways to load the photo, depending on the photo URLs and on whether write-external-storage
 * permission is granted. The inner task covers the case where the photo is fetched as a bitmap off
 * the main thread and shown as a circle. Tapping the photo opens PhotoProfilActivity with the
 * original photo, or shows a short message when there is none.
 */
package com.caldelin.communication.lieuxgay.util.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.PhotoProfilActivity;
import com.caldelin.communication.lieuxgay.model.Commentaire;
import com.caldelin.communication.lieuxgay.util.loader.ImageLoader;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class ListeCommentaireAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Commentaire> result;
    /**
     * Static, so it is shared by all instances and replaced by each constructor call that is given
     * a non-null context.
     */
    private static LayoutInflater inflater = null;
    private ImageLoader imageLoader;

    public ListeCommentaireAdapter(Context context, ArrayList<Commentaire> result) {
        this.result = result;
        this.context = context;
        imageLoader = new ImageLoader(this.context);
        if(context!=null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class Holder {
        ImageView img;
        TextView pseudo;
        TextView date;
        RatingBar ratingBar;
        TextView avis;
    }

    @Override
    public int getCount() {
        return result.size();
    }

    /**
     * Returns the position itself, not the Commentaire.
     */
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
        Holder holder = new Holder();

        // Inflation, the permission checks and the click intent all need the context, so the row
        // is only built when one was supplied; otherwise null is returned.
        if(context!=null) {
            rowView = inflater.inflate(R.layout.listview_commentaires, null);

            holder.img = rowView.findViewById(R.id.commentaire_image_profil);
            holder.pseudo = rowView.findViewById(R.id.commentaire_pseudo);
            holder.date = rowView.findViewById(R.id.commentaire_date);
            holder.ratingBar = rowView.findViewById(R.id.commentaire_ratingBar);
            holder.avis = rowView.findViewById(R.id.commentaire_avis);

            String imageUrl = result.get(position).getPhotoProfil();
            String imageUrlOriginal = result.get(position).getPhotoOriginale();

            // When the profile URL equals the original URL, is non-empty and storage permission is
            // granted, DownloadFilesTask fetches the bitmap. Any other non-empty profile URL goes
            // to Picasso with a grey rounded transformation when permission is missing, or to
            // ImageLoader when it is granted. An empty profile URL leaves the layout's image
            // untouched.
            if(imageUrl.equals(imageUrlOriginal) && !imageUrlOriginal.equals("") && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                new DownloadFilesTask(imageUrlOriginal, holder.img).execute();
            }
            else if (!imageUrl.equals("")) {
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // A 180 dp corner radius with oval turned off rounds the picture inside a 4 dp
                    // grey border.
                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.GRAY)
                            .borderWidthDp(4)
                            .cornerRadiusDp(180)
                            .oval(false)
                            .build();
                    Picasso.get()
                            .load(imageUrl)
                            .transform(transformation)
                            .into(holder.img);
                } else {
                    imageLoader.DisplayImage(imageUrl, holder.img);
                }
            }

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity receives the original photo URL and the pseudonym as extras
                    // named photoOriginale and pseudo.
                    if(result.get(position).getPhotoOriginale() != null && !result.get(position).getPhotoOriginale().equals("")) {
                        Intent intent = new Intent(context, PhotoProfilActivity.class);
                        intent.putExtra("photoOriginale", result.get(position).getPhotoOriginale());
                        intent.putExtra("pseudo", result.get(position).getPseudo());
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Pas de photo de profil", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.pseudo.setText(result.get(position).getPseudo());
            // Formatted as two-digit day, two-digit month and four-digit year, separated by
            // slashes.
            holder.date.setText(DateFormat.format("dd/MM/yyyy", result.get(position).getDate()));
            holder.ratingBar.setRating(result.get(position).getNote());

            holder.avis.setText(result.get(position).getAvis());
        }
        return rowView;
    }

    /**
     * Fetches the photo through ImageLoader.getBitmap in the background. Then, on the main thread,
     * it wraps the bitmap in a circular drawable and sets it on the row's ImageView captured at
     * creation.
     */
    private class DownloadFilesTask extends AsyncTask<Object, Integer, Bitmap> {

        ImageView img;
        String url;

        DownloadFilesTask(String url, ImageView img) {
            this.url = url;
            this.img = img;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return imageLoader.getBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), result);
            roundedDrawable.setCircular(true);
            img.setImageDrawable(roundedDrawable);
        }

    }
}
