/*
 * Tests RatingActivity's four choices by clicking its buttons, which are found by their string
 * resources. Opening the store gives an ACTION_VIEW on the market URI of the app's package, and
 * contact starts ContactActivity; neither closes the prompt. "Later" closes it without setting
 * dontshowagain in the "apprater" preferences, and "never" closes it and sets that flag to true.
 */
package com.caldelin.communication.lieuxgay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.caldelin.communication.lieuxgay.activity.ContactActivity;
import com.caldelin.communication.lieuxgay.activity.RatingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rating prompt: store link, contact, later, never again. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Test
    public void ratingOpensTheStoreAndContactTheForm() {
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
        click(rating, R.string.rating_noter);
        Intent store = shadowOf(rating).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.caldelin.communication.lieuxgay", store.getDataString());
        click(rating, R.string.rating_contact);
        assertEquals(ContactActivity.class.getName(), shadowOf(rating).getNextStartedActivity().getComponent().getClassName());
        assertFalse(rating.isFinishing());
    }

    @Test
    public void laterClosesAndNeverAgainIsRemembered() {
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
        click(rating, R.string.rating_plus_tard);
        assertTrue(rating.isFinishing());
        // The default of false makes the assertion pass whether the flag is absent or written as
        // false.
        assertFalse(rating.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));

        // A fresh activity is built because the previous one is already finishing.
        rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
        click(rating, R.string.rating_jamais);
        assertTrue(rating.isFinishing());
        assertTrue(rating.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }

    private static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, and
        // the search covers the whole decor view.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // performClick returns true only when a click listener handled the click, so the assertion
        // also proves that the button is wired; if no view matched, get(0) throws instead.
        assertTrue(found.get(0).performClick());
    }
}
