/*
 * Holds an emergency question with its wording, state flag and the choices shown for it. Plain
 * bean accessors let the database mapper fill it.
 */
package app.brinobex.contenu.Entity;

import java.util.List;

/**
 * An emergency question, read from "UrgenceKobo", where the query keeps only etat == 1.
 */
public class Question {
    private String question;
    private int etat;
    /**
     * Kept in stored order; null until set.
     */
    private List<Choix> choices;

    public Question() {
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getEtat() {
        return etat;
    }

    public void setEtat(int etat) {
        this.etat = etat;
    }

    public List<Choix> getChoices() {
        return choices;
    }

    public void setChoices(List<Choix> choices) {
        this.choices = choices;
    }
}
