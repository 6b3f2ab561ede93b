package app.brinobex.contenu.WebService.Entity;

import java.util.List;

/**
 * Reply of the push service. The field name matches the JSON key results.
 */
public class NoticationResponse {
    public List<NotificationResult> results;
}
