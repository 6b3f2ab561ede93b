/*
 * Shows the about screen: onCreate only inflates the activity_apropos layout, with no data loaded
 * and no listeners set.
 */
package app.brinobex.contenu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * About screen, opened from the menu action_apropos.
 */
public class AproposActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apropos);
    }
}
