/*
 * Lists multiple-choice questions, one item_questionnaire row each, building a Button per possible
 * answer inside the row's linear_btn_response layout. The question's response type picks the
 * callback: type 1 gets onMultipleReponseItemClick with a list shared across the question's
 * buttons, and type 2 gets onUniqueReponseItemClick. Any other type gets buttons with no callback.
 * The listener attaches the tap behaviour and tracks selection, so the adapter itself only builds
 * views and reads isSelected.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.QuestionInterview;
import app.brinobex.contenu.Entity.Reponse;
import app.brinobex.contenu.R;

import java.util.ArrayList;

public class QuestionnaireRecyclerAdapter extends RecyclerView.Adapter <QuestionnaireRecyclerAdapter.RecylerViewHolder> {

    private ArrayList<QuestionInterview> listQuestions ;
    private Context context ;
    private QuestionInterViewItemClickListener questionItemClickListener ;

    //Constructeur
    public QuestionnaireRecyclerAdapter(ArrayList<QuestionInterview> listQuestions, Context context, QuestionInterViewItemClickListener questionItemClickListener) {
        this.listQuestions = listQuestions;
        this.context = context;
        this.questionItemClickListener = questionItemClickListener;
    }

    @NonNull
    @Override
    public RecylerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_questionnaire,parent,false);
        // This holder's constructor takes the context first and the view second, the reverse of
        // the other adapters.
        return new RecylerViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecylerViewHolder recylerViewHolder, final int position) {
        if(!listQuestions.isEmpty()){


            final QuestionInterview questionInterview = listQuestions.get(position) ;
            if(questionInterview != null){
                // Created on every bind and shared by all buttons of this question, so
                // multiple-choice selections collect in one list handed to the listener. It starts
                // with the answers already selected, since a single-choice tap rebinds every row.
                final ArrayList<Reponse> listReponses = new ArrayList<>();
                recylerViewHolder.questionName.setText(questionInterview.getIntitule());
                // A recycled row still holds the buttons of the question it showed before.
                recylerViewHolder.linearBtnResponse.removeAllViews();

                // A null or empty choice list leaves the row with the title and no buttons.
                if(questionInterview.getChoixPossibles() != null && questionInterview.getChoixPossibles().size() > 0){


                    for (final Reponse reponse : questionInterview.getChoixPossibles()
                    ) {
                        final Button button = new Button(context) ;


                        // The height of 70 and the margins and padding are raw pixels, and
                        // setTextSize(13) is in sp. Every button is as wide as its text.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 70);
                        layoutParams.setMargins(5,15,5,15);
                        button.setLayoutParams(layoutParams);
                        button.setAllCaps(false);
                        button.setPadding(25,0,25,0);
                        button.setTextColor(context.getResources().getColor(R.color.grisFonce));
                        button.setTextSize(13);
                        button.setText(reponse.getNom());
                        if (reponse.isSelected()) {
                            // The list grows as the loop runs, so each button's callback sees only
                            // the answers selected so far. For example, with choices A (selected),
                            // B and C (selected), B's callback gets [A], and by the end of the
                            // loop the same list holds [A, C].
                            listReponses.add(reponse);
                        }

                        // The button is added to the layout before the callback runs, so the
                        // listener receives a button already in the row.
                        recylerViewHolder.linearBtnResponse.addView(button);

                        if(questionInterview.getTypeDeReponse() == 1){
                            // Passes the position captured at bind time, not the tap-time adapter
                            // position.
                            questionItemClickListener.onMultipleReponseItemClick(position, questionInterview, reponse, listReponses, button );

                        }else if(questionInterview.getTypeDeReponse() == 2){
                            questionItemClickListener.onUniqueReponseItemClick(position, questionInterview, reponse, button);
                        }

                    }

                }





            }
        }

    }

    @Override
    public int getItemCount() {
        return listQuestions.size();
    }


    public class RecylerViewHolder extends RecyclerView.ViewHolder{

        Context context ;
        TextView questionName ;

        LinearLayout linearBtnResponse ;

        public RecylerViewHolder(Context context, @NonNull View itemView) {
            super(itemView);
            this.context = context ;
            questionName = itemView.findViewById(R.id.question_name) ;

            linearBtnResponse = itemView.findViewById(R.id.linear_btn_response);
        }
    }
}
