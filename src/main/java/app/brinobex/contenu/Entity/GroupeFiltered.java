/*
 * Serializable pair of Groupe lists, mesGroupes and groupesSuggeres, each set and read as a whole.
 * Both fields are package-private, start null and are returned without copying.
 */
package app.brinobex.contenu.Entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupeFiltered implements Serializable {

    ArrayList<Groupe> mesGroupes;
    ArrayList<Groupe> groupesSuggeres;

    public ArrayList<Groupe> getMesGroupes() {
        return mesGroupes;
    }

    public void setMesGroupes(ArrayList<Groupe> mesGroupes) {
        this.mesGroupes = mesGroupes;
    }

    public ArrayList<Groupe> getGroupesSuggeres() {
        return groupesSuggeres;
    }

    public void setGroupesSuggeres(ArrayList<Groupe> groupesSuggeres) {
        this.groupesSuggeres = groupesSuggeres;
    }
}
