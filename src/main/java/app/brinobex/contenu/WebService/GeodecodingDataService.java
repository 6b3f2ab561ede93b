/*
 * Retrofit call for the geocoding endpoint; q must arrive already URL-encoded, because encoded =
 * true.
 */
package app.brinobex.contenu.WebService;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GeodecodingDataService {
    @GET("geocode/v1/json")
    Call<Geodecode> getComponent(@Query(value = "q",encoded = true) String q, @Query("key")String key);
}
