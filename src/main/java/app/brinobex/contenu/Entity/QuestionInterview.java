/*
 * Serializable question record: an intitule text, an integer typeDeReponse, an integer etat,
 * string timestamps, a single string reponse and a list of Reponse choices. Nothing here links
 * typeDeReponse to whether reponse or choixPossibles applies, so callers decide which one to read.
 * All fields are plain storage behind getters and setters.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.List;

public class QuestionInterview implements Serializable {


    private String uid;

    /**
     * Plain int with no range check, so any value is accepted.
     */
    private int typeDeReponse;

    private String intitule;

    private int etat;

    private String dateCrea;

    private String dateUpdate;

    /**
     * Single string answer held alongside choixPossibles; it stays null until it is set.
     */
    private String reponse;



    /**
     * Held by reference; null when the object comes from the empty constructor.
     */
    private List<Reponse> choixPossibles;


    public QuestionInterview() {
    }

    /**
     * Stores each argument as given, including the list reference, with no validation.
     */
    public QuestionInterview(String uid, int typeDeReponse, String intitule, int etat, String dateCrea, String dateUpdate, String reponse, List<Reponse> choixPossibles) {
        this.uid = uid;
        this.typeDeReponse = typeDeReponse;
        this.intitule = intitule;
        this.etat = etat;
        this.dateCrea = dateCrea;
        this.dateUpdate = dateUpdate;
        this.reponse = reponse;
        this.choixPossibles = choixPossibles;
    }

    public String getReponse() {
        return reponse;
    }

    public void setReponse(String reponse) {
        this.reponse = reponse;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getTypeDeReponse() {
        return typeDeReponse;
    }

    public void setTypeDeReponse(int typeDeReponse) {
        this.typeDeReponse = typeDeReponse;
    }

    public String getIntitule() {
        return intitule;
    }

    public void setIntitule(String intitule) {
        this.intitule = intitule;
    }

    public int getEtat() {
        return etat;
    }

    public void setEtat(int etat) {
        this.etat = etat;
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

    public List<Reponse> getChoixPossibles() {
        return choixPossibles;
    }

    public void setChoixPossibles(List<Reponse> choixPossibles) {
        this.choixPossibles = choixPossibles;
    }
}
