/*
 * Checks that the terms-of-use screen fills all nine of its WebViews with HTML. The intro must
 * carry the title, and each paragraph view must carry its numbered heading and a paragraph tag.
 * loaded reads the last data that Robolectric's shadow recorded for a WebView and checks that it
 * is HTML before returning it.
 */
package com.caldelin.communication.lieuxgay;

import android.webkit.WebView;

import com.caldelin.communication.lieuxgay.activity.CGUActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The terms of use: the introduction and the eight paragraphs each show their own text. */
@RunWith(RobolectricTestRunner.class)
public class CGUTest {

    @Before
    public void setUp() {
        TestSupport.freshPhone();
    }

    @Test
    public void introAndEightParagraphsLoadTheirText() {
        CGUActivity cgu = Robolectric.buildActivity(CGUActivity.class).setup().get();
        assertTrue(loaded(cgu, R.id.cgu_intro).contains("Conditions générales d’utilisation"));
        int[] ids = {R.id.cgu_paragraphe_1, R.id.cgu_paragraphe_2, R.id.cgu_paragraphe_3, R.id.cgu_paragraphe_4,
                R.id.cgu_paragraphe_5, R.id.cgu_paragraphe_6, R.id.cgu_paragraphe_7, R.id.cgu_paragraphe_8};
        for (int i = 0; i < ids.length; i++) {
            String html = loaded(cgu, ids[i]);
            // Index i maps to heading number i + 1, so cgu_paragraphe_1 must contain "<h4>1. ".
            // Passing the HTML as the message shows the failing content.
            assertTrue(html, html.contains("<h4>" + (i + 1) + ". ") && html.contains("<p>"));
        }
    }

    private static String loaded(CGUActivity cgu, int id) {
        ShadowWebView.LoadData data = shadowOf((WebView) cgu.findViewById(id)).getLastLoadData();
        // startsWith also accepts a MIME type that carries a charset, such as "text/html;
        // charset=utf-8".
        assertTrue(data.mimeType, data.mimeType.startsWith("text/html"));
        return data.data;
    }
}
