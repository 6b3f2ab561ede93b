/*
 * Records the user's clicks as a journey of up to ten actions, kept through SessionManager under
 * "parcours", and uploads it to Firebase Realtime Database once it is full. Each call reloads the
 * stored list, appends and saves it again.
 */
package app.brinobex.contenu.Utils;

import android.content.Context;

import app.brinobex.contenu.Entity.Action;
import app.brinobex.contenu.Entity.Parcours;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserJourney {

    private ArrayList<Action> listActions=null;
    private Context context;
    private SessionManager sessionManager;

    public UserJourney(Context context) {
        this.context = context;
        this.sessionManager =new SessionManager(this.context);
    }

    public void saveUserJourney(Action action){
        // Gson builds an ArrayList for a List type, so the cast holds; null means no journey is
        // stored yet.
        listActions= (ArrayList<Action>) sessionManager.getSavedListParcours();
        if (listActions==null){
            listActions=new ArrayList<>();
        }
        if (listActions.size()<10){
            if (action!=null){
                listActions.add(action);
                sessionManager.saveParcours(listActions);
                // The list is read back after the commit, and the upload runs when the stored size
                // is exactly ten; while ten are stored, the size check above skips further
                // actions.
                if (sessionManager.getSavedListParcours().size()==10){
                    saveListParcoursToFirebaseDatabase(new Parcours(""+System.currentTimeMillis(),getUidUser(),listActions));
                }
            }
        }
    }

    private void saveListParcoursToFirebaseDatabase(Parcours parcours) {
        if (listActions!=null){
            DatabaseReference logParcoursRef =
                    FirebaseDatabase.getInstance().getReference("parcours");
            // push() makes a new unique child key, so each upload lands under its own entry.
            String logKey = logParcoursRef.push().getKey();
            if (logKey!=null){
                Map<String, Object> childUpdates = new HashMap<>();
                childUpdates.put(logKey,parcours);
                logParcoursRef.updateChildren(childUpdates);
            }
        }
    }
    public void handleParcoursUser(String pageUid,String tag){
        saveUserJourney(new Action(""+System.currentTimeMillis(),System.currentTimeMillis(),System.currentTimeMillis(),pageUid,tag,"Click"));
    }

    /**
     * Falls back to "anonyme" when no user is saved.
     */
    private String getUidUser(){
        if (sessionManager.getSavedUser()!=null){
            return sessionManager.getSavedUser().getUid();
        }
        return "anonyme";
    }
}
