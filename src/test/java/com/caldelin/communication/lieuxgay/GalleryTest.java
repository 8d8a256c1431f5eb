/*
 * Checks image and link navigation from a place's detail. The test opens the nearest place and
 * starts each intent captured by the shadow as a real activity. It checks the gallery's page
 * count, the full-screen photo and its extras, the ACTION_VIEW sites of reviewers, and the toast
 * shown for a reviewer who hides his photo. comments finds the reviews list of the page shown by
 * matching each fragment's "position" argument to the pager's current item. row and site locate
 * and click review rows in that list.
 */
package com.caldelin.communication.lieuxgay;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.caldelin.communication.lieuxgay.activity.GallerieActivity;
import com.caldelin.communication.lieuxgay.activity.LieuDetailActivity;
import com.caldelin.communication.lieuxgay.activity.LieuxListeActivity;
import com.caldelin.communication.lieuxgay.activity.PhotoProfilActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pictures of a place and of its reviewers, and the reviewers' sites. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private LieuDetailActivity detail;

    @Before
    public void setUp() {
        TestSupport.freshPhone();
    }

    @Test
    public void placeImagesReviewerPhotosAndSites() throws Exception {
        TestSupport.storeUser(null);
        LieuxListeActivity list = TestSupport.placesList();
        ListView places = list.findViewById(R.id.listView);
        // Position 1 because the list header occupies 0, so this is the first place, the nearest
        // one.
        places.getAdapter().getView(1, null, places).performClick();
        // getNextStartedActivity consumes the intent, which is then built into the detail activity
        // by hand.
        detail = Robolectric.buildActivity(LieuDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

        // the nearest place has three pictures
        ListView comments = comments();
        // Row 0 of the reviews adapter is the place header, and its image opens the gallery.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.lieux_imageLieu).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        ViewPager pager = Robolectric.buildActivity(GallerieActivity.class, gallery).setup().get()
                .findViewById(R.id.gallerie_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        ImageView first = pager.getChildAt(0).findViewById(R.id.img_pager_item);
        // The picture is set after the pager is built, so its drawable is polled.
        TestSupport.waitUntil("the first picture", () -> first.getDrawable() != null);

        // Marco75 has a photo: it opens full screen; his row opens his site with his pseudo
        TestSupport.waitUntil("the reviews", () -> comments.getAdapter().getCount() > 2);
        // Rows are located by pseudo rather than by a fixed position.
        int marco = row(comments, "Marco75");
        View row = comments.getAdapter().getView(marco, null, comments);
        row.findViewById(R.id.commentaire_image_profil).performClick();
        Intent photo = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoProfilActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("Marco75", photo.getStringExtra("pseudo"));
        // Only the prefix is checked, so anything after the image path is allowed.
        assertTrue(photo.getStringExtra("photoOriginale").startsWith("https://mobile.site.example/images/membre-101.png"));
        PhotoProfilActivity full = Robolectric.buildActivity(PhotoProfilActivity.class, photo).setup().get();
        assertEquals("Marco75", full.getTitle().toString());
        ImageView picture = full.findViewById(R.id.photo_profil_originale);
        TestSupport.waitUntil("the reviewer's photo", () -> picture.getDrawable() != null);

        // The site of a reviewer who has one ends with his pseudo.
        assertEquals("https://www.example.org/marco75/Marco75", site(comments, marco));
        // JulienLyon has no site: the home page
        assertEquals("https://mobile.site.example/home.php", site(comments, row(comments, "JulienLyon")));

        // the next place's reviewer Alex13 hides his photo
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.fragment_header_next).performClick();
        // The header's next button moves the pager to page 1.
        TestSupport.waitUntil("the next page", () -> ((ViewPager) detail.findViewById(R.id.viewPager)).getCurrentItem() == 1);
        // comments is called again because the page shown has changed.
        ListView next = comments();
        TestSupport.waitUntil("its reviews", () -> next.getAdapter().getCount() > 2);
        next.getAdapter().getView(row(next, "Alex13"), null, next).findViewById(R.id.commentaire_image_profil).performClick();
        assertEquals("Pas de photo de profil", ShadowToast.getTextOfLatestToast());
        // The toast takes the place of opening the photo, so no activity is started.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    /** Clicks the review row and returns the address of the site it opens. */
    private String site(ListView comments, int position) {
        // A freshly built row is clicked with its position also used as the id.
        comments.performItemClick(comments.getAdapter().getView(position, null, comments), position, position);
        // peek leaves the intent in place, so the get that follows still returns it.
        TestSupport.waitUntil("the reviewer's site", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static int row(ListView comments, String pseudo) {
        // Position 0, the header, and the last position are skipped.
        for (int i = 1; i < comments.getAdapter().getCount() - 1; i++) {
            if (TestSupport.texts(comments.getAdapter().getView(i, null, comments)).contains(pseudo)) {
                return i;
            }
        }
        throw new AssertionError("no review by " + pseudo);
    }

    /** The reviews list of the page shown. */
    private ListView comments() {
        int current = ((ViewPager) detail.findViewById(R.id.viewPager)).getCurrentItem();
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            // The fragment manager can hold neighbouring pages, so the one whose "position"
            // argument equals the current item is chosen.
            if (fragment.getArguments().getInt("position") == current) {
                return fragment.getView().findViewById(R.id.listViewCommentaires);
            }
        }
        throw new AssertionError("no page " + current);
    }
}
