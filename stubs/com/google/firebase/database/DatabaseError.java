// Stand-in for the Firebase Realtime Database client, for running the app under Robolectric.
package com.google.firebase.database;

/** An error handed to onCancelled / onComplete. Made only when a transaction function throws. */
public class DatabaseError {

    private final String message;
    private final Throwable cause;

    DatabaseError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message, cause);
    }
}
