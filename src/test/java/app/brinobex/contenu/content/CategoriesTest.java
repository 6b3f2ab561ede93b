package app.brinobex.contenu.content;

import static app.brinobex.contenu.Fixtures.contenu;
import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.row;
import static app.brinobex.contenu.Fixtures.store;
import static app.brinobex.contenu.Fixtures.text;
import static app.brinobex.contenu.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.CategorieActivity;
import app.brinobex.contenu.LinkedCategoryActivity;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.Entity.Categorie;
import app.brinobex.contenu.Entity.SousCategorie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** C10 browsing the categories, then the contents of a sub-category. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    private static Categorie categorie(String nom, int etat, String... sousCategories) {
        List<SousCategorie> list = new ArrayList<>();
        for (String sous : sousCategories) {
            SousCategorie sousCategorie = new SousCategorie();
            sousCategorie.setNom(sous);
            list.add(sousCategorie);
        }
        Categorie categorie = new Categorie();
        categorie.setNom(nom);
        categorie.setEtat(etat);
        categorie.setSouscategories(list);
        return categorie;
    }

    @Test
    public void aSubCategoryOfACategoryListsItsContents() {
        db("categories").child("k1").setValue(categorie("Santé", 1, "Paludisme", "Vaccination"));
        db("categories").child("k2").setValue(categorie("Bien-être", 1, "Nutrition"));
        db("categories").child("k3").setValue(categorie("Archives", 0, "Ancien"));
        store(contenu("c1", 3, "Paludisme"), contenu("c2", 1, "Vaccination"), contenu("c3", 4, "paludisme"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        main.findViewById(R.id.ic_btn_retour).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CategorieActivity.class.getName(), started.getComponent().getClassName());
        CategorieActivity categories = Robolectric.buildActivity(CategorieActivity.class, started).setup().get();
        idle();
        RecyclerView grid = categories.findViewById(R.id.recyclerview_categories);
        assertEquals(2, grid.getAdapter().getItemCount());

        row(grid, R.id.txt_nom, "Santé").performClick();
        idle();
        RecyclerView sousCategories = categories.findViewById(R.id.recyclerview_sous_categories);
        assertEquals(View.VISIBLE, sousCategories.getVisibility());
        assertEquals("Santé", text(categories, R.id.txt_nom_categorie));
        row(sousCategories, R.id.txt_nom, "Paludisme").performClick();

        started = shadowOf(categories).getNextStartedActivity();
        assertEquals(LinkedCategoryActivity.class.getName(), started.getComponent().getClassName());
        LinkedCategoryActivity linked = Robolectric.buildActivity(LinkedCategoryActivity.class, started).setup().get();
        idle();
        assertEquals(new HashSet<>(Arrays.asList("Titre c1", "Titre c3")),
                new HashSet<>(texts(linked.findViewById(R.id.recyclerview_media), R.id.txt_titre)));
    }
}
