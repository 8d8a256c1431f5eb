/*
 * Loads the places list for a stored user and checks the first request, the ordering of rows by
 * distance and the ad in the eleventh row. It also checks that the row after the ad opens the
 * detail with the whole list and that place's index. Rows are built from the wrapped adapter, so
 * the list header does not shift any position.
 */
package com.caldelin.communication.lieuxgay;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.activity.LieuDetailActivity;
import com.caldelin.communication.lieuxgay.activity.LieuxListeActivity;
import com.caldelin.communication.lieuxgay.model.LieuGay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The places list around the position: all places by distance, an ad after ten, a row opens its place. */
@RunWith(RobolectricTestRunner.class)
public class PlacesListTest {

    @Before
    public void setUp() {
        TestSupport.freshPhone();
    }

    @Test
    public void listShowsPlacesByDistanceWithAnAdAndOpensAPlace() throws Exception {
        TestSupport.storeUser(null);
        // Recording starts before loading, so requests.get(0) is the listing request.
        List<URI> requests = TestSupport.recordUrlRequests();
        LieuxListeActivity list = TestSupport.placesList();
        // The token and the position go to listing.php over HTTPS.
        assertEquals("https://mobile.places-service.example/webservice/lg/listing.php", requests.get(0).toString());
        ListView listView = list.findViewById(R.id.listView);
        ListAdapter rows = rows(listView);

        // "Autour de moi" asks for every place: 14, and an ad row as the eleventh row
        assertEquals(15, rows.getCount());
        // Distances are collected so that every row except the ad can be checked in order.
        List<Float> distances = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Row 10 is the ad, which has no distance.
            if (i != 10) {
                String km = text(rows.getView(i, null, listView), R.id.lieux_distance);
                // "1,5 km" becomes 1.5: the unit is dropped and the decimal comma replaced.
                distances.add(Float.parseFloat(km.replace(" km", "").replace(',', '.')));
            }
        }
        // Each distance must be at most the next one, which allows equal distances.
        for (int i = 1; i < distances.size(); i++) {
            assertTrue(distances.toString(), distances.get(i - 1) <= distances.get(i));
        }
        assertEquals("Le Comptoir du Marais", text(rows.getView(0, null, listView), R.id.lieux_nom));

        View ad = rows.getView(10, null, listView);
        View adImage = ad.findViewById(R.id.lieux_imageLieu);
        // The ad is clickable only once it has loaded, so its listener is polled.
        TestSupport.waitUntil("the ad", adImage::hasOnClickListeners);
        adImage.performClick();
        Intent adIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, adIntent.getAction());
        assertTrue(adIntent.getDataString(), adIntent.getDataString().startsWith("https://www.example.org/partenaire-"));

        // the row after the ad is the eleventh place
        View row = rows.getView(11, null, listView);
        // The name is kept to match it against the list passed to the detail.
        String name = text(row, R.id.lieux_nom);
        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(LieuDetailActivity.class.getName(), detail.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<LieuGay> places = (List<LieuGay>) detail.getSerializableExtra("listeLieux");
        // The whole list of 14 places goes to the detail, not just the chosen one.
        assertEquals(14, places.size());
        // Row 11 maps to place 10 because rows 0 to 9 are places 0 to 9 and the ad takes row 10.
        assertEquals(10, detail.getIntExtra("position", -1));
        assertEquals(name, places.get(10).getNom());
    }

    private static ListAdapter rows(ListView listView) {
        // Unwraps the header adapter, so positions count only the list's own rows.
        return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
