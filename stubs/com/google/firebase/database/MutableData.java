// Stand-in for the Firebase Realtime Database client, for running the app under Robolectric.
package com.google.firebase.database;

/** The data a transaction function reads and replaces. */
public class MutableData {

    Object value; // tree value (see Tree)

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(Mapper.fromTree(value, valueType));
    }

    public void setValue(Object value) {
        this.value = Mapper.toTree(value);
    }
}
