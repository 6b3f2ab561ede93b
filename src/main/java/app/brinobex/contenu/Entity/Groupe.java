/*
 * Serializable group record holding identity and text fields, timestamps, a creator User,
 * moderator Users, Themes, a post count and an abuse map keyed by string. Instances order
 * themselves by dateUpdate through compareTo, so sorting a list of Groupe puts the least recently
 * updated first. List and map references are stored and returned as is, so a caller that mutates a
 * returned list or map changes this object directly.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Groupe implements Serializable, Comparable<Groupe> {

    private String uid;
    private int etat;
    private long dateCrea;
    private long dateUpdate;
    private String nom;
    private String urlPhoto;
    /**
     * Read and written only through isSelected and setSelected; it plays no part in compareTo.
     */
    private boolean selected;

    private String description;


    /**
     * Both lists start null, not empty, so callers must null-check them before iterating.
     */
    private List<User> moderateurs = null;
    private List<Theme> themes = null;
    private User createur;
    private int nbrePost;
    /**
     * Public, so it can be changed directly as well as through its accessors; this class never
     * ties nbreAbus to abus.size(), so keeping them in step is up to whoever updates them.
     */
    public int nbreAbus;
    private String proprio;
    /**
     * Starts as an empty HashMap, but setAbus can replace it with another map or with null.
     */
    public Map<String, Boolean> abus = new HashMap<>();
    /**
     * Only constructor; every field keeps its default value except abus.
     */
    public Groupe() {
    }

    public int getNbreAbus() {
        return nbreAbus;
    }

    public void setNbreAbus(int nbreAbus) {
        this.nbreAbus = nbreAbus;
    }

    public Map<String, Boolean> getAbus() {
        return abus;
    }

    public void setAbus(Map<String, Boolean> abus) {
        this.abus = abus;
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


    public long getDateUpdate() {
        return dateUpdate;
    }

    public void setDateUpdate(long dateUpdate) {
        this.dateUpdate = dateUpdate;
    }


    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }


    public String getUrlPhoto() {
        return urlPhoto;
    }

    public void setUrlPhoto(String urlphoto) {
        this.urlPhoto = urlphoto;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public User getCreateur() {
        return createur;
    }

    public void setCreateur(User createur) {
        this.createur = createur;
    }

    public List<User> getModerateurs() {
        return moderateurs;
    }

    public void setModerateurs(List<User> moderateurs) {
        this.moderateurs = moderateurs;
    }



    public List<Theme> getThemes() {
        return themes;
    }

    public void setThemes(List<Theme> themes) {
        this.themes = themes;
    }

    // Orders by dateUpdate ascending; equal timestamps compare as equal
    @Override
    public int compareTo(Groupe groupe) {
        // Compares the two values rather than subtracting them, so timestamps far apart cannot
        // overflow into a wrong sign. For example, this at 200 and the argument at 100 returns 1,
        // so this sorts after. A null argument throws NullPointerException at the first
        // getDateUpdate call.
        if (groupe.getDateUpdate()>dateUpdate)
            return -1;
        else if (groupe.getDateUpdate()<dateUpdate)
            return 1;
        else
            return 0;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProprio() {
        return proprio;
    }

    public void setProprio(String proprio) {
        this.proprio = proprio;
    }

    public int getNbrePost() {
        return nbrePost;
    }

    public void setNbrePost(int nbrePost) {
        this.nbrePost = nbrePost;
    }
}
