/*
 * Holds the message_id returned for one push notification send.
 */
package app.brinobex.contenu.WebService.Entity;

public class NotificationResult {
    public String message_id;
}
