// Stand-in for the Firebase Realtime Database client, for running the app under Robolectric.
package com.google.firebase.database;

/** Thrown for data that cannot be converted to or from the database tree. */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
