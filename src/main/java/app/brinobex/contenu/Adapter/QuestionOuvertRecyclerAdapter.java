/*
 * Lists open questions, one item_question_ouvert row each, showing the question title above a text
 * field. The adapter handles no input itself. Every bind passes the question and that row's
 * EditText to the listener, which attaches whatever input handling it needs. The list given to the
 * constructor is used directly for the count and positions.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.QuestionInterview;
import app.brinobex.contenu.R;

import java.util.ArrayList;

public class QuestionOuvertRecyclerAdapter extends RecyclerView.Adapter <QuestionOuvertRecyclerAdapter.RecylerViewHolder> {

    private ArrayList<QuestionInterview> listQuestions ;
    private Context context ;
    private QuestionInterViewItemClickListener questionItemClickListener ;

    //Constructeur
    public QuestionOuvertRecyclerAdapter(ArrayList<QuestionInterview> listQuestions, Context context, QuestionInterViewItemClickListener questionItemClickListener) {
        this.listQuestions = listQuestions;
        this.context = context;
        this.questionItemClickListener = questionItemClickListener;
    }

    @NonNull
    @Override
    public RecylerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the constructor's context instead of the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.item_question_ouvert,parent,false);
        return new RecylerViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecylerViewHolder recylerViewHolder, int position) {
        // A null entry is skipped, so the row keeps its previous title and field.
        if(!listQuestions.isEmpty()){


            final QuestionInterview questionInterview = listQuestions.get(position) ;
            if(questionInterview != null){

                recylerViewHolder.questionName.setText(questionInterview.getIntitule());

                // Called on every bind, including rebinding a recycled row, so the same EditText
                // can reach the listener again with a different question. The adapter never clears
                // the field's text.
                questionItemClickListener.onQuestionSaisieReponse(questionInterview, recylerViewHolder.edtResponse);



            }
        }

    }

    @Override
    public int getItemCount() {
        return listQuestions.size();
    }


    /**
     * Declared as an inner class, so each holder also keeps a reference to its adapter.
     */
    public class RecylerViewHolder extends RecyclerView.ViewHolder{

        Context context ;
        TextView questionName ;

        EditText edtResponse ;

        public RecylerViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            this.context = context ;

            edtResponse = itemView.findViewById(R.id.edt_saisi_response) ;
            questionName = itemView.findViewById(R.id.question_name);


        }
    }

}
