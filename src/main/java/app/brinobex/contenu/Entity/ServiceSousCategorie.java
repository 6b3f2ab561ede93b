/*
 * Plain data holder for a name, a uid, an int etat and two long date values, set through the
 * constructor or the setters and returned unchanged. It declares no equals, hashCode or toString,
 * so Object's identity comparison and default string apply.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;

public class ServiceSousCategorie implements Serializable {

    private String nom;
    private String uid;
    /**
     * Any int is accepted; neither the constructor nor the setter checks its range.
     */
    private int etat;
    /**
     * The two dates are independent: no setter updates dateUpdate when another field changes.
     */
    private long dateCrea;
    private long dateUpdate;

    public ServiceSousCategorie() {
    }

    public ServiceSousCategorie(String nom, String uid, int etat, long dateCrea, long dateUpdate) {
        this.nom = nom;
        this.uid = uid;
        this.etat = etat;
        this.dateCrea = dateCrea;
        this.dateUpdate = dateUpdate;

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

}
