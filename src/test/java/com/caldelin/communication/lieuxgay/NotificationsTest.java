/*
 * Sends data messages straight to the messaging service and follows them through the app. The main
 * test checks the system notification and its intent to the splash screen, the badge in the action
 * bar and in the drawer, and the two tabs of the notifications screen (places, then reviews). It
 * also covers their reload on resume and their emptying by the bin. Other tests close the screen
 * while loads with no network are held back, turn notifications on from the switches, and check
 * that a new token is stored and broadcast. The switches and the bin finish the screen, so
 * restarted rebuilds it from the intent it started.
 */
package com.caldelin.communication.lieuxgay;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.activity.AccueilActivity;
import com.caldelin.communication.lieuxgay.activity.LieuxListeActivity;
import com.caldelin.communication.lieuxgay.activity.NotificationActivity;
import com.caldelin.communication.lieuxgay.activity.SplashActivity;
import com.caldelin.communication.lieuxgay.model.User;
import com.caldelin.communication.lieuxgay.service.LGFirebaseMessagingService;
import com.caldelin.communication.lieuxgay.sqlite.db.LGUserDataSource;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, as the push server hands them to the app's service, reach the badges and the two tabs. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshPhone();
    }

    @Test
    public void pushMessagesReachTheBadgesAndTheTwoTabs() throws Exception {
        // true enables both kinds of notification, so both pushes are kept.
        storeUser(true);
        // The list is built before the pushes, so that resuming it later shows the updated badge.
        ActivityController<LieuxListeActivity> controller = Robolectric.buildActivity(LieuxListeActivity.class).setup();
        // Place 3 and review 4 (on place 4) of the data file.
        push("lieu", "3", "Nouveau lieu");
        push("avis", "4", "Nouvel avis");
        // The last toast belongs to the second push, so seeing it means both pushes were handled.
        TestSupport.waitUntil("the toast", () -> "Push notification: Nouvel avis".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification under that id carries the second message's text.
        Notification shown = shadowOf(manager).getNotification(ApplicationConstants.NOTIFICATION_ID);
        assertEquals("Nouvel avis", shadowOf(shown).getContentText().toString());
        // Touching it starts the app, which may no longer hold its user in memory.
        Intent touched = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), touched.getComponent().getClassName());
        // With the in-memory user cleared, the splash must still route to the places list.
        Utils.loggedUser = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, touched).setup().get();
        assertEquals(LieuxListeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Back on the places list, the action bar badge counts both; so does the drawer of the notifications.
        controller.pause().stop().restart().start().resume();
        // This toolbar is read after the list has gone through pause, stop, restart, start and
        // resume.
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        // The action bar menu is not there at once, so its item is polled.
        TestSupport.waitUntil("the action bar menu", () -> toolbar.getMenu().findItem(R.id.menu_notifs) != null);
        // "2" counts one place push and one review push. badge returns "" when the count is
        // hidden.
        assertEquals("2", badge(toolbar.getMenu().findItem(R.id.menu_notifs).getActionView()));
        // Recording starts only here, so the checks cover just the notifications screen's
        // requests.
        List<URI> requests = TestSupport.recordUrlRequests();
        ActivityController<NotificationActivity> notifsController = openNotifications(controller.get());
        NotificationActivity notifs = notifsController.get();
        NavigationView nav = notifs.findViewById(R.id.nav_view);
        assertEquals("2", badge(nav.getMenu().findItem(R.id.menu_notifications).getActionView()));

        // Each tab shows its item, completed by the server.
        waitForText(notifs, 0, "Les Bains du Sentier");
        waitForText(notifs, 1, "Mon QG à Lyon, les cocktails sont excellents.");
        // The review tab also shows the name of its place.
        assertTrue(TestSupport.texts(page(notifs, 1)).contains("L'Apostrophe"));
        // The position and the token go over HTTPS.
        assertTrue(requests.toString(), requests.contains(URI.create("https://mobile.webservice.example/webservice/lg/listing.php"))
                && requests.contains(URI.create("https://mobile.webservice.example/webservice/lg/webservice.php?")));
        for (URI request : requests) {
            assertEquals(request.toString(), "https", request.getScheme());
        }
        // Back from a place, the tab asks again and still shows each place once.
        ListView places = page(notifs, 0).findViewById(R.id.listView);
        // The current adapter is kept so the reload can be detected by a new instance.
        ListAdapter before = places.getAdapter();
        notifsController.pause().resume();
        TestSupport.waitUntil("the places tab to reload", () -> places.getAdapter() != before);
        // A count of 1 shows that the reload did not add the place a second time.
        assertEquals(1, places.getAdapter().getCount());

        // The bin of each tab empties it, after the confirmation.
        notifs = emptyWithBin(notifs, 0);
        // notifs now points to the restarted screen, and emptying tab 0 leaves tab 1's review in
        // place.
        waitForText(notifs, 0, "Aucune notification");
        waitForText(notifs, 1, "L'Apostrophe");
        notifs = emptyWithBin(notifs, 1);
        waitForText(notifs, 1, "Aucune notification");

        // The home screen clears the notifications shown by the system.
        Robolectric.buildActivity(AccueilActivity.class).setup();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void leavingBeforeAFailedLoadEndsIsSafe() throws Exception {
        storeUser(true);
        LieuxListeActivity list = Robolectric.buildActivity(LieuxListeActivity.class).setup().get();
        push("lieu", "3", "Nouveau lieu");
        push("avis", "4", "Nouvel avis");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes both tabs' loads find no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Both tabs load, find no network, and answer once the screen is closed.
        CountDownLatch closed = TestSupport.holdBackgroundWork();
        // The screen is destroyed while its background work is still held back.
        openNotifications(list).pause().stop().destroy();
        closed.countDown();
        // The test passes if the answers delivered after destroy raise nothing.
        TestSupport.finishBackgroundWork();
    }

    @Test
    public void switchesTurnTheNotificationsOn() throws Exception {
        // false turns both kinds off, so each tab shows the switch panel and hides the activation
        // view.
        storeUser(false);
        NotificationActivity notifs = openNotifications(Robolectric.buildActivity(LieuxListeActivity.class).setup().get()).get();
        for (int tab = 0; tab < 2; tab++) {
            assertEquals(View.GONE, page(notifs, tab).findViewById(R.id.notifs_activer).getVisibility());
            ((ViewGroup) page(notifs, tab).findViewById(R.id.notifs_desactiver)).getChildAt(1).performClick();
            // Each switch finishes the screen, so it is rebuilt before checking the tab.
            notifs = restarted(notifs);
            assertEquals(View.VISIBLE, page(notifs, tab).findViewById(R.id.notifs_activer).getVisibility());
        }
        // Read back from storage, the user must have both flags set after the two switches.
        User user = TestSupport.storedUser();
        assertTrue(user.isNotifsLieu() && user.isNotifsAvis());
    }

    @Test
    public void aNewTokenIsKeptAndBroadcast() {
        List<String> tokens = new ArrayList<>();
        // The receiver is registered before the service runs, so the broadcast cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tokens.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("registrationComplete"));
        Robolectric.buildService(LGFirebaseMessagingService.class).create().get().onNewToken("jeton-42");
        TestSupport.waitUntil("the broadcast", () -> tokens.contains("jeton-42"));
        // The token is also read back from the "ah_firebase" preferences under "regId".
        assertEquals("jeton-42", app.getSharedPreferences("ah_firebase", 0).getString("regId", null));
    }

    private void storeUser(boolean notifs) throws Exception {
        User user = new User();
        user.setId(1L);
        // A pseudo unique to the run for the stored user.
        user.setPseudo("t" + System.nanoTime());
        user.setNotifsLieu(notifs);
        user.setNotifsAvis(notifs);
        // The data source is opened before the user is written.
        LGUserDataSource users = new LGUserDataSource(app);
        users.open();
        users.createOrUpdateUser(user);
    }

    private static void push(String type, String id, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("id", id);
        data.put("title", "LieuxGay");
        data.put("message", message);
        // Each push builds a fresh service and hands it a data-only message with type, id, title
        // and message keys.
        Robolectric.buildService(LGFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static String badge(View actionView) {
        TextView badge = actionView.findViewById(R.id.notifs_nombre);
        // A hidden badge reads as "", so no count is distinct from any shown text.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private static ActivityController<NotificationActivity> openNotifications(LieuxListeActivity list) {
        NavigationView nav = list.findViewById(R.id.nav_view);
        // The drawer handler is called directly rather than by clicking a drawer item.
        list.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_notifications));
        return Robolectric.buildActivity(NotificationActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    private static View page(NotificationActivity notifs, int tab) {
        // Tab index is the fragment order in the manager: 0 for places, 1 for reviews.
        return notifs.getSupportFragmentManager().getFragments().get(tab).getView();
    }

    private static void waitForText(NotificationActivity notifs, int tab, String text) {
        TestSupport.waitUntil(text + " in tab " + tab, () -> TestSupport.texts(page(notifs, tab)).contains(text));
    }

    private static NotificationActivity emptyWithBin(NotificationActivity notifs, int tab) {
        page(notifs, tab).findViewById(R.id.corbeille_notif).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the confirmation's work run before restarted checks that the
        // screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        return restarted(notifs);
    }

    /** The switches and the bin restart the screen. */
    private static NotificationActivity restarted(NotificationActivity notifs) {
        // Fails if the screen did not finish, since only then does it start its replacement.
        assertTrue(notifs.isFinishing());
        return Robolectric.buildActivity(NotificationActivity.class, shadowOf(notifs).getNextStartedActivity()).setup().get();
    }
}
