package app.brinobex.contenu.Entity;

import java.io.Serializable;

/**
 * Another name of a tag. Serializable, since Tag holds a list of them and travels in Intents.
 */
public class VariantItem implements Serializable {
    private String nom;
    private String tagName;

    public VariantItem() {
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
