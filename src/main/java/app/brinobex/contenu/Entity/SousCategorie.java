/*
 * A name-only sub-category whose name also serves as the tag that LinkedCategoryActivity uses to
 * find contents.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;

public class SousCategorie implements Serializable {
    private String nom;

    public SousCategorie() {
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }
}
