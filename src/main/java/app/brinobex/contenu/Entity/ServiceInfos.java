/*
 * Holds the data of one service entry: address and coordinates, contact number and email, category
 * and sub-category, and opening days and time slots, each in an EN and an FR variant both as a
 * list and as a joined string, plus rating data. Values go in through the long constructor or the
 * setters and come back unchanged through the getters, and no method derives one field from
 * another. So a list and its string form, or gradeAverage and sumOfAllNotes, agree only when the
 * caller sets both. Equality rests on numero and centre, hashing on numero alone, and toString
 * prints every field, maps included.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ServiceInfos implements Serializable {

    /**
     * Public and never initialised, so it stays null unless a caller assigns it. It has no getter
     * or setter, and toString is its only reader here, printing "averages=null" in that case.
     */
    public Map<String, AverageRating> averages;

        /**
         * Starts as an empty HashMap, so a freshly built object returns an empty map, not null,
         * from getRatings. setRatings swaps in the caller's map, which can be null, and since the
         * field is public it can also be replaced without the setter.
         */
        public Map<String, RatingServiceCriteria> ratings = new HashMap<>();
    /**
     * Starts empty and has no accessor, so it can only be read or changed through the public
     * field; toString is its only reader in this class.
     */
    public Map<String,Boolean> usersRatings = new HashMap<>();

        /**
         * Both rating totals start at 0 and change only through their setters. No method here
         * recomputes gradeAverage from sumOfAllNotes or from the ratings map, so callers must keep
         * them in step; sumOfAllNotes is a float while the average is a double.
         */
        private double gradeAverage ;
    private float sumOfAllNotes;

    private String uid;
    private String adress;
    private String code;
    private String jours_ouvert;
    private double latittude;
    private double longitude;
    private String nom;
    private String dateCreated;
    private String dateUpdated;
    private String numero;
    private String pays;
    private String ville;
    private String centre;
    private List<String> jourOuvertureEN;
    private List<String> jourOuvertureFR;
    private String jourOuvertureENString;
    private String jourOuvertureFRString;
    private String categorieService;
    private String sousCategorieService;
    private String contactName;
    private String uidVille;
    private List<String> creneauxEN;
    private List<String> creneauxFR;
    private String creneauxENString;
    private String creneauxFRString;
    private String numeroAlpha;
    private String email;
    private String openDaysEN;
    private String openDaysFR;

    /**
     * Leaves every field at null or 0 apart from the two maps initialised above, so the object is
     * filled through the setters or the public fields.
     */
    public ServiceInfos() {
    }


    /**
     * Arguments do not follow field order: after the FR day list come categorieService,
     * sousCategorieService and contactName, then the two day strings, so swapping same-typed
     * String arguments still compiles. Lists are stored by reference, not copied. jours_ouvert,
     * dateCreated, dateUpdated, averages and the two rating totals are not parameters and keep
     * null or 0.
     */
    public ServiceInfos(String uid, String adress, String code, double latittude, double longitude, String nom, String numero, String pays, String ville, String centre, List<String> jourOuvertureEN, List<String> jourOuvertureFR, String categorieService, String sousCategorieService, String contactName, String jourOuvertureENString, String jourOuvertureFRString,String uidVille,List<String> creneauxEN,List<String> creneauxFR,String creneauxENString,String creneauxFRString,   String numeroAlpha,   String email,
                        String openDaysEN,
                        String openDaysFR ) {
        this.uid = uid;
        this.adress = adress;
        this.code = code;
        this.latittude = latittude;
        this.longitude = longitude;
        this.nom = nom;
        this.numero = numero;
        this.pays = pays;
        this.ville = ville;
        this.centre = centre;
        this.jourOuvertureEN = jourOuvertureEN;
        this.jourOuvertureFR = jourOuvertureFR;
        this.categorieService = categorieService;
        this.sousCategorieService = sousCategorieService;
        this.contactName = contactName;
        this.jourOuvertureENString = jourOuvertureENString;
        this.jourOuvertureFRString = jourOuvertureFRString;
        this.uidVille=uidVille;
        this.creneauxEN=creneauxEN;
        this.creneauxFR=creneauxFR;
        this.creneauxENString=creneauxENString;
        this.creneauxFRString=creneauxFRString;
        this.numeroAlpha= numeroAlpha;
        this.email= email;
        this.openDaysEN= openDaysEN;
        this.openDaysFR= openDaysFR;

    }


    public double getGradeAverage() {
        return gradeAverage;
    }

    public void setGradeAverage(double gradeAverage) {
        this.gradeAverage = gradeAverage;
    }

    public float getSumOfAllNotes() {
        return sumOfAllNotes;
    }

    public void setSumOfAllNotes(float sumOfAllNotes) {
        this.sumOfAllNotes = sumOfAllNotes;
    }

    /**
     * Returns the live map, not a copy, so entries put through it change this object.
     */
    public Map<String, RatingServiceCriteria> getRatings() {
        return ratings;
    }

    public void setRatings(Map<String, RatingServiceCriteria> ratings) {
        this.ratings = ratings;
    }

    public String getCreneauxENString() {
        return creneauxENString;
    }

    public void setCreneauxENString(String creneauxENString) {
        this.creneauxENString = creneauxENString;
    }

    public String getCreneauxFRString() {
        return creneauxFRString;
    }

    public void setCreneauxFRString(String creneauxFRString) {
        this.creneauxFRString = creneauxFRString;
    }
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getJourOuvertureENString() {
        return jourOuvertureENString;
    }

    public void setJourOuvertureENString(String jourOuvertureENString) {
        this.jourOuvertureENString = jourOuvertureENString;
    }

    public String getJourOuvertureFRString() {
        return jourOuvertureFRString;
    }

    public void setJourOuvertureFRString(String jourOuvertureFRString) {
        this.jourOuvertureFRString = jourOuvertureFRString;
    }

    public String getOpenDaysEN() {
        return openDaysEN;
    }
    public void setOpenDaysEN(String openDaysEN) {
        this.openDaysEN = openDaysEN;
    }
    public String getOpenDaysFR() {
        return openDaysFR;
    }

    public void setOpenDaysFR(String openDaysFR) {
        this.openDaysFR = openDaysFR;
    }

    /**
     * Returns the stored list itself, so a caller adding or removing slots changes this object
     * while creneauxENString stays as it was. The same holds for the other list getters.
     */
    public List<String> getCreneauxEN() {
        return creneauxEN;
    }

    public void setCreneauxEN(List<String> creneauxEN) {
        this.creneauxEN = creneauxEN;
    }

    public List<String> getCreneauxFR() {
        return creneauxFR;
    }

    public void setCreneauxFR(List<String> creneauxFR) {
        this.creneauxFR = creneauxFR;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public String getNumeroAlpha() {
        return numeroAlpha;
    }

    public void setNumeroAlpha(String numeroAlpha) {
        this.numeroAlpha = numeroAlpha;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Set only through this pair and not a constructor argument; nothing links it to the EN/FR day
     * lists or strings.
     */
    public String getJours_ouvert() {
        return jours_ouvert;
    }

    public void setJours_ouvert(String jours_ouvert) {
        this.jours_ouvert = jours_ouvert;
    }

    public double getLatittude() {
        return latittude;
    }

    /**
     * No range check is made: any double, NaN included, is stored and returned as given, and the
     * same applies to longitude.
     */
    public void setLatittude(double latittude) {
        this.latittude = latittude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public String getCentre() {
        return centre;
    }

    public void setCentre(String centre) {
        this.centre = centre;
    }

    public String getCategorieService() {
        return categorieService;
    }

    public void setCategorieService(String categorieService) {
        this.categorieService = categorieService;
    }

    public String getSousCategorieService() {
        return sousCategorieService;
    }

    public void setSousCategorieService(String sousCategorieService) {
        this.sousCategorieService = sousCategorieService;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public List<String> getJourOuvertureEN() {
        return jourOuvertureEN;
    }

    public void setJourOuvertureEN(List<String> jourOuvertureEN) {
        this.jourOuvertureEN = jourOuvertureEN;
    }

    public List<String> getJourOuvertureFR() {
        return jourOuvertureFR;
    }

    public void setJourOuvertureFR(List<String> jourOuvertureFR) {
        this.jourOuvertureFR = jourOuvertureFR;
    }
    public String getUidVille() {
        return uidVille;
    }
    public void setUidVille(String uidVille) {
        this.uidVille = uidVille;
    }
    /**
     * Two objects are equal when both numero and centre match, and every other field, ratings
     * included, is ignored. Because the test uses instanceof, a subclass instance can equal a
     * ServiceInfos, and a null argument gives false. Example: two entries with numero "1" and
     * centre "A" but a different nom count as one element in a HashSet.
     */
    @Override
    public boolean equals(Object obj) {
        // A null numero or centre equals only a null one.
        return (obj instanceof ServiceInfos) ? Objects.equals(((ServiceInfos) obj).numero, numero) && Objects.equals(((ServiceInfos) obj).centre, centre) : false ;
    }

    /**
     * Entries with the same numero but a different centre collide in hash-based collections yet
     * stay distinct under equals.
     */
    @Override
    public int hashCode() {
        // Any numero hashes, null included (to 0), whatever its spaces, dashes or length. Equal
        // objects share numero, so they share a hash.
        return Objects.hashCode(numero) ;
    }

    @Override
    public String toString() {
        // Built by plain concatenation: lists and maps print through their own toString, so the
        // ratings and averages parts show whatever RatingServiceCriteria and AverageRating print,
        // and null fields appear as "null".
        return "ServiceInfos{" +
                "uid='" + uid + '\'' +
                ", adress='" + adress + '\'' +
                ", code='" + code + '\'' +
                ", jours_ouvert='" + jours_ouvert + '\'' +
                ", latittude=" + latittude +
                ", longitude=" + longitude +
                ", nom='" + nom + '\'' +
                ", dateCreated='" + dateCreated + '\'' +
                ", dateUpdated='" + dateUpdated + '\'' +
                ", numero='" + numero + '\'' +
                ", pays='" + pays + '\'' +
                ", ville='" + ville + '\'' +
                ", centre='" + centre + '\'' +
                ", jourOuvertureEN=" + jourOuvertureEN +
                ", jourOuvertureFR=" + jourOuvertureFR +
                ", jourOuvertureENString='" + jourOuvertureENString + '\'' +
                ", jourOuvertureFRString='" + jourOuvertureFRString + '\'' +
                ", categorieService='" + categorieService + '\'' +
                ", sousCategorieService='" + sousCategorieService + '\'' +
                ", contactName='" + contactName + '\'' +
                ", uidVille='" + uidVille + '\'' +
                ", creneauxEN=" + creneauxEN +
                ", creneauxFR=" + creneauxFR +
                ", creneauxENString='" + creneauxENString + '\'' +
                ", creneauxFRString='" + creneauxFRString + '\'' +
                ", numeroAlpha='" + numeroAlpha + '\'' +
                ", email='" + email + '\'' +
                ", openDaysEN='" + openDaysEN + '\'' +
                ", openDaysFR='" + openDaysFR + '\'' +
                ", ratings=" + ratings +
                ", usersRatings=" + usersRatings +
                ", sumOfAllNotes=" + sumOfAllNotes +
                ", gradeAverage=" + gradeAverage +
                ", averages=" + averages +
                '}';
    }
}
