/*
 * Builds the PushNoticationApiService used to send push messages, from the client
 * PushNotificationClient returns for the Firebase Cloud Messaging base URL.
 */
package app.brinobex.contenu.WebService.Entity;

import app.brinobex.contenu.WebService.PushNoticationApiService;
import app.brinobex.contenu.WebService.PushNotificationClient;

public class Common {

    private static String baseUrl="https://fcm.googleapis.com/";

    public static PushNoticationApiService getFCMClient()
    {
        return PushNotificationClient.getClient(baseUrl).create( PushNoticationApiService.class);
    }
}
