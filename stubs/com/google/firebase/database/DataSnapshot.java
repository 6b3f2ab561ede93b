// Stand-in for the Firebase Realtime Database client, for running the app under Robolectric.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** An immutable copy of the data at a location, or of a query's result (children in query order). */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value; // tree value; a query result is a LinkedHashMap in query order

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChildren() {
        return value instanceof Map && !((Map<?, ?>) value).isEmpty();
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        if (!(value instanceof Map)) {
            return Collections.emptyList();
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        }
        return children;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** Map, List, String, Long, Double or Boolean (whole numbers come back as Long), or null. */
    public Object getValue() {
        return Mapper.toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(Mapper.fromTree(value, valueType));
    }
}
