package app.brinobex.contenu.WebService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the geocoding service of GeodecodingDataService. The system property
 * "contenu.geocode.url", when set, replaces the base URL.
 */
public class RetrofitInstance {

    private static final String BASE_URL = "https://api.opencagedata.com/";

    public static Retrofit getRetrofitInstance() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("contenu.geocode.url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
