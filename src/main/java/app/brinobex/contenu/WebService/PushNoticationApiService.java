/*
 * Retrofit interface that posts a Sender as JSON to fcm/send; the fixed headers set the JSON
 * content type and the server authorization on every request.
 */
package app.brinobex.contenu.WebService;

import app.brinobex.contenu.WebService.Entity.NoticationResponse;
import app.brinobex.contenu.WebService.Entity.Sender;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PushNoticationApiService {
    @Headers(
            {
                    "Content-Type:application/json",
                    "Authorization:key=YOUR_FCM_SERVER_KEY"
            }
    )
    @POST("fcm/send")
    Call<NoticationResponse> sendNotification(@Body Sender body);
}
