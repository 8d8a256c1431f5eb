/*
 * Tests SignalerErreurActivity opened for place 10. The send action's visibility follows the
 * message field: it is hidden while empty, shown with text, and hidden again once cleared. A
 * non-empty message is then sent, and the test waits for the screen to finish before checking the
 * success toast.
 */
package com.caldelin.communication.lieuxgay;

import android.content.Intent;
import android.widget.EditText;

import com.caldelin.communication.lieuxgay.activity.SignalerErreurActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reporting an error on a place: send_error, then the success message and back. */
@RunWith(RobolectricTestRunner.class)
public class ReportErrorTest {

    @Before
    public void setUp() {
        TestSupport.freshPhone();
    }

    @Test
    public void errorReportIsSentAndTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignalerErreurActivity.class);
        // The activity reads the place's ID from the idLieu extra.
        intent.putExtra("idLieu", 10);
        SignalerErreurActivity form = Robolectric.buildActivity(SignalerErreurActivity.class, intent).setup().get();
        EditText message = form.findViewById(R.id.signaler_erreur_message_editText);

        // The send action shows only while there is a message.
        assertFalse(shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isVisible());
        message.setText("Le bar a fermé");
        assertTrue(shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isVisible());
        // Clearing the text hides the action again, so visibility is recomputed on every change
        // and not set once on the first input.
        message.setText("");
        assertFalse(shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isVisible());

        message.setText("Le bar a fermé définitivement");
        shadowOf(form).clickMenuItem(R.id.menu_send);
        // The report is sent out of line with the menu click, so the toast is read only after the
        // activity finishes.
        TestSupport.waitUntil("the report to be sent", form::isFinishing);
        assertEquals("Signalement d'erreur envoyé.", ShadowToast.getTextOfLatestToast());
    }
}
