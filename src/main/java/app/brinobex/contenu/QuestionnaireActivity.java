/*
 * Shows a questionnaire passed in the launching intent as two lists, open questions (answer type
 * 3) and choice questions (other types), keeping only questions whose state is 1. As the adapters
 * report typed text and button taps, the activity records each answer in one of three maps keyed
 * by question uid, chosen by answer type: 1 goes to the multiple-choice map, 2 to the
 * single-choice map, 3 to the open map. The send button merges the maps and checks that every
 * displayed question has an entry. If so, it writes one Interview record under a new key of the
 * Firebase "interviews" node, marks the questionnaire as answered in the session and closes. Back
 * press asks for confirmation through a dialog.
 */
package app.brinobex.contenu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.QuestionInterViewItemClickListener;
import app.brinobex.contenu.Adapter.QuestionOuvertRecyclerAdapter;
import app.brinobex.contenu.Adapter.QuestionnaireRecyclerAdapter;
import app.brinobex.contenu.Entity.Interview;
import app.brinobex.contenu.Entity.QuestionInterview;
import app.brinobex.contenu.Entity.QuestionnaireInterview;
import app.brinobex.contenu.Entity.Reponse;
import app.brinobex.contenu.Entity.SauvegardeQuestionReponse;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The adapters call the three listener methods for each bound item and pass in their views; the
 * activity then attaches its own text and click listeners to those views.
 */
public class QuestionnaireActivity extends AppCompatActivity implements QuestionInterViewItemClickListener {

    /**
     * Read from the intent in onCreate; both question lists are built from its question map.
     */
    private QuestionnaireInterview questionnaireInterview;
    /**
     * Null until the loaders run; its size is the number of open answers the send button requires.
     */
    private ArrayList<QuestionInterview> listQuestionsOpens = null;
    /**
     * Its size is the number of single- and multiple-choice answers required on send.
     */
    private ArrayList<QuestionInterview> listQuestions = null;
    /**
     * All three maps are keyed by question uid, so a question holds at most one entry per map and
     * a newer answer replaces the older one.
     */
    private Map<String, SauvegardeQuestionReponse> mapMultipleChoosed = new HashMap<>();
    private Map<String, SauvegardeQuestionReponse> mapSigleleChoosed = new HashMap<>();
    private Map<String, SauvegardeQuestionReponse> mapQuestionOpen = new HashMap<>();
    private String uidQuestionnaire = null;

    private RecyclerView recyclerViewReponse;
    private RecyclerView recyclerViewQuestionOuvert;
    private Button btnSend;
    private Button btnCancel;
    /**
     * Holds the most recent EditText passed to onQuestionSaisieReponse; only that field gets the
     * empty-text error on send.
     */
    private EditText etdResponseSaisie;

    private View linearQuestion;
    private View linearProgress;

    private QuestionnaireRecyclerAdapter questionnaireRecyclerAdapter;
    private SessionManager sessionManager;

    /**
     * Becomes false the first time a type 1 answer is stored and is never set back to true.
     */
    private boolean isEmpty = true;

