package app.brinobex.contenu;

import app.brinobex.contenu.Entity.SousCategorie;
import app.brinobex.contenu.Entity.Tag;

/**
 * The contents linked to the sub-category passed in the extra "sousCategorie": the contents
 * tagged with its name, as LinkedContentActivity shows them for a tag.
 */
public class LinkedCategoryActivity extends LinkedContentActivity {

    @Override
    protected Tag getTag() {
        SousCategorie sousCategorie = (SousCategorie) getIntent().getSerializableExtra("sousCategorie");
        return new Tag(sousCategorie.getNom(), null, 1);
    }
}
