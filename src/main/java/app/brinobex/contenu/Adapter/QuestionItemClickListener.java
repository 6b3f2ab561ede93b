/*
 * Receives the tapped question and its adapter position from QuestionRecyclerAdapter.
 */
package app.brinobex.contenu.Adapter;

import app.brinobex.contenu.Entity.Question;

public interface QuestionItemClickListener {
    void onQuestionItemClick(int adapterPosition, Question questionClick);
}
