/*
 * Serializable answer option with a uid, a nom, an integer etat, string timestamps, the uid of its
 * question and two separate booleans, choosed and isSelected. The full constructor does not take
 * uidQuestion, so that link must be set afterwards through setUidQuestion. No method changes one
 * field as a side effect of another.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;

public class Reponse implements Serializable {

    private String uidQuestion;



    private String uid;

    /**
     * Independent of isSelected; setting one never changes the other.
     */
    private boolean choosed;

    private String nom;

    private int etat;

    private String dateCrea;

    private String dateUpdate;

    /**
     * The field is named isSelected but is exposed as isSelected() and setSelected(), the
     * JavaBeans pattern for a boolean property called selected.
     */
    private boolean isSelected;



    public Reponse() {
    }

    public String getUidQuestion() {
        return uidQuestion;
    }

    public void setUidQuestion(String uidQuestion) {
        this.uidQuestion = uidQuestion;
    }

    /**
     * Leaves uidQuestion null; call setUidQuestion afterwards when the question link is needed.
     */
    public Reponse(String uid, boolean choosed, String nom, int etat, String dateCrea, String dateUpdate, boolean isSelected) {
        this.uid = uid;
        this.choosed = choosed;
        this.nom = nom;
        this.etat = etat;
        this.dateCrea = dateCrea;
        this.dateUpdate = dateUpdate;
        this.isSelected = isSelected;
    }

    public int getEtat() {
        return etat;
    }

    public void setEtat(int etat) {
        this.etat = etat;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getDateCrea() {
        return dateCrea;
    }

    public void setDateCrea(String dateCrea) {
        this.dateCrea = dateCrea;
    }

    public String getDateUpdate() {
        return dateUpdate;
    }

    public void setDateUpdate(String dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
