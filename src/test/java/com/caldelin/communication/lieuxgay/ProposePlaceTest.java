/*
 * Robolectric tests for proposing a place through ProposerLieuActivity. Both tests start from
 * filledForm, which types the five fields and checks that the send action appears only once the
 * town is entered. The success test records the requests made through LieuService, answers four
 * gallery picks with one 800×600 PNG, sends, and counts the multipart parts that carry a file
 * name. The failure test installs a chain that throws IOException and checks that its message
 * becomes the toast while the activity stays open. tearDown hands null for LieuService after every
 * test.
 */
package com.caldelin.communication.lieuxgay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.caldelin.communication.lieuxgay.activity.ProposerLieuActivity;
import com.caldelin.communication.lieuxgay.util.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Proposing a place: landscape photos picked, then proposition_lieu.php. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProposePlaceTest {

    @Before
    public void setUp() {
        TestSupport.freshPhone();
    }

    @After
    public void tearDown() throws Exception {
        // This is the counterpart of the throwing chain that failedSendingIsShownAndTheFormStays
        // installs for the same service.
        TestSupport.serviceThrough(RetrofitHelper.LieuService.class, null);
    }

    @Test
    public void placeWithFourPhotosIsProposed() throws Exception {
        // The list is filled as requests go out, so sent.get(0) read after the send is the
        // proposal itself.
        List<Request> sent = TestSupport.recordServiceRequests(RetrofitHelper.LieuService.class);
        ProposerLieuActivity form = filledForm();

        // Four landscape photos picked from the gallery.
        File photo = new File(form.getCacheDir(), "terrasse.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is 800 wide by 600 high, which makes it landscape, the kind of photo the
            // class comment says is picked.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int i = 0; i < 4; i++) {
            form.findViewById(R.id.button).performClick();
            // Each click on the button starts an activity for result; the shadow takes that intent
            // and answers it with RESULT_OK and the file URI, as a gallery would.
            ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
            shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            assertEquals("Photo ajoutée.", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout4).getVisibility());

        shadowOf(form).clickMenuItem(R.id.menu_send);
        // The send completes out of line with the click, so the test waits for the activity to
        // finish before it reads the toast.
        TestSupport.waitUntil("the proposal to be sent", form::isFinishing);
        assertEquals("Proposition de lieu envoyé.", ShadowToast.getTextOfLatestToast());
        List<String> images = new ArrayList<>();
        // Only file parts have "filename=" in their Content-Disposition, so the text fields are
        // left out and four photos give exactly four entries; the fourth is named image4, so the
        // numbering starts at 1.
        for (MultipartBody.Part part : ((MultipartBody) sent.get(0).body()).parts()) {
            String disposition = part.headers().get("Content-Disposition");
            if (disposition.contains("filename=")) {
                images.add(disposition);
            }
        }
        // The list itself is the failure message, so a wrong count shows which parts were found.
        assertEquals(images.toString(), 4, images.size());
        assertTrue(images.get(3), images.get(3).contains("name=\"image4\""));
    }

    @Test
    public void failedSendingIsShownAndTheFormStays() throws Exception {
        // Every call through LieuService fails with this message, and the assertion below expects
        // the exact message text as the toast.
        TestSupport.serviceThrough(RetrofitHelper.LieuService.class, chain -> {
            throw new IOException("réseau coupé");
        });
        ProposerLieuActivity form = filledForm();
        shadowOf(form).clickMenuItem(R.id.menu_send);
        TestSupport.waitUntil("the failure", () -> "réseau coupé".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    private static ProposerLieuActivity filledForm() {
        ProposerLieuActivity form = Robolectric.buildActivity(ProposerLieuActivity.class).setup().get();
        type(form, R.id.lieu_email_editText, "patron@example.org");
        // nanoTime makes each run propose a place under a different name.
        type(form, R.id.lieu_nom_editText, "Le Nouveau " + System.nanoTime());
        type(form, R.id.lieu_adresse_editText, "2 rue des Lilas");
        type(form, R.id.lieu_cp_editText, "75011");
        // With the first four fields filled the send action is still hidden; it shows only after
        // the town is typed.
        assertFalse(shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isVisible());
        type(form, R.id.lieu_ville_editText, "Paris");
        assertTrue(shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isVisible());
        return form;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
