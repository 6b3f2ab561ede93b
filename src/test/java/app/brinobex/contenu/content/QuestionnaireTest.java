/*
 * Robolectric tests of the questionnaire. storeQuestionnaire puts one active questionnaire with
 * two choice questions and one open question in the fixture database; starting MainActivity and
 * waiting about two seconds brings up a popup, whose answer button starts QuestionnaireActivity.
 * The tests check that a full answer is saved under "interviews" and ends the asking, that an
 * unanswered question is refused, that rebinding a row does not duplicate its buttons, and that
 * "don't ask again" holds after the popup is closed.
 */
package app.brinobex.contenu.content;

import static app.brinobex.contenu.Fixtures.contenu;
import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.listeners;
import static app.brinobex.contenu.Fixtures.read;
import static app.brinobex.contenu.Fixtures.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.QuestionnaireActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Entity.QuestionInterview;
import app.brinobex.contenu.Entity.QuestionnaireInterview;
import app.brinobex.contenu.Entity.Reponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The questionnaire: HomeFragment's popup, answering it, and not being asked again. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    private static void storeQuestionnaire() {
        // A content in the feed alongside the questionnaire.
        store(contenu("c1", 3));
        Map<String, QuestionInterview> questions = new HashMap<>();
        // Per the assertions below, q1 is saved as a single "reponse", q2 keeps a "reponses" list
        // of several choices, and q3, with no answers listed, takes free text.
        questions.put("q1", new QuestionInterview("q1", 2, "Utile ?", 1, "", "", null, Arrays.asList(
                new Reponse("r1", false, "Oui", 1, "", "", false), new Reponse("r2", false, "Non", 1, "", "", false))));
        questions.put("q2", new QuestionInterview("q2", 1, "Sujets ?", 1, "", "", null, Arrays.asList(
                new Reponse("r3", false, "Santé", 1, "", "", false), new Reponse("r4", false, "Nutrition", 1, "", "", false))));
        questions.put("q3", new QuestionInterview("q3", 3, "Une idée ?", 1, "", "", null, null));
        QuestionnaireInterview questionnaire = new QuestionnaireInterview();
        questionnaire.setUid("quest1");
        questionnaire.setIsActive(true);
        questionnaire.setQuestions(questions);
        db("questionnaireInterviews").child("quest1").setValue(questionnaire);
    }

    /** Starts the app and waits the two seconds after which the feed asks; null when it does not ask. */
    private static Dialog startAndWaitForThePopup(MainActivity[] main) {
        // Counted first, so a popup left from an earlier start in the same test is not taken for a
        // new one.
        int shown = ShadowDialog.getShownDialogs().size();
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Only a rise in the count means this start showed a popup.
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    /**
     * Finds the answer button under the row whose question text matches; only rows currently laid
     * out are searched, and a missing answer fails the test.
     */
    private static Button choice(QuestionnaireActivity activity, String question, String answer) {
        RecyclerView list = activity.findViewById(R.id.recyclerview_reponse);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.question_name)).getText().toString().equals(question)) {
                LinearLayout buttons = row.findViewById(R.id.linear_btn_response);
                for (int j = 0; j < buttons.getChildCount(); j++) {
                    Button button = (Button) buttons.getChildAt(j);
                    if (button.getText().toString().equals(answer)) {
                        return button;
                    }
                }
            }
        }
        throw new AssertionError("no answer " + answer + " to " + question);
    }

    private static QuestionnaireActivity answerFromThePopup() {
        storeQuestionnaire();
        MainActivity[] main = new MainActivity[1];
        Dialog popup = startAndWaitForThePopup(main);
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.btn_repondre).performClick();
        // The popup's answer button must start QuestionnaireActivity, whose intent is then used to
        // build it.
        Intent started = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), started.getComponent().getClassName());
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class, started).setup().get();
        idle();
        return activity;
    }

    @Test
    public void answeringThePopupsQuestionnaireSavesTheInterviewAndStopsAsking() {
        QuestionnaireActivity activity = answerFromThePopup();

        // Santé is chosen before and Nutrition after the other answer and an idle; both are
        // expected to be saved, in click order.
        choice(activity, "Sujets ?", "Santé").performClick();
        choice(activity, "Utile ?", "Oui").performClick();
        idle();
        choice(activity, "Sujets ?", "Nutrition").performClick();
        ((EditText) ((RecyclerView) activity.findViewById(R.id.recyclerview_reponse_ouvert)).getChildAt(0)
                .findViewById(R.id.edt_saisi_response)).setText("Plus de vidéos");
        // Sending with every question answered writes the interview.
        activity.findViewById(R.id.btn_send_response_question).performClick();
        idle();

        Map<?, ?> interview = (Map<?, ?>) ((Map<?, ?>) read("interviews").getValue()).values().iterator().next();
        assertEquals("quest1", interview.get("uidQuestionnaire"));
        Map<?, ?> answers = (Map<?, ?>) interview.get("questionnaires");
        assertEquals("Oui", ((Map<?, ?>) answers.get("q1")).get("reponse"));
        assertEquals("Plus de vidéos", ((Map<?, ?>) answers.get("q3")).get("reponse"));
        List<String> chosen = new ArrayList<>();
        for (Object reponse : (List<?>) ((Map<?, ?>) answers.get("q2")).get("reponses")) {
            chosen.add((String) ((Map<?, ?>) reponse).get("nom"));
        }
        assertEquals(Arrays.asList("Santé", "Nutrition"), chosen);
        // A saved interview closes the screen.
        assertTrue(activity.isFinishing());
        // Starting the app again shows no popup.
        assertNull(startAndWaitForThePopup(new MainActivity[1]));
    }

    @Test
    public void sendingWithAnUnansweredQuestionIsRefused() {
        QuestionnaireActivity activity = answerFromThePopup();
        choice(activity, "Utile ?", "Oui").performClick();
        idle();
        choice(activity, "Sujets ?", "Santé").performClick();
        EditText idea = ((RecyclerView) activity.findViewById(R.id.recyclerview_reponse_ouvert)).getChildAt(0)
                .findViewById(R.id.edt_saisi_response);
        // Typing then clearing leaves the open answer empty, which counts as unanswered.
        idea.setText("Plus");
        idea.setText("");

        activity.findViewById(R.id.btn_send_response_question).performClick();
        idle();

        assertEquals("Veuillez répondre toutes les questions.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtvw)).getText().toString());
        assertNull(read("interviews").getValue());
        // Nothing is written and the screen stays open for the missing answer.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRowBoundAgainShowsItsAnswersOnce() {
        QuestionnaireActivity activity = answerFromThePopup();
        RecyclerView list = activity.findViewById(R.id.recyclerview_reponse);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder bound twice to the same position, as a recycled row would be.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);

        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 0);

        // The question at position 0 has two answers; a count of 2 rather than 4 shows the second
        // bind replaced the buttons instead of adding more.
        assertEquals(2, ((LinearLayout) holder.itemView.findViewById(R.id.linear_btn_response)).getChildCount());
    }

    @Test
    public void dontAskAgainIsKeptWhenThePopupIsClosed() {
        storeQuestionnaire();
        // Forty more contents so the feed has a next page to load while the popup is open.
        for (int i = 10; i < 50; i++) {
            store(contenu("c" + i, 3));
        }
        MainActivity[] main = new MainActivity[1];
        Dialog popup = startAndWaitForThePopup(main);
        int listeners = listeners();
        // The next page of the feed while the popup is open.
        ContentFeedTest.scrollToBottom(main[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Loading that page with the popup open leaves the listener count unchanged.
        assertEquals(listeners, listeners());

        popup.findViewById(R.id.ne_plus_demander).performClick();
        // The box is ticked first, then the popup is closed with its cancel button rather than by
        // answering.
        popup.findViewById(R.id.btn_cancel_dialog).performClick();
        assertFalse(popup.isShowing());

        // The choice is kept, so the next start shows no popup.
        assertNull(startAndWaitForThePopup(new MainActivity[1]));
    }
}
