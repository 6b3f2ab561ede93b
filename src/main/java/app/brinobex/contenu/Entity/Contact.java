/*
 * Holds a message with its uid, text and creation time. The empty constructor and setters let a
 * caller fill it before it is written.
 */
package app.brinobex.contenu.Entity;

/**
 * A message to the team, written under "contacts".
 */
public class Contact {
    private String uid;
    private String message;
    /**
     * Creation time as a long set by the caller; zero if never set.
     */
    private long dateCreated;

    public Contact() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }
}
