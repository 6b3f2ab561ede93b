package app.brinobex.contenu.WebService;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the geocoding service of GeodecodingDataService. The system property
 * "contenu.geocode.url", when set, replaces the base URL. The callbacks run on the main thread, as
 * Retrofit does on a device (off a device it would run them on its own threads).
 */
public class RetrofitInstance {

    private static final String BASE_URL = "https://api.opencagedata.com/";

    public static Retrofit getRetrofitInstance() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("contenu.geocode.url", BASE_URL))
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainThread.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
