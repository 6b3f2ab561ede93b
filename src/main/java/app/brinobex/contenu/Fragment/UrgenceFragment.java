/*
 * Two-level emergency browser that loads active questions from the Firebase node UrgenceKobo,
 * lists them, and on a click replaces the list with that question's choices. getQuestions feeds
 * updateListQuestions, question clicks go through loadChoix, and a choice click opens
 * UrgenceActivity with the chosen Choix. The depth counter, raised by loadChoix and lowered by
 * toggleView, is shared with onBackPressed, so back first returns from the choices to the
 * questions and only then goes to MainActivity. linear_title serves as the header of the choice
 * view and as its back control.
 */
package app.brinobex.contenu.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.ChoixItemClickListener;
import app.brinobex.contenu.Adapter.ChoixRecyclerAdapter;
import app.brinobex.contenu.Adapter.QuestionItemClickListener;
import app.brinobex.contenu.Adapter.QuestionRecyclerAdapter;
import app.brinobex.contenu.Entity.Choix;
import app.brinobex.contenu.Entity.Question;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.UrgenceActivity;
import app.brinobex.contenu.Utils.SessionManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class UrgenceFragment extends Fragment implements QuestionItemClickListener, ChoixItemClickListener, MainActivity.OnBackPressedListner {

    private View view;
    private RecyclerView recyclerView, recyclerView_choix;
    private ArrayList<Question> listQuestions;
    private View linear_progress, linear_title;
    private TextView txt_nom_question;
    private SessionManager sessionManager;
    /**
     * Last question whose choices were displayed; it is only written and logged in loadChoix.
     */
    private Question qcmChoosed = null;
    /**
     * 0 while the question list shows, 1 after a question with choices has been opened.
     */
    private int depth = 0;

    public UrgenceFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_urgence, container, false);

        setHasOptionsMenu(true);

        sessionManager = new SessionManager(getActivity());

        bindViews();

        getQuestions();

        linear_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleView();
            }
        });

        return view;
    }

    private void toggleView() {
        /// Get PreviousView
        if(depth >= 1) {
            depth--;
        }

        // Restores the question list and hides the choice list and its header, reversing the
        // visibility changes made in loadChoix.
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView_choix.setVisibility(View.GONE);
        linear_title.setVisibility(View.GONE);
    }

    private void bindViews() {
        recyclerView = view.findViewById(R.id.recyclerview_urgences);
        recyclerView_choix = view.findViewById(R.id.recyclerview_urgences_choices);
        linear_title = view.findViewById(R.id.linear_choice);
        txt_nom_question = view.findViewById(R.id.txt_nom_question);
        linear_progress = view.findViewById(R.id.linear_progress);
    }

    private void getQuestions() {
        linear_progress.setVisibility(View.VISIBLE);
        DatabaseReference questionRef = FirebaseDatabase.getInstance().getReference("UrgenceKobo");
        // Asks Firebase to keep this node synchronized locally even while no listener is attached.
        questionRef.keepSynced(true);
        // Only children whose etat equals 1 match. addValueEventListener delivers the current
        // result and then fires again on every later change, so the list is rebuilt each time.
        questionRef.orderByChild("etat").equalTo(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A new list replaces the old one only when matches exist. Otherwise listQuestions
                // keeps its earlier value, which is null before the first load, and
                // updateListQuestions leaves the screen as it is.
                if(snapshot.exists()) {
                    listQuestions = new ArrayList<>();
                    for(DataSnapshot child : snapshot.getChildren()) {
                        Question question = child.getValue(Question.class);
                        listQuestions.add(question);
                    }
                }
                updateListQuestions(listQuestions);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read only hides the progress indicator and leaves the list
                // untouched.
                linear_progress.setVisibility(View.GONE);
            }
        });
    }

    private void updateListQuestions(ArrayList<Question> listQuestions) {
        // Null or empty input is ignored, so the progress indicator is hidden here only once at
        // least one question has arrived.
        if(listQuestions != null && listQuestions.size() > 0) {
            linear_progress.setVisibility(View.GONE);
            // getActivity returns null once the fragment is detached, which can happen because
            // this runs from an asynchronous database callback.
            if(getActivity() != null) {
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                recyclerView.setLayoutAnimation(controller);
            }

            QuestionRecyclerAdapter adapter = new QuestionRecyclerAdapter(listQuestions, getActivity(), this);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQuestionItemClick(int position, Question questionChoisi) {
        loadChoix(questionChoisi);
    }

    private void loadChoix(Question questionChoisi) {
        // Clicking a question without choices does nothing: depth stays unchanged and the question
        // list stays visible.
        if(questionChoisi.getChoices() != null && questionChoisi.getChoices().size() > 0) {
            // Raised before the views switch, so onBackPressed sees depth 1 and calls toggleView
            // instead of leaving the screen.
            depth++;
            recyclerView.setVisibility(View.GONE);
            recyclerView_choix.setVisibility(View.VISIBLE);
            linear_title.setVisibility(View.VISIBLE);
            txt_nom_question.setText(questionChoisi.getQuestion());

            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_slide_bottom);
            recyclerView_choix.setLayoutAnimation(controller);

            ChoixRecyclerAdapter choixRecyclerAdapter = new ChoixRecyclerAdapter((ArrayList<Choix>) questionChoisi.getChoices(), getActivity(), this);

            recyclerView_choix.setNestedScrollingEnabled(false);
            recyclerView_choix.setAdapter(choixRecyclerAdapter);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView_choix.setLayoutManager(linearLayoutManager);

            choixRecyclerAdapter.notifyDataSetChanged();

            qcmChoosed = questionChoisi;
            Log.d("QCM", " " + qcmChoosed);
        }
    }

    @Override
    public void onChoixItemClick(int position, Choix choixItem) {
        Intent intent = new Intent(getActivity(), UrgenceActivity.class);
        // Passing the Choix as an Intent extra requires it to be Serializable or Parcelable.
        intent.putExtra("choix", choixItem);
        startActivity(intent);
    }

    @Override
    public boolean onBackPressed() {
        // At depth 0 back goes to MainActivity, and at depth 1 it returns to the question list.
        // True is returned in every case, including any other depth, where nothing else happens.
        if(depth == 0) {
            Intent i = new Intent(getActivity(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if(depth == 1) {
            toggleView();
        }
        return true;
    }
}
