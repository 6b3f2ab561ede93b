/*
 * Serializable record holding a uid, a nom, a definition text, an integer etat and two long
 * timestamps. Values enter through the six-argument constructor or individual setters and come
 * back unchanged through the getters. Nothing is checked or derived, so nulls and any numeric
 * values pass straight through.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;

public class Glossiere implements Serializable {

    private String uid;
    private String nom;
    private String definition;
    private int etat;
    private long dateCrea;
    private long dateUpdate;

    /**
     * Empty constructor: uid, nom and definition stay null, and etat and both timestamps stay 0.
     */
    public Glossiere() {
    }

    /**
     * Unlike Avatar, uid comes first here; each argument is stored with no checks.
     */
    public Glossiere(String uid, String nom, String definition, int etat, long dateCrea, long dateUpdate) {
        this.uid = uid;
        this.nom = nom;
        this.definition = definition;
        this.etat = etat;
        this.dateCrea = dateCrea;
        this.dateUpdate = dateUpdate;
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

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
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
