/*
 * Serializable category record with a nom, a urlphoto, a uid, an integer etat, long creation and
 * update timestamps, a list of ServiceSousCategorie children and a list of Tag values. Both lists
 * are held by reference from the constructor or the setters, so later changes a caller makes to a
 * list show up here. Nothing is validated or derived.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.List;

public class ServiceCategorie implements Serializable {

    private String nom;
    private String urlphoto;
    private String uid;
    private int etat;
    private long dateCrea;
    private long dateUpdate;
    /**
     * Null when the object comes from the empty constructor; check before iterating.
     */
    private List<ServiceSousCategorie> sousCategories;
    private List<Tag> tags;

    /**
     * Leaves the strings and lists null and the numbers 0.
     */
    public ServiceCategorie() {
    }

    /**
     * Arguments are stored in order with no checks or copies.
     */
    public ServiceCategorie(String nom, String urlphoto, String uid, int etat, long dateCrea, long dateUpdate,
                            List<ServiceSousCategorie> sousCategories, List<Tag> tags) {
        this.nom = nom;
        this.urlphoto = urlphoto;
        this.uid = uid;
        this.etat = etat;
        this.dateCrea = dateCrea;
        this.dateUpdate = dateUpdate;
        this.sousCategories = sousCategories;
        this.tags = tags;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getUrlphoto() {
        return urlphoto;
    }

    public void setUrlphoto(String urlphoto) {
        this.urlphoto = urlphoto;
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

    public long getDateCrea() {
        return dateCrea;
    }

    public void setDateCrea(long dateCrea) {
        this.dateCrea = dateCrea;
    }

    public long getDateUpdate() {
        return dateUpdate;
    }

    public void setDateUpdate(long dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    public List<ServiceSousCategorie> getSousCategories() {
        return sousCategories;
    }

    public void setSousCategories(List<ServiceSousCategorie> sousCategories) {
        this.sousCategories = sousCategories;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
