/*
 * Collects a proposal for a new place (text fields, a category from a spinner and up to four
 * landscape photos) and sends it as a multipart request. Every category change, and the inherited
 * text watcher on each field, leads to gestionAffichageActionSend, which shows or hides the send
 * menu item and then rebuilds the inherited postParams through updatePostParams. Photos come back
 * in onActivityResult and are scaled and rotated into the first free of four bitmap slots, each
 * paired with an ImageView and a layout; the cancel methods empty a slot again. The send item runs
 * addLieu, which PNG-encodes the filled slots and posts them with the current field texts.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.parent.MenuSendActivity;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.CustomToast;
import com.caldelin.communication.lieuxgay.util.ImageFilePath;
import com.caldelin.communication.lieuxgay.util.ParamsHelper;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.caldelin.communication.lieuxgay.util.retrofit.RetrofitHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProposerLieuActivity extends MenuSendActivity {


    /**
     * Request code that ties the chooser started by the button to its result, so onActivityResult
     * handles only pictures picked that way.
     */
    private int PICK_IMAGE_REQUEST = 1;

    private EditText emailEditText;
    private EditText nomEditText;
    private EditText adresseEditText;
    private EditText cpEditText;
    private EditText villeEditText;
    private EditText telephoneEditText;
    private EditText horairesEditText;
    private EditText commentaireEditText;

    private LinearLayout nomLayout;
    private LinearLayout telephoneLayout;
    private TextView horairesTextView;

    /**
     * Label of the selected category, set by the spinner listener and read by the send check and
     * by both request builders; it stays null until the spinner reports a selection.
     */
    private String categorie;

    /**
     * Four photo slots, filled in order from the first null one; a filled slot holds the 640x480
     * copy that addLieu encodes, and the cancel methods set it back to null.
     */
    Bitmap bitmap1;
    Bitmap bitmap2;
    Bitmap bitmap3;
    Bitmap bitmap4;

    /**
     * The image views and their layouts are looked up only in onActivityResult, so they are null
     * until a pick has come back.
     */
    ImageView imageView;
    ImageView imageView2;
    ImageView imageView3;
    ImageView imageView4;

    RelativeLayout layout;
    RelativeLayout layout2;
    RelativeLayout layout3;
    RelativeLayout layout4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proposer_lieu);

        // Inherited message that onCompleted shows once the proposal has been sent.
        messageSuccess = "Proposition de lieu envoyé.";
        nomLayout = findViewById(R.id.lieu_nom_layout);
        telephoneLayout = findViewById(R.id.lieu_telephone_layout);
        emailEditText = findViewById(R.id.lieu_email_editText);
        // Every editable field gets the same inherited watcher; horairesTextView is only the label
        // of the hours field and gets none.
        emailEditText.addTextChangedListener(textWatcherAfficheActionSend);

        nomEditText = findViewById(R.id.lieu_nom_editText);
        nomEditText.addTextChangedListener(textWatcherAfficheActionSend);

        adresseEditText = findViewById(R.id.lieu_adresse_editText);
        adresseEditText.addTextChangedListener(textWatcherAfficheActionSend);

        cpEditText = findViewById(R.id.lieu_cp_editText);
        cpEditText.addTextChangedListener(textWatcherAfficheActionSend);

        villeEditText = findViewById(R.id.lieu_ville_editText);
        villeEditText.addTextChangedListener(textWatcherAfficheActionSend);

        telephoneEditText = findViewById(R.id.lieu_telephone_editText);
        telephoneEditText.addTextChangedListener(textWatcherAfficheActionSend);

        horairesEditText = findViewById(R.id.lieu_horaires_editText);
        horairesEditText.addTextChangedListener(textWatcherAfficheActionSend);

        horairesTextView = findViewById(R.id.lieu_horaires_lbl);

        commentaireEditText = findViewById(R.id.lieu_commentaire_editText);
        commentaireEditText.addTextChangedListener(textWatcherAfficheActionSend);


        // Opens a chooser for any image type with ACTION_GET_CONTENT; the picked URI returns to
        // onActivityResult under PICK_IMAGE_REQUEST.
        Button btn = findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });

        // add categories to the spinner
        Spinner categoriesSpinner = findViewById(R.id.spinner);
        // The spinner shows the category collection as an array, and the listener compares the
        // toString of the chosen entry with fixed labels.
        ArrayAdapter<Object> categoriesAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, ApplicationConstants.getCategories().toArray());
        categoriesSpinner.setAdapter(categoriesAdapter);
        categoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selected, long arg3) {
                // "Drague" and "Plage" hide the name and phone rows and clear them, so old text is
                // not sent, and the hours field is relabelled as visiting hours, which the send
                // check then requires. Any other category shows both rows again, still empty, and
                // the name becomes required instead.
                categorie = arg0.getAdapter().getItem(selected).toString();
                if (categorie.equals("Drague") || categorie.equals("Plage")) {
                    nomLayout.setVisibility(View.GONE);
                    nomEditText.setText("");
                    telephoneLayout.setVisibility(View.GONE);
                    telephoneEditText.setText("");
                    horairesTextView.setText("Heures de fréquentation*");
                    horairesEditText.setHint("Heures de fréquentation du lieu");

                } else {
                    nomLayout.setVisibility(View.VISIBLE);
                    telephoneLayout.setVisibility(View.VISIBLE);
                    horairesEditText.setHint("Horaires d'ouverture du lieu");
                    horairesTextView.setText("Horaires");
                }
                // Re-run after each selection, because which field is required depends on the
                // category.
                gestionAffichageActionSend();
                // Logs each selected category at error level.
                Log.e("Categorie", categorie);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    @Override
    protected void gestionAffichageActionSend() {
        // The send item is shown only if email, address, postal code and city are all non-empty,
        // plus hours for "Drague" or "Plage", or a name for other categories. Example: for "Plage"
        // with those four filled and hours empty the item is hidden; typing hours shows it.
        if (emailEditText != null && !emailEditText.getText().toString().isEmpty() && adresseEditText != null && !adresseEditText.getText().toString().isEmpty()
                && cpEditText != null && !cpEditText.getText().toString().isEmpty() && villeEditText != null && !villeEditText.getText().toString().isEmpty()) {

            if (categorie.equals("Drague") || categorie.equals("Plage")) {
                if (horairesEditText != null && !horairesEditText.getText().toString().isEmpty())
                    menuSend.setVisible(true);
                else
                    menuSend.setVisible(false);
            } else {
                if (nomEditText != null && !nomEditText.getText().toString().isEmpty())
                    menuSend.setVisible(true);
                else
                    menuSend.setVisible(false);
            }
        } else {
            menuSend.setVisible(false);
        }
        // Runs whatever the outcome, so postParams always matches the current text.
        updatePostParams();
    }

    @Override
    protected void updatePostParams() {
        // Builds the key/value pairs in a fixed order, each value read from its field at call
        // time, and encodes them with ParamsHelper.getQuery into the inherited postParams.
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair("action", "proposition_lieu"));
        params.add(new Pair("version", "android"));
        params.add(new Pair("token", ApplicationConstants.TOKEN));
        params.add(new Pair("categorie", categorie));
        params.add(new Pair("nom", nomEditText.getText().toString()));
        params.add(new Pair("adresse", adresseEditText.getText().toString()));
        params.add(new Pair("cp", cpEditText.getText().toString()));
        params.add(new Pair("ville", villeEditText.getText().toString()));
        params.add(new Pair("tel", telephoneEditText.getText().toString()));
        params.add(new Pair("horaire", horairesEditText.getText().toString()));
        params.add(new Pair("commentaire", commentaireEditText.getText().toString()));
        postParams = ParamsHelper.getQuery(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks, or results without data or a URI, are ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();

            imageView = findViewById(R.id.imageView);
            imageView2 = findViewById(R.id.imageView2);
            imageView3 = findViewById(R.id.imageView3);
            imageView4 = findViewById(R.id.imageView4);
            layout = findViewById(R.id.layout);
            layout2 = findViewById(R.id.layout2);
            layout3 = findViewById(R.id.layout3);
            layout4 = findViewById(R.id.layout4);

            try {

                // This first decode serves only the landscape test (width >= height); a portrait
                // picture gets a toast and fills no slot.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                int rotate;
                if (bitmap.getWidth() >= bitmap.getHeight()) {

                    // The EXIF orientation is read from the file path that ImageFilePath resolves
                    // for the URI. The 90, 180 and 270 tags map to that many degrees and any other
                    // value maps to 0; for example ROTATE_90 on a 4000x3000 picture gives a
                    // 640x480 scale and then a 90 degree turn, so the result is 480x640.
                    ExifInterface exif = new ExifInterface(ImageFilePath.getPath(getApplicationContext(), uri));
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        default:
                            rotate = 0;
                    }

                    // Each slot decodes the picture again, because getResizedBitmap recycles the
                    // bitmap it is given; the test bitmap is recycled separately further down.
                    if (bitmap1 == null) {
                        bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        bitmap1 = getResizedBitmap(bitmap1, rotate);
                        imageView.setImageBitmap(bitmap1);
                        layout.setVisibility(View.VISIBLE);

                    } else if (bitmap2 == null) {
                        bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        bitmap2 = getResizedBitmap(bitmap2, rotate);
                        imageView2.setImageBitmap(bitmap2);
                        layout2.setVisibility(View.VISIBLE);
                    } else if (bitmap3 == null) {
                        bitmap3 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        bitmap3 = getResizedBitmap(bitmap3, rotate);
                        imageView3.setImageBitmap(bitmap3);
                        layout3.setVisibility(View.VISIBLE);
                    } else if (bitmap4 == null) {
                        bitmap4 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        bitmap4 = getResizedBitmap(bitmap4, rotate);
                        imageView4.setImageBitmap(bitmap4);
                        layout4.setVisibility(View.VISIBLE);
                    } else { // Les quatre emplacements sont pris : aucune photo ajoutée
                        // The test bitmap is recycled here because the return skips the recycle
                        // below, and it also skips the "Photo ajoutée" toast.
                        bitmap.recycle();
                        return;
                    }
                    // Reached only after a slot has been filled.
                    CustomToast customToast = new CustomToast(getApplicationContext(), "Photo ajoutée.", Toast.LENGTH_SHORT);
                    customToast.show();
                } else {
                    Toast.makeText(this, "La photo doit être en mode paysage", Toast.LENGTH_LONG).show();
                }
                bitmap.recycle();
            } catch (IOException e) {
                // A failure to decode the picture or to read its EXIF data is only printed; the
                // user gets no message.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the form with a slide animation; the send item runs addLieu; other items go
        // to the parent class.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
            case R.id.menu_send:
                addLieu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void addLieu() {
        // Each filled slot is PNG-encoded into its own stream, and an empty slot leaves its array
        // null. All four share one try, so an IOException stops the encoding and the arrays that
        // were not reached stay null.
        byte[] image1 = null;
        byte[] image2 = null;
        byte[] image3 = null;
        byte[] image4 = null;

        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (bitmap1 != null) {
                bitmap1.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                image1 = bos.toByteArray();
            }
            bos.close();

            bos = new ByteArrayOutputStream();
            if (bitmap2 != null) {
                bitmap2.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                image2 = bos.toByteArray();
            }
            bos.close();

            bos = new ByteArrayOutputStream();
            if (bitmap3 != null) {
                bitmap3.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                image3 = bos.toByteArray();
            }
            bos.close();

            bos = new ByteArrayOutputStream();
            if (bitmap4 != null) {
                bitmap4.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                image4 = bos.toByteArray();
            }
            bos.close();

        } catch (IOException e) {
            Utils.logError(e);
        }

        // A photo not added stays null and is left out of the request.
        MultipartBody.Part body1 = null;
        // The part name and the file name are both the slot key, and the content type is the
        // generic multipart/form-data.
        if (image1 != null) {
            RequestBody requestFile1 =
                    RequestBody.create(MediaType.parse("multipart/form-data"), image1);
            body1 = MultipartBody.Part.createFormData("image1", "image1", requestFile1);
        }

        // add another part within the multipart request
        MultipartBody.Part body2 = null;
        if (image2 != null) {
            RequestBody requestFile2 =
                    RequestBody.create(MediaType.parse("multipart/form-data"), image2);
            body2 = MultipartBody.Part.createFormData("image2", "image2", requestFile2);
        }

        // add another part within the multipart request
        MultipartBody.Part body3 = null;
        if (image3 != null) {
            RequestBody requestFile3 =
                    RequestBody.create(MediaType.parse("multipart/form-data"), image3);
            body3 = MultipartBody.Part.createFormData("image3", "image3", requestFile3);
        }

        // add another part within the multipart request
        MultipartBody.Part body4 = null;
        if (image4 != null) {
            RequestBody requestFile4 =
                    RequestBody.create(MediaType.parse("multipart/form-data"), image4);
            body4 = MultipartBody.Part.createFormData("image4", "image4", requestFile4);
        }

        // Sends the four parts, which may be null, then action, version, token, category and the
        // field texts, read now rather than from postParams. The request runs on a new thread and
        // is retried up to 5 times on error, and the callbacks arrive on the main thread.
        RetrofitHelper.getLieuService().addLieu(body1, body2, body3, body4, "proposition_lieu", "android", ApplicationConstants.TOKEN,
                categorie,
                nomEditText.getText().toString(), adresseEditText.getText().toString(),
                cpEditText.getText().toString(), villeEditText.getText().toString(),
                telephoneEditText.getText().toString(), horairesEditText.getText().toString(), commentaireEditText.getText().toString())
                .subscribeOn(Schedulers.newThread())
                .retry(5)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                        // Sent: its message, then the form closes, as the other forms do.
                        CustomToast.makeText(getApplicationContext(), messageSuccess, Toast.LENGTH_LONG);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached once the retries are used up; the error is logged and its
                        // message shown, and the form stays open with its data.
                        Utils.logError(e);
                        CustomToast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                    }
                });
    }

    /**
     * Scales width and height independently, so the result is always exactly 640x480 before
     * rotation, whatever the aspect ratio. Example: 3000x2000 gives factors 0.2133 and 0.24, which
     * stretches the picture vertically. A rotation of 90 or 270 swaps the result to 480x640.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int rotate) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int newWidth = 640;
        int newHeight = 480;

        // Resize
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // rotate
        matrix.postRotate(rotate);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        // The input is recycled, so callers must not use bm after this call; onActivityResult
        // passes a bitmap decoded only for this purpose.
        bm.recycle();
        return resizedBitmap;
    }

    /**
     * Empties slot 1 so that the next pick fills it again; the bitmap is only dropped, not
     * recycled. Its View parameter lets it be bound as a click handler.
     */
    public void cancel(View v) {
        bitmap1 = null;
        imageView.setImageBitmap(null);
        layout.setVisibility(View.GONE);
        CustomToast toast = new CustomToast(getApplicationContext(), "Photo supprimée.", Toast.LENGTH_SHORT);
        toast.show();
    }

    public void cancel2(View v) {
        bitmap2 = null;
        imageView2.setImageBitmap(null);
        layout2.setVisibility(View.GONE);
        CustomToast toast = new CustomToast(getApplicationContext(), "Photo supprimée.", Toast.LENGTH_SHORT);
        toast.show();
    }

    public void cancel3(View v) {
        bitmap3 = null;
        imageView3.setImageBitmap(null);
        layout3.setVisibility(View.GONE);
        CustomToast toast = new CustomToast(getApplicationContext(), "Photo supprimée.", Toast.LENGTH_SHORT);
        toast.show();
    }

    public void cancel4(View v) {
        bitmap4 = null;
        imageView4.setImageBitmap(null);
        layout4.setVisibility(View.GONE);
        CustomToast toast = new CustomToast(getApplicationContext(), "Photo supprimée.", Toast.LENGTH_SHORT);
        toast.show();
    }
}
