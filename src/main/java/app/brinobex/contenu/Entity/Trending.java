package app.brinobex.contenu.Entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's tag interests and the contents already seen, kept as Gson JSON in the session.
 * Both maps start empty, because callers use them without a null check.
 */
public class Trending {
    public Map<String, Interest> interests = new HashMap<>();
    public Map<String, String> filterContenus = new HashMap<>();

    public Trending() {
    }
}
