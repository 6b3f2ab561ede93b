/*
 * Holds one saved answer to a question, set once through the full constructor and read back only
 * through getters, since the class has no setters; the empty constructor leaves every field null
 * or zero.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.List;

/**
 * The answer given to one question; uid is the question's uid. Serializable, since Interview
 * holds a map of them.
 */
public class SauvegardeQuestionReponse implements Serializable {
    private String uid;
    private String intitule;
    private String reponse;
    /**
     * Unlike the long timestamps of Action and User, these two dates are kept as strings.
     */
    private String dateCrea;
    private String dateUpdate;
    private List<Reponse> reponses;
    private int typeDeReponse;

    public SauvegardeQuestionReponse() {
    }

    public SauvegardeQuestionReponse(String uid, String intitule, String reponse, String dateCrea, String dateUpdate, List<Reponse> reponses, int typeDeReponse) {
        this.uid = uid;
        this.intitule = intitule;
        this.reponse = reponse;
        this.dateCrea = dateCrea;
        this.dateUpdate = dateUpdate;
        // The caller's list is stored as is, so later changes to it show through getReponses.
        this.reponses = reponses;
        this.typeDeReponse = typeDeReponse;
    }

    public String getUid() {
        return uid;
    }

    public String getIntitule() {
        return intitule;
    }

    public String getReponse() {
        return reponse;
    }

    public String getDateCrea() {
        return dateCrea;
    }

    public String getDateUpdate() {
        return dateUpdate;
    }

    public List<Reponse> getReponses() {
        return reponses;
    }

    public int getTypeDeReponse() {
        return typeDeReponse;
    }
}
