package app.brinobex.contenu.WebService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for PushNoticationApiService. The system property "contenu.push.url", when set,
 * replaces the given base URL.
 */
public class PushNotificationClient {

    public static Retrofit getClient(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("contenu.push.url", baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