    private UserJourney userJourney;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);
        userJourney = new UserJourney(this);

        Intent intent = getIntent();
        sessionManager = new SessionManager(this);
        // The extra must be present, since its uid is read straight away on the next line.
        questionnaireInterview = (QuestionnaireInterview) intent.getSerializableExtra("questionnaireInterview");
        uidQuestionnaire = questionnaireInterview.getUid();

        // Views must be bound first because both loaders change view visibility and set adapters.
        bindViews();
        getQuestionnaireOuvert();
        getQuestionnaireWithResponse();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                userJourney.handleParcoursUser("Page Questionnaire", "Click sur le bouton annuler");
                finish();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (etdResponseSaisie != null && TextUtils.isEmpty(etdResponseSaisie.getText().toString())) {
                    etdResponseSaisie.setError("Veuillez saisir la réponse à cette question.");
                }
                // Each question's type routes it to a single map, so the merged map holds one
                // entry per answered question.
                Map<String, SauvegardeQuestionReponse> mapAllQuestionResponse = new HashMap<>();
                if (mapMultipleChoosed != null && mapMultipleChoosed.size() > 0) {
                    mapAllQuestionResponse.putAll(mapMultipleChoosed);

                }
                if (mapSigleleChoosed != null && mapSigleleChoosed.size() > 0) {
                    mapAllQuestionResponse.putAll(mapSigleleChoosed);
                }

                if (mapQuestionOpen != null && mapQuestionOpen.size() > 0) {
                    mapAllQuestionResponse.putAll(mapQuestionOpen);
                }

                // Example: with 3 open questions and only 2 entries in the open map, 3 > 2 and the
                // toast is shown instead of saving.
                if (listQuestionsOpens != null && mapQuestionOpen != null && (listQuestionsOpens.size() > mapQuestionOpen.size())) {
                    custumToast();
                } else if (listQuestions != null && (mapSigleleChoosed != null && mapMultipleChoosed != null) && (listQuestions.size() > mapMultipleChoosed.size() + mapSigleleChoosed.size())) {
                    // Example: 4 choice questions with 2 multiple and 1 single answer gives 4 > 3,
                    // so the toast is shown.
                    custumToast();
                } else if (!isEmpty && mapMultipleChoosed != null && (mapMultipleChoosed.size() == 0)) {

                    // Covers the case where a type 1 answer was stored and later all its choices
                    // were deselected, which removed its entry from the multiple map.
                    custumToast();
                } else {

                    // Reached only when every count check passes.
                    userJourney.handleParcoursUser("Page Questionnaire", "Click sur le bouton envoyer le questionnaire");
                    saveInterView(mapAllQuestionResponse);
                }


            }
        });


    }

    /**
     * Builds a long toast from the custom layout with a fixed message; all three failed checks in
     * the send handler use it.
     */
    private void custumToast() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_container));
        TextView txtView = (TextView) layout.findViewById(R.id.txtvw);
        txtView.setText("Veuillez répondre toutes les questions.");

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);

        toast.show();
    }


    /**
     * The open-answer EditText is not bound here; it arrives later through
     * onQuestionSaisieReponse.
     */
    private void bindViews() {

        btnSend = (Button) findViewById(R.id.btn_send_response_question);
        recyclerViewReponse = (RecyclerView) findViewById(R.id.recyclerview_reponse);
        recyclerViewQuestionOuvert = (RecyclerView) findViewById(R.id.recyclerview_reponse_ouvert);
        linearQuestion = findViewById(R.id.linear_question);
        linearProgress = findViewById(R.id.linear_progress);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
    }

    /**
     * recuperer les questions du questionnaire en vrifiant si c'est une question ouvert
     */

    private void getQuestionnaireOuvert() {

        // Both loaders switch from the progress view to the question view as soon as a
        // questionnaire exists, since the data is already in memory.
        if (questionnaireInterview != null) {
            linearQuestion.setVisibility(View.VISIBLE);
            linearProgress.setVisibility(View.GONE);
            listQuestionsOpens = getQuestionByQuestionnaire(questionnaireInterview, true);
            // With no matching questions, no adapter is set, so the recycler shows nothing.
            if (listQuestionsOpens != null && listQuestionsOpens.size() > 0) {
                QuestionOuvertRecyclerAdapter questionOuvertRecyclerAdapter = new QuestionOuvertRecyclerAdapter(listQuestionsOpens, this, this);
                recyclerViewQuestionOuvert.setNestedScrollingEnabled(false);
                recyclerViewQuestionOuvert.setAdapter(questionOuvertRecyclerAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerViewQuestionOuvert.setLayoutManager(layoutManager);
                questionOuvertRecyclerAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * recuperer les questions du questionnaire
     */

    private void getQuestionnaireWithResponse() {
        //recuperer les questions
        if (questionnaireInterview != null) {
            linearQuestion.setVisibility(View.VISIBLE);
            linearProgress.setVisibility(View.GONE);
            // Rebuilt on every single-choice click; the new list holds the same QuestionInterview
            // objects, so the selection flags stored on their Reponse objects carry over.
            listQuestions = getQuestionByQuestionnaire(questionnaireInterview, false);
            if (listQuestions != null && listQuestions.size() > 0) {
                questionnaireRecyclerAdapter = new QuestionnaireRecyclerAdapter(listQuestions, this, this);
                recyclerViewReponse.setNestedScrollingEnabled(false);
                recyclerViewReponse.setAdapter(questionnaireRecyclerAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerViewReponse.setLayoutManager(layoutManager);
                questionnaireRecyclerAdapter.notifyDataSetChanged();
            }

        }

    }


    /**
     * Open mode keeps questions with type 3 and state 1; the other mode keeps non-null questions
     * with any other type and state 1. Example: types 1, 3 and 2, all with state 1, give one open
     * question and two choice questions.
     */
    private ArrayList<QuestionInterview> getQuestionByQuestionnaire(QuestionnaireInterview questionnaireInterview, boolean isQuestionOuvert) {

        ArrayList<QuestionInterview> list = new ArrayList<>();
        if (questionnaireInterview != null && questionnaireInterview.getQuestions() != null && questionnaireInterview.getQuestions().values().size() > 0) {

            for (QuestionInterview value : questionnaireInterview.getQuestions().values()) {
                if (value != null && isQuestionOuvert) {
                        if (value.getTypeDeReponse() == 3 && (value.getEtat()==1)) {
                            list.add(value);
                        }
                    } else {
                    if (value != null && value.getTypeDeReponse() != 3 && (value.getEtat()==1)) {
                        list.add(value);

                    }

                }
            }
        }

        return list;
    }

    /**
     * Each bound open question registers a text watcher that keeps the open map in step with its
     * field.
     */
    @Override
    public void onQuestionSaisieReponse(QuestionInterview questionInterview, EditText editTextReponse) {

        if (editTextReponse != null) {
            etdResponseSaisie = editTextReponse;

            editTextReponse.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // Every change replaces the entry stored under this question's uid, so the
                    // latest text wins; clearing the field removes it, so the question is
                    // unanswered again.
                    questionInterview.setReponse(editTextReponse.getText().toString());
                    if (!TextUtils.isEmpty(questionInterview.getReponse())) {

                        Date date = new Date(System.currentTimeMillis());
                        // Both date fields get the same formatted time, and the choice list is
                        // null because the answer is free text.
                        SauvegardeQuestionReponse sauvegardeQuestionReponse = new SauvegardeQuestionReponse(questionInterview.getUid(), questionInterview.getIntitule(), questionInterview.getReponse(), formatage(date), formatage(date), null, questionInterview.getTypeDeReponse());
                        updateListSauvegarde(sauvegardeQuestionReponse, questionInterview.getTypeDeReponse());

                    } else {
                        removeItem(questionInterview.getUid(), mapQuestionOpen);
                    }


                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }


    /**
     * @param questionInterview definition de la questionpour la quelle le user va choisir son choix possibbles
     * @param reponse           definition de la reponse du user
     */

    @Override
    public void onUniqueReponseItemClick(int position, QuestionInterview questionInterview, Reponse reponse, Button btnReponse) {
        // Draws the button from the stored selection flag each time the item is bound, so
        // rebinding shows the current state.
        setImageIntoButton(btnReponse, reponse.isSelected());

        btnReponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toggle is overridden by deselectedButton, which sets the clicked choice to
                // selected and its siblings to unselected; a tap on an already chosen answer
                // therefore keeps it chosen.
                reponse.setSelected(!reponse.isSelected());
                Date date = new Date(System.currentTimeMillis());
                deselectedButton(questionInterview.getChoixPossibles(), reponse, btnReponse);
                // The entry stores the chosen answer's name, so a later tap on another choice
                // replaces it under the same question uid.
                SauvegardeQuestionReponse sauvegardeQuestionReponse = new SauvegardeQuestionReponse(questionInterview.getUid(), questionInterview.getIntitule(), reponse.getNom(), formatage(date), formatage(date), null, questionInterview.getTypeDeReponse());
                // Recreating the adapter redraws every choice button from the updated flags.
                getQuestionnaireWithResponse();
                questionnaireRecyclerAdapter.notifyDataSetChanged();
                updateListSauvegarde(sauvegardeQuestionReponse, questionInterview.getTypeDeReponse());

            }
        });

    }

    @Override
    public void onMultipleReponseItemClick(int position, QuestionInterview questionInterview, Reponse reponse, List<Reponse> list, Button btnReponse) {

        // Unlike single choice, each button toggles on its own and the shared list collects every
        // selected Reponse.
        setImageIntoButton(btnReponse, reponse.isSelected());
        btnReponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                reponse.setSelected(!reponse.isSelected());
                setImageIntoButton(btnReponse, reponse.isSelected());
                if (reponse.isSelected()) {
                    updateItemResponse(reponse, list);
                    Date date = new Date(System.currentTimeMillis());
                    // The stored entry refers to the list itself rather than a name, so later
                    // additions or removals on that list are reflected in the saved entry.
                    SauvegardeQuestionReponse sauvegardeQuestionReponse = new SauvegardeQuestionReponse(questionInterview.getUid(), questionInterview.getIntitule(), null, formatage(date), formatage(date), list, questionInterview.getTypeDeReponse());
                    updateListSauvegarde(sauvegardeQuestionReponse, questionInterview.getTypeDeReponse());


                } else {
                    btnReponse.setTextColor(getResources().getColor(R.color.grisFonce));
                    removeItemReponse(reponse, list);
                    // Once the last choice is deselected, the question's entry is dropped, so it
                    // counts as unanswered again.
                    if (list.size() == 0) {
                        removeItem(questionInterview.getUid(), mapMultipleChoosed);
                    }
                }

            }
        });


    }

    /**
     * Mettre à jour les réponses choisi ddans la map
     */
    private void updateListSauvegarde(SauvegardeQuestionReponse sauvegardeQuestionReponse, int typeReponse) {

        if (sauvegardeQuestionReponse != null) {

            // Any type other than 1, 2 or 3 is ignored and the answer is not recorded.
            if (typeReponse == 1) {
                // pour les questions avec des checkbox possibbles
                mapMultipleChoosed.put(sauvegardeQuestionReponse.getUid(), sauvegardeQuestionReponse);
                isEmpty = false;
            } else if (typeReponse == 2) {
                // pour les questions avec radiobuttons possibles

                mapSigleleChoosed.put(sauvegardeQuestionReponse.getUid(), sauvegardeQuestionReponse);

            } else if (typeReponse == 3) {
                //pour les questions ouvert

                mapQuestionOpen.put(sauvegardeQuestionReponse.getUid(), sauvegardeQuestionReponse);
            }
        }


    }

    /**
     * Choisir le fond du bouton selon l'etat selectionne
     */
    private void setImageIntoButton(Button btnReponse, boolean selected) {

        // The unselected branch leaves the text colour unchanged; the multiple-choice handler sets
        // it to grey itself.
        if (selected) {
            btnReponse.setBackground(getResources().getDrawable(R.drawable.btn_rounded_primary));
            btnReponse.setTextColor(getResources().getColor(R.color.white));
        } else {
            btnReponse.setBackground(getResources().getDrawable(R.drawable.bg_default_response));
        }
    }

    /**
     * Deselectionner le boutton si il n'est pas checké
     */
    private void deselectedButton(List<Reponse> list, Reponse reponse, Button btnReponse) {

        // Selection is matched by uid, so exactly one choice of the question ends up selected.
        for (Reponse reponseItem : list) {

            if (reponseItem.getUid().equals(reponse.getUid())) {
                reponseItem.setSelected(true);
                setImageIntoButton(btnReponse, true);
            } else {
                reponseItem.setSelected(false);
                setImageIntoButton(btnReponse, false);
            }

        }

    }


    /**
     * A null uid is ignored, leaving the map unchanged.
     */
    private void removeItem(String questionUid, Map<String, SauvegardeQuestionReponse> map) {
        if (questionUid != null)
            map.remove(questionUid);
    }

    /**
     * The contains check stops the same answer from being added twice when it is selected again.
     */
    private void updateItemResponse(Reponse reponse, List<Reponse> list) {
        if (list != null && !list.contains(reponse))
            list.add(reponse);
    }

    /**
     * Removal uses equals on Reponse; nothing happens if the answer is not in the list.
     */
    private void removeItemReponse(Reponse reponse, List<Reponse> list) {
        if (list != null && list.size() > 0) {
            list.remove(reponse);
        }
    }

    private String formatage(Date dateAPartirDeLaquelle) {
        // hh is the 12-hour clock with no AM/PM marker, so 14:05:09 is written as 02:05:09, and
        // the month is not padded, so March is written as 3. A new formatter is created on every
        // call.
        SimpleDateFormat SECOND_DATE_FORMAT = new SimpleDateFormat("dd/M/yyyy hh:mm:ss", Locale.FRENCH);
        String formatedDate = SECOND_DATE_FORMAT.format(dateAPartirDeLaquelle);
        return formatedDate;
    }

    /***Sauvegarder les reponses à la question et Envoyer les reponses Au database***/
    private void saveInterView(Map<String, SauvegardeQuestionReponse> map) {
        // With no answers or no questionnaire uid, nothing is written and no message is shown.
        if (map != null && map.size() > 0) {

            if (uidQuestionnaire != null) {

                DatabaseReference interviewsRef = FirebaseDatabase.getInstance().getReference("interviews");
                String key = null;

                // The key comes from a push on the interviews node, with a random UUID used when
                // push returns no key.
                if (interviewsRef.push().getKey() != null) {
                    key = interviewsRef.push().getKey();
                } else {
                    key = UUID.randomUUID().toString();
                }
                if (key != null) {
                    // The button shows the sending text and stops taking clicks while the write is
                    // being set up.
                    btnSend.setText(R.string.envoi_en_cours);
                    btnSend.setClickable(false);
                    Date date = new Date(System.currentTimeMillis());
                    // The interview id is the current time in milliseconds as a string, and both
                    // date fields get the same formatted time.
                    Interview interviewSwik = new Interview(System.currentTimeMillis() + "", getCurrentUser(), formatage(date), formatage(date), map, uidQuestionnaire);
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put(key, interviewSwik);
                    // The write is started without a completion listener; the toast, the session
                    // update and finish follow straight away.
                    interviewsRef.updateChildren(childUpdates);

                    Toast.makeText(this, "Questionnaire envoyé", Toast.LENGTH_SHORT).show();

                    // Stores the questionnaire uid in the session as answered.
                    sessionManager.saveAnsweredQuestion(uidQuestionnaire);

                    finish();

                }
            }
        }
    }

    /**
     * Returns null when no user is saved; otherwise it clears the groups and themes on the user
     * object before the user is embedded in the interview.
     */
    private User getCurrentUser() {
        User user = null;

        if (sessionManager != null && sessionManager.getSavedUser() != null) {
            user = sessionManager.getSavedUser();
            user.setmGroupes(null);
            user.setmThemes(null);
        }
        return user;
    }


    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the activity by itself; only the dialog's
        // cancel button calls finish.
        Log.d("ONPAUSEMETHODE", "Onpause");
        final Dialog exitPromptDialog = new Dialog(this);
        exitPromptDialog.setContentView(R.layout.custum_dialog_exit);
        exitPromptDialog.show();
        if (!isFinishing()) {
            exitPromptDialog.show();

        }
        Button btnCancel = exitPromptDialog.findViewById(R.id.btn_cancel);
        Button btnRepondre = exitPromptDialog.findViewById(R.id.btn_repondre);

        // The answer button only dismisses the dialog, so the user stays on the questionnaire.
        btnRepondre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPromptDialog.dismiss();
            }
        });


        // This cancel button belongs to the dialog and shadows the activity field of the same
        // name; it finishes without saving.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

    }
}
