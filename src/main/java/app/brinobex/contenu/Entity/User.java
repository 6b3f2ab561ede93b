package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user, stored under "users/<uid>" (queried by "uid" and "etat"), kept as Gson JSON in the
 * session and sent as the "user" Intent extra.
 */
public class User implements Serializable {
    private String uid;
    private String email;
    private String name;
    private String avatarUrl;
    private long dateCrea;
    private long dateUpdate;
    private int etat;
    private boolean exclus;
    /**
     * The accessors getmThemes/getmGroupes name the properties "mThemes" and "mGroupes", like the
     * fields. Callers cast getmGroupes() to ArrayList, so it must hold one.
     */
    private List<Theme> mThemes;
    private List<Groupe> mGroupes;
    private Map<String, String> interests;

    /**
     * The counters and maps are public: the report transactions change them directly. The maps
     * start empty, because they are used without a null check.
     */
    public int nbreMessageSignale;
    public Map<String, Boolean> messageSignales = new HashMap<>();
    public int nbreAbus;
    public Map<String, Boolean> abus = new HashMap<>();

    public User() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public int getEtat() {
        return etat;
    }

    public void setEtat(int etat) {
        this.etat = etat;
    }

    public boolean isExclus() {
        return exclus;
    }

    public void setExclus(boolean exclus) {
        this.exclus = exclus;
    }

    public List<Theme> getmThemes() {
        return mThemes;
    }

    public void setmThemes(List<Theme> mThemes) {
        this.mThemes = mThemes;
    }

    public List<Groupe> getmGroupes() {
        return mGroupes;
    }

    public void setmGroupes(List<Groupe> mGroupes) {
        this.mGroupes = mGroupes;
    }

    public Map<String, String> getInterests() {
        return interests;
    }

    public void setInterests(Map<String, String> interests) {
        this.interests = interests;
    }

    public int getNbreMessageSignale() {
        return nbreMessageSignale;
    }

    public int getNbreAbus() {
        return nbreAbus;
    }
}
