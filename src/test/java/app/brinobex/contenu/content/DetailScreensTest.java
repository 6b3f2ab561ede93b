/*
 * Robolectric tests of the content detail screens. A screen gets its content either as the
 * "contenu" extra, as the feed passes it, or by uid with the "from" extra set to "partageContenu",
 * in which case it reads the content from the fixture database. The tests check the displayed
 * fields, glossary links in text articles, a pdf read from the folder named by the
 * "contenu.storage" system property, likes while signed in or out, sharing to other apps or into a
 * group, tag chips leading to LinkedContentActivity, and that closing a screen leaves the
 * fixtures' listener count where it started.
 */
package app.brinobex.contenu.content;

import static app.brinobex.contenu.Fixtures.contenu;
import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.listeners;
import static app.brinobex.contenu.Fixtures.read;
import static app.brinobex.contenu.Fixtures.restore;
import static app.brinobex.contenu.Fixtures.signedInUser;
import static app.brinobex.contenu.Fixtures.store;
import static app.brinobex.contenu.Fixtures.text;
import static app.brinobex.contenu.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import app.brinobex.contenu.ConnexionEmailActivity;
import app.brinobex.contenu.DetailContenuPdfActivity;
import app.brinobex.contenu.DetailContenuTexteActivity;
import app.brinobex.contenu.DetailContenuTexteSharedActivity;
import app.brinobex.contenu.DetailContenuVideoActivity;
import app.brinobex.contenu.GroupToPublishActivity;
import app.brinobex.contenu.LinkedContentActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Entity.Contenu;
import app.brinobex.contenu.Entity.Glossiere;
import app.brinobex.contenu.Entity.User;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The detail screens of a content, as the feed or a shared link opens them. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * A fresh folder for each test; guide writes the pdf into it.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * Read when the test instance is built, before guide changes the property; restoreStorage
     * passes it back after each test so the change does not reach other tests.
     */
    private final String storagePath = System.getProperty("contenu.storage");

    @After
    public void restoreStorage() {
        restore("contenu.storage", storagePath);
    }

    /** A content as the feed passes it: the "contenu" extra. */
    private static <T extends Activity> T open(Class<T> screen, Contenu contenu) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("contenu", contenu);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** A content known by its uid only, as a forum post's link or an incoming link opens it. */
    private static <T extends Activity> T openShared(Class<T> screen, String uid) {
        T activity = Robolectric.buildActivity(screen, shared(screen, uid)).setup().get();
        idle();
        return activity;
    }

    /**
     * The extras a shared link carries: only the uid, with "from" naming the share path.
     */
    private static Intent shared(Class<? extends Activity> screen, String uid) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("from", "partageContenu").putExtra("uidContenu", uid);
    }

    /**
     * Joins the chip texts, each followed by ';', so Santé and Vaccination give
     * "Santé;Vaccination;" and an empty group gives "".
     */
    private static String chips(ChipGroup group) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.append(((Chip) group.getChildAt(i)).getText()).append(';');
        }
        return names.toString();
    }

    /**
     * The drawable resource the like icon's background was created from, compared below with
     * ic_heart and ic_heart_filled.
     */
    private static int heart(Activity activity) {
        return shadowOf(activity.findViewById(R.id.img_like).getBackground()).getCreatedFromResId();
    }

    /**
     * A type 1 content with 3 likes and 1 share; a new object on each call, so the stored copy and
     * the opened copy are separate.
     */
    private static Contenu video() {
        Contenu video = contenu("c1", 1, "Santé", "Vaccination");
        video.setSource("xSante01");
        video.nbreLike = 3;
        video.nbrePartage = 1;
        return video;
    }

    private static String playerVideo(Activity activity) {
        // The test expects the player fragment's view to be a TextView whose text is the video
        // source.
        return ((TextView) activity.getFragmentManager().findFragmentById(R.id.youtube_player_fragment).getView())
                .getText().toString();
    }

    @Test
    public void videoScreenShowsTheContentAndPlaysItsVideo() {
        DetailContenuVideoActivity activity = open(DetailContenuVideoActivity.class, video());

        assertEquals("Titre c1", text(activity, R.id.txt_titre));
        assertEquals("3", text(activity, R.id.txt_nbre_like));
        assertEquals("1", text(activity, R.id.txt_nbre_partage));
        assertEquals("Santé;Vaccination;", chips(activity.findViewById(R.id.chip_group)));
        assertEquals("xSante01", playerVideo(activity));
    }

    @Test
    public void textScreenLinksGlossaryWordsToTheirDefinition() {
        // One glossary entry whose word appears once in the article below, so exactly one link is
        // expected.
        db("glossaires").child("g1").setValue(new Glossiere("g1", "paludisme", "Maladie des moustiques.", 1, 0, 0));
        Contenu texte = contenu("c1", 3);
        texte.setArticle("<p>Le paludisme se soigne.</p>");
        DetailContenuTexteActivity activity = open(DetailContenuTexteActivity.class, texte);

        TextView article = activity.findViewById(R.id.txt_article);
        // trim drops the line breaks that rendering a paragraph adds around its text.
        assertEquals("Le paludisme se soigne.", article.getText().toString().trim());
        ClickableSpan[] links = ((Spanned) article.getText()).getSpans(0, article.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // Calling the span directly stands in for a tap on the word.
        links[0].onClick(article);
        idle();

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Maladie des moustiques.",
                ((TextView) popup.findViewById(R.id.txt_definition_glossiere)).getText().toString());
    }

    /** Stores pdf/guide.pdf with the given number of pages. */
    private void guide(int pages) throws Exception {
        // mkdirs is needed when the folder is new; when guide is called again in the same test the
        // folder already exists and the file is overwritten.
        File folder = new File(storage.getRoot(), "pdf");
        folder.mkdirs();
        // The file holds one Pages object, then one Page object per page numbered from 2, so
        // guide(2) writes objects 1 to 3.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages >> endobj\n");
        for (int i = 0; i < pages; i++) {
            pdf.append(i + 2).append(" 0 obj << /Type /Page >> endobj\n");
        }
        // ISO_8859_1 writes each character as one byte.
        Files.write(new File(folder, "guide.pdf").toPath(), pdf.append("%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        // Points the screens at the temporary folder, so urlPdf "guide.pdf" is looked up under its
        // pdf subfolder.
        System.setProperty("contenu.storage", storage.getRoot().getPath());
    }

    @Test
    public void pdfScreenShowsTheFileFromStorageAndItsSheet() throws Exception {
        guide(2);
        Contenu contenu = contenu("c1", 4, "Santé");
        contenu.setUrlPdf("guide.pdf");
        contenu.nbreLike = 2;

        DetailContenuPdfActivity activity = open(DetailContenuPdfActivity.class, contenu);
        assertEquals(2, ((PDFView) activity.findViewById(R.id.pdfView)).getPageCount());

        // On the pdf screen the counts and chips are in a sheet the fab opens, not on the screen
        // itself.
        activity.findViewById(R.id.fab).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("2", ((TextView) sheet.findViewById(R.id.txt_nbre_like)).getText().toString());
        assertEquals("Santé;", chips(sheet.findViewById(R.id.chip_group)));
    }

    @Test
    public void aPdfOpenedByUidIsNotDownloadedAgainWhenItIsLiked() throws Exception {
        // Liking needs a signed-in user; signed out, a like only offers to sign in.
        signedInUser("ado@example.org");
        guide(2);
        Contenu contenu = contenu("c1", 4, "Santé");
        contenu.setUrlPdf("guide.pdf");
        store(contenu);
        DetailContenuPdfActivity activity = openShared(DetailContenuPdfActivity.class, "c1");
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        assertEquals(2, pdfView.getPageCount());

        // The file now has 3 pages; if the like made the screen read the file again the count
        // would change, so a count still 2 shows it kept the first copy.
        guide(3);
        activity.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_like).performClick();
        idle();
        // The stored content starts with no likes, so one like gives 1.
        assertEquals(1, read("contenus/c1").getValue(Contenu.class).nbreLike);
        assertEquals(2, pdfView.getPageCount());
    }

    @Test
    public void likeWhenSignedInTogglesTheLikeInTheDatabaseAndOnScreen() {
        User user = signedInUser("ado@example.org");
        store(video());
        DetailContenuVideoActivity activity = open(DetailContenuVideoActivity.class, video());

        activity.findViewById(R.id.linear_like).performClick();
        idle();
        // The first click adds: 3 becomes 4 and the user's uid is added to likes.
        assertEquals(4, read("contenus/c1").getValue(Contenu.class).nbreLike);
        assertTrue(read("contenus/c1").getValue(Contenu.class).likes.containsKey(user.getUid()));
        assertEquals("4", text(activity, R.id.txt_nbre_like));
        assertEquals(R.drawable.ic_heart_filled, heart(activity));

        activity.findViewById(R.id.linear_like).performClick();
        idle();
        // The second click takes the like back: 4 returns to 3 and the icon to its outline.
        assertEquals(3, read("contenus/c1").getValue(Contenu.class).nbreLike);
        assertEquals("3", text(activity, R.id.txt_nbre_like));
        assertEquals(R.drawable.ic_heart, heart(activity));
    }

    @Test
    public void likeWhenSignedOutOffersToSignIn() {
        store(video());
        // The text screen is opened with a type 1 content here; the like handling under test is
        // the same.
        DetailContenuTexteActivity activity = open(DetailContenuTexteActivity.class, video());

        activity.findViewById(R.id.linear_like).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.btn_connexion).performClick();

        assertEquals(ConnexionEmailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The stored count is still 3, so nothing was written before signing in.
        assertEquals(3, read("contenus/c1").getValue(Contenu.class).nbreLike);
    }

    @Test
    public void shareToOtherAppsSendsTheTitleAndTheLink() {
        signedInUser("ado@example.org");
        store(video());
        DetailContenuVideoActivity activity = open(DetailContenuVideoActivity.class, video());

        activity.findViewById(R.id.linear_partage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_social).performClick();
        idle();

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title on the first line and the link on the second.
        String[] lines = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals("Titre c1", lines[0]);
        Uri link = Uri.parse(lines[1]);
        assertEquals("contenu.page.link", link.getHost());
        // The link's "link" parameter carries the content's uid and type as path segments.
        assertEquals("https://content.example/c1/1", link.getQueryParameter("link"));
        // Sharing also raises the stored share count from 1 to 2.
        assertEquals(2, read("contenus/c1").getValue(Contenu.class).nbrePartage);
        assertEquals("2", text(activity, R.id.txt_nbre_partage));
    }

    @Test
    public void shareIntoAGroupOpensThePublishScreenWithTheMessage() {
        signedInUser("ado@example.org");
        store(video());
        DetailContenuVideoActivity activity = open(DetailContenuVideoActivity.class, video());

        activity.findViewById(R.id.linear_partage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_group).performClick();
        idle();

        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupToPublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("partageContenu", publish.getStringExtra("from"));
        String message = publish.getStringExtra("message");
        // The message given to the publish screen starts with the title and the same link host.
        assertTrue(message, message.startsWith("Titre c1\nhttps://contenu.page.link/"));
        // The message ends with the uid and type joined by the "//-//-//" marker.
        assertTrue(message, message.endsWith("//-//-//c1//-//-//1"));
        assertEquals(2, read("contenus/c1").getValue(Contenu.class).nbrePartage);
    }

    @Test
    public void aTagChipListsTheContentsOfThatTag() {
        // c2's tag is in lowercase, so listing both c1 and c2 shows the tag match ignores case; c3
        // has no Santé tag and stays out.
        store(contenu("c1", 3, "Santé"), contenu("c2", 4, "santé", "Nutrition"), contenu("c3", 3, "Nutrition"));
        DetailContenuTexteActivity detail = open(DetailContenuTexteActivity.class, contenu("c1", 3, "Santé"));

        ((ChipGroup) detail.findViewById(R.id.chip_group)).getChildAt(0).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(LinkedContentActivity.class.getName(), started.getComponent().getClassName());

        // Counted before the linked screen starts, so the check after destroy shows it removed
        // every listener it added.
        int listeners = listeners();
        ActivityController<LinkedContentActivity> controller = Robolectric.buildActivity(LinkedContentActivity.class, started).setup();
        LinkedContentActivity linked = controller.get();
        idle();
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Titre c1", "Titre c2")),
                new java.util.HashSet<>(texts(linked.findViewById(R.id.recyclerview_media), R.id.txt_titre)));
        // The results label ends with the tag name after a space.
        assertTrue(text(linked, R.id.textResultats).endsWith(" Santé"));

        controller.pause().stop().destroy();
        assertEquals(listeners, listeners());
    }

    @Test
    public void aForumPostsLinkOpensTheTextWithItsGlossaryLinks() {
        db("glossaires").child("g1").setValue(new Glossiere("g1", "paludisme", "Maladie des moustiques.", 1, 0, 0));
        Contenu texte = contenu("c1", 3, "Santé");
        texte.setArticle("<p>Le paludisme se soigne.</p>");
        store(texte);

        DetailContenuTexteActivity activity = openShared(DetailContenuTexteActivity.class, "c1");
        TextView article = activity.findViewById(R.id.txt_article);
        assertEquals("Le paludisme se soigne.", article.getText().toString().trim());
        assertEquals(1, ((Spanned) article.getText()).getSpans(0, article.length(), ClickableSpan.class).length);
    }

    @Test
    public void aVideoOpenedByUidPlaysAndCanBeLikedAndShared() {
        User user = signedInUser("ado@example.org");
        store(video());
        DetailContenuVideoActivity activity = openShared(DetailContenuVideoActivity.class, "c1");
        assertEquals("xSante01", playerVideo(activity));

        activity.findViewById(R.id.linear_like).performClick();
        idle();
        assertTrue(read("contenus/c1").getValue(Contenu.class).likes.containsKey(user.getUid()));
        assertEquals("4", text(activity, R.id.txt_nbre_like));
        assertEquals("Santé;Vaccination;", chips(activity.findViewById(R.id.chip_group)));

        activity.findViewById(R.id.linear_partage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_social).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aVideoLinkOpenedBeforeTheContentArrivesPlaysItWhenItComes() {
        DetailContenuVideoActivity activity = openShared(DetailContenuVideoActivity.class, "c1");
        // The content is stored only after the screen has opened and idled, so the screen must
        // pick it up when it arrives.
        store(video());
        idle();
        assertEquals("xSante01", playerVideo(activity));
    }

    @Test
    public void aScreenOpenedByUidKeepsOneChipPerTagAfterALikeAndLeavesNoListenerWhenClosed() {
        signedInUser("ado@example.org");
        store(contenu("c1", 3, "Santé"));
        int before = listeners();
        // The two video and text screens show the like row directly; the pdf screen has it in the
        // sheet the fab opens, so its root is switched to the sheet's view.
        for (Class<? extends Activity> screen : Arrays.asList(DetailContenuVideoActivity.class,
                DetailContenuTexteActivity.class, DetailContenuTexteSharedActivity.class, DetailContenuPdfActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, shared(screen, "c1")).setup();
            idle();
            View root = controller.get().getWindow().getDecorView();
            if (screen == DetailContenuPdfActivity.class) {
                root.findViewById(R.id.fab).performClick();
                root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            }
            root.findViewById(R.id.linear_like).performClick();
            idle();
            // Exactly one chip after the like means the refresh did not add the tag's chip a
            // second time.
            assertEquals(screen.getSimpleName(), "Santé;", chips(root.findViewById(R.id.chip_group)));

            controller.pause().stop().destroy();
            // The screen's name is the assertion message, so a failure shows which of the four
            // screens left a listener.
            assertEquals(screen.getSimpleName(), before, listeners());
        }
    }
}
