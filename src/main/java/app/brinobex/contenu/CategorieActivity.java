/*
 * Shows the Firebase categories whose "etat" is 1 as a two-column grid, and lets the user open one
 * to see its sub-categories in a list on the same screen. getCategories keeps a live query whose
 * listener rebuilds the grid on each change, and onDestroy detaches it. Clicking a category that
 * has sub-categories hides the grid and shows a header with its name and picture above the
 * sub-category list. It also remembers that category. Clicking the header goes back to the grid.
 * Clicking a sub-category opens LinkedCategoryActivity with both the sub-category and the
 * remembered category.
 */
package app.brinobex.contenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.CategorieItemClickListener;
import app.brinobex.contenu.Adapter.CategorieRecyclerAdapter;
import app.brinobex.contenu.Adapter.SousCategorieItemClickListener;
import app.brinobex.contenu.Adapter.SousCategorieRecyclerAdapter;
import app.brinobex.contenu.Entity.Categorie;
import app.brinobex.contenu.Entity.SousCategorie;
import app.brinobex.contenu.Utils.GlideApp;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Objects;

public class CategorieActivity extends AppCompatActivity implements CategorieItemClickListener, SousCategorieItemClickListener {
    private RecyclerView recyclerView, recyclerView_sous_categorie;
    ArrayList<Categorie> listCategories;
    ArrayList<SousCategorie> sousCategories;
    FirebaseAuth auth ;
    /**
     * Set only when a category with sub-categories is opened; the sub-category list becomes
     * visible only then, so its clicks always find this field set.
     */
    private Categorie categorieChoosed;
    private View linear_title;
    private ImageView img_categorie;
    private Toolbar toolbar;
    private TextView txt_nom_categorie;
    private ImageView btn_retour;
    View linear_progress;
    /**
     * Kept so onDestroy can detach the listener from the same query it was added to.
     */
    private Query query;
    private ValueEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Catégories");
        }


        auth = FirebaseAuth.getInstance();
        auth.getCurrentUser();

        bindViews();
        getCategories();

        // The header acts as the way back from the sub-category list to the category grid.
        linear_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView_sous_categorie.setVisibility(View.GONE);
                linear_title.setVisibility(View.GONE);
            }
        });

        // Any tap on the toolbar closes the screen.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.recyclerview_categories);
        recyclerView_sous_categorie = findViewById(R.id.recyclerview_sous_categories);
        linear_title = findViewById(R.id.linear_title);
        img_categorie = findViewById(R.id.img_categorie);
        txt_nom_categorie = findViewById(R.id.txt_nom_categorie);
        toolbar =  findViewById(R.id.my_toolbar);
        linear_progress = findViewById(R.id.linear_progress);
    }

    private void getCategories() {
        // Stays visible until the first snapshot or a failure arrives.
        linear_progress.setVisibility(View.VISIBLE);
        DatabaseReference mref = FirebaseDatabase.getInstance().getReference("categories");
        // keepSynced keeps a local copy of "categories" up to date, so later reads can be served
        // from it.
        mref.keepSynced(true);
        // equalTo(1.0) matches children whose etat is numerically 1.
        query = mref.orderByChild("etat").equalTo(1.0);

        // A value listener fires again on every change, so the list and its adapter are rebuilt
        // each time the data changes. It is removed in onDestroy.
        listener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
               // When nothing matches, the list is empty.
               listCategories = new ArrayList<>();
               if (dataSnapshot.exists()) {
                   for (DataSnapshot ds : dataSnapshot.getChildren()) {
                       // Each matching child is mapped onto a Categorie by the Firebase client.
                       Categorie categorie = ds.getValue(Categorie.class);
                       listCategories.add(categorie);
                   }
               }

                updateListCategories(listCategories);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On failure only the spinner is hidden, and any grid already shown stays as it
                // was.
                linear_progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A new adapter is made on each call, so the grid always reflects the latest snapshot.
     */
    private void updateListCategories(ArrayList<Categorie> listCategories) {
        if (listCategories != null ) {
            if (listCategories.size() > 0) {

                linear_progress.setVisibility(View.GONE);
                CategorieRecyclerAdapter categorieRecyclerAdapter = new CategorieRecyclerAdapter(listCategories, this, this);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(categorieRecyclerAdapter);
                // Recyclerview Layout type
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                categorieRecyclerAdapter.notifyDataSetChanged();
            } else {
                linear_progress.setVisibility(View.GONE);
                // Clearing the adapter empties the grid when no category matches any more.
                recyclerView.setAdapter(null);
            }
        }
    }

    private void loadSousCategories(Categorie categorie) {
        // A category with a null or empty sub-category list does nothing on click.
        if (categorie.getSouscategories() != null && categorie.getSouscategories().size() > 0) {
            recyclerView.setVisibility(View.GONE);
            recyclerView_sous_categorie.setVisibility(View.VISIBLE);
            linear_title.setVisibility(View.VISIBLE);
            txt_nom_categorie.setText(categorie.getNom());
            String url_photo = categorie.getUrlPhoto();

            GlideApp.with(Objects.requireNonNull(this)).load(url_photo).into(img_categorie);
            // The slide animation plays as the sub-category list lays out its rows.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_slide_bottom);
            recyclerView_sous_categorie.setLayoutAnimation(controller);

            SousCategorieRecyclerAdapter sousCategorieRecyclerAdapter = new SousCategorieRecyclerAdapter((ArrayList<SousCategorie>) categorie.getSouscategories(), this, this);
            recyclerView_sous_categorie.setNestedScrollingEnabled(false);
            recyclerView_sous_categorie.setAdapter(sousCategorieRecyclerAdapter);
            // Recyclerview Layout type
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView_sous_categorie.setLayoutManager(linearLayoutManager);
            sousCategorieRecyclerAdapter.notifyDataSetChanged();
            categorieChoosed = categorie;
        }
     }

    @Override
    public void onCategorieItemClick(int position, Categorie categorie) {
        loadSousCategories(categorie);
    }

    @Override
    public void onSousCategorieItemClick(int position, SousCategorie sousCategorie) {

        Intent intent = new Intent(this, LinkedCategoryActivity.class);
        intent.putExtra("sousCategorie", sousCategorie);
        intent.putExtra("categorie", categorieChoosed);
        // Tells LinkedCategoryActivity that it was opened from this screen.
        intent.putExtra("from", "categorie");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the value listener would keep firing and rebuilding views after the screen
        // is gone.
        if (query != null && listener != null) {
            query.removeEventListener(listener);
        }
    }

}
