/*
 * Holds a forum post of the older model: its author, group, parent post, text, counters and a
 * per-user likes map. The database mapper fills it through the no-argument constructor and the
 * accessors. A reply embeds its parent as a whole Post rather than as an id, so a chain of replies
 * nests one Post inside another.
 */
package app.brinobex.contenu.Entity;

import java.util.HashMap;
import java.util.Map;

/**
 * A forum post of the older model, read from "posts" (queried by "etat", "dateCrea" and
 * "parent/uid"). type picks the row panel: 0 post, 1 actu, 2 mess. A reply has its parent set.
 */
public class Post {
    private String uid;
    private int type;
    private int etat;
    private long dateCrea;
    private String texte;
    /**
     * Read through isClose, so the mapped key is close.
     */
    private boolean close;
    /**
     * A nested Post, not a uid: a reply carries a copy of its parent, and the query on parent/uid
     * reads that copy's uid.
     */
    private Post parent;
    private Groupe groupe;
    private User auteur;
    private int nbrePartage;
    private int nbreCommentaire;

    /**
     * Public field that is also exposed through getNbreLike and setNbreLike; it is kept apart from
     * likes, so the count and likes.size() can differ.
     */
    public int nbreLike;
    /**
     * Starts empty, because callers call containsKey, put and size on it without a null check.
     */
    public Map<String, Boolean> likes = new HashMap<>();

    public Post() {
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

    public int getEtat() {
        return etat;
    }

    public void setEtat(int etat) {
        this.etat = etat;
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

    public boolean isClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    public Post getParent() {
        return parent;
    }

    public void setParent(Post parent) {
        this.parent = parent;
    }

    public Groupe getGroupe() {
        return groupe;
    }

    public void setGroupe(Groupe groupe) {
        this.groupe = groupe;
    }

    public User getAuteur() {
        return auteur;
    }

    public void setAuteur(User auteur) {
        this.auteur = auteur;
    }

    public int getNbreLike() {
        return nbreLike;
    }

    public void setNbreLike(int nbreLike) {
        this.nbreLike = nbreLike;
    }

    public int getNbrePartage() {
        return nbrePartage;
    }

    public void setNbrePartage(int nbrePartage) {
        this.nbrePartage = nbrePartage;
    }

    public int getNbreCommentaire() {
        return nbreCommentaire;
    }

    public void setNbreCommentaire(int nbreCommentaire) {
        this.nbreCommentaire = nbreCommentaire;
    }
}
