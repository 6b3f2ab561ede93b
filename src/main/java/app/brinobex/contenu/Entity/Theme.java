/*
 * Holds a chat theme with its name, photo, group count and state, plus a selected flag that
 * callers toggle. Fields map through the no-argument constructor and the accessors.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;

/**
 * A chat theme, read from "themes" (queried by "etat"). No equals or hashCode override, so
 * comparison is by identity.
 */
public class Theme implements Serializable {
    private String uid;
    private String nom;
    private String urlPhoto;
    /**
     * Group count as a plain int; nothing here keeps it in step with any list of groups.
     */
    private int nbreGroupe;
    private int etat;
    /**
     * Has accessors like the stored fields, so the mapper also reads and writes it under the key
     * selected; it defaults to false.
     */
    private boolean selected;

    public Theme() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public int getNbreGroupe() {
        return nbreGroupe;
    }

    public void setNbreGroupe(int nbreGroupe) {
        this.nbreGroupe = nbreGroupe;
    }

    public int getEtat() {
        return etat;
    }

    public void setEtat(int etat) {
        this.etat = etat;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
