package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.Map;

/**
 * A questionnaire, read from "questionnaireInterviews" and sent as the "questionnaireInterview"
 * Intent extra.
 */
public class QuestionnaireInterview implements Serializable {
    private String uid;
    /**
     * The accessors are getIsActive/setIsActive so the property is named "isActive", the key the
     * query orders by (isActive() would name it "active").
     */
    private boolean isActive;
    private Map<String, QuestionInterview> questions;

    public QuestionnaireInterview() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public Map<String, QuestionInterview> getQuestions() {
        return questions;
    }

    public void setQuestions(Map<String, QuestionInterview> questions) {
        this.questions = questions;
    }
}
