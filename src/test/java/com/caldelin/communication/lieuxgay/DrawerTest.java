/*
 * Checks the side menu by calling the activity's navigation listener directly and reading which
 * activity it starts. On a fresh phone, with no profile, profile and notifications lead to
 * AccueilActivity. After a user is stored and the list screen is rebuilt, they lead to their own
 * screens. The header's share entry must open a chooser around a plain-text send of the store
 * link. assertOpens takes each started intent off Robolectric's queue, so every check sees only
 * the launch it caused.
 */
package com.caldelin.communication.lieuxgay;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.caldelin.communication.lieuxgay.activity.AccueilActivity;
import com.caldelin.communication.lieuxgay.activity.CGUActivity;
import com.caldelin.communication.lieuxgay.activity.FAQActivity;
import com.caldelin.communication.lieuxgay.activity.LieuxListeActivity;
import com.caldelin.communication.lieuxgay.activity.NotificationActivity;
import com.caldelin.communication.lieuxgay.activity.ProfilActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu: each item opens its screen, by whether the user has a profile; sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() {
        TestSupport.freshPhone();
    }

    @Test
    public void eachItemOpensItsScreen() throws Exception {
        // After the reset no user is stored, which is why the first two items below send to the
        // welcome screen.
        LieuxListeActivity list = Robolectric.buildActivity(LieuxListeActivity.class).setup().get();
        // Without a profile, the profile and the notifications ask for one.
        assertOpens(list, R.id.menu_profil, AccueilActivity.class);
        assertOpens(list, R.id.menu_notifications, AccueilActivity.class);
        assertOpens(list, R.id.menu_faq, FAQActivity.class);
        assertOpens(list, R.id.menu_cgu, CGUActivity.class);
        // The header shares the store link.
        NavigationView nav = list.findViewById(R.id.nav_view);
        ArrayList<View> share = new ArrayList<>();
        nav.getHeaderView(0).findViewsWithText(share, list.getString(R.string.menu_partager), View.FIND_VIEWS_WITH_TEXT);
        // performClick returns true only when a click listener handled the click.
        assertTrue(share.get(0).performClick());
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Action and MIME type are joined so one assertion reports both.
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.caldelin.communication.lieuxgay",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // The activity is built again after the user is stored, so its drawer sees the profile.
        TestSupport.storeUser("t" + System.nanoTime());
        list = Robolectric.buildActivity(LieuxListeActivity.class).setup().get();
        assertOpens(list, R.id.menu_profil, ProfilActivity.class);
        // The returned intent starts NotificationActivity, to test the drawer of a second screen.
        Intent notifications = assertOpens(list, R.id.menu_notifications, NotificationActivity.class);

        // The drawer of another screen.
        NotificationActivity notifs = Robolectric.buildActivity(NotificationActivity.class, notifications).setup().get();
        assertOpens(notifs, R.id.menu_faq, FAQActivity.class);
    }

    /**
     * The cast requires the activity to implement the navigation listener. The drawer never has to
     * open, because the selection is delivered straight to the listener.
     */
    private static Intent assertOpens(Activity activity, int item, Class<? extends Activity> screen) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) activity).onNavigationItemSelected(nav.getMenu().findItem(item));
        // getNextStartedActivity removes the intent from the queue, so consecutive calls do not
        // see each other's launches.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
