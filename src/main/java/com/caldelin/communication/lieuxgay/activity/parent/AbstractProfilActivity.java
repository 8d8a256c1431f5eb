/*
 * Lets the user create or edit a profile: it checks the nickname and password fields, sends a
 * create or update request to the profile web service, then uploads an optional rescaled photo and
 * its oval crop before closing. The save request, photo upload and portrait upload form a chain in
 * which each step finishes on the main thread and starts the next, and the action field carries
 * the server's verdict from onNext to onCompleted. Choosing a photo goes through the cropping
 * library's picker, an optional storage-permission request and a crop screen, which fill the image
 * fields the upload chain reads later. A separate background task posts nickname parameters and
 * shows whether the nickname is free. Utils.loggedUser is the shared user state that is read,
 * updated and persisted through userDataSource.
 */
package com.caldelin.communication.lieuxgay.activity.parent;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.DonnerAvisActivity;
import com.caldelin.communication.lieuxgay.sqlite.LGSQLiteOpenHelper;
import com.caldelin.communication.lieuxgay.sqlite.db.LGUserDataSource;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.CustomToast;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.caldelin.communication.lieuxgay.util.retrofit.RetrofitHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AbstractProfilActivity extends AppCompatActivity {

    /**
     * Oval bitmap produced by the crop screen; when set, it becomes the logged user's thumbnail
     * after a successful save.
     */
    protected Bitmap cropImage;
    /**
     * PNG bytes of cropImage, uploaded as the portrait by savePhotoPortrait; while null, that
     * upload is skipped and the activity simply finishes.
     */
    protected byte[] bitmapdataCrop;
    protected LGUserDataSource userDataSource;
    /**
     * Holds "Modif", "Creation" or "" and is shared by the callbacks of one save: onNext clears it
     * when the server returns error text, so onCompleted can tell a refusal from a success.
     */
    private String action;
    /**
     * Rescaled original photo bytes, filled by savePhotoOriginale just before they are uploaded.
     */
    protected byte[] bitmapdata;

    protected EditText serieTv, villeTv, pseudoTv, mdpTv;
    protected TextView pseudoStatutTv, emailStatutTv, enregistrerTV;
    protected EditText emailTv;
    protected ImageView profilPictureIv;
    /**
     * URI returned by the picker; once non-null, a successful save goes on to upload the photos
     * instead of finishing at once.
     */
    protected Uri imageUri;
    /**
     * Kept across the permission request so that onRequestPermissionsResult can still start the
     * crop, then replaced by the cropped file's URI.
     */
    protected Uri mCropImageUri;

    protected ProgressDialog dialog, dialogPhotoOriginale, dialogPortrait;
    protected Switch switchLieu, switchAvis;

    /**
     * Request body written as-is by CheckPseudoRequestHelper, so it must already be URL-encoded
     * form data before the task runs.
     */
    protected String postParamsPseudo = "";
    /**
     * pseudoOK follows the last line of the nickname check; pseudoModifie turns true once any
     * check result has been shown.
     */
    protected boolean pseudoOK = false, pseudoModifie = false;


    // Creation ou modification de profil
    public void enregistrer(View v)
    {
        // Validation stops at the first empty field, so only one message appears per tap and no
        // request is sent.
        if ( pseudoTv.getText().toString().isEmpty() )
        {
            pseudoStatutTv.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "Tu dois choisir un pseudo", Toast.LENGTH_LONG).show();
        }
        else if ( mdpTv.getText().toString().isEmpty() )
        {
            Toast.makeText(this, "Tu dois saisir un mot de passe", Toast.LENGTH_LONG).show();
        }
        else
        {
            pseudoTv.clearFocus();
            enregistrerTV.setEnabled(false);
            Observable<ResponseBody> observable;
            // An id above 1 is treated as an existing account, so it is updated; otherwise a new
            // profile is created, and the server's reply then supplies the new id.
            if( Utils.loggedUser.getId() > 1 ){
                // Modification de profil
                observable = RetrofitHelper.getProfilService().modifierProfil(
                        "modif_profil", "android", ApplicationConstants.TOKEN, Utils.loggedUser.getId(),
                        pseudoTv.getText().toString(), switchLieu.isChecked() ? 1 : 0, switchAvis.isChecked() ? 1 : 0,
                        mdpTv.getText().toString());
                action = "Modif";
            }
            else
            {
                // Creation de profil
                observable = RetrofitHelper.getProfilService().creerProfil(
                        "create_profil", "android", ApplicationConstants.TOKEN, pseudoTv.getText().toString(),
                        switchLieu.isChecked() ? 1 : 0, switchAvis.isChecked() ? 1 : 0, mdpTv.getText().toString());
                action = "Creation";
            }
            dialog.setMessage("Sauvegarde du profil");
            dialog.show();
            // The request runs on a new thread and is resubscribed up to 5 times after an error
            // before onError fires. Callbacks arrive on the main thread, so they can touch views
            // and dialogs directly.
            observable.subscribeOn(Schedulers.newThread())
                    .retry(5)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                            if( dialog.isShowing() ){
                                dialog.dismiss();
                            }
                            if( action.isEmpty() ){ // Le serveur a refusé : rien n'est enregistré
                                return;
                            }
                            // The photo chain ends by calling finish() itself, so this branch must
                            // not finish here as well, or the uploads would outlive the screen.
                            if( imageUri != null ){
                                savePhotoOriginale();
                            }
                            else{
                                // Clearing action after the toast keeps a later completion from
                                // showing the same message again.
                                if( action.equals("Modif") ){
                                    action = "";
                                    afficheToastAuCentre("Modifications enregistrées." );
                                }
                                else if( action.equals("Creation") ){
                                    action = "";
                                    afficheToastAuCentre("Profil créé" );
                                }
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if( dialog.isShowing() ){
                                dialog.dismiss();
                            }
                            // Turning the button back on lets the user retry after every retry
                            // attempt has failed.
                            enregistrerTV.setEnabled(true);
                            afficheToastErreurAuCentre(e.getLocalizedMessage());
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            String s = null;
                            try {
                                s = responseBody.string();
                                // A numeric body means success; anything else is taken as an error
                                // message from the server and shown as-is.
                                if( Utils.isNumeric(s) )
                                {
                                    // "1" is taken as success without a new id, so the current id
                                    // is kept; any other number, for example "42", becomes both id
                                    // and membre id of the logged user.
                                    if( ! s.equals("1") )
                                    { // Si ID utilisateur > 1
                                        Utils.loggedUser.setId(Integer.parseInt(s));
                                        Utils.loggedUser.setMembreID(Integer.parseInt(s));
                                    }
                                    Utils.loggedUser.setPseudo(pseudoTv.getText().toString());
                                    Utils.loggedUser.setNotifsLieu(switchLieu.isChecked());
                                    Utils.loggedUser.setNotifsAvis(switchAvis.isChecked());
                                    Utils.loggedUser.setMdp(mdpTv.getText().toString());

                                    // The thumbnail is only replaced when a crop was made in this
                                    // session, so saving without picking a photo keeps the
                                    // previous one.
                                    if( cropImage != null ){
                                        Utils.loggedUser.setThumbnail(cropImage);
                                    }
                                    try
                                    {
                                        userDataSource.createOrUpdateUser(Utils.loggedUser);
                                        // Redirecting happens only when a new id came back, not on
                                        // a reply of "1"; the same callback does not send a "1"
                                        // reply to the next screen.
                                        if( Utils.loggedUser.getPseudo() != null && ! s.equals("1") )
                                        {
                                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                            // A stored "Donner avis" action means the user was
                                            // sent here before leaving a review, so the review
                                            // screen opens for the stored place id (0 if none is
                                            // stored).
                                            if( sp.getString("action", "").equals("Donner avis") ){
                                                int lieuId = sp.getInt("idLieu", 0);
                                                Intent intent = new Intent(getApplicationContext(), DonnerAvisActivity.class);
                                                intent.putExtra("idLieu", lieuId);
                                                intent.putExtra("commentaire", (Serializable) null);
                                                startActivity(intent);
                                            }
                                            else
                                            {
                                                finish();
                                            }
                                        }
                                    }
                                    catch (SQLException e1) {
                                        afficheToastErreurAuCentre(e1.getLocalizedMessage());
                                    }
                                    finally {
                                        // The data source is closed after every attempt, whether
                                        // the write worked or threw.
                                        userDataSource.close();
                                    }
                                }
                                else
                                { // Texte d'erreur du serveur
                                    // Emptying action makes onCompleted return early, so no photo
                                    // is uploaded and the screen stays open for correction.
                                    action = "";
                                    enregistrerTV.setEnabled(true);
                                    afficheToastErreurAuCentre(s);
                                }
                            }
                            catch (IOException e) {
                                afficheToastErreurAuCentre(e.getLocalizedMessage());
                            }
                        }
                    });
        }
    }


    /**
     * Used only on successful saves without a photo; besides the short toast, it stores the typed
     * password in the default shared preferences under "mdp".
     */
    private void afficheToastAuCentre(String msg)
    {
        new CustomToast(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        // Enreistre le mot de passe saisi du Profil dans les préférences
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("mdp", mdpTv.getText().toString()).apply();
    }

    private void afficheToastErreurAuCentre(String msg)
    {
        new CustomToast(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Reads the picked image, applies its EXIF rotation, scales it to a width of 1280 and
     * PNG-encodes it into bitmapdata, then uploads it with a last argument of 0; when that upload
     * completes, the portrait upload follows.
     */
    private void savePhotoOriginale()
    {
        try {
            Bitmap bitmap = null;
            int bmpWidth, bmpHeight;
            float maxRatio;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Any IOException from here on is caught below, which skips this upload and goes
            // straight to the portrait so the crop is still sent.
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);

            // The scale factor comes from the source width alone: a 2560-wide image gives 0.5 and
            // a 640-wide one gives 2.0, and height is scaled by the same factor to keep the aspect
            // ratio.
            bmpWidth = bitmap.getWidth();
            bmpHeight = bitmap.getHeight();

            // Largeur cible de 1280 pixels
            maxRatio = 1280.0F / bmpWidth;

            Matrix matrix = new Matrix();
            // The EXIF stream is opened separately from the bitmap load; if it fails, only a toast
            // is shown and the orientation falls back to undefined.
            ExifInterface ei = null;
            InputStream in = null;
            try {
                in = this.getContentResolver().openInputStream(imageUri);
                ei = new ExifInterface(in);
            } catch (IOException e) {
                afficheToastErreurAuCentre("IOException : " + e.getLocalizedMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        afficheToastErreurAuCentre("FInaly IOException : " + e.getLocalizedMessage());
                    }
                }
            }
            // Undefined or other orientations, such as normal or flipped, leave the matrix without
            // rotation.
            int orientation = ei != null
                    ? ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                    : ExifInterface.ORIENTATION_UNDEFINED;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }

            // Définir la qualité de sortie de la bitmap (jusqu'à 100)
            int qualite = 90;

            // Redimensionner la bitmap en conservant l'aspect ratio
            matrix.postScale(maxRatio, maxRatio);
            // Rotation is applied before scaling in the same matrix, and the source width and
            // height are those of the unrotated bitmap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);
            bitmap.compress(Bitmap.CompressFormat.PNG, qualite, baos);
            bitmapdata = baos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
            afficheToastErreurAuCentre("savePhotoOriginale IOException " + e.getLocalizedMessage());
            savePhotoPortrait();
            return;
        }

        // Multipart part named "image" holding the raw bytes built above.
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", "image", RequestBody.create(MediaType.parse("multipart/form-data"), bitmapdata) );

        Observable<ResponseBody> observable = RetrofitHelper.getProfilService().profilAddImage(
                body, "android", ApplicationConstants.TOKEN, Utils.loggedUser.getMembreID(), 0);
        dialogPhotoOriginale.setMessage("Sauvegarde de la photo");
        dialogPhotoOriginale.show();
        observable.subscribeOn(Schedulers.newThread())
                .retry(5)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                        if( dialogPhotoOriginale.isShowing() ){
                            dialogPhotoOriginale.dismiss();
                        }
                        // The portrait upload starts only after this upload completes; after an
                        // error, the chain stops and the screen stays open.
                        savePhotoPortrait();
                        new CustomToast(getApplicationContext(), "Photo originale enregistrée.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if( dialogPhotoOriginale.isShowing() ){
                            dialogPhotoOriginale.dismiss();
                        }
                        afficheToastErreurAuCentre(e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the photo progress dialog so it does not stay attached to a paused activity.
        dialogPhotoOriginale.dismiss();
    }

    /**
     * Uploads the cropped portrait bytes with a last argument of 1 and finishes on completion;
     * with no crop it finishes immediately. Every successful path of the save chain ends here.
     */
    private void savePhotoPortrait()
    {
        if( bitmapdataCrop != null ){
            MultipartBody.Part body = MultipartBody.Part.createFormData("image", "image", RequestBody.create( MediaType.parse("multipart/form-data"), bitmapdataCrop) );
            Observable<ResponseBody> observable = RetrofitHelper.getProfilService().profilAddImage(
                    body, "android", ApplicationConstants.TOKEN, Utils.loggedUser.getMembreID(), 1);
            dialogPortrait.setMessage("Sauvegarde du portait");
            dialogPortrait.show();
            observable.subscribeOn(Schedulers.newThread())
                    .retry(5)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                            if( dialogPortrait.isShowing() ){
                                dialogPortrait.dismiss();
                            }
                            // The activity closes only when the portrait upload completes; an
                            // error leaves it open with a toast.
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            if( dialogPortrait.isShowing() ){
                                dialogPortrait.dismiss();
                            }
                            afficheToastErreurAuCentre(e.getLocalizedMessage());
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                        }
                    });
        }
        else{
            finish();
        }
    }


    /**
     * The result comes back through onActivityResult with the picker's request code.
     */
    public void addPhoto(View v) {
        CropImage.startPickImageActivity(AbstractProfilActivity.this);
    }

    /**
     * Shows the result of the nickname check: "1" marks it available in green, "0" unavailable in
     * red, and any other text, such as an exception message or a multi-line reply joined as "10",
     * is shown raw in a toast.
     */
    private void checkPseudo(String retour) {
        pseudoModifie = true;
        pseudoStatutTv.setVisibility(View.VISIBLE);
        if( "1".equals(retour) ){ // Si le pseudo est disponible
            pseudoStatutTv.setText("disponible");
            pseudoStatutTv.setTextColor(getResources().getColor(R.color.colorGreen));
            Drawable drawableEnd = getResources().getDrawable(R.drawable.icon_correct);
            pseudoStatutTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEnd, null);
        }
        else if ( "0".equals(retour) ){ // Si le pseudo est déjà utilisé
            pseudoStatutTv.setText("indisponible");
            pseudoStatutTv.setTextColor(getResources().getColor(R.color.colorRed));
            Drawable drawableEnd = getResources().getDrawable(R.drawable.icon_incorrect);
            pseudoStatutTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEnd, null);
        }
        else {
            Toast.makeText(this, retour, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Background task that posts postParamsPseudo to the profile service, sets pseudoOK and
     * returns the reply lines joined without separators; onPostExecute then passes that text to
     * checkPseudo on the main thread.
     */
    public class CheckPseudoRequestHelper extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void ...params)
        {
            try {
                URL url = new URL("http://mobile.service.example/webservice/lg/profil.php");
                URLConnection conn = url.openConnection();

                // Envoi des données POST
                conn.setReadTimeout(10000);
                // Connecting may take up to 15 seconds and each read up to 10, after which an
                // IOException is thrown and its message is returned as the result.
                conn.setConnectTimeout(15000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                Log.e("Params",postParamsPseudo);

                DataOutputStream out;
                out = new DataOutputStream(conn.getOutputStream());
                out.writeBytes(postParamsPseudo);
                out.flush();
                out.close();

                // Lecture du flux
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = "";
                //CONSTRUIT LA REPONSE
                StringBuilder sb = new StringBuilder();
                // pseudoOK is overwritten for each line, so only the last line counts: a reply "1"
                // then "" leaves it false.
                while ((line = reader.readLine()) != null) {
                    if( line.equals("1") ){
                        pseudoOK = true;
                    }
                    else {
                        pseudoOK = false;
                    }
                    sb.append(line);
                    Log.e("Retour", line);
                }
                reader.close();
                return sb.toString();
            }
            catch (MalformedURLException ex) {
                Log.e("MalformedURLException", ex.getLocalizedMessage());
                return ex.getLocalizedMessage();
            }
            catch (IOException ex) {
                Log.e("Error IOException", ex.getLocalizedMessage());
                return ex.getLocalizedMessage();
            }
        }

        @Override
        protected void onPostExecute(String retour) {
            super.onPostExecute(retour);

            checkPseudo(retour);
        }
    }


    /**
     * Handles two steps in turn: the picker result, which leads to a permission request or the
     * crop screen, and the crop result, which fills cropImage, bitmapdataCrop and the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Retour de la demande de photo
        if( requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK)
        {
            // Charge la photo en cache
            imageUri = CropImage.getPickImageResultUri(this, data);
            // The cropping library reports when the picked URI needs the storage read permission,
            // and this branch then asks for it before any crop.
            if( CropImage.isReadExternalStoragePermissionsRequired(this, imageUri) ) {
                // Pour les APIs 23+ : la permission n'est pas accordée, la demande
                mCropImageUri = imageUri;
                // Code 201 must match the check in onRequestPermissionsResult, which resumes the
                // crop.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                mCropImageUri = imageUri;
                // Utilisez une méthode statique pour créer le modèle de CropImageIntent
                startCropImageActivity(imageUri);
            }
        }
        // Retour de l'édition de la photo en cache
        if( requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE )
        {
            // Récupère toutes les informations sur la coupe d'image dans un résultat
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            // A cancelled crop matches neither branch and leaves the previous crop untouched.
            if( resultCode == RESULT_OK )
            {
                // Je charge l'image éditée en cache pour la transformer en Bitmap et la stocker dans cropImage
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), result.getUri());
                    mCropImageUri = result.getUri();
                }
                catch (IOException e) {
                    Utils.logError(e);
                    afficheToastErreurAuCentre("Erreur Crop Image : " + e.getLocalizedMessage());
                    return;
                }
                // The oval mask is applied on top of the library's crop before the bytes are made,
                // so the uploaded portrait and the preview are the same image.
                cropImage = CropImage.toOvalBitmap(bitmap);
                bitmapdataCrop = LGSQLiteOpenHelper.getBytes(cropImage);
                profilPictureIv.setImageBitmap(cropImage);
            }
            else if( resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE )
            {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Any request code other than 201 shows an error toast carrying that code.
        if( requestCode == 201 ) {
            if( mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                // Permission ACCORDEE, continuation de l'opération
                startCropImageActivity(mCropImageUri);
            }
            else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
        else {
            afficheToastErreurAuCentre("Erreur onRequestPermissionsResult : " + requestCode);
        }
    }

    /**
     * Opens the crop screen with an oval, fixed-ratio shape and no flipping, asking the library
     * for a 120 by 120 PNG output.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setAllowFlipping(false)
                .setBorderLineColor(getResources().getColor(R.color.colorPurple))
                .setFixAspectRatio(true)
                .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                .setOutputCompressQuality(0)
                .setRequestedSize(120, 120)
                .start(this);
    }

    /**
     * Opens the system share chooser with a plain-text message containing the app's store address.
     */
    public void partageReseauxSociaux(View v)
    {
        String message = "https://play.google.com/store/apps/details?id=com.caldelin.communication.lieuxgay";
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sendIntent, "Partager par"));
    }
}
