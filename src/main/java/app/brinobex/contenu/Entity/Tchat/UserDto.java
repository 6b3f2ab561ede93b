/*
 * Holds a light author record with uid, display name, avatar URL and moderator flag. The
 * no-argument constructor and accessors let the mapper fill it, and isModerateur maps the key
 * moderateur.
 */
package app.brinobex.contenu.Entity.Tchat;

import java.io.Serializable;

/**
 * The author of a PostDto. Serializable, since PostDto travels as the "post" Intent extra.
 */
public class UserDto implements Serializable {
    private String uid;
    private String name;
    private String avatarUrl;
    /**
     * Defaults to false when the stored record lacks it.
     */
    private boolean moderateur;

    public UserDto() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isModerateur() {
        return moderateur;
    }

    public void setModerateur(boolean moderateur) {
        this.moderateur = moderateur;
    }
}
