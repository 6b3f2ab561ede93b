/*
 * Serializable interview record that links a uid, the User it belongs to, a questionnaire uid and
 * a map of SauvegardeQuestionReponse values keyed by string. Unlike the long timestamps used
 * elsewhere in this package, dateCrea and dateUpdate are strings here, so their format is whatever
 * callers store. The map and User are kept by reference, so later changes a caller makes to them
 * show up through the getters.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.Map;

public class Interview implements Serializable {


    private String uid;

    private User currentUser;

    private String dateCrea;

    private String dateUpdate;

    /**
     * Keys are strings chosen by callers and no key format is enforced here; the field is null
     * until it is set.
     */
    private Map<String,SauvegardeQuestionReponse> questionnaires;

    private String uidQuestionnaire;

    public Interview() {
    }

    public String getUidQuestionnaire() {
        return uidQuestionnaire;
    }

    public void setUidQuestionnaire(String uidQuestionnaire) {
        this.uidQuestionnaire = uidQuestionnaire;
    }

    /**
     * Stores all six values without checks; the map is not copied.
     */
    public Interview(String uid, User currentUser, String dateCrea, String dateUpdate, Map<String, SauvegardeQuestionReponse> questionnaires, String uidQuestionnaire) {
        this.uid = uid;
        this.currentUser = currentUser;
        this.dateCrea = dateCrea;
        this.dateUpdate = dateUpdate;
        this.questionnaires = questionnaires;
        this.uidQuestionnaire = uidQuestionnaire;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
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

    public Map<String, SauvegardeQuestionReponse> getQuestionnaires() {
        return questionnaires;
    }

    public void setQuestionnaires(Map<String, SauvegardeQuestionReponse> questionnaires) {
        this.questionnaires = questionnaires;
    }
}
