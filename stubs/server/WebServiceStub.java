/*
 * Stand-in for the maker's web service, which cannot be had: a small HTTP (port 80) and HTTPS
 * (port 443) server that answers the paths the app calls on every host name (listing.php,
 * webservice.php, faq.php, profil.php, websiteUser.php, photos.php, proposition_lieu.php,
 * adserver.php) and serves the images under /images/. It is seeded from <dataDir>/data.json and
 * <dataDir>/images/, keeps its data in memory and computes each answer from it and the request.
 *
 * Usage: java -cp <classes:gson> server.WebServiceStub <dataDir> <keystore.p12> <password>
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's web-service calls from in-memory data: main starts an HTTP server on port 80
 * and an HTTPS server on port 443, and both send every request to traite. traite parses the
 * request with Requete and calls repond while holding the lock on the shared Donnees, so handlers
 * run one at a time even on the thread pools; any IOException or RuntimeException becomes a 500
 * text reply. repond picks a handler by the last path segment alone, or serves /images/ from
 * uploaded bytes first and then the images folder, always as image/png. Handlers change only the
 * in-memory Donnees, so posted reviews, profiles, votes and uploads are lost on restart.
 */
public class WebServiceStub
{
    // Adresse des images servies par ce serveur
    static final String HOTE_IMAGES = "mobile.site.example";
    static final String URL_IMAGES = "https://" + HOTE_IMAGES + "/images/";

    private final Path dossier;
    private final Donnees donnees;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private int pubSuivante = 0;

