/*
 * Shows the active themes from the Firebase Realtime Database "themes" node in a two-column grid,
 * lets the user toggle them, then sends the user on to GroupActivity. onCreate reads the user from
 * the "user" intent extra, binds the views and shows the user's name and avatar. It then starts a
 * live query, and each of its callbacks rebuilds the grid's adapter. Each tap flips the theme's
 * selected flag, stores the chosen list on the user, writes the whole user under "users" and saves
 * it to the session. The query listener kept in themesRef and listener is detached in onDestroy.
 */
package app.brinobex.contenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.ThemeItemClickListener;
import app.brinobex.contenu.Adapter.ThemeRecyclerAdapter;
import app.brinobex.contenu.Entity.Theme;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ThemesActivity extends AppCompatActivity implements ThemeItemClickListener {

    ThemeRecyclerAdapter themeRecyclerAdapter;
    private ArrayList<Theme> listThemes;
    private ArrayList<Theme> listThemesChoosed;
    SessionManager sessionManager;
    TreeSet<Theme> setThemes;
    User user;

    View linear_progress;
    ImageView btnRetour;
    ImageView img_avatar;
    TextView txt_identifiant;
    Button btnSuivant;
    RecyclerView recyclerview_themes;

    //Suivi Parcours Utilisareur
    private UserJourney userJourney;

    private DatabaseReference themesRef;
    private ValueEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);
        sessionManager = new SessionManager(this);
        userJourney = new UserJourney(this);
        listThemesChoosed = new ArrayList<>();
        user = new User();
        setThemes = new TreeSet<>();
        // This replaces the empty User created above. If the extra is missing, user is null and
        // setInfos leaves the header unchanged.
        user  = (User) getIntent().getSerializableExtra("user");
        // bindViews must run before setInfos and getThemes, because both use the view fields it
        // assigns.
        bindViews();
        setInfos();
        getThemes();
        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Page selection de themes pour le Tchat", "Click sur le bouton retour");
                finish();
            }
        });

        btnSuivant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Page selection de themes pour le Tchat", "Click sur le bouton suivant");
                // The session copy is saved again here so GroupActivity and the session agree on
                // the same user and themes.
                sessionManager.saveUser(user);
                startActivity(new Intent(ThemesActivity.this, GroupActivity.class).putExtra("user",user));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The themes listener stays active until removed, so it is removed when the screen closes.
        if (themesRef != null && listener != null) {
            themesRef.removeEventListener(listener);
        }
    }

    private void setInfos() {
        if(user != null){
            txt_identifiant.setText(user.getName());
            // Glide shows ic_user_profil until the avatar URL has loaded.
            GlideApp.with(this).load(user.getAvatarUrl()).placeholder(R.drawable.ic_user_profil).into(img_avatar);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_up);
            img_avatar.startAnimation(animation);
        }
    }

    private void bindViews(){
        //LinearLayout
        linear_progress = findViewById(R.id.linear_progress);
        //ImageView
        btnRetour = findViewById(R.id.btn_retour);
        img_avatar = findViewById(R.id.img_avatar);
        //TextView
        txt_identifiant = findViewById(R.id.txt_identifiant);
        //Button
        btnSuivant = findViewById(R.id.btn_suivant);
        //RecyclerView
        recyclerview_themes = findViewById(R.id.recyclerview_groupes);

    }

    private void getThemes() {
        linear_progress.setVisibility(View.VISIBLE);
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("themes");
        // keepSynced keeps a local copy of the "themes" node, so the query can be answered from
        // the cache as well as from the server.
        mDatabase.keepSynced(true);
        // only active themes (etat == 1)
        themesRef = mDatabase;
        // equalTo(1.0) matches etat as a number. The listener returned here is kept in a field so
        // onDestroy can remove it.
        listener = mDatabase.orderByChild("etat").equalTo(1.0).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The listener fires again on every change until the screen closes. If nothing
                // matches, listThemes keeps its last value, or null before the first match.
                if (snapshot.exists()) {
                    listThemes = new ArrayList<>();
                    for (DataSnapshot dataSnapshot_theme : snapshot.getChildren()) {
                        Theme theme = dataSnapshot_theme.getValue(Theme.class);
                        listThemes.add(theme);
                    }
                }
                // This runs even when the snapshot is empty. updateListThemes ignores a null or
                // empty list, so the progress view stays visible until some theme matches.
                updateListThemes(listThemes);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a cancelled query only the progress view is hidden. Whatever grid was already
                // shown stays as it is.
                linear_progress.setVisibility(View.GONE);
            }
        });
    }

    private void updateListThemes(ArrayList<Theme> listtheme) {
        if (listtheme != null && listtheme.size() > 0) {
            linear_progress.setVisibility(View.GONE);
            // Each data change builds a new adapter over new Theme objects taken from the
            // snapshot. listThemesChoosed keeps the objects that were chosen earlier.
            themeRecyclerAdapter = new ThemeRecyclerAdapter(listtheme, this, ThemesActivity.this);
            recyclerview_themes.setNestedScrollingEnabled(false);
            recyclerview_themes.setAdapter(themeRecyclerAdapter);
            // Span count 2 gives two themes per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            recyclerview_themes.setLayoutManager(gridLayoutManager);
            themeRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onThemeItemClick(int position, Theme theme, View v) {
        // The selection state lives on the Theme object, which the adapter also holds. That is why
        // notifyDataSetChanged below redraws the toggle.
        boolean isSelected = theme.isSelected();
        /*
        Add Or Remove themes selected to theme user
        **/
        if (isSelected) {
            // remove finds the theme through Theme.equals.
            listThemesChoosed.remove(theme);
        } else {
            listThemesChoosed.add(theme);
        }
        theme.setSelected(!isSelected); // toggle original

        if (listThemesChoosed != null && !listThemesChoosed.isEmpty()) {
            btnSuivant.setVisibility(View.VISIBLE);
            // Copying through a LinkedHashSet drops duplicates by equals and hashCode and keeps
            // the tap order. For example, [A, B, A] becomes [A, B].
            Set<Theme> hashSet = new LinkedHashSet<>(listThemesChoosed);
            listThemesChoosed = new ArrayList<>(hashSet);
        }

        // This is reached when a removal has emptied the list, and it hides the next button again.
        if (listThemesChoosed != null && listThemesChoosed.size() == 0) {
            btnSuivant.setVisibility(View.GONE);
        }
        user.setmThemes(listThemesChoosed);
        themeRecyclerAdapter.notifyDataSetChanged();

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference databaseRef = database.getReference("users");
        String key = user.getUid();
        user.setUid(key);
        Map<String, Object> userUpdate = new HashMap<>();
        // The map key is the uid, so updateChildren sets the whole users/<uid> child to the
        // serialized user rather than single fields. The write's result is not awaited.
        userUpdate.put(key, user);
        databaseRef.updateChildren(userUpdate);

        // The session copy is kept in step with the database write after every toggle.
        sessionManager.saveUser(user);
    }
}
