package app.brinobex.contenu;

import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Entity.Contenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheFeedOfContents() {
        for (int i = 1; i <= 3; i++) {
            Contenu contenu = new Contenu();
            contenu.setUid("c" + i);
            contenu.setTitre("Titre " + i);
            contenu.setType(3);
            contenu.setEtat(1);
            db("contenus").child("c" + i).setValue(contenu);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView feed = activity.findViewById(R.id.recyclerview_media);
        assertEquals(3, feed.getAdapter().getItemCount());
    }
}
