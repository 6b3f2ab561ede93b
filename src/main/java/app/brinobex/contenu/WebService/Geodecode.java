/*
 * Gson reads the reply's "results" array into this list, and getResults returns it as is; the list
 * is null when the key is missing.
 */
package app.brinobex.contenu.WebService;

import app.brinobex.contenu.WebService.Entity.Result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the geocoding service: the "results" list.
 */
public class Geodecode {
    @Expose
    @SerializedName("results")
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }
}
