package com.caldelin.communication.lieuxgay.model;

import java.util.List;

/**
 * Filter entry for one region. The no-argument constructor leaves nom and departements null.
 */
public class Region {
    // Nom de la région
    private String nom;
    // Est checked ou non
    private boolean checked;
    // Renvoi la liste des id des departements correspondant dans la liste règion
    private List<Integer> departements;

    // Constructeur de la région contenant le nom, si le checkbox de filtre correspondant est coché
    // ou non et l'indice des départements de la région.
    public Region(String nom, boolean checked, List<Integer> departements){
        this.nom = nom;
        this.checked = checked;
        // The list is stored by reference. Changes made by the caller show up in this region.
        this.departements = departements;
    }

    public Region(){}

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Follows the state of the matching filter checkbox.
        this.checked = checked;
    }

    public List<Integer> getDepartements() {
        return departements;
    }

    public void setDepartements(List<Integer> departements) {
        this.departements = departements;
    }

    @Override
    public String toString() {
        return "Region{" +
                "nom='" + nom + '\'' +
                ", checked=" + checked +
                ", departements=" + departements +
                '}';
    }
}
