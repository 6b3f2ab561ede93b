/*
 * Holds a city with its uid, name and country code. The three-argument constructor builds one in
 * code, while the empty constructor and setters let a mapper fill it.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;

/**
 * A city; code is the country code that keys "serviceKoBoToolbox/<code>".
 */
public class Ville implements Serializable {
    private String uid;
    private String nom;
    /**
     * The country code, not the city's own id, which is held in uid.
     */
    private String code;

    public Ville() {
    }

    public Ville(String uid, String nom, String code) {
        this.uid = uid;
        this.nom = nom;
        this.code = code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