    WebServiceStub(Path dossier) throws IOException
    {
        this.dossier = dossier;
        this.donnees = Donnees.charge(dossier.resolve("data.json"));
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length != 3)
        {
            System.err.println("usage: server.WebServiceStub <dataDir> <keystore.p12> <password>");
            System.exit(2);
        }
        WebServiceStub stub = new WebServiceStub(Paths.get(args[0]));

        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        http.createContext("/", stub::traite);
        http.setExecutor(Executors.newCachedThreadPool());

        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(contexteSsl(Paths.get(args[1]), args[2].toCharArray())));
        https.createContext("/", stub::traite);
        https.setExecutor(Executors.newCachedThreadPool());

        http.start();
        https.start();
        System.out.println("WebServiceStub: http 80, https 443, " + stub.donnees.lieux.size() + " lieux");
    }

    private static SSLContext contexteSsl(Path keystore, char[] motDePasse) throws IOException, GeneralSecurityException
    {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore))
        {
            ks.load(in, motDePasse);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, motDePasse);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    // Une réponse : code HTTP, type et corps
    private static class Reponse
    {
        final int code;
        final String type;
        final byte[] corps;

        Reponse(int code, String type, byte[] corps)
        {
            this.code = code;
            this.type = type;
            this.corps = corps;
        }
    }

    private static Reponse texte(String s)
    {
        return new Reponse(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reponse erreur(int code, String s)
    {
        return new Reponse(code, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private Reponse json(Object o)
    {
        return new Reponse(200, "application/json; charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private void traite(HttpExchange exchange) throws IOException
    {
        Reponse reponse;
        String chemin = exchange.getRequestURI().getPath();
        String action = "";
        try
        {
            Requete req = new Requete(exchange);
            action = req.get("action");
            synchronized (donnees)
            {
                reponse = repond(chemin, req);
            }
        }
        catch (IOException | RuntimeException e)
        {
            e.printStackTrace();
            reponse = erreur(500, "Erreur du serveur : " + e);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + chemin
                + (action.isEmpty() ? "" : " action=" + action) + " -> " + reponse.code);
        exchange.getResponseHeaders().set("Content-Type", reponse.type);
        exchange.sendResponseHeaders(reponse.code, reponse.corps.length == 0 ? -1 : reponse.corps.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(reponse.corps);
        }
    }

    private Reponse repond(String chemin, Requete req) throws IOException
    {
        if (chemin.startsWith("/images/"))
        {
            return image(chemin.substring("/images/".length()));
        }
        String page = chemin.substring(chemin.lastIndexOf('/') + 1);
        switch (page)
        {
            case "listing.php":
                return listing(req);
            case "webservice.php":
                return webservice(req);
            case "faq.php":
                return faq(req);
            case "profil.php":
                return profil(req);
            case "websiteUser.php":
                Donnees.Membre m = donnees.membreParPseudo(req.get("pseudo"));
                return json(map("url", m == null ? "" : m.site));
            case "photos.php":
                return photos(req);
            case "proposition_lieu.php":
                return propositionLieu(req);
            case "adserver.php":
                return pub();
            default:
                return erreur(404, "Page inconnue : " + chemin);
        }
    }

    // ------------------------------------------------------------------ images

    private Reponse image(String nom) throws IOException
    {
        byte[] octets = donnees.imagesRecues.get(nom);
        if (octets == null && nom.matches("[A-Za-z0-9._-]+") && !nom.startsWith("."))
        {
            Path fichier = dossier.resolve("images").resolve(nom);
            if (Files.isRegularFile(fichier))
            {
                octets = Files.readAllBytes(fichier);
            }
        }
        if (octets == null)
        {
            return erreur(404, "Image inconnue : " + nom);
        }
        return new Reponse(200, "image/png", octets);
    }

    private static String urlImage(String nom)
    {
        return nom == null || nom.isEmpty() ? "" : URL_IMAGES + nom;
    }

    // ------------------------------------------------------------------ listing.php

    private Reponse listing(Requete req)
    {
        final double lat = nombre(req.get("lat"));
        final double lon = nombre(req.get("long"));
        List<Donnees.Lieu> choisis = new ArrayList<>();
        if (req.params.containsKey("lieux"))
        {
            // les lieux demandés, dans l'ordre de la demande
            for (int id : entiers(req.get("lieux")))
            {
                Donnees.Lieu l = donnees.lieu(id);
                if (l != null)
                {
                    choisis.add(l);
                }
            }
        }
        else
        {
            List<Integer> categories = entiers(req.get("cat_id"));
            List<Integer> departements = entiers(req.get("region"));
            for (Donnees.Lieu l : donnees.lieux)
            {
                if ((categories.isEmpty() || categories.contains(l.idcat))
                        && (departements.isEmpty() || departements.contains(l.departement)))
                {
                    choisis.add(l);
                }
            }
            choisis.sort(Comparator.comparingDouble(l -> distance(lat, lon, l)));
        }

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<lieux>\n");
        for (Donnees.Lieu l : choisis)
        {
            xml.append("  <lieu>\n");
            for (Map.Entry<String, Object> champ : champsLieu(l, lat, lon).entrySet())
            {
                if (champ.getValue() instanceof List)
                {
                    xml.append("    <images>");
                    for (Object image : (List<?>) champ.getValue())
                    {
                        element(xml, "image", image.toString());
                    }
                    xml.append("</images>\n");
                }
                else
                {
                    xml.append("    ");
                    element(xml, champ.getKey(), champ.getValue().toString());
                    xml.append('\n');
                }
            }
            xml.append("  </lieu>\n");
        }
        xml.append("</lieux>\n");
        return new Reponse(200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }


    // Champs d'un lieu dans l'ordre et sous les noms du XML de listing.php (et de l'objet "lieu" de
    // notif_comments) ; Note, NbNotes et nbcoms viennent des avis, distance de la position donnée
    private Map<String, Object> champsLieu(Donnees.Lieu l, double lat, double lon)
    {
        List<Donnees.Avis> avis = donnees.avisDuLieu(l.id);
        double somme = 0;
        int nbcoms = 0;
        for (Donnees.Avis a : avis)
        {
            somme += a.note;
            if (!a.avis.isEmpty())
            {
                nbcoms++;
            }
        }
        List<String> images = new ArrayList<>();
        for (String image : l.images)
        {
            images.add(urlImage(image));
        }
        Map<String, Object> champs = new LinkedHashMap<>();
        champs.put("id", String.valueOf(l.id));
        champs.put("Rubrique", l.rubrique);
        champs.put("Nom", l.nom);
        champs.put("Adresse", l.adresse);
        champs.put("Telephone", l.telephone);
        champs.put("CP", l.cp);
        champs.put("Ville", l.ville);
        champs.put("imageURL", urlImage(l.image));
        champs.put("Email", l.email);
        champs.put("Url", l.url);
        champs.put("motPatron", l.motPatron);
        champs.put("idcat", String.valueOf(l.idcat));
        champs.put("Note", String.format(Locale.ROOT, "%.1f", avis.isEmpty() ? 0 : somme / avis.size()));
        champs.put("NbNotes", String.valueOf(avis.size()));
        champs.put("Longitude", String.valueOf(l.longitude));
        champs.put("Latitude", String.valueOf(l.latitude));
        champs.put("nbcoms", String.valueOf(nbcoms));
        champs.put("distance", String.format(Locale.ROOT, "%.2f", distance(lat, lon, l)));
        champs.put("commentaires", l.infos);
        champs.put("images", images);
        return champs;
    }

    private static void element(StringBuilder xml, String nom, String valeur)
    {
        xml.append('<').append(nom).append('>');
        for (char c : valeur.toCharArray())
        {
            switch (c)
            {
                case '<': xml.append("&lt;"); break;
                case '>': xml.append("&gt;"); break;
                case '&': xml.append("&amp;"); break;
                default: xml.append(c);
            }
        }
        xml.append("</").append(nom).append('>');
    }

    // Distance à vol d'oiseau en km (haversine)
    private static double distance(double lat, double lon, Donnees.Lieu l)
    {
        double dLat = Math.toRadians(l.latitude - lat);
        double dLon = Math.toRadians(l.longitude - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(l.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ webservice.php

    private Reponse webservice(Requete req)
    {
        switch (req.get("action"))
        {
            case "comments":
            {
                List<Donnees.Avis> avis = donnees.avisDuLieu(req.getInt("id"));
                avis.sort(Comparator.comparingLong((Donnees.Avis a) -> a.datevote).reversed());
                List<Map<String, Object>> liste = new ArrayList<>();
                for (Donnees.Avis a : avis)
                {
                    if (a.avis.isEmpty())
                    {
                        continue;
                    }
                    Donnees.Membre m = donnees.auteur(a);
                    Map<String, Object> o = map("lieuid", String.valueOf(a.lieuId), "pseudo", a.pseudo,
                            "note", String.valueOf(a.note), "avis", a.avis, "datevote", a.datevote);
                    o.put("photo", m == null ? "" : photoPortrait(m));
                    o.put("original", m == null ? "" : urlImage(m.original));
                    o.put("photoX", m == null ? "0" : String.valueOf(m.photoX));
                    liste.add(o);
                }
                return json(liste);
            }
            case "visu_comment":
            {
                int id = req.getInt("id");
                for (Donnees.Avis a : donnees.avis)
                {
                    if (a.lieuId == id && a.token.equals(req.get("token")))
                    {
                        return json(map("lieuid", String.valueOf(a.lieuId), "pseudo", a.pseudo,
                                "note", String.valueOf(a.note), "comment", a.avis));
                    }
                }
                return texte("");
            }
            case "notif_comments":
            {
                double lat = nombre(req.get("lat"));
                double lon = nombre(req.get("long"));
                List<Map<String, Object>> liste = new ArrayList<>();
                for (int id : entiers(req.get("comments")))
                {
                    for (Donnees.Avis a : donnees.avis)
                    {
                        Donnees.Lieu l = donnees.lieu(a.lieuId);
                        if (a.id != id || l == null)
                        {
                            continue;
                        }
                        Donnees.Membre m = donnees.auteur(a);
                        boolean photoVisible = m != null && m.photoX == 0;
                        Map<String, Object> o = map("lieuid", String.valueOf(a.lieuId), "commentid", String.valueOf(a.id),
                                "pseudo", a.pseudo, "note", String.valueOf(a.note), "avis", a.avis, "datevote", a.datevote);
                        o.put("photo", photoVisible ? photoPortrait(m) : "");
                        o.put("original", photoVisible ? urlImage(m.original) : "");
                        o.put("lieu", champsLieu(l, lat, lon));
                        liste.add(o);
                    }
                }
                return json(liste);
            }
            case "send_comment":
                return envoiAvis(req);
            case "send_error":
                donnees.erreurs.add(map("token", req.get("token"), "id", req.get("id"), "cmd", req.get("cmd")));
                return texte("1");
            case "contact":
                donnees.contacts.add(map("token", req.get("token"), "email", req.get("email"),
                        "objet", req.get("objet"), "message", req.get("message")));
                return texte("1");
            default:
                return erreur(400, "Action inconnue : " + req.get("action"));
        }
    }

    // Portrait du membre, ou sa photo originale s'il n'a pas de portrait
    private static String photoPortrait(Donnees.Membre m)
    {
        return urlImage(m.photo.isEmpty() ? m.original : m.photo);
    }

    // Enregistre l'avis de ce jeton sur ce lieu, ou remplace celui qu'il avait déjà donné
    private Reponse envoiAvis(Requete req)
    {
        int lieuId = req.getInt("id");
        if (donnees.lieu(lieuId) == null)
        {
            return erreur(404, "Lieu inconnu : " + req.get("id"));
        }
        Donnees.Avis avis = null;
        int dernierId = 0;
        for (Donnees.Avis a : donnees.avis)
        {
            dernierId = Math.max(dernierId, a.id);
            if (a.lieuId == lieuId && a.token.equals(req.get("token")))
            {
                avis = a;
            }
        }
        if (avis == null)
        {
            avis = new Donnees.Avis();
            avis.id = dernierId + 1;
            avis.lieuId = lieuId;
            avis.token = req.get("token");
            donnees.avis.add(avis);
        }
        avis.membreId = req.getInt("membre");
        avis.pseudo = req.get("nickname");
        avis.note = Math.max(0, Math.min(5, req.getInt("note")));
        avis.avis = req.get("comment");
        avis.datevote = System.currentTimeMillis() / 1000;
        return texte("1");
    }

    // ------------------------------------------------------------------ faq.php

    private Reponse faq(Requete req)
    {
        String token = req.get("token");
        switch (req.get("action"))
        {
            case "liste":
            {
                List<Map<String, Object>> liste = new ArrayList<>();
                for (Donnees.Faq f : donnees.faq)
                {
                    Map<String, Object> o = map("id", f.id, "question", f.question, "reponse", f.reponse);
                    o.putAll(compteurs(f, token));
                    liste.add(o);
                }
                return json(liste);
            }
            case "choice":
            {
                Donnees.Faq f = null;
                for (Donnees.Faq q : donnees.faq)
                {
                    if (q.id == req.getInt("id"))
                    {
                        f = q;
                    }
                }
                if (f == null)
                {
                    return erreur(404, "Question inconnue : " + req.get("id"));
                }
                if (req.getInt("like") == 1)
                {
                    // J'aime : retiré s'il était donné, sinon donné (et le « je n'aime pas » retiré)
                    if (f.jaime.remove(token))
                    {
                        f.like--;
                    }
                    else
                    {
                        f.jaime.add(token);
                        f.like++;
                        if (f.jaimePas.remove(token))
                        {
                            f.unlike--;
                        }
                    }
                }
                else if (req.getInt("unlike") == 1)
                {
                    if (f.jaimePas.remove(token))
                    {
                        f.unlike--;
                    }
                    else
                    {
                        f.jaimePas.add(token);
                        f.unlike++;
                        if (f.jaime.remove(token))
                        {
                            f.like--;
                        }
                    }
                }
                Map<String, Object> o = map("id", f.id);
                o.putAll(compteurs(f, token));
                List<Map<String, Object>> liste = new ArrayList<>();
                liste.add(o);
                return json(liste);
            }
            default:
                return erreur(400, "Action inconnue : " + req.get("action"));
        }
    }

    private static Map<String, Object> compteurs(Donnees.Faq f, String token)
    {
        return map("like", f.like, "unlike", f.unlike,
                "mon_like", f.jaime.contains(token) ? 1 : 0, "mon_unlike", f.jaimePas.contains(token) ? 1 : 0);
    }

    // ------------------------------------------------------------------ profil.php

    private Reponse profil(Requete req)
    {
        String pseudo = req.get("pseudo");
        switch (req.get("action"))
        {
            case "check_pseudo":
                return texte(!pseudo.isEmpty() && donnees.membreParPseudo(pseudo) == null ? "1" : "0");
            case "create_profil":
            {
                if (pseudo.isEmpty() || req.get("mdp").isEmpty())
                {
                    return texte("Pseudo et mot de passe obligatoires");
                }
                if (donnees.membreParPseudo(pseudo) != null)
                {
                    return texte("Ce pseudo est déjà utilisé");
                }
                // les identifiants commencent au-dessus de 1 : l'application lit "1" comme un succès de modification
                int id = 100;
                for (Donnees.Membre m : donnees.membres)
                {
                    id = Math.max(id, m.membreId);
                }
                Donnees.Membre m = new Donnees.Membre();
                m.membreId = id + 1;
                m.pseudo = pseudo;
                m.mdp = req.get("mdp");
                m.notifLieu = req.getInt("notif_lieu");
                m.notifAvis = req.getInt("notif_avis");
                donnees.membres.add(m);
                return texte(String.valueOf(m.membreId));
            }
            case "modif_profil":
            {
                Donnees.Membre m = donnees.membre(req.getInt("membreid"));
                if (m == null)
                {
                    return texte("Profil inconnu");
                }
                Donnees.Membre autre = donnees.membreParPseudo(pseudo);
                if (pseudo.isEmpty() || (autre != null && autre != m))
                {
                    return texte("Ce pseudo est déjà utilisé");
                }
                m.pseudo = pseudo;
                if (!req.get("mdp").isEmpty())
                {
                    m.mdp = req.get("mdp");
                }
                m.notifLieu = req.getInt("notif_lieu");
                m.notifAvis = req.getInt("notif_avis");
                // ses avis portent son nouveau pseudo
                for (Donnees.Avis a : donnees.avis)
                {
                    if (a.membreId == m.membreId)
                    {
                        a.pseudo = pseudo;
                    }
                }
                return texte("1");
            }
            case "restore_profil":
            {
                Donnees.Membre m = donnees.membreParPseudo(pseudo);
                if (m == null || !m.mdp.equals(req.get("mdp")))
                {
                    return texte("Pseudo ou mot de passe incorrect");
                }
                String photo = m.photo.isEmpty() ? m.original : m.photo;
                // adresse sans schéma : l'application ajoute "http:"
                return json(map("MembreId", m.membreId, "Pseudo", m.pseudo, "notif_avis", m.notifAvis,
                        "notif_lieu", m.notifLieu, "mdp", m.mdp, "photo", photo.isEmpty() ? "" : "//" + HOTE_IMAGES + "/images/" + photo));
            }
            default:
                return erreur(400, "Action inconnue : " + req.get("action"));
        }
    }

    // ------------------------------------------------------------------ photos.php, proposition_lieu.php, adserver.php

    // Photo du membre : profil 0 = originale, 1 = portrait ; les commentaires de ce membre la montrent
    private Reponse photos(Requete req)
    {
        Donnees.Membre m = donnees.membre(req.getInt("membreid"));
        byte[] image = req.fichiers.get("image");
        if (m == null || image == null || image.length == 0)
        {
            return erreur(400, "Membre ou image manquant");
        }
        boolean portrait = req.getInt("profil") == 1;
        String nom = "membre-" + m.membreId + (portrait ? "-portrait" : "") + "-envoi.png";
        donnees.imagesRecues.put(nom, image);
        if (portrait)
        {
            m.photo = nom;
        }
        else
        {
            m.original = nom;
        }
        return texte("1");
    }

    private Reponse propositionLieu(Requete req)
    {
        int numero = donnees.propositions.size() + 1;
        Map<String, Object> proposition = new LinkedHashMap<>();
        for (String champ : new String[] {"token", "categorie", "nom", "adresse", "cp", "ville", "tel", "horaire", "commentaire"})
        {
            proposition.put(champ, req.get(champ));
        }
        List<String> photos = new ArrayList<>();
        for (String partie : new String[] {"image1", "image2", "image3", "image4"})
        {
            byte[] image = req.fichiers.get(partie);
            if (image != null && image.length > 0)
            {
                String nom = "proposition-" + numero + "-" + partie + ".png";
                donnees.imagesRecues.put(nom, image);
                photos.add(urlImage(nom));
            }
        }
        proposition.put("photos", photos);
        donnees.propositions.add(proposition);
        System.out.println("proposition_lieu " + numero + " : " + gson.toJson(proposition));
        return texte("1");
    }

    // Les publicités l'une après l'autre
    private Reponse pub()
    {
        if (donnees.pubs.isEmpty())
        {
            return erreur(404, "Aucune publicité");
        }
        Donnees.Pub p = donnees.pubs.get(pubSuivante++ % donnees.pubs.size());
        return json(map("url", p.url, "img", urlImage(p.img)));
    }

    // ------------------------------------------------------------------ outils

    private static Map<String, Object> map(Object... clesValeurs)
    {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < clesValeurs.length; i += 2)
        {
            m.put((String) clesValeurs[i], clesValeurs[i + 1]);
        }
        return m;
    }

    private static double nombre(String s)
    {
        try
        {
            return Double.parseDouble(s);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    // "1,3,7" -> [1, 3, 7] (les morceaux non numériques sont ignorés)
    private static List<Integer> entiers(String liste)
    {
        List<Integer> entiers = new ArrayList<>();
        for (String morceau : liste.split(","))
        {
            try
            {
                entiers.add(Integer.parseInt(morceau.trim()));
            }
            catch (NumberFormatException e)
            {
                // morceau vide ou non numérique
            }
        }
        return entiers;
    }
}
