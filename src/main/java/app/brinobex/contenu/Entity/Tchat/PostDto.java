/*
 * Serializable model of a post: its text, date, state, type, author and group, whether it is
 * closed or written by a moderator, and an optional parent id. It also holds like, comment and
 * share counts alongside two maps keyed by string. An instance is either built empty and filled
 * through setters, or built through the constructor, which sets only part of the state.
 */
package app.brinobex.contenu.Entity.Tchat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PostDto implements Serializable {
    private String uid;
    private int etat;
    private long dateCrea;
    private String texte;

    /**
     * The counters are public and also have getters and setters; nothing here ties them to the
     * size of likes or partages, so each must be updated on its own.
     */
    public int nbreLike;
    public int nbreCommentaire;
    public int nbrePartage;

    private String parentId;
    private UserDto auteur;
    private GroupeDto groupe;
    private boolean close;
    private boolean moderateur;
    private int type;
    /**
     * Both maps start empty rather than null, but because they are public, any caller can replace
     * them or set them to null.
     */
    public Map<String, Boolean> likes= new HashMap<>();
    public Map<String, Boolean> partages= new HashMap<>();
    /**
     * Leaves every field at its default: null references, zero counters, false flags and empty
     * maps.
     */
    public PostDto(){}

    /**
     * parentId, etat, groupe and the counters are not set here; they stay null or zero until their
     * setters run.
     */
    public PostDto(String uid, long dateCrea, String texte, UserDto auteur, boolean close, boolean moderateur, int type) {
        this.uid = uid;
        this.dateCrea = dateCrea;
        this.texte = texte;
        this.auteur = auteur;
        this.close = close;
        this.moderateur = moderateur;
        this.type = type;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isModerateur() {
        return moderateur;
    }

    public void setModerateur(boolean moderateur) {
        this.moderateur = moderateur;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public UserDto getAuteur() {
        return auteur;
    }

    public void setAuteur(UserDto auteur) {
        this.auteur = auteur;
    }

    public GroupeDto getGroupe() {
        return groupe;
    }

    public void setGroupe(GroupeDto groupe) {
        this.groupe = groupe;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }
}
