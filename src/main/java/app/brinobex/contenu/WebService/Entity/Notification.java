package app.brinobex.contenu.WebService.Entity;

/**
 * The "notification" object of a push message.
 */
public class Notification {
    public String title;
    public String body;

    public Notification(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
