/*
 * Serializable record pairing a ville string and a categorieName with a list of sousCategories
 * strings and a uid. Values are stored as passed, with the list held by reference, and each field
 * has a getter and a setter.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.List;

public class SauvegardeServiceOffline implements Serializable {
    private String ville;
    private List<String> sousCategories;
    private String uid;
    private String categorieName;

    public String getVille() {
        return ville;
    }

    /**
     * Empty constructor: all four fields start null.
     */
    public SauvegardeServiceOffline() {

    }

    public SauvegardeServiceOffline(String ville, List<String> sousCategories, String uid, String categorieName) {
        this.ville = ville;
        this.sousCategories = sousCategories;
        this.uid = uid;
        this.categorieName = categorieName;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public List<String> getSousCategories() {
        return sousCategories;
    }

    public void setSousCategories(List<String> sousCategories) {
        this.sousCategories = sousCategories;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCategorieName() {
        return categorieName;
    }

    public void setCategorieName(String categorieName) {
        this.categorieName = categorieName;
    }
}
