/*
 * Covers the ways into DonnerAvisActivity from a place's screen. openPlace builds
 * LieuDetailActivity with a one-place list under the listeLieux extra. A logged user goes straight
 * to the form, whose send action needs a rating, and the sent review then shows among the comments
 * with a "Modifier mon avis" button. An anonymous user is sent to AccueilActivity instead, and
 * after creating or recovering a profile lands on the form for the same place. Each step builds
 * the next activity from the intent the previous one started, so extras such as idLieu travel as
 * the app passes them.
 */
package com.caldelin.communication.lieuxgay;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.activity.AccueilActivity;
import com.caldelin.communication.lieuxgay.activity.CreerProfilActivity;
import com.caldelin.communication.lieuxgay.activity.DonnerAvisActivity;
import com.caldelin.communication.lieuxgay.activity.LieuDetailActivity;
import com.caldelin.communication.lieuxgay.activity.RecupererProfilActivity;
import com.caldelin.communication.lieuxgay.model.LieuGay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Giving a review: from a place's screen to DonnerAvisActivity and the server, and the
 * detour of an anonymous user through the profile creation.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    @Before
    public void setUp() {
        TestSupport.freshPhone();
    }

    @Test
    public void loggedUserReviewIsSentAndShownInThePlaceComments() throws Exception {
        String pseudo = "t" + System.nanoTime();
        // The unique pseudo is later part of the review text, so the comment can be found among
        // those of other runs.
        TestSupport.storeUser(pseudo);

        // Place 10 is used for the logged user; the anonymous tests use 13 so that they can check
        // the idLieu carried through.
        LieuDetailActivity place = openPlace(10);
        place.findViewById(R.id.donner_avis).performClick();
        Intent next = shadowOf(place).getNextStartedActivity();
        assertEquals(DonnerAvisActivity.class.getName(), next.getComponent().getClassName());

        DonnerAvisActivity form = Robolectric.buildActivity(DonnerAvisActivity.class, next).setup().get();
        assertEquals(pseudo, ((TextView) form.findViewById(R.id.profil_pseudo)).getText().toString());
        // No rating, no send action, even with a text.
        String text = "Super ambiance " + pseudo;
        ((EditText) form.findViewById(R.id.avis)).setText(text);
        assertFalse(shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isVisible());
        ((RatingBar) form.findViewById(R.id.ratingBar)).setRating(4);
        assertTrue(shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isVisible());
        shadowOf(form).clickMenuItem(R.id.menu_send);
        TestSupport.waitUntil("the review to be sent", form::isFinishing);
        assertEquals("Merci pour votre avis, il sera publié après validation.", ShadowToast.getTextOfLatestToast());

        // The place's screen shows it among the comments, and offers to edit it.
        LieuDetailActivity again = openPlace(10);
        ListView comments = again.findViewById(R.id.listViewCommentaires);
        // Comments are searched by their drawn text, and the check is repeated through waitUntil
        // until the new review appears.
        TestSupport.waitUntil("the review among the comments", () -> rowTexts(comments).contains(text));
        Button button = again.findViewById(R.id.donner_avis);
        TestSupport.waitUntil("the edit button", () -> button.getText().toString().equals("Modifier mon avis"));
    }

    @Test
    public void anonymousUserCreatesAProfileThenComesBackToTheReviewOfThePlace() {
        LieuDetailActivity place = openPlace(13);
        place.findViewById(R.id.donner_avis).performClick();
        Intent next = shadowOf(place).getNextStartedActivity();
        // With no logged user, the button leads to AccueilActivity instead of the review form.
        assertEquals(AccueilActivity.class.getName(), next.getComponent().getClassName());

        AccueilActivity accueil = Robolectric.buildActivity(AccueilActivity.class, next).setup().get();
        // The handler is called directly with a null view, since it only reacts to being called.
        accueil.startCreerProfil(null);
        next = shadowOf(accueil).getNextStartedActivity();
        CreerProfilActivity creer = Robolectric.buildActivity(CreerProfilActivity.class, next).setup().get();
        String pseudo = "t" + System.nanoTime();
        ((EditText) creer.findViewById(R.id.profil_pseudo)).setText(pseudo);
        ((EditText) creer.findViewById(R.id.profil_mdp)).setText("secret");
        creer.findViewById(R.id.enregistrerProfil).performClick();
        TestSupport.waitUntil("the review screen", () -> shadowOf(creer).peekNextStartedActivity() != null);

        next = shadowOf(creer).getNextStartedActivity();
        assertEquals(DonnerAvisActivity.class.getName(), next.getComponent().getClassName());
        // The place ID 13 has passed through AccueilActivity and CreerProfilActivity unchanged.
        assertEquals(13, next.getIntExtra("idLieu", 0));
        DonnerAvisActivity form = Robolectric.buildActivity(DonnerAvisActivity.class, next).setup().get();
        assertEquals(pseudo, ((TextView) form.findViewById(R.id.profil_pseudo)).getText().toString());
    }

    @Test
    public void anonymousUserRecoversAProfileWithoutPhotoThenComesBackToTheReviewOfThePlace() {
        LieuDetailActivity place = openPlace(13);
        place.findViewById(R.id.donner_avis).performClick();
        AccueilActivity accueil = Robolectric.buildActivity(AccueilActivity.class, shadowOf(place).getNextStartedActivity()).setup().get();
        accueil.startRecuperProfil(null);
        RecupererProfilActivity recuperer = Robolectric.buildActivity(RecupererProfilActivity.class,
                shadowOf(accueil).getNextStartedActivity()).setup().get();
        // Theo33 of the data file has no photo.
        RecoverProfileTest.recover(recuperer, "Theo33", "garonne33");
        TestSupport.waitUntil("the review screen", () -> shadowOf(recuperer).peekNextStartedActivity() != null);

        Intent next = shadowOf(recuperer).getNextStartedActivity();
        assertEquals(DonnerAvisActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(13, next.getIntExtra("idLieu", 0));
        // After recovery the password is kept in the default shared preferences under "mdp".
        assertEquals("garonne33", PreferenceManager.getDefaultSharedPreferences(recuperer).getString("mdp", ""));
    }

    /** The place's screen as the places list opens it, with this place only. */
    private static LieuDetailActivity openPlace(int id) {
        ArrayList<LieuGay> places = new ArrayList<>();
        // The image URL is built from the ID, and the list of details images is empty.
        places.add(new LieuGay(id, "Bar", "Lieu " + id, "1 rue", "0100000000", "75001", "Paris",
                "https://mobile.site.example/images/lieu" + id + ".png", "", "", "", 1, 0f, 0,
                2.35f, 48.85f, 0, 1f, "", new ArrayList<>(), false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LieuDetailActivity.class);
        intent.putExtra("listeLieux", places);
        LieuDetailActivity activity = Robolectric.buildActivity(LieuDetailActivity.class, intent).setup().get();
        // The donner_avis button may not exist right after setup, so the test waits for it before
        // returning the screen.
        TestSupport.waitUntil("the place header", () -> activity.findViewById(R.id.donner_avis) != null);
        return activity;
    }

    /** The texts of every comment row, as the comments adapter draws them. */
    private static ArrayList<String> rowTexts(ListView list) {
        ArrayList<String> texts = new ArrayList<>();
        // The adapter is a HeaderViewListAdapter only when the list has header or footer views; in
        // any other case an empty list is returned.
        if (list.getAdapter() instanceof HeaderViewListAdapter) {
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                // Rows come from the wrapped adapter, so header views are skipped; passing null
                // builds each row fresh rather than recycling one.
                texts.addAll(TestSupport.texts(rows.getView(i, null, list)));
            }
        }
        return texts;
    }
}
