/*
 * Tests that RecupererProfilActivity brings a profile back by pseudo and password. setUp runs
 * freshPhone, then newPhone, which puts the stored user with the test position into
 * Utils.loggedUser, as the app's start does. The first test is refused with a wrong password and
 * nothing is stored; the right password then opens LieuxListeActivity and stores the member with
 * its flags and portrait. The second test creates a profile, deletes the lg.db database, and
 * recovers that profile with the same member ID. recover is shared with ReviewTest.
 */
package com.caldelin.communication.lieuxgay;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.caldelin.communication.lieuxgay.activity.CreerProfilActivity;
import com.caldelin.communication.lieuxgay.activity.LieuxListeActivity;
import com.caldelin.communication.lieuxgay.activity.RecupererProfilActivity;
import com.caldelin.communication.lieuxgay.model.User;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.caldelin.communication.lieuxgay.util.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user gets a profile back on a phone by its pseudo and password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecoverProfileTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
        newPhone();
    }

    @After
    public void tearDown() throws Exception {
        // Hands null for ProfilService after each test, after the first test records its requests.
        TestSupport.serviceThrough(RetrofitHelper.ProfilService.class, null);
    }

    @Test
    public void seedMemberIsRestoredWithPhotoOnlyWithTheRightPassword() throws Exception {
        // sent.get(0) below is the refused attempt, the first request made.
        List<Request> sent = TestSupport.recordServiceRequests(RetrofitHelper.ProfilService.class);
        RecupererProfilActivity recuperer = Robolectric.buildActivity(RecupererProfilActivity.class).setup().get();
        recover(recuperer, "Marco75", "mauvais");
        TestSupport.waitUntil("the refusal", () -> "Identifiant invalide".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the stored user still has no pseudo.
        assertNull(TestSupport.storedUser().getPseudo());
        // The password travels in the body, not in the URL.
        assertNull(sent.get(0).url().query());
        Buffer body = new Buffer();
        // The body is copied into an okio Buffer so that its form-encoded text can be searched for
        // the mdp field.
        sent.get(0).body().writeTo(body);
        assertTrue(body.readUtf8().contains("mdp=mauvais"));

        // The same screen is used again: a refusal leaves it open for a second try.
        recover(recuperer, "Marco75", "soleil75");
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        TestSupport.waitUntil("the places list", () -> shadowOf(recuperer).peekNextStartedActivity() != null);
        assertEquals(LieuxListeActivity.class.getName(),
                shadowOf(recuperer).getNextStartedActivity().getComponent().getClassName());
        User user = TestSupport.storedUser();
        assertEquals("Marco75", user.getPseudo());
        assertEquals(101, user.getMembreID());
        assertTrue(user.isNotifsLieu() && user.isNotifsAvis());
        assertNotNull("the portrait is downloaded", user.getThumbnail());
        // The recovered pseudo is in the database and also in the static Utils.loggedUser.
        assertEquals("Marco75", Utils.loggedUser.getPseudo());
    }

    @Test
    public void profileCreatedInTheAppIsRecoveredOnAnotherPhone() throws Exception {
        // The nanoTime suffix keeps each run's pseudo new, so creation does not clash with a run
        // before it.
        String pseudo = "t" + System.nanoTime();
        CreerProfilActivity creer = Robolectric.buildActivity(CreerProfilActivity.class).setup().get();
        ((EditText) creer.findViewById(R.id.profil_pseudo)).setText(pseudo);
        ((EditText) creer.findViewById(R.id.profil_mdp)).setText("motdepasse");
        ((Switch) creer.findViewById(R.id.switchLieu)).setChecked(false);
        // switchLieu is turned off and no photo is set, which is why the recovered user has
        // notifsLieu false, notifsAvis true and no thumbnail.
        creer.findViewById(R.id.enregistrerProfil).performClick();
        // A member ID above 0 marks that the creation got its answer.
        TestSupport.waitUntil("the creation", () -> Utils.loggedUser.getMembreID() > 0);
        int membre = Utils.loggedUser.getMembreID();

        // Deleting the database stands for another phone; newPhone then reads its user from the
        // emptied store.
        RuntimeEnvironment.getApplication().deleteDatabase("lg.db");
        newPhone();
        RecupererProfilActivity recuperer = Robolectric.buildActivity(RecupererProfilActivity.class).setup().get();
        recover(recuperer, pseudo, "motdepasse");
        TestSupport.waitUntil("the places list", () -> shadowOf(recuperer).peekNextStartedActivity() != null);
        User user = TestSupport.storedUser();
        assertEquals(pseudo, user.getPseudo());
        assertEquals(membre, user.getMembreID());
        assertFalse(user.isNotifsLieu());
        assertTrue(user.isNotifsAvis());
        assertNull(user.getThumbnail());
    }

    /** What the app's start does (LocationActivity): the user of the database, at the position. */
    private static void newPhone() throws Exception {
        // Reassigned from storage each time, so Utils.loggedUser matches whatever the database
        // holds at that moment.
        Utils.loggedUser = TestSupport.storedUser();
        Utils.loggedUser.setLatitude(TestSupport.LATITUDE);
        Utils.loggedUser.setLongitude(TestSupport.LONGITUDE);
    }

    /**
     * Fills both fields and clicks the first view whose text contains the recuperer_bouton string;
     * unlike RatingTest's click, it does not assert that the click was handled.
     */
    static void recover(RecupererProfilActivity activity, String pseudo, String mdp) {
        ((EditText) activity.findViewById(R.id.profil_pseudo)).setText(pseudo);
        ((EditText) activity.findViewById(R.id.profil_mdp)).setText(mdp);
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found,
                activity.getString(R.string.recuperer_bouton), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
