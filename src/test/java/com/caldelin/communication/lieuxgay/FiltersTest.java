/*
 * Checks that the places list filters by category and by region. After loading the list for a
 * stored user, the test clicks category cells found by their label in the list header, then
 * selects regions in the spinner by name, and compares the place names after each reload. reload
 * keeps the wrapped adapter, runs the action, and waits for a different adapter instance. Every
 * filter step therefore relies on the list installing a new adapter for each load.
 */
package com.caldelin.communication.lieuxgay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.activity.LieuxListeActivity;
import com.caldelin.communication.lieuxgay.model.Region;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The category cells and the region spinner each reload the places list with that filter. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    private ListView listView;

    @Before
    public void setUp() {
        TestSupport.freshPhone();
    }

    @Test
    public void categoriesAndRegionsFilterThePlaces() throws Exception {
        TestSupport.storeUser(null);
        LieuxListeActivity list = TestSupport.placesList();
        listView = list.findViewById(R.id.listView);
        // Fourteen places with no filter. The ad row has no name view, so names skips it.
        assertEquals(14, names().size());

        // The category cells live in the header, position 0 of the wrapping adapter, built here so
        // cell can search it.
        View header = listView.getAdapter().getView(0, null, listView);
        reload(() -> cell(header, "Saunas").performClick());
        assertEquals(Arrays.asList("Les Bains du Sentier", "Sauna du Léman"), names());
        // "Tous" brings back all 14 places, so a category is not kept once it is replaced.
        reload(() -> cell(header, "Tous").performClick());
        assertEquals(14, names().size());

        Spinner spinner = list.findViewById(R.id.spinner);
        reload(() -> spinner.setSelection(region(spinner, "Belgique")));
        assertEquals(Arrays.asList("L'Estaminet Rose"), names());
        reload(() -> spinner.setSelection(region(spinner, "Suisse")));
        assertEquals(Arrays.asList("Sauna du Léman"), names());
        reload(() -> spinner.setSelection(region(spinner, "Occitanie")));
        // Compared as sets: only membership is checked for the two places, not their order.
        assertEquals(new HashSet<>(Arrays.asList("La Table de l'Écusson", "Plage des Salines")), new HashSet<>(names()));
    }

    /** Does the action and waits for the list to be loaded again. */
    private void reload(Runnable action) {
        ListAdapter before = rows();
        action.run();
        // The check is on identity, not content. If the same adapter were refilled in place, this
        // wait would never end.
        TestSupport.waitUntil("the list to reload", () -> rows() != before);
    }

    private ListAdapter rows() {
        // The header wrapper is removed so that counts and positions cover only the place rows.
        return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows().getCount(); i++) {
            TextView name = rows().getView(i, null, listView).findViewById(R.id.lieux_nom);
            // Rows without a name view, such as the ad row, add nothing.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the label, or null if
     * none does.
     */
    private static View cell(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = cell(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Linear search on each region's getNom. A missing region fails with its name instead of
     * passing -1 to setSelection.
     */
    private static int region(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((Region) spinner.getItemAtPosition(i)).getNom().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no region " + name);
    }
}
