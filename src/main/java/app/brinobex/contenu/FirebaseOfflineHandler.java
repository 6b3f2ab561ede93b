package app.brinobex.contenu;

import android.app.Application;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Application.onCreate runs before any activity, so persistence is enabled before the first
 * database reference.
 */
public class FirebaseOfflineHandler extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //Pour supporter le offline
        FirebaseDatabase.getInstance().setPersistenceEnabled(true); // to apply before any other code in app launch
    }
}
