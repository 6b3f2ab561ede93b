package app.brinobex.contenu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.brinobex.contenu.Fragment.HomeFragment;
import app.brinobex.contenu.Fragment.ServiceFragment;
import app.brinobex.contenu.Fragment.TchatFragment;
import app.brinobex.contenu.Fragment.UrgenceFragment;
import app.brinobex.contenu.Utils.SessionManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/**
 * Home screen: the contents, services, emergency and chat sections, switched by the bottom
 * navigation. Also opens a shared content link (…/<uid>/<type>).
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Implemented by the hosted fragments. Returns true when the fragment has handled Back.
     */
    public interface OnBackPressedListner {
        boolean onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String from = getIntent().getStringExtra("from");

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showFragment(item.getItemId());
                return true;
            }
        });

        // Every "from" comes from a chat screen: the chat section is shown, unless TchatFragment
        // would send a signed-in user with a saved session straight back to TchatActivity.
        boolean showTchat = from != null && (FirebaseAuth.getInstance().getCurrentUser() == null
                || new SessionManager(this).getSavedUser() == null);
        navigation.setSelectedItemId(showTchat ? R.id.navigation_tchat : R.id.navigation_home);

        openSharedContenu(getIntent());
    }

    private void showFragment(int itemId) {
        Fragment fragment;
        if (itemId == R.id.navigation_service) {
            fragment = new ServiceFragment();
        } else if (itemId == R.id.navigation_urgence) {
            fragment = new UrgenceFragment();
        } else if (itemId == R.id.navigation_tchat) {
            fragment = new TchatFragment();
        } else {
            fragment = new HomeFragment();
        }
        // HomeFragment loads nothing without arguments.
        fragment.setArguments(new Bundle());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * A link built by FirebaseUtitls ends with <uid>/<type>; the detail screen of that type loads
     * the content by its uid.
     */
    private void openSharedContenu(Intent intent) {
        Uri data = intent.getData();
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || data == null || data.getPathSegments().size() < 2) {
            return;
        }
        List<String> segments = data.getPathSegments();
        String type = segments.get(segments.size() - 1);
        Intent i;
        if (type.equals("1") || type.equals("2")) {
            i = new Intent(this, DetailContenuVideoActivity.class);
        } else if (type.equals("3")) {
            i = new Intent(this, DetailContenuTexteSharedActivity.class);
        } else if (type.equals("4")) {
            i = new Intent(this, DetailContenuPdfActivity.class);
        } else {
            return;
        }
        i.putExtra("from", "partageContenu");
        i.putExtra("uidContenu", segments.get(segments.size() - 2));
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(fragment instanceof OnBackPressedListner) || !((OnBackPressedListner) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
