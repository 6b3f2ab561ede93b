/*
 * Holds a notification with its type, creation time and text, its read, abuse and clickable flags,
 * and an optional linked post and user. The no-argument constructor and the getter/setter pairs
 * let the database mapper fill every field. The boolean getters use the is prefix, so the mapped
 * keys are read, abus and clikable.
 */
package app.brinobex.contenu.Entity;

import app.brinobex.contenu.Entity.Tchat.UserDto;

/**
 * A notification of the older model, read from "notifications". Only the ones without a user are
 * turned into NotifDto entries.
 */
public class Notif {
    private String uid;
    private int type;
    private long dateCrea;
    private String texte;
    private boolean read;
    private boolean abus;
    /**
     * Spelled clikable in the field and its accessors, so the stored key is clikable too; renaming
     * only one side breaks the mapping.
     */
    private boolean clikable;
    private Post post;
    private UserDto user;

    public Notif() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDateCrea() {
        return dateCrea;
    }

    public void setDateCrea(long dateCrea) {
        this.dateCrea = dateCrea;
    }

    public String getTexte() {
        return texte;
    }

    public void setTexte(String texte) {
        this.texte = texte;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isAbus() {
        return abus;
    }

    public void setAbus(boolean abus) {
        this.abus = abus;
    }

    public boolean isClikable() {
        return clikable;
    }

    public void setClikable(boolean clikable) {
        this.clikable = clikable;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public UserDto getUser() {
        return user;
    }

    public void setUser(UserDto user) {
        this.user = user;
    }
}
