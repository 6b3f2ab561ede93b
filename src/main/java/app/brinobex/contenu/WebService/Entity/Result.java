/*
 * Serializable holder for one Component read from the JSON key "components"; @Expose keeps the
 * field when Gson serializes only exposed fields.
 */
package app.brinobex.contenu.WebService.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Result implements Serializable {
    @Expose
    @SerializedName("components")
    private Component components;

    public Result(Component components) {
        this.components = components;
    }

    public Component getComponents() {
        return components;
    }

    public void setComponents(Component components) {
        this.components = components;
    }
}
