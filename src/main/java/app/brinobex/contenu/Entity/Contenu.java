/*
 * Holds one feed content: its text fields, media URLs, type and state, tags, and the like and
 * share counters with their per-user maps. The database mapper fills it through the no-argument
 * constructor and the getter/setter pairs, while the counters and maps are public fields that
 * callers read and change directly. Being Serializable, the whole object, tags included, can
 * travel as an Intent extra and be written back as one value. The getters and setters for nbreLike
 * and nbrePartage read and write the same public fields, so both routes name the same property.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A content of the feed, read from "contenus" (queried by "etat" and "uid") and sent as the
 * "contenu" Intent extra. The like and share transactions write the whole object back.
 * type: 1 and 2 video, 3 text, 4 PDF.
 */
public class Contenu implements Serializable {
    private String uid;
    private String titre;
    private String info;
    private int type;
    private int etat;
    private String urlPhoto;
    private String urlMediaType;
    private String urlPdf;
    private String source;
    private String article;
    private String referencement;
    private String deepLink;
    /**
     * Last update time as a long; zero until set.
     */
    private long dateUpdate;
    /**
     * Starts as an empty list, so getTags() is non-null on a new object, though setTags can still
     * replace it with null.
     */
    private List<Tag> tags = new ArrayList<>();

    /**
     * Public field that is also exposed through getNbreLike and setNbreLike, both naming the same
     * property nbreLike; it is separate from likes, so the count and the number of keys in likes
     * can differ.
     */
    public int nbreLike;
    public int nbrePartage;
    /**
     * Start empty, since callers call containsKey and put on them without a null check.
     */
    public Map<String, Boolean> likes = new HashMap<>();
    public Map<String, Boolean> partages = new HashMap<>();

    public Contenu() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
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

    public String getUrlPhoto() {
        return urlPhoto;
    }

    public void setUrlPhoto(String urlPhoto) {
        this.urlPhoto = urlPhoto;
    }

    public String getUrlMediaType() {
        return urlMediaType;
    }

    public void setUrlMediaType(String urlMediaType) {
        this.urlMediaType = urlMediaType;
    }

    public String getUrlPdf() {
        return urlPdf;
    }

    public void setUrlPdf(String urlPdf) {
        this.urlPdf = urlPdf;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getReferencement() {
        return referencement;
    }

    public void setReferencement(String referencement) {
        this.referencement = referencement;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public long getDateUpdate() {
        return dateUpdate;
    }

    public void setDateUpdate(long dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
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
}
