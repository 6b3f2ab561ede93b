/*
 * Shows the profile step screen. Its next button opens ThemesActivity and its back button closes
 * this screen, and each click is first recorded through UserJourney.
 */
package app.brinobex.contenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.brinobex.contenu.Utils.UserJourney;

public class ProfilActivity extends AppCompatActivity {
    Button btnSuivant;
    ImageView btnRetour;
    private UserJourney userJourney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);

        userJourney = new UserJourney(this);

        bindViews();

        btnSuivant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Page profil", "Click sur le bouton suivant");
                // This activity is not finished here, so pressing back in ThemesActivity returns
                // to this screen.
                Intent themeActivity =new Intent(ProfilActivity.this,ThemesActivity.class);
                startActivity(themeActivity);
            }
        });

        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded before finish() closes the screen.
                userJourney.handleParcoursUser("Page profil", "Click sur le bouton retour");
                finish();
            }
        });
    }

    private void bindViews(){
        btnSuivant = (Button) findViewById(R.id.btn_suivant);
        btnRetour = (ImageView) findViewById(R.id.btn_retour);
    }
}
