/*
 * Holds a category with its name, photo URL, state flag and list of sub-categories. The
 * no-argument constructor and getter/setter pairs let the database mapper fill it, and being
 * Serializable it can be passed whole as an Intent extra.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.List;

/**
 * Read from "categories", where the query keeps only etat == 1.
 */
public class Categorie implements Serializable {
    private String nom;
    private String urlPhoto;
    private int etat;
    /**
     * No default is assigned, so this stays null unless a setter or the mapper fills it.
     */
    private List<SousCategorie> souscategories;

    public Categorie() {
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getUrlPhoto() {
        return urlPhoto;
    }

    public void setUrlPhoto(String urlPhoto) {
        this.urlPhoto = urlPhoto;
    }

    public int getEtat() {
        return etat;
    }

    public void setEtat(int etat) {
        this.etat = etat;
    }

    public List<SousCategorie> getSouscategories() {
        return souscategories;
    }

    public void setSouscategories(List<SousCategorie> souscategories) {
        this.souscategories = souscategories;
    }
}
