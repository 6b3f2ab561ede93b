/*
 * Lists questions as single text rows in item_question. A row tap is logged through UserJourney
 * and then forwarded to the QuestionItemClickListener with the position read at tap time and the
 * question bound to that row. The list passed to the constructor replaces the empty list from the
 * field initializer and is used directly.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Question;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Utils.UserJourney;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class QuestionRecyclerAdapter  extends RecyclerView.Adapter<QuestionRecyclerAdapter.RecyclerViewHolder> {

    private final QuestionItemClickListener questionItemClickListener;

    private UserJourney userJourney ;


    /**
     * The initializer's empty list is always replaced by the constructor argument.
     */
    private ArrayList<Question> arrayList = new ArrayList<>() ;

    Context ctx ;


    //Constructeur
    public QuestionRecyclerAdapter(ArrayList<Question> arrayList, Context ctx, QuestionItemClickListener questionItemClickListener) {
        this.arrayList = arrayList;
        this.ctx = ctx;
        this.questionItemClickListener =  questionItemClickListener;
    }


    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question,parent,false);
        return new RecyclerViewHolder(view , ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder viewHolder, int position) {
        if(!arrayList.isEmpty()){
            final Question item =arrayList.get(position) ;

            if(item != null){
                String nom = item.getQuestion() ;

                viewHolder.txt_nom.setText(nom);
                // Every row gets the same transition name, txt_nom.
                ViewCompat.setTransitionName(viewHolder.txt_nom ,"txt_nom" );


                // The listener captures the item from this bind. A recycled row gets a new
                // listener on each bind, replacing the previous one.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userJourney = new UserJourney(ctx);
                        userJourney.handleParcoursUser("Liste des questions dans les urgences",
                                "Click sur la question " +item.getQuestion()+"pour voir ses differentes choix ");

                        // getAdapterPosition is read at tap time, so the position reflects changes
                        // made after binding.
                        questionItemClickListener.onQuestionItemClick(viewHolder.getAdapterPosition(),item );

                    }
                });

            }

        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    public static class RecyclerViewHolder extends RecyclerView.ViewHolder  {

        TextView txt_nom ;

        Context ctx ;

        public RecyclerViewHolder(@NonNull final View itemView, Context ctx) {
            super(itemView);
            this.ctx = ctx ;

            txt_nom =  itemView.findViewById(R.id.txt_nom) ;



        }

    }

    /**
     * Takes epoch milliseconds as text and returns a relative phrase measured from now, at second
     * granularity. Null or the text "null" gives an empty string, and non-numeric text throws
     * NumberFormatException.
     */
    private CharSequence converteTimestamp(String milliseconds){
        if((milliseconds == null) || (milliseconds.equals("null"))) return "" ;
        return DateUtils.getRelativeTimeSpanString(Long.parseLong(milliseconds),
                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Produces French text such as 'le' day month year 'à' HH:mm:ss, using a new formatter on each
     * call.
     */
    private String formatage(Date date){
        SimpleDateFormat jourformat = new SimpleDateFormat("'le' dd MMMM yyyy '\u00e0' HH:mm:ss", Locale.FRENCH);
        String jourFormat = jourformat.format(date) ;
        return jourFormat;
    }


}
