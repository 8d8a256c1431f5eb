/*
 * Reads the XML list of places into LieuGay objects with an XmlPullParser. parse moves to the root
 * element and hands over to readLieux, which calls readLieu for each lieu element and skips every
 * other child. readLieu keeps known child elements as strings, collects image URLs through
 * readImages, and converts the numbers only at the end. Each reader starts on a START_TAG and
 * returns with the parser on that element's END_TAG, which is why every loop can stop at the first
 * END_TAG it meets. The input stream is closed whether parsing succeeds or throws.
 */
package com.caldelin.communication.lieuxgay.util;

import android.util.Xml;

import com.caldelin.communication.lieuxgay.model.LieuGay;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lecture de la liste des lieux renvoyée par listing.php :
 * <lieux><lieu><id>..</id><Rubrique>..</Rubrique>...<images><image>..</image></images></lieu>...</lieux>
 * Un champ texte absent vaut "", un nombre absent ou vide vaut 0.
 */
public class ListeLieuxXMLParser
{
    public ArrayList<LieuGay> parse(InputStream in) throws XmlPullParserException, IOException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces turned off, element names compare as plain strings such as "lieux".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take the encoding from the XML declaration or use
            // its default.
            parser.setInput(in, null);
            // nextTag skips the prolog and whitespace to reach the root start tag, and throws if
            // it meets anything else first.
            parser.nextTag();
            return readLieux(parser);
        }
        finally
        {
            in.close();
        }
    }

    private ArrayList<LieuGay> readLieux(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        ArrayList<LieuGay> lieux = new ArrayList<>();
        // Throws XmlPullParserException unless the root element is lieux.
        parser.require(XmlPullParser.START_TAG, null, "lieux");
        // Nested elements are consumed whole by readLieu or skip, so the first END_TAG seen at
        // this level is the closing tag of lieux.
        while (parser.next() != XmlPullParser.END_TAG)
        {
            // Whitespace and other text between elements is ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            if (parser.getName().equals("lieu"))
            {
                lieux.add(readLieu(parser));
            }
            else
            {
                skip(parser);
            }
        }
        return lieux;
    }

    private LieuGay readLieu(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // Numbers stay strings until the end, so an absent element and an empty one both end up as
        // 0 through the same conversion.
        String id = "", rubrique = "", nom = "", adresse = "", telephone = "", cp = "", ville = "",
                imageURL = "", email = "", webURL = "", motPatron = "", idcat = "", note = "",
                nbnotes = "", longitude = "", latitude = "", nbcoms = "", distance = "", commentaire = "";
        ArrayList<String> images = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, null, "lieu");
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            // Names are case-sensitive, so "Nom" is read but "nom" falls to default and is
            // skipped. The "commentaires" element fills the singular commentaire field.
            switch (parser.getName())
            {
                case "id": id = readText(parser); break;
                case "Rubrique": rubrique = readText(parser); break;
                case "Nom": nom = readText(parser); break;
                case "Adresse": adresse = readText(parser); break;
                case "Telephone": telephone = readText(parser); break;
                case "CP": cp = readText(parser); break;
                case "Ville": ville = readText(parser); break;
                case "imageURL": imageURL = readText(parser); break;
                case "Email": email = readText(parser); break;
                case "Url": webURL = readText(parser); break;
                case "motPatron": motPatron = readText(parser); break;
                case "idcat": idcat = readText(parser); break;
                case "Note": note = readText(parser); break;
                case "NbNotes": nbnotes = readText(parser); break;
                case "Longitude": longitude = readText(parser); break;
                case "Latitude": latitude = readText(parser); break;
                case "nbcoms": nbcoms = readText(parser); break;
                case "distance": distance = readText(parser); break;
                case "commentaires": commentaire = readText(parser); break;
                // readImages starts on the images start tag and returns on its end tag, which
                // keeps this loop's END_TAG test correct.
                case "images": readImages(parser, images); break;
                default: skip(parser);
            }
        }

        // Non-numeric text such as "12a" for id or "4,5" for Note makes parseInt or parseFloat
        // throw NumberFormatException, and that aborts the whole list.
        return new LieuGay(toInteger(id), rubrique, nom, adresse, telephone, cp, ville, imageURL, email,
                webURL, motPatron, toInteger(idcat), toFloat(note), toInteger(nbnotes), toFloat(longitude),
                toFloat(latitude), toInteger(nbcoms), toFloat(distance), commentaire, images, false);
    }

    // <images><image>url</image>...</images> : les adresses non vides, dans l'ordre
    private void readImages(XmlPullParser parser, ArrayList<String> images) throws XmlPullParserException, IOException
    {
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            if (parser.getName().equals("image"))
            {
                String image = readText(parser);
                // Empty image elements are dropped, so the list holds only non-empty URLs in
                // document order.
                if (!image.isEmpty())
                {
                    images.add(image);
                }
            }
            else
            {
                skip(parser);
            }
        }
    }

    // Texte de l'élément courant ("" s'il est vide), le parseur finit sur sa balise fermante
    private String readText(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        String result = "";
        // For an element with no text, such as an empty Nom, next() already lands on its end tag
        // and "" is returned. Otherwise nextTag moves from the text to the end tag, and the text
        // is trimmed: "  Bar " gives "Bar".
        if (parser.next() == XmlPullParser.TEXT)
        {
            result = parser.getText().trim();
            parser.nextTag();
        }
        return result;
    }

    // Ignore un élément inconnu et tout son contenu
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // depth starts at 1 because the parser sits on the start tag being skipped. For example, a
        // with an empty child b runs 1, 2, 1, 0 and stops on the closing tag of a.
        int depth = 1;
        while (depth != 0)
        {
            switch (parser.next())
            {
                case XmlPullParser.END_TAG: depth--; break;
                case XmlPullParser.START_TAG: depth++; break;
                case XmlPullParser.END_DOCUMENT:
                    // Without this check, a truncated document would keep depth above 0 and the
                    // loop would never end.
                    throw new XmlPullParserException("Fin de document inattendue");
            }
        }
    }

    private Integer toInteger(String value)
    {
        // The text was already trimmed by readText, so "12" parses, while "12.0" throws
        // NumberFormatException.
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private Float toFloat(String value)
    {
        // Float.parseFloat accepts forms such as "43.6" or "1e3" but throws on a comma decimal
        // separator such as "43,6".
        return value.isEmpty() ? 0f : Float.parseFloat(value);
    }
}
