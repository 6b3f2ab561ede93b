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
    private String dateCrea;
    private String dateUpdate;
    private List<Reponse> reponses;
    private int typeDeReponse;

    public SauvegardeQuestionReponse() {
    }

    /**
     * The list is kept by reference, not copied.
     */
    public SauvegardeQuestionReponse(String uid, String intitule, String reponse, String dateCrea, String dateUpdate, List<Reponse> reponses, int typeDeReponse) {
        this.uid = uid;
        this.intitule = intitule;
        this.reponse = reponse;
        this.dateCrea = dateCrea;
        this.dateUpdate = dateUpdate;
        this.reponses = reponses;
        this.typeDeReponse = typeDeReponse;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIntitule() {
        return intitule;
    }

    public void setIntitule(String intitule) {
        this.intitule = intitule;
    }

    public String getReponse() {
        return reponse;
    }

    public void setReponse(String reponse) {
        this.reponse = reponse;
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

    public List<Reponse> getReponses() {
        return reponses;
    }

    public void setReponses(List<Reponse> reponses) {
        this.reponses = reponses;
    }

    public int getTypeDeReponse() {
        return typeDeReponse;
    }

    public void setTypeDeReponse(int typeDeReponse) {
        this.typeDeReponse = typeDeReponse;
    }
}
