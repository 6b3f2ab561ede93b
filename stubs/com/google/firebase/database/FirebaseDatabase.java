// Stand-in for the Firebase Realtime Database client, for running the app under Robolectric.
// One tree of values and one set of listeners per Application instance (so Robolectric tests do
// not share them). When the system property "contenu.seed" names a JSON file, the tree starts
// with its content.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    static final String SEED_PROPERTY = "contenu.seed";

    private static FirebaseDatabase instance;

    private final Object application;
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    /** A value listener added to a query, and what it was last given. */
    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        boolean active = true;
        boolean pending;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private FirebaseDatabase(Object application) {
        this.application = application;
        // The real client has no local starting data and fills its cache from the server; this
        // stub starts from the JSON file the property names, and a missing or unreadable one makes
        // getInstance throw a DatabaseException.
        String seed = System.getProperty(SEED_PROPERTY);
        if (seed != null) {
            root = loadSeed(seed);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        Object application = currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseDatabase(application);
        }
        return instance;
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Accepted; the data lives in memory only. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Tree.split(path));
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ---- data

    synchronized Object read(List<String> path) {
        return Tree.get(root, path);
    }

    /** Puts each value (a tree value, null removes) at its path, then tells the listeners concerned. */
    synchronized void write(Map<List<String>, Object> values) {
        // Each write goes straight into the in-memory tree and nowhere else, unlike the real
        // client, which also sends it to the server; a later read sees it before any listener is
        // told.
        for (Map.Entry<List<String>, Object> e : values.entrySet()) {
            root = Tree.set(root, e.getKey(), 0, e.getValue());
        }
        for (Registration r : registrations) {
            for (List<String> written : values.keySet()) {
                if (Tree.isPrefix(written, r.query.path) || Tree.isPrefix(r.query.path, written)) {
                    schedule(r);
                    break;
                }
            }
        }
    }

    // ---- listeners

    synchronized void addListener(Query query, ValueEventListener listener, boolean once) {
        if (once) {
            post(() -> listener.onDataChange(snapshot(query)));
            return;
        }
        Registration r = new Registration(query, listener);
        registrations.add(r);
        schedule(r);
    }

    synchronized void removeListener(Query query, ValueEventListener listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(query.path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    private void schedule(Registration r) {
        if (!r.pending) {
            r.pending = true;
            post(() -> deliver(r));
        }
    }

    /** Gives the listener the query's current data, unless it is what it was given last time. */
    private void deliver(Registration r) {
        Object value;
        synchronized (this) {
            r.pending = false;
            value = r.query.evaluate(root);
            if (!r.active || (r.delivered && Objects.equals(value, r.last))) {
                return;
            }
            r.delivered = true;
            r.last = value;
        }
        r.listener.onDataChange(new DataSnapshot(r.query.ref(), value));
    }

    private synchronized DataSnapshot snapshot(Query query) {
        return new DataSnapshot(query.ref(), query.evaluate(root));
    }

    // ---- seed

    private static Object loadSeed(String file) {
        try {
            String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            return Mapper.toTree(fromJson(new JSONTokener(json).nextValue()));
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Cannot load " + SEED_PROPERTY + " file " + file, e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
