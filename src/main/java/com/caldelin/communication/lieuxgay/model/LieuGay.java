/*
 * Holds one place's listing data as a serializable bean: identity, category, contact details,
 * coordinates, rating totals, distance, a first comment, detail image paths and a seen flag.
 * Object fields use boxed types, so any value not set stays null, while the seen flag is a
 * primitive boolean that defaults to false. Values are either passed all at once through the full
 * constructor or set one by one after the empty constructor; toString prints them for logging.
 */
package com.caldelin.communication.lieuxgay.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization succeeds only if the list held in detailsImages is itself serializable, as
 * ArrayList is; every other field is a String, boxed number or boolean.
 */
public class LieuGay implements Serializable{
    // Identifiant du lieu
    private Integer id;
    // Rubrique du lieu
    private String rubrique;
    // Nom du lieu
    private String nom;
    // Adresse du lieu
    private String adresse;
    // Code postale du lieu
    private String cp;
    // Téléphone du lieu
    private String telephone;
    // Ville du lieu
    private String ville;
    // Adresse de l'image du lieu
    private String imageURL;
    // Mail ou adresse web du lieu
    private String email;
    private String webURL;
    // Motpatron du lieu (nom proprio, nom association, ...)
    private String motPatron;
    // Identifiant de la categorie du lieu
    private Integer idcat;
    // Note du lieu précédemment posté
    private Float note;
    // Nombre de notes du lieu
    private Integer nbnotes;
    // Longitude
    private Float longitude;
    // Latitude
    private Float latitude;
    // Nombre de commentaires
    private Integer nbcoms;
    // Distance entre le lieu et l'utilisateur utilisant l'application à partir de la position de celui-ci
    private Float distance;
    // Premier commentaire
    private String commentaire;
    // Images de détail du lieu
    private List<String> detailsImages = null;
    // Signal si le lieu à été regardé ou non pour notification
    private boolean regarde;

    /**
     * Leaves every field null except regarde, which is false, and detailsImages, which has no
     * setter and so stays null for objects built this way.
     */
    public LieuGay() {}

    // Constructeur avec tous les attributs
    public LieuGay(Integer id, String rubrique, String nom, String adresse, String telephone, String cp,
                   String ville, String imageURL, String email, String webURL, String motPatron, Integer idcat,
                   Float note, Integer nbnotes, Float longitude, Float latitude, Integer nbcoms, Float distance,
                   String commentaire, List<String> detailsImages, boolean regarde) {
        // Parameters come in a different order from the fields, with telephone before cp, so
        // callers must match the parameter list and not the field list.
        this.id = id;
        this.rubrique = rubrique;
        this.nom = nom;
        this.adresse = adresse;
        this.telephone = telephone;
        this.cp = cp;
        this.ville = ville;
        this.imageURL = imageURL;
        this.email = email;
        this.webURL = webURL;
        this.motPatron = motPatron;
        this.idcat = idcat;
        this.note = note;
        this.nbnotes = nbnotes;
        this.longitude = longitude;
        this.latitude = latitude;
        this.nbcoms = nbcoms;
        this.distance = distance;
        this.commentaire = commentaire;
        // Keeps the caller's list reference, so later changes to that list show through
        // getDetailsImages.
        this.detailsImages = detailsImages;
        this.regarde = regarde;
    }

    // On implémente tous les getter
    public Integer getId() {
        return id;
    }

    public String getRubrique() {
        return rubrique;
    }

    public String getNom() {
        return nom;
    }

    public String getAdresse() {
        return adresse;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getCp() {
        return cp;
    }

    public String getVille() {
        return ville;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getEmail() {
        return email;
    }

    public String getWebURL() {
        return webURL;
    }

    public String getMotPatron() {
        return motPatron;
    }

    public Integer getIdcat() {
        return idcat;
    }

    /**
     * Null when unset; assigning it to a primitive float unboxes it and throws
     * NullPointerException, and the same holds for every Integer and Float getter here.
     */
    public Float getNote() {
        return note;
    }

    public Integer getNbnotes() {
        return nbnotes;
    }

    public Float getLongitude() {
        return longitude;
    }

    public Float getLatitude() {
        return latitude;
    }

    public Integer getNbcoms() {
        return nbcoms;
    }

    public Float getDistance() {
        return distance;
    }

    public String getCommentaire() {
        return commentaire;
    }

    /**
     * Returns the stored reference itself; callers that modify it change this object's list.
     */
    public List<String> getDetailsImages() {
        return detailsImages;
    }

    /**
     * Defaults to false, so a place counts as not yet seen until setRegarde(true) is called.
     */
    public boolean isRegarde() {
        return regarde;
    }

    public void setRegarde(boolean regarde) {
        this.regarde = regarde;
    }

    // On implémente tous les setter
    public void setId(Integer id) {
        // Integer ids compare by value only with equals; == compares references.
        this.id = id;
    }

    public void setRubrique(String rubrique) {
        this.rubrique = rubrique;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    public void setMotPatron(String motPatron) {
        this.motPatron = motPatron;
    }

    public void setIdcat(Integer idcat) {
        this.idcat = idcat;
    }

    public void setNote(Float note) {
        this.note = note;
    }

    public void setNbnotes(Integer nbnotes) {
        this.nbnotes = nbnotes;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public void setNbcoms(Integer nbcoms) {
        this.nbcoms = nbcoms;
    }

    /**
     * Stored as given; nothing here computes it from latitude and longitude.
     */
    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public void setCommentaire(String commentaire) {
        this.commentaire = commentaire;
    }

    @Override
    public String toString() {
        // Prints every field, detailsImages first through the list's own toString; unset fields
        // appear as null.
        return "LieuGay{" +
                "detailsImages=" + detailsImages +
                ", id=" + id +
                ", rubrique='" + rubrique + '\'' +
                ", nom='" + nom + '\'' +
                ", adresse='" + adresse + '\'' +
                ", telephone='" + telephone + '\'' +
                ", cp='" + cp + '\'' +
                ", ville='" + ville + '\'' +
                ", imageURL='" + imageURL + '\'' +
                ", email='" + email + '\'' +
                ", webURL='" + webURL + '\'' +
                ", motPatron='" + motPatron + '\'' +
                ", idcat=" + idcat +
                ", note=" + note +
                ", nbnotes=" + nbnotes +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", nbcoms=" + nbcoms +
                ", distance=" + distance +
                ", commentaire='" + commentaire + '\'' +
                ", regarde=" + regarde +
                '}';
    }
}
