/*
 * Feeds a ListView of review notifications, where each row pairs one comment with the place it was
 * left on. Position i reads from both commentaires and lieux, so the two lists must stay aligned
 * and lieux must be at least as long as commentaires, while getCount follows commentaires alone.
 * Each getView call inflates a new row, fills the place section and the review section, shades
 * rows whose comment is not yet seen, and wires a click that opens the place detail screen.
 * updateResults replaces the contents of both held lists in place and asks the list to redraw.
 */
package com.caldelin.communication.lieuxgay.util.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.LieuDetailActivity;
import com.caldelin.communication.lieuxgay.model.Commentaire;
import com.caldelin.communication.lieuxgay.model.LieuGay;
import com.caldelin.communication.lieuxgay.util.loader.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ListeNotifsAvisAdapter extends BaseAdapter
{
    /**
     * Kept as an Activity rather than a plain Context because the click handler calls
     * startActivity and overridePendingTransition on it.
     */
    private Activity context;
    private LayoutInflater inflater = null;
    /**
     * Indexed like commentaires: lieux.get(i) is the place for commentaires.get(i). The adapter
     * keeps the caller's list objects, so updateResults changes them for the caller as well.
     */
    private ArrayList<LieuGay> lieux;
    private ArrayList<Commentaire> commentaires;

    /**
     * One loader for the adapter's lifetime, built on the application context and used for both
     * place photos and profile pictures.
     */
    private ImageLoader imageLoader;

    public ListeNotifsAvisAdapter(Activity context, ArrayList<LieuGay> lieux, ArrayList<Commentaire> commentaires)
    {
        this.lieux = lieux;
        this.commentaires = commentaires;
        this.context = context;

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = new ImageLoader(context.getApplicationContext());
    }

    /**
     * Returns 0 when commentaires is null; the size of lieux is never consulted.
     */
    public int getCount()
    {
        return commentaires == null ? 0 : commentaires.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, not a data object; getItemId likewise uses
     * the position as the id.
     */
    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Holder holder = new Holder();
        // A fresh row is inflated on every call and convertView is not reused, so the gray shading
        // below needs no branch to reset it.
        final View itemView = inflater.inflate(R.layout.listview_notif_avis, null);

        holder.rubrique = itemView.findViewById(R.id.lieux_rubrique);
        holder.img = itemView.findViewById(R.id.lieux_imageLieu);
        holder.nom = itemView.findViewById(R.id.lieux_nom);
        holder.adresse = itemView.findViewById(R.id.lieux_adresse);
        holder.ville = itemView.findViewById(R.id.lieux_ville);
        holder.ratingBar = itemView.findViewById(R.id.lieux_ratingBar);
        holder.notes = itemView.findViewById(R.id.lieux_notes);
        holder.avis = itemView.findViewById(R.id.lieux_avis);
        holder.distance = itemView.findViewById(R.id.lieux_distance);
        holder.comment = itemView.findViewById(R.id.commentImageView);
        holder.pseudo = itemView.findViewById(R.id.commentaire_pseudo);
        holder.ratingBarAvis = itemView.findViewById(R.id.commentaire_ratingBar);
        holder.profil = itemView.findViewById(R.id.commentaire_image_profil);
        holder.date = itemView.findViewById(R.id.commentaire_date);
        holder.commentaire = itemView.findViewById(R.id.commentaire_avis);

        // Comments not yet marked as seen get the notification gray on the row and on both inner
        // containers; seen ones keep the layout's colours.
        if (!commentaires.get(position).isRegarde())
        {
            itemView.findViewById(R.id.content).setBackgroundColor(context.getResources().getColor(R.color.grisNotifs));
            itemView.setBackgroundColor(context.getResources().getColor(R.color.grisNotifs));
            itemView.findViewById(R.id.content_lieu).setBackgroundColor(context.getResources().getColor(R.color.grisNotifs));
        }

        holder.rubrique.setText(lieux.get(position).getRubrique());
        imageLoader.DisplayImage(lieux.get(position).getImageURL(), holder.img);
        holder.nom.setText(lieux.get(position).getNom());
        holder.adresse.setText(lieux.get(position).getAdresse());
        // Postcode and city are joined with one space, e.g. 75001 and Paris give "75001 Paris".
        holder.ville.setText(lieux.get(position).getCp() + " " + lieux.get(position).getVille());
        holder.ratingBar.setRating(lieux.get(position).getNote());
        // Adds an s only above 1: 0 shows "0 note", 1 shows "1 note", 3 shows "3 notes".
        holder.notes.setText(lieux.get(position).getNbnotes() + " note" + ((lieux.get(position).getNbnotes() > 1) ? "s" : ""));
        holder.avis.setText(lieux.get(position).getNbcoms() + " avis");
        // The #.## pattern keeps at most two decimals and drops trailing zeros: 1.456 shows "1.46
        // km", 3.0 shows "3 km".
        holder.distance.setText(new DecimalFormat("#.##").format(lieux.get(position).getDistance()) + " km");

        String url = commentaires.get(position).getPhotoProfil();

        // When the profile photo URL equals the original photo URL it is blanked, and the check
        // below then skips loading, leaving the image view as inflated.
        url = (url.equals(commentaires.get(position).getPhotoOriginale())) ? "" : url;

        if (!url.equals(""))
            imageLoader.DisplayImage(commentaires.get(position).getPhotoProfil(), holder.profil);

        holder.pseudo.setText(commentaires.get(position).getPseudo());
        holder.ratingBarAvis.setRating(commentaires.get(position).getNote());
        // Formats the comment date as two-digit day, two-digit month and four-digit year,
        // separated by slashes.
        holder.date.setText(DateFormat.format("dd/MM/yyyy", commentaires.get(position).getDate()));
        holder.commentaire.setText(commentaires.get(position).getAvis());

        // The filled bubble icon is set only when the place has at least one comment; otherwise
        // the layout's icon stays.
        if (lieux.get(position).getNbcoms() > 0)
            holder.comment.setImageResource(R.drawable.comment_bubble_full_liste);

        // The whole place list and this row's position are sent so the detail screen can index
        // into lieux, which relies on lieux being in the same order as the rows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LieuDetailActivity.class);
                intent.putExtra("listeLieux", lieux);
                intent.putExtra("position", position);
                context.startActivity(intent);
                // Called right after startActivity so the custom enter and exit animations apply
                // to that transition.
                context.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        return itemView;
    }

    /**
     * Takes comments first and places second, the reverse of the constructor. Both held lists are
     * cleared and refilled rather than replaced, so the adapter must have been built with
     * non-null, mutable lists.
     */
    public void updateResults(ArrayList<Commentaire> commentaires, ArrayList<LieuGay> lieux)
    {
        this.commentaires.clear();
        this.commentaires.addAll(commentaires);
        this.lieux.clear();
        this.lieux.addAll(lieux);
        notifyDataSetChanged();
    }

    /**
     * Groups the row's view references for a single getView call; it is not stored as a view tag.
     */
    private class Holder
    {
        TextView rubrique;
        ImageView img;
        TextView nom;
        TextView adresse;
        TextView ville;
        RatingBar ratingBar;
        TextView notes;
        TextView avis;
        TextView distance;
        ImageView comment;
        TextView pseudo;
        RatingBar ratingBarAvis;
        ImageView profil;
        TextView date;
        TextView commentaire;
    }
}
