/*
 * Hosts HomeFragment in tag mode: onCreate puts the tag from getTag() into the fragment's
 * arguments, and Back goes to that fragment first. Subclasses change only where the tag comes
 * from, by overriding getTag.
 */
package app.brinobex.contenu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.brinobex.contenu.Entity.Tag;
import app.brinobex.contenu.Fragment.HomeFragment;

/**
 * The contents of the tag passed in the extra "tag", shown by HomeFragment's tag mode.
 */
public class LinkedContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_content);

        Bundle bundle = new Bundle();
        // getTag() runs here during onCreate, so an override must be able to read its Intent
        // before the fragment exists.
        bundle.putSerializable("tagFromBrinoBexGame", getTag());
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    protected Tag getTag() {
        return (Tag) getIntent().getSerializableExtra("tag");
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Back is consumed when the fragment implements the listener and returns true; otherwise
        // the activity handles it as usual.
        if (!(fragment instanceof MainActivity.OnBackPressedListner) || !((MainActivity.OnBackPressedListner) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
