/*
 * Callbacks the questionnaire adapters call while binding rows. They hand over the answer button
 * or the text field so the implementer can attach the tap or input handling for that answer.
 */
package app.brinobex.contenu.Adapter;

import android.widget.Button;
import android.widget.EditText;

import app.brinobex.contenu.Entity.QuestionInterview;
import app.brinobex.contenu.Entity.Reponse;

import java.util.List;

public interface QuestionInterViewItemClickListener {

    void onMultipleReponseItemClick(int adapterPosition, QuestionInterview questionInterview,
                                    Reponse reponse, List<Reponse> listReponses, Button button);
    void onUniqueReponseItemClick(int adapterPosition, QuestionInterview questionInterview, Reponse reponse, Button button);
    void onQuestionSaisieReponse(QuestionInterview questionInterview, EditText editTextReponse);
}
