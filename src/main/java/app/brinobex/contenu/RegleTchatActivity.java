/*
 * Shows the simplified chat rules and logs each tap through UserJourney before acting on it.
 * Accepting opens TchatActivity with a slide transition and finishes this screen, so back does not
 * return to the rules. The full conditions link opens ReglesActivity on top, and the back button
 * just finishes.
 */
package app.brinobex.contenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.brinobex.contenu.Utils.UserJourney;

public class RegleTchatActivity extends AppCompatActivity {
    private Button btnAccepted;
    private ImageView btnRetour;
    private TextView btnGeneralCondition;
    private UserJourney userJourney ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regle_tchat);
        userJourney = new UserJourney(this);
        btnAccepted = (Button) findViewById(R.id.btn_accepted);
        btnGeneralCondition = (TextView) findViewById(R.id.btn_regle_utilisation);
        btnRetour = (ImageView) findViewById(R.id.btn_retour);

        btnGeneralCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Page règles d’utilisation du Tchat (simplifiées)", "Click sur les conditions générales d’utilisation");
                Intent intent = new Intent(RegleTchatActivity.this, ReglesActivity.class);
                // This from value is not "profil", so ReglesActivity keeps its accept button
                // visible.
                intent.putExtra("from", "RegleSimplifier");
                startActivity(intent);
            }
        });
        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Page règles d’utilisation du Tchat (simplifiées)", "Click sur le button retour");
                finish();
            }
        });
        btnAccepted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Page règles d’utilisation du Tchat (simplifiées)", "Click sur le button accepter");
                Intent intent = new Intent(RegleTchatActivity.this, TchatActivity.class);
                // TchatActivity receives a from extra whose value is the text "from".
                intent.putExtra("from", "from");
                startActivity(intent);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
                finish();
            }
        });
    }

}
