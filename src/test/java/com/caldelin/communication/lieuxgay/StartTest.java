package com.caldelin.communication.lieuxgay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.caldelin.communication.lieuxgay.activity.LieuxListeActivity;
import com.caldelin.communication.lieuxgay.activity.SplashActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as a phone runs it: the splash screen asks for the permissions (all granted),
 * finds the position and opens the places list, which shows the places of the web service.
 * It is also the README's start command: it prints the texts of the places list and writes
 * target/places-list.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.freshPhone();
    }

    @Test
    public void splashFindsThePositionAndOpensThePlacesList() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The phone answers with what the user granted (storage writing is not granted on SDK 35).
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = splash.checkSelfPermission(request.requestedPermissions[i]);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        TestSupport.waitUntil("the places list to open", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LieuxListeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestSupport.LATITUDE, com.caldelin.communication.lieuxgay.util.Utils.loggedUser.getLatitude(), 1e-6);
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("global"));

        LieuxListeActivity list = Robolectric.buildActivity(LieuxListeActivity.class, next).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        TestSupport.waitUntil("the places", () -> listView.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount() > 0);
        TestSupport.waitUntil("the rows to be laid out", () -> listView.getChildCount() > 2);

        View screen = list.getWindow().getDecorView();
        List<String> texts = TestSupport.texts(screen);
        System.out.println("Places list screen:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/places-list.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/places-list.png");
        // The nearest place of the data file comes first.
        assertTrue(texts.toString(), texts.indexOf("Le Comptoir du Marais") > texts.indexOf("Tous"));
    }
}
