package com.caldelin.communication.lieuxgay.model;

import android.graphics.Bitmap;

/**
 * Utilisateur de l'application, conservé dans la table user (une seule ligne).
 */
public class User {
    // Identifiant de la ligne : 1 tant que le profil n'est pas créé, puis l'identifiant du membre
    private long id;
    // Pseudo du profil (null tant que le profil n'est pas créé ou récupéré)
    private String pseudo;
    private String ville;
    private String serie;
    // Dernière position connue
    private double latitude;
    private double longitude;
    // Notifications des nouveaux lieux et des nouveaux avis activées ou non
    private boolean notifsLieu;
    private boolean notifsAvis;
    // Identifiant du membre sur le serveur
    private int membreID;
    // Photo du profil (souvent absente)
    private Bitmap thumbnail;
    // Nombre de connexions
    private int connexions;
    // Mot de passe du profil
    private String mdp;

    public User() {}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPseudo() {
        return pseudo;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isNotifsLieu() {
        return notifsLieu;
    }

    public void setNotifsLieu(boolean notifsLieu) {
        this.notifsLieu = notifsLieu;
    }

    public boolean isNotifsAvis() {
        return notifsAvis;
    }

    public void setNotifsAvis(boolean notifsAvis) {
        this.notifsAvis = notifsAvis;
    }

    public int getMembreID() {
        return membreID;
    }

    public void setMembreID(int membreID) {
        this.membreID = membreID;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getConnexions() {
        return connexions;
    }

    public void setConnexions(int connexions) {
        this.connexions = connexions;
    }

    public String getMdp() {
        return mdp;
    }

    public void setMdp(String mdp) {
        this.mdp = mdp;
    }
}
