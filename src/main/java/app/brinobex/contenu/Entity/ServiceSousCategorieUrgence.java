/*
 * A name-only bean for an emergency service sub-category, filled by the mapper and sent inside a
 * Choix.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;

public class ServiceSousCategorieUrgence implements Serializable {
    private String nom;

    public ServiceSousCategorieUrgence() {
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }
}
