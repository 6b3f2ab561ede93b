/*
 * Plain serializable data holder for an avatar record: a URL string, a uid, a nom, an integer etat
 * and two long timestamps, dateCrea and dateUpdate. The six fields are set all at once through the
 * full constructor or one by one through setters. No method validates, copies or derives anything,
 * so null strings and any int or long value are stored exactly as given.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;

public class Avatar implements Serializable {

    private String urlAvatar;
    private String uid;
    private String nom;
    private int etat;
    private long dateCrea;
    private long dateUpdate;

    public Avatar(String urlAvatar, String uid, String nom, int etat, long dateCrea, long dateUpdate) {
        this.urlAvatar = urlAvatar;
        this.uid = uid;
        this.nom = nom;
        this.etat = etat;
        this.dateCrea = dateCrea;
        this.dateUpdate = dateUpdate;
    }
    /**
     * Leaves every string null and every number 0 until the setters run.
     */
    public Avatar() {
    }
    public String getUrlAvatar() {
        return urlAvatar;
    }

    public void setUrlAvatar(String urlAvatar) {
        this.urlAvatar = urlAvatar;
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

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }
}
