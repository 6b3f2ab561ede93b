/*
 * Lets the user pick one of nine fixed avatars shown in a three-column grid, then gives the user a
 * name built from that avatar and saves it. A grid click loads the avatar into the preview image
 * and stores its URL on the user. It then calls generateIdentifiant, which sets the name, saves
 * the user through SessionManager and writes it under "users" in Firebase. The next button checks
 * that a name was generated. If the screen was opened with a "from" extra it just closes;
 * otherwise it opens ThemesActivity with the user. Each press of the next button is recorded
 * through UserJourney.
 */
package app.brinobex.contenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.AvatarItemClickListener;
import app.brinobex.contenu.Adapter.AvatarRecyclerAdapter;
import app.brinobex.contenu.Entity.Avatar;
import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.GlideApp;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AvatarActivity extends AppCompatActivity implements AvatarItemClickListener {
    RecyclerView recyclerView;
    View linear_progress;
    private ArrayList<Avatar> listAvatars;
    ImageView imageView;
    SessionManager sessionManager;
    /**
     * Stays null until an avatar is clicked; the next button treats it as the sign that a choice
     * was made.
     */
    String identifiant = null;
    User user;
    private UserJourney userJourney;
    Button btnSuivant;
    ImageView btnRetour;
    /**
     * Non-null when the caller passed a "from" extra; then the next button only closes this screen
     * instead of moving on to ThemesActivity.
     */
    String from = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);
        sessionManager = new SessionManager(this);
        userJourney = new UserJourney(this);
        user = new User();
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
            // Overwrites the User created above with the object passed under "user"; the avatar
            // click later writes the URL and name onto it.
            user = (User) intent.getSerializableExtra("user");
        }
        // Views must be bound before getAvatar, because updateListAvatars hides the progress view
        // and fills the recycler view.
        bindViews();
        getAvatar();
        btnSuivant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Page prendre un avatar", "Click sur le bouton suivant l'avatar a été choisi");
                // Without a clicked avatar the user stays on this screen and only sees the toast.
                if(identifiant != null) {
                    if(from != null)
                        finish();
                    else {
                        Intent intent = new Intent(AvatarActivity.this, ThemesActivity.class);
                        // Passes the user on so the next screen receives the chosen avatar URL and
                        // generated name.
                        intent.putExtra("user", user);
                        startActivity(intent);
                        finish();
                    }
                }
                else
                    Toast.makeText(AvatarActivity.this, "Veuillez choisir un avatar svp", Toast.LENGTH_LONG).show();
            }
        });

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews() {
        linear_progress = findViewById(R.id.linear_progress);
        recyclerView = findViewById(R.id.recyclerview_avatar);
        imageView = findViewById(R.id.imageView);
        btnSuivant = findViewById(R.id.btn_suivant);
        btnRetour = findViewById(R.id.btn_retour);
    }

    private void getAvatar() {

        Avatar one = new Avatar("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/avatars%2Fcanard.png?alt=media&token=YOUR_DOWNLOAD_TOKEN", "a", "canard", 1, 15666666666666L, 15666666666666L );
        Avatar two = new Avatar("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/avatars%2Fchat.png?alt=media&token=YOUR_DOWNLOAD_TOKEN", "b", "chat", 1,15666666666666L, 15666666666666L );
        Avatar three = new Avatar("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/avatars%2Fchien.png?alt=media&token=YOUR_DOWNLOAD_TOKEN", "c", "chien", 1,15666666666666L, 15666666666666L );
        Avatar four = new Avatar("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/avatars%2Felephant.png?alt=media&token=YOUR_DOWNLOAD_TOKEN", "d", "elephant", 1,15666666666666L, 15666666666666L );
        Avatar five = new Avatar("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/avatars%2Fgazelle.png?alt=media&token=YOUR_DOWNLOAD_TOKEN", "e", "gazelle", 1,15666666666666L, 15666666666666L );
        Avatar six = new Avatar("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/avatars%2Fgiraffe.png?alt=media&token=YOUR_DOWNLOAD_TOKEN", "f", "girafe", 1,15666666666666L, 15666666666666L );
        Avatar seven = new Avatar("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/avatars%2Flapin.png?alt=media&token=YOUR_DOWNLOAD_TOKEN", "g", "lapin", 1,15666666666666L, 15666666666666L );
        Avatar eight = new Avatar("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/avatars%2Fserpent.png?alt=media&token=YOUR_DOWNLOAD_TOKEN", "h", "serpent", 1,15666666666666L, 15666666666666L );
        Avatar nine = new Avatar("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/avatars%2Fzebre.png?alt=media&token=YOUR_DOWNLOAD_TOKEN", "i", "zebre", 1,15666666666666L, 15666666666666L );

        // The list is built in code, so the grid always holds these nine entries and the progress
        // view is hidden at once.
        listAvatars = new ArrayList<>();
        listAvatars.add(one);
        listAvatars.add(two);
        listAvatars.add(three);
        listAvatars.add(four);
        listAvatars.add(five);
        listAvatars.add(six);
        listAvatars.add(seven);
        listAvatars.add(eight);
        listAvatars.add(nine);
        updateListAvatars(listAvatars);
    }

    /**
     * Only a non-empty list is shown; for null or empty input the progress view stays visible and
     * no adapter is set.
     */
    private void updateListAvatars(ArrayList<Avatar> listAvatars) {
        if (listAvatars != null ) {
            if (listAvatars.size() > 0) {

                linear_progress.setVisibility(View.GONE);
                // Orders by getDateUpdate with the larger value placed first.
                Collections.sort(listAvatars, new Comparator<Avatar>() {
                    @Override
                    public int compare(Avatar e1, Avatar e2) {
                        if (e1.getDateUpdate() > e2.getDateUpdate()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });
                // This activity is passed both as context and as click listener, so taps on grid
                // cells arrive in onAvatarItemClick.
                AvatarRecyclerAdapter avatarRecyclerAdapter = new AvatarRecyclerAdapter(listAvatars, this, this);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(avatarRecyclerAdapter);
                // Recyclerview Layout type
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
                // Three columns, so the nine avatars fill three rows.
                recyclerView.setLayoutManager(gridLayoutManager);
                avatarRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAvatarItemClick(int position, Avatar avatar) {
        // Shows the default profile icon while the image loads, then the chosen avatar in the
        // preview.
        GlideApp.with(this).load(avatar.getUrlAvatar())
                .placeholder(R.drawable.ic_user_profil)
                .into(imageView);

        //apply animation
        Animation zoomIn
                = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        imageView.startAnimation(zoomIn);

        // Set before generateIdentifiant so the user saved locally and in Firebase already carries
        // the new URL.
        user.setAvatarUrl(avatar.getUrlAvatar());
        // Every click makes a new name and saves again, so the last avatar clicked is the one
        // kept.
        generateIdentifiant(avatar);
    }

    private void generateIdentifiant(Avatar avatar) {
        // nextInt(999999) returns 0 to 999998, so the suffix runs from 1 to 999999; for example a
        // name of "chat" and a draw of 41 give "chat42".
        identifiant = avatar.getNom() + (new Random().nextInt(999999) + 1);

        //update fire base with the new name
        user.setName(identifiant);

        //save user locally
        sessionManager.saveUser(user);
        //update firebase
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("users");
        String uid = user.getUid();
        user.setUid(uid);
        Map<String, Object> values = new HashMap<>();
        // Keyed by the user's uid, so updateChildren rewrites only that child of "users" and
        // leaves the other children as they are.
        values.put(uid, user);
        ref.updateChildren(values);
    }
}
