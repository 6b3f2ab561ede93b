/*
 * Drives MainActivity's search under Robolectric against three stored contents and two tags, one
 * of which has a variant. The @Before method writes the data and starts the activity. Each test
 * then calls openSearch, which taps the home toolbar's search action and returns the SearchView
 * from the separate search toolbar. Submitted queries are followed by waitForResults before the
 * result count, the listed titles or the empty-search message are read. Suggestion tests read the
 * adapter behind the search text field instead, and the voice test registers a fake speech
 * recognizer and feeds its result back to the activity.
 */
package app.brinobex.contenu.content;

import static app.brinobex.contenu.Fixtures.contenu;
import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.store;
import static app.brinobex.contenu.Fixtures.texts;
import static app.brinobex.contenu.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Entity.Contenu;
import app.brinobex.contenu.Entity.Tag;
import app.brinobex.contenu.Entity.VariantItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Searching the feed. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity activity;

    @Before
    public void storeContenusAndTagsThenStartTheApp() {
        // Only c1 and c2 get referencement words, so "moustique" can only point to c1 and "vaccin"
        // only to c2. c3 has no such words and no assertion below expects it.
        Contenu palu = contenu("c1", 3, "Paludisme");
        palu.setReferencement("paludisme moustique");
        Contenu vaccin = contenu("c2", 1, "Vaccination");
        vaccin.setReferencement("vaccin enfants");
        store(palu, vaccin, contenu("c3", 3, "Nutrition"));
        // This variant ties the word "malaria" to the tag named "Paludisme".
        // aTypedVariantBecomesItsTag depends on it when it expects the typed variant to be
        // replaced by that tag name.
        VariantItem variant = new VariantItem();
        variant.setNom("malaria");
        variant.setTagName("Paludisme");
        db("tags").child("t1").setValue(new Tag("Paludisme", "t1", 1, Collections.singletonList(variant)));
        db("tags").child("t2").setValue(new Tag("Vaccination", "t2", 1));
        // setup() takes the activity through create, start and resume, so each test begins on the
        // home screen with the data above already written.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the search action of the home toolbar of the app just started. */
    static SearchView openSearch(MainActivity activity) {
        // idle() runs before the tap and again after it, so the search toolbar looked up below is
        // the one the tap brought up.
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The flags argument 0 performs the menu action with no extra behaviour, as a plain tap on
        // the search icon would.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        idle();
        Toolbar searchToolbar = activity.findViewById(R.id.searchtoolbar);
        // The SearchView is the action view of an item in the search toolbar's menu, not the home
        // toolbar's menu. The cast throws ClassCastException if that action view is of another
        // type.
        return (SearchView) searchToolbar.getMenu().findItem(R.id.action_filter_search).getActionView();
    }

    private void waitForResults() {
        // Advances the main looper's clock by 2100 ms, so tasks posted with a delay up to that
        // long run before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    @Test
    public void showsTheMatchingContentsAndTheirCount() {
        SearchView search = openSearch(activity);
        // The search toolbar must be visible after openSearch, before any query is typed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchtoolbar).getVisibility());

        // true submits the query. "moustique" appears only in c1's referencement words, so one
        // result labelled "1 Résultat" is expected.
        search.setQuery("moustique", true);
        waitForResults();

        assertEquals("1 Résultat", ((TextView) activity.findViewById(R.id.textResultats)).getText().toString());
        // texts() collects the txt_titre text of each row in the list, and only c1's row may be
        // there.
        assertEquals(Collections.singletonList("Titre c1"), texts(activity.findViewById(R.id.recyclerview_media), R.id.txt_titre));
    }

    @Test
    public void saysSoWhenNothingMatches() {
        SearchView search = openSearch(activity);
        // "grippe" is in no title and no referencement words, so the empty-search view must show,
        // with the query at the end of its message.
        search.setQuery("grippe", true);
        waitForResults();

        TextView empty = activity.findViewById(R.id.empty_search);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Aucun résultat trouvé pour grippe", empty.getText().toString());
    }

    @Test
    public void typingBeforeAnyTagIsSavedLeavesTheSuggestionsWorking() throws InterruptedException {
        SearchView search = openSearch(activity); // the first start has no tags saved yet
        // false only types the text without submitting, so the suggestion path is exercised but
        // not the search itself.
        search.setQuery("pa", false);

        SearchView.SearchAutoComplete text = search.findViewById(R.id.search_src_text);
        // The condition needs the adapter to exist and hold zero items, that is, suggestions are
        // wired up while no tag is saved yet.
        waitFor(() -> text.getAdapter().getCount() == 0);
    }

    @Test
    public void aTypedVariantBecomesItsTag() {
        openSearch(activity); // the first start keeps the tags for the suggestions of the next ones
        // Only this second activity's SearchView is queried. The first activity is opened to
        // search once and then left alone.
        SearchView search = openSearch(Robolectric.buildActivity(MainActivity.class).setup().get());

        // No idle happens between typing and the checks below, so "malaria" must already have been
        // replaced by "Paludisme" when setQuery returns.
        search.setQuery("malaria", false);

        assertEquals("Paludisme", search.getQuery().toString());
        ListAdapter suggestions = ((SearchView.SearchAutoComplete) search.findViewById(R.id.search_src_text)).getAdapter();
        // Exactly one suggestion is expected: the tag the variant belongs to. Neither the variant
        // itself nor tag t2 may appear.
        assertEquals(1, suggestions.getCount());
        assertEquals("Paludisme", suggestions.getItem(0));
    }

    @Test
    public void voiceSearchHandsOffToTheRecognizerAndSearchesWhatItHeard() {
        openSearch(activity);
        // Robolectric's package manager resolves no activity for an intent unless one is
        // registered. Adding a ResolveInfo for ACTION_RECOGNIZE_SPEECH makes a recognizer look
        // installed, so the microphone button has an activity to start.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "org.example.voice";
        recognizer.activityInfo.name = "org.example.voice.Recognizer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

        activity.findViewById(R.id.btn_microphone).performClick();
        // getNextStartedActivityForResult returns the intent together with its request code, so
        // the result can be routed back to the same request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());

        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("vaccin")));
        // Delivers RESULT_OK with the heard words, as the recognizer would. The single word
        // "vaccin" matches only c2's referencement words, which gives one result.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, heard);
        waitForResults();

        assertEquals("1 Résultat", ((TextView) activity.findViewById(R.id.textResultats)).getText().toString());
        assertEquals(Collections.singletonList("Titre c2"), texts(activity.findViewById(R.id.recyclerview_media), R.id.txt_titre));
    }
}
