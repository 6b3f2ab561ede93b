/*
 * Counts how often a tag appeared among viewed contents, identified by a uid and the tag name. The
 * full constructor builds a new entry, and the setters let a caller replace the count.
 */
package app.brinobex.contenu.Entity;

/**
 * How many viewed contents carried a tag. Kept inside Trending as Gson JSON.
 */
public class Interest {
    private String uid;
    /**
     * Nothing here increments it; setOccurrence replaces the value outright.
     */
    private int occurrence;
    private String tagName;

    public Interest() {
    }

    public Interest(String uid, int occurrence, String tagName) {
        this.uid = uid;
        this.occurrence = occurrence;
        this.tagName = tagName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getOccurrence() {
        return occurrence;
    }

    public void setOccurrence(int occurrence) {
        this.occurrence = occurrence;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
