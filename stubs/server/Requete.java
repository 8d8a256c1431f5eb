/*
 * Stand-in for the maker's web service, which cannot be had: the parameters of one request to the
 * stub server, read from the query string and from the body (url-encoded form, or multipart with
 * its files). Retrofit's Gson converter sends @Part strings JSON-quoted: they are unquoted here.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class Requete
{
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> fichiers = new HashMap<>();

    Requete(HttpExchange exchange) throws IOException
    {
        litFormulaire(exchange.getRequestURI().getRawQuery());
        byte[] corps;
        try (InputStream in = exchange.getRequestBody())
        {
            corps = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/"))
        {
            litMultipart(corps, valeurAttribut(type, "boundary"));
        }
        else
        {
            litFormulaire(new String(corps, StandardCharsets.UTF_8));
        }
    }

    String get(String nom)
    {
        String valeur = params.get(nom);
        return valeur == null ? "" : valeur.trim();
    }

    int getInt(String nom)
    {
        try
        {
            return (int) Math.round(Double.parseDouble(get(nom)));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    // "a=1&b=2" (url-encoded)
    private void litFormulaire(String texte)
    {
        if (texte == null || texte.isEmpty())
        {
            return;
        }
        for (String paire : texte.split("&"))
        {
            if (paire.isEmpty())
            {
                continue;
            }
            int egal = paire.indexOf('=');
            String nom = egal < 0 ? paire : paire.substring(0, egal);
            String valeur = egal < 0 ? "" : paire.substring(egal + 1);
            params.put(URLDecoder.decode(nom, StandardCharsets.UTF_8), URLDecoder.decode(valeur, StandardCharsets.UTF_8));
        }
    }

    // multipart/form-data : chaque partie a un nom ; avec un filename c'est un fichier
    private void litMultipart(byte[] corps, String boundary)
    {
        if (boundary == null)
        {
            return;
        }
        byte[] delimiteur = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] finEntetes = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int debut = cherche(corps, delimiteur, 0);
        while (debut >= 0)
        {
            int debutPartie = debut + delimiteur.length;
            // "--" après le délimiteur : fin du corps
            if (debutPartie + 1 < corps.length && corps[debutPartie] == '-' && corps[debutPartie + 1] == '-')
            {
                break;
            }
            int suivant = cherche(corps, delimiteur, debutPartie);
            if (suivant < 0)
            {
                break;
            }
            int separation = cherche(corps, finEntetes, debutPartie);
            if (separation > 0 && separation < suivant)
            {
                String entetes = new String(corps, debutPartie, separation - debutPartie, StandardCharsets.UTF_8);
                // contenu jusqu'au CRLF qui précède le délimiteur suivant
                byte[] contenu = Arrays.copyOfRange(corps, separation + finEntetes.length, Math.max(separation + finEntetes.length, suivant - 2));
                ajoutePartie(entetes, contenu);
            }
            debut = suivant;
        }
    }

    private void ajoutePartie(String entetes, byte[] contenu)
    {
        String disposition = null;
        for (String ligne : entetes.split("\r\n"))
        {
            if (ligne.toLowerCase().startsWith("content-disposition:"))
            {
                disposition = ligne;
            }
        }
        if (disposition == null)
        {
            return;
        }
        String nom = valeurAttribut(disposition, "name");
        if (nom == null)
        {
            return;
        }
        if (valeurAttribut(disposition, "filename") != null)
        {
            fichiers.put(nom, contenu);
        }
        else
        {
            String valeur = new String(contenu, StandardCharsets.UTF_8);
            // chaîne JSON ("android") envoyée par le convertisseur Gson de Retrofit
            if (valeur.length() >= 2 && valeur.startsWith("\"") && valeur.endsWith("\""))
            {
                valeur = new Gson().fromJson(valeur, String.class);
            }
            params.put(nom, valeur);
        }
    }

    // valeur de attribut=valeur ou attribut="valeur" dans un en-tête
    private static String valeurAttribut(String entete, String attribut)
    {
        for (String morceau : entete.split(";"))
        {
            String m = morceau.trim();
            if (m.toLowerCase().startsWith(attribut + "="))
            {
                String valeur = m.substring(attribut.length() + 1);
                if (valeur.length() >= 2 && valeur.startsWith("\"") && valeur.endsWith("\""))
                {
                    valeur = valeur.substring(1, valeur.length() - 1);
                }
                return valeur;
            }
        }
        return null;
    }

    private static int cherche(byte[] dans, byte[] motif, int depuis)
    {
        for (int i = depuis; i <= dans.length - motif.length; i++)
        {
            int j = 0;
            while (j < motif.length && dans[i + j] == motif[j])
            {
                j++;
            }
            if (j == motif.length)
            {
                return i;
            }
        }
        return -1;
    }
}
