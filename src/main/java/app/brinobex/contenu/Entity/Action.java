package app.brinobex.contenu.Entity;

/**
 * One step of a user's journey. Kept as a Gson list in the session and written to Firebase
 * inside a Parcours.
 */
public class Action {
    private String uid;
    private long dateCrea;
    private long dateUpdate;
    private String page;
    private String tag;
    private String type;

    public Action() {
    }

    public Action(String uid, long dateCrea, long dateUpdate, String page, String tag, String type) {
        this.uid = uid;
        this.dateCrea = dateCrea;
        this.dateUpdate = dateUpdate;
        this.page = page;
        this.tag = tag;
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public long getDateCrea() {
        return dateCrea;
    }

    public long getDateUpdate() {
        return dateUpdate;
    }

    public String getPage() {
        return page;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }
}
