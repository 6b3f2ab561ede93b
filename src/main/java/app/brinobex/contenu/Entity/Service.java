/*
 * Serializable record of nine string fields with upper-case names, DOMAINE_ACT through TEL, plus
 * two long coordinates, xcoord and ycoord. The accessors mirror the upper-case names, for example
 * getDOMAINE_ACT, so bean-style tools see property names built from those names. No constructor is
 * declared, so the implicit no-argument one leaves the strings null and the coordinates 0.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;

public class Service implements Serializable{
    private String DOMAINE_ACT;

    private String DOMAINE_INTERV;

    private String HORAIRES_OUVERT;

    private String IDENTIFIANT;

    private String JOURS_OUVERT;

    private String NOM_STRUCT;

    private String QUARTIER;

    private String SERVICES;

    private String TEL;

    /**
     * Whole numbers only: a fractional coordinate must be rounded or scaled by the caller before
     * it can be stored here.
     */
    private long xcoord;

    private long ycoord;

    public String getDOMAINE_ACT() {
        return DOMAINE_ACT;
    }

    /**
     * Setters take a parameter named value and store it unchanged, with no trimming or null check.
     */
    public void setDOMAINE_ACT(String value) {
        this.DOMAINE_ACT = value;
    }

    public String getDOMAINE_INTERV() {
        return DOMAINE_INTERV;
    }

    public void setDOMAINE_INTERV(String value) {
        this.DOMAINE_INTERV = value;
    }

    public String getHORAIRES_OUVERT() {
        return HORAIRES_OUVERT;
    }

    public void setHORAIRES_OUVERT(String value) {
        this.HORAIRES_OUVERT = value;
    }

    public String getIDENTIFIANT() {
        return IDENTIFIANT;
    }

    public void setIDENTIFIANT(String value) {
        this.IDENTIFIANT = value;
    }

    public String getJOURS_OUVERT() {
        return JOURS_OUVERT;
    }

    public void setJOURS_OUVERT(String value) {
        this.JOURS_OUVERT = value;
    }

    public String getNOM_STRUCT() {
        return NOM_STRUCT;
    }

    public void setNOM_STRUCT(String value) {
        this.NOM_STRUCT = value;
    }

    public String getQUARTIER() {
        return QUARTIER;
    }

    public void setQUARTIER(String value) {
        this.QUARTIER = value;
    }

    public String getSERVICES() {
        return SERVICES;
    }

    public void setSERVICES(String value) {
        this.SERVICES = value;
    }

    public String getTEL() {
        return TEL;
    }

    public void setTEL(String value) {
        this.TEL = value;
    }

    public long getXcoord() {
        return xcoord;
    }

    public void setXcoord(long xcoord) {
        this.xcoord = xcoord;
    }

    public long getYcoord() {
        return ycoord;
    }

    public void setYcoord(long ycoord) {
        this.ycoord = ycoord;
    }



}
