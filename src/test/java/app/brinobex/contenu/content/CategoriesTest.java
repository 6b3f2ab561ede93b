/*
 * Tests the categories screen reached from the home toolbar and the contents list of a
 * sub-category. Each test writes categories under categories/<key> and contents via store, then
 * opens CategorieActivity through openCategories. It then taps a category and a sub-category, or
 * changes the database while the screen is open. openCategories returns the controller so a test
 * can end the screen and compare Fixtures.listeners() before and after.
 */
package app.brinobex.contenu.content;

import static app.brinobex.contenu.Fixtures.contenu;
import static app.brinobex.contenu.Fixtures.db;
import static app.brinobex.contenu.Fixtures.idle;
import static app.brinobex.contenu.Fixtures.listeners;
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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Browsing the categories, then the contents of a sub-category. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * Builds a category with one SousCategorie per name, in the given order, without writing it;
     * the caller writes it under categories/<key>.
     */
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

    /** Taps the categories button of the home toolbar and opens the screen it starts. */
    private static ActivityController<CategorieActivity> openCategories() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        // ic_btn_retour on the home toolbar is what starts CategorieActivity here, as the
        // assertion below checks.
        main.findViewById(R.id.ic_btn_retour).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CategorieActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CategorieActivity> controller = Robolectric.buildActivity(CategorieActivity.class, started).setup();
        idle();
        return controller;
    }

    @Test
    public void aSubCategoryOfACategoryListsItsContents() {
        db("categories").child("k1").setValue(categorie("Santé", 1, "Paludisme", "Vaccination"));
        db("categories").child("k2").setValue(categorie("Bien-être", 1, "Nutrition"));
        db("categories").child("k3").setValue(categorie("Archives", 0, "Ancien"));
        // c3 is filed under "paludisme" in lower case. The expected titles below include it, so
        // the sub-category match ignores case, while c2 under Vaccination is left out.
        store(contenu("c1", 3, "Paludisme"), contenu("c2", 1, "Vaccination"), contenu("c3", 4, "paludisme"));
        CategorieActivity categories = openCategories().get();
        RecyclerView grid = categories.findViewById(R.id.recyclerview_categories);
        // Archives has etat 0, so only the other two fill the grid.
        assertEquals(2, grid.getAdapter().getItemCount());

        // Tapping Santé shows its sub-categories on the same screen, under the category's name.
        row(grid, R.id.txt_nom, "Santé").performClick();
        idle();
        RecyclerView sousCategories = categories.findViewById(R.id.recyclerview_sous_categories);
        assertEquals(View.VISIBLE, sousCategories.getVisibility());
        assertEquals("Santé", text(categories, R.id.txt_nom_categorie));
        row(sousCategories, R.id.txt_nom, "Paludisme").performClick();

        Intent started = shadowOf(categories).getNextStartedActivity();
        assertEquals(LinkedCategoryActivity.class.getName(), started.getComponent().getClassName());
        LinkedCategoryActivity linked = Robolectric.buildActivity(LinkedCategoryActivity.class, started).setup().get();
        idle();
        // The titles are compared as sets, so the order in which the contents arrive does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList("Titre c1", "Titre c3")),
                new HashSet<>(texts(linked.findViewById(R.id.recyclerview_media), R.id.txt_titre)));
    }

    @Test
    public void theGridShowsTheActiveCategoriesUntilTheScreenEnds() {
        db("categories").child("k3").setValue(categorie("Archives", 0, "Ancien"));
        ActivityController<CategorieActivity> controller = openCategories();
        CategorieActivity categories = controller.get();
        RecyclerView grid = categories.findViewById(R.id.recyclerview_categories);
        // With only an inactive category, loading ends with the progress view hidden.
        assertEquals(View.GONE, categories.findViewById(R.id.linear_progress).getVisibility());

        // A category written while the screen is open appears in the grid, and setting its etat to
        // 0 removes it again, so the grid follows changes to the database.
        db("categories").child("k1").setValue(categorie("Santé", 1, "Paludisme"));
        idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        db("categories").child("k1").setValue(categorie("Santé", 0, "Paludisme"));
        idle();
        assertEquals(0, texts(grid, R.id.txt_nom).size());

        // Destroying the screen must lower the count from Fixtures.listeners() by exactly one.
        int listeners = listeners();
        controller.pause().stop().destroy();
        assertEquals(listeners - 1, listeners());
    }
}
