/*
 * Stand-in for the maker's web service, which cannot be had: the data of the stub server
 * (places, reviews, members, FAQ, ads), read once from data.json and then kept in memory,
 * plus what the app sends while it runs (reported errors, contact messages, proposals, photos).
 */
package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Donnees
{
    static class Lieu
    {
        int id;
        int idcat;
        String rubrique = "";
        String nom = "";
        String adresse = "";
        String cp = "";
        String ville = "";
        // 2 premiers chiffres du CP (3 pour l'outre-mer 97x), 700 Belgique, 750 Suisse
        int departement;
        double latitude;
        double longitude;
        String telephone = "";
        String email = "";
        String url = "";
        String motPatron = "";
        String infos = "";
        String image = "";
        List<String> images = new ArrayList<>();
    }

    static class Avis
    {
        int id;
        int lieuId;
        String token = "";
        int membreId;
        String pseudo = "";
        int note;
        String avis = "";
        long datevote;
    }

    static class Membre
    {
        int membreId;
        String pseudo = "";
        String mdp = "";
        int notifLieu;
        int notifAvis;
        String site = "";
        // noms des images servies sous /images/ : portrait (profil 1) et photo originale (profil 0)
        String photo = "";
        String original = "";
        // 1 : photo masquée, les commentaires n'affichent pas de photo
        int photoX;
    }

    static class Faq
    {
        int id;
        String question = "";
        String reponse = "";
        int like;
        int unlike;
        // jetons qui aiment / n'aiment pas cette réponse
        transient Set<String> jaime = new HashSet<>();
        transient Set<String> jaimePas = new HashSet<>();
    }

    static class Pub
    {
        String url = "";
        String img = "";
    }

    List<Lieu> lieux = new ArrayList<>();
    List<Avis> avis = new ArrayList<>();
    List<Membre> membres = new ArrayList<>();
    List<Faq> faq = new ArrayList<>();
    List<Pub> pubs = new ArrayList<>();

    // Reçus pendant l'exécution
    transient List<Map<String, Object>> erreurs = new ArrayList<>();
    transient List<Map<String, Object>> contacts = new ArrayList<>();
    transient List<Map<String, Object>> propositions = new ArrayList<>();
    // images envoyées (photos de profil, photos des propositions), par nom
    transient Map<String, byte[]> imagesRecues = new HashMap<>();

    static Donnees charge(Path fichier) throws IOException
    {
        try (Reader reader = Files.newBufferedReader(fichier, StandardCharsets.UTF_8))
        {
            // Gson appelle les constructeurs sans argument : les champs transient gardent leur valeur initiale
            return new Gson().fromJson(reader, Donnees.class);
        }
    }

    Lieu lieu(int id)
    {
        for (Lieu l : lieux)
        {
            if (l.id == id)
            {
                return l;
            }
        }
        return null;
    }

    Membre membre(int membreId)
    {
        for (Membre m : membres)
        {
            if (m.membreId == membreId)
            {
                return m;
            }
        }
        return null;
    }

    Membre membreParPseudo(String pseudo)
    {
        for (Membre m : membres)
        {
            if (m.pseudo.equalsIgnoreCase(pseudo))
            {
                return m;
            }
        }
        return null;
    }

    // Membre auteur d'un avis : par son identifiant, sinon par son pseudo
    Membre auteur(Avis a)
    {
        Membre m = a.membreId > 0 ? membre(a.membreId) : null;
        return m != null ? m : membreParPseudo(a.pseudo);
    }

    List<Avis> avisDuLieu(int lieuId)
    {
        List<Avis> liste = new ArrayList<>();
        for (Avis a : avis)
        {
            if (a.lieuId == lieuId)
            {
                liste.add(a);
            }
        }
        return liste;
    }
}
