// Stand-in for Firebase Storage's FirebaseStorage, for running the app under Robolectric.
// Objects are files under the local folder named by the system property "contenu.storage".
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
