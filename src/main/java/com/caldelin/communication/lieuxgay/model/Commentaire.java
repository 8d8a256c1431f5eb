package com.caldelin.communication.lieuxgay.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable so a comment can be put in an Intent extra or a Bundle.
 */
public class Commentaire implements Serializable{

    // Identifiant
    private int id;
    // Identifiant du lieu du commentaire
    private int lieuID;
    // Pseudo de la personne étant l'auteur du commentaire
    private String pseudo;
    // Texte de l'avis
    private String avis;
    // Note attribué
    private int note;
    // Date de création du commentaire
    private Date date;
    // Photo de la personne ayant laissé le commentaire
    private String photoProfil;
    // Image originale si la personne en a posté une
    private String photoOriginale;
    // Variable annonçant si l'avis à été déjà ouvert pour ne plus notifié
    private boolean regarde;

    public Commentaire(){}

    // Constructeur avec tous les attributs
    public Commentaire(int id, String pseudo, String avis, int note, Date date, String photoProfil, String photoOriginale, int lieuID, boolean regarde){
        this.id = id;
        this.lieuID = lieuID;
        this.pseudo = pseudo;
        this.avis = avis;
        this.note = note;
        this.date = date;
        this.photoProfil = photoProfil;
        this.photoOriginale = photoOriginale;
        // regarde = false means the review still counts in the notification badge.
        this.regarde = regarde;
    }

    public int getLieuID(){
        return lieuID;
    }

    public String getPseudo(){
        return pseudo;
    }

    public String getAvis(){
        return avis;
    }

    public int getNote(){
        return note;
    }

    public Date getDate(){
        return date;
    }

    public boolean isRegarde() {
        return regarde;
    }

    public void setRegarde(boolean regarde) {
        this.regarde = regarde;
    }

    public int getId() {
        return id;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setLieuID(int lieuID){
        this.lieuID = lieuID;
    }

    public void setPseudo(String pseudo){
        this.pseudo = pseudo;
    }

    public void setAvis(String avis){
        this.avis = avis;
    }

    public void setNote(int note){
        this.note = note;
    }

    public void setDate(Date date){
        this.date = date;
    }


    public String getPhotoProfil() {
        return photoProfil;
    }

    public void setPhotoProfil(String photoProfil) {
        this.photoProfil = photoProfil;
    }

    public String getPhotoOriginale() {
        return photoOriginale;
    }

    public void setPhotoOriginale(String photoOriginale) {
        this.photoOriginale = photoOriginale;
    }

    @Override
    public String toString() {
        return "Commentaire{" +
                "id=" + id +
                ", lieuID=" + lieuID +
                ", pseudo='" + pseudo + '\'' +
                ", avis='" + avis + '\'' +
                ", note=" + note +
                ", date=" + date +
                ", photoProfil='" + photoProfil + '\'' +
                ", photoOriginale='" + photoOriginale + '\'' +
                ", regarde=" + regarde +
                '}';
    }
}
