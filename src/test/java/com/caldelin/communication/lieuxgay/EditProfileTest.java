/*
 * Tests changing the pseudo of an existing profile. The profile is first created through
 * CreerProfilActivity so the server has its member id. ProfilActivity must then show the saved
 * pseudo and password, and a changed pseudo makes leaving through the drawer ask first. "Quitter"
 * leaves with nothing saved, while "ENREGISTRER" saves locally and on the server. checkPseudo
 * queries the web service directly, so the server's view of both pseudos is asserted alongside the
 * database.
 */
package com.caldelin.communication.lieuxgay;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.activity.CreerProfilActivity;
import com.caldelin.communication.lieuxgay.activity.FAQActivity;
import com.caldelin.communication.lieuxgay.activity.ProfilActivity;
import com.caldelin.communication.lieuxgay.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user with a profile changes the pseudo; leaving with unsaved changes prompts. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
        Utils.loggedUser = TestSupport.storedUser();
    }

    @Test
    public void changedPseudoPromptsWhenLeavingAndIsSavedOnTheServer() throws Exception {
        // A profile created through the app, so that the server knows its member id.
        String ancien = "t" + System.nanoTime();
        // The profile is created through the app, so the server knows its member id.
        CreerProfilActivity creer = Robolectric.buildActivity(CreerProfilActivity.class).setup().get();
        ((EditText) creer.findViewById(R.id.profil_pseudo)).setText(ancien);
        ((EditText) creer.findViewById(R.id.profil_mdp)).setText("secret");
        creer.findViewById(R.id.enregistrerProfil).performClick();
        TestSupport.waitUntil("the creation", () -> "Profil créé".equals(ShadowToast.getTextOfLatestToast()));

        // Built after the creation toast, so the screen loads the profile that was just saved.
        ProfilActivity profil = Robolectric.buildActivity(ProfilActivity.class).setup().get();
        EditText pseudo = profil.findViewById(R.id.profil_pseudo);
        EditText mdp = profil.findViewById(R.id.profil_mdp);
        assertEquals(ancien, pseudo.getText().toString());
        assertEquals("secret", mdp.getText().toString());
        // Appending "b" to a pseudo made unique by nanoTime gives one that no profile holds.
        String nouveau = ancien + "b";
        pseudo.requestFocus();
        pseudo.setText(nouveau);
        mdp.requestFocus();
        TextView statut = profil.findViewById(R.id.profil_pseudo_statut);
        // Waits for the pseudo check to finish before leaving, so the status does not change in
        // the middle of the prompt.
        TestSupport.waitUntil("the pseudo check", () -> "disponible".contentEquals(statut.getText()));

        // Leaving through the drawer: "Quitter" goes without saving.
        NavigationView navigation = profil.findViewById(R.id.nav_view);
        // With an unsaved change, choosing another item shows a prompt instead of starting
        // FAQActivity.
        profil.onNavigationItemSelected(navigation.getMenu().findItem(R.id.menu_faq));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The negative button is "Quitter". Idling the main looper runs the navigation it posts.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FAQActivity.class.getName(),
                shadowOf(profil).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ancien, storedPseudo());
        // "0" for the old pseudo means the server still holds it, so quitting sent nothing.
        assertEquals("0", checkPseudo(ancien));

        // "ENREGISTRER" saves: modif_profil on the server, the pseudo in the database.
        profil.onNavigationItemSelected(navigation.getMenu().findItem(R.id.menu_faq));
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is "ENREGISTRER". The test then waits for the asynchronous save to
        // close the screen.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the save", profil::isFinishing);
        assertEquals(nouveau, storedPseudo());
        assertEquals("0", checkPseudo(nouveau));
        // After the save the new pseudo is taken and the old one is free again, which shows that
        // the server renamed the member.
        assertEquals("1", checkPseudo(ancien));
    }

    private static String storedPseudo() throws Exception {
        return TestSupport.storedUser().getPseudo();
    }

    /** Asks the web service whether a pseudo is free ("1") or taken ("0"). */
    private static String checkPseudo(String pseudo) throws Exception {
        // The pseudo goes into the query without encoding. The pseudos in this test are letters
        // and digits only.
        URL url = new URL("http://mobile.service.example/webservice/lg/profil.php?action=check_pseudo&pseudo=" + pseudo);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // This is a POST with no body, because the action and the pseudo travel in the query.
        connection.setRequestMethod("POST");
        try (InputStream in = connection.getInputStream()) {
            // trim removes surrounding whitespace, so the result compares exactly to "0" or "1".
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }
}
