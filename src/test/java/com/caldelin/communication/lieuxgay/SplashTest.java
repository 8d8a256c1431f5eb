/*
 * Tests the branches of SplashActivity's start and of the launch counter that LieuxListeActivity
 * keeps in the "apprater" preferences, which RatingActivity also uses. grantedSplash builds the
 * splash and answers its permission request with the results of checkSelfPermission. openList
 * waits until the splash starts LieuxListeActivity and returns that intent; the tests then build
 * the list from it, and that is when the counter moves. tearDown calls finishBackgroundWork
 * because the lists opened here are not waited on.
 */
package com.caldelin.communication.lieuxgay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.caldelin.communication.lieuxgay.activity.LieuxListeActivity;
import com.caldelin.communication.lieuxgay.activity.RatingActivity;
import com.caldelin.communication.lieuxgay.activity.SplashActivity;
import com.caldelin.communication.lieuxgay.model.User;
import com.caldelin.communication.lieuxgay.sqlite.db.LGUserDataSource;
import com.caldelin.communication.lieuxgay.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The branches of the start: the launch counter and the rating prompt, the never-again choice,
 * a phone that has no position yet, a user who already has a profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; this is the same file that RatingActivity's "never again" choice
     * writes.
     */
    private final SharedPreferences rater = app.getSharedPreferences("apprater", 0);

    @Before
    public void setUp() {
        TestSupport.freshPhone();
    }

    @After
    public void tearDown() throws Exception {
        // The places lists opened here load without the tests waiting for them.
        TestSupport.finishBackgroundWork();
    }

    @Test
    public void launchesAreCountedUntilTheRatingPrompt() throws Exception {
        // Worked example: a count of 19 becomes 20 when the list opens, with no prompt; on the
        // next opening the prompt starts and the count goes back to 0.
        rater.edit().putLong("launch_count", 19).commit();
        LieuxListeActivity list = Robolectric.buildActivity(LieuxListeActivity.class, openList(grantedSplash())).setup().get();
        assertEquals(20, rater.getLong("launch_count", 0));
        assertNull(shadowOf(list).getNextStartedActivity());

        // The 21st launch, by a user who has a profile now: no permission asked, the list at once.
        LGUserDataSource users = new LGUserDataSource(app);
        users.open();
        User user = users.getUser();
        user.setPseudo("t" + System.nanoTime());
        // Giving the stored user a pseudo is what makes the next start count as one by a user who
        // already has a profile.
        users.createOrUpdateUser(user);
        users.close();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        list = Robolectric.buildActivity(LieuxListeActivity.class, openList(splash)).setup().get();
        assertEquals(RatingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The default of -1 means a 0 here proves that the reset was actually written.
        assertEquals(0, rater.getLong("launch_count", -1));
    }

    @Test
    public void neverAgainSkipsOnlyTheCounter() {
        rater.edit().putBoolean("dontshowagain", true).putLong("launch_count", 30).commit();
        LieuxListeActivity list = Robolectric.buildActivity(LieuxListeActivity.class, openList(grantedSplash())).setup().get();
        // With dontshowagain set, a count of 30 is neither incremented nor reset, and no prompt
        // starts.
        assertEquals(30, rater.getLong("launch_count", 0));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void withoutALastPositionTheListOpensOnceOneArrives() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no last known GPS position, the splash has nothing to open the list with yet.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        SplashActivity splash = grantedSplash();
        // Running the main looper's pending tasks shows that no list is started while no position
        // is known.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).peekNextStartedActivity());

        Location lyon = new Location(LocationManager.GPS_PROVIDER);
        lyon.setLatitude(45.764);
        lyon.setLongitude(4.8357);
        lyon.setTime(System.currentTimeMillis());
        // The simulated fix is delivered to the splash's listener, which then opens the list;
        // loggedUser holds Lyon's latitude.
        shadowOf(manager).simulateLocation(lyon);
        openList(splash);
        assertEquals(45.764, Utils.loggedUser.getLatitude(), 1e-6);
    }

    @Test
    public void anInterruptedPermissionRequestStillOpensTheList() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The queue is cleared so that openList sees only activities started after the permission
        // answer.
        shadowOf(splash).clearNextStartedActivities();
        // An interrupted request answers with empty arrays.
        splash.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        // openList fails if the list does not open after empty arrays.
        openList(splash);
    }

    /** The splash, its permission request answered as the user granted. */
    private static SplashActivity grantedSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        shadowOf(splash).clearNextStartedActivities();
        // One result per requested permission, taken from checkSelfPermission, so the answer
        // matches what the test environment grants.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = splash.checkSelfPermission(request.requestedPermissions[i]);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return splash;
    }

    private static Intent openList(SplashActivity splash) {
        // peekNextStartedActivity leaves the intent queued for getNextStartedActivity, which takes
        // it and checks that it targets LieuxListeActivity.
        TestSupport.waitUntil("the places list to open", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LieuxListeActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
