/*
 * Opens the nearest place from the list and checks its detail page. The checks cover the header
 * texts, the first two reviews, the "Modifier mon avis" label for a token that already has a
 * review there, and the call, email and web intents. They also cover the navigation button on the
 * next page and paging back. A second test destroys the page while its requests are held back.
 * Both tests replace the token static, so setUp saves it and tearDown restores it.
 */
package com.caldelin.communication.lieuxgay;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.activity.LieuDetailActivity;
import com.caldelin.communication.lieuxgay.activity.LieuxListeActivity;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A place opened from the list: its header, its reviews, the contact intents and the pages. */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailTest {

    private String token;
    private LieuDetailActivity detail;

    @Before
    public void setUp() {
        TestSupport.freshPhone();
        // Saved before each test overwrites it.
        token = ApplicationConstants.TOKEN;
    }

    @After
    public void tearDown() {
        ApplicationConstants.TOKEN = token;
    }

    @Test
    public void detailShowsThePlaceItsReviewsAndStartsItsIntents() throws Exception {
        ApplicationConstants.TOKEN = "seed-token-marco"; // the phone of a reviewer of the nearest place
        // CALL_PHONE is granted so the phone click can start ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        TestSupport.storeUser(null);
        LieuxListeActivity list = TestSupport.placesList();
        ListView places = list.findViewById(R.id.listView);
        // Position 1 because the list header occupies 0.
        places.getAdapter().getView(1, null, places).performClick();
        detail = Robolectric.buildActivity(LieuDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

        View header = header();
        List<String> texts = TestSupport.texts(header);
        // The address is a single text with a line break between street and town.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Le Comptoir du Marais", "Bar",
                "18 rue des Blancs-Manteaux\n75004 Paris", "3 notes", "2 avis", "0142001122")));
        ListView comments = page().findViewById(R.id.listViewCommentaires);
        // More than 2 rows means the header plus at least two reviews.
        TestSupport.waitUntil("the reviews", () -> comments.getAdapter().getCount() > 2);
        texts = TestSupport.texts(comments.getAdapter().getView(1, null, comments));
        texts.addAll(TestSupport.texts(comments.getAdapter().getView(2, null, comments)));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Marco75", "Super ambiance, le personnel est adorable.",
                "JulienLyon", "Bon bar, un peu bondé le samedi soir.")));
        TextView review = header.findViewById(R.id.donner_avis);
        // The label changes once the server reports that this token has already reviewed the
        // place.
        TestSupport.waitUntil("the user's own review", () -> review.getText().toString().equals("Modifier mon avis"));

        assertEquals("tel:0142001122", clicked(header, R.id.lieux_telephone, Intent.ACTION_CALL));
        assertEquals("mailto:contact@comptoir-marais.example", clicked(header, R.id.lieux_email, Intent.ACTION_SENDTO));
        assertEquals("http://www.comptoir-marais.example", clicked(header, R.id.lieux_siteweb, Intent.ACTION_VIEW));

        header.findViewById(R.id.fragment_header_next).performClick();
        TestSupport.waitUntil("the next page", () -> pager().getCurrentItem() == 1);
        assertEquals("Les Bains du Sentier", ((TextView) header().findViewById(R.id.lieux_nom)).getText().toString());
        // The button lives in the activity window, not in the page, and its data carries the next
        // place's coordinates.
        assertEquals("google.navigation:q=48.868,2.348", clicked(detail.getWindow().getDecorView(), R.id.fab, Intent.ACTION_VIEW));
        header().findViewById(R.id.fragment_header_back).performClick();
        TestSupport.waitUntil("the previous page", () -> pager().getCurrentItem() == 0);
    }

    @Test
    public void closingThePageBeforeTheOwnReviewArrivesIsSafe() throws Exception {
        ApplicationConstants.TOKEN = "seed-token-marco"; // the phone of a reviewer of the nearest place
        TestSupport.storeUser(null);
        LieuxListeActivity list = TestSupport.placesList();
        ListView places = list.findViewById(R.id.listView);
        places.getAdapter().getView(1, null, places).performClick();
        // The page's requests wait until the page is closed.
        CountDownLatch closed = TestSupport.holdBackgroundWork();
        ActivityController<LieuDetailActivity> controller =
                Robolectric.buildActivity(LieuDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // The page is closed before its held requests answer.
        controller.pause().stop().destroy();
        closed.countDown();
        // The test passes if the answers delivered after destroy raise nothing.
        TestSupport.finishBackgroundWork();
    }

    /** Clicks the view and returns the data of the intent it starts, checking its action. */
    private String clicked(View parent, int id, String action) {
        parent.findViewById(id).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        // Rebuilt from the scheme and the scheme-specific part, so a mailto intent returns
        // "mailto:" followed by the address.
        return intent.getScheme() + ":" + intent.getData().getSchemeSpecificPart();
    }

    private ViewPager pager() {
        return detail.findViewById(R.id.viewPager);
    }

    /** The view of the page shown. */
    private View page() {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            // Neighbouring pages may also be in the manager, so the fragment whose "position"
            // matches the current item is chosen.
            if (fragment.getArguments().getInt("position") == pager().getCurrentItem()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + pager().getCurrentItem());
    }

    private View header() {
        ListView comments = page().findViewById(R.id.listViewCommentaires);
        // The header is row 0 of the current page's reviews list.
        return comments.getAdapter().getView(0, null, comments);
    }
}
