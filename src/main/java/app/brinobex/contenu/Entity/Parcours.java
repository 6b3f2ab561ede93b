/*
 * Links a user uid to the ordered list of actions that user took. Fields are set only by the full
 * constructor and exposed through getters.
 */
package app.brinobex.contenu.Entity;

import java.util.List;

/**
 * A user's journey, written under "parcours".
 */
public class Parcours {
    private String uid;
    private String uidUser;
    /**
     * Kept by reference as passed to the constructor.
     */
    private List<Action> actions;

    public Parcours() {
    }

    public Parcours(String uid, String uidUser, List<Action> actions) {
        this.uid = uid;
        this.uidUser = uidUser;
        this.actions = actions;
    }

    public String getUid() {
        return uid;
    }

    public String getUidUser() {
        return uidUser;
    }

    public List<Action> getActions() {
        return actions;
    }
}
