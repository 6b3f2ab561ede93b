package app.brinobex.contenu.WebService.Entity;

/**
 * Body of a push message: the recipient ("to") and its notification.
 */
public class Sender {
    public String to;
    public Notification notification;

    public Sender(String to, Notification notification) {
        this.to = to;
        this.notification = notification;
    }
}
