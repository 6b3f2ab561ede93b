/*
 * Serializable tally for one criterion of one service, identified by uidService and criteriaName.
 * It keeps two string-to-Boolean maps and two int counters. The counters are separate fields, so
 * they match the map sizes only if callers update both.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RateService implements Serializable {
    private String uidService;
    private String criteriaName;


    /**
     * Public maps start empty; the setters can replace them with another map or with null.
     */
    public Map<String,Boolean> positives = new HashMap<>();
    public Map<String,Boolean> negatives = new HashMap<>();
    /**
     * Counters default to 0 and accept any int, including negatives.
     */
    private int nbreRatePositif;
    private int nbreRateNegatif;

    public String getUidService() {
        return uidService;
    }

    public void setUidService(String uidService) {
        this.uidService = uidService;
    }

    public String getCriteriaName() {
        return criteriaName;
    }

    public void setCriteriaName(String criteriaName) {
        this.criteriaName = criteriaName;
    }

    public Map<String, Boolean> getPositives() {
        return positives;
    }

    public void setPositives(Map<String, Boolean> positives) {
        this.positives = positives;
    }

    public Map<String, Boolean> getNegatives() {
        return negatives;
    }

    public void setNegatives(Map<String, Boolean> negatives) {
        this.negatives = negatives;
    }

    public int getNbreRatePositif() {
        return nbreRatePositif;

    }

    public void setNbreRatePositif(int nbreRatePositif) {
        this.nbreRatePositif = nbreRatePositif;
    }

    public int getNbreRateNegatif() {
        return nbreRateNegatif;
    }

    public void setNbreRateNegatif(int nbreRateNegatif) {
        this.nbreRateNegatif = nbreRateNegatif;
    }
}
