/*
 * Covers screens and adapters outside the chat home: MainChatActivity, GroupChatActivity,
 * TchatActivityOld, NotificationChatActivity, PaginationActivity and three post adapters built
 * directly. rebound binds one view holder to several positions in turn to check that a reused row
 * resets its views. post builds a Post that is not stored. oldPost stores such a post under posts,
 * the node the pagination tests seed. Several tests compare Fixtures.listeners() before a screen
 * and after its teardown. The adapter test runs the same checks over all three adapters, then
 * checks duplicate removal on a shown list.
 */
package app.brinobex.contenu.forum;

import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.PaginatePostRecylerAdapter;
import app.brinobex.contenu.Adapter.PaginationAdapter;
import app.brinobex.contenu.Adapter.PostRecyclerAdapter;
import app.brinobex.contenu.Adapter.PostRecyclerAdapterOld;
import app.brinobex.contenu.Entity.Groupe;
import app.brinobex.contenu.Entity.Post;
import app.brinobex.contenu.Entity.Tchat.PostDto;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Fixtures;
import app.brinobex.contenu.GroupChatActivity;
import app.brinobex.contenu.MainChatActivity;
import app.brinobex.contenu.NotificationChatActivity;
import app.brinobex.contenu.PaginationActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.TchatActivityOld;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The other screens of the forum jobs, started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /** One row of a list, bound to the item at each position in turn, as a recycled row is. */
    @SuppressWarnings("unchecked")
    static View rebound(RecyclerView.Adapter adapter, ViewGroup list, int... positions) {
        // The view type comes from the first position only, and every later position is bound into
        // this same holder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(positions[0]));
        for (int position : positions) {
            // Each bind overwrites the one before it, so the returned row shows the last position
            // plus anything the earlier bindings set that the last one did not reset.
            adapter.bindViewHolder(holder, position);
        }
        // The holder is never added to list, which serves only as the parent passed to
        // createViewHolder.
        return holder.itemView;
    }

    /** A post of the posts node by this author (null: none), not stored. */
    static Post post(String uid, Groupe g, String auteurUid, String texte) {
        Post post = new Post();
        post.setUid(uid);
        post.setGroupe(g);
        post.setTexte(texte);
        // Every post gets the same date, so callers that need an order set their own date
        // afterwards.
        post.setDateCrea(1500000000000L);
        post.setEtat(1);
        // A null author leaves auteur unset, which is how the anonymous reply in the adapter test
        // is built.
        if (auteurUid != null) {
            User auteur = new User();
            auteur.setUid(auteurUid);
            auteur.setName("Auteur " + auteurUid);
            post.setAuteur(auteur);
        }
        return post;
    }

    @Test
    public void mainChatShowsPostsAndOpensGroupsAndNotifications() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        ForumData.member("ado@test.sn", mine);
        ForumData.post("p0", mine, "x", "Ce message a été supprimé", 500);
        // p0 is closed by writing the flag after the post is stored.
        db("postchats/p0/close").setValue(true);
        ForumData.post("p1", mine, "x", "Bonjour", 1000);
        int listeners = Fixtures.listeners();
        ActivityController<MainChatActivity> screen = Robolectric.buildActivity(MainChatActivity.class).setup();
        MainChatActivity chat = screen.get();
        idle();
        RecyclerView posts = chat.findViewById(R.id.recyclerview_posts);
        // p0 (500) comes before p1 (1000), so this screen lists posts in ascending order of that
        // value.
        assertEquals(Arrays.asList("Ce message a été supprimé", "Bonjour"), Fixtures.texts(posts, R.id.txt_post));
        // the row of the closed post, recycled for the open one, shows its options again
        assertEquals(View.VISIBLE, rebound(posts.getAdapter(), posts, 0, 1).findViewById(R.id.linear_onpress_options).getVisibility());

        // The menu is exercised by calling onOptionsItemSelected with a RoboMenuItem, without
        // inflating a menu.
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_groups));
        assertEquals(GroupChatActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_notifications));
        assertEquals(NotificationChatActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // back from those screens, then closed
        screen.pause().stop().restart().start().resume().pause().stop().destroy();
        assertEquals(listeners, Fixtures.listeners());
    }

    @Test
    public void groupChatAndTheOldChatHomeShowMyGroupsAndSuggestedOnes() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        ForumData.groupe("g2", "Sport");
        ForumData.member("ado@test.sn", mine);
        GroupChatActivity groups = Robolectric.buildActivity(GroupChatActivity.class).setup().get();
        idle();
        assertEquals(Arrays.asList("Santé"), Fixtures.texts(groups.findViewById(R.id.recyclerview_groupes), R.id.txt_nom));
        assertEquals(Arrays.asList("Sport"), Fixtures.texts(groups.findViewById(R.id.recyclerview_groupes_suggeres), R.id.txt_nom));

        // Counted after GroupChatActivity is built and never torn down, so only TchatActivityOld's
        // own registrations are measured.
        int listeners = Fixtures.listeners();
        ActivityController<TchatActivityOld> screen = Robolectric.buildActivity(TchatActivityOld.class).setup();
        TchatActivityOld old = screen.get();
        TabLayout tabs = old.findViewById(R.id.tablayout);
        // Switching 1, 0, 1 shows the groups tab twice, and the one-item lists below prove that
        // nothing was added twice.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        idle();
        assertEquals(Arrays.asList("Santé"), Fixtures.texts(old.findViewById(R.id.recyclerview_groupes), R.id.txt_nom));
        assertEquals(Arrays.asList("Sport"), Fixtures.texts(old.findViewById(R.id.recyclerview_groupes_suggeres), R.id.txt_nom));
        assertEquals(View.VISIBLE, old.findViewById(R.id.txt_mes_groupes).getVisibility());
        assertEquals(View.VISIBLE, old.findViewById(R.id.txt_groupes_suggeres).getVisibility());
        screen.pause().stop().restart().start().resume().pause().stop().destroy();
        assertEquals(listeners, Fixtures.listeners());
    }

    @Test
    public void notificationChatShowsTheEmptyStateThenTheNotifications() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        User user = ForumData.member("ado@test.sn", mine);
        ActivityController<NotificationChatActivity> screen = Robolectric.buildActivity(NotificationChatActivity.class).setup();
        NotificationChatActivity notifs = screen.get();
        idle();
        // With no notifications, the empty state shows and the progress view is gone.
        assertEquals(View.VISIBLE, notifs.findViewById(R.id.linear_no_notifs).getVisibility());
        assertEquals(View.GONE, notifs.findViewById(R.id.linear_progress_notification).getVisibility());

        PostDto post = ForumData.post("p1", mine, user.getUid(), "Bonjour", 1000);
        NotificationsTest.notif(user.getUid(), "n1", "vient d'aimer votre publication", post, 2000);
        idle();
        // The first notification swaps the empty state for the list container.
        assertEquals(View.VISIBLE, notifs.findViewById(R.id.linear_notification).getVisibility());
        assertEquals(View.GONE, notifs.findViewById(R.id.linear_no_notifs).getVisibility());

        // back from another screen, the list still follows the notifications
        screen.pause().stop().restart().start().resume();
        NotificationsTest.notif(user.getUid(), "n2", "a répondu à votre publication", post, 3000);
        idle();
        // n2 at 3000 comes before n1 at 2000.
        assertEquals(Arrays.asList("a répondu à votre publication", "vient d'aimer votre publication"),
                Fixtures.texts(notifs.findViewById(R.id.recyclerview_notifs), R.id.txt_notif));

        notifs.<RecyclerView>findViewById(R.id.recyclerview_notifs).getChildAt(0).performClick();
        idle();
        PostDto opened = (PostDto) shadowOf(notifs).getNextStartedActivity().getSerializableExtra("post");
        // The post was stored with the user as author, and the opened post carries that author.
        assertEquals(user.getUid(), opened.getAuteur().getUid());
    }

    /** A post of the older model by a1, stored under posts/uid. */
    private static void oldPost(String uid, Groupe g, String texte, long dateCrea) {
        Post post = post(uid, g, "a1", texte);
        // Replaces the fixed date from post so the caller sets the order.
        post.setDateCrea(dateCrea);
        db("posts").child(uid).setValue(post);
    }

    @Test
    public void paginationShowsTheOlderPostsOfMyGroups() {
        Groupe mine = ForumData.groupe("g1", "Santé", "m1");
        Groupe other = ForumData.groupe("g2", "Sport");
        ForumData.member("ado@test.sn", mine);
        for (Groupe g : new Groupe[]{mine, other}) {
            // One post per group, both with the default date, and only the one in the member's
            // group may show.
            db("posts").child("old" + g.getUid()).setValue(post("old" + g.getUid(), g, "a1", "Ancien dans " + g.getNom()));
        }
        Post moderated = post("mod", mine, "m1", "Ce message a été supprimé");
        // At 1400000000000, older than the default 1500000000000, so it is listed second: newest
        // first here.
        moderated.setDateCrea(1400000000000L);
        moderated.setClose(true);
        db("posts/mod").setValue(moderated);
        PaginationActivity pages = Robolectric.buildActivity(PaginationActivity.class).setup().get();
        idle();
        RecyclerView list = pages.findViewById(R.id.main_recycler);
        assertEquals(Arrays.asList("Ancien dans Santé", "Ce message a été supprimé"), Fixtures.texts(list, R.id.txt_post));
        // the row of the moderator's closed post, recycled for a member's open post
        View row = rebound(list.getAdapter(), list, 1, 0);
        assertEquals(View.GONE, row.findViewById(R.id.ic_icon_badge).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.linear_onpress_options).getVisibility());
    }

    @Test
    public void postListsNoScreenUsesShowEachPostOnARecycledRowAndDropRepeats() {
        Groupe mine = ForumData.groupe("g1", "Santé", "m1");
        Post moderated = post("p1", mine, "m1", "Fermé");
        moderated.setClose(true);
        // A post with no group, bound second to check a row left over from the closed post.
        Post withoutGroup = post("p2", null, "a2", "Ouvert");
        // A reply with no author whose parent is the closed post.
        Post anonymous = post("r1", mine, null, "Réponse anonyme");
        anonymous.setParent(moderated);
        Post liked = post("r2", mine, "me", "Ma réponse");
        liked.setParent(withoutGroup);
        // likes is a map field. This one entry from a2 is what makes "1 personne" in the text
        // checked below.
        liked.likes.put("a2", true);
        ArrayList<Post> posts = new ArrayList<>(Arrays.asList(moderated, withoutGroup, anonymous, liked));
        // A FrameLayout is enough as a parent for inflation, because these rows are never shown.
        ViewGroup list = new FrameLayout(RuntimeEnvironment.getApplication());
        // This adapter takes its posts through setPosts, and the other two take them through their
        // constructors.
        PaginatePostRecylerAdapter paginate = new PaginatePostRecylerAdapter(list.getContext(), "me", null, null);
        paginate.setPosts(posts);
        for (RecyclerView.Adapter<?> adapter : Arrays.asList(paginate,
                new PostRecyclerAdapter(posts, list.getContext(), "me", null, null),
                new PostRecyclerAdapterOld(posts, list.getContext(), "me", null, null))) {
            // one row for the moderator's closed post, then for an open post without a group
            View row = rebound(adapter, list, 0, 1);
            assertEquals(View.GONE, row.findViewById(R.id.ic_icon_badge).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.linear_onpress_options).getVisibility());
            // No comment count is set on these posts, so the count reads 0.
            assertEquals("0 réponse", Fixtures.text(row, R.id.txt_nbre_reponse));
            // one row for a reply without an author, then for my own reply that was liked
            row = rebound(adapter, list, 2, 3);
            assertEquals("1 personne a aimé votre réponse", Fixtures.text(row, R.id.txt_actu_text));
        }

        // a shown list that loses its repeated post
        RecyclerView shown = new RecyclerView(list.getContext());
        shown.setLayoutManager(new LinearLayoutManager(shown.getContext()));
        PaginationAdapter pagination = new PaginationAdapter(shown.getContext());
        shown.setAdapter(pagination);
        Post other = post("p3", mine, "a3", "Autre");
        // moderated is added at positions 0 and 2.
        pagination.addAll(Arrays.asList(moderated, other, moderated));
        Fixtures.layout(shown);
        pagination.removeDuplicatePost();
        // The result is Fermé then Autre, not Autre then Fermé, so the later repeat at position 2
        // is the one removed and the order is kept.
        assertEquals(Arrays.asList("Fermé", "Autre"), Fixtures.texts(shown, R.id.txt_post));
    }

    @Test
    public void paginationPagesThroughRecentPostsOnce() {
        Groupe mine = ForumData.groupe("g1", "Santé");
        Groupe other = ForumData.groupe("g2", "Sport");
        ForumData.member("ado@test.sn", mine);
        List<String> newestFirst = new ArrayList<>();
        for (int i = 33; i > 0; i--) {
            // For i = 33 the date is 1700000000000 + 33000, the newest, so the expected list runs
            // Post 33 down to Post 1.
            oldPost("p" + i, mine, "Post " + i, 1700000000000L + i * 1000L);
            newestFirst.add("Post " + i);
        }
        int before = Fixtures.listeners();
        PaginationActivity pages = Robolectric.buildActivity(PaginationActivity.class).setup().get();
        idle();
        // Dated 1700000100000, newer than every post in g1, but in a group the user has not
        // joined, so it must never appear.
        oldPost("x", other, "Ailleurs", 1700000100000L);
        RecyclerView list = pages.findViewById(R.id.main_recycler);
        // Each round lays the list out and advances the main looper by one second. The check below
        // requires all 33 posts, each once and in order.
        for (int page = 0; page < 5; page++) {
            Fixtures.layout(list);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(newestFirst, Fixtures.texts(list, R.id.txt_post));
        // Equal to the earlier count while the screen is still alive.
        assertEquals(before, Fixtures.listeners());
    }
}
