/*
 * Drives the contact form through Robolectric. The send menu item stays hidden until the message
 * field is filled. A malformed address is refused with a toast before any sending starts, while a
 * valid one is sent and closes the screen. The same form and the same field are reused, so the
 * second send follows the refused one.
 */
package com.caldelin.communication.lieuxgay;

import android.widget.EditText;

import com.caldelin.communication.lieuxgay.activity.ContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact form: the address is checked when sending. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Before
    public void setUp() {
        TestSupport.freshPhone();
    }

    @Test
    public void malformedAddressIsRefusedAndAValidOneIsSent() {
        ContactActivity form = Robolectric.buildActivity(ContactActivity.class).setup().get();
        EditText email = form.findViewById(R.id.contact_email_editText);
        email.setText("personne.example");
        ((EditText) form.findViewById(R.id.contact_objet_editText)).setText("Horaires");
        // Here the address and subject are typed but the message is still empty, so the item must
        // be hidden. Filling the message makes it visible.
        assertFalse(shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isVisible());
        ((EditText) form.findViewById(R.id.contact_message_editText)).setText("Bonjour, une question.");
        assertTrue(shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isVisible());

        // Refused: its message, no sending (no progress dialog), the screen stays.
        shadowOf(form).clickMenuItem(R.id.menu_send);
        // Runs what the click posted to the main looper, so the toast exists before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Le format de l'email n'est pas valide", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(form.isFinishing());

        email.setText("personne@example.org");
        shadowOf(form).clickMenuItem(R.id.menu_send);
        // Sending is asynchronous, so the test polls until the activity finishes rather than
        // asserting at once. The success toast is checked afterwards.
        TestSupport.waitUntil("the message to be sent", form::isFinishing);
        assertEquals("Message envoyé.", ShadowToast.getTextOfLatestToast());
    }
}
