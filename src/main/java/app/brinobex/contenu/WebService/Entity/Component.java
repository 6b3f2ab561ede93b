package app.brinobex.contenu.WebService.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "components" of a geocoding result. Also saved as JSON by SessionManager.
 */
public class Component implements Serializable {
    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("country_code")
    private String countryCode;

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
