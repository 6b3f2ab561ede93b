/*
 * Holds a named item with a uid, an int etat and an optional list of VariantItem values. The
 * three-argument constructor leaves that list null, and the four-argument one stores the given
 * list by reference.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.List;

public class Tag implements Serializable {
    private String nom;
    private String uid;
    private int etat;
    /**
     * Null when built through the no-argument or three-argument constructor, so readers must
     * handle null; getVariantes returns the stored list itself, not a copy.
     */
    private List<VariantItem> variantes;


    public Tag() {
    }

    public Tag(String nom, String uid, int etat) {
        this.nom = nom;
        this.uid = uid;
        this.etat = etat;
    }

    public Tag(String nom, String uid, int etat, List<VariantItem> variantes) {
        this.nom = nom;
        this.uid = uid;
        this.etat = etat;
        this.variantes = variantes;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getEtat() {
        return etat;
    }

    public void setEtat(int etat) {
        this.etat = etat;
    }

    public List<VariantItem> getVariantes() {
        return variantes;
    }

    public void setVariantes(List<VariantItem> variantes) {
        this.variantes = variantes;
    }

    /**
     * No equals or hashCode is declared, so two tags with the same uid are still distinct in sets
     * and maps.
     */
    @Override
    public String toString() {
        return "Tag{" +
                "nom='" + nom + '\'' +
                ", uid='" + uid + '\'' +
                ", etat=" + etat +
                ", variantes=" + variantes +
                '}';
    }
}
