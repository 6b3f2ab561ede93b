// Stand-in for the Firebase Realtime Database client, for running the app under Robolectric.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A location with an optional order (by key or by a child path), range (startAt, endAt, equalTo)
 * and limit. Builders return new queries; the result is computed from the tree when delivered.
 */
public class Query {

    final FirebaseDatabase db;
    final List<String> path;

    private boolean byKey;
    private List<String> byChild; // child path when ordered by child
    private boolean hasStart;
    private boolean hasEnd;
    private Object start;
    private Object end;
    private int limit; // 0 = no limit
    private boolean limitFirst;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.byKey = byKey;
        q.byChild = byChild;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.start = start;
        q.end = end;
        q.limit = limit;
        q.limitFirst = limitFirst;
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.byKey = true;
        return q;
    }

    public Query orderByChild(String path) {
        Query q = copy();
        q.byChild = Tree.split(path);
        return q;
    }

    public Query startAt(String value) {
        return range(value, true, false);
    }

    public Query endAt(double value) {
        return range(value, false, true);
    }

    public Query equalTo(String value) {
        return range(value, true, true);
    }

    public Query equalTo(double value) {
        return range(value, true, true);
    }

    public Query equalTo(boolean value) {
        return range(value, true, true);
    }

    private Query range(Object value, boolean setStart, boolean setEnd) {
        Query q = copy();
        if (setStart) {
            q.hasStart = true;
            q.start = value;
        }
        if (setEnd) {
            q.hasEnd = true;
            q.end = value;
        }
        return q;
    }

    public Query limitToFirst(int limit) {
        Query q = copy();
        q.limit = limit;
        q.limitFirst = true;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        q.limitFirst = false;
        return q;
    }

    /** Accepted; everything is local already. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(this, listener, true);
    }

    /**
     * Removes the listener from this query; through a plain location it is removed from every
     * query of that location.
     */
    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }

    boolean isDefault() {
        return !byKey && byChild == null && !hasStart && !hasEnd && limit == 0;
    }

    /** The data this query sees in the tree: the node itself, or its matching children in order. */
    Object evaluate(Object root) {
        Object node = Tree.get(root, path);
        if (isDefault() || !(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(Tree.cast(node).entrySet());
        children.sort((a, b) -> {
            int c = byChild != null ? Tree.compareValues(sortValue(a), sortValue(b)) : 0;
            return c != 0 ? c : Tree.compareKeys(a.getKey(), b.getKey());
        });
        children.removeIf(e -> (hasStart && compareToBound(e, start) < 0) || (hasEnd && compareToBound(e, end) > 0));
        if (limit > 0 && children.size() > limit) {
            int size = children.size();
            children = limitFirst ? children.subList(0, limit) : children.subList(size - limit, size);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            result.put(e.getKey(), e.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        return Tree.get(child.getValue(), byChild);
    }

    private int compareToBound(Map.Entry<String, Object> child, Object bound) {
        if (byChild != null) {
            return Tree.compareValues(sortValue(child), bound);
        }
        return bound instanceof String ? Tree.compareKeys(child.getKey(), (String) bound)
                : Tree.compareValues(child.getKey(), bound);
    }
}
