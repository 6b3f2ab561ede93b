/*
 * Serializable holder for one chat group: its uid, name, post count, list of moderators and a
 * selected flag, with plain getters and setters and no checks.
 */
package app.brinobex.contenu.Entity.Tchat;

import java.io.Serializable;
import java.util.List;

public class GroupeDto implements Serializable {

    private String uid;
    private String name;
    private int nbrePost;

    /**
     * Moderator entries are plain strings; the setter stores the given list itself, with no copy,
     * and the field stays null until it is set.
     */
    private List<String> moderateurs;
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public int getNbrePost() {
        return nbrePost;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNbrePost(int nbrePost) {
        this.nbrePost = nbrePost;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<String> getModerateurs() {
        return moderateurs;
    }

    public void setModerateurs(List<String> moderateurs) {
        this.moderateurs = moderateurs;
    }
}
