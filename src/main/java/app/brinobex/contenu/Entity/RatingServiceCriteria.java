/*
 * Serializable rating criterion with a uid and a name, three boolean flags (happy, unHappy,
 * selected), two string-to-Boolean review maps and two review counts. The flags are independent
 * fields, so happy and unHappy can both be true unless callers prevent it. toString prints every
 * field, including the full map contents, so its output grows with the maps.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RatingServiceCriteria implements Serializable{
    private String uid;
    private String criteriaName;
    private boolean happy;
    private boolean unHappy;
    private boolean selected;

    /**
     * Public, so they can be used without the getters; both start as empty HashMaps.
     */
    public Map<String,Boolean> positiveReviews = new HashMap<>();
    public Map<String,Boolean> negativeReviews = new HashMap<>();
    /**
     * Public ints kept apart from the maps: putting two entries in positiveReviews does not set
     * nbrePositiveReviews to 2.
     */
    public int nbrePositiveReviews;
    public int nbreNegativeReviews;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Map<String, Boolean> getPositiveReviews() {
        return positiveReviews;
    }

    public void setPositiveReviews(Map<String, Boolean> positiveReviews) {
        this.positiveReviews = positiveReviews;
    }

    public Map<String, Boolean> getNegativeReviews() {
        return negativeReviews;
    }

    public void setNegativeReviews(Map<String, Boolean> negativeReviews) {
        this.negativeReviews = negativeReviews;
    }

    public int getNbrePositiveReviews() {
        return nbrePositiveReviews;
    }

    public void setNbrePositiveReviews(int nbrePositiveReviews) {
        this.nbrePositiveReviews = nbrePositiveReviews;
    }

    public int getNbreNegativeReviews() {
        return nbreNegativeReviews;
    }

    public void setNbreNegativeReviews(int nbreNegativeReviews) {
        this.nbreNegativeReviews = nbreNegativeReviews;
    }

    public RatingServiceCriteria() {
    }

    /**
     * Sets only uid and criteriaName; the flags start false, the counts 0 and the maps empty.
     */
    public RatingServiceCriteria(String uid, String criteriaName) {
        this.uid = uid;
        this.criteriaName = criteriaName;
    }

    public boolean isHappy() {
        return happy;
    }

    public void setHappy(boolean happy) {
        this.happy = happy;
    }

    public boolean isUnHappy() {
        return unHappy;
    }

    public void setUnHappy(boolean unHappy) {
        this.unHappy = unHappy;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCriteriaName() {
        return criteriaName;
    }

    public void setCriteriaName(String criteriaName) {
        this.criteriaName = criteriaName;
    }

    /**
     * Maps print through HashMap.toString, so entry order is not fixed, and a map set to null
     * prints as null.
     */
    @Override
    public String toString() {
        return "RatingServiceCriteria{" +
                "uid='" + uid + '\'' +
                ", criteriaName='" + criteriaName + '\'' +
                ", happy=" + happy +
                ", unHappy=" + unHappy +
                ", selected=" + selected +
                ", positiveReviews=" + positiveReviews +
                ", negativeReviews=" + negativeReviews +
                ", nbrePositiveReviews=" + nbrePositiveReviews +
                ", nbreNegativeReviews=" + nbreNegativeReviews +
                '}';
    }
}
