// Stand-in for the Firebase Realtime Database client, for running the app under Robolectric.
package com.google.firebase.database;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** A location in the tree. Writes apply at once; listeners hear of them on the main looper. */
public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime = -1;
    private static final int[] lastPushSuffix = new int[12];

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Tree.split(pathString));
        return new DatabaseReference(db, childPath);
    }

    /** A child with a new unique key; keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    /**
     * 8 characters of the time in milliseconds, then 12 of random data that is counted up by one
     * for keys made in the same millisecond; the alphabet is in ASCII order.
     */
    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = lastPushSuffix.length - 1;
            while (lastPushSuffix[i] == 63) {
                lastPushSuffix[i--] = 0;
            }
            lastPushSuffix[i]++;
        } else {
            lastPushTime = now;
            for (int i = 0; i < lastPushSuffix.length; i++) {
                lastPushSuffix[i] = RANDOM.nextInt(64);
            }
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < lastPushSuffix.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushSuffix[i]);
        }
        return new String(key);
    }

    /** The last part of the path, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Writes the value here (null removes it). */
    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, Mapper.toTree(value)));
        return Tasks.forResult(null);
    }

    /** Writes each value at its key, which may be a path below this location (null removes). */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(child(e.getKey()).path, Mapper.toTree(e.getValue()));
        }
        db.write(writes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Runs the handler on the main looper with the current data; on success its data is written,
     * then onComplete is posted. A handler that throws gets an error and, as the API documents for
     * an error, a null snapshot; nothing is written.
     */
    public void runTransaction(Transaction.Handler handler) {
        FirebaseDatabase.post(() -> {
            MutableData data = new MutableData(db.read(path));
            Transaction.Result result;
            try {
                result = handler.doTransaction(data);
            } catch (RuntimeException e) {
                Log.e("FirebaseDatabase", "Exception in transaction function", e);
                DatabaseError error = new DatabaseError(e.toString(), e);
                FirebaseDatabase.post(() -> handler.onComplete(error, false, null));
                return;
            }
            boolean committed = result != null && result.data != null;
            if (committed) {
                db.write(Collections.singletonMap(path, result.data.value));
            }
            DataSnapshot snapshot = new DataSnapshot(this, db.read(path));
            FirebaseDatabase.post(() -> handler.onComplete(null, committed, snapshot));
        });
    }
}
