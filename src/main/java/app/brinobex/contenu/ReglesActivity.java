/*
 * Shows the full usage rules and, on acceptance, writes the saved session user back to Firebase
 * and opens the chat. Opened from the profile, the accept button is hidden, so the page can only
 * be read and left with back. Accepting starts TchatActivity right away without waiting for the
 * database write.
 */
package app.brinobex.contenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.brinobex.contenu.Entity.User;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class ReglesActivity extends AppCompatActivity {
    private Button btnAccepter;
    private ImageView btnRetour;
    private User user;
    private SessionManager sessionManager;
    private UserJourney userJourney ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regles);
        sessionManager= new SessionManager(this);
        userJourney = new UserJourney(this);
        user = new User();
        // The User built on the line above is replaced by the session's saved user;
        // updateUserInbase reads its uid as the database key.
        user = sessionManager.getSavedUser();
        bindViews();
        String from = getIntent().getStringExtra("from");
        if (from != null){
            // Matches case-insensitively; any other or missing from value keeps the accept button
            // shown.
            if (from.equalsIgnoreCase("profil")) {
                btnAccepter.setVisibility(View.GONE);
            }
        }
        btnAccepter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Page regles d'utilisation", "Click sur le bouton J'ACCEPTE les règles d'utilisation");
               updateUserInbase();
            }
        });

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Page regles d'utilisation", "Click sur le bouton retour");
                finish();
            }
        });
    }

    private void bindViews() {
        btnAccepter = (Button) findViewById(R.id.btn_accepter);
        btnRetour = (ImageView) findViewById(R.id.btn_retour);
    }

    /**
     * updateChildren replaces only the child keyed by the user's uid under users, leaving other
     * users as they are; the user object is written as loaded from the session, with no field
     * changed here.
     */
    private void updateUserInbase() {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mUsersRef = firebaseDatabase.getReference("users");
        Map<String, Object> update = new HashMap<>();
        update.put(user.getUid(), user);

        mUsersRef.updateChildren(update);
        // This screen is not finished, so back from the chat returns to the rules.
        Intent intent = new Intent(ReglesActivity.this, TchatActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }
}
