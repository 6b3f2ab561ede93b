package app.brinobex.contenu;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.brinobex.contenu.Adapter.TabAdapter;

/**
 * Chat home: TchatActivityOld's screen (sign-in check, toolbar menu, back, publish button,
 * exclusion popup), with the tabs Publications / Groupes / Notifications of TabAdapter in place
 * of TchatActivityOld's own panels.
 */
public class TchatActivity extends TchatActivityOld {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Signed out: TchatActivityOld has already sent the user back to MainActivity.
        if (isFinishing()) {
            return;
        }
        findViewById(R.id.linear_tchat_old).setVisibility(View.GONE);
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setAdapter(new TabAdapter(this, getSupportFragmentManager()));
        // The tabs now follow the pages; TchatActivityOld's tab listener drove its own panels.
        tablayout.clearOnTabSelectedListeners();
        tablayout.setupWithViewPager(viewPager);
    }
}
