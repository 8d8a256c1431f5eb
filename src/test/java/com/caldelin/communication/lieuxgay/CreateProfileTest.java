/*
 * Tests profile creation with Robolectric in native graphics mode, so bitmaps are really encoded
 * and decoded. The first test goes from the welcome screen to CreerProfilActivity and checks the
 * pseudo status text. It then picks and crops a photo through the cropper library, saves, and
 * checks the member id, both images on the server and the stored user. The second test records
 * ProfilService requests to check that a refusal and a network failure leave the form usable.
 * tearDown calls serviceThrough with null after each test, following the failing interceptor that
 * the second test installs.
 */
package com.caldelin.communication.lieuxgay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.activity.AccueilActivity;
import com.caldelin.communication.lieuxgay.activity.CreerProfilActivity;
import com.caldelin.communication.lieuxgay.model.User;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.caldelin.communication.lieuxgay.util.retrofit.RetrofitHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user creates a profile from the welcome screen, with a cropped photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateProfileTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
        // What the app's start does (LocationActivity): the user of the (empty) database.
        Utils.loggedUser = TestSupport.storedUser();
    }

    @Test
    public void pseudoCheckThenCreationWithCroppedPhoto() throws Exception {
        AccueilActivity accueil = Robolectric.buildActivity(AccueilActivity.class).setup().get();
        // The button is found by its visible label rather than by an id.
        clickText(accueil, accueil.getString(R.string.accueil_creer));
        // Robolectric only records the started intent. The next screen is built explicitly from
        // it.
        Intent next = shadowOf(accueil).getNextStartedActivity();
        assertEquals(CreerProfilActivity.class.getName(), next.getComponent().getClassName());
        CreerProfilActivity creer = Robolectric.buildActivity(CreerProfilActivity.class, next).setup().get();
        EditText pseudo = creer.findViewById(R.id.profil_pseudo);
        EditText mdp = creer.findViewById(R.id.profil_mdp);
        TextView statut = creer.findViewById(R.id.profil_pseudo_statut);

        // A pseudo of the data file's members is taken, a new one is free.
        typePseudo(pseudo, mdp, "Marco75");
        // The status text changes asynchronously once focus leaves the field. contentEquals is
        // used because getText returns a CharSequence.
        TestSupport.waitUntil("taken", () -> "indisponible".contentEquals(statut.getText()));
        // The nanoTime suffix makes the pseudo unique per run, so a profile created by an earlier
        // run does not already hold it.
        String nouveau = "t" + System.nanoTime();
        typePseudo(pseudo, mdp, nouveau);
        TestSupport.waitUntil("free", () -> "disponible".contentEquals(statut.getText()));

        // A photo: picked (a small landscape PNG), then cropped by the cropper.
        creer.findViewById(R.id.profil_picture).performClick();
        // Clicking the picture starts the image chooser for a result. The test answers it itself
        // with the PNG's file URI.
        ShadowActivity.IntentForResult pick = shadowOf(creer).getNextStartedActivityForResult();
        assertEquals(CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, pick.requestCode);
        shadowOf(creer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        // Receiving the picked image makes the activity start the cropper. The test runs
        // CropImageActivity on that intent and hands its result code and intent back, as the
        // system would.
        ShadowActivity.IntentForResult crop = shadowOf(creer).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(creer).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        mdp.setText("secret");
        creer.findViewById(R.id.enregistrerProfil).performClick();
        // Saving is asynchronous. A member id above zero shows that the server answered the
        // creation.
        TestSupport.waitUntil("the member id", () -> Utils.loggedUser.getMembreID() > 0);
        int membre = Utils.loggedUser.getMembreID();
        // The portrait may reach the server after the id is known, so this polls for a 200. status
        // returns -1 when the connection fails, which keeps the loop waiting.
        TestSupport.waitUntil("the portrait on the server",
                () -> status("http://mobile.site.example/images/membre-" + membre + "-portrait-envoi.png") == 200);
        assertEquals(200, status("http://mobile.site.example/images/membre-" + membre + "-envoi.png"));
        assertTrue(creer.isFinishing());

        // Reading the database again shows that the pseudo, the server's member id and the
        // password were all persisted.
        User stored = TestSupport.storedUser();
        assertEquals(nouveau, stored.getPseudo());
        assertEquals(membre, stored.getMembreID());
        assertEquals("secret", stored.getMdp());
        // (Robolectric's MediaStore.Images.Media.getBitmap gives a blank 100x100 bitmap, not the crop.)
        assertNotNull(stored.getThumbnail());
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test in this class.
        TestSupport.serviceThrough(RetrofitHelper.ProfilService.class, null);
    }

    @Test
    public void refusedOrFailedCreationLeavesTheFormToTryAgain() throws Exception {
        // Keeps the requests sent through ProfilService, so the first one's URL and body can be
        // inspected later.
        List<Request> sent = TestSupport.recordServiceRequests(RetrofitHelper.ProfilService.class);
        CreerProfilActivity creer = Robolectric.buildActivity(CreerProfilActivity.class).setup().get();
        ((EditText) creer.findViewById(R.id.profil_pseudo)).setText("Marco75");
        ((EditText) creer.findViewById(R.id.profil_mdp)).setText("secret");
        View enregistrer = creer.findViewById(R.id.enregistrerProfil);

        // A taken pseudo: the server answers an error text, which is shown; nothing is saved.
        enregistrer.performClick();
        // "Marco75" already exists on the server, and the error text it returns is shown as the
        // toast.
        TestSupport.waitUntil("the refusal", () -> "Ce pseudo est déjà utilisé".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(creer.isFinishing());
        assertTrue(enregistrer.isEnabled());
        // On a freshly reset phone the stored user has no pseudo, so null means the refusal saved
        // nothing.
        assertNull(TestSupport.storedUser().getPseudo());
        // The password and the token travel in the body, not in the URL.
        assertNull(sent.get(0).url().query());
        // A RequestBody can only write to a sink, so it is copied into a Buffer to be read as
        // text.
        Buffer body = new Buffer();
        sent.get(0).body().writeTo(body);
        assertTrue(body.readUtf8().contains("mdp=secret"));

        // A network failure after the retries: the progress dialog goes, the form can be sent again.
        TestSupport.serviceThrough(RetrofitHelper.ProfilService.class, chain -> {
            // Every ProfilService request now fails with this exception. Its message is what the
            // toast must show.
            throw new IOException("réseau coupé");
        });
        enregistrer.performClick();
        TestSupport.waitUntil("the failure", () -> "réseau coupé".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the progress dialog shown while sending. It must be dismissed, not
        // just left behind.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(enregistrer.isEnabled());
        assertFalse(creer.isFinishing());
    }

    /**
     * Focus enters and then leaves the pseudo field, the way a user moves on to the password. The
     * status is awaited only after this.
     */
    private static void typePseudo(EditText pseudo, EditText next, String text) {
        pseudo.requestFocus();
        pseudo.setText(text);
        next.requestFocus();
    }

    /**
     * Only the first match is clicked. If nothing carries the text, found.get(0) throws
     * IndexOutOfBoundsException.
     */
    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * A 40x30 magenta PNG, wider than tall, saved in the app's cache directory so its file URI can
     * serve as the picked image.
     */
    private static File png() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Only the response code is read. Any IOException yields -1, which the polling callers treat
     * as not yet available.
     */
    private static int status(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            return connection.getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }
}
