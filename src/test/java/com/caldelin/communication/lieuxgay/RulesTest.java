/*
 * Lower-level rules under the screens. getQuery's form encoding is checked, with a worked string
 * and an empty list. The XML parser is checked on two places, one with missing and empty fields
 * and one with an unknown nested element and two images. The user's storage in LGUserDataSource is
 * checked by saving, reading back, then saving again with flags changed and a photo added.
 */
package com.caldelin.communication.lieuxgay;

import android.graphics.Bitmap;
import android.support.v4.util.Pair;

import com.caldelin.communication.lieuxgay.model.LieuGay;
import com.caldelin.communication.lieuxgay.model.User;
import com.caldelin.communication.lieuxgay.sqlite.db.LGUserDataSource;
import com.caldelin.communication.lieuxgay.util.ListeLieuxXMLParser;
import com.caldelin.communication.lieuxgay.util.ParamsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: the posted parameters, the places XML, the stored user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    @Test
    public void queryEncodesNamesAndValuesInListOrder() {
        List<Pair<String, Object>> params = Arrays.asList(new Pair<String, Object>("nom", "Café & Bar"),
                new Pair<String, Object>("a=b", "x=y z"), new Pair<String, Object>("id", 7));
        // Worked example: "é" is the UTF-8 bytes C3 A9, giving %C3%A9; a space becomes "+"; "&"
        // becomes %26; "=" becomes %3D in names as well as values. The int 7 is written as "7",
        // and pairs are joined with "&" in list order.
        assertEquals("nom=Caf%C3%A9+%26+Bar&a%3Db=x%3Dy+z&id=7", ParamsHelper.getQuery(params));
        // An empty list gives an empty string, with no stray "&" or "=".
        assertEquals("", ParamsHelper.getQuery(Collections.<Pair<String, String>>emptyList()));
    }

    @Test
    public void parserFillsMissingFieldsAndReadsImages() throws Exception {
        // The first place has no Telephone, an empty Email, an empty Note and an empty images
        // element; the second has an unknown element with a child, which must be skipped without
        // losing NbNotes after it.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<lieux>\n"
                + "<lieu><id>3</id><Nom>Le Bar</Nom><Email/><Note></Note><Latitude>48.5</Latitude><images></images></lieu>\n"
                + "<lieu><id>4</id><Nom>La Plage</Nom><inconnu><x>1</x></inconnu><NbNotes>2</NbNotes>"
                + "<images><image>http://h/a.jpg</image><image>http://h/b.jpg</image></images></lieu>\n</lieux>\n";
        List<LieuGay> lieux = new ListeLieuxXMLParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, lieux.size());
        LieuGay bar = lieux.get(0);
        assertEquals(3, (int) bar.getId());
        assertEquals("Le Bar", bar.getNom());
        // A missing Telephone and an empty Email both give "", an empty Note gives 0, an absent
        // comment count gives 0, and isRegarde defaults to false.
        assertEquals("", bar.getTelephone());
        assertEquals("", bar.getEmail());
        assertEquals(0f, bar.getNote(), 0);
        assertEquals(0, (int) bar.getNbcoms());
        assertEquals(48.5f, bar.getLatitude(), 0);
        assertTrue(bar.getDetailsImages().isEmpty());
        assertFalse(bar.isRegarde());
        LieuGay plage = lieux.get(1);
        assertEquals("La Plage", plage.getNom());
        assertEquals(2, (int) plage.getNbnotes());
        // The image URLs are kept in document order.
        assertEquals(Arrays.asList("http://h/a.jpg", "http://h/b.jpg"), plage.getDetailsImages());
    }

    @Test
    public void userRoundTripWithAndWithoutPhoto() throws Exception {
        LGUserDataSource source = new LGUserDataSource(RuntimeEnvironment.getApplication());
        source.open();
        User user = new User();
        user.setId(1);
        user.setPseudo("Jérôme");
        user.setLatitude(48.8566);
        user.setLongitude(2.3522);
        user.setNotifsLieu(true);
        user.setMembreID(42);
        source.createOrUpdateUser(user);
        User read = source.getUser();
        assertEquals("Jérôme", read.getPseudo());
        assertEquals(48.8566, read.getLatitude(), 1e-9);
        assertEquals(2.3522, read.getLongitude(), 1e-9);
        assertTrue(read.isNotifsLieu());
        // notifsAvis was never set, so it reads back false.
        assertFalse(read.isNotifsAvis());
        assertEquals(42, read.getMembreID());
        assertNull(read.getThumbnail());

        // A second save updates the single row: flags turned around, a photo added.
        user.setNotifsLieu(false);
        user.setNotifsAvis(true);
        // The 40×30 size is read back after storage, so the photo is stored as an image and
        // decoded again, not just kept as a reference.
        user.setThumbnail(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The second save goes through the same createOrUpdateUser call, so a repeated save
        // updates rather than failing.
        source.createOrUpdateUser(user);
        read = source.getUser();
        assertFalse(read.isNotifsLieu());
        assertTrue(read.isNotifsAvis());
        assertEquals(40, read.getThumbnail().getWidth());
        assertEquals(30, read.getThumbnail().getHeight());
        source.close();
    }
}
