/*
 * Holds a named choice together with the emergency service sub-categories it leads to. Plain bean
 * accessors let the mapper fill it, and Serializable lets it be sent whole in an Intent.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.List;

/**
 * A choice of an emergency question, sent as the "choix" Intent extra.
 */
public class Choix implements Serializable {
    private String nom;
    /**
     * Not initialised, so null until set.
     */
    private List<ServiceSousCategorieUrgence> sousCategories;

    public Choix() {
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public List<ServiceSousCategorieUrgence> getSousCategories() {
        return sousCategories;
    }

    public void setSousCategories(List<ServiceSousCategorieUrgence> sousCategories) {
        this.sousCategories = sousCategories;
    }
}
